/*
 * Drives the task run-log list, sch_task with TaskListPlugin, through Scenario scripts. The
 * fixture has two jobs, one schedule and four tasks in different states with spread-out dispatch
 * times. runLog merges a settings object into the script, and range builds a two-sided
 * dispatchtime filter. The tests cover the three-month query cap, the mapping of a number filter
 * to job, error-log popups, confirmed cancellation with its 1000-row cap and service check, and
 * per-row operation visibility.
 */
package kd.bos.schedule;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RunLogTest {

    /**
     * k1 and k2 belong to j1 under plan p1, while k3 and k4 belong to j2 with no schedule. This
     * decides whether errorlog passes a plan name.
     */
    private static final String DATA = "'data': {"
            + "'sch_job': [{'id': 'j1', 'number': 'fi_job', 'name': 'Finance job'}, {'id': 'j2', 'number': 'hr_job', 'name': 'People job'}],"
            + "'sch_schedule': [{'id': 'p1', 'number': 'fi_plan', 'name': 'Finance plan', 'job': 'j1', 'status': '1'}],"
            + "'sch_task': [{'id': 'k1', 'job': 'j1', 'schedule': 'p1', 'status': 'SCHEDULED', 'dispatchtime': '2024-01-02 10:00:00'},"
            + "  {'id': 'k2', 'job': 'j1', 'schedule': 'p1', 'status': 'READY', 'dispatchtime': '2024-02-02 10:00:00'},"
            + "  {'id': 'k3', 'job': 'j2', 'status': 'BEGIN', 'dispatchtime': '2024-03-02 10:00:00'},"
            + "  {'id': 'k4', 'job': 'j2', 'status': 'FAILED', 'dispatchtime': '2024-05-02 10:00:00'}]}";

    private static String runLog(String settings, String steps) {
        return Scenario.run("{'settings': " + settings + ", " + DATA + ", 'open': {'form': 'sch_task', 'list': true,"
                + " 'plugin': 'kd.bos.schedule.formplugin.TaskListPlugin'}, 'steps': " + steps + "}");
    }

    /**
     * Returns both conditions as one flat array of field, operator and value, repeated twice.
     */
    private static String range(String from, String to) {
        return "['dispatchtime', '>=', '" + from + "', 'dispatchtime', '<=', '" + to + "']";
    }

    @Test
    void filtersLimitTheDispatchRangeAndMapNumberToJob() {
        String out = runLog("{}", "[{'do': 'filter', 'filters': [" + range("2024-01-01 00:00:00", "2024-04-04 00:00:00") + "]},"
                + "{'do': 'filter', 'filters': [" + range("2024-01-01 00:00:00", "2024-04-03 23:00:00") + ", ['number', '=', 'j1']]},"
                + "{'do': 'filter', 'filters': [['dispatchtime', '>=', '2020-01-01 00:00:00']]},"
                + "{'do': 'filter', 'filters': [" + range("2024-01-01", "2024-12-31") + "]}]");
        String[] steps = out.split("== step ");
        // The first range ends one hour later than the second. It exceeds three months, so it
        // throws and lists nothing, while the second range is accepted.
        assertTrue(steps[1].contains("exception kd.bos.exception.KDBizException: 运行日志时间查询范围不能超过3个月。"), out);
        assertFalse(steps[1].contains("list rows"), out);
        // A filter on number is rewritten as job = 'j1', so only j1's tasks k1 and k2 are listed.
        assertTrue(steps[2].contains("\"job = 'j1'\"]") && steps[2].contains("list rows (max 10000) [\"k1\",\"k2\"]"), out);
        // A lower bound alone is not capped and lists all four tasks.
        assertTrue(steps[3].contains("list rows (max 10000) [\"k1\",\"k2\",\"k3\",\"k4\"]"), out);
        // Bounds with no time part pass the three-month check even across a wider span here.
        assertTrue(steps[4].contains("list rows (max 10000) [\"k1\",\"k2\",\"k3\",\"k4\"]"), out);
    }

    @Test
    void errorLogOpensTheFirstSelectedTask() {
        String out = runLog("{}", "[{'do': 'op', 'key': 'errorlog', 'rows': ['k1', 'k3']}, {'do': 'op', 'key': 'errorlog', 'rows': ['k3']},"
                + "{'do': 'op', 'key': 'errorlog'}]");
        String[] steps = out.split("== step ");
        // With two rows selected, only the first, k1, is opened, and its plan name is included
        // because it has a schedule.
        assertTrue(steps[1].contains("showForm sch_errorjob_details {\"showType\":\"Modal\",\"customParams\":{\"jobname\":\"Finance job\","
                + "\"jobnumber\":\"fi_job\",\"planname\":\"Finance plan\",\"taskId\":\"k1\"}}"), out);
        // k3 has no schedule, so planname is left out.
        assertTrue(steps[2].contains("{\"jobname\":\"People job\",\"jobnumber\":\"hr_job\",\"taskId\":\"k3\"}"), out);
        assertFalse(steps[3].contains("showForm"), out);
    }

    @Test
    void cancelConfirmsThenCancelsTasksNotYetRunning() {
        String out = runLog("{}", "[{'do': 'op', 'key': 'canceltask', 'rows': ['k1', 'k2', 'k3']},"
                + "{'do': 'confirm', 'callBackId': 'canceltask', 'result': 'Yes'}, {'do': 'dump', 'tables': ['sch_task']}]");
        String[] steps = out.split("== step ");
        // The first call only asks for confirmation and cancels the operation itself. The Yes
        // answer in step 2 performs the cancel.
        assertTrue(steps[1].contains("showConfirm YesNo canceltask 确定撤销3条任务？") && steps[1].contains("operation canceltask cancelled"), out);
        assertTrue(steps[2].contains("clearSelection") && steps[2].contains("updateView billlistap"), out);
        // k3 is already BEGIN, so its cancel fails and it stays running.
        assertTrue(steps[2].contains("errors [\"k3: k3:任务在撤销的同时开始运行，撤销失败\"]"), out);
        // The status description records the prior state: SCHEDULED becomes CANCEL_SCHEDULE and
        // READY becomes CANCEL_READY.
        assertTrue(steps[3].contains("\"FID\":\"k1\",\"FJOB\":\"j1\",\"FSCHEDULE\":\"p1\",\"FSTATUS\":\"CANCEL\",\"FSTATUSDESC\":\"CANCEL_SCHEDULE\""), out);
        assertTrue(steps[3].contains("\"FSTATUS\":\"CANCEL\",\"FSTATUSDESC\":\"CANCEL_READY\""), out);
        assertTrue(steps[3].contains("\"FID\":\"k3\",\"FJOB\":\"j2\",\"FSTATUS\":\"BEGIN\""), out);
    }

    @Test
    void cancelRefusedOnNoTooManyRowsOrNoService() {
        // k1 plus x0 to x999 makes 1001 rows, one over the limit.
        StringBuilder rows = new StringBuilder("'k1'");
        for (int i = 0; i < 1000; i++) {
            rows.append(", 'x").append(i).append('\'');
        }
        String out = runLog("{}", "[{'do': 'op', 'key': 'canceltask', 'rows': ['k1']}, {'do': 'confirm', 'callBackId': 'canceltask', 'result': 'No'},"
                + "{'do': 'op', 'key': 'canceltask', 'rows': [" + rows + "]}, {'do': 'confirm', 'callBackId': 'canceltask', 'result': 'Yes'},"
                + "{'do': 'dump', 'tables': ['sch_task']}]");
        String[] steps = out.split("== step ");
        // Answering No runs no operation.
        assertFalse(steps[2].contains("operation canceltask"), out);
        assertTrue(steps[3].contains("确定撤销1001条任务？"), out);
        // The confirm prompt counts all 1001 rows, but Yes is then refused above 1000, so no task
        // changes.
        assertTrue(steps[4].contains("showErrorNotification 一次最多处理1000条任务。") && steps[4].contains("operation canceltask cancelled"), out);
        assertFalse(out.contains("\"CANCEL"), out);
        // With the schedule service off, the cancel is refused after a tip, before any selection
        // is cleared.
        String noService = runLog("{'scheduleService': false}", "[{'do': 'op', 'key': 'canceltask', 'rows': ['k1']},"
                + "{'do': 'confirm', 'callBackId': 'canceltask', 'result': 'Yes'}, {'do': 'dump', 'tables': ['sch_task']}]");
        assertTrue(noService.contains("showTipNotification 调度服务未启动，请联系管理员。"), noService);
        assertFalse(noService.contains("clearSelection") || noService.contains("\"CANCEL"), noService);
    }

    @Test
    void failedRowsShowEveryOperationAndDoubleClickDoesNothing() {
        String out = runLog("{}", "[{'do': 'package', 'row': 'k4', 'items': [{'visible': false}, {'visible': true}]},"
                + "{'do': 'package', 'row': 'k3', 'items': [{'visible': false}, {'visible': true}]}, {'do': 'dblclick'}]");
        String[] steps = out.split("== step ");
        // The FAILED row k4 shows both operation items, while the BEGIN row k3 keeps the first one
        // hidden.
        assertTrue(steps[1].contains("packageData operation items visible [true,true]"), out);
        assertTrue(steps[2].contains("packageData operation items visible [false,true]"), out);
        // Double-clicking a row is cancelled, so no form opens.
        assertTrue(steps[3].contains("listRowDoubleClick cancel true"), out);
    }
}
