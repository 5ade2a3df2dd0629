/* Stand-in for the host platform: internationalisation services (enabled languages). */
package kd.bos.servicehelper.inte;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.inte.api.EnabledLang;
import standin.Settings;

public class InteServiceHelper {

    private InteServiceHelper() {
    }

    /** The settings' languages ({number, name} each), in their order; empty when absent. */
    public static List<EnabledLang> getEnabledLang() {
        List<EnabledLang> langs = new ArrayList<>();
        JSONArray array = Settings.array("languages");
        for (int i = 0; i < array.size(); i++) {
            JSONObject lang = array.getJSONObject(i);
            langs.add(new EnabledLang(lang.getString("number"), lang.getString("name")));
        }
        return langs;
    }
}
