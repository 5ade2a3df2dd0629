/*
 * Clicks through the buttons of DevPortalPermissionSample with two users, one cloud and one app,
 * granting, reading and deleting developer permissions, and checks the logged messages. The grant
 * type decides whether the selected app or the selected cloud is granted. After a cloud grant in
 * cover mode, the app list reads empty. Without an account, or with productEnv set, the buttons
 * refuse.
 */
package kd.bos.schedule;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DevPortalPermissionSampleTest {

    /**
     * settings is merged as a JSON object, and steps is a comma-joined list of step objects.
     */
    private static String sample(String settings, String steps) {
        return Scenario.run("{'settings': " + settings + ", 'data': {"
                + "'bos_user': [{'id': 100, 'number': 'u100', 'name': 'Ann'}, {'id': 101, 'number': 'u101', 'name': 'Bob'}],"
                + "'bos_devportal_bizcloud': [{'id': 'c1', 'number': 'cloud1', 'name': 'Cloud'}],"
                + "'bos_devportal_bizapp': [{'id': 'a1', 'number': 'fi', 'name': 'Finance', 'bizcloud': 'c1'}]},"
                + " 'open': {'form': 'sch_devportalsample', 'plugin': 'kd.bos.schedule.formplugin.tasktest.DevPortalPermissionSample'},"
                + " 'steps': [" + steps + "]}");
    }

    @Test
    void buttonsAuthorizeListAndDeleteThroughThePermissionService() {
        // Steps 1 to 4 fill users, app, cloud and type. Step 5 grants by app, and steps 6 to 7
        // read the app and cloud lists. Steps 8 to 9 switch to cloud in cover mode, step 10
        // grants, and steps 11 to 12 read. Step 13 deletes and step 14 reads the clouds.
        String out = sample("{}", "{'do': 'set', 'field': 'account', 'value': [100, 101]}, {'do': 'set', 'field': 'app', 'value': ['a1']},"
                + "{'do': 'set', 'field': 'cloud', 'value': ['c1']}, {'do': 'set', 'field': 'authorizetype', 'value': 'app'},"
                + "{'do': 'click', 'key': 'authorizedevperm'}, {'do': 'click', 'key': 'getpermapp'}, {'do': 'click', 'key': 'getpermcloud'},"
                + "{'do': 'set', 'field': 'authorizetype', 'value': 'cloud'}, {'do': 'set', 'field': 'assignpermmode', 'value': 'cover'},"
                + "{'do': 'click', 'key': 'authorizedevperm'}, {'do': 'click', 'key': 'getpermapp'}, {'do': 'click', 'key': 'getpermcloud'},"
                + "{'do': 'click', 'key': 'deleteuserperm'}, {'do': 'click', 'key': 'getpermcloud'}");
        // Piece 0 is the text before the first step, so each index equals its step number.
        String[] steps = out.split("== step ");
        assertTrue(steps[5].contains("showMessage success:true"), out);
        assertTrue(steps[6].contains("permissionAppByUser:[\"a1\"]") && steps[7].contains("permissionCloudByUser:[]"), out);
        assertTrue(steps[11].contains("permissionAppByUser:[]") && steps[12].contains("permissionCloudByUser:[\"c1\"]"), out);
        assertTrue(steps[13].contains("showMessage success:true") && steps[14].contains("permissionCloudByUser:[]"), out);
    }

    @Test
    void refusedWithoutAnAccountAndInProduction() {
        // No account selected: even a read button stops with a message.
        String noAccount = sample("{}", "{'do': 'click', 'key': 'getpermapp'}");
        assertTrue(noAccount.contains("showMessage account is null"), noAccount);
        // With productEnv true, the grant shows a tip and no success line is ever logged.
        String production = sample("{'productEnv': true}", "{'do': 'set', 'field': 'account', 'value': [100]},"
                + "{'do': 'click', 'key': 'authorizedevperm'}");
        assertTrue(production.contains("showTipNotification prod env is not allowed use"), production);
        assertFalse(production.contains("success:"), production);
    }
}
