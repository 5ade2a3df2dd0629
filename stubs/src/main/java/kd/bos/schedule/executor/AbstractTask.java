/* Stand-in for the host platform: the base class of a scheduled task. */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    protected void feedbackCustomdata(Map<String, Object> customData) {
        throw new UnsupportedOperationException("scheduler: AbstractTask.feedbackCustomdata is not in the stand-in yet");
    }
}
