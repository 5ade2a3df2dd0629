/*
 * Drives the scheduled-job list through Scenario scripts and checks the text transcript each run
 * returns. Every case goes through list, which opens sch_job as a list with JobListPlugin under
 * isvId isv1. The shared DATA fixture links clouds to apps, jobs to task definitions, and task
 * definitions to apps by app number, with two schedules pointing at jobs. Assertions search the
 * transcript for tree, filter, operation and scheduler lines, and the '== step n' markers let a
 * test cut the output per step.
 */
package kd.bos.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JobListTest {

    /**
     * Jobs reach an app only through their task definition: j1 via t1 to fi, j2 via t2 to fi_ext,
     * j3 via t3 to hr, and j4 via t4 to gray, which no bizapp row has and only the GRAY settings
     * supply. a2 is an extension app whose masterid is a1. s2 marks j2 as called by a
     * developer-controlled schedule, while s3 calls j3 without that control.
     */
    private static final String DATA = "'data': {"
            + "'bos_devportal_bizcloud': [{'id': 'c1', 'name': 'FC'}, {'id': 'c2', 'name': 'PC'},"
            + "  {'id': 'c3', 'name': 'OC'}, {'id': 'c4', 'name': 'EC'}],"
            + "'bos_devportal_bizapp': [{'id': 'a1', 'number': 'fi', 'name': 'Fi', 'bizcloud': 'c1', 'type': '0'},"
            + "  {'id': 'a2', 'number': 'fi_ext', 'name': 'Fx', 'bizcloud': 'c1', 'type': '1', 'masterid': 'a1'},"
            + "  {'id': 'a3', 'number': 'hr', 'name': 'Pe', 'bizcloud': 'c2', 'type': '0'},"
            + "  {'id': 'a4', 'number': 'gl', 'name': 'Le', 'bizcloud': 'c1', 'type': '0'},"
            + "  {'id': 'a5', 'number': 'old', 'name': 'Oa', 'bizcloud': 'c3', 'type': '0'}],"
            + "'sch_taskdefine': [{'id': 't1', 'appid': 'fi'}, {'id': 't2', 'appid': 'fi_ext'}, {'id': 't3', 'appid': 'hr'}, {'id': 't4', 'appid': 'gray'}],"
            + "'sch_job': [{'id': 'j1', 'number': 'fi_job', 'taskclassname': 't1', 'isv': 'isv1'},"
            + "  {'id': 'j2', 'number': 'ext_job', 'taskclassname': 't2', 'isv': 'isv2'},"
            + "  {'id': 'j3', 'number': 'hr_job', 'taskclassname': 't3', 'isv': 'isv2', 'tasktrace': true},"
            + "  {'id': 'j4', 'number': 'gray_job', 'taskclassname': 't4', 'isv': 'isv1'}],"
            + "'sch_schedule': [{'id': 's2', 'job': 'j2', 'isvcontrol': true}, {'id': 's3', 'job': 'j3', 'isvcontrol': false}]}";

    /**
     * Settings fragment that enables gray upgrade and adds app g1, number gray, under cloud c1, so
     * the tree can show an app that bos_devportal_bizapp lacks.
     */
    private static final String GRAY = "'grayUpgrade': true, 'grayApps': [{'id': 'g1', 'number': 'gray', 'name': 'Ga', 'cloudId': 'c1'}]";

    /**
     * settings follows a trailing comma, so an empty string leaves a dangling comma that the
     * enable and trace tests rely on the script reader accepting. data must be a whole 'data'
     * entry and steps a bracketed array.
     */
    private static String list(String settings, String data, String steps) {
        return Scenario.run("{'settings': {'isvId': 'isv1', " + settings + "}, " + data
                + ", 'open': {'form': 'sch_job', 'list': true, 'plugin': 'kd.bos.schedule.formplugin.JobListPlugin'}, 'steps': " + steps + "}");
    }

    @Test
    void appTreeNodesFilterByTheirBaseAppsNumbers() {
        // Cloud c3 is disabled, which removes a5 even though it is in range. a4 is disabled and a3
        // is out of range, so only cloud c1 remains, holding Fi, Fx and the gray app Ga.
        String out = list("'disabledApps': ['a4'], 'disabledClouds': ['c3'], 'adminAppRange': ['a1', 'a2', 'a5', 'g1'], " + GRAY, DATA,
                "[{'do': 'expand', 'nodeId': 'cloud_c1'}, {'do': 'node', 'nodeId': 'app_a2'}, {'do': 'node', 'nodeId': 'app_g1'},"
                        + " {'do': 'node', 'nodeId': 'cloud_c1'}, {'do': 'node', 'nodeId': '-1'}]");
        assertTrue(out.contains("tree.setRoot -1 \"全部\" [cloud_c1 \"FC\" [app_a1 \"Fi\", app_a2 \"Fx\", app_g1 \"Ga\"]]"), out);
        assertTrue(out.contains("refreshNode children [\"app_a1 \\\"Fi\\\"\",\"app_a2 \\\"Fx\\\"\",\"app_g1 \\\"Ga\\\"\"]"), out);
        // Clicking the extension node app_a2 filters on both fi and fi_ext, so it also lists its
        // master app's job j1.
        assertTrue(out.contains("list filters [\"taskclassname.appid in ('fi','fi_ext')\"]\n  list rows (max 50000) [\"j1 fi_job\",\"j2 ext_job\"]"), out);
        assertTrue(out.contains("list filters [\"taskclassname.appid in ('gray')\"]\n  list rows (max 50000) [\"j4 gray_job\"]"), out);
        // Clicking cloud_c1 lists the jobs of every app shown under it, including the gray app's
        // j4.
        assertTrue(out.contains("[\"j1 fi_job\",\"j2 ext_job\",\"j4 gray_job\"]"), out);
        // The root node -1 drops all filters and lists all four jobs.
        assertTrue(out.endsWith("list filters []\n  list rows (max 50000) [\"j1 fi_job\",\"j2 ext_job\",\"j3 hr_job\",\"j4 gray_job\"]"), out);

        // Without an admin range, every enabled app of every enabled cloud appears. Disabling a2
        // drops the extension, and c4 has no apps, so it never becomes a node.
        String noRange = list("'disabledApps': ['a2']", DATA, "[{'do': 'node', 'nodeId': 'app_a3'}]");
        assertTrue(noRange.contains("tree.setRoot -1 \"全部\" [cloud_c1 \"FC\" [app_a1 \"Fi\", app_a4 \"Le\"],"
                + " cloud_c2 \"PC\" [app_a3 \"Pe\"], cloud_c3 \"OC\" [app_a5 \"Oa\"]]"), noRange);
        assertTrue(noRange.contains("[\"taskclassname.appid in ('hr')\"]"), noRange);
        // An empty admin range gives a bare root with no clouds, unlike an absent range, which
        // shows them all.
        String emptyRange = list("'adminAppRange': []", DATA, "[]");
        assertTrue(emptyRange.contains("tree.setRoot -1 \"全部\"\n"), emptyRange);
    }

    @Test
    void enableDisableAndDeleteWithholdIsvControlledJobs() {
        String out = list("", DATA, "[{'do': 'op', 'key': 'enable', 'rows': []}, {'do': 'op', 'key': 'enable', 'rows': ['j1', 'j2', 'j3']},"
                + " {'do': 'op', 'key': 'disable', 'rows': ['j3', 'j4']}, {'do': 'op', 'key': 'delete', 'rows': ['j2', 'j4']}, {'do': 'dump', 'tables': ['sch_job']}]");
        assertTrue(out.contains("showTipNotification 请选择要执行的数据。\n  operation enable cancelled"), out);
        // j2 is withheld because the developer-controlled schedule s2 calls it. j3 passes even
        // though s3 calls it, because s3's isvcontrol is false. The result still counts all 3
        // selected bills.
        assertTrue(out.contains("operation enable done [\"j1\",\"j3\"]\n  scheduler.enableJob j1\n  scheduler.enableJob j3\n  updateView billlistap\n  clearSelection\n"
                + "  operation enable result of 3 bills, errors [\"j2: ext_job：存在启用开发商控制的调度计划调用当前作业，不可启用、禁用或删除。\"]"), out);
        assertTrue(out.contains("scheduler.disableJob j3\n  scheduler.disableJob j4\n"), out);
        assertTrue(out.contains("operation delete done [\"j4\"]\n  operation delete result of 2 bills, errors [\"j2: ext_job："), out);
        // The dump proves the withheld j2 row survived delete while j4 was removed.
        assertTrue(out.contains("\"FID\":\"j2\"") && !out.contains("\"FID\":\"j4\""), out);

        // With no schedule master, j1 is enabled, then an error notification ends the loop, so j4
        // is never sent.
        String lost = list("'scheduleMaster': false", DATA, "[{'do': 'op', 'key': 'enable', 'rows': ['j1', 'j4']}]");
        assertTrue(lost.contains("scheduler.enableJob j1\n  showErrorNotification 调度主节点未准备好，请稍后再试。\n  updateView billlistap"), lost);
        assertFalse(lost.contains("enableJob j4"), lost);
    }

    @Test
    void taskTraceIsSwitchedThroughTheJobDaoInBatches() {
        String out = list("", DATA, "[{'do': 'op', 'key': 'enableTaskTrace', 'rows': ['j1', 'j3']}, {'do': 'dump', 'tables': ['sch_job']},"
                + " {'do': 'op', 'key': 'disableTaskTrace', 'rows': ['j1', 'j2']}, {'do': 'op', 'key': 'disablealltasktrace'}, {'do': 'dump', 'tables': ['sch_job']}]");
        // Only j1 reaches batchUpdateJob, since j3 already had tasktrace set.
        assertTrue(out.contains("scheduler.batchUpdateJob [\"j1\"]\n  updateView billlistap\n  clearSelection\n== step 2"), out);
        // Splitting on the traced marker gives 3 pieces, meaning two traced rows (j1 and j3)
        // before step 3.
        assertEquals(3, out.substring(0, out.indexOf("== step 3")).split("\"FTASKTRACE\":\"1\"").length, out);
        assertTrue(out.contains("operation disableTaskTrace done [\"j1\",\"j2\"]\n  scheduler.batchUpdateJob [\"j1\"]"), out);
        // disablealltasktrace takes no rows and finds j3, the only job still traced after step 3.
        assertTrue(out.contains("operation disablealltasktrace done []\n  scheduler.batchUpdateJob [\"j3\"]"), out);
        assertFalse(out.substring(out.indexOf("== step 5")).contains("\"FTASKTRACE\":\"1\""), out);

        // Builds 101 traced jobs with ids b1000 to b1100 to cross a batch boundary.
        StringBuilder jobs = new StringBuilder("'data': {'sch_job': [");
        for (int i = 0; i < 101; i++) {
            jobs.append(i == 0 ? "" : ",").append("{'id': 'b").append(1000 + i).append("', 'tasktrace': true}");
        }
        String batches = list("", jobs + "]}", "[{'do': 'op', 'key': 'disablealltasktrace'}]");
        // Two batchUpdateJob calls for 101 jobs: the first ends at b1099, carrying 100 ids, and
        // the second carries b1100 alone.
        assertEquals(2, batches.split("scheduler.batchUpdateJob").length - 1, batches);
        assertTrue(batches.contains("\"b1099\"]\n  scheduler.batchUpdateJob [\"b1100\"]"), batches);

        // With the schedule service off, both the lowercase enabletasktrace key and
        // disablealltasktrace stop at an error, with no batch update or view refresh, and j3 stays
        // traced.
        String noService = list("'scheduleService': false", DATA,
                "[{'do': 'op', 'key': 'enabletasktrace', 'rows': ['j1']}, {'do': 'op', 'key': 'disablealltasktrace'}, {'do': 'dump', 'tables': ['sch_job']}]");
        assertEquals(2, noService.split("showErrorNotification 调度服务未启动").length - 1, noService);
        assertFalse(noService.contains("batchUpdateJob") || noService.contains("updateView"), noService);
        assertTrue(noService.contains("\"FID\":\"j3\",\"FNUMBER\":\"hr_job\",\"FISV\":\"isv2\",\"FTASKCLASSNAME\":\"t3\",\"FTASKTRACE\":\"1\""), noService);
    }

    @Test
    void rowLinkReusesOnePagePerJobAndModifyTakesOneRow() {
        String out = list("", DATA, "[{'do': 'link', 'row': 'j1'}, {'do': 'link', 'row': 'j2'}, {'do': 'link', 'row': 'j1'},"
                + " {'do': 'op', 'key': 'modify', 'rows': ['j1', 'j3']}, {'do': 'op', 'key': 'modify', 'rows': ['j1']},"
                + " {'do': 'compare', 'field': 'jobtype', 'items': ['BIZ', 'DETECT', 'SYSTEM']}, {'do': 'compare', 'field': 'status', 'items': ['DETECT']}]");
        assertTrue(out.contains("showForm sch_job {\"showType\":\"MainNewTabPage\",\"status\":\"VIEW\",\"customParams\":{},\"pkId\":\"j1\",\"billStatus\":\"VIEW\"}"), out);
        // Linking j1 a second time passes pageId sch_job-page1, so the existing tab is reused
        // instead of a new one being opened.
        assertTrue(out.contains("\"pageId\":\"sch_job-page1\",\"pkId\":\"j1\""), out);
        assertTrue(out.contains("\"customParams\":{},\"pkId\":\"j2\""), out);
        // modify with two rows is cancelled after a tip, and with one row it goes through.
        assertTrue(out.contains("showTipNotification 只能选择一条调度作业进行修改。\n  operation modify cancelled"), out);
        assertTrue(out.contains("operation modify done [\"j1\"]"), out);
        // The jobtype comparison list drops DETECT, while the status list keeps it.
        assertTrue(out.contains("compare types [\"BIZ\",\"SYSTEM\"]") && out.contains("compare types [\"DETECT\"]"), out);
    }
}
