/*
 * Stand-in for the host platform: how the example loads each kind of plug-in and runs a
 * scenario's steps on it (base-data controllers, business-event, operation and task plug-ins).
 */
package standin;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.base.AbstractBasedataController;
import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.ValidatePrefixArgs;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;

final class Hosts {

    private Hosts() {
    }

    static Example.Host open(JSONObject open) throws Exception {
        String kind = open.getString("kind") == null ? "form" : open.getString("kind");
        Object plugin = Class.forName(open.getString("plugin")).getDeclaredConstructor().newInstance();
        String entity = open.getString("form");
        switch (kind) {
            case "controller":
                return (action, step) -> {
                    if ("f7".equals(action)) {
                        f7((AbstractBasedataController) plugin, entity, open.getJSONObject("customParams"));
                    }
                };
            case "event":
                return (action, step) -> {
                    if ("event".equals(action)) {
                        Object result = ((IEventServicePlugin) plugin)
                                .handleEvent(new KDBizEvent(step.getString("number"), step.getString("source")));
                        Journal.log("handleEvent returned", result);
                    }
                };
            case "opplugin":
                return (action, step) -> {
                    if ("op".equals(action)) {
                        AbstractOperationServicePlugIn opPlugin = (AbstractOperationServicePlugIn) plugin;
                        opPlugin.setBillEntityType(Metadata.type(entity));
                        ValidatePrefixArgs args = new ValidatePrefixArgs();
                        opPlugin.validatePrefix(args);
                        Journal.log("validatePrefix propName", args.getPropName());
                    }
                };
            case "task":
                return (action, step) -> {
                    if ("execute".equals(action)) {
                        JSONObject params = step.getJSONObject("params");
                        ((AbstractTask) plugin).run(step.getString("taskId"), RequestContext.get(),
                                params == null ? new HashMap<>() : params.getInnerMap());
                    }
                };
            case "form":
                return new Forms(open, (AbstractFormPlugin) plugin);
            default:
                throw new IllegalArgumentException("unknown plug-in kind " + kind);
        }
    }

    /** A base-data F7 list of the entity: the controller adds its filters, the list shows the rows that pass. */
    private static void f7(AbstractBasedataController controller, String entity, JSONObject customParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(entity);
        for (Map.Entry<String, Object> param : customParams == null ? new JSONObject().entrySet() : customParams.entrySet()) {
            parameter.setCustomParam(param.getKey(), param.getValue());
        }
        BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(controller, parameter);
        controller.buildBaseDataCoreFilter(event);
        for (QFilter filter : event.getQFilters()) {
            Journal.log("filter", filter.toString());
        }
        for (DynamicObject row : Query.find(entity, event.getQFilters().toArray(new QFilter[0]))) {
            Journal.log("list row", row.getPkValue() + " " + row.getString("number"));
        }
    }
}
