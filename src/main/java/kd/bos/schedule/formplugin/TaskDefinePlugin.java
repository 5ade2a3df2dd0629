/*
 * Form plugin for editing a scheduled task definition. It picks the owning app (system, business
 * or gray-upgrade app) and keeps the app type, app number and app picker fields in step. It
 * chooses between a class-path plugin and a script plugin (plugin type "4"), edits typed task
 * parameters through a modal dialog, and validates everything before save. Model data reaches the
 * view in beforeBindData and afterBindData, user edits return through propertyChanged, and dialogs
 * return through closedCallBack keyed by action id. setModelValue writes without firing
 * propertyChanged, while plain setValue calls chain into further propertyChanged cases.
 */
package kd.bos.schedule.formplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.validate.IScopeCheck;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.ComboItemUpdateDto;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.instance.AppGroup;
import kd.bos.isv.ISVService;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.TaskType;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * Acts as the form plugin and also as the F7 listener for the business app picker and the
 * hyperlink listener for the class name field; registerListener wires both roles to their
 * controls.
 */
public class TaskDefinePlugin extends AbstractFormPlugin implements BeforeF7SelectListener, HyperLinkClickListener {

    /**
     * Used only for gray-app diagnostics and for swallowed failures in isBOSApp.
     */
    private static final Log log = LogFactory.getLog(TaskDefinePlugin.class);

    /**
     * App number that the code treats as the system app. New records default to it, save falls
     * back to it, and both app type selection and script availability key off it.
     */
    private static final String DEFAULT_APPID = "bos";
    /**
     * Field and control keys shared between the model, the view and the property-change switch; a
     * key renamed here must match the form metadata or the lookups silently miss.
     */
    private static final String APPID = "appid";
    private static final String APPNUMBER = "appnumber";
    private static final String APPTYPE = "apptype";
    private static final String BIZAPP = "bizapp";
    private static final String BOSAPP = "bosapp";
    private static final String GRAYAPP = "grayapp";
    private static final String BIZAPPFIELD = "bizappfield";
    private static final String GRAYAPPFIELD = "grayappfield";
    private static final String PLUGIN_TYPE = "plugintype";
    private static final String TSBTNFLEX = "tsbtnflex";
    private static final String REGISTERTS = "registerts";
    private static final String SELECTTS = "selectts";
    /**
     * Doubles as a message-box callback id and as the "sourceName" operation variable that marks a
     * save re-invoked from confirmCallBack.
     */
    private static final String RESCHEDULEDCONFIRMATION = "rescheduledconfirmation";
    private static final String PARAMVALUE = "paramvalue";
    private static final String PARAMENTRY = "paramentry";
    private static final String PARAMTYPE = "paramtype";
    private static final String PARAM_NAME = "paramname";
    private static final String VALUE = "value";
    private static final String VISIBLE = "visible";
    /**
     * Entry field holding a JSON string that describes the base-data type and default value of a
     * parameter row; its layout is read by checkBasedataParam, checkMulBasedataParam and the
     * PARAMVALUE case of propertyChanged.
     */
    private static final String BASEDATAINFO = "basedatainfo";
    private static final String BASEDATATYPE = "basedatatype";
    private static final String BASEDATAVALUE = "basedatavalue";
    private static final String MULBASEDATATYPE = "mulbasedatatype";
    private static final String MULBASEDATAVALUE = "mulbasedatavalue";
    private static final String BOS_SCHEDULE_FORMPLUGIN = "bos-schedule-formplugin";
    /**
     * Close-callback action ids; closedCallBack compares against these exact strings to decide how
     * to read a dialog's return data.
     */
    private static final String PARAMDEFCALLBACK = "paramdefcallback";
    private static final String SELECTSCRIPTCALLBACK = "selectscriptcallback";
    private static final String REGISTERSCRIPTCALLBACK = "registerselectscriptcallback";
    private static final String CLASSNAME = "classname";
    private static final String KSSCRIPTID = "ksscriptid";
    private static final String NUMBER = "number";
    /**
     * Entity queried in beforeDoOperation to enforce that task numbers are unique.
     */
    private static final String SCH_TASK_DEFINE = "sch_taskdefine";

    /**
     * Hooks the parameter value click, the business app F7 filter, the script toolbar buttons and
     * the class name hyperlink to this plugin, so the matching callbacks below fire.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(PARAMVALUE);
        BasedataEdit bizAppEdit = this.getView().getControl(BIZAPPFIELD);
        bizAppEdit.addBeforeF7SelectListener(this);
        this.addItemClickListeners(TSBTNFLEX);

        TextEdit textEdit = this.getView().getControl(CLASSNAME);
        // The class name control may be absent from the layout, so the hyperlink listener is
        // attached only when it exists.
        if (textEdit != null) {
            textEdit.addHyperClickListener(this);// 注册监听
        }
    }

    /**
     * Derives the app type and the visible app picker from the stored appid before the view is
     * filled. For example, appid "bos" gives type bosapp, hides the script option and both
     * pickers. An appid found in the gray set while a gray upgrade is active gives grayapp.
     * Anything else gives bizapp and fills the business app picker with the id looked up from the
     * number.
     */
    @Override
    public void beforeBindData(EventObject e) {
        // Runs first so the gray app combo already has its items and the gray number set is ready
        // for the branch below; the set is empty outside a gray upgrade.
        Set<String> grayAppNumbers = this.appendGrayAppType();
        String appNumber = (String) this.getModel().getValue(APPID);
        // With no appid there is nothing to derive, so app type and pickers stay as the form
        // defines them.
        if (StringUtils.isBlank(appNumber)) {
            return;
        }

        String scriptType = (String) this.getModel().getValue(PLUGIN_TYPE);
        if (StringUtils.isBlank(scriptType)) {
            // Uses setModelValue so that the default plugin type does not go through
            // propertyChanged, which would clear the class name and script id.
            this.setModelValue(PLUGIN_TYPE, "0");
        }

        // 设置应用标识
        this.getModel().setValue(APPNUMBER, appNumber);

        if (DEFAULT_APPID.equals(appNumber)) {
            this.getModel().setValue(APPTYPE, BOSAPP);
            // 系统应用不支持金蝶脚本执行
            this.setKingScriptTypeVisible(false);
            this.handleBosApp();

        } else if (AppGroup.isGrayUpgrade() && grayAppNumbers.contains(appNumber)) {
            this.getModel().setValue(APPTYPE, GRAYAPP);
            this.getModel().setValue(GRAYAPPFIELD, appNumber);
            this.handleGrayApp();

        } else {
            this.getModel().setValue(APPTYPE, BIZAPP);
            String appId = BizAppServiceHelp.getAppIdByAppNumber(appNumber);
            // The lookup can return blank for an unknown number; the picker is then left empty
            // while the type still shows bizapp.
            if (StringUtils.isNotBlank(appId)) {
                this.getModel().setValue(BIZAPPFIELD, appId);

            }
            this.handleBizApp();
        }
    }

