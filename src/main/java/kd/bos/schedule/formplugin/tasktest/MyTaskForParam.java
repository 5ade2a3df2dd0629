/*
 * Scheduled task that only hands its incoming parameter map back as custom feedback data.
 */
package kd.bos.schedule.formplugin.tasktest;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;

public class MyTaskForParam extends AbstractTask {

    @Override
    public void execute(RequestContext context, Map<String, Object> params) throws KDException {
        feedbackCustomdata(params);
    }

}
