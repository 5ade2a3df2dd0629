/* Stand-in for the host platform: internationalisation services (enabled languages). */
package kd.bos.servicehelper.inte;

import java.util.List;

import kd.bos.inte.api.EnabledLang;

public class InteServiceHelper {

    private InteServiceHelper() {
    }

    public static List<EnabledLang> getEnabledLang() {
        throw new UnsupportedOperationException("services: InteServiceHelper.getEnabledLang is not in the stand-in yet");
    }
}
