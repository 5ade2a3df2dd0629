/*
 * Drives SchAppConfigEventPlugin through Scenario with a fixture of clouds, apps, task definitions
 * and jobs, and checks which job ids reach the scheduler's batch update. An app event reaches jobs
 * through the task definitions whose appid equals the app number, and a cloud event goes through
 * the apps in that cloud. The assertions show that only enabled BIZ jobs are sent, that ids go out
 * in batches of 500, and that blank, unknown or unmatched events make no scheduler call.
 */
package kd.bos.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AppConfigEventTest {

    /**
     * App fi (cloud c1) has three jobs through t1: j1 enabled BIZ, j2 disabled and j3 enabled
     * DETECT. App hr (cloud c2) has j4. So each event shows which of these filters applied.
     */
    private static final String DATA = "'data': {"
            + "'bos_devportal_bizcloud': [{'id': 'c1', 'number': 'cloud1', 'name': 'Cloud'}, {'id': 'c2', 'number': 'cloud2', 'name': 'Other'}],"
            + "'bos_devportal_bizapp': [{'id': 'a1', 'number': 'fi', 'name': 'Finance', 'bizcloud': 'c1'},"
            + "  {'id': 'a2', 'number': 'hr', 'name': 'People', 'bizcloud': 'c2'}],"
            + "'sch_taskdefine': [{'id': 't1', 'number': 'fi_task', 'appid': 'fi'}, {'id': 't2', 'number': 'hr_task', 'appid': 'hr'}],"
            + "'sch_job': [{'id': 'j1', 'number': 'fi_job', 'taskclassname': 't1', 'status': '1', 'jobtype': 'BIZ'},"
            + "  {'id': 'j2', 'number': 'fi_off', 'taskclassname': 't1', 'status': '0', 'jobtype': 'BIZ'},"
            + "  {'id': 'j3', 'number': 'fi_detect', 'taskclassname': 't1', 'status': '1', 'jobtype': 'DETECT'},"
            + "  {'id': 'j4', 'number': 'hr_job', 'taskclassname': 't2', 'status': '1', 'jobtype': 'BIZ'}]}";

    /**
     * Wraps data and steps into a Scenario script that opens the plugin as an event plugin. The
     * returned log starts each step with "== step ".
     */
    private static String events(String data, String... steps) {
        return Scenario.run("{" + data + ", 'open': {'kind': 'event', 'plugin': 'kd.bos.schedule.opplugin.SchAppConfigEventPlugin'},"
                + " 'steps': [" + String.join(",", steps) + "]}");
    }

    /**
     * The source goes in unquoted, so callers escape its inner quotes as \\\" to get through both
     * Java and the scenario JSON.
     */
    private static String event(String number, String source) {
        return "{'do': 'event', 'number': 'bos_smc_appconfig." + number + "', 'source': '" + source + "'}";
    }

    @Test
    void appAndCloudEventsUpdateTheEnabledBusinessJobsOfTheirApps() {
        String out = events(DATA, event("appdisable", "[{\\\"bizapp\\\":{\\\"number\\\":\\\"fi\\\"}}]"),
                event("cloudenable", "[{\\\"bizcloud\\\":{\\\"id\\\":\\\"c2\\\"}}]"));
        // Index 0 is the text before the first step, so steps[1] is the fi disable (only j1
        // qualifies) and steps[2] is the c2 enable, which reaches j4 through app hr.
        String[] steps = out.split("== step ");
        assertTrue(steps[1].contains("scheduler.batchUpdateJob [\"j1\"]"), out);
        assertTrue(steps[2].contains("scheduler.batchUpdateJob [\"j4\"]"), out);
    }

    @Test
    void blankSourcesUnknownEventsAndUnmatchedAppsDoNothing() {
        // Five no-op cases in order: a blank source, an event number outside bos_smc_appconfig, an
        // empty array, a blank app number and a cloud with no id.
        String out = events(DATA, event("appenable", ""), "{'do': 'event', 'number': 'other.event', 'source': '[{\\\"bizapp\\\":{\\\"number\\\":\\\"fi\\\"}}]'}",
                event("appenable", "[]"), event("appenable", "[{\\\"bizapp\\\":{\\\"number\\\":\\\"\\\"}}]"),
                event("clouddisable", "[{\\\"bizcloud\\\":{}}]"));
        assertFalse(out.contains("scheduler."), out);
        // The limit -1 keeps trailing empty pieces, so pieces minus one is the number of
        // occurrences, here one null result per event.
        assertEquals(5, out.split("handleEvent returned null", -1).length - 1, out);
    }

    @Test
    void jobsGoToTheSchedulerInBatchesOf500() {
        StringBuilder jobs = new StringBuilder();
        // Builds 501 enabled BIZ jobs j0 to j500 under t1, one more than a batch holds.
        for (int i = 0; i < 501; i++) {
            jobs.append(i == 0 ? "" : ",").append("{'id': 'j").append(i).append("', 'taskclassname': 't1', 'status': '1', 'jobtype': 'BIZ'}");
        }
        String out = events("'data': {'bos_devportal_bizapp': [{'id': 'a1', 'number': 'fi'}], 'sch_taskdefine': [{'id': 't1', 'appid': 'fi'}],"
                + " 'sch_job': [" + jobs + "]}", event("appenable", "[{\\\"bizapp\\\":{\\\"number\\\":\\\"fi\\\"}}]"));
        String[] calls = out.split("scheduler.batchUpdateJob ");
        // Three pieces means two calls, with the log text before the first call as piece 0.
        assertEquals(3, calls.length, out);
        // Comma-separated pieces count the ids: the first call carries 500 ids and the second the
        // remaining 1.
        assertEquals(500, calls[1].split(",").length);
        assertEquals(1, calls[2].split(",").length);
    }
}
