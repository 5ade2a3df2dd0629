/*
 * Exercises JobPlugin on the sch_job form through Scenario scripts and asserts on the logged UI
 * calls, model dumps and stored table rows. One fixture holds users, an org, task definitions with
 * typed parameters, and jobs that each reach one path: saved params merged with a definition,
 * defaults only, saved params only, malformed JSON, too many shard params and a definition without
 * an app. Settings switch admin rights, the current user and the ISV. taskTypes gives a task class
 * its route modes and stop support.
 */
package kd.bos.schedule;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JobFormTest {

    /**
     * The only task class the taskTypes settings describe. Other classes get no route modes.
     */
    private static final String TASK = "kd.bos.schedule.formplugin.tasktest.MyTaskForParam";

    /**
     * basedatainfo for a type-8 single base-data parameter: the form type is bos_formmeta row fm1
     * and the value form is bos_user.
     */
    private static final String OWNER_INFO = "'{\"basedatatype\":{\"number\":\"bos_formmeta\",\"id\":\"fm1\"},\"basedatavalue\":{\"number\":\"bos_user\"}}'";

    /**
     * The same for a type-9 multi-value parameter, under the mulbase keys.
     */
    private static final String TEAM_INFO = "'{\"mulbasedatatype\":{\"number\":\"bos_formmeta\",\"id\":\"fm1\"},\"mulbasedatavalue\":{\"number\":\"bos_user\"}}'";

    /**
     * t1 defines count (type 1, required, default 1), owner (type 8), team (type 9) and note
     * (default def, blank type). j1 saves count 5, owner id 100, team ids 100 and 101, a gone key
     * absent from t1, SHAREPARAMS and an old note row. j2 uses t4, which defines nothing. j3 has
     * no saved params, j4 no task and j5 malformed JSON. j6's stored number makes 'taken' collide.
     * j7 has six shard params, and j8 uses t3, whose appid is blank.
     */
    private static final String DATA = "'data': {"
            + "'bos_user': [{'id': 100, 'number': 'u100', 'name': 'Alice'}, {'id': 101, 'number': 'u101', 'name': 'Bob'}],"
            + "'bos_org': [{'id': 200, 'number': 'o200', 'name': 'Head office'}],"
            + "'bos_formmeta': [{'id': 'fm1', 'number': 'bos_user', 'name': 'User'}],"
            + "'sch_taskdefine': [{'id': 't1', 'number': 'fi_demo', 'appid': 'fi', 'classname': '" + TASK + "', 'paramentry': ["
            + "  {'paramname': 'count', 'paramdesc': 'How many', 'paramvalue': '1', 'must': true, 'paramtype': '1'},"
            + "  {'paramname': 'owner', 'paramtype': '8', 'basedatainfo': " + OWNER_INFO + "},"
            + "  {'paramname': 'team', 'paramtype': '9', 'basedatainfo': " + TEAM_INFO + "},"
            + "  {'paramname': 'note', 'paramvalue': 'def', 'paramtype': ''}]},"
            + " {'id': 't2', 'number': 'plain', 'appid': 'bos', 'classname': 'java.lang.String'},"
            + " {'id': 't3', 'number': 'lost', 'appid': '', 'classname': 'kd.bos.NoSuchTask'},"
            + " {'id': 't4', 'number': 'fi_bare', 'appid': 'fi', 'classname': '" + TASK + "'}],"
            + "'sch_job': [{'id': 'j1', 'number': 'fi_job', 'name': 'Job', 'taskclassname': 't1', 'isv': 'isv2', 'runmode': '2',"
            + "  'strategy': '0', 'runbyuser': 100, 'failnotify': true, 'overtime': true, 'jobmsgreceiver': 100,"
            + "  'params': '{\"count\":5,\"owner\":\"{\\\\\"number\\\\\":\\\\\"bos_user\\\\\",\\\\\"id\\\\\":100}\","
            + "\"team\":\"{\\\\\"number\\\\\":\\\\\"bos_user\\\\\",\\\\\"ids\\\\\":[100,101]}\",\"gone\":\"x\","
            + "\"SHAREPARAMS\":\"[{\\\\\"name\\\\\":\\\\\"s1\\\\\",\\\\\"value\\\\\":\\\\\"a>1\\\\\"}]\"}',"
            + "  'entryentity': [{'paramname': 'note', 'paramvalue': 'old', 'paramtype': '0'}]},"
            + " {'id': 'j2', 'number': 'fi_bare_job', 'name': 'Bare', 'taskclassname': 't4', 'runbyuser': 100, 'strategy': '1', 'notifytype': ',,',"
            + "  'params': '{\"x\":1,\"y\":\"b\"}'},"
            + " {'id': 'j3', 'number': 'fi_defaults', 'name': 'Defaults', 'taskclassname': 't1', 'runbyuser': 100},"
            + " {'id': 'j4', 'number': 'empty'},"
            + " {'id': 'j5', 'number': 'broken', 'params': '{bad'},"
            + " {'id': 'j6', 'number': 'fi_taken_SKDJ_S'}, {'id': 'j7', 'number': 'j7', 'name': 'Shards', 'classname': 'a.B',"
            + "  'runbyuser': 100, 'runmode': '2', 'params': '{\"SHAREPARAMS\":\"{\\\\\"a\\\\\":\\\\\"1\\\\\",\\\\\"b\\\\\":\\\\\"2\\\\\","
            + "\\\\\"c\\\\\":\\\\\"3\\\\\",\\\\\"d\\\\\":\\\\\"4\\\\\",\\\\\"e\\\\\":\\\\\"5\\\\\",\\\\\"f\\\\\":\\\\\"6\\\\\"}\"}'},"
            + " {'id': 'j8', 'number': 'x_SKDJ', 'name': 'No app', 'taskclassname': 't3', 'runbyuser': 100}],"
            + "'sch_schedule': [{'id': 's0', 'number': 'p0', 'job': 'j1'}, {'id': 's1', 'number': 'p1', 'job': 'j1', 'isvcontrol': true}]}";

    /**
     * TASK supports the RAMDOM and SHARDINGTASK route modes and can stop. The combos in the tests
     * show RAMDOM as run mode 0, SHARDINGBROADCAST as 1 and SHARDINGTASK as 2.
     */
    private static final String TYPES = "'taskTypes': {'" + TASK + "': {'routeModes': ['RAMDOM', 'SHARDINGTASK'], 'canStop': true}}";

    /**
     * open is spliced inside the open object, so callers pass "" for a new job or ", 'pk': 'jN'"
     * to load one.
     */
    private static String job(String settings, String open, String steps) {
        return Scenario.run("{'settings': {" + settings + "}, " + DATA + ", 'open': {'form': 'sch_job', "
                + "'plugin': 'kd.bos.schedule.formplugin.JobPlugin'" + open + "}, 'steps': [" + steps + "]}");
    }

    @Test
    void newJobIsStampedDefaultedAndLockedForAPlainUser() {
        // A plain user on a new job: languages become runbylang items, runbyuser and runbyorg are
        // prefilled from the user and org and then disabled, the ISV is stamped, and runmode 0,
        // runorder 0 and strategy 1 are defaulted.
        String plain = job("'userId': '100', 'orgId': '200', 'isvId': 'isv1', 'languages': [{'number': 'zh_CN', 'name': 'Chinese'},"
                + " {'number': 'en_US', 'name': 'English'}]", "", "{'do': 'dump'}");
        assertTrue(plain.contains("runbylang.setComboItems [\"zh_CN=Chinese\",\"en_US=English\"]"), plain);
        assertTrue(plain.contains("setEnable false [\"runbyuser\",\"runbyorg\"]"), plain);
        assertTrue(plain.contains("\"isv\":\"isv1\"") && plain.contains("\"runbyorg\":200,\"runbyuser\":100"), plain);
        assertTrue(plain.contains("\"runmode\":\"0\",\"runorder\":\"0\",\"strategy\":\"1\""), plain);
        // An admin gets no disabled fields and no runbyuser default, and no ISV without an isvId.
        String admin = job("'userId': '100', 'adminUser': true", "", "{'do': 'dump'}");
        assertFalse(admin.contains("setEnable") || admin.contains("runbyuser\":"), admin);
        assertFalse(admin.contains("\"isv\":\"isv"), admin);
    }

    @Test
    void savedJobGridJoinsSavedParamsWithTheDefinition() {
        // The admin opens j1 with ISV isv1 while the job belongs to isv2, which disables the key
        // fields. The sameIsv run below shows none disabled.
        String out = job("'userId': '100', 'adminUser': true, 'isvId': 'isv1', " + TYPES, ", 'pk': 'j1'", "{'do': 'dump'}");
        // RAMDOM and SHARDINGTASK give run modes 0 and 2, and j1's saved run mode 2 shows
        // shardingparam.
        assertTrue(out.contains("runmode.setComboItems [\"0=") && out.contains("\",\"2="), out);
        assertTrue(out.contains("setVisible true [\"shardingparam\"]"), out);
        // The saved count 5 beats the default 1, and originsign true marks a value taken from
        // saved params.
        assertTrue(out.contains("\"paramname\":\"count\",\"paramtype\":\"1\",\"paramvalue\":\"5\",\"paramvalue_originsign\":\"true\""), out);
        // The owner's saved id 100 is merged into basedatainfo, and the row shows user 100's name.
        assertTrue(out.contains("\\\"id\\\":100},\\\"basedatatype\\\"") && out.contains("\"paramvalue\":\"Alice\""), out);
        // The team's two ids show as their names joined by ';'.
        assertTrue(out.contains("\"paramname\":\"team\",\"paramtype\":\"9\",\"paramvalue\":\"Alice;Bob\""), out);
        // note is not in the saved params, so the definition default def shows instead of the
        // entry row's old value, while that row's type 0 stays.
        assertTrue(out.contains("\"paramname\":\"note\",\"paramtype\":\"0\",\"paramvalue\":\"def\""), out);
        // gone is not in the definition, so it gets no row, and only four rows exist.
        assertFalse(out.contains("\"paramname\":\"gone\"") || out.contains("seq\":5"), out);
        // failnotify and overtime become the message types FAILED,TIMEOUT, with receiver 100.
        assertTrue(out.contains("msgnotifyentity {\"fmsgtype\":\"FAILED,TIMEOUT,\",\"fmulmsgreceiver\":[100]"), out);
        // The SHAREPARAMS array becomes sharding rows of name and condition.
        assertTrue(out.contains("sh_entryentity {\"seq\":1,\"sharecondition\":\"a>1\",\"sharename\":\"s1\"}"), out);
        assertTrue(out.contains("setEnable false [\"number\",\"name\",\"jobtype\",\"taskclassname\""), out);
        String sameIsv = job("'userId': '100', 'adminUser': true, 'isvId': 'isv2'", ", 'pk': 'j1'", "");
        assertFalse(sameIsv.contains("setEnable"), sameIsv);
    }

    @Test
    void initParamEntryCoversEachCaseOfSavedAndDefinedParams() {
        // j4 has neither a task nor params, so no parameter rows are built.
        String none = job("'adminUser': true", ", 'pk': 'j4'", "{'do': 'dump'}");
        assertFalse(none.contains("entryentity"), none);
        // For j3 only definition defaults fill the rows, each with originsign false.
        String defaults = job("'adminUser': true", ", 'pk': 'j3'", "{'do': 'dump'}");
        assertTrue(defaults.contains("\"paramname\":\"count\",\"paramtype\":\"1\",\"paramvalue\":\"1\",\"paramvalue_originsign\":\"false\""), defaults);
        assertTrue(defaults.contains("\"paramname\":\"note\",\"paramvalue\":\"def\""), defaults);
        // t4 defines nothing, so j2's saved x and y become optional rows with originsign true, and
        // the number 1 shows as "1".
        String savedOnly = job("'adminUser': true", ", 'pk': 'j2'", "{'do': 'dump'}");
        assertTrue(savedOnly.contains("entryentity {\"must\":false,\"paramname\":\"x\",\"paramvalue\":\"1\",\"paramvalue_originsign\":\"true\""), savedOnly);
        assertTrue(savedOnly.contains("\"paramname\":\"y\",\"paramvalue\":\"b\""), savedOnly);
        // j5's malformed params give an error notification quoting the raw text, and no rows.
        String broken = job("'adminUser': true", ", 'pk': 'j5'", "{'do': 'dump'}");
        assertTrue(broken.contains("showErrorNotification ") && broken.contains("{bad"), broken);
        assertFalse(broken.contains("entryentity"), broken);
    }

    @Test
    void pickingATaskClassFollowsItsTypeAndDefinition() {
        // Steps: pick t1, dump, tick canstop, pick t3, pick t2, dump, clear the task, dump.
        // SHARDINGBROADCAST here replaces SHARDINGTASK.
        String out = job("'adminUser': true, 'taskTypes': {'" + TASK + "': {'routeModes': ['RAMDOM', 'SHARDINGBROADCAST']}}", "",
                "{'do': 'set', 'field': 'taskclassname', 'value': 't1'}, {'do': 'dump'}, {'do': 'set', 'field': 'canstop', 'value': true},"
                + " {'do': 'set', 'field': 'taskclassname', 'value': 't3'}, {'do': 'set', 'field': 'taskclassname', 'value': 't2'},"
                + " {'do': 'dump'}, {'do': 'set', 'field': 'taskclassname', 'value': null}, {'do': 'dump'}");
        String[] steps = out.split("== step ");
        // The run modes become 0 and 1, and strategy offers 1.
        assertTrue(steps[1].contains("runmode.setComboItems [\"0=") && steps[1].contains("\",\"1="), out);
        assertTrue(steps[1].contains("strategy.setComboItems [\"1="), out);
        // Picking t1 copies its appid and class, resets canstop to false and loads its params.
        assertTrue(steps[2].contains("\"appid\":\"fi\",\"canstop\":false,\"classname\":\"" + TASK) && steps[2].contains("\"paramname\":\"count\""), out);
        // TASK's type lacks canStop here, so ticking canstop logs a message that starts with the
        // class's simple name.
        assertTrue(steps[3].contains("MyTaskForParam\u672a\u5b9e\u73b0StopTask"), out);
        // t3 has a blank appid and a class that cannot be found, so step 4 logs both messages and
        // empties the run-mode combo.
        assertTrue(steps[4].contains("\u5e94\u7528id\u4e3a\u7a7a") && steps[4].contains(": kd.bos.NoSuchTask\u3002"), out);
        assertTrue(steps[4].contains("runmode.setComboItems []"), out);
        // t2's class is java.lang.String, which step 5 names in its message.
        assertTrue(steps[5].contains("java.lang.String\u672a\u7ee7\u627f\u81eaAbstractTask"), out);
        // t2 defines no params, so after picking it no entry rows remain.
        assertTrue(steps[6].contains("\"appid\":\"bos\",\"canstop\":false") && !steps[6].contains("entryentity"), out);
        // Clearing the task leaves classname as a single space and removes appid.
        assertTrue(steps[8].contains("\"classname\":\" \"") && !steps[8].contains("appid"), out);
    }

    @Test
    void fieldRulesWhileEditing() {
        // Step order: runorder 1, dump, runorder 0, timeout -1, retry 11, retry 10, runmode 0,
        // runmode 2, canstop, two value clears, rename row 0, retype row 3, dump.
        String out = job("'adminUser': true, " + TYPES, ", 'pk': 'j1'",
                "{'do': 'set', 'field': 'runorder', 'value': '1'}, {'do': 'dump'}, {'do': 'set', 'field': 'runorder', 'value': '0'},"
                + " {'do': 'set', 'field': 'timeout', 'value': -1}, {'do': 'set', 'field': 'retrytime', 'value': 11},"
                + " {'do': 'set', 'field': 'retrytime', 'value': 10}, {'do': 'set', 'field': 'runmode', 'value': '0'},"
                + " {'do': 'set', 'field': 'runmode', 'value': '2'}, {'do': 'set', 'field': 'canstop', 'value': true},"
                + " {'do': 'set', 'field': 'paramvalue', 'row': 1, 'value': ''}, {'do': 'set', 'field': 'paramvalue', 'row': 2, 'value': ''},"
                + " {'do': 'set', 'field': 'paramname', 'row': 0, 'value': 'total'}, {'do': 'set', 'field': 'paramtype', 'row': 3, 'value': '1'},"
                + " {'do': 'dump'}");
        String[] steps = out.split("== step ");
        // runorder 1 hides strategy and sets runconcurrent.
        assertTrue(steps[1].contains("setVisible false [\"strategy\"]") && steps[2].contains("\"runconcurrent\":true"), out);
        // Going back to runorder 0 refills strategy with 2 and then 1.
        assertTrue(steps[3].contains("strategy.setComboItems [\"2=") && steps[3].contains("\",\"1="), out);
        // A timeout of -1 and a retry count of 11 each raise a tip. 10 raises none.
        assertTrue(steps[4].contains("showTipNotification \u8d85\u65f6") && steps[5].contains("showTipNotification \u5931\u8d25\u91cd\u8bd5"), out);
        assertFalse(steps[6].contains("showTip"), out);
        // Run mode 0 hides shardingparam and moves to tab tabpageap2. Mode 2 shows it again, and
        // canstop passes quietly because TYPES lets TASK stop.
        assertTrue(steps[7].contains("setVisible false [\"shardingparam\"]") && steps[7].contains("tabap.activeTab tabpageap2"), out);
        assertTrue(steps[8].contains("setVisible true [\"shardingparam\"]") && !steps[9].contains("Notification"), out);
        // The final dump keeps canstop and shows runconcurrent false after runorder went back to
        // 0.
        assertTrue(steps[14].contains("\"canstop\":true,") && steps[14].contains("\"runconcurrent\":false"), out);
        // Renaming count to total keeps the value 5 but turns originsign false.
        assertTrue(steps[14].contains("\"paramname\":\"total\",\"paramtype\":\"1\",\"paramvalue\":\"5\",\"paramvalue_originsign\":\"false\""), out);
        // Clearing the owner and team values strips the id and ids from their basedatainfo,
        // leaving only the value form number.
        assertTrue(steps[14].contains("{\\\"number\\\":\\\"bos_user\\\"},\\\"basedatatype") && steps[14].contains("{\\\"number\\\":\\\"bos_user\\\"}}"), out);
        // Changing note's type to 1 drops its value.
        assertTrue(steps[14].contains("\"paramname\":\"note\",\"paramtype\":\"1\",\"paramvalue_originsign\""), out);
        // Turning team into type 8 also clears its value and sets originsign false.
        String toSingle = job("'adminUser': true", ", 'pk': 'j1'", "{'do': 'set', 'field': 'paramtype', 'row': 2, 'value': '8'}, {'do': 'dump'}");
        assertTrue(toSingle.contains("\"paramname\":\"team\",\"paramtype\":\"8\",\"paramvalue_originsign\":\"false\""), toSingle);
    }

    @Test
    void valueDialogOpensForTheRowTypeAndItsReturnIsWritten() {
        // Steps: open the value dialog on row 0, close it with 42, open it on row 2, close it with
        // a multi-value pick, set row 3 to the unknown type x, click row 3, dump.
        String out = job("'adminUser': true, " + TYPES, ", 'pk': 'j1'",
                "{'do': 'click', 'key': 'paramvalue', 'row': 0},"
                + " {'do': 'closed', 'actionId': 'paramdefCallBack', 'returnData': {'returnData': {'type': 'text', 'paramvalue': '42'}}},"
                + " {'do': 'click', 'key': 'paramvalue', 'row': 2},"
                + " {'do': 'closed', 'actionId': 'paramdefCallBack', 'returnData': {'returnData': {'type': 'mulbasedata', 'paramvalue': 'Bob',"
                + "  'mulbasedatavalue': {'number': 'bos_user', 'ids': [101]}, 'mulbasedatatype': {'number': 'bos_formmeta', 'id': 'fm1'}}}},"
                + " {'do': 'set', 'field': 'paramtype', 'row': 3, 'value': 'x'}, {'do': 'click', 'key': 'paramvalue', 'row': 3}, {'do': 'dump'}");
        // The dialog opens modal with the row's type, current value and the control to show for
        // type 1, and returns through paramdefCallBack.
        assertTrue(out.contains("sch_job_param {\"showType\":\"Modal\",\"customParams\":{\"isSetRunParam\":\"true\",\"paramtype\":\"1\","
                + "\"value\":\"5\",\"visible\":\"[\\\"integertype\\\"]\"},\"closeCallBack\":\"paramdefCallBack\"}"), out);
        // For the type-9 row the dialog also gets the current basedatainfo and the joined names.
        assertTrue(out.contains("\\\"ids\\\":[100,101]}}\",\"isSetRunParam\":\"true\",\"paramtype\":\"9\",\"value\":\"Alice;Bob\""), out);
        // Row 3's unknown type x gets an error notification instead of a dialog.
        assertTrue(out.contains("showErrorNotification \u5f53\u524d\u53c2\u6570\u7c7b\u578b\u4e3a\u7a7a"), out);
        // Each close writes its returned value back into the row it was opened from.
        assertTrue(out.contains("\"paramname\":\"count\",\"paramtype\":\"1\",\"paramvalue\":\"42\""), out);
        assertTrue(out.contains("\"mulbasedatavalue\\\":{\\\"number\\\":\\\"bos_user\\\",\\\"ids\\\":[101]}") && out.contains("\"paramvalue\":\"Bob\""), out);
    }

    @Test
    void saveIsRefusedWithEachFieldCheck() {
        // Step 1 saves an empty job. Steps 2 to 9 set a taken number, a name, a user, t1, timeout
        // -5, retry 12, run mode 1 (which TASK's route modes lack) and an empty count. Step 10
        // saves. Steps 11 to 14 fix the number, timeout, retry and set run mode 2, and step 15
        // saves. Step 16 sets count to 3, step 17 saves and step 18 dumps the table.
        String out = job("'userId': '100', 'adminUser': true, 'developerInfo': 'kingdee', " + TYPES, "",
                "{'do': 'op', 'key': 'save'}, {'do': 'set', 'field': 'number', 'value': 'taken'}, {'do': 'set', 'field': 'name', 'value': 'Job'},"
                + " {'do': 'set', 'field': 'runbyuser', 'value': 100}, {'do': 'set', 'field': 'taskclassname', 'value': 't1'},"
                + " {'do': 'set', 'field': 'timeout', 'value': -5}, {'do': 'set', 'field': 'retrytime', 'value': 12},"
                + " {'do': 'set', 'field': 'runmode', 'value': '1'}, {'do': 'set', 'field': 'paramvalue', 'row': 0, 'value': ''},"
                + " {'do': 'op', 'key': 'save'}, {'do': 'set', 'field': 'number', 'value': 'job'}, {'do': 'set', 'field': 'timeout', 'value': 0},"
                + " {'do': 'set', 'field': 'retrytime', 'value': 0}, {'do': 'set', 'field': 'runmode', 'value': '2'}, {'do': 'op', 'key': 'save'},"
                + " {'do': 'set', 'field': 'paramvalue', 'row': 0, 'value': '3'}, {'do': 'op', 'key': 'save'}, {'do': 'dump', 'tables': ['sch_job']}");
        String[] steps = out.split("== step ");
        // An empty new job fails the required-field check on Number and the save is cancelled.
        assertTrue(steps[1].contains("showTipNotification \u8bf7\u6309\u8981\u6c42\u586b\u5199\u201cNumber\u201d") && steps[1].contains("save cancelled"), out);
        // Step 10 reports every failed check in one save: the duplicate number, timeout, retry,
        // and the class and run-mode mismatch.
        assertTrue(steps[10].contains("\u7f16\u7801\u5df2\u7ecf\u5b58\u5728") && steps[10].contains("showTipNotification \u8d85\u65f6"), out);
        assertTrue(steps[10].contains("showTipNotification \u5931\u8d25\u91cd\u8bd5") && steps[10].contains("\u6267\u884c\u7a0b\u5e8f\u548c\u6267\u884c\u6a21\u5f0f"), out);
        // With the fields fixed, the required count with no value blocks the save at step 15 and
        // is named in the message.
        assertTrue(steps[15].contains("\u53c2\u6570count\u201d"), out);
        // Once count has a value, step 17 still logs an error notification under run mode 2.
        assertTrue(steps[17].contains("showErrorNotification \u4efb\u52a1\u5206\u7247\u6a21\u5f0f"), out);
        // The table dump at step 18 holds the number fi_job_SKDJ_S, built from the app prefix and
        // the typed number job.
        assertTrue(steps[18].contains("\"number\":\"fi_job_SKDJ_S\"") && !steps[18].contains("FID\":\"1"), out);
    }

    @Test
    void saveIsRefusedByTheParameterAndNumberRules() {
        // j7 stores six shard params as an object, and its save is refused.
        String many = job("'adminUser': true", ", 'pk': 'j7'", "{'do': 'op', 'key': 'save'}");
        assertTrue(many.contains("\u5206\u7247\u53c2\u6570\u6700\u591a"), many);
        // Steps: blank row 3's name and save (2). Restore it, require owner and save (5). Release
        // owner, require team, give it x and save (9). Release team, put 4000 characters in note
        // and save (12). Shorten note, set a 43-character number and save (15).
        String rows = job("'adminUser': true", ", 'pk': 'j3'",
                "{'do': 'set', 'field': 'paramname', 'row': 3, 'value': ' '}, {'do': 'op', 'key': 'save'},"
                + " {'do': 'set', 'field': 'paramname', 'row': 3, 'value': 'note'}, {'do': 'set', 'field': 'must', 'row': 1, 'value': true},"
                + " {'do': 'op', 'key': 'save'}, {'do': 'set', 'field': 'must', 'row': 1, 'value': false},"
                + " {'do': 'set', 'field': 'must', 'row': 2, 'value': true}, {'do': 'set', 'field': 'paramvalue', 'row': 2, 'value': 'x'},"
                + " {'do': 'op', 'key': 'save'}, {'do': 'set', 'field': 'must', 'row': 2, 'value': false},"
                + " {'do': 'set', 'field': 'paramvalue', 'row': 3, 'value': '" + "y".repeat(4000) + "'}, {'do': 'op', 'key': 'save'},"
                + " {'do': 'set', 'field': 'paramvalue', 'row': 3, 'value': 'z'}, {'do': 'set', 'field': 'number', 'value': '"
                + "n".repeat(43) + "'}, {'do': 'op', 'key': 'save'}");
        String[] steps = rows.split("== step ");
        assertTrue(steps[2].contains("\u53c2\u6570\u540d\u79f0") && steps[2].contains("save cancelled"), rows);
        // owner is required without a value, and step 5 names it.
        assertTrue(steps[5].contains("\u53c2\u6570owner\u201d"), rows);
        // A typed 'x' with no chosen ids still fails team's required check.
        assertTrue(steps[9].contains("\u53c2\u6570team\u201d"), rows);
        // The 4000-character note is refused through a message box instead of a tip.
        assertTrue(steps[12].contains("showMessage "), rows);
        // The 43-character number is refused with a message about shortening it by one character.
        assertTrue(steps[15].contains("\u8bf7\u51cf\u5c111\u5b57\u7b26"), rows);
        // For j8, t3's blank appid refuses the save with a message naming the class, and the
        // number stays x_SKDJ.
        String noApp = job("'adminUser': true", ", 'pk': 'j8'", "{'do': 'op', 'key': 'save'}, {'do': 'dump'}");
        assertTrue(noApp.contains("kd.bos.NoSuchTask\u7c7b\u7684\u6240\u5c5e\u5e94\u7528") && noApp.contains("\"number\":\"x_SKDJ\""), noApp);
    }

    @Test
    void validSaveStoresTheNewParamsAndRefreshes() {
        // Edits note on j1 and saves, then dumps the stored sch_job rows.
        String out = job("'userId': '100', 'adminUser': true, " + TYPES, ", 'pk': 'j1'",
                "{'do': 'set', 'field': 'paramvalue', 'row': 3, 'value': 'edited'}, {'do': 'op', 'key': 'save'}, {'do': 'dump', 'tables': ['sch_job']}");
        // A successful save is followed by a refresh operation.
        assertTrue(out.contains("operation save done [\"j1\"]") && out.contains("invokeOperation refresh") && out.contains("operation refresh done"), out);
        // The stored params keep the owner and SHAREPARAMS JSON, take the edited note, keep count
        // 5 as a number and drop gone.
        assertTrue(out.contains("\\\"owner\\\":\\\"{") && out.contains("\\\"SHAREPARAMS\\\":\\\"[{"), out);
        assertTrue(out.contains("\\\"note\\\":\\\"edited\\\"") && out.contains("\\\"count\\\":5,"), out);
        assertFalse(out.contains("\\\"gone\\\""), out);
        // The empty timeout and retry fields are stored as 0, and failnotify as "1".
        assertTrue(out.contains("\"FTIMEOUT\":0,\"FRETRYTIME\":0") && out.contains("\"FFAILNOTIFY\":\"1\""), out);
        // Entry rows are stored under FID j1 with sequence numbers. Four rows give FSEQ up to 4.
        assertTrue(out.contains("{\"FID\":\"j1\",\"FENTRYID\":") && out.contains("\"FSEQ\":4,\"FPARAMNAME\":\"note\",\"FPARAMVALUE\":\"edited\""), out);
        assertFalse(out.contains("\"FSEQ\":5"), out);
        // j2's notifytype of only commas is stored as "", while its saved x and y params survive
        // the save.
        String cleared = job("'userId': '100', 'adminUser': true", ", 'pk': 'j2'", "{'do': 'op', 'key': 'save'}, {'do': 'dump', 'tables': ['sch_job']}");
        assertTrue(cleared.contains("\"FNOTIFYTYPE\":\"\"") && cleared.contains("\"FPARAMS\":\"{\\\"x\\\":1,\\\"y\\\":\\\"b\\\"}\""), cleared);
    }

    @Test
    void pickersFilterForPlainUsersAndWidenForAdmins() {
        // A plain user's runbyuser F7 is filtered to their own id, jobprincipal lists all users,
        // and quick-adding a task class opens sch_taskdefine modally.
        String plain = job("'userId': '100'", "", "{'do': 'f7', 'field': 'runbyuser'}, {'do': 'f7', 'field': 'jobprincipal'},"
                + " {'do': 'quickadd', 'field': 'taskclassname'}");
        assertTrue(plain.contains("showForm bos_user {\"customParams\":{},\"filters\":[\"id = 100\"]}") && plain.contains("f7 rows [\"100 u100\"]"), plain);
        assertTrue(plain.contains("f7 rows [\"100 u100\",\"101 u101\"]"), plain);
        assertTrue(plain.contains("showForm sch_taskdefine {\"showType\":\"Modal\""), plain);
        // An admin's user and receiver F7s open unfiltered with externalUserType all and org-admin
        // rights. The org F7 carries isOrgBaseAdmin, and the task-class F7 asks for the admin-app
        // filter that ControllersTest checks.
        String admin = job("'userId': '100', 'adminUser': true", "", "{'do': 'f7', 'field': 'runbyuser'}, {'do': 'f7', 'field': 'fmulmsgreceiver'},"
                + " {'do': 'f7', 'field': 'runbyorg'}, {'do': 'f7', 'field': 'taskclassname'}");
        String[] steps = admin.split("== step ");
        assertTrue(steps[1].contains("{\"externalUserType\":\"all\",\"isOrgBaseAdmin\":true},\"filters\":[]"), admin);
        assertTrue(steps[2].contains("{\"externalUserType\":\"all\",\"isOrgBaseAdmin\":true}"), admin);
        assertTrue(steps[3].contains("showForm bos_org {\"customParams\":{\"isOrgBaseAdmin\":true}"), admin);
        assertTrue(steps[4].contains("showForm sch_taskdefine {\"customParams\":{\"isFilterAdminApp\":true}"), admin);
    }

    @Test
    void closingTellsTheParentNotToRefreshWithoutTheChangeCheck() {
        // Closing an edited job first returns isNeedRefresh false to the parent and then turns off
        // the data-change check. The newline shows the two are logged back to back.
        String out = job("'adminUser': true", ", 'pk': 'j1'", "{'do': 'set', 'field': 'name', 'value': 'Changed'}, {'do': 'close'}");
        assertTrue(out.contains("returnDataToParent {\"isNeedRefresh\":\"false\"}\n  beforeClosed checkDataChange false"), out);
    }
}
