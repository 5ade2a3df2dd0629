/*
 * Stand-in for the host platform: the configuration of one run (current user and org, admin
 * range, system / disabled apps and clouds, ISV, gray upgrade, environment, languages, scheduler
 * and task types). The example loads it from a scenario's "settings" object; services read it.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class Settings {

    private static JSONObject values = new JSONObject();

    private Settings() {
    }

    public static void load(JSONObject settings) {
        values = settings == null ? new JSONObject() : settings;
    }

    public static JSONObject all() {
        return values;
    }

    public static boolean has(String key) {
        return values.containsKey(key);
    }

    public static String string(String key, String defaultValue) {
        String value = values.getString(key);
        return value == null ? defaultValue : value;
    }

    public static boolean bool(String key, boolean defaultValue) {
        Boolean value = values.getBoolean(key);
        return value == null ? defaultValue : value;
    }

    /** The strings of an array setting; an empty list when the setting is absent. */
    public static List<String> strings(String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = values.getJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }

    public static JSONArray array(String key) {
        JSONArray array = values.getJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    public static JSONObject object(String key) {
        JSONObject object = values.getJSONObject(key);
        return object == null ? new JSONObject() : object;
    }
}
