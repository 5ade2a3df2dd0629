/* Stand-in for the host platform: calls a named service method of an app. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.schedule.api.RouteMode;
import kd.bos.schedule.api.TaskType;
import kd.bos.schedule.executor.AbstractTask;
import standin.Settings;

public class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    /** Only SchTaskFormService.getTaskType(className) is in the stand-in; every app answers it alike. */
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        if ("SchTaskFormService".equals(serviceName) && "getTaskType".equals(methodName)) {
            return getTaskType(params == null || params.length == 0 ? null : (String) params[0]);
        }
        throw new UnsupportedOperationException("services: DispatchServiceHelper.invokeBOSService(" + appId + ", "
                + serviceName + ", " + methodName + ") is not in the stand-in");
    }

    /**
     * errorMsg CLASSNOTFOUND when the class cannot be loaded, NOTASK when it is no AbstractTask;
     * otherwise the settings' taskTypes entry of the class (default: RAMDOM only, no stop, no
     * reschedule).
     */
    private static TaskType getTaskType(String className) {
        TaskType taskType = new TaskType();
        Class<?> type;
        try {
            type = Class.forName(className, false, DispatchServiceHelper.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError | NullPointerException e) {
            taskType.setErrorMsg("CLASSNOTFOUND");
            return taskType;
        }
        if (!AbstractTask.class.isAssignableFrom(type)) {
            taskType.setErrorMsg("NOTASK");
            return taskType;
        }
        JSONObject setting = Settings.object("taskTypes").getJSONObject(className);
        List<RouteMode> routeModes = new ArrayList<>();
        JSONArray modes = setting == null ? null : setting.getJSONArray("routeModes");
        if (modes == null) {
            routeModes.add(RouteMode.RAMDOM);
        } else {
            for (int i = 0; i < modes.size(); i++) {
                routeModes.add(RouteMode.valueOf(modes.getString(i)));
            }
        }
        taskType.setRouteModes(routeModes);
        taskType.setCanStop(setting != null && setting.getBooleanValue("canStop"));
        taskType.setSupportReschedule(setting != null && setting.getBooleanValue("supportReschedule"));
        return taskType;
    }
}
