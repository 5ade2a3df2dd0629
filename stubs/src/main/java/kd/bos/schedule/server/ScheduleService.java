/* Stand-in for the host platform: the scheduler service running on this node. */
package kd.bos.schedule.server;

public class ScheduleService {

    public static ScheduleService getInstance() {
        throw new UnsupportedOperationException("scheduler: ScheduleService.getInstance is not in the stand-in yet");
    }

    public ObjectFactory getObjectFactory() {
        throw new UnsupportedOperationException("scheduler: ScheduleService.getObjectFactory is not in the stand-in yet");
    }
}
