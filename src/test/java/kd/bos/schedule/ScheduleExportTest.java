/*
 * Drives the schedule export picker (form sch_scheduleexport with ScheduleExportPlugin) through
 * Scenario and checks substrings of the printed trace. The data is a fixed set of clouds, apps,
 * task definitions, jobs and plans. Each plan reaches an app through its job, then the job's task
 * definition appid, then the app number, and the app leads to its cloud. A plan whose appid is
 * 'bos' lands under bos_app and one whose appid matches no app lands under unknow_app, both inside
 * unknow_cloud. The tests cover building the tree, searching, the check counters, moving plans
 * between the left and right trees, and the limits applied on OK.
 */
package kd.bos.schedule;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Each test feeds steps into a picker opened with default or custom settings and reads the trace.
 * Counters print as (checked plans/total plans).
 */
class ScheduleExportTest {

    /**
     * Sets up two clouds and four apps. App a4 ('gl') is disabled by the default picker, so plan
     * s4 never shows, and app a5 ('base') has no task definition. Task t6 points at 'bos' and t7
     * at an unknown appid. The string ends with a comma so a plan table can be appended straight
     * after it inside the data object.
     */
    private static final String APPS = "'bos_devportal_bizcloud': [{'id': 'c1', 'name': 'FC'}, {'id': 'c2', 'name': 'PC'}],"
            + "'bos_devportal_bizapp': [{'id': 'a1', 'number': 'fi', 'name': 'Fi', 'bizcloud': 'c1'},"
            + "  {'id': 'a3', 'number': 'hr', 'name': 'Pe', 'bizcloud': 'c2'}, {'id': 'a4', 'number': 'gl', 'name': 'Le', 'bizcloud': 'c1'},"
            + "  {'id': 'a5', 'number': 'base', 'name': 'Ba', 'bizcloud': 'c2'}],"
            + "'sch_taskdefine': [{'id': 't1', 'appid': 'fi'}, {'id': 't3', 'appid': 'hr'}, {'id': 't4', 'appid': 'gl'},"
            + "  {'id': 't6', 'appid': 'bos'}, {'id': 't7', 'appid': 'nowhere'}],"
            + "'sch_job': [{'id': 'j1', 'taskclassname': 't1'}, {'id': 'j3', 'taskclassname': 't3'}, {'id': 'j4', 'taskclassname': 't4'},"
            + "  {'id': 'j6', 'taskclassname': 't6'}, {'id': 'j7', 'taskclassname': 't7'}],";

    /**
     * Holds six plans. s1 and s2 share job j1, so both sit under app a1.
     */
    private static final String PLANS = "'sch_schedule': [{'id': 's1', 'name': 'daily sync', 'job': 'j1'}, {'id': 's2', 'name': 'nightly close', 'job': 'j1'},"
            + "  {'id': 's3', 'name': 'hr sync', 'job': 'j3'}, {'id': 's4', 'name': 'ledger sync', 'job': 'j4'},"
            + "  {'id': 's6', 'name': 'platform clean', 'job': 'j6'}, {'id': 's7', 'name': 'orphan sync', 'job': 'j7'}]";

    /**
     * The full left tree expected with default settings, written as node id, then quoted name,
     * then children in brackets. s4 is absent because a4 is disabled, which leaves the five plans
     * behind the (0/5) counters.
     */
    private static final String TREE = "root \"root\" [c1 \"FC\" [a1 \"Fi\" [s1 \"daily sync\", s2 \"nightly close\"]],"
            + " c2 \"PC\" [a3 \"Pe\" [s3 \"hr sync\"]],"
            + " unknow_cloud \"未分配\" [bos_app \"系统应用\" [s6 \"platform clean\"], unknow_app \"未分配\" [s7 \"orphan sync\"]]]";

