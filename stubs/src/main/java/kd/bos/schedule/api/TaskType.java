/* Stand-in for the host platform: what a task class supports (route modes, stop, reschedule). */
package kd.bos.schedule.api;

import java.util.ArrayList;
import java.util.List;

public class TaskType {

    private List<RouteMode> routeModes = new ArrayList<>();

    private boolean canStop;

    private boolean supportReschedule;

    private String errorMsg;

    public TaskType() {
    }

    public List<RouteMode> getRouteModes() {
        return routeModes;
    }

    public void setRouteModes(List<RouteMode> routeModes) {
        this.routeModes = routeModes;
    }

    public boolean isCanStop() {
        return canStop;
    }

    public void setCanStop(boolean canStop) {
        this.canStop = canStop;
    }

    public boolean isSupportReschedule() {
        return supportReschedule;
    }

    public void setSupportReschedule(boolean supportReschedule) {
        this.supportReschedule = supportReschedule;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