    /**
     * Toggle which app picker is visible; each of the three app types shows at most one of the
     * business and gray pickers.
     */
    private void handleBosApp() {
        this.getView().setVisible(Boolean.FALSE, BIZAPPFIELD, GRAYAPPFIELD);
    }

    private void handleGrayApp() {
        this.getView().setVisible(Boolean.FALSE, BIZAPPFIELD);
        this.getView().setVisible(Boolean.TRUE, GRAYAPPFIELD);
    }

    private void handleBizApp() {
        this.getView().setVisible(Boolean.FALSE, GRAYAPPFIELD);
        this.getView().setVisible(Boolean.TRUE, BIZAPPFIELD);
    }

    /**
     * Shows or hides the combo item with value "4", the script plugin type. When the item is
     * hidden, the plugin type is also reset to "0" so the record cannot keep a type that is no
     * longer selectable.
     */
    private void setKingScriptTypeVisible(boolean visible) {
        // 设置金蝶脚本类型下拉项可见
        ComboEdit comboEdit = this.getView().getControl(PLUGIN_TYPE);
        if (comboEdit != null) {
            ComboItemUpdateDto comboItemUpdateDto = new ComboItemUpdateDto("4");
            comboItemUpdateDto.setItemVisible(visible);
            List<ComboItemUpdateDto> comboItemUpdateDtos = new ArrayList<>(1);
            comboItemUpdateDtos.add(comboItemUpdateDto);
            comboEdit.updateComboItems(comboItemUpdateDtos);
        }

        if (!visible) {
            this.getModel().setValue(PLUGIN_TYPE, "0");
        }
    }

    /**
     * During a gray upgrade, makes the grayapp app type selectable, loads the gray apps into the
     * gray picker and returns their numbers. It returns an empty set when no upgrade is active or
     * no gray app is found, which keeps the gray branch in beforeBindData from being taken.
     */
    private Set<String> appendGrayAppType() {
        if (AppGroup.isGrayUpgrade()) {
            ComboEdit appTypeEdit = this.getView().getControl(APPTYPE);
            List<ComboItemUpdateDto> comboItemUpdateDtos = new ArrayList<>();
            ComboItemUpdateDto updateDto = new ComboItemUpdateDto(GRAYAPP);
            updateDto.setItemVisible(Boolean.TRUE);
            comboItemUpdateDtos.add(updateDto);
            appTypeEdit.updateComboItems(comboItemUpdateDtos);
            Map<String, ComboItem> grayAppItems = this.getGrayAppItems();
            if (!grayAppItems.isEmpty()) {
                ComboEdit grayAppEdit = this.getView().getControl(GRAYAPPFIELD);
                List<ComboItem> grayAppInfo = new ArrayList<>(grayAppItems.values());
                grayAppEdit.setComboItems(grayAppInfo);
                return grayAppItems.keySet();
            }
        }
        return Collections.emptySet();
    }

    /**
     * Fills the appid combo with every app plus the system app, sets the enable state of the
     * reschedule flag without changing its saved value, and applies the script controls for the
     * stored plugin type.
     */
    @Override
    public void afterBindData(EventObject e) {
        List<ComboItem> allAppInfo = getAllAppInfo();
        ComboItem systemApp = new ComboItem(new LocaleString(ResManager.loadKDString("系统应用", "TaskDefinePlugin_0",
                                                                                BOS_SCHEDULE_FORMPLUGIN)), DEFAULT_APPID);
        allAppInfo.add(systemApp);
        ComboEdit comboEdit = this.getView().getControl(APPID);
        comboEdit.setComboItems(allAppInfo);
        // 初始化判断是否支持重新调度
        handleReschedule(false);

        String scriptType = (String) this.getModel().getValue(PLUGIN_TYPE);
        this.setKingScriptControlStatus(scriptType);

        String isv = (String)this.getModel().getValue("isv");
        String currentIsv = ISVService.getISVInfo().getId();
        // A record stamped with another ISV id is opened read-only. A blank isv, as on older
        // records, leaves the status unchanged.
        if (StringUtils.isNotBlank(isv) && !StringUtils.equals(isv,currentIsv)){
            this.getView().setStatus(OperationStatus.VIEW);
        }

    }

    /**
     * New records start on the system app, and the current ISV id is stamped so that afterBindData
     * can later compare owners; a null id is stored as an empty string.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        this.getModel().setValue(APPID, DEFAULT_APPID);
        this.getModel().setValue(APPNUMBER, DEFAULT_APPID);
        String currentIsv = ISVService.getISVInfo().getId();
        if (currentIsv == null){
            currentIsv = "";
        }
        this.getModel().setValue("isv",currentIsv);
    }

    /**
     * 获取所有应用信息
     */
    private List<ComboItem> getAllAppInfo() {
        List<ComboItem> appInfos = new ArrayList<>();
        MainEntityType dt = EntityMetadataCache.getDataEntityType("bos_devportal_bizapp");
        // When the metadata or the cache load is missing, an empty list is returned and
        // afterBindData still adds the system app.
        if (dt == null)
            return appInfos;
        Map<Object, DynamicObject> appObjs = BusinessDataServiceHelper.loadFromCache(dt, null);
        if (appObjs == null)
            return appInfos;

        Map<String, ComboItem> appItems = new HashMap<>(10);
        for (Map.Entry<Object, DynamicObject> appObj : appObjs.entrySet()) {
            DynamicObject bizappObj = appObj.getValue();
            DynamicObject cloudObj = (DynamicObject) bizappObj.get("bizcloud");
            if (cloudObj == null)
                continue;
            LocaleString localeString = null;
            String type = bizappObj.getString("type");
            // 排除type为2的应用
            if (!StringUtils.equals("2", type)) {
                String appId = bizappObj.getString("number");
                ILocaleString name = bizappObj.getLocaleString("name");
                localeString = LocaleString.fromMap(name);
                appItems.put(appId, new ComboItem(localeString, appId));
            }
        }
        log.debug(String.format("加载灰度信息,userid: %s", RequestContext.get().getUserId()));
        if (AppGroup.isGrayUpgrade()) {
            appItems.putAll(getGrayAppItems());
        }
        appInfos.addAll(appItems.values());
        return appInfos;
    }