    /**
     * Builds the scenario JSON. The settings text goes inside braces, so an empty string gives
     * empty settings. The plans text is appended to APPS to form the data, and steps must be a
     * JSON array literal.
     */
    private static String picker(String settings, String plans, String steps) {
        return Scenario.run("{'settings': {" + settings + "}, 'data': {" + APPS + plans + "}, 'open': {'form': 'sch_scheduleexport',"
                + " 'plugin': 'kd.bos.schedule.formplugin.ScheduleExportPlugin'}, 'steps': " + steps + "}");
    }

    /**
     * Uses the default settings, which only disable app a4, together with the standard plans.
     */
    private static String picker(String steps) {
        return picker("'disabledApps': ['a4']", PLANS, steps);
    }

    @Test
    void openingBuildsTheCloudAppPlanTreeWithinTheAdminsRange() {
        // With no steps, the trace holds only the opening output. The right tree starts as a bare
        // root with (0/0).
        String out = picker("[]");
        assertTrue(out.contains("lefttree.addNode " + TREE + "\n  leftcount.setText (0/5)\n  righttree.addNode root \"root\"\n  rightcount.setText (0/0)"), out);
        // The admin range is a1 and a5, with a5 as a system app. Only Fi's two plans and the 'bos'
        // plan s6 are expected, giving 3. s3 (app a3 outside the range) and s7 (no matching app)
        // drop out.
        String range = picker("'adminAppRange': ['a1', 'a5'], 'sysApps': ['a5']", PLANS, "[]");
        assertTrue(range.contains("lefttree.addNode root \"root\" [c1 \"FC\" [a1 \"Fi\" [s1 \"daily sync\", s2 \"nightly close\"]],"
                + " unknow_cloud \"未分配\" [bos_app \"系统应用\" [s6 \"platform clean\"]]]\n  leftcount.setText (0/3)"), range);
        // An empty range list yields an empty tree and (0/0), unlike an absent range, which keeps
        // every enabled app.
        String emptyRange = picker("'adminAppRange': []", PLANS, "[]");
        assertTrue(emptyRange.contains("lefttree.addNode root \"root\"\n  leftcount.setText (0/0)"), emptyRange);
    }

    @Test
    void searchFiltersEachSideByPlanName() {
        // The steps search the left tree for 'sync', check and add s1, s3 and s7, and search the
        // right tree for 'hr'. They then search the left tree for 'Sync' with a capital letter and
        // finally clear the search text.
        String out = picker("[{'do': 'search', 'key': 'leftsearch', 'text': 'sync'},"
                + " {'do': 'check', 'key': 'lefttree', 'checked': true, 'node': 's1', 'checkedNodes': ['s1', 's3', 's7']}, {'do': 'click', 'key': 'btn_addnode'},"
                + " {'do': 'search', 'key': 'rightsearch', 'text': 'hr'}, {'do': 'search', 'key': 'leftsearch', 'text': 'Sync'}, {'do': 'search', 'key': 'leftsearch', 'text': ''}]");
        // 'sync' matches s1, s3 and s7 but neither "nightly close" nor "platform clean", so the
        // counter total drops to 3.
        assertTrue(out.contains("lefttree.updateNode root \"root\" [c1 \"FC\" [a1 \"Fi\" [s1 \"daily sync\"]], c2 \"PC\" [a3 \"Pe\" [s3 \"hr sync\"]],"
                + " unknow_cloud \"未分配\" [unknow_app \"未分配\" [s7 \"orphan sync\"]]]\n  leftcount.setText (0/3)"), out);
        // The right tree holds s1, s3 and s7, and only "hr sync" contains 'hr', giving (0/1).
        assertTrue(out.contains("righttree.updateNode root \"root\" [c2 \"PC\" [a3 \"Pe\" [s3 \"hr sync\"]]]\n  rightcount.setText (0/1)"), out);
        // This empty left tree comes from the 'Sync' search, so the match is expected to respect
        // letter case.
        assertTrue(out.contains("lefttree.updateNode root \"root\"\n  leftcount.setText (0/0)"), out);
        // Clearing the text restores the whole tree and its (0/5) counter, and this is the last
        // output.
        assertTrue(out.endsWith("lefttree.updateNode " + TREE + "\n  leftcount.setText (0/5)"), out);
    }

