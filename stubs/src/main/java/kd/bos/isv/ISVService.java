/* Stand-in for the host platform: tells which developer (ISV) the current environment belongs to. */
package kd.bos.isv;

import standin.Settings;

public class ISVService {

    private ISVService() {
    }

    public static ISVInfo getISVInfo() {
        return new ISVInfo(Settings.string("isvId", ""));
    }
}
