/*
 * Stand-in for the host platform: the scheduler's management service. The scheduler commands
 * other machines, so each call is only written, with its ids, into the journal.
 */
package kd.bos.schedule.server;

import java.util.ArrayList;
import java.util.List;

import kd.bos.schedule.api.ScheduleManager;
import standin.Journal;

public class JournalScheduleManager implements ScheduleManager {

    @Override
    public void enableJob(String jobId) {
        Journal.log("scheduler.enableJob", jobId);
    }

    @Override
    public void disableJob(String jobId) {
        Journal.log("scheduler.disableJob", jobId);
    }

    @Override
    public void enableSchedule(String scheduleId) {
        Journal.log("scheduler.enableSchedule", scheduleId);
    }

    @Override
    public void disableSchedule(String scheduleId) {
        Journal.log("scheduler.disableSchedule", scheduleId);
    }

    @Override
    public void batchUpdateJob(List<String> jobIds) {
        Journal.log("scheduler.batchUpdateJob", jobIds == null ? null : new ArrayList<>(jobIds));
    }
}