    @Test
    void checksAndSelectAllUpdateCountersAndBoxes() {
        // Each check event carries the toggled node and the full checked list, which can include
        // cloud and app ids. Only plan ids count toward the counter, and a dump follows each check
        // so the select-all box can be read from the model.
        String out = picker("[{'do': 'check', 'key': 'lefttree', 'checked': true, 'node': 's1', 'checkedNodes': ['a1', 's1', 's3']},"
                + " {'do': 'dump'}, {'do': 'check', 'key': 'lefttree', 'checked': true, 'node': 'c1', 'checkedNodes': ['c1', 'a1', 's1', 's2', 's3', 's6', 's7']},"
                + " {'do': 'dump'}, {'do': 'check', 'key': 'lefttree', 'checked': false, 'node': 's2', 'checkedNodes': ['s1', 's3', 's6', 's7']}, {'do': 'dump'},"
                + " {'do': 'set', 'field': 'leftselectall', 'value': true}, {'do': 'click', 'key': 'btn_addnode'},"
                + " {'do': 'set', 'field': 'rightselectall', 'value': true}, {'do': 'set', 'field': 'rightselectall', 'value': false}]");
        // The checked list a1, s1, s3 holds two plans, giving (2/5) with leftselectall false.
        assertTrue(out.contains("updateView leftselectall\n  leftcount.setText (2/5)\n== step 2 {\"do\":\"dump\"}\n  model {\"leftselectall\":false"), out);
        // Checking c1 brings all five plans, giving (5/5), and the select-all box turns true.
        assertTrue(out.contains("updateView leftselectall\n  leftcount.setText (5/5)\n== step 4 {\"do\":\"dump\"}\n  model {\"leftselectall\":true"), out);
        // Unchecking s2 leaves four plans, giving (4/5), and the box turns false again.
        assertTrue(out.contains("updateView leftselectall\n  leftcount.setText (4/5)\n== step 6 {\"do\":\"dump\"}\n  model {\"leftselectall\":false"), out);
        // Setting leftselectall to true checks the three top-level cloud nodes rather than each
        // plan.
        assertTrue(out.contains("lefttree.checkNodes [\"c1\",\"c2\",\"unknow_cloud\"]\n  leftcount.setText (5/5)"), out);
        // After every plan is added, the right select-all box checks the same three clouds and
        // counts all five.
        assertTrue(out.contains("righttree.checkNodes [\"c1\",\"c2\",\"unknow_cloud\"]\n  rightcount.setText (5/5)"), out);
        // Clearing the right box unchecks the clouds and resets the count to (0/5), and this ends
        // the trace.
        assertTrue(out.endsWith("righttree.uncheckNodes [\"c1\",\"c2\",\"unknow_cloud\"]\n  rightcount.setText (0/5)"), out);
    }

