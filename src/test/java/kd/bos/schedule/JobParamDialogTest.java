/*
 * Exercises the job parameter dialog sch_job_param with ScheduleJobParamPlugin through Scenario
 * scripts. dialog opens it with custom params carrying the paramtype code, the current value and a
 * JSON array of field keys to show; confirm also sets isSetRunParam and clicks confirm. The tests
 * cover conversion of plain types to text, basedata and multi-basedata choice with restore,
 * truncation and a cap, and updateParamValue writing the stored entry row that JobPlugin reads.
 */
package kd.bos.schedule;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JobParamDialogTest {

    /**
     * Two form metadata rows map fm1 to bos_user and fm2 to bos_org, so choosing a basedata type
     * resolves which entity the value comes from.
     */
    private static final String DATA = "'data': {'bos_user': [{'id': 100, 'number': 'u100', 'name': 'Alice'}], 'bos_org': [{'id': 200, 'number': 'o200', 'name': 'Head office'}],"
            + " 'bos_formmeta': [{'id': 'fm1', 'number': 'bos_user', 'name': 'User'}, {'id': 'fm2', 'number': 'bos_org', 'name': 'Org'}]}";

    /** The dialog opened with the custom params JobPlugin.click passes. */
    private static String dialog(String data, String type, String value, String visible, String more, String steps) {
        // visible is wrapped as a one-element JSON array, so passing a\",\"b yields two keys. more
        // is spliced in raw and must begin with a comma.
        return Scenario.run("{" + data + ", 'open': {'form': 'sch_job_param', 'plugin': 'kd.bos.schedule.formplugin.ScheduleJobParamPlugin',"
                + " 'customParams': {'paramtype': '" + type + "', 'value': '" + value + "', 'visible': '[\"" + visible + "\"]'" + more
                + "}}, 'steps': [" + steps + "]}");
    }

    private static String confirm(String type, String value, String visible) {
        return dialog(DATA, type, value, visible, ", 'isSetRunParam': 'true'", "{'do': 'click', 'key': 'confirm'}");
    }

    @Test
    void plainTypesReturnTheirValueAsText() {
        // Type 4 shows datetype, sets its caption, and returns the value unchanged, tagged as
        // text.
        String date = confirm("4", "2024-02-29", "datetype");
        assertTrue(date.contains("updateControlMetadata datetype {\"caption\":{\"zh_CN\":\"参数值\"}}") && date.contains("setVisible true [\"datetype\"]"), date);
        assertTrue(date.contains("returnDataToParent {\"returnData\":{\"paramvalue\":\"2024-02-29\",\"type\":\"text\"}}\n  close"), date);
        assertTrue(confirm("5", "2024-02-29 13:45:10", "datetimetype").contains("{\"paramvalue\":\"2024-02-29 13:45:10\",\"type\":\"text\"}"));
        // Type 6 reads the value as seconds: 3725 = 1×3600 + 2×60 + 5, which becomes 01:02:05.
        assertTrue(confirm("6", "3725", "timetype").contains("{\"paramvalue\":\"01:02:05\",\"type\":\"text\"}"));
        // Boolean values 1 and 0 come back as true and false.
        assertTrue(confirm("7", "1", "booleantype").contains("{\"paramvalue\":\"true\",\"type\":\"text\"}"));
        assertTrue(confirm("7", "0", "booleantype").contains("{\"paramvalue\":\"false\",\"type\":\"text\"}"));
        // The decimal keeps its trailing zero because it is returned as entered.
        assertTrue(confirm("3", "2.50", "decimaltype").contains("{\"paramvalue\":\"2.50\",\"type\":\"text\"}"));
        String blank = confirm("1", "", "integertype");
        // A blank integer returns a bare empty paramvalue, with no returnData wrapper and no type.
        assertTrue(blank.contains("returnDataToParent {\"paramvalue\":\"\"}"), blank);
        // Without isSetRunParam no caption is set, the text field is loaded with the value, and
        // cancel closes without returning anything.
        String cancel = dialog(DATA, "0", "hello", "texttype", "", "{'do': 'dump'}, {'do': 'click', 'key': 'cancel'}");
        assertFalse(cancel.contains("updateControlMetadata") || cancel.contains("returnDataToParent"), cancel);
        assertTrue(cancel.contains("model {\"texttype\":\"hello\"}") && cancel.contains("{\"do\":\"click\",\"key\":\"cancel\"}\n  close"), cancel);
    }

    @Test
    void basedataNeedsATypeAndReturnsTheChosenRecord() {
        String out = dialog(DATA, "8", "", "basedatatype\",\"basedatavalue", ", 'isSetRunParam': 'true'",
                "{'do': 'f7', 'field': 'basedatavalue'}, {'do': 'click', 'key': 'confirm'}, {'do': 'set', 'field': 'basedatatype', 'value': 'fm1'},"
                + " {'do': 'set', 'field': 'basedatavalue', 'value': 100}, {'do': 'set', 'field': 'basedatatype', 'value': 'fm2'}, {'do': 'dump'},"
                + " {'do': 'f7', 'field': 'basedatavalue'}, {'do': 'click', 'key': 'confirm'}, {'do': 'set', 'field': 'basedatavalue', 'value': 200},"
                + " {'do': 'click', 'key': 'confirm'}");
        // Index 0 holds the output of opening the form, and index n holds step n.
        String[] steps = out.split("== step ");
        assertTrue(steps[0].contains("setVisible true [\"basedatatype\",\"basedatavalue\"]"), out);
        // F7 on the value field is refused until a basedata type is chosen.
        assertTrue(steps[1].contains("showErrorNotification 请先选择基础资料类型。\n  f7 basedatavalue cancelled"), out);
        // Confirming with no type shows an error and leaves the dialog open.
        assertTrue(steps[2].contains("showErrorNotification 请选择基础资料类型。") && !steps[2].contains("close"), out);
        // Switching the type from fm1 to fm2 clears the value 100 chosen under fm1 and points
        // baseentitynumber at bos_org.
        assertTrue(steps[6].contains("model {\"basedatatype\":\"fm2\"}") && steps[6].contains("\"baseentitynumber\":\"bos_org\""), out);
        // The F7 now lists only org records.
        assertTrue(steps[7].contains("f7 rows [\"200 o200\"]"), out);
        // Confirming with a type but no value still returns data, with no id and no paramvalue.
        assertTrue(steps[8].contains("{\"returnData\":{\"basedatatype\":{\"id\":\"fm2\",\"number\":\"bos_formmeta\"},"
                + "\"basedatavalue\":{\"number\":\"bos_org\"},\"type\":\"basedata\"}}"), out);
        // Once org 200 is chosen, its name becomes paramvalue and its id goes into basedatavalue.
        assertTrue(steps[10].contains("\"basedatavalue\":{\"id\":200,\"number\":\"bos_org\"},\"paramvalue\":\"Head office\",\"type\":\"basedata\"}}"), out);
    }

    @Test
    void savedBasedataInfoIsRestoredAndMultiSelectionsAreCutAndCapped() {
        // Seeds 101 users, ids 100 to 200, named User 0 to User 100, to reach the selection cap.
        StringBuilder users = new StringBuilder("'bos_user': [");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i <= 100; i++) {
            users.append(i == 0 ? "" : ", ").append("{'id': ").append(100 + i).append(", 'number': 'u").append(i).append("', 'name': 'User ").append(i).append("'}");
            ids.append(i == 0 ? "" : ",").append(100 + i);
        }
        String data = "'data': {" + users + "], 'bos_formmeta': [{'id': 'fm1', 'number': 'bos_user', 'name': 'User'}]}";
        String single = dialog(data, "8", "User 1", "basedatatype\",\"basedatavalue", ", 'basedatainfo': '{\"basedatatype\":{\"number\":"
                + "\"bos_formmeta\",\"id\":\"fm1\"},\"basedatavalue\":{\"number\":\"bos_user\",\"id\":101}}'", "{'do': 'dump'}, {'do': 'click', 'key': 'confirm'}");
        // Saved basedatainfo locks the type field and refills both fields from fm1 and id 101.
        assertTrue(single.contains("setEnable false [\"basedatatype\"]") && single.contains("model {\"basedatatype\":\"fm1\",\"basedatavalue\":101}"), single);
        assertTrue(single.contains("\"basedatavalue\":{\"id\":101,\"number\":\"bos_user\"},\"paramvalue\":\"User 1\""), single);
        String info = ", 'basedatainfo': '{\"mulbasedatatype\":{\"number\":\"bos_formmeta\",\"id\":\"fm1\"},\"mulbasedatavalue\":{\"number\":\"bos_user\",\"ids\":[%s]}}'";
        // Ten restored ids, 101 to 110, are joined by semicolons and cut: seven 'User n;' pieces
        // take 49 characters, one more 'U' makes 50, then '...' is appended.
        String multi = dialog(data, "9", "", "basedatatype\",\"mulbasedatavalue", String.format(info, "101,102,103,104,105,106,107,108,109,110"),
                "{'do': 'click', 'key': 'confirm'}");
        assertTrue(multi.contains("\"mulbasedatavalue\":{\"ids\":[101,102,103,104,105,106,107,108,109,110],\"number\":\"bos_user\"},"
                + "\"paramvalue\":\"User 1;User 2;User 3;User 4;User 5;User 6;User 7;U...\",\"type\":\"mulbasedata\"}}"), multi);
        // All 101 ids exceed the cap of 100, so an error is shown and nothing is returned.
        String tooMany = dialog(data, "9", "", "basedatatype\",\"mulbasedatavalue", String.format(info, ids), "{'do': 'click', 'key': 'confirm'}");
        assertTrue(tooMany.contains("showErrorNotification 多选基础资料类型参数选择上限为100") && !tooMany.contains("returnDataToParent"), tooMany);
    }

    @Test
    void updateParamValueWritesTheStoredRowThatTheJobFormReadsNext() {
        // %s is the stored value of entry e1, filled per run.
        String job = "{'id': 'j1', 'number': 'fi_job', 'name': 'Job', 'taskclassname': 't1', 'params': '{\"other\":\"o\"}',"
                + " 'entryentity': [{'id': 'e1', 'paramname': 'count', 'paramvalue': '%s', 'paramtype': '1'}]}";
        String data = "'data': {'sch_taskdefine': [{'id': 't1', 'number': 'fi_t', 'appid': 'fi', 'classname': 'kd.bos.schedule.formplugin.tasktest.MyTaskForParam'}],"
                + " 'sch_job': [" + job + "]}";
        // updateParamValue returns true for the existing entry e1 and false for e9, which no row
        // has.
        String out = Scenario.run("{" + String.format(data, "5") + ", 'open': {'form': 'sch_job_param', 'plugin': 'kd.bos.schedule.formplugin.ScheduleJobParamPlugin'},"
                + " 'steps': [{'do': 'call', 'method': 'updateParamValue', 'args': ['e1', 'new']}, {'do': 'call', 'method': 'updateParamValue',"
                + " 'args': ['e9', 'new']}, {'do': 'dump', 'tables': ['sch_job']}]}");
        assertTrue(out.contains("updateParamValue returned true") && out.contains("updateParamValue returned false"), out);
        assertTrue(out.contains("{\"FID\":\"j1\",\"FENTRYID\":\"e1\",\"FSEQ\":1,\"FPARAMNAME\":\"count\",\"FPARAMVALUE\":\"new\""), out);
        // This run seeds the row with new itself rather than relying on the first run. An admin
        // user opening the job form sees that stored value in the entry.
        String next = Scenario.run("{'settings': {'adminUser': true}, " + String.format(data, "new") + ", 'open': {'form': 'sch_job',"
                + " 'plugin': 'kd.bos.schedule.formplugin.JobPlugin', 'pk': 'j1'}, 'steps': [{'do': 'dump'}]}");
        assertTrue(next.contains("\"paramname\":\"count\",\"paramtype\":\"1\",\"paramvalue\":\"new\""), next);
    }
}
