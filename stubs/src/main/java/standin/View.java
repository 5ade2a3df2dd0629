/*
 * Stand-in for the host platform: the view of a form or list page. It keeps the model, the
 * controls named in the form's metadata, the page cache, the show parameter, the list selection
 * and tree, and writes every call a plug-in makes on it into the journal.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Search;
import kd.bos.form.control.Timeline;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.UserEdit;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.ITreeModel;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

public class View extends ListView implements ITreeListView {

    private final FormShowParameter showParameter;

    private final Map<String, String> controlTypes = new HashMap<>();

    private final Map<String, Control> controls = new HashMap<>();

    private final Map<String, String> cache = new LinkedHashMap<>();

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    private IDataModel model;

    private Forms host;

    /** Pages this view has opened; the host gives each shown form a page id. */
    private int pages;

    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    };

    private final ITreeModel treeModel = new ITreeModel() {
        private TreeNode root;

        @Override
        public TreeNode getRoot() {
            return root;
        }

        @Override
        public void setRoot(TreeNode root) {
            this.root = root;
            Journal.log("tree.setRoot", TreeView.text(root));
        }

        @Override
        public void setCurrentNodeId(Object nodeId) {
            Journal.log("tree.setCurrentNodeId", nodeId);
        }
    };

    public View(FormShowParameter showParameter, JSONObject metadata) {
        this.showParameter = showParameter;
        JSONArray fields = new JSONArray();
        fields.addAll(metadata.getJSONArray("fields") == null ? new JSONArray() : metadata.getJSONArray("fields"));
        JSONArray entries = metadata.getJSONArray("entries");
        for (int i = 0; entries != null && i < entries.size(); i++) {
            controlTypes.put(entries.getJSONObject(i).getString("name"), "entry");
            fields.addAll(entries.getJSONObject(i).getJSONArray("fields"));
        }
        fields.addAll(metadata.getJSONArray("controls") == null ? new JSONArray() : metadata.getJSONArray("controls"));
        for (int i = 0; i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            controlTypes.put(field.containsKey("key") ? field.getString("key") : field.getString("name"), field.getString("type"));
        }
    }

    void setHost(Forms host) {
        this.host = host;
    }

    void setModel(IDataModel model) {
        this.model = model;
    }

    public Map<String, String> getCache() {
        return cache;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        String type = controlTypes.get(key);
        if (type == null) {
            return null;
        }
        return (T) controls.computeIfAbsent(key, k -> {
            Control control = control(type);
            control.setKey(k);
            control.setView(this);
            return control;
        });
    }

    private static Control control(String type) {
        switch (type) {
            case "basedata":
                return new BasedataEdit();
            case "user":
                return new UserEdit();
            case "org":
                return new OrgEdit();
            case "mulbasedata":
                return new MulBasedataEdit();
            case "combo":
                return new ComboEdit();
            case "text":
            case "localetext":
                return new TextEdit();
            case "button":
                return new Button();
            case "label":
                return new Label();
            case "treeview":
                return new TreeView();
            case "toolbar":
                return new Toolbar();
            case "progressbar":
                return new ProgressBar();
            case "timeline":
                return new Timeline();
            case "tab":
                return new Tab();
            case "search":
                return new Search();
            case "billlist":
                return new BillList();
            default:
                return new Control();
        }
    }

    /**
     * Only records the call and the keys in the journal, unlike the platform view, which shows or
     * hides those controls on the page.
     */
    @Override
    public void setVisible(Boolean visible, String... keys) {
        Journal.log("setVisible " + visible, Arrays.asList(keys));
    }

    /**
     * As with visibility, the enabled state of the named controls is only journalled and never
     * changed here.
     */
    @Override
    public void setEnable(Boolean enable, String... keys) {
        Journal.log("setEnable " + enable, Arrays.asList(keys));
    }

    @Override
    public void setStatus(OperationStatus status) {
        showParameter.setStatus(status);
        Journal.log("setStatus", status);
    }

    @Override
    public void updateView() {
        Journal.log("updateView");
    }

    @Override
    public void updateView(String key) {
        Journal.log("updateView", key);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        Journal.log("updateControlMetadata " + key, metadata);
    }

    /**
     * Only journals the request and, when the parameter has no page id yet, assigns one from the
     * form id and this view's page counter (the second form shown gets "-page2"), unlike the
     * platform, which opens the form.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        Journal.log("showForm " + parameter.getFormId(), describe(parameter));
        if (parameter.getPageId() == null) {
            parameter.setPageId(parameter.getFormId() + "-page" + (++pages));
        }
    }

    /** The parts of a show parameter that plug-ins set. */
    public static Map<String, Object> describe(FormShowParameter parameter) {
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("showType", parameter.getOpenStyle().getShowType());
        shown.put("status", parameter.getStatus());
        shown.put("customParams", parameter.getCustomParams());
        if (parameter.getCloseCallBack() != null) {
            shown.put("closeCallBack", parameter.getCloseCallBack().getActionId());
        }
        shown.put("pageId", parameter.getPageId());
        shown.put("caption", parameter.getCaption());
        if (parameter instanceof BillShowParameter) {
            shown.put("pkId", ((BillShowParameter) parameter).getPkId());
            shown.put("billStatus", ((BillShowParameter) parameter).getBillStatus());
        }
        if (parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getListFilterParameter() != null) {
            List<String> filters = new ArrayList<>();
            ((ListShowParameter) parameter).getListFilterParameter().getQFilters().forEach(f -> filters.add(f.toString()));
            shown.put("filters", filters);
        }
        return shown;
    }

    @Override
    public void showMessage(String message) {
        Journal.log("showMessage", message);
    }

    @Override
    public void showTipNotification(String message) {
        Journal.log("showTipNotification", message);
    }

    @Override
    public void showErrorNotification(String message) {
        Journal.log("showErrorNotification", message);
    }

    /**
     * No dialog is shown; the listener goes to the host before the message is journalled, whereas
     * on the platform the user's answer reaches the listener later.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBackListener) {
        host.confirmAsked(callBackListener);
        Journal.log("showConfirm " + options + " " + callBackListener.getCallBackId(), message);
    }

    @Override
    public void invokeOperation(String operateKey) {
        invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public void invokeOperation(String operateKey, OperateOption option) {
        Journal.log("invokeOperation " + operateKey, option.getVariables());
        host.operate(operateKey, option, new java.util.HashMap<>(option.getVariables()));
    }

    @Override
    public void returnDataToParent(Object returnData) {
        Journal.log("returnDataToParent", returnData);
    }

    /**
     * Only journals the call; unlike the platform, the page stays open.
     */
    @Override
    public void close() {
        Journal.log("close");
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public void clearSelection() {
        selectedRows.clear();
        Journal.log("clearSelection");
    }

    @Override
    public void setNeedRefreshTree(boolean needRefreshTree) {
        Journal.log("setNeedRefreshTree", needRefreshTree);
    }

    @Override
    public ITreeModel getTreeModel() {
        return treeModel;
    }
}