    /**
     * 获取灰度应用
     */
    private Map<String, ComboItem> getGrayAppItems() {
        Map<String, ComboItem> grayAppItems = new HashMap<>(8);
        MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
        List<String> appInfoStrList = metadataService.loadGrayAppInfoList();
        log.info(String.format("灰度信息,userid: %s", appInfoStrList));
        List<AppInfo> appInfoList = new ArrayList<>(8);
        for (String infoStr : appInfoStrList) {
            AppInfo appInfo = SerializationUtils.fromJsonString(infoStr, AppInfo.class);
            appInfoList.add(appInfo);
        }
        for (AppInfo appInfo : appInfoList) {
            String appName = appInfo.getName().toString();
            String appNum = appInfo.getNumber();
            grayAppItems.put(appNum, new ComboItem(new LocaleString(appName), appNum));
        }
        return grayAppItems;
    }

    /**
     * Opens the sch_job_param modal to edit the default value of the current parameter row. The
     * row's type picks which editor controls the dialog shows through the "visible" list. The
     * current value is passed along, and the result comes back through closedCallBack under
     * PARAMDEFCALLBACK.
     */
    @Override
    public void click(EventObject evt) {

        // Control keys are lower-cased before comparison, so a key with different casing still
        // matches PARAMVALUE.
        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        if (StringUtils.equals(key, PARAMVALUE)) {
            FormShowParameter parameter = new FormShowParameter();
            int entryRowIndex = this.getModel().getEntryCurrentRowIndex(PARAMENTRY);
            String paramType = (String) this.getModel().getValue(PARAMTYPE, entryRowIndex);
            // Boolean defaults are stored as "true" or "false" but passed to the dialog as "1" or
            // "0"; any value other than "true", including blank, becomes "0".
            if (StringUtils.equals(ParamTypeEnum.BOOLEAN.getParamType(), paramType)) {
                parameter.setCustomParam(VALUE,
                                         StringUtils.equals("true", (String) this.getModel().getValue(PARAMVALUE))
                                                 ? "1"
                                                 : "0");
            } else {
                parameter.setCustomParam(VALUE, this.getModel().getValue(PARAMVALUE));
            }
            ParamTypeEnum paramTypeEnum = ParamTypeEnum.getParamType(paramType);
            // An unknown or empty type stops here with an error and no dialog, so the switch below
            // only ever sees a known type.
            if (paramTypeEnum == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择参数类型。", "JobPlugin_33",
                                                                              BOS_SCHEDULE_FORMPLUGIN));
                return;
            }
            switch (paramTypeEnum) {
                case TEXT:
                    parameter.setCustomParam(VISIBLE,
                                             SerializationUtils.toJsonString(Collections.singletonList("texttype")));
                    break;
                case INTEGER:
                    parameter.setCustomParam(VISIBLE,
                                             SerializationUtils.toJsonString(Collections.singletonList("integertype")));
                    break;
                case LONG:
                    parameter.setCustomParam(VISIBLE,
                                             SerializationUtils.toJsonString(Collections.singletonList("biginttype")));
                    break;
                case DECIMAL:
                    parameter.setCustomParam(VISIBLE,
                                             SerializationUtils.toJsonString(Collections.singletonList("decimaltype")));
                    break;
                case DATE:
                    parameter.setCustomParam(VISIBLE,
                                             SerializationUtils.toJsonString(Collections.singletonList("datetype")));
                    break;
                case DATETIME:
                    parameter.setCustomParam(VISIBLE, SerializationUtils
                            .toJsonString(Collections.singletonList("datetimetype")));
                    break;
                case TIME:
                    parameter.setCustomParam(VISIBLE,
                                             SerializationUtils.toJsonString(Collections.singletonList("timetype")));
                    break;
                case BOOLEAN:
                    parameter.setCustomParam(VISIBLE, SerializationUtils
                            .toJsonString(Collections.singletonList("booleantype")));
                    break;
                // Base-data types show both a type picker and a value picker and also pass the
                // row's stored basedatainfo JSON, so the dialog can preselect the chosen type and
                // default value.
                case BASEDATA:
                    parameter.setCustomParam(VISIBLE, SerializationUtils
                            .toJsonString(Arrays.asList(BASEDATATYPE, BASEDATAVALUE)));
                    String basedatainfo = (String) this.getModel().getValue(BASEDATAINFO);
                    parameter.setCustomParam(BASEDATAINFO, basedatainfo);
                    break;
                case MULBASEDATA:
                    parameter.setCustomParam(VISIBLE, SerializationUtils
                            .toJsonString(Arrays.asList(BASEDATATYPE, MULBASEDATAVALUE)));
                    String mulBaseDataInfo = (String) this.getModel().getValue(BASEDATAINFO);
                    parameter.setCustomParam(BASEDATAINFO, mulBaseDataInfo);
                    break;
                default:
                    this.getView().showErrorNotification(
                                                         ResManager.loadKDString("请选择参数类型。", "JobPlugin_33",
                                                                                 BOS_SCHEDULE_FORMPLUGIN));
                    return;
            }
            parameter.setCustomParam(PARAMTYPE, paramType);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("sch_job_param");

