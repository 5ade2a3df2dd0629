/*
 * Stand-in for the host platform: the scheduler's management service. The scheduler commands
 * other machines, so each call is only written, with its ids, into the journal. With the settings'
 * scheduleMaster false the master node is lost: enabling or disabling fails with
 * SCHEDULE_PRC_MASTER_LOST.
 */
package kd.bos.schedule.server;

import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.ScheduleManager;
import standin.Journal;
import standin.Settings;

public class JournalScheduleManager implements ScheduleManager {

    @Override
    public void enableJob(String jobId) {
        Journal.log("scheduler.enableJob", jobId);
        masterReady();
    }

    @Override
    public void disableJob(String jobId) {
        Journal.log("scheduler.disableJob", jobId);
        masterReady();
    }

    @Override
    public void enableSchedule(String scheduleId) {
        Journal.log("scheduler.enableSchedule", scheduleId);
        masterReady();
    }

    @Override
    public void disableSchedule(String scheduleId) {
        Journal.log("scheduler.disableSchedule", scheduleId);
        masterReady();
    }

    @Override
    public void batchUpdateJob(List<String> jobIds) {
        Journal.log("scheduler.batchUpdateJob", jobIds == null ? null : new ArrayList<>(jobIds));
    }

    private static void masterReady() {
        if (!Settings.bool("scheduleMaster", true)) {
            throw new KDException(new ErrorCode("SCHEDULE_PRC_MASTER_LOST", "the schedule master node is lost"));
        }
    }
}
