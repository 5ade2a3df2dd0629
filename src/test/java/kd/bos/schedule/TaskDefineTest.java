/*
 * Exercises the task definition form (sch_taskdefine with TaskDefinePlugin) and its list plugin.
 * It covers the app combo and the derived app type, the script-mode plugin path, reschedule
 * support, the parameter entry with its dialog, save validation, the business-app picker and list
 * deletion by developer. form opens the form as developer isv1 over fixed clouds and apps, new or
 * loaded by pk. It returns the trace split at "== step ", so index 0 is the opening output and
 * index n is step n's output.
 */
package kd.bos.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TaskDefineTest {

    /**
     * The task class that RESCHEDULABLE marks as supporting reschedule. 'no.such.Task', 'a.G' and
     * 'a.Old' have no such entry.
     */
    private static final String TASK = "kd.bos.schedule.formplugin.tasktest.MyTaskForParam";

    /**
     * Turns on gray upgrade with one gray app numbered gapp, whose name is a locale map. The
     * string ends with a comma so it can precede other settings.
     */
    private static final String GRAY = "'grayUpgrade': true, 'grayApps': [{'id': 'g1', 'number': 'gapp', 'name': {'zh_CN': 'Gray app'}}],";

    /**
     * Marks TASK as supporting reschedule in taskTypes. The trailing comma lets it be combined
     * with GRAY or sit before isvId.
     */
    private static final String RESCHEDULABLE = "'taskTypes': {'" + TASK + "': {'supportReschedule': true}},";

    /**
     * a1 is an ordinary app in cloud c1. a2 has type '2' and a3 has no cloud, and the tests expect
     * both to be missing from the app combo.
     */
    private static final String APPS = "'bos_devportal_bizcloud': [{'id': 'c1', 'number': 'cloud1', 'name': 'Cloud'}],"
            + "'bos_devportal_bizapp': [{'id': 'a1', 'number': 'fi', 'name': 'Finance', 'bizcloud': 'c1', 'type': '0'},"
            + "  {'id': 'a2', 'number': 'ext', 'name': 'Excluded', 'bizcloud': 'c1', 'type': '2'},"
            + "  {'id': 'a3', 'number': 'loose', 'name': 'No cloud', 'type': '0'}]";

    /**
     * Four parameter rows. Type '7' opens the boolean editor, type '8' is a single base-data
     * reference and type '9' is a multiple one, each with its basedatainfo JSON. 'odd' has no type
     * at all.
     */
    private static final String PARAMS = "'paramentry': [{'paramname': 'flag', 'paramtype': '7', 'paramvalue': 'true'},"
            + " {'paramname': 'owner', 'paramtype': '8', 'paramvalue': 'Admin',"
            + "  'basedatainfo': '{\"basedatatype\":{\"id\":\"bos_user\"},\"basedatavalue\":{\"id\":\"1\"}}'},"
            + " {'paramname': 'team', 'paramtype': '9', 'paramvalue': 'A;B',"
            + "  'basedatainfo': '{\"mulbasedatatype\":{\"id\":\"bos_user\"},\"mulbasedatavalue\":{\"ids\":[\"1\",\"2\"]}}'},"
            + " {'paramname': 'odd', 'paramvalue': 'x'}]";

    /** Opens sch_taskdefine (new when pk is null) over the apps and the given definitions, and splits the output by step. */
    private static String[] form(String settings, String definitions, String pk, String steps) {
        // The settings come before isvId in the same object, so any non-empty settings text must
        // end with a comma. The definitions are placed inside the table array, and a null pk
        // leaves out the pk key so the form opens as new.
        return Scenario.run("{'settings': {" + settings + " 'isvId': 'isv1'}, 'data': {" + APPS + ", 'sch_taskdefine': ["
                + definitions + "]}, 'open': {'form': 'sch_taskdefine', 'plugin': 'kd.bos.schedule.formplugin.TaskDefinePlugin'"
                + (pk == null ? "" : ", 'pk': '" + pk + "'") + "}, 'steps': [" + steps + "]}").split("== step ");
    }

    @Test
    void newDefinitionStartsOnTheSystemAppAmongEveryOtherApp() {
        // Combo items print as number=name. With gray upgrade, the gray app, fi and a trailing
        // 'bos' system entry appear.
        String[] out = form(GRAY, "", null, "{'do': 'dump'}");
        assertTrue(out[0].contains("\"gapp=Gray app\"") && out[0].contains("\"fi=Finance\"") && out[0].contains("\"bos=系统应用\"]"), out[0]);
        // a2 (type '2') and a3 (no cloud) are both kept out of the combo.
        assertFalse(out[0].contains("ext=") || out[0].contains("loose="), out[0]);
        // The default type bosapp hides both the business-app and gray-app fields.
        assertTrue(out[0].contains("setVisible false [\"bizappfield\",\"grayappfield\"]"), out[0]);
        // A new model defaults appid and appnumber to 'bos', apptype to bosapp, isv to the
        // settings developer and plugintype to '0'.
        assertTrue(out[1].contains("\"appid\":\"bos\",\"appnumber\":\"bos\",\"apptype\":\"bosapp\",\"isv\":\"isv1\",\"plugintype\":\"0\""), out[1]);
        // Without any settings there is no gray app and no developer.
        String noIsv = Scenario.run("{'data': {" + APPS + "}, 'open': {'form': 'sch_taskdefine',"
                + " 'plugin': 'kd.bos.schedule.formplugin.TaskDefinePlugin'}, 'steps': [{'do': 'dump'}]}");
        // Only fi and the system entry remain in the combo.
        assertTrue(noIsv.contains("appid.setComboItems [\"fi=Finance\",\"bos=系统应用\"]"), noIsv);
        // With no developer, isv stays unset and no setStatus is printed, in contrast to the
        // foreign-developer case that ends in VIEW.
        assertFalse(noIsv.contains("\"isv\"") || noIsv.contains("setStatus"), noIsv);
    }

    @Test
    void savedDefinitionDerivesItsAppType() {
        // t1 is a bos definition running TASK, t2 uses gray appid gapp, and t3 uses business app
        // fi.
        String definitions = "{'id': 't1', 'number': 'b', 'appid': 'bos', 'plugintype': '0', 'classname': '" + TASK + "'},"
                + "{'id': 't2', 'number': 'g', 'appid': 'gapp', 'classname': 'a.G'}, {'id': 't3', 'number': 'f', 'appid': 'fi'}";
        // A bos definition hides both app fields and hides plugintype item '4'.
        String[] bos = form("", definitions, "t1", "{'do': 'dump'}");
        assertTrue(bos[0].contains("setVisible false [\"bizappfield\",\"grayappfield\"]")
                && bos[0].contains("plugintype.updateComboItems [\"4 hidden\"]"), bos[0]);
        // The type is derived as bosapp from appid 'bos', and the class is kept.
        assertTrue(bos[1].contains("\"apptype\":\"bosapp\",\"classname\":\"" + TASK + "\""), bos[1]);
        // With gray upgrade, appid gapp matches the gray app, so the gray field is shown and
        // filled.
        String[] gray = form(GRAY, definitions, "t2", "{'do': 'dump'}");
        assertTrue(gray[0].contains("setVisible true [\"grayappfield\"]") && gray[0].contains("grayappfield.setComboItems [\"gapp=Gray app\"]"), gray[0]);
        // gapp yields apptype grayapp, and grayappfield holds the number gapp.
        assertTrue(gray[1].contains("\"apptype\":\"grayapp\",\"classname\":\"a.G\",\"grayappfield\":\"gapp\""), gray[1]);
        // Without gray upgrade, the same definition falls back to bizapp. No business app has
        // number gapp, so no bizappfield key follows classname.
        String[] noUpgrade = form("", definitions, "t2", "{'do': 'dump'}");
        assertTrue(noUpgrade[1].contains("\"apptype\":\"bizapp\",\"classname\":\"a.G\",\"id\""), noUpgrade[1]);
        // A business app shows bizappfield and fills it with the app id a1, not the number fi.
        String[] biz = form("", definitions, "t3", "{'do': 'dump'}");
        assertTrue(biz[0].contains("setVisible true [\"bizappfield\"]"), biz[0]);
        assertTrue(biz[1].contains("\"apptype\":\"bizapp\",\"bizappfield\":\"a1\""), biz[1]);
    }

    @Test
    void savedDefinitionScriptModeOwnerAndReschedule() {
        // t1 runs TASK for isv1, t2 names an unknown class but is stored with rescheduled true,
        // and t3 is a script definition (plugintype '4') owned by isv2.
        String definitions = "{'id': 't1', 'number': 'f', 'appid': 'fi', 'classname': '" + TASK + "', 'isv': 'isv1'},"
                + "{'id': 't2', 'number': 'n', 'appid': 'fi', 'classname': 'no.such.Task', 'rescheduled': true},"
                + "{'id': 't3', 'number': 's', 'appid': 'fi', 'plugintype': '4', 'classname': 'Script', 'isv': 'isv2'}";
        // TASK supports reschedule, so the box is enabled. The developer matches, so no status
        // change is made, and the unset value dumps as false.
        String[] supported = form(RESCHEDULABLE, definitions, "t1", "{'do': 'dump'}");
        assertTrue(supported[0].contains("setEnable true [\"rescheduled\"]") && !supported[0].contains("setStatus"), supported[0]);
        assertTrue(supported[1].contains("\"rescheduled\":false"), supported[1]);
        // An unknown class disables the box but keeps the stored value true.
        String[] unknown = form(RESCHEDULABLE, definitions, "t2", "{'do': 'dump'}");
        assertTrue(unknown[0].contains("setEnable false [\"rescheduled\"]") && !unknown[0].contains("setStatus"), unknown[0]);
        assertTrue(unknown[1].contains("\"rescheduled\":true"), unknown[1]);
        // The steps string is empty, so the array holds no steps and only the opening output is
        // produced.
        String[] script = form(RESCHEDULABLE, definitions, "t3", "");
        // Script mode shows the script buttons, locks classname and turns it into a link through
        // metadata ln true.
        assertTrue(script[0].contains("setVisible true [\"tsbtnflex\"]") && script[0].contains("setEnable false [\"classname\"]")
                && script[0].contains("updateControlMetadata classname {\"ln\":true}"), script[0]);
        // A definition from another developer ends opening in VIEW, with the reschedule box and
        // item '4' left untouched.
        assertTrue(script[0].endsWith("setStatus VIEW") && !script[0].contains("rescheduled") && !script[0].contains("4 hidden"), script[0]);
    }

    @Test
    void appChangesCascadeThroughAppid() {
        // Loaded t1 (fi, with a script id) switches to grayapp, picks gapp and sets TASK before
        // dump 4. It then switches to bizapp, picks and clears a1 and sets plugintype '4' before
        // dump 9. Last it switches to bosapp before dump 11.
        String[] out = form(GRAY + RESCHEDULABLE, "{'id': 't1', 'number': 'f', 'appid': 'fi', 'classname': 'a.Old', 'ksscriptid': 'k'}", "t1",
                "{'do': 'set', 'field': 'apptype', 'value': 'grayapp'}, {'do': 'set', 'field': 'grayappfield', 'value': 'gapp'},"
                + "{'do': 'set', 'field': 'classname', 'value': '" + TASK + "'}, {'do': 'dump'},"
                + "{'do': 'set', 'field': 'apptype', 'value': 'bizapp'}, {'do': 'set', 'field': 'bizappfield', 'value': 'a1'},"
                + "{'do': 'set', 'field': 'bizappfield', 'value': null}, {'do': 'set', 'field': 'plugintype', 'value': '4'}, {'do': 'dump'},"
                + "{'do': 'set', 'field': 'apptype', 'value': 'bosapp'}, {'do': 'dump'}");
        // Choosing grayapp shows the gray field and clears bizappfield.
        assertTrue(out[1].contains("setVisible true [\"grayappfield\"]") && out[1].contains("updateView bizappfield"), out[1]);
        // Picking gapp updates appnumber and shows plugintype item '4'.
        assertTrue(out[2].contains("updateView appnumber") && out[2].contains("plugintype.updateComboItems [\"4 visible\"]"), out[2]);
        // Setting the class to TASK enables the reschedule box.
        assertTrue(out[3].contains("setEnable true [\"rescheduled\"]"), out[3]);
        assertTrue(out[4].contains("\"appid\":\"gapp\",\"appnumber\":\"gapp\",\"apptype\":\"grayapp\",\"classname\":\"" + TASK + "\","
                + "\"grayappfield\":\"gapp\"") && out[4].contains("\"rescheduled\":true"), out[4]);
        assertTrue(out[5].contains("updateView grayappfield"), out[5]);
        // Picking a1 in bizappfield updates appnumber.
        assertTrue(out[6].contains("updateView appnumber"), out[6]);
        // Clearing bizappfield in step 7 leaves appnumber as it was.
        assertFalse(out[7].contains("appnumber"), out[7]);
        // plugintype '4' shows the script buttons and switches the classname link on.
        assertTrue(out[8].contains("setVisible true [\"tsbtnflex\"]") && out[8].contains("{\"ln\":true}"), out[8]);
        // appid stays fi after the field is cleared, and the script id is dropped from the model.
        assertTrue(out[9].contains("\"appid\":\"fi\",\"appnumber\":\"fi\",\"apptype\":\"bizapp\",\"id\"")
                && out[9].contains("\"plugintype\":\"4\"") && !out[9].contains("ksscriptid"), out[9]);
        // bosapp hides item '4' again, turns the link off and hides both app fields.
        assertTrue(out[10].contains("plugintype.updateComboItems [\"4 hidden\"]") && out[10].contains("{\"ln\":false}")
                && out[10].contains("setVisible false [\"bizappfield\",\"grayappfield\"]"), out[10]);
        // Switching to bosapp resets appid and appnumber to 'bos' and plugintype to '0'.
        assertTrue(out[11].contains("\"appid\":\"bos\",\"appnumber\":\"bos\",\"apptype\":\"bosapp\",\"id\"")
                && out[11].contains("\"plugintype\":\"0\""), out[11]);
    }

    @Test
    void parameterDialogOpensForTheRowTypeAndItsReturnIsWritten() {
        // Clicks on the value cell of rows 0 to 3 open the dialog for each row's type, or fail for
        // the typeless row. Closing with null changes nothing. Then row 1 receives a base-data
        // return and row 0 a text return before the dump.
        String[] out = form("", "{'id': 't1', 'number': 'f', 'appid': 'fi', " + PARAMS + "}", "t1",
                "{'do': 'click', 'key': 'paramvalue', 'row': 0}, {'do': 'click', 'key': 'paramvalue', 'row': 1},"
                + "{'do': 'click', 'key': 'paramvalue', 'row': 2}, {'do': 'click', 'key': 'paramvalue', 'row': 3},"
                + "{'do': 'closed', 'actionId': 'paramdefcallback', 'returnData': null},"
                + "{'do': 'click', 'key': 'paramvalue', 'row': 1}, {'do': 'closed', 'actionId': 'paramdefcallback', 'returnData':"
                + " {'returnData': {'type': 'basedata', 'paramvalue': 'Bob', 'basedatatype': {'id': 'bos_user'}, 'basedatavalue': {'id': '2'}}}},"
                + "{'do': 'click', 'key': 'paramvalue', 'row': 0}, {'do': 'closed', 'actionId': 'paramdefcallback', 'returnData':"
                + " {'returnData': {'type': 'text', 'paramvalue': 'false'}}}, {'do': 'dump'}");
        // Row 0's stored 'true' is passed to the dialog as value "1". The visible list names the
        // editor fields, and the close callback id is paramdefcallback.
        assertTrue(out[1].contains("showForm sch_job_param {\"showType\":\"Modal\",\"customParams\":{\"paramtype\":\"7\",\"value\":\"1\","
                + "\"visible\":\"[\\\"booleantype\\\"]\"},\"closeCallBack\":\"paramdefcallback\"}"), out[1]);
        // Row 1 passes its basedatainfo JSON and display value, and shows the type and
        // single-value editors.
        assertTrue(out[2].contains("\"basedatainfo\":\"{\\\"basedatatype\\\":{\\\"id\\\":\\\"bos_user\\\"},")
                && out[2].contains("\"value\":\"Admin\",\"visible\":\"[\\\"basedatatype\\\",\\\"basedatavalue\\\"]\""), out[2]);
        // Type '9' shows the multiple-value editor in place of the single one.
        assertTrue(out[3].contains("\"paramtype\":\"9\",\"value\":\"A;B\",\"visible\":\"[\\\"basedatatype\\\",\\\"mulbasedatavalue\\\"]\""), out[3]);
        // A row without a type gets an error and no dialog.
        assertTrue(out[4].contains("showErrorNotification 请选择参数类型。") && !out[4].contains("showForm"), out[4]);
        // Step 10 is the dump.
        String dump = out[10];
        // The text return writes 'false' to row 0. Rows are given ids in order, counting up from
        // 100000.
        assertTrue(dump.contains("{\"id\":\"100000\",\"must\":false,\"paramname\":\"flag\",\"paramtype\":\"7\",\"paramvalue\":\"false\""), dump);
        // The base-data return rebuilds basedatainfo from its type and value and writes the
        // display name Bob.
        assertTrue(dump.contains("\"basedatainfo\":\"{\\\"basedatatype\\\":{\\\"id\\\":\\\"bos_user\\\"},\\\"basedatavalue\\\":{\\\"id\\\":\\\"2\\\"}}\","
                + "\"id\":\"100001\",\"must\":false,\"paramname\":\"owner\",\"paramtype\":\"8\",\"paramvalue\":\"Bob\""), dump);
    }

    @Test
    void clearingADefaultStripsItsIdsAndATypeChangeDropsBasedatainfo() {
        // The steps clear the default value of rows 1, 2 and 0 before dump 4, then change row 2's
        // type to '0' before dump 6.
        String[] out = form("", "{'id': 't1', 'number': 'f', 'appid': 'fi', " + PARAMS + "}", "t1",
                "{'do': 'set', 'field': 'paramvalue', 'row': 1, 'value': ''}, {'do': 'set', 'field': 'paramvalue', 'row': 2, 'value': ''},"
                + "{'do': 'set', 'field': 'paramvalue', 'row': 0, 'value': ''}, {'do': 'dump'},"
                + "{'do': 'set', 'field': 'paramtype', 'row': 2, 'value': '0'}, {'do': 'dump'}");
        // Clearing a single reference empties basedatavalue but keeps basedatatype, so the key
        // order in the JSON changes.
        assertTrue(out[4].contains("\"basedatainfo\":\"{\\\"basedatavalue\\\":{},\\\"basedatatype\\\":{\\\"id\\\":\\\"bos_user\\\"}}\",\"id\":\"100001\""), out[4]);
        // Clearing the multiple reference likewise keeps mulbasedatatype and empties
        // mulbasedatavalue.
        assertTrue(out[4].contains("\"basedatainfo\":\"{\\\"mulbasedatatype\\\":{\\\"id\\\":\\\"bos_user\\\"},\\\"mulbasedatavalue\\\":{}}\",\"id\":\"100002\""), out[4]);
        // Clearing a plain value drops the paramvalue key altogether.
        assertTrue(out[4].contains("{\"id\":\"100000\",\"must\":false,\"paramname\":\"flag\",\"paramtype\":\"7\",\"seq\":1}"), out[4]);
        // Changing the type to '0' removes row 2's basedatainfo entirely.
        assertTrue(out[6].contains("{\"id\":\"100002\",\"must\":false,\"paramname\":\"team\",\"paramtype\":\"0\",\"seq\":3}"), out[6]);
        // Row 1 keeps its id and its emptied reference after the type change on row 2.
        assertTrue(out[6].contains("\"id\":\"100001\",\"must\":false,\"paramname\":\"owner\""), out[6]);
    }

    @Test
    void scriptDialogsSetTheScriptAndTheLinkOpensItsEditor() {
        // Two script definitions: t1 has no script id and t2 has script id ks9.
        String definitions = "{'id': 't1', 'number': 's', 'appid': 'fi', 'plugintype': '4', 'classname': 'Old'},"
                + "{'id': 't2', 'number': 'k', 'appid': 'fi', 'plugintype': '4', 'classname': 'Kept', 'ksscriptid': 'ks9'}";
        // With the script platform on, the steps follow the link, open the script selector, return
        // an empty list and then two scripts, and dump. They then register a script, return one,
        // follow the link again and dump.
        String[] out = form("'scriptPlatform': true,", definitions, "t1",
                "{'do': 'link', 'field': 'classname'}, {'do': 'item', 'key': 'tsbtnflex', 'item': 'selectts'},"
                + "{'do': 'closed', 'actionId': 'selectscriptcallback', 'returnData': []},"
                + "{'do': 'closed', 'actionId': 'selectscriptcallback', 'returnData': [{'ClassName': 'One', 'FPK': 'ks1'}, {'ClassName': 'Two', 'FPK': 'ks2'}]},"
                + "{'do': 'dump'}, {'do': 'item', 'key': 'tsbtnflex', 'item': 'registerts'},"
                + "{'do': 'closed', 'actionId': 'registerselectscriptcallback', 'returnData': {'ClassName': 'Three', 'FPK': 'ks3'}},"
                + "{'do': 'link', 'field': 'classname'}, {'do': 'dump'}");
        // Following the link without a script id shows an error and opens nothing.
        assertTrue(out[1].contains("showErrorNotification 插件路径对应的脚本 id 为空") && !out[1].contains("showForm"), out[1]);
        // The selector receives the app id a1 taken from appid fi, engineType "1", single
        // selection and the current value "[]".
        assertTrue(out[2].contains("showForm ide_register_ks_plugin {\"showType\":\"Modal\",\"customParams\":{\"bizappid\":\"a1\","
                + "\"bizpagenumber\":\"sch_taskdefine\",\"engineType\":\"1\",\"modelType\":\"schtaskplugin\",\"scriptmulti\":false,"
                + "\"scripttypefilter\":\"ScheduleTask\",\"value\":\"[]\"},\"closeCallBack\":\"selectscriptcallback\""), out[2]);
        // Of two returned scripts only the first is taken, filling both classname and ksscriptid.
        assertTrue(out[5].contains("\"classname\":\"One\"") && out[5].contains("\"ksscriptid\":\"ks1\""), out[5]);
        // Registering opens a separate dialog with its own callback id.
        assertTrue(out[6].contains("showForm ide_register_kingscript {\"showType\":\"Modal\",\"customParams\":{\"bizappid\":\"a1\","
                + "\"bizpagenumber\":\"sch_taskdefine\",\"modelType\":\"schtaskplugin\",\"scripttypefilter\":\"ScheduleTask\"},"
                + "\"closeCallBack\":\"registerselectscriptcallback\""), out[6]);
        // With ks3 set, the link opens the editor in a new window in EDIT mode for app fi.
        assertTrue(out[8].contains("showForm ide_register_ts_plugin {\"showType\":\"NewWindow\",\"status\":\"EDIT\",\"customParams\":"
                + "{\"ServiceAppId\":\"fi\",\"bizscriptid\":\"ks3\",\"formnumber\":\"sch_taskdefine\",\"isEdit\":\"isEdit\"}"), out[8]);
        assertTrue(out[9].contains("\"classname\":\"Three\"") && out[9].contains("\"ksscriptid\":\"ks3\""), out[9]);
        // Without the script platform, the link only shows a tip.
        String[] off = form("", definitions, "t2", "{'do': 'link', 'field': 'classname'}");
        assertTrue(off[1].contains("showTipNotification 脚本开发平台未启用，暂不支持编辑。") && !off[1].contains("showForm"), off[1]);
        // In a production environment the editor opens in VIEW mode as view-only.
        String[] production = form("'scriptPlatform': true, 'productEnv': true,", definitions, "t2", "{'do': 'link', 'field': 'classname'}");
        assertTrue(production[1].contains("\"status\":\"VIEW\"") && production[1].contains("\"isOnlyViewEditor\":\"true\""), production[1]);
    }

    @Test
    void saveRefusesMissingOrOverlongFieldsAndDefaultsTheApp() {
        // On a new form, save runs with number, name and classname missing in turn, then with a
        // 256-character description, and finally with a valid description and a blank appid.
        String[] out = form("", "", null, "{'do': 'op', 'key': 'save'}, {'do': 'set', 'field': 'number', 'value': 'n1'},"
                + "{'do': 'op', 'key': 'save'}, {'do': 'set', 'field': 'name', 'value': 'Name'}, {'do': 'op', 'key': 'save'},"
                + "{'do': 'set', 'field': 'classname', 'value': 'a.B'}, {'do': 'set', 'field': 'description', 'value': '" + "x".repeat(256) + "'},"
                + "{'do': 'op', 'key': 'save'}, {'do': 'set', 'field': 'description', 'value': 'ok'}, {'do': 'set', 'field': 'appid', 'value': ''},"
                + "{'do': 'op', 'key': 'save'}, {'do': 'dump', 'tables': ['sch_taskdefine']}");
        // The number is checked first, and its absence cancels the save.
        assertTrue(out[1].contains("showErrorNotification 请填写编码。\n  operation save cancelled"), out[1]);
        assertTrue(out[3].contains("showErrorNotification 请填写名称。\n  operation save cancelled"), out[3]);
        assertTrue(out[5].contains("showErrorNotification 请填写插件路径。\n  operation save cancelled"), out[5]);
        // 256 characters exceed the description limit of 255.
        assertTrue(out[8].contains("showErrorNotification Description: the length must be between 0 and 255.\n  operation save cancelled"), out[8]);
        // The first accepted save gets the generated id 100000.
        assertTrue(out[11].contains("operation save done [\"100000\"]"), out[11]);
        // The blank appid is saved as 'bos'.
        assertTrue(out[12].contains("row {\"FID\":\"100000\",\"FNUMBER\":\"n1\",\"FNAME\":\"Name\",\"FDESCRIPTION\":\"ok\",\"FAPPID\":\"bos\""), out[12]);
    }

    @Test
    void saveChecksTheNumberOnceButNotAfterTheRescheduleConfirmation() {
        // t1 owns number 'mine' and t2 already holds 'taken'.
        String[] out = form("", "{'id': 't1', 'number': 'mine', 'name': 'Mine', 'appid': 'bos', 'classname': 'a.B'},"
                + "{'id': 't2', 'number': 'taken', 'name': 'Other', 'appid': 'bos', 'classname': 'a.C'}", "t1",
                "{'do': 'op', 'key': 'save'}, {'do': 'set', 'field': 'number', 'value': 'taken'}, {'do': 'op', 'key': 'save'},"
                + "{'do': 'confirm', 'callBackId': 'rescheduledconfirmation', 'result': 'No'},"
                + "{'do': 'confirm', 'callBackId': 'rescheduledconfirmation', 'result': 'Yes'},"
                + "{'do': 'dump', 'tables': ['sch_taskdefine']}");
        // Saving with the number unchanged passes without any check message.
        assertEquals("1 {\"do\":\"op\",\"key\":\"save\"}\n  operation save done [\"t1\"]\n", out[1]);
        // Renaming to a number t2 holds is rejected.
        assertTrue(out[3].contains("showErrorNotification “编码”已经存在。\n  operation save cancelled"), out[3]);
        // A 'No' answer to the reschedule confirmation does nothing.
        assertFalse(out[4].contains("operation"), out[4]);
        // 'Yes' reinvokes save tagged with the confirmation as its source, and that save skips the
        // number check and succeeds.
        assertTrue(out[5].contains("invokeOperation save {\"sourceEvent\":\"Operation\",\"sourceName\":\"rescheduledconfirmation\"}"), out[5]);
        assertTrue(out[5].endsWith("operation save done [\"t1\"]\n"), out[5]);
        // t1 is stored with the duplicate number.
        assertTrue(out[6].contains("row {\"FID\":\"t1\",\"FNUMBER\":\"taken\""), out[6]);
    }

    @Test
    void saveChecksTheParameterRows() {
        // p1 is a required text parameter, p2 is a single reference with a type and no value, and
        // p3 is a required multiple reference. The steps trigger one save failure at a time,
        // repairing each before the next.
        String[] out = form("", "{'id': 't1', 'number': 'f', 'name': 'F', 'appid': 'fi', 'classname': 'a.B', 'paramentry': ["
                + "{'paramname': 'p1', 'paramtype': '0', 'must': true, 'paramvalue': 'v'},"
                + "{'paramname': 'p2', 'paramtype': '8', 'basedatainfo': '{\"basedatatype\":{\"id\":\"bos_user\"}}'},"
                + "{'paramname': 'p3', 'paramtype': '9', 'must': true,"
                + " 'basedatainfo': '{\"mulbasedatatype\":{\"id\":\"bos_user\"},\"mulbasedatavalue\":{\"ids\":[\"1\"]}}'}]}", "t1",
                "{'do': 'set', 'field': 'paramname', 'row': 1, 'value': 'p1'}, {'do': 'op', 'key': 'save'},"
                + "{'do': 'set', 'field': 'paramname', 'row': 1, 'value': ''}, {'do': 'op', 'key': 'save'},"
                + "{'do': 'set', 'field': 'paramname', 'row': 1, 'value': '" + "p".repeat(101) + "'}, {'do': 'op', 'key': 'save'},"
                + "{'do': 'set', 'field': 'paramname', 'row': 1, 'value': 'p2'}, {'do': 'set', 'field': 'paramvalue', 'row': 0, 'value': ''},"
                + "{'do': 'op', 'key': 'save'}, {'do': 'set', 'field': 'paramvalue', 'row': 0, 'value': 'v'},"
                + "{'do': 'set', 'field': 'basedatainfo', 'row': 1, 'value': '{\"basedatavalue\":{\"id\":\"1\"}}'}, {'do': 'op', 'key': 'save'},"
                + "{'do': 'set', 'field': 'paramtype', 'row': 1, 'value': '0'}, {'do': 'set', 'field': 'paramvalue', 'row': 2, 'value': 'A'},"
                + "{'do': 'set', 'field': 'paramvalue', 'row': 2, 'value': ''}, {'do': 'op', 'key': 'save'},"
                + "{'do': 'set', 'field': 'must', 'row': 2, 'value': false}, {'do': 'set', 'field': 'paramtype', 'row': 2, 'value': '8'},"
                + "{'do': 'op', 'key': 'save'}, {'do': 'set', 'field': 'paramtype', 'row': 2, 'value': '7'}, {'do': 'op', 'key': 'save'},"
                + "{'do': 'dump', 'tables': ['sch_taskdefine']}");
        // Renaming row 1 to p1 gives a duplicate name.
        assertTrue(out[2].contains("showErrorNotification “参数p1”名称重复\n  operation save cancelled"), out[2]);
        // An empty name fails next.
        assertTrue(out[4].contains("showErrorNotification 请按要求填写“参数名称”。\n  operation save cancelled"), out[4]);
        // 101 characters exceed the name limit of 100.
        assertTrue(out[6].contains("输入长度超出限定范围[0,100]。\n  operation save cancelled"), out[6]);
        // Required p1 with an empty default fails.
        assertTrue(out[9].contains("showErrorNotification 请按要求填写“参数p1”的默认值。\n  operation save cancelled"), out[9]);
        // Replacing p2's basedatainfo with a value-only JSON leaves it without a type.
        assertTrue(out[12].contains("showErrorNotification 参数“p2”的“基础资料类型”不可为空。\n  operation save cancelled"), out[12]);
        // Setting and then clearing p3's value empties its reference, so the required default is
        // missing.
        assertTrue(out[16].contains("showErrorNotification 请按要求填写“参数p3”的默认值。\n  operation save cancelled"), out[16]);
        // Once not required, p3 fails as type '8' because its info holds only the multiple-type
        // key.
        assertTrue(out[19].contains("showErrorNotification 参数“p3”的“基础资料类型”不可为空。\n  operation save cancelled"), out[19]);
        // As type '7', p3 no longer needs base-data info, and the save succeeds.
        assertTrue(out[21].contains("operation save done [\"t1\"]"), out[21]);
        // p2 is stored with type '0' and an empty basedatainfo, and p3 with an empty value, must
        // '0' and type '7'.
        assertTrue(out[22].contains("\"FPARAMNAME\":\"p2\",\"FMUST\":\"0\",\"FPARAMTYPE\":\"0\",\"FBASEDATAINFO\":\"\"")
                && out[22].contains("\"FPARAMNAME\":\"p3\",\"FPARAMVALUE\":\"\",\"FMUST\":\"0\",\"FPARAMTYPE\":\"7\""), out[22]);
    }

    @Test
    void businessAppPickerLeavesOutType2Apps() {
        // The business-app lookup opens the app list filtered to exclude type '2'.
        String[] out = form("", "", null, "{'do': 'f7', 'field': 'bizappfield'}");
        assertTrue(out[1].contains("showForm bos_devportal_bizapp {\"customParams\":{},\"filters\":[\"type != '2'\"]}"), out[1]);
        // a3 is offered here even though it has no cloud, unlike in the combo.
        assertTrue(out[1].contains("f7 rows [\"a1 fi\",\"a3 loose\"]"), out[1]);
    }

    @Test
    void listDeleteWithholdsAnotherIsvsDefinitions() {
        // Deleting through the list plugin as isv1: t1 is own and t3 has no developer, while t2
        // and t4 belong to other developers.
        String out = Scenario.run("{'settings': {'isvId': 'isv1'}, 'data': {'sch_taskdefine': ["
                + "{'id': 't1', 'number': 'mine', 'isv': 'isv1'}, {'id': 't2', 'number': 'theirs', 'isv': 'isv2'},"
                + "{'id': 't3', 'number': 'legacy'}, {'id': 't4', 'number': 'partner', 'isv': 'isv3'}]},"
                + "'open': {'form': 'sch_taskdefine', 'plugin': 'kd.bos.schedule.formplugin.TaskDefineListPlugin', 'list': true},"
                + "'steps': [{'do': 'op', 'key': 'delete', 'rows': ['t1', 't2', 't3', 't4']}, {'do': 'op', 'key': 'delete', 'rows': ['t2']},"
                + "{'do': 'dump', 'tables': ['sch_taskdefine']}]}");
        String[] steps = out.split("== step ");
        // Only the own and the developer-less definitions are deleted.
        assertTrue(steps[1].contains("operation delete done [\"t1\",\"t3\"]"), steps[1]);
        // Each withheld row gets an "id: number：" refusal, and the result counts all 4 bills.
        assertTrue(steps[1].contains("operation delete result of 4 bills, errors [")
                && steps[1].contains("\"t2: theirs：调度执行程序不属于当前开发商，不支持删除。\"")
                && steps[1].contains("\"t4: partner：调度执行程序不属于当前开发商，不支持删除。\""), steps[1]);
        // Deleting t2 again is still refused, leaving an empty done list.
        assertTrue(steps[2].contains("operation delete done []\n  operation delete result of 1 bills, errors [\"t2: theirs"), steps[2]);
        // The table keeps t2 and t4, and the page cache ends empty.
        assertTrue(steps[3].contains("\"FID\":\"t2\"") && steps[3].contains("\"FID\":\"t4\"") && !steps[3].contains("\"FID\":\"t1\"")
                && !steps[3].contains("\"FID\":\"t3\"") && steps[3].endsWith("pageCache {}"), steps[3]);
    }
}