            // 设置回调函数
            parameter.setCloseCallBack(new CloseCallBack(this, PARAMDEFCALLBACK));
            this.getView().showForm(parameter);
        }
    }

    /**
     * Opens the script editor for the selected script. It needs a script id and the script
     * platform enabled, and shows an error or a tip otherwise. The class name is a hyperlink only
     * in script mode, as set by setClassNameHyperLink.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        if (CLASSNAME.equals(fieldName)) {
            String ksScriptId = (String) getModel().getValue(KSSCRIPTID);
            if (StringUtils.isBlank(ksScriptId)) {
                getView().showErrorNotification(ResManager.loadKDString("插件路径对应的脚本 id 为空，请检查脚本选择是否正确。",
                                                                         "TaskDefinePlugin_12",
                                                                         BOS_SCHEDULE_FORMPLUGIN));
                return;
            }
            if (!Plugin.enableRunKingScript()) {
                getView().showTipNotification(ResManager.loadKDString("脚本开发平台未启用，暂不支持编辑。",
                                                                       "TaskDefinePlugin_13",
                                                                       BOS_SCHEDULE_FORMPLUGIN));
                return;
            }
            this.showKingScriptEditor(ksScriptId);
        }
    }

    /**
     * Handles the two buttons of the script toolbar, which setKingScriptControlStatus shows only
     * when the plugin type is "4".
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (REGISTERTS.equals(itemKey)) {
            this.openRegisterTsForm();
        } else if (SELECTTS.equals(itemKey)) {
            this.openSelectKingScriptForm();
        }
    }

    /**
     * Opens the script editor in a new window. The production check forces view-only mode;
     * elsewhere the editor inherits this page's status.
     */
    private void showKingScriptEditor(String scriptId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        parameter.setCustomParam("isEdit", "isEdit");
        parameter.setCustomParam("formnumber", this.getView().getFormShowParameter().getFormId());
        parameter.setCustomParam("bizscriptid", scriptId);
        if (EnvTypeHelper.isProductEnv()) {
            // 生产环境下编辑器仅可查看
            parameter.setCustomParam("isOnlyViewEditor", "true");
            parameter.setStatus(OperationStatus.VIEW);
        } else {
            // 沿用当前页面状态
            parameter.setStatus(this.getView().getFormShowParameter().getStatus());
        }
        parameter.setShowTitle(false);
        parameter.setShowClose(false);
        // The current form's custom params are merged after the editor-specific ones, so a
        // same-named key from this page replaces the value set above; ServiceAppId is set
        // afterwards and so always reflects the current appid.
        parameter.getCustomParams().putAll(this.getView().getFormShowParameter().getCustomParams());
        parameter.setFormId("ide_register_ts_plugin");
        String appNumber = (String) this.getModel().getValue(APPID);
        parameter.setCustomParam("ServiceAppId", appNumber);
        this.getView().showForm(parameter);
    }

    /**
     * 打开注册金蝶脚本页面
     */
    private void openRegisterTsForm() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setShowTitle(false);
        parameter.setShowClose(false);
        parameter.setFormId("ide_register_kingscript");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置回调函数
        parameter.setCloseCallBack(new CloseCallBack(this, REGISTERSCRIPTCALLBACK));
        parameter.setCustomParam("bizpagenumber", this.getView().getFormShowParameter().getFormId());
        parameter.setCustomParam("scripttypefilter", "ScheduleTask");
        parameter.setCustomParam("modelType", "schtaskplugin");

        String appNumber = (String) this.getModel().getValue(APPID);
        // The app id is passed only when an app number is present; otherwise the dialog opens
        // without an app.
        if (StringUtils.isNotBlank(appNumber)) {
            String appId = BizAppServiceHelp.getAppIdByAppNumber(appNumber);
            parameter.setCustomParam("bizappid", appId);
        }
        this.getView().showForm(parameter);
    }

    /**
     * 打开选择金蝶脚本页面
     */
    private void openSelectKingScriptForm() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCaption(ResManager.getLocaleString("选择脚本", "TaskDefinePlugin_14", BOS_SCHEDULE_FORMPLUGIN)
                                       .getLocaleValue());
        parameter.setFormId("ide_register_ks_plugin");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置回调函数
        parameter.setCloseCallBack(new CloseCallBack(this, SELECTSCRIPTCALLBACK));
        parameter.setCustomParam("bizpagenumber", this.getView().getFormShowParameter().getFormId());
        parameter.setCustomParam("engineType", "1");
        parameter.setCustomParam("scripttypefilter", "ScheduleTask");
        parameter.setCustomParam("modelType", "schtaskplugin");
        parameter.setCustomParam(VALUE, "[]");
        String appNumber = (String) this.getModel().getValue(APPID);
        if (StringUtils.isNotBlank(appNumber)) {
            String appId = BizAppServiceHelp.getAppIdByAppNumber(appNumber);
            parameter.setCustomParam("bizappid", appId);
        }
        // 是否支持多选
        parameter.setCustomParam("scriptmulti", false);
        this.getView().showForm(parameter);
    }

    /**
     * Restricts the business app F7 list to apps whose type is not "2", the same exclusion
     * getAllAppInfo applies to the appid combo, so both pickers offer the same apps.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        Object source = evt.getSource();
        FormShowParameter fsp = evt.getFormShowParameter();
        if (source instanceof BasedataEdit && fsp instanceof ListShowParameter) {
            BasedataEdit basedataEdit = (BasedataEdit) source;
            if (BIZAPPFIELD.equals(basedataEdit.getKey())) {
                // 排除type为2的应用
                List<QFilter> qFilters = new ArrayList<>();
                qFilters.add(new QFilter("type", "!=", "2"));
                ListShowParameter lsp = (ListShowParameter) fsp;
                lsp.getListFilterParameter().setQFilters(qFilters);
            }
        }
    }

    /**
     * Validates the save operation in a fixed order and cancels it at the first failure: required
     * fields, text lengths, number uniqueness, then parameter rows. A blank appid is defaulted to
     * "bos" before the checks that depend on it.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate op = (AbstractOperate) args.getSource();
        if ("save".equals(op.getOperateKey())) {
            // 编码、名称和插件路径不可为空，且长度不可超出限定范围
            if (!this.checkMustInput() || !this.checkTextLength()) {
                args.cancel = true;
                return;
            }

            // 应用id为空时设置默认值
            String appId = (String) this.getModel().getValue(APPID);
            if (StringUtils.isBlank(appId)) {
                this.getModel().setValue(APPID, DEFAULT_APPID);
            }

            FormOperate operate = (FormOperate) args.getSource();
            // A save re-invoked from confirmCallBack carries this sourceName and skips the
            // uniqueness and parameter checks below; the required-field and length checks above
            // still run.
            if (RESCHEDULEDCONFIRMATION.equals(operate.getParameter().get("sourceName"))) {
                return;
            }
            Object id = this.getModel().getValue("id");
            Object number = this.getModel().getValue(NUMBER);
            // A blank id means a new record, so any existing row with the same number is a clash.
            // For an existing record its own row is excluded by id, so re-saving without changing
            // the number passes.
            if (StringUtils.isBlank(id)) {
                QFilter numberEqFilter = new QFilter(NUMBER, "=", number);
                QFilter[] qFilters = {numberEqFilter};
                boolean existThisNumber = QueryServiceHelper.exists(SCH_TASK_DEFINE, qFilters);
                if (existThisNumber) {
                    this.getView().showErrorNotification(ResManager.loadKDString("“编码”已经存在。",
                                                                                  "TaskDefinePlugin_3",
                                                                                  BOS_SCHEDULE_FORMPLUGIN));
                    args.cancel = true;
                    return;
                }
            } else {
                QFilter numberEqFilter = new QFilter(NUMBER, "=", number);
                QFilter idNotFilter = new QFilter("id", "!=", id);
                QFilter[] qFilters = {numberEqFilter, idNotFilter};
                boolean existThisNumber = QueryServiceHelper.exists(SCH_TASK_DEFINE, qFilters);
                if (existThisNumber) {
                    this.getView().showErrorNotification(ResManager.loadKDString("“编码”已经存在。",
                                                                                  "TaskDefinePlugin_3",
                                                                                  BOS_SCHEDULE_FORMPLUGIN));
                    args.cancel = true;
                    return;
                }
            }
            boolean paramValid = this.validParam();
            if (!paramValid) {
                args.cancel = true;
                return;
            }
        }
    }

    /**
     * 检查必录字段
     */
    private boolean checkMustInput() {
        Object number = this.getModel().getValue(NUMBER);
        if (StringUtils.isBlank(number)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请填写编码。",
                                                                          "TaskDefinePlugin_5",
                                                                          BOS_SCHEDULE_FORMPLUGIN));
            return false;
        }
        ILocaleString name = (ILocaleString) this.getModel().getValue("name");
        if (name == null || StringUtils.isBlank(name.getLocaleValue())) {
            this.getView().showErrorNotification(ResManager.loadKDString("请填写名称。",
                                                                          "TaskDefinePlugin_6",
                                                                          BOS_SCHEDULE_FORMPLUGIN));
            return false;
        }
        Object className = this.getModel().getValue(CLASSNAME);
        if (StringUtils.isBlank(className)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请填写插件路径。",
                                                                          "TaskDefinePlugin_7",
                                                                          BOS_SCHEDULE_FORMPLUGIN));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs the scope check for the four header text fields in order and stops at the first that
     * fails, so only one message is shown.
     */
    private boolean checkTextLength() {
        MainEntityType dataEntityType = this.getModel().getDataEntityType();
        if (!checkFieldLength(NUMBER, dataEntityType)) {
            return false;
        }
        if (!checkFieldLength("name", dataEntityType)) {
            return false;
        }
        if (!checkFieldLength("description", dataEntityType)) {
            return false;
        }
        if (!checkFieldLength(CLASSNAME, dataEntityType)) {
            return false;
        }
        return true;
    }

    /**
     * Blank values pass without a check; non-blank values are checked only when the property
     * implements IScopeCheck, and the property's own message is shown on failure.
     */
    private boolean checkFieldLength(String fieldKey, MainEntityType dataEntityType) {
        Object fieldValue = this.getModel().getValue(fieldKey);
        if (StringUtils.isNotBlank(fieldValue)) {
            DynamicProperty property = dataEntityType.getProperty(fieldKey);
            if (property instanceof IScopeCheck) {
                IScopeCheck scopeCheck = (IScopeCheck) property;
                if (!scopeCheck.checkScope(fieldValue)) {
                    this.getView().showErrorNotification(scopeCheck.getDataScopeMessage(fieldValue));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Entry variant for parameter rows. Unlike checkFieldLength it also checks blank values, but
     * only when the property is a TextProp, and it builds its own message from the value and the
     * property's min and max lengths.
     */
    private boolean checkEntryFieldLength(String fieldKey, DynamicObject entryObj, MainEntityType dataEntityType) {
        Object fieldValue = entryObj.get(fieldKey);
        IDataEntityProperty property = dataEntityType.findProperty(fieldKey);
        if (property instanceof IScopeCheck) {
            IScopeCheck scopeCheck = (IScopeCheck) property;
            if (property instanceof TextProp) {
                if (!scopeCheck.checkScope(fieldValue)) {
                    TextProp textProp = (TextProp) property;
                    this.getView().showErrorNotification(
                                                         String.format(
                                                                       ResManager.loadKDString(
                                                                                               "“%1$s”输入长度超出限定范围[%2$s,%3$s]。",
                                                                                               "TaskDefinePlugin_8",
                                                                                               BOS_SCHEDULE_FORMPLUGIN),
                                                                       fieldValue,
                                                                       textProp.getMinLenth(), textProp.getMaxLenth()));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 校验参数
     */
    private boolean validParam() {
        DynamicObjectCollection paramEntry = this.getModel().getEntryEntity(PARAMENTRY);
        if (!CollectionUtils.isEmpty(paramEntry)) {
            Set<String> paramNames = new HashSet<>(paramEntry.size());

            for (DynamicObject paramObj : paramEntry) {
                String paramName = paramObj.getString(PARAM_NAME);
                if (StringUtils.isBlank(paramName)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请按要求填写“参数名称”。",
                                                                                  "TaskDefinePlugin_10",
                                                                                  BOS_SCHEDULE_FORMPLUGIN));
                    return false;
                }
                try {
                    MainEntityType dataEntityType = this.getModel().getDataEntityType();
                    if (!checkEntryFieldLength(PARAM_NAME, paramObj, dataEntityType)) {
                        return false;
                    }
                    if (!checkEntryFieldLength("paramdesc", paramObj, dataEntityType)) {
                        return false;
                    }
                    if (!checkEntryFieldLength(PARAMVALUE, paramObj, dataEntityType)) {
                        return false;
                    }
                } catch (Exception e) {
                    this.getView().showErrorNotification(ResManager.loadKDString("参数校验异常。",
                                                                                  "TaskDefinePlugin_9",
                                                                                  BOS_SCHEDULE_FORMPLUGIN));
                    return false;
                }

                // 参数名称重复
                if (StringUtils.isNotBlank(paramName) && paramNames.contains(paramName)) {
                    this.getView().showErrorNotification(
                                                         String.format(ResManager.loadKDString("“参数%s”名称重复",
                                                                                               "TaskDefinePlugin_2",
                                                                                               BOS_SCHEDULE_FORMPLUGIN),
                                                                       paramName));
                    return false;
                }
                paramNames.add(paramName);

                boolean isMust = paramObj.getBoolean("must");
                String paramType = (String) paramObj.get(PARAMTYPE);
                // 必填参数，判断默认值非空
                if (isMust) {
                    // 基础资料类型
                    if (ParamTypeEnum.BASEDATA.getParamType().equals(paramType)) {
                        if (!this.checkBasedataParam(paramObj, BASEDATAVALUE)) {
                            return false;
                        }
                    } else if (ParamTypeEnum.MULBASEDATA.getParamType().equals(paramType)) {
                        if (!this.checkMulBasedataParam(paramObj, BASEDATAVALUE)) {
                            return false;
                        }
                    } else {
                        // 除基础资料和多选基础资料字段，其余字段默认取paramvalue值
                        if (StringUtils.isBlank(paramObj.getString(PARAMVALUE))) {
                            this.getView().showErrorNotification(
                                                                 String.format(ResManager.loadKDString(
                                                                                                       "请按要求填写“参数%s”的默认值。",
                                                                                                       "TaskDefinePlugin_11",
                                                                                                       BOS_SCHEDULE_FORMPLUGIN),
                                                                               paramObj.getString(PARAM_NAME)));
                            return false;
                        }
                    }
                } else {
                    // 如果选择了基础资料类型，则对应的基础资料类型不可为空
                    if (ParamTypeEnum.BASEDATA.getParamType().equals(paramType)) {
                        if (!this.checkBasedataParam(paramObj, BASEDATATYPE)) {
                            return false;
                        }
                    } else if (ParamTypeEnum.MULBASEDATA.getParamType().equals(paramType)) {
                        if (!this.checkMulBasedataParam(paramObj, BASEDATATYPE)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Parses the row's basedatainfo JSON and checks one part of it. With checkType BASEDATATYPE
     * the "basedatatype" object must carry an "id". Otherwise the "basedatavalue" object may be
     * absent, but if present it must carry an "id". For example, {"basedatatype":{"id":1}} passes
     * both checks, while {"basedatavalue":{}} fails the value check.
     */
    private boolean checkBasedataParam(DynamicObject paramObj, String checkType) {
        String baseDataInfoStr = paramObj.getString(BASEDATAINFO);
        // Missing basedatainfo fails in both modes with the "type is empty" message, since no type
        // has been chosen yet.
        if (StringUtils.isBlank(baseDataInfoStr)) {
            this.getView().showErrorNotification(
                                                 String.format(
                                                               ResManager.loadKDString(
                                                                                       "参数“%s”的“基础资料类型”不可为空。",
                                                                                       "TaskDefinePlugin_4",
                                                                                       BOS_SCHEDULE_FORMPLUGIN),
                                                               paramObj.getString(PARAM_NAME)));
            return false;
        }
        Map basedataInfoMap = SerializationUtils.fromJsonString(paramObj.getString(BASEDATAINFO), Map.class);
        // 检查基础资料类型
        if (BASEDATATYPE.equals(checkType)) {
            Map<String, Object> basedataType = (Map<String, Object>) basedataInfoMap.get(BASEDATATYPE);
            if (basedataType == null || basedataType.get("id") == null) {
                this.getView().showErrorNotification(
                                                     String.format(
                                                                   ResManager.loadKDString(
                                                                                           "参数“%s”的“基础资料类型”不可为空。",
                                                                                           "TaskDefinePlugin_4",
                                                                                           BOS_SCHEDULE_FORMPLUGIN),
                                                                   paramObj.getString(PARAM_NAME)));
                return false;
            }
        } else {
            // 检查基础资料默认值
            Map basedataDefMap = (Map) basedataInfoMap.get(BASEDATAVALUE);
            // 默认值为可选，有则校验
            if (basedataDefMap != null) {
                // 基础资料id
                if (basedataDefMap.get("id") == null) {
                    this.getView().showErrorNotification(
                                                         String.format(
                                                                       ResManager.loadKDString(
                                                                                               "请按要求填写“参数%s”的默认值。",
                                                                                               "TaskDefinePlugin_11",
                                                                                               BOS_SCHEDULE_FORMPLUGIN),
                                                                       paramObj.getString(PARAM_NAME)));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 检查多选基础资料
     */
    private boolean checkMulBasedataParam(DynamicObject paramObj, String checkType) {
        String mulBaseDataInfoStr = paramObj.getString(BASEDATAINFO);

        if (StringUtils.isBlank(mulBaseDataInfoStr)) {
            this.getView().showErrorNotification(
                                                 String.format(
                                                               ResManager.loadKDString(
                                                                                       "参数“%s”的“基础资料类型”不可为空。",
                                                                                       "TaskDefinePlugin_4",
                                                                                       BOS_SCHEDULE_FORMPLUGIN),
                                                               paramObj.getString(PARAM_NAME)));
            return false;
        }

        Map<String, Object> mulBasedataInfoMap = (Map<String, Object>) SerializationUtils
                .fromJsonString(mulBaseDataInfoStr, Map.class);
        // 检查基础资料类型
        if (BASEDATATYPE.equals(checkType)) {
            Map<String, Object> basedataType = (Map<String, Object>) mulBasedataInfoMap.get(MULBASEDATATYPE);
            if (basedataType == null || basedataType.get("id") == null) {
                this.getView().showErrorNotification(
                                                     String.format(
                                                                   ResManager.loadKDString(
                                                                                           "参数“%s”的“基础资料类型”不可为空。",
                                                                                           "TaskDefinePlugin_4",
                                                                                           BOS_SCHEDULE_FORMPLUGIN),
                                                                   paramObj.getString(PARAM_NAME)));
                return false;
            }
        } else {
            // 检查基础资料默认值
            Map<String, Object> basedataDefMap = (Map<String, Object>) mulBasedataInfoMap.get(MULBASEDATAVALUE);
            // 默认值为可选，有则校验
            if (basedataDefMap != null) {
                // 基础资料id
                if (basedataDefMap.get("ids") == null) {
                    this.getView().showErrorNotification(
                                                         String.format(
                                                                       ResManager.loadKDString(
                                                                                               "请按要求填写“参数%s”的默认值。",
                                                                                               "JobPlugin_23",
                                                                                               BOS_SCHEDULE_FORMPLUGIN),
                                                                       paramObj.getString(PARAM_NAME)));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * When the reschedule confirmation is answered Yes, save is invoked again with sourceName set,
     * which beforeDoOperation reads from the operation parameters to skip its remaining checks.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (callBackId.equals(RESCHEDULEDCONFIRMATION) && messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("sourceName", RESCHEDULEDCONFIRMATION);
            option.setVariableValue("sourceEvent", "Operation");
            this.getView().invokeOperation("save", option);
        }
    }

    /**
     * Routes dialog results by action id, and results are ignored when the dialog returns null.
     * The parameter dialog wraps its result in a map under "returnData" holding "type" and
     * "paramvalue". The script picker returns a list and the register dialog returns a single map,
     * both carrying "ClassName" and "FPK".
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        String actionId = closedCallBackEvent.getActionId();
        if (StringUtils.equals(actionId, PARAMDEFCALLBACK) && returnData != null) {
            Map<String, Object> dataMap = (Map<String, Object>) returnData;
            Object returnDataMap = dataMap.get("returnData");
            if (returnDataMap instanceof Map) {
                Map<String, Object> param = (Map<String, Object>) returnDataMap;
                String type = (String) param.get("type");
                String paramValue = (String) param.get(PARAMVALUE);

                // For plain types only the display value is stored. For base-data types everything
                // except "type" and "paramvalue" is serialized into basedatainfo, so that JSON
                // keeps the chosen base-data type and default value that the validators read.
                if (!("basedata".equals(type) || "mulbasedata".equals(type))) {
                    this.getModel().setValue(PARAMVALUE, paramValue);
                    if (StringUtils.isBlank(this.getModel().getValue(PARAMVALUE))) {
                        this.getModel().setValue(PARAMVALUE, paramValue);
                    }
                } else {
                    param.remove(PARAMVALUE);
                    param.remove("type");
                    this.getModel().setValue(BASEDATAINFO, JSONObject.toJSONString(param));
                    this.getModel().setValue(PARAMVALUE, paramValue);
                }
            }

        } else if (StringUtils.equals(actionId, SELECTSCRIPTCALLBACK) && returnData != null) {
            // 金蝶脚本回调
            List<Map<String, Object>> selectedPlugins = (List<Map<String, Object>>) returnData;
            // The picker runs in single-select mode, so only the first selected script is used; an
            // empty selection leaves the fields unchanged.
            if (selectedPlugins != null && !selectedPlugins.isEmpty()) {
                Map<String, Object> selectedPlugin = selectedPlugins.get(0);
                this.getModel().setValue(CLASSNAME, selectedPlugin.get("ClassName"));
                this.getModel().setValue(KSSCRIPTID, selectedPlugin.get("FPK"));
            }
        } else if (StringUtils.equals(actionId, REGISTERSCRIPTCALLBACK) && returnData != null) {
            // 注册脚本回调
            Map<String, Object> plugin = (Map<String, Object>) returnData;
            Object fpk = plugin.get("FPK");
            Object className = plugin.get("ClassName");
            this.getModel().setValue(CLASSNAME, className);
            this.getModel().setValue(KSSCRIPTID, fpk);
        }
    }

    /**
     * Reacts to user edits. Uses setModelValue where a cascade must be avoided and plain setValue
     * where one is wanted: a change of BIZAPPFIELD or GRAYAPPFIELD sets appid, whose case then
     * updates appnumber, the script option and the reschedule flag.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String proName = e.getProperty().getName();
        if (StringUtils.isBlank(proName)) {
            return;
        }
        ChangeData[] changeSet = e.getChangeSet();
        ChangeData changeData = null;
        // Only the first change is used; for cases that need it, a missing change set means
        // nothing is done.
        if (changeSet != null && changeSet.length > 0) {
            changeData = changeSet[0];
        }
        switch (proName) {
            case APPTYPE: {
                if (changeData == null) {
                    break;
                }
                String appType = (String) changeData.getNewValue();
                // Switching the app type clears the picker that is now hidden without events, so
                // the cleared picker does not push an empty value back into appid.
                if (BIZAPP.equals(appType)) {
                    this.handleBizApp();
                    this.setModelValue(GRAYAPPFIELD, "");
                } else if (BOSAPP.equals(appType)) {
                    // Choosing the system app writes appid through setValue so that the APPID case
                    // runs and hides the script option.
                    this.getModel().setValue(APPID, DEFAULT_APPID);
                    this.setModelValue(BIZAPPFIELD, "");
                    this.setModelValue(GRAYAPPFIELD, "");
                    this.handleBosApp();
                } else if (GRAYAPP.equals(appType)) {
                    this.handleGrayApp();
                    this.setModelValue(BIZAPPFIELD, "");
                }
                break;
            }
            case APPID: {
                if (changeData != null) {
                    String appNumber = (String) changeData.getNewValue();
                    this.setModelValue(APPNUMBER, appNumber);
                    // 系统应用不支持金蝶脚本执行
                    if (DEFAULT_APPID.equals(appNumber)) {
                        this.setKingScriptTypeVisible(false);
                    } else {
                        this.setKingScriptTypeVisible(true);
                    }
                }
                // 金蝶脚本执行方式下，清空插件路径控件
                String pluginType = (String) this.getModel().getValue(PLUGIN_TYPE);
                if (StringUtils.equals("4", pluginType)) {
                    this.getModel().setValue(CLASSNAME, "");
                }
                handleReschedule(true);
                break;
            }
            case BIZAPPFIELD: {
                if (changeData != null) {
                    DynamicObject bizApp = (DynamicObject) changeData.getNewValue();
                    // Clearing the business picker leaves appid as it was; only a chosen app
                    // updates it, using the app's number.
                    if (bizApp != null) {
                        String appNumber = bizApp.getString("number");
                        this.getModel().setValue(APPID, appNumber);
                    }
                }
                break;
            }
            case GRAYAPPFIELD: {
                if (changeData != null) {
                    String grayAppNumber = (String) changeData.getNewValue();
                    if (StringUtils.isNotBlank(grayAppNumber)) {
                        this.getModel().setValue(APPID, grayAppNumber);
                    }
                }
                break;
            }
            // Changing a row's parameter type discards its basedatainfo, since a base-data type
            // and default chosen for one type do not fit another.
            case PARAMTYPE: {
                int paramEntryIndex = this.getModel().getEntryCurrentRowIndex(PARAMENTRY);
                this.getModel().setValue(BASEDATAINFO, "", paramEntryIndex);
                break;
            }
            case CLASSNAME: {
                handleReschedule(true);
                break;
            }
            // Switching between class-path and script mode resets the class name and script id, so
            // a class name from one mode is never saved with the other; clearing the class name
            // also runs the CLASSNAME case.
            case PLUGIN_TYPE: // 插件路径类型
                if (changeData != null) {
                    String scriptType = (String) changeData.getNewValue();
                    this.setKingScriptControlStatus(scriptType);
                    // 清空插件路径类型字段控件值
                    this.getModel().setValue(CLASSNAME, "");
                    // 清空实体字段值金蝶脚本ID
                    this.getModel().setValue(KSSCRIPTID, "");
                }
                break;
            case PARAMVALUE:
                // 默认值清空，尝试清空数据库备份的部分信息
                if (changeData != null) {
                    Object newValue = changeData.getNewValue();
                    // Acts only when a non-empty default is cleared. The base-data type in
                    // basedatainfo is kept and only the stored default id or ids are removed, so
                    // validation later treats the default as absent.
                    if (StringUtils.isNotBlank(changeData.getOldValue()) && StringUtils.isBlank(newValue)) {
                        String paramType = (String) this.getModel().getValue(PARAMTYPE, changeData.getRowIndex());
                        if (ParamTypeEnum.BASEDATA.getParamType().equals(paramType)) {
                            String baseDataInfoStr = (String) this.getModel()
                                                                  .getValue(BASEDATAINFO, changeData.getRowIndex());
                            if (StringUtils.isNotBlank(baseDataInfoStr)) {
                                Map<String, Object> baseDataInfo = (Map<String, Object>) SerializationUtils
                                        .fromJsonString(
                                                        baseDataInfoStr, Map.class);
                                Map<String, Object> baseDataValue = (Map<String, Object>) baseDataInfo
                                        .get(BASEDATAVALUE);
                                if (baseDataValue != null) {
                                    baseDataValue.remove("id");
                                }
                                this.getModel().setValue(BASEDATAINFO,
                                                         SerializationUtils.toJsonString(baseDataInfo),
                                                         changeData.getRowIndex());
                            }
                        } else {
                            // 多选基础资料，默认值清空
                            if (ParamTypeEnum.MULBASEDATA.getParamType().equals(paramType)) {
                                String mulBaseDataInfoStr = (String) this.getModel()
                                                                         .getValue(BASEDATAINFO,
                                                                                   changeData.getRowIndex());
                                if (StringUtils.isNotBlank(mulBaseDataInfoStr)) {
                                    Map<String, Object> mulBaseDataInfo = (Map<String, Object>) SerializationUtils
                                            .fromJsonString(mulBaseDataInfoStr, Map.class);
                                    Map<String, Object> mulBaseDataValue = (Map<String, Object>) mulBaseDataInfo
                                            .get(MULBASEDATAVALUE);
                                    if (mulBaseDataValue != null) {
                                        mulBaseDataValue.remove("ids");
                                    }
                                    this.getModel().setValue(BASEDATAINFO,
                                                             SerializationUtils.toJsonString(mulBaseDataInfo),
                                                             changeData.getRowIndex());
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置金蝶脚本操作按钮
     */
    private void setKingScriptControlStatus(String scriptType) {
        boolean isKingScript = "4".equals(scriptType);
        this.getView().setVisible(isKingScript, TSBTNFLEX);
        this.getView().setEnable(!isKingScript, CLASSNAME);
        // 插件路径设置为超链接
        this.setClassNameHyperLink(isKingScript);
    }

    /**
     * 设置插件路径为超链接
     */
    private void setClassNameHyperLink(boolean isHyperLink) {
        Map<String, Object> meta = new HashMap<>();
        meta.put("ln", isHyperLink);
        this.getView().updateControlMetadata(CLASSNAME, meta);
    }

    // 忽略propertyChanged
    private void setModelValue(String key, Object value) {
        this.getModel().beginInit();
        this.getModel().setValue(key, value);
        this.getModel().endInit();
        this.getView().updateView(key);
    }

    /**
     * 判断是否支持重新调度，并做出相应的界面模型展示
     */
    private void handleReschedule(boolean resetValue) {
        // Reads the raw entity values rather than going through the model getters, and treats
        // empty strings as missing.
        String appId = this.getModel().getDataEntity().getString(APPID);
        String className = this.getModel().getDataEntity().getString(CLASSNAME);
        // 金蝶脚本执行方式下不判断是否支持重新调度
        String pluginType = (String) this.getModel().getValue(PLUGIN_TYPE);
        if (StringUtils.equals("4", pluginType)) {
            return;
        }
        boolean isEnabled = false;
        if (StringUtils.isNotEmpty(appId) && StringUtils.isNotEmpty(className)) {
            TaskType taskType = this.getTaskType(appId, className);
            boolean isReSch = taskType.isSupportReschedule();
            if (resetValue) {
                this.getModel().setValue("rescheduled", isReSch);
            }
            isEnabled = isReSch;
        }
        this.getView().setEnable(isEnabled, "rescheduled");
    }

    /**
     * Resolves the task type by calling SchTaskFormService.getTaskType in the app's service. The
     * system app, base apps and the listed moved-out apps are all routed to "bos". For example,
     * appid "cts" is in bampMoveAppList and so is served by "bos".
     */
    private TaskType getTaskType(String appId, String className) {
        if (StringUtils.isBlank(appId)) {
            this.getView().showErrorNotification(
                                                 ResManager.loadKDString("应用id为空", "JobPlugin_32",
                                                                         BOS_SCHEDULE_FORMPLUGIN));
        }
        if (StringUtils.equalsIgnoreCase(DEFAULT_APPID, appId) || this.isBOSApp(appId)) {
            appId = DEFAULT_APPID;
        }
        TaskType taskType = (TaskType) DispatchServiceHelper.invokeBOSService(appId, "SchTaskFormService",
                                                                              "getTaskType",
                                                                              new Object[]{className});
        return taskType;
    }

    /**
     * 判断应用id对应的应用是否为base应用
     *
     * @return true为base应用; false不是base应用
     */
    private boolean isBOSApp(String appId) {
        try {
            return isBAMPMoveApp(appId) || BOSRuntime.isBOSApp(appId);
        } catch (Exception e) {
            log.warn("appId:" + appId + e.getMessage());
            return false;
        }
    }

    /**
     * 是否平台移出的应用
     */
    private static Set bampMoveAppList = new HashSet(10);

    static {
        bampMoveAppList.add("cts");
        bampMoveAppList.add("secm");
        bampMoveAppList.add("customize");
        bampMoveAppList.add("open");
        bampMoveAppList.add("sbd");
        bampMoveAppList.add("mpdm");
        bampMoveAppList.add("gmc");
    }

    /**
     * Exact, case-sensitive membership test against bampMoveAppList; a null id is simply not
     * found.
     */
    private boolean isBAMPMoveApp(String bizappId) {
        return bampMoveAppList.contains(bizappId);
    }

}
