/*
 * Diagnoses one task in sch_taskanalyse (TaskAnalysePlugin), chosen by the taskId custom
 * parameter. Each progress-bar tick appends the next timeline entry after the task status: the
 * job, then the plan, then the scheduling service, then the conclusion. The timeline control
 * depends on status: scheduletask for SCHEDULED, readytask for READY, runningtask for BEGIN, and
 * othertask for FAILED or a missing status. The bar stops once the conclusion is written or the
 * lookup fails, and the page cache records taskStatus and analyseStep.
 */
package kd.bos.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TaskAnalyseTest {

    /**
     * j1 and p1 have status '1' and are shown as enabled, while j2 and p2 have '0' and are shown
     * as disabled. k3 has no plan, k4 has failed with an end time and error text, k5 is dispatched
     * far ahead, k6 has no status and k7 has no job.
     */
    private static final String DATA = "'data': {"
            + "'sch_job': [{'id': 'j1', 'number': 'fi_job', 'status': '1'}, {'id': 'j2', 'number': 'hr_job', 'status': '0'}],"
            + "'sch_schedule': [{'id': 'p1', 'number': 'fi_plan', 'job': 'j1', 'status': '1'}, {'id': 'p2', 'number': 'hr_plan', 'job': 'j2', 'status': '0'}],"
            + "'sch_task': [{'id': 'k1', 'job': 'j1', 'schedule': 'p1', 'status': 'SCHEDULED', 'dispatchtime': '2024-01-02 10:00:00'},"
            + "  {'id': 'k2', 'job': 'j2', 'schedule': 'p2', 'status': 'READY', 'dispatchtime': '2024-02-02 10:00:00'},"
            + "  {'id': 'k3', 'job': 'j1', 'status': 'BEGIN', 'runtime': '2024-03-02 10:00:05', 'executor': 'node-7'},"
            + "  {'id': 'k4', 'job': 'j1', 'status': 'FAILED', 'endtime': '2024-04-02 11:00:00', 'errormsg': 'division by zero'},"
            + "  {'id': 'k5', 'job': 'j1', 'status': 'SCHEDULED', 'dispatchtime': '2999-01-01 00:00:00'},"
            + "  {'id': 'k6', 'job': 'j1'}, {'id': 'k7', 'status': 'READY'}]}";

    /**
     * One progress event on progressbarap, which advances the diagnosis by a single entry.
     */
    private static final String TICK = "{'do': 'progress', 'key': 'progressbarap'}";

    /**
     * The settings argument is a complete JSON object text, and the task id is placed in
     * customParams.
     */
    private static String diagnose(String settings, String taskId, String steps) {
        return Scenario.run("{'settings': " + settings + ", " + DATA + ", 'open': {'form': 'sch_taskanalyse',"
                + " 'plugin': 'kd.bos.schedule.formplugin.TaskAnalysePlugin', 'customParams': {'taskId': '" + taskId + "'}},"
                + " 'steps': " + steps + "}");
    }

    /**
     * Joins count copies of TICK with commas for use inside a steps array; for example, 3 gives
     * three events.
     */
    private static String ticks(int count) {
        return String.join(", ", java.util.Collections.nCopies(count, TICK));
    }

    @Test
    void scheduledTaskIsDiagnosedStepByStepAndItsOptionsOpenJobAndPlan() {
        // Five ticks are followed by clicks on the job, schedule and status timeline options and a
        // final dump.
        String out = diagnose("{}", "k1", "[" + ticks(5) + ", {'do': 'timeline', 'key': 'scheduletask', 'option': 'job'},"
                + "{'do': 'timeline', 'key': 'scheduletask', 'option': 'schedule'}, {'do': 'timeline', 'key': 'scheduletask', 'option': 'status'},"
                + "{'do': 'dump'}]");
        // Index 0 holds the opening output and index n holds step n's output.
        String[] steps = out.split("== step ");
        // Opening already shows the status entry with its dispatch time and makes scheduletask
        // visible.
        assertTrue(steps[0].contains("scheduletask.setClientTimelineOptions [\"当前任务状态: SCHEDULED，分派时间：2024-01-02 10:00:00\"]")
                && steps[0].contains("setVisible true [\"scheduletask\"]"), out);
        // Each tick reprints the growing list, so only its last entry is checked.
        assertTrue(steps[1].endsWith("\"[job] 调度作业: fi_job：已启用\"]\n"), out);
        assertTrue(steps[2].endsWith("\"[schedule] 调度计划: fi_plan：已启用\"]\n"), out);
        assertTrue(steps[3].endsWith("\"调度服务: 调度服务运行中\"]\n"), out);
        // Tick 4 finds the dispatch time passed and the task still undispatched. It stops the bar
        // and shows the result panel.
        assertTrue(steps[4].contains("\"诊断结论: 已过分派时间2024-01-02 10:00:00，任务仍未分派，请检查作业、调度计划和调度服务。\"]\n"
                + "  progressbarap.stop\n  setVisible true [\"analyseresultflex\"]"), out);
        // The fifth tick prints nothing because the diagnosis has ended.
        assertEquals("5 {\"do\":\"progress\",\"key\":\"progressbarap\"}\n", steps[5]);
        // The job option opens job j1 read-only.
        assertTrue(steps[6].contains("showForm sch_job {\"showType\":\"MainNewTabPage\",\"status\":\"VIEW\",\"customParams\":{},\"pkId\":\"j1\"}"), out);
        assertTrue(steps[7].contains("showForm sch_schedule {\"showType\":\"MainNewTabPage\",\"status\":\"VIEW\",\"customParams\":{},\"pkId\":\"p1\"}"), out);
        // The status option opens nothing.
        assertFalse(steps[8].contains("showForm"), out);
        // The final dump shows the page cache holding the status and analyseStep 'end'.
        assertTrue(steps[9].contains("pageCache {\"taskStatus\":\"SCHEDULED\",\"analyseStep\":\"end\"}"), out);
    }

    @Test
    void eachStatusHasItsTimelineAndConclusion() {
        // With scheduleService false, READY task k2 lists a disabled job, a disabled plan and a
        // stopped service. Its conclusion is that the task was dispatched and waits for a thread.
        String ready = diagnose("{'scheduleService': false}", "k2", "[" + ticks(4) + "]");
        assertTrue(ready.contains("readytask.setClientTimelineOptions [\"当前任务状态: READY，分派时间：2024-02-02 10:00:00\",\"[job] 调度作业: hr_job：已禁用，作业不会再被调度\","
                + "\"[schedule] 调度计划: hr_plan：已禁用，计划不会再发起任务\",\"调度服务: 调度服务未启动，请联系管理员。\","
                + "\"诊断结论: 任务已于2024-02-02 10:00:00分派，正在等待执行线程。\"]"), ready);
        // BEGIN task k3 has no plan, so its plan entry says it was not started by a plan. The
        // conclusion names the run time and the executor.
        String running = diagnose("{}", "k3", "[" + ticks(4) + ", {'do': 'timeline', 'key': 'runningtask', 'option': 'schedule'}]");
        assertTrue(running.contains("\"调度计划: 任务不是由调度计划发起的\"") && running.contains("\"诊断结论: 任务于2024-03-02 10:00:05开始在node-7上运行。\"]"), running);
        // The schedule option opens nothing for a task without a plan.
        assertFalse(running.contains("showForm"), running);
        String failed = diagnose("{}", "k4", "[" + ticks(4) + "]");
        // FAILED task k4 has no dispatch time, so that part of the entry is blank. The conclusion
        // appends the stored error text after the end time.
        assertTrue(failed.contains("othertask.setClientTimelineOptions [\"当前任务状态: FAILED，分派时间：\"")
                && failed.contains("\"诊断结论: 任务已结束：FAILED，结束时间：2024-04-02 11:00:00。division by zero\"]"), failed);
        // k5 is also SCHEDULED, but its dispatch time still lies ahead, which gives the waiting
        // conclusion instead of k1's overdue one.
        String waiting = diagnose("{}", "k5", "[" + ticks(4) + "]");
        assertTrue(waiting.contains("\"诊断结论: 任务等待调度，将于2999-01-01 00:00:00分派。\"]"), waiting);
    }

    @Test
    void missingStatusOrJobStopsTheBar() {
        // k6 has no status, so othertask shows a "no related task" entry, the first tick stops the
        // bar, and the cache has analyseStep but no taskStatus.
        String noStatus = diagnose("{}", "k6", "[" + TICK + ", {'do': 'dump'}]");
        assertTrue(noStatus.contains("setVisible true [\"othertask\"]\n  othertask.setClientTimelineOptions [\"当前任务状态: 未查询到相关任务\"]"), noStatus);
        assertTrue(noStatus.contains("== step 1 {\"do\":\"progress\",\"key\":\"progressbarap\"}\n  progressbarap.stop\n"), noStatus);
        assertTrue(noStatus.contains("pageCache {\"analyseStep\":\"end\"}"), noStatus);
        // k7 is READY but has no job. The first tick stops with an error notification, and the
        // second tick prints nothing.
        String noJob = diagnose("{}", "k7", "[" + TICK + ", " + TICK + ", {'do': 'dump'}]");
        assertTrue(noJob.contains("readytask.setClientTimelineOptions [\"当前任务状态: READY，分派时间：\"]"), noJob);
        assertTrue(noJob.contains("== step 1 {\"do\":\"progress\",\"key\":\"progressbarap\"}\n  progressbarap.stop\n"
                + "  showErrorNotification 任务诊断异常，请联系管理员。\n== step 2"), noJob);
        assertTrue(noJob.contains("== step 2 {\"do\":\"progress\",\"key\":\"progressbarap\"}\n== step 3"), noJob);
        assertTrue(noJob.contains("pageCache {\"taskStatus\":\"READY\",\"analyseStep\":\"end\"}"), noJob);
        // An unknown id writes no timeline and hides the result panel at open, and the first tick
        // stops the bar.
        String unknown = diagnose("{}", "nope", "[" + TICK + "]");
        assertFalse(unknown.contains("setClientTimelineOptions"), unknown);
        assertTrue(unknown.contains("setVisible false [\"analyseresultflex\"]\n== step 1 {\"do\":\"progress\",\"key\":\"progressbarap\"}\n  progressbarap.stop"), unknown);
    }
}
