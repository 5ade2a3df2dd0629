/*
 * Checks two plugins run outside a form: the canceltask operation plugin on sch_task, which
 * validates by the id property, and the MyTaskForParam task, whose execute feeds its parameters
 * back as custom data.
 */
package kd.bos.schedule;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OperationAndTaskPluginsTest {

    @Test
    void cancelOperationValidatesByThePrimaryKey() {
        String out = Scenario.run("{'open': {'kind': 'opplugin', 'form': 'sch_task', 'plugin': 'kd.bos.schedule.opplugin.TaskListCancelOpPlugin'},"
                + " 'steps': [{'do': 'op', 'key': 'canceltask'}]}");
        assertTrue(out.contains("validatePrefix propName id"), out);
    }

    @Test
    void taskRunFeedsItsParametersBackAsCustomData() {
        // Executes the same task twice. The second run has no params, so it feeds back an empty
        // object, and the dump shows that it replaced the first run's data.
        String out = Scenario.run("{'data': {'sch_task': [{'id': 'k1', 'status': 'BEGIN'}]},"
                + " 'open': {'kind': 'task', 'plugin': 'kd.bos.schedule.formplugin.tasktest.MyTaskForParam'},"
                + " 'steps': [{'do': 'execute', 'taskId': 'k1', 'params': {'day': '2026-12-16', 'count': 3}},"
                + " {'do': 'execute', 'taskId': 'k1'}, {'do': 'dump', 'tables': ['sch_task']}]}");
        assertTrue(out.contains("task.feedbackCustomdata k1 {\"day\":\"2026-12-16\",\"count\":3}"), out);
        assertTrue(out.contains("task.feedbackCustomdata k1 {}"), out);
        assertTrue(out.contains("\"FCUSTOMDATA\":\"{}\"}"), out);
    }
}
