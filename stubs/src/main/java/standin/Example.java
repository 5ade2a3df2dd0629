/*
 * Stand-in for the host platform: the example, which plays the host's part. It loads a scenario
 * (settings, data, what to open, the steps a user takes), runs the project's plug-in through
 * them and prints, step by step, the journal lines each step caused.
 *
 * Usage: Example scenario.json [more.json ...]
 *
 * A scenario: {"settings": {...}, "data": {entity: [rows]}, "open": {...}, "steps": [...]}.
 * open: form (entity or form id) and plugin (class name); for forms also pk, status, customParams
 * and list: true for a list; other kinds: kind controller (step f7), event (step event with
 * number and source), opplugin (step op), task (step execute with taskId and params).
 * Form steps: set (field, value, row), click (key, row), item (key, item), op (key, rows, option),
 * confirm (callBackId, result), closed (actionId, returnData), f7 / quickadd (field),
 * node / expand (nodeId), filter (filters: [property, cp, value, ...]), link (field, row),
 * dblclick, package (row, items), search (key, text), check (key, checked, node, checkedNodes),
 * progress (key), timeline (key, option), close, compare (field, items), call (method, args),
 * and for every kind dump (tables).
 */
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

public final class Example {

    private Example() {
    }

    /** What the example runs a scenario's steps on. */
    public interface Host {
        void step(String action, JSONObject step) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        for (String file : args) {
            for (String line : run(JSON.parseObject(Files.readString(Path.of(file)), Feature.OrderedField))) {
                System.out.println(line);
            }
        }
    }

    /** Runs a scenario and answers the lines it prints. */
    public static List<String> run(JSONObject scenario) {
        List<String> out = new ArrayList<>();
        Settings.load(scenario.getJSONObject("settings"));
        Store.reset();
        JSONObject data = scenario.getJSONObject("data");
        for (Map.Entry<String, Object> rows : data == null ? new JSONObject().entrySet() : data.entrySet()) {
            for (Object row : (JSONArray) rows.getValue()) {
                Store.insert(rows.getKey(), (JSONObject) row);
            }
        }
        Journal.drain();
        JSONObject open = scenario.getJSONObject("open");
        out.add("== open " + open.toJSONString());
        Host host = guard(out, () -> Hosts.open(open));
        JSONArray steps = scenario.getJSONArray("steps");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            out.add("== step " + (i + 1) + " " + step.toJSONString());
            String action = step.getString("do");
            guard(out, () -> {
                if ("dump".equals(action)) {
                    dump(step.getJSONArray("tables"));
                }
                if (host != null) {
                    host.step(action, step);
                }
                return null;
            });
        }
        return out;
    }

    private interface Action<T> {
        T run() throws Exception;
    }

    private static <T> T guard(List<String> out, Action<T> action) {
        T result = null;
        try {
            result = action.run();
        } catch (Exception e) {
            Journal.log("exception", e.toString());
        }
        for (String line : Journal.drain()) {
            out.add("  " + line);
        }
        return result;
    }

    /** Prints the rows of the named entities' tables, entries included. */
    private static void dump(JSONArray entities) {
        for (int i = 0; entities != null && i < entities.size(); i++) {
            MainEntityType type = Metadata.type(entities.getString(i));
            dumpTable(type.getAlias());
            for (IDataEntityProperty property : type.getProperties()) {
                if (property instanceof EntryProp && !((EntryProp) property).getItemType().isDbIgnore()) {
                    dumpTable(((EntryProp) property).getItemType().getAlias());
                }
            }
        }
    }

    private static void dumpTable(String table) {
        Journal.log("table " + table);
        for (Map<String, Object> row : Store.rows("SELECT * FROM " + table + " ORDER BY 1")) {
            Map<String, Object> shown = new java.util.LinkedHashMap<>();
            row.forEach((column, value) -> {
                if (value != null) {
                    shown.put(column, value instanceof java.util.Date ? value.toString() : value);
                }
            });
            Journal.log("  row", shown);
        }
    }
}
