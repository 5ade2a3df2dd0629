/*
 * Stand-in for the host platform: the form and list runtime the example drives. It opens a form
 * or list with its plug-in as the host does (view set, initialize, registerListener,
 * getEntityType, new or loaded data, beforeBindData, afterBindData; for lists the tree, the
 * filters and the rows) and turns each scenario step into the event the host would raise.
 */
package standin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.TimelineOptionClickArg;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TimelineListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

/**
 * Plays the platform's form and list runtime for a single plug-in: the constructor opens the form
 * or list and each scenario step raises one event. The model is built with this one plug-in as its
 * only listener, whereas a form on the platform can carry several plug-ins.
 */
final class Forms implements Example.Host {

    private final String entity;

    private final boolean list;

    private final AbstractFormPlugin plugin;

    private final View view;

    private final Model model;

    private final Map<String, ConfirmCallBackListener> confirms = new HashMap<>();

    private List<QFilter> filters = new ArrayList<>();

    private List<QFilter> nodeFilters = new ArrayList<>();

    private ListDataProvider provider = new ListDataProvider();

    Forms(JSONObject open, AbstractFormPlugin plugin) {
        this.entity = open.getString("form");
        this.list = open.getBooleanValue("list");
        this.plugin = plugin;
        Object pk = open.get("pk");
        FormShowParameter parameter = list ? new ListShowParameter() : pk == null ? new FormShowParameter() : new BillShowParameter();
        parameter.setFormId(entity);
        String status = open.getString("status");
        parameter.setStatus(status != null ? OperationStatus.valueOf(status) : pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        if (parameter instanceof BillShowParameter) {
            ((BillShowParameter) parameter).setPkId(pk);
        }
        JSONObject customParams = open.getJSONObject("customParams");
        if (customParams != null) {
            parameter.getCustomParams().putAll(customParams);
        }
        view = new View(parameter, Metadata.json(entity));
        view.setHost(this);
        plugin.setView(view);
        plugin.initialize();
        plugin.registerListener(new EventObject(view));
        GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(Metadata.type(entity));
        plugin.getEntityType(typeArgs);
        MainEntityType type = typeArgs.getNewEntityType() != null ? typeArgs.getNewEntityType() : typeArgs.getOriginalEntityType();
        model = new Model(type, Collections.singletonList(plugin));
        view.setModel(model);
        if (list) {
            openList();
        } else {
            if (pk == null) {
                plugin.afterCreateNewData(new EventObject(view));
            } else {
                model.setDataEntity(Store.load(type, pk));
            }
            bind();
        }
    }

    private void bind() {
        plugin.beforeBindData(new EventObject(view));
        plugin.afterBindData(new EventObject(view));
    }

    private void openList() {
        AbstractListPlugin listPlugin = (AbstractListPlugin) plugin;
        if (plugin instanceof StandardTreeListPlugin) {
            ((StandardTreeListPlugin) plugin).initializeTree(new EventObject(view));
            ((StandardTreeListPlugin) plugin).initTreeToolbar(new EventObject(view));
        }
        SetFilterEvent filterEvent = new SetFilterEvent(view, new ArrayList<>());
        listPlugin.setFilter(filterEvent);
        filters = all(filterEvent);
        listPlugin.beforeCreateListColumns(new BeforeCreateListColumnsArgs(view));
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(view);
        listPlugin.beforeCreateListDataProvider(providerArgs);
        if (providerArgs.getListDataProvider() != null) {
            provider = providerArgs.getListDataProvider();
        }
        showRows();
    }

    private static List<QFilter> all(SetFilterEvent event) {
        List<QFilter> all = new ArrayList<>(event.getQFilters());
        all.addAll(event.getCustomQFilters());
        return all;
    }

    /** The list's rows under its filters and the tree node's, up to the provider's cap. */
    private void showRows() {
        List<QFilter> applied = new ArrayList<>(filters);
        applied.addAll(nodeFilters);
        List<String> rows = rows(entity, applied, provider.getMaxReturnData());
        List<String> shown = new ArrayList<>();
        applied.forEach(f -> shown.add(f.toString()));
        Journal.log("list filters", shown);
        Journal.log("list rows (max " + provider.getMaxReturnData() + ")", rows);
    }

    /** The rows of an entity that pass the filters, up to max, each as its key and number. */
    private static List<String> rows(String entity, List<QFilter> applied, int max) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : Query.find(entity, applied.toArray(new QFilter[0]))) {
            if (rows.size() < max) {
                rows.add(row.getPkValue() + (row.getDataEntityType().getProperty("number") != null
                        ? " " + row.getString("number") : ""));
            }
        }
        return rows;
    }

    void confirmAsked(ConfirmCallBackListener listener) {
        confirms.put(listener.getCallBackId(), listener);
    }

    /** An operation as the host runs it: beforeDoOperation, the host's own work, afterDoOperation. */
    void operate(String key, OperateOption option, Map<String, Object> parameter) {
        FormOperate operate = new FormOperate();
        operate.setOperateKey(key);
        operate.setOption(option);
        operate.getParameter().putAll(parameter);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(operate, view.getSelectedRows());
        plugin.beforeDoOperation(args);
        if (args.isCancel()) {
            Journal.log("operation " + key + " cancelled");
            return;
        }
        List<Object> pks = new ArrayList<>();
        if (list) {
            args.getListSelectedData().forEach(row -> pks.add(row.getPrimaryKeyValue()));
        } else if (model.getDataEntity().getPkValue() != null && !"".equals(model.getDataEntity().getPkValue())) {
            pks.add(model.getDataEntity().getPkValue());
        }
        // Only save, delete, enable and disable change the store here, and they write to it
        // directly. Any other key, such as submit or audit, changes no data, whereas on the
        // platform each operation runs its own operation service.
        switch (key) {
            case "save":
                Store.save(model.getDataEntity());
                pks.clear();
                pks.add(model.getDataEntity().getPkValue());
                break;
            case "delete":
                pks.forEach(pk -> Store.delete(entity, pk));
                break;
            case "enable":
            case "disable":
                for (Object pk : pks) {
                    DynamicObject row = Store.load(entity, pk);
                    row.set("status", "enable".equals(key) ? "1" : "0");
                    Store.save(row);
                }
                break;
            default:
                break;
        }
        OperationResult result = new OperationResult();
        // Every operation that reaches this point reports success for every key gathered above,
        // and no validation runs. On the platform, validators and operation plug-ins can fail an
        // operation and leave error info. Here that info can only come from the plug-in's own
        // afterDoOperation.
        result.setSuccess(true);
        result.setSuccessPkIds(pks);
        result.setBillCount(pks.size());
        Journal.log("operation " + key + " done", pks);
        plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, key, result));
        if (!result.getAllErrorInfo().isEmpty()) {
            List<String> errors = new ArrayList<>();
            result.getAllErrorInfo().forEach(error -> errors.add(error.getPkValue() + ": " + error.getMessage()));
            Journal.log("operation " + key + " result of " + result.getBillCount() + " bills, errors", errors);
        }
        if ("refresh".equals(key)) {
            if (list) {
                showRows();
            } else {
                model.setDataEntity(Store.load(model.getDataEntityType(), model.getDataEntity().getPkValue()));
                bind();
            }
        }
    }

    /** Raises an event on every listener of the given kind that the control holds. */
    private <T> void fire(String key, Class<T> kind, java.util.function.Consumer<T> event) {
        Control control = view.getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("no control " + key + " on " + entity);
        }
        for (Object listener : new ArrayList<>(control.getListeners())) {
            if (kind.isInstance(listener)) {
                event.accept(kind.cast(listener));
            }
        }
    }

    @Override
    public void step(String action, JSONObject step) throws Exception {
        String key = step.getString("key");
        switch (action) {
            case "set":
                set(step);
                break;
            case "click":
                if (step.containsKey("row")) {
                    focus(key, step.getIntValue("row"));
                }
                fire(key, ClickListener.class, listener -> listener.click(new EventObject(view.getControl(key))));
                break;
            case "item":
                fire(key, ItemClickListener.class, listener -> listener.itemClick(new ItemClickEvent(view.getControl(key), step.getString("item"))));
                break;
            case "op":
                select(step.getJSONArray("rows"));
                OperateOption option = OperateOption.create();
                JSONObject variables = step.getJSONObject("option");
                if (variables != null) {
                    variables.forEach((name, value) -> option.setVariableValue(name, String.valueOf(value)));
                }
                operate(key, option, new HashMap<>());
                break;
            case "confirm":
                confirm(step);
                break;
            case "closed":
                plugin.closedCallBack(new ClosedCallBackEvent(view, step.getString("actionId"), step.get("returnData")));
                break;
            case "f7":
                f7(step.getString("field"));
                break;
            case "quickadd":
                String field = step.getString("field");
                BeforeQuickAddNewEvent quickAdd = new BeforeQuickAddNewEvent(view.getControl(field), showParameter(field));
                fire(field, BeforeQuickAddNewListener.class, listener -> listener.beforeQuickAddNew(quickAdd));
                view.showForm(quickAdd.getShowParameter());
                break;
            case "node":
                BuildTreeListFilterEvent nodeEvent = new BuildTreeListFilterEvent(view, step.get("nodeId"));
                ((StandardTreeListPlugin) plugin).buildTreeListFilter(nodeEvent);
                // cancel only skips the host's own node filter; the plug-in's filters apply
                nodeFilters = new ArrayList<>(nodeEvent.getQFilters());
                nodeFilters.removeIf(java.util.Objects::isNull);
                showRows();
                break;
            case "expand":
                RefreshNodeEvent refresh = new RefreshNodeEvent(view, step.get("nodeId"));
                ((StandardTreeListPlugin) plugin).refreshNode(refresh);
                List<String> children = new ArrayList<>();
                for (TreeNode child : refresh.getChildNodes() == null ? new ArrayList<TreeNode>() : refresh.getChildNodes()) {
                    children.add(TreeView.text(child));
                }
                Journal.log("refreshNode children", children);
                break;
            case "filter":
                filter(step.getJSONArray("filters"));
                break;
            case "link":
                link(step);
                break;
            case "dblclick":
                ListRowClickEvent rowClick = new ListRowClickEvent(view);
                ((AbstractListPlugin) plugin).listRowDoubleClick(rowClick);
                Journal.log("listRowDoubleClick cancel", rowClick.isCancel());
                break;
            case "package":
                packageData(step);
                break;
            case "search":
                fire(key, SearchEnterListener.class, listener -> listener.search(new SearchEnterEvent(view.getControl(key), step.getString("text"))));
                break;
            case "check":
                check(step);
                break;
            case "progress":
                fire(key, ProgresssListener.class, listener -> listener.onProgress(new ProgressEvent(view.getControl(key))));
                break;
            case "timeline":
                fire(key, TimelineListener.class, listener -> listener.optionClick(new TimelineOptionClickArg(step.getString("option"))));
                break;
            case "close":
                BeforeClosedEvent closed = new BeforeClosedEvent(view);
                plugin.beforeClosed(closed);
                Journal.log("beforeClosed checkDataChange", closed.isCheckDataChange());
                break;
            case "compare":
                List<ValueMapItem> items = new ArrayList<>();
                for (Object value : step.getJSONArray("items")) {
                    items.add(new ValueMapItem(String.valueOf(value), new kd.bos.dataentity.entity.LocaleString(String.valueOf(value))));
                }
                ListColumnCompareTypesSetEvent compare = new ListColumnCompareTypesSetEvent(view, step.getString("field"), items);
                ((AbstractListPlugin) plugin).listColumnCompareTypesSet(compare);
                List<String> left = new ArrayList<>();
                compare.getComboItems().forEach(item -> left.add(item.getValue()));
                Journal.log("compare types", left);
                break;
            case "call":
                call(step);
                break;
            case "dump":
                dump();
                break;
            default:
                throw new IllegalArgumentException("unknown step " + action);
        }
    }

    private void set(JSONObject step) {
        String field = step.getString("field");
        if (step.containsKey("row")) {
            int row = step.getIntValue("row");
            focus(field, row);
            model.setValue(field, step.get("value"), row);
        } else {
            model.setValue(field, step.get("value"));
        }
    }

    /** Makes the row the current row of the entry that holds the field. */
    private void focus(String field, int row) {
        for (String entry : model.getDataEntityType().getAllEntities().keySet()) {
            if (model.getDataEntityType().getAllEntities().get(entry).getProperty(field) != null
                    && !entry.equals(model.getDataEntityType().getName())) {
                model.setEntryCurrentRowIndex(entry, row);
            }
        }
    }

    private void select(JSONArray rows) {
        view.getSelectedRows().clear();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            view.getSelectedRows().add(new ListSelectedRow(rows.get(i)));
        }
    }

    private void confirm(JSONObject step) {
        String callBackId = step.getString("callBackId");
        MessageBoxResult result = MessageBoxResult.valueOf(step.getString("result"));
        plugin.confirmCallBack(new MessageBoxClosedEvent(view, callBackId, result));
        ConfirmCallBackListener asked = confirms.remove(callBackId);
        if (result == MessageBoxResult.Yes && asked != null && asked.getTarget() instanceof AbstractOperate) {
            AbstractOperate operate = (AbstractOperate) asked.getTarget();
            Map<String, Object> parameter = operate instanceof FormOperate ? ((FormOperate) operate).getParameter() : new HashMap<>();
            operate(operate.getOperateKey(), operate.getOption(), parameter);
        }
    }

    /** The show parameter of the list a basedata field picks from. */
    private ListShowParameter showParameter(String field) {
        ListShowParameter parameter = new ListShowParameter();
        Object property = model.getProperty(field);
        parameter.setFormId(property instanceof BasedataProp ? ((BasedataProp) property).getBaseEntityId()
                : property instanceof MulBasedataProp ? ((MulBasedataProp) property).getBaseEntityId() : field);
        return parameter;
    }

    private void f7(String field) {
        ListShowParameter parameter = showParameter(field);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(view.getControl(field), parameter);
        fire(field, BeforeF7SelectListener.class, listener -> listener.beforeF7Select(event));
        if (event.isCancel()) {
            Journal.log("f7 " + field + " cancelled");
            return;
        }
        view.showForm(parameter);
        List<QFilter> f7Filters = parameter.getListFilterParameter() == null ? new ArrayList<>()
                : parameter.getListFilterParameter().getQFilters();
        Journal.log("f7 rows", rows(parameter.getFormId(), f7Filters, Integer.MAX_VALUE));
    }

    private void filter(JSONArray given) {
        List<QFilter> qFilters = new ArrayList<>();
        for (int i = 0; given != null && i < given.size(); i++) {
            JSONArray filter = given.getJSONArray(i);
            QFilter qFilter = new QFilter(filter.getString(0), filter.getString(1), filter.get(2));
            for (int j = 3; j + 2 < filter.size(); j += 3) {
                qFilter.and(new QFilter(filter.getString(j), filter.getString(j + 1), filter.get(j + 2)));
            }
            qFilters.add(qFilter);
        }
        SetFilterEvent event = new SetFilterEvent(view, qFilters);
        ((AbstractListPlugin) plugin).setFilter(event);
        filters = all(event);
        showRows();
    }

    private void link(JSONObject step) {
        String field = step.getString("field");
        if (list) {
            ListSelectedRow row = new ListSelectedRow(step.get("row"));
            HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(view, field, row));
            ((AbstractListPlugin) plugin).billListHyperLinkClick(args);
            Journal.log("billListHyperLinkClick cancel", args.isCancel());
            return;
        }
        fire(field, HyperLinkClickListener.class, listener -> listener.hyperLinkClick(new HyperLinkClickEvent(view.getControl(field), field)));
    }

    private void packageData(JSONObject step) {
        DynamicObject row = Store.load(entity, step.get("row"));
        List<OperationColItem> items = new ArrayList<>();
        for (Object item : step.getJSONArray("items")) {
            OperationColItem colItem = new OperationColItem();
            colItem.setVisible(Boolean.TRUE.equals(((JSONObject) item).getBoolean("visible")));
            items.add(colItem);
        }
        PackageDataEvent event = new PackageDataEvent(new ListOperationColumnDesc(), row, items);
        ((AbstractListPlugin) plugin).packageData(event);
        List<Boolean> visible = new ArrayList<>();
        items.forEach(item -> visible.add(item.isVisible()));
        Journal.log("packageData operation items visible", visible);
    }

    private void check(JSONObject step) {
        String key = step.getString("key");
        TreeView tree = view.getControl(key);
        TreeView.TreeState state = tree.getTreeState();
        List<String> ticked = new ArrayList<>();
        for (Object id : step.getJSONArray("checkedNodes") == null ? new JSONArray() : step.getJSONArray("checkedNodes")) {
            ticked.add(String.valueOf(id));
        }
        tree.ticked(ticked);
        if (step.containsKey("node")) {
            Map<String, Object> focus = new HashMap<>();
            focus.put("id", step.getString("node"));
            state.setFocusNode(focus);
        }
        fire(key, TreeNodeCheckListener.class, listener -> listener.treeNodeCheck(new TreeNodeCheckEvent(tree, step.getBooleanValue("checked"))));
    }

    private void call(JSONObject step) throws Exception {
        JSONArray args = step.getJSONArray("args") == null ? new JSONArray() : step.getJSONArray("args");
        for (Method method : plugin.getClass().getMethods()) {
            if (method.getName().equals(step.getString("method")) && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = JSON.parseObject(JSON.toJSONString(args.get(i)), method.getGenericParameterTypes()[i]);
                }
                Journal.log(method.getName() + " returned", method.invoke(plugin, values));
                return;
            }
        }
        throw new IllegalArgumentException("no public method " + step.getString("method"));
    }

    private void dump() {
        if (!list) {
            Journal.log("model", Model.values(model.getDataEntity()));
            for (String entry : model.getDataEntityType().getAllEntities().keySet()) {
                if (!entry.equals(model.getDataEntityType().getName())) {
                    for (DynamicObject row : model.getEntryEntity(entry)) {
                        Journal.log("  " + entry, Model.values(row));
                    }
                }
            }
        }
        Journal.log("pageCache", view.getCache());
    }
}