    @Test
    void addMovesCheckedLeftPlansAndDeleteTakesCheckedRightPlansOut() {
        // First a1 and its plans are checked and added. Then s2, already on the right, is checked
        // on the left with s6 and added. Finally a1 is checked on the right and deleted.
        String out = picker("[{'do': 'check', 'key': 'lefttree', 'checked': true, 'node': 'a1', 'checkedNodes': ['a1', 's1', 's2']},"
                + " {'do': 'click', 'key': 'btn_addnode'}, {'do': 'check', 'key': 'lefttree', 'checked': true, 'node': 's2', 'checkedNodes': ['s2', 's6']},"
                + " {'do': 'click', 'key': 'btn_addnode'}, {'do': 'check', 'key': 'righttree', 'checked': true, 'node': 'a1', 'checkedNodes': ['a1', 's1', 's2']},"
                + " {'do': 'click', 'key': 'btn_delnode'}, {'do': 'dump'}]");
        // The first add copies s1 and s2 with their cloud and app onto the right tree, giving
        // (0/2).
        assertTrue(out.contains("righttree.updateNode root \"root\" [c1 \"FC\" [a1 \"Fi\" [s1 \"daily sync\", s2 \"nightly close\"]]]\n"
                + "  rightcount.setText (0/2)\n  updateView rightselectall"), out);
        // The second add merges into the existing tree: s2 is not duplicated and s6 joins under
        // bos_app, giving 3.
        assertTrue(out.contains("righttree.updateNode root \"root\" [c1 \"FC\" [a1 \"Fi\" [s1 \"daily sync\", s2 \"nightly close\"]],"
                + " unknow_cloud \"未分配\" [bos_app \"系统应用\" [s6 \"platform clean\"]]]\n  rightcount.setText (0/3)"), out);
        // Deleting a1's plans leaves only s6 on the right. The left tree is redrawn in full with
        // its counter reset, and both select-all boxes are refreshed.
        assertTrue(out.contains("lefttree.updateNode " + TREE + "\n  leftcount.setText (0/5)\n  righttree.updateNode root \"root\" [unknow_cloud \"未分配\""
                + " [bos_app \"系统应用\" [s6 \"platform clean\"]]]\n  rightcount.setText (0/1)\n  updateView leftselectall\n  updateView rightselectall"), out);
        // The dumped page cache entry cache_checkedschedulenode is a JSON string of the plan ids
        // still on the right, here only s6.
        assertTrue(out.contains("\"cache_checkedschedulenode\":\"[\\\"s6\\\"]\""), out);
    }

    @Test
    void okReturnsTheChosenPlansUpToAThousand() {
        // The steps press OK with nothing chosen, then add s3 and s7, set override, and press OK
        // again.
        String out = picker("[{'do': 'click', 'key': 'btnok'}, {'do': 'check', 'key': 'lefttree', 'checked': true, 'node': 's3', 'checkedNodes': ['s3', 's7']},"
                + " {'do': 'click', 'key': 'btn_addnode'}, {'do': 'set', 'field': 'override', 'value': true}, {'do': 'click', 'key': 'btnok'}]");
        // With an empty right tree, OK only shows a tip and returns nothing before step 2 begins.
        assertTrue(out.contains("== step 1 {\"do\":\"click\",\"key\":\"btnok\"}\n  showTipNotification 请先选择需要导出的调度文件。\n== step 2"), out);
        // The returned data carries the override flag and the chosen ids, whose order is not
        // fixed, so either order is accepted.
        assertTrue(out.contains("returnDataToParent {\"override\":true,\"scheduleIds\":[\"s3\",\"s7\"]}\n  close")
                || out.contains("returnDataToParent {\"override\":true,\"scheduleIds\":[\"s7\",\"s3\"]}\n  close"), out);

        // Builds 1001 plans, all on job j7, whose appid matches no app, so every one lands under
        // unknow_app.
        StringBuilder plans = new StringBuilder("'sch_schedule': [");
        for (int i = 0; i < 1001; i++) {
            plans.append(i == 0 ? "" : ",").append("{'id': 'p").append(i).append("', 'name': 'plan ").append(i).append("', 'job': 'j7'}");
        }
        // Empty settings mean no disabled apps and no range. Select-all moves every plan to the
        // right before OK is pressed.
        String many = picker("", plans + "]", "[{'do': 'set', 'field': 'leftselectall', 'value': true}, {'do': 'click', 'key': 'btn_addnode'},"
                + " {'do': 'click', 'key': 'btnok'}]");
        // All 1001 plans reach the right tree, so the cap is applied only when OK is pressed.
        assertTrue(many.contains("rightcount.setText (0/1001)"), many);
        // 1001 is one over the limit of 1000, so OK ends with the tip instead of returning data.
        assertTrue(many.endsWith("showTipNotification 单次导出最多允许选择1000条计划。"), many);
        assertFalse(many.contains("returnDataToParent"), many);
    }
}
