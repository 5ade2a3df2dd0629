/* Stand-in for the host platform: the metadata service, reading the gray-upgrade apps from the settings. */
package kd.bos.service.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import standin.Settings;

public class GrayMetadataService implements MetadataService {

    /**
     * The settings' grayApps, each AppInfo object as its JSON text (a string element as it is); a
     * name given as plain text is written as the LocaleString it stands for.
     */
    @Override
    public List<String> loadGrayAppInfoList() {
        List<String> list = new ArrayList<>();
        JSONArray apps = Settings.array("grayApps");
        for (Object app : apps) {
            if (app instanceof JSONObject && ((JSONObject) app).get("name") instanceof String) {
                JSONObject copy = new JSONObject(new LinkedHashMap<>((JSONObject) app));
                copy.put("name", new LocaleString(copy.getString("name")));
                app = copy;
            }
            list.add(app == null || app instanceof String ? (String) app : JSON.toJSONString(app));
        }
        return list;
    }
}
