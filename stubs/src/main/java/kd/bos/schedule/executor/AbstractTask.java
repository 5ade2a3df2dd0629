/* Stand-in for the host platform: the base class of a scheduled task. */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import standin.Journal;
import standin.Store;

public abstract class AbstractTask {

    /** The sch_task id of the run in progress, set by whoever runs the task. */
    private String taskId;

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    /** Runs the task as the scheduler does: as task taskId (a sch_task row), then execute. */
    public void run(String taskId, RequestContext requestContext, Map<String, Object> params) throws KDException {
        this.taskId = taskId;
        execute(requestContext, params);
    }

    public String getTaskId() {
        return taskId;
    }

    /** Writes the data as JSON into the running task's customdata (when its sch_task row exists) and the journal. */
    protected void feedbackCustomdata(Map<String, Object> customData) {
        String json = Journal.text(customData);
        Journal.log("task.feedbackCustomdata", taskId, json);
        DynamicObject task = taskId == null ? null : Store.load("sch_task", taskId);
        if (task != null) {
            task.set("customdata", json);
            Store.save(task);
        }
    }
}
