/*
 * Opens the schedule list (form sch_schedule with ScheduleListPlugin) as developer isv1 and checks
 * the left cloud/app tree, the list filter each node or setting produces, and the enable, disable,
 * delete and modify operations. Plans reach apps through the job, then the task definition appid,
 * then the app number. App a2 is a type '1' app whose masterid is a1. Each test builds a scenario
 * with list(settings, steps) and asserts on substrings of the trace.
 */
package kd.bos.schedule;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ScheduleListTest {

    /**
     * s1 belongs to isv1, s2 and s3 to isv2 (s3 with isvcontrol false), and s4 and s6 carry no
     * isv. s5 is isv-controlled but has no isv. Task t5 uses appid 'gray', which no app row has,
     * so it is reached only through the grayApps setting. t6 uses 'bos'.
     */
    private static final String DATA = "'data': {"
            + "'bos_devportal_bizcloud': [{'id': 'c1', 'name': 'FC'}, {'id': 'c2', 'name': 'PC'}],"
            + "'bos_devportal_bizapp': [{'id': 'a1', 'number': 'fi', 'name': 'Fi', 'bizcloud': 'c1', 'type': '0'},"
            + "  {'id': 'a2', 'number': 'fi_ext', 'name': 'Fx', 'bizcloud': 'c1', 'type': '1', 'masterid': 'a1'},"
            + "  {'id': 'a3', 'number': 'hr', 'name': 'Pe', 'bizcloud': 'c2', 'type': '0'},"
            + "  {'id': 'a4', 'number': 'gl', 'name': 'Le', 'bizcloud': 'c1', 'type': '0'}],"
            + "'sch_taskdefine': [{'id': 't1', 'appid': 'fi'}, {'id': 't2', 'appid': 'fi_ext'}, {'id': 't3', 'appid': 'hr'},"
            + "  {'id': 't4', 'appid': 'gl'}, {'id': 't5', 'appid': 'gray'}, {'id': 't6', 'appid': 'bos'}],"
            + "'sch_job': [{'id': 'j1', 'taskclassname': 't1'}, {'id': 'j2', 'taskclassname': 't2'}, {'id': 'j3', 'taskclassname': 't3'},"
            + "  {'id': 'j4', 'taskclassname': 't4'}, {'id': 'j5', 'taskclassname': 't5'}, {'id': 'j6', 'taskclassname': 't6'}],"
            + "'sch_schedule': [{'id': 's1', 'number': 'fi_plan', 'job': 'j1', 'isv': 'isv1', 'isvcontrol': true},"
            + "  {'id': 's2', 'number': 'ext_plan', 'job': 'j2', 'isv': 'isv2', 'isvcontrol': true},"
            + "  {'id': 's3', 'number': 'hr_plan', 'job': 'j3', 'isv': 'isv2', 'isvcontrol': false},"
            + "  {'id': 's4', 'number': 'gl_plan', 'job': 'j4'}, {'id': 's5', 'number': 'gray_plan', 'job': 'j5', 'isvcontrol': true},"
            + "  {'id': 's6', 'number': 'bos_plan', 'job': 'j6'}]}";

    /**
     * The settings text is appended after isvId inside the same object, so it must be empty or
     * start with another key.
     */
    private static String list(String settings, String steps) {
        return Scenario.run("{'settings': {'isvId': 'isv1', " + settings + "}, " + DATA
                + ", 'open': {'form': 'sch_schedule', 'list': true, 'plugin': 'kd.bos.schedule.formplugin.ScheduleListPlugin'}, 'steps': " + steps + "}");
    }

    @Test
    void appNodesFilterByTheirMasterAppsTaskDefinitions() {
        // Gray upgrade adds app g1 under cloud c1 for appid 'gray'. The steps expand c2, then
        // click app a2, app g1, cloud c1 and the root.
        String out = list("'disabledApps': ['a4'], 'grayUpgrade': true, 'grayApps': [{'id': 'g1', 'appId': 'gray', 'name': 'Ga', 'cloudId': 'c1'}]",
                "[{'do': 'expand', 'nodeId': 'cloud_c2'}, {'do': 'node', 'nodeId': 'app_a2'}, {'do': 'node', 'nodeId': 'app_g1'},"
                        + " {'do': 'node', 'nodeId': 'cloud_c1'}, {'do': 'node', 'nodeId': 'root'}]");
        // Tree ids carry cloud_ and app_ prefixes, a4 is left out as disabled, and the gray app
        // joins c1. The root starts as the current node.
        assertTrue(out.contains("tree.setRoot root \"全部\" [cloud_c1 \"FC\" [app_a1 \"Fi\", app_a2 \"Fx\", app_g1 \"Ga\"],"
                + " cloud_c2 \"PC\" [app_a3 \"Pe\"]]\n  tree.setCurrentNodeId root"), out);
        // Expanding c2 lazily refreshes it with its single app.
        assertTrue(out.contains("refreshNode children [\"app_a3 \\\"Pe\\\"\"]"), out);
        // Clicking a2 filters by the task definitions of both the master app fi and fi_ext (t1,
        // t2). The rows are read with a cap of 50000.
        assertTrue(out.contains("\"job.taskclassname.id in ('t1','t2')\"]\n  list rows (max 50000) [\"s1 fi_plan\",\"s2 ext_plan\"]"), out);
        // The gray app node filters on its own definition t5 only.
        assertTrue(out.contains("\"job.taskclassname.id in ('t5')\"]\n  list rows (max 50000) [\"s5 gray_plan\"]"), out);
        // The c1 cloud node lists the plans of all its apps, including the gray one. s4 is still
        // absent because a4 is disabled.
        assertTrue(out.contains("[\"s1 fi_plan\",\"s2 ext_plan\",\"s5 gray_plan\"]"), out);
        // The root node uses a not-in filter on the disabled app numbers, so the 'bos' plan and
        // the gray plan both appear.
        assertTrue(out.endsWith("list filters [\"job.taskclassname.appid not in ('gl')\"]\n"
                + "  list rows (max 50000) [\"s1 fi_plan\",\"s2 ext_plan\",\"s3 hr_plan\",\"s5 gray_plan\",\"s6 bos_plan\"]"), out);
    }

    @Test
    void listFilterFollowsTheAdminRangeOrDisabledApps() {
        // The range is a1 and a3, with a3 a system app. The filter lists three app numbers in some
        // order, and one of them is 'bos', which adds s6.
        String withSystemApp = list("'adminAppRange': ['a1', 'a3'], 'sysApps': ['a3']", "[]");
        assertTrue(withSystemApp.matches("(?s).*list filters \\[\"job.taskclassname.appid in \\('\\w+','\\w+','\\w+'\\)\"].*")
                && withSystemApp.contains("'bos'"), withSystemApp);
        assertTrue(withSystemApp.contains("[\"s1 fi_plan\",\"s3 hr_plan\",\"s6 bos_plan\"]"), withSystemApp);
        // A blank entry adds nothing to the filter. a3 is a system app but lies outside the range,
        // so 'bos' is not added and only fi remains.
        String noSystemApp = list("'adminAppRange': ['a1', ''], 'sysApps': ['a3']", "[]");
        assertTrue(noSystemApp.contains("[\"job.taskclassname.appid in ('fi')\"]\n  list rows (max 50000) [\"s1 fi_plan\"]"), noSystemApp);
        // An empty range gives an empty in-list and no rows at all.
        String emptyRange = list("'adminAppRange': []", "[]");
        assertTrue(emptyRange.contains("[\"job.taskclassname.appid in ()\"]\n  list rows (max 50000) []"), emptyRange);
        // With no range, the disabled apps a3 and a4 go into a not-in filter and every other plan
        // is listed.
        String noRange = list("'disabledApps': ['a3', 'a4']", "[]");
        assertTrue(noRange.contains("[\"s1 fi_plan\",\"s2 ext_plan\",\"s5 gray_plan\",\"s6 bos_plan\"]"), noRange);
        assertTrue(noRange.contains("job.taskclassname.appid not in ("), noRange);
    }

    @Test
    void enableDisableAndDeleteWithholdOtherIsvsControlledPlans() {
        // The steps run disable with no rows, enable four rows, disable two rows and delete two
        // rows, then dump the plan table.
        String out = list("", "[{'do': 'op', 'key': 'disable', 'rows': []}, {'do': 'op', 'key': 'enable', 'rows': ['s1', 's2', 's3', 's5']},"
                + " {'do': 'op', 'key': 'disable', 'rows': ['s3', 's4']}, {'do': 'op', 'key': 'delete', 'rows': ['s2', 's3']}, {'do': 'dump', 'tables': ['sch_schedule']}]");
        // An empty selection cancels the operation with a tip before anything else happens.
        assertTrue(out.contains("showTipNotification 请选择要执行的数据!\n  operation disable cancelled"), out);
        // Only s1 (own isv) and s3 (isvcontrol false) go through. s2 (another isv, controlled) and
        // s5 (controlled, no isv) are withheld. The scheduler is called per passing id in order,
        // then the selection is cleared and the list refreshed, and the result still counts all 4
        // bills.
        assertTrue(out.contains("operation enable done [\"s1\",\"s3\"]\n  scheduler.enableSchedule s1\n  scheduler.enableSchedule s3\n  clearSelection\n"
                + "  updateView billlistap\n  operation enable result of 4 bills, errors"), out);
        // Each withheld row gets an error of the form "id: number：" followed by the refusal
        // message.
        assertTrue(out.contains("\"s5: gray_plan：调度计划不属于当前开发商，不支持禁用、启用或删除。\"")
                && out.contains("\"s2: ext_plan：调度计划不属于当前开发商，不支持禁用、启用或删除。\""), out);
        // s4, with neither isv nor control, is disabled alongside s3.
        assertTrue(out.contains("scheduler.disableSchedule s3\n  scheduler.disableSchedule s4\n"), out);
        assertTrue(out.contains("operation delete done [\"s3\"]\n  operation delete result of 2 bills, errors [\"s2: ext_plan："), out);
        // s2 survives in the table after the delete, while s3 is removed.
        assertTrue(out.contains("\"FID\":\"s2\"") && !out.contains("\"FID\":\"s3\""), out);

        // When the scheduler is not master, the first call for s3 is followed by an error
        // notification and the selection is cleared. The remaining id s4 is never sent.
        String lost = list("'scheduleMaster': false", "[{'do': 'op', 'key': 'disable', 'rows': ['s3', 's4']}]");
        assertTrue(lost.contains("scheduler.disableSchedule s3\n  showErrorNotification 调度主节点未准备好，请稍后再试。\n  clearSelection"), lost);
        assertFalse(lost.contains("disableSchedule s4"), lost);
    }

    @Test
    void rowLinkReusesOnePagePerPlanAndModifyTakesOneRow() {
        // The steps follow the s1 row link twice, then run modify with two rows and then with one
        // row.
        String out = list("", "[{'do': 'link', 'row': 's1'}, {'do': 'link', 'row': 's1'}, {'do': 'op', 'key': 'modify', 'rows': ['s1', 's3']},"
                + " {'do': 'op', 'key': 'modify', 'rows': ['s3']}]");
        // The first link opens plan s1 read-only in a new main tab.
        assertTrue(out.contains("showForm sch_schedule {\"showType\":\"MainNewTabPage\",\"status\":\"VIEW\",\"customParams\":{},\"pkId\":\"s1\",\"billStatus\":\"VIEW\"}"), out);
        // The second link passes pageId sch_schedule-page1 with the same pkId, so the tab opened
        // first is reused.
        assertTrue(out.contains("\"pageId\":\"sch_schedule-page1\",\"pkId\":\"s1\""), out);
        // Modify refuses more than one row with a tip and cancels.
        assertTrue(out.contains("showTipNotification 只能选择一条调度计划进行修改。\n  operation modify cancelled"), out);
        assertTrue(out.contains("operation modify done [\"s3\"]"), out);
    }
}
