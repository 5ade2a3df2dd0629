/*
 * Checks the F7 filters that JobController and TaskDefineController build from app permissions.
 * Settings supply the admin's app range, the system apps and the disabled apps, and the log shows
 * the filter on the app id and the rows listed. A range is turned into app numbers, with bos added
 * when the range holds a system app. Without a range, the disabled apps are excluded instead.
 */
package kd.bos.schedule;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ControllersTest {

    /**
     * All three apps sit in one cloud, and base is the one the tests mark as a system app. t3 has
     * appid bos, which no app row carries, so bos_job can only appear through the added bos.
     */
    private static final String DATA = "'data': {"
            + "'bos_devportal_bizcloud': [{'id': 'c1', 'number': 'cloud1', 'name': 'Cloud'}],"
            + "'bos_devportal_bizapp': [{'id': 'a1', 'number': 'fi', 'name': 'Finance', 'bizcloud': 'c1'},"
            + "  {'id': 'a2', 'number': 'hr', 'name': 'People', 'bizcloud': 'c1'},"
            + "  {'id': 'a3', 'number': 'base', 'name': 'Base', 'bizcloud': 'c1'}],"
            + "'sch_taskdefine': [{'id': 't1', 'number': 'fi_task', 'appid': 'fi'}, {'id': 't2', 'number': 'hr_task', 'appid': 'hr'},"
            + "  {'id': 't3', 'number': 'bos_task', 'appid': 'bos'}],"
            + "'sch_job': [{'id': 'j1', 'number': 'fi_job', 'taskclassname': 't1'}, {'id': 'j2', 'number': 'hr_job', 'taskclassname': 't2'},"
            + "  {'id': 'j3', 'number': 'bos_job', 'taskclassname': 't3'}]}";

    /**
     * Opens JobController as a controller on sch_job and runs a single F7 step. settings is a JSON
     * object literal.
     */
    private static String jobF7(String settings) {
        return Scenario.run("{'settings': " + settings + ", " + DATA + ", 'open': {'kind': 'controller', 'form': 'sch_job',"
                + " 'plugin': 'kd.bos.schedule.formplugin.controller.JobController'}, 'steps': [{'do': 'f7'}]}");
    }

    /**
     * customParams is passed to the form's show parameter as given, so tests can vary its type as
     * well as its value.
     */
    private static String definitionF7(String settings, String customParams) {
        return Scenario.run("{'settings': " + settings + ", " + DATA + ", 'open': {'kind': 'controller', 'form': 'sch_taskdefine',"
                + " 'plugin': 'kd.bos.schedule.formplugin.controller.TaskDefineController', 'customParams': " + customParams
                + "}, 'steps': [{'do': 'f7'}]}");
    }

    @Test
    void jobF7KeepsTheAdminsAppsAndBosForASystemApp() {
        // a1 and a3 map to the numbers fi and base, and a3 being a system app adds bos. So j1 and
        // j3 are listed and hr_job is not.
        String out = jobF7("{'adminAppRange': ['a1', 'a3'], 'sysApps': ['a3']}");
        assertTrue(out.contains("filter taskclassname.appid in ('fi','base','bos')"), out);
        assertTrue(out.contains("list row j1 fi_job") && out.contains("list row j3 bos_job"), out);
        assertFalse(out.contains("hr_job"), out);
    }

    @Test
    void jobF7RangeCasesAndDisabledApps() {
        // With no system app in the range, bos is not added and bos_job drops out.
        String noSystemApp = jobF7("{'adminAppRange': ['a1'], 'sysApps': ['a3']}");
        assertTrue(noSystemApp.contains("filter taskclassname.appid in ('fi')"), noSystemApp);
        assertFalse(noSystemApp.contains("bos_job"), noSystemApp);
        // An empty range gives an empty in-list and no rows, not an unfiltered list.
        String emptyRange = jobF7("{'adminAppRange': []}");
        assertTrue(emptyRange.contains("filter taskclassname.appid in ()"), emptyRange);
        assertFalse(emptyRange.contains("list row"), emptyRange);
        // Without adminAppRange the filter turns to "not in" over the disabled apps, so only
        // hr_job is hidden.
        String noRange = jobF7("{'disabledApps': ['a2']}");
        assertTrue(noRange.contains("filter taskclassname.appid not in ('hr')"), noRange);
        assertTrue(noRange.contains("fi_job") && noRange.contains("bos_job") && !noRange.contains("hr_job"), noRange);
    }

    @Test
    void definitionF7FiltersOnlyWhenAskedWithABoolean() {
        // The definition F7 filters only when isFilterAdminApp is the boolean true. The string
        // 'true' and false both leave every definition listed.
        String asked = definitionF7("{'adminAppRange': ['a2', 'a3'], 'sysApps': ['a3']}", "{'isFilterAdminApp': true}");
        assertTrue(asked.contains("filter appid in ('hr','base','bos')"), asked);
        assertTrue(asked.contains("t2 hr_task") && asked.contains("t3 bos_task") && !asked.contains("fi_task"), asked);
        String disabled = definitionF7("{'disabledApps': ['a1']}", "{'isFilterAdminApp': true}");
        assertTrue(disabled.contains("filter appid not in ('fi')") && !disabled.contains("fi_task"), disabled);
        String asString = definitionF7("{'adminAppRange': []}", "{'isFilterAdminApp': 'true'}");
        assertFalse(asString.contains("filter"), asString);
        assertTrue(asString.contains("fi_task") && asString.contains("hr_task"), asString);
        String notAsked = definitionF7("{'adminAppRange': []}", "{'isFilterAdminApp': false}");
        assertFalse(notAsked.contains("filter"), notAsked);
    }
}
