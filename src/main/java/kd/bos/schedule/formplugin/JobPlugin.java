/*
 * Edits scheduled-job records: it fills the language, run-mode and strategy combos and builds the
 * parameter grid (entryentity) by merging the saved "params" JSON with the selected task
 * definition's parameter list. On save it checks the fields, turns the grid and the sharding rows
 * into a new params JSON and writes it back; after a successful save it refreshes the form. A
 * non-stored flag field, paramvalue_originsign, is added to a cloned entity type and marks rows
 * whose value still matches the saved params, so save can reuse that value. The page-cache key
 * isFirstBindData makes first-load defaults apply only once per page.
 */
package kd.bos.schedule.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.UserEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.inte.api.EnabledLang;
import kd.bos.isv.ISVService;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.RouteMode;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.schedule.api.TaskType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * Acts as the F7 listener for the user, org, receiver and task-class selectors and as the
 * quick-add listener for the task-class selector; everything else runs through the overridden form
 * events below.
 */
public class JobPlugin extends AbstractBasePlugIn
        implements BeforeF7SelectListener, BeforeQuickAddNewListener {

    private static final String NUMBER = "number";

    private static final String NAME = "name";

    /**
     * Key of the parameter grid; each row holds a name, description, value, must flag, type code,
     * basedata info JSON and the originsign flag.
     */
    private static final String ENTRYENTITY = "entryentity";

    /**
     * Key of the notification entry grid; bindMsgnotify fills one row into it from the flat notify
     * fields when it is empty.
     */
    private static final String MSG_NOTIFY_ENTITY = "msgnotifyentity";
    private static final String TASKCLASSNAME = "taskclassname";
    /**
     * Suffix that addNumberSuffix appends to job numbers; in the isKingdee branch it is followed
     * by "_S".
     */
    private static final String SKDJ = "_SKDJ";
    private static final String CLASSNAME = "classname";

    /**
     * Key of the parameter value cell; it is also the click target that opens the value dialog and
     * a key inside the dialog's returned map.
     */
    private static final String PARAMVALUE = "paramvalue";
    private static final String RUNBY_USER = "runbyuser";

    private static final String RUNBY_ORG = "runbyorg";

    private static final String PARAM_NAME = "paramname";
    private static final String PARAM_DESC = "paramdesc";
    private static final String MUST = "must";
    private static final String RUNMODE = "runmode";
    private static final String CANSTOP = "canstop";

    /**
     * Key of a row's type code; ParamTypeEnum.getParamType maps it to an enum, and a blank code is
     * stored as "0" when rows are built from saved params.
     */
    private static final String PARAMTYPE = "paramtype";
    /**
     * Key of a row's basedata info JSON; for basedata types it carries the selected value under
     * basedatavalue or mulbasedatavalue next to the definition's own settings.
     */
    private static final String BASEDATAINFO = "basedatainfo";
    private static final String VISIBLE = "visible";
    private static final String BASEDATAVALUE = "basedatavalue";
    private static final String MULBASEDATAVALUE = "mulbasedatavalue";

    private static final String BOS_SCHEDULE_FORMPLUGIN = "bos-schedule-formplugin";


    private static Log log = LogFactory.getLog(JobPlugin.class);


    /**
     * Shared codes for the runorder, runconcurrent, strategy and runmode fields; each field reads
     * them as its own combo value, so "1" means something different in each field.
     */
    private final static String NUM_ZERO = "0";

    private final static String NUM_ONE = "1";

    private final static String NUM_TWO = "2";


    private static final String RUNORDER = "runorder";
    private static final String RUNCONCURRENT = "runconcurrent";
    private static final String STRATEGY = "strategy";

    private static final String TIMEOUT = "timeout";
    private static final String RETRYTIME = "retrytime";
    private static final String SH_ENTRYENTITY = "sh_entryentity";
    /**
     * Reserved key in the params JSON that holds the serialized sharding list; initParamEntry
     * removes it before building the grid and validParam adds it back only in runmode "2".
     */
    private static final String SHAREPARAMS = "SHAREPARAMS";
    private static final String SHARENAME = "sharename";
    private static final String SHARECONDITION = "sharecondition";
    /**
     * Action id that links the value dialog opened in click to closedCallBack.
     */
    private static final String PARAMDEFCALLBACK = "paramdefCallBack";
    private static final String APPID = "appid";

    /**
     * Key of the parameter entry on the task definition record, read by getJobParams and
     * getTaskParams.
     */
    private static final String PARAMENTRY = "paramentry";


    /**
     * Flag on each parameter row: true means the value was loaded from saved params and has not
     * been edited, so validParam copies the saved value instead of the grid text; any edit to the
     * value or name sets it back to false.
     */
    private static final String PARAMVALUE_ORIGINSIGN = "paramvalue_originsign";


    /**
     * The first four controls are null-checked and only hooked when the form has them; the
     * task-class control is cast and used with no check, so the form must contain it.
     */
    public void initialize() {
        super.initialize();
        UserEdit userEdit = this.getView().getControl(RUNBY_USER);
        if (null != userEdit) {
            userEdit.addBeforeF7SelectListener(this);
        }
        UserEdit jobPrincipal = this.getView().getControl("jobprincipal");
        if (null != jobPrincipal) {
            jobPrincipal.addBeforeF7SelectListener(this);
        }
        MulBasedataEdit mulMsgReceiver = this.getView().getControl("fmulmsgreceiver");
        if (null != mulMsgReceiver) {
            mulMsgReceiver.addBeforeF7SelectListener(this);
        }

        OrgEdit orgEdit = this.getView().getControl(RUNBY_ORG);
        if (null != orgEdit) {
            orgEdit.addBeforeF7SelectListener(this);
        }

        BasedataEdit taskClassNameEdit = this.getView().getControl(TASKCLASSNAME);
        taskClassNameEdit.addBeforeQuickAddNewListener(this);
        taskClassNameEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Makes the paramvalue cell clickable, so click can open the typed value editor for the
        // current row.
        this.addClickListeners(PARAMVALUE);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Marks a new job with the current ISV id, or an empty string when there is none;
        // handleIsvControl later compares this stored value with the current ISV id.
        String currentIsv = ISVService.getISVInfo().getId();
        if (currentIsv == null) {
            currentIsv = "";
        }
        getModel().setValue("isv", currentIsv);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Always tells the parent not to refresh and turns off the unsaved-change check, so
        // closing the form never asks to keep edits.
        Map<String, String> returnData = new HashMap<>();
        returnData.put("isNeedRefresh", "false");
        e.setCheckDataChange(false);
        e.setSkipNoField(true);
        this.getView().returnDataToParent(returnData);
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        // Works on a clone, so the extra property is added only to the type this form uses and the
        // original type stays unchanged.
        final MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            /* 原型是不变的，需要clone一份 */
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp,
                    new ErrorCode("DynamicCreateCardEntry", exp.getMessage()));
        }
        e.setNewEntityType(newMainType);
        for (Map.Entry<String, EntityType> entityType : newMainType.getAllEntities().entrySet()) {

            // Adds the originsign flag to the parameter grid only if it is absent; dbIgnore keeps
            // it out of storage, and its default false makes new rows count as edited.
            if (ENTRYENTITY.equals(entityType.getKey())) {
                if (entityType.getValue().getProperty(PARAMVALUE_ORIGINSIGN) == null) {
                    ComboProp cbProp = new ComboProp();
                    cbProp.setName(PARAMVALUE_ORIGINSIGN);
                    cbProp.setDisplayName(new LocaleString(ResManager.loadKDString("\u53c2\u6570\u503c\u6539\u53d8\u6807\u8bc6", "JobPlugin_26", BOS_SCHEDULE_FORMPLUGIN)));
                    cbProp.setDbIgnore(true);
                    cbProp.setDefValue(false);
                    cbProp.setAlias("");
                    entityType.getValue().registerSimpleProperty(cbProp);
                }
            }

        }
    }

    private boolean isFirstBindData() {
        // The page cache stores strings; a missing key counts as the first bind, so this returns
        // true until afterBindData stores "false".
        String v = (String) this.getView().getPageCache().get("isFirstBindData");
        return (v == null ? true : Boolean.parseBoolean(v));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The run-as language combo is refilled with every enabled language on each bind.
        ComboEdit comboEdit = this.getView().getControl("runbylang");
        List<ComboItem> allLang = getAllLang();
        comboEdit.setComboItems(allLang);
        Boolean runconcurrent = (Boolean) this.getView().getModel().getValue(RUNCONCURRENT);

        String strategy = (String) getModel().getValue(STRATEGY);

        // Runs before the parameter grid is built, so a job with only the flat notify fields still
        // shows a notification row.
        bindMsgnotify();

        // Derives runorder from runconcurrent: true gives "1" and false gives "0"; for "0", a
        // strategy of "0" becomes "1", since the list that getStrategy builds for order "0" offers
        // only "2" and "1".
        if (runconcurrent) {
            getModel().setValue(RUNORDER, NUM_ONE);
        } else {
            getModel().setValue(RUNORDER, NUM_ZERO);
            if (StringUtils.equals(NUM_ZERO, strategy)) {
                getModel().setValue(STRATEGY, NUM_ONE);
            }
        }
        // The parameter grid is rebuilt from saved params and the task definition on every bind,
        // not only the first.
        initParamEntry();

        // First-load defaults: an empty runmode becomes "0", and when runorder is "0" an empty
        // strategy becomes "1".
        if (isFirstBindData()) {
//            页面新数据的程序默认值配置
            this.getView().getPageCache().put("isFirstBindData", "false");
            if (StringUtils.isBlank((String) getModel().getValue(RUNMODE))) {
                getModel().setValue(RUNMODE, NUM_ZERO);
            }
            if (NUM_ZERO.equals(getModel().getValue(RUNORDER))
                    && StringUtils.isBlank((String) getModel().getValue(STRATEGY))) {
                getModel().setValue(STRATEGY, NUM_ONE);
            }
        }

        // Users who are neither admin nor super user cannot choose who runs the job: on a new
        // record the run-as user and org are filled with the current user and org if empty, and
        // both fields are then locked.
        RequestContext requestContext = RequestContext.get();
        if (!hasPerm(requestContext.getUserId())) {
            if (OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
                if (getModel().getValue(RUNBY_USER) == null) {
                    getModel().setValue(RUNBY_USER, Long.parseLong(requestContext.getUserId()));
                }
                if (getModel().getValue(RUNBY_ORG) == null) {
                    getModel().setValue(RUNBY_ORG, requestContext.getOrgId());
                }
            }

            this.getView().setEnable(Boolean.FALSE, RUNBY_USER, RUNBY_ORG);
        }

        // Copies the task definition's appid into the job when it is non-blank; a blank appid
        // leaves the job's current appid as it is.
        DynamicObject taskClassName = (DynamicObject) getModel().getValue(TASKCLASSNAME);

        if (taskClassName != null) {
            String appid = (String) taskClassName.get(APPID);

            if (StringUtils.isNotBlank(appid)) {
                getModel().setValue(APPID, appid);
            }
        }

        handleIsvControl();

    }

    /**
     * Locks the core job fields when the form is in edit status, the job's isv differs from the
     * current ISV, and at least one schedule using this job has isvcontrol set. The search stops
     * at the first such schedule; no id or no schedules leaves every field editable.
     */
    private void handleIsvControl() {
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // 获取当前ISV ID
        String currentIsvId = ISVService.getISVInfo().getId();
        String jobIsv = (String) getModel().getValue("isv");
        // 只有编辑态才需要处理isv控制
        if (status == OperationStatus.EDIT && !StringUtils.equals(currentIsvId, jobIsv)) {
            Object id = getModel().getValue("id");
            if (StringUtils.isNotBlank(id)) {
                // Gets the ids of the schedules that use this job, then loads only their
                // isvcontrol flag in a single query.
                Set<String> scheduleIds = ScheduleServiceHelper.getScheduleIdByJob((String) id);
                if (!scheduleIds.isEmpty()) {
                    boolean isvControl = false;
                    DynamicObject[] schedules = BusinessDataServiceHelper.load("sch_schedule",
                            "isvcontrol", new QFilter[]{new QFilter("id", "in", scheduleIds)});
                    for (DynamicObject schedule : schedules) {
                        isvControl = schedule.getBoolean("isvcontrol");
                        if (isvControl) {
                            this.getView().setEnable(Boolean.FALSE, NUMBER, NAME, "jobtype",
                                    TASKCLASSNAME, "jobprincipal", "isv", "description", RUNMODE,
                                    RUNORDER, RUNCONCURRENT);
                            return;
                        }
                    }
                }
            }
        }
    }


    /**
     * Turns the flat notify fields into one notification row, only when the entry exists and has
     * no rows, so rows that were already saved are never overwritten or duplicated.
     */
    private void bindMsgnotify() {
        DynamicObjectCollection dynamicObjects = getModel().getEntryEntity(MSG_NOTIFY_ENTITY);
        if (null != dynamicObjects && dynamicObjects.size() <= 0) {
            /*
             * sfailnotify 失败通知  ssuccessnotify 成功通知  stimeout 超时通知 saborted 中止通知
             * snotifytype 消息类型   smsgcontent 消息内容  msgreceiver 消息接收人信息
             */
            StringBuilder type = new StringBuilder();
            Boolean sfailnotify = (Boolean) getModel().getValue("failnotify");
            Boolean ssuccessnotify = (Boolean) getModel().getValue("successnotify");
            Boolean stimeout = (Boolean) getModel().getValue("overtime");
            Boolean saborted = (Boolean) getModel().getValue("aborted");

            // Builds a comma-ended list of event codes; for example, fail and timeout checked give
            // "FAILED,TIMEOUT,".
            if (sfailnotify) {
                type.append("FAILED").append(",");
            }
            if (ssuccessnotify) {
                type.append("COMPLETED").append(",");
            }
            if (stimeout) {
                type.append("TIMEOUT").append(",");
            }
            if (saborted) {
                type.append("ABORTED").append(",");
            }
            String snotifytype = (String) getModel().getValue("notifytype");
            String smsgcontent = (String) getModel().getValue("msgcontent");
            DynamicObject msgreceiver = (DynamicObject) getModel().getValue("jobmsgreceiver");

            // A row is created when any flag is set, notifytype is neither empty nor ",,", content
            // is present, or a receiver is set; otherwise the entry stays empty.
            if (!StringUtils.isEmpty(type.toString())
                    || !(StringUtils.isEmpty(snotifytype) || ",,".equals(snotifytype))
                    || !StringUtils.isEmpty(smsgcontent)
                    || msgreceiver != null) {
                // The new row's type is taken from the entry property of the data entity type, so
                // it matches the grid's columns.
                EntryProp entryProp = (EntryProp) this.getModel().getDataEntityType().getProperties().get(MSG_NOTIFY_ENTITY);
                EntryType entryType = (EntryType) entryProp.getItemType();
                DynamicObject obj = new DynamicObject(entryType);
                //获取完整的用户信息
                if (msgreceiver != null) {
                    // The single flat receiver is reloaded in full through the item type of the
                    // multi-receiver field and added as the only receiver of the new row.
                    MainEntityType mainType = this.getModel().getDataEntityType();
                    MulBasedataProp mulBasedataProp = (MulBasedataProp) mainType.findProperty("fmulmsgreceiver");
                    DynamicObjectType subEntityType = mulBasedataProp.getDynamicCollectionItemPropertyType();
                    BasedataProp basedataProp = (BasedataProp) subEntityType.getProperties().get("fbasedataid");
                    DynamicObject realDobj = BusinessDataServiceHelper
                            .loadSingle(msgreceiver.getPkValue(), basedataProp.getDynamicComplexPropertyType());
                    DynamicObjectCollection rows = obj.getDynamicObjectCollection("fmulmsgreceiver");
                    DynamicObject newRow = new DynamicObject(subEntityType);
                    rows.add(newRow);
                    basedataProp.setValue(newRow, realDobj);
                }
                obj.set("fmsgtype", type);
                obj.set("fsnotifytype", snotifytype);
                obj.set("fsmsgcontent", smsgcontent);
                // seq is size + 1, which is 1 here because the entry was empty.
                obj.set("seq", dynamicObjects.size() + 1);
                dynamicObjects.add(obj);
                getView().updateView(MSG_NOTIFY_ENTITY);
            }
        }
    }

    /**
     * Chooses among four cases, by whether saved params and the reference list are empty, and
     * hands off to the builder for that case.
     */
    private void initParamEntry() {
        List<Map<String, Object>> jobParams = getJobParams();
        Object paramStr = getModel().getValue("params");
        // Stops early when both the saved params string and the reference list are empty, before
        // any parsing.
        if (StringUtils.isBlank(paramStr) && CollectionUtils.isEmpty(jobParams)) {
            return;
        }
        Map<String, Object> paramMap = new HashMap<>();
        // A params string that fails to parse shows an error with the raw text and leaves the grid
        // unbuilt, so the user sees no parameter rows.
        try {
            if (StringUtils.isNotBlank(paramStr)) {
                paramMap = SerializationUtils.fromJsonString(paramStr.toString(), Map.class);
            }
        } catch (Exception e) {
            log.error("\u8c03\u5ea6\u4f5c\u4e1a\u53c2\u6570\u5f02\u5e38\uff0c params: {}", paramStr, e);
            getView().showErrorNotification(MessageFormat.format(ResManager.loadKDString("\u8c03\u5ea6\u4f5c\u4e1a\u53c2\u6570\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u4fee\u6539\u53c2\u6570\uff0c\u5f53\u524d\u53c2\u6570\u503c\uff1a{0}", "JobPlugin_24", BOS_SCHEDULE_FORMPLUGIN), paramStr));
            return;
        }
        // SHAREPARAMS 是调度作业分片策略参数，如果这里存在，删除掉
        if (!CollectionUtils.isEmpty(paramMap)) {
            // Sharding data lives in its own grid, so its key must not show up as a parameter row.
            paramMap.remove(SHAREPARAMS);
        }
        //分类讨论
        // 1. params字段参数没设置，也没有默认值
        // 2. params字段设置为空，但默认值不为空。此时需要增加行，和绑定默认值
        // 3. params字段设置不为空，默认值没设置，以params为准
        // 4. params字段设置不为空，默认值有设置，以params为准
        // 1 不操作
        if (CollectionUtils.isEmpty(paramMap) && CollectionUtils.isEmpty(jobParams)) {
            return;
        }
        // 2 增加行，绑定默认值
        if (CollectionUtils.isEmpty(paramMap) && !CollectionUtils.isEmpty(jobParams)) {
            paramNotExistEntryExist(jobParams);
            return;
        }
        // 3 以params为准
        if (CollectionUtils.isEmpty(jobParams) && !CollectionUtils.isEmpty(paramMap)) {
            paramExistEntryNotExist(paramMap);
            return;
        }
        // 4 以params为准
        paramExistEntryExist(paramMap, jobParams);

    }

    /**
     * Reads the job's own parameter rows straight from T_SCH_JOBPARAMS by the record's pk, bound
     * as one parameter of JDBC type 12 (VARCHAR). Each map holds name, value, must, type and
     * basedata info but no description; with no stored rows the list is empty.
     */
    private List<Map<String, Object>> getJobEntryParams() {
        Object pkValue = getModel().getDataEntity().getPkValue();
        String sql = "SELECT FPARAMNAME,FPARAMVALUE,FMUST,FPARAMTYPE,FBASEDATAINFO FROM T_SCH_JOBPARAMS WHERE FID = ?";
        SqlParameter[] sqlParameters = new SqlParameter[1];
        sqlParameters[0] = new SqlParameter(":FID", 12, pkValue);
        return DB.query(DBRoute.basedata,
                sql,
                sqlParameters,
                rs -> {
                    List<Map<String, Object>> jobParams = new ArrayList<>(8);
                    while (rs.next()) {
                        Map<String, Object> jobParam = new HashMap<>(8);
                        jobParam.put(PARAM_NAME, rs.getString("fparamname"));
                        jobParam.put(PARAMVALUE, rs.getString("FPARAMVALUE"));
                        jobParam.put(MUST, rs.getString("FMUST"));
                        jobParam.put(PARAMTYPE, rs.getString("FPARAMTYPE"));
                        jobParam.put(BASEDATAINFO, rs.getString("FBASEDATAINFO"));
                        jobParams.add(jobParam);
                    }
                    return jobParams;
                });
    }

    /**
     * Builds the reference parameter list for the grid: with no task class selected, or a
     * definition with no parameters, the job's stored rows are used; otherwise the definition's
     * rows set name, description, default value, must flag and basedata info.
     */
    private List<Map<String, Object>> getJobParams() {
        List<Map<String, Object>> jobParams = new ArrayList<>();
        Object taskClassObj = getModel().getValue(TASKCLASSNAME);
        if (taskClassObj != null) {
            DynamicObject taskClass = (DynamicObject) taskClassObj;
            DynamicObjectCollection taskClassEntryParams = taskClass.getDynamicObjectCollection(PARAMENTRY);
            //如果执行程序的参数为空，取老数据
            if (CollectionUtils.isEmpty(taskClassEntryParams)) {
                jobParams = getJobEntryParams();
            } else {
                //如果执行程序的参数不为空，取执行程序的参数
                List<Map<String, Object>> jobEntryParams = getJobEntryParams();
                for (DynamicObject taskClassEntryParam : taskClassEntryParams) {
                    Map<String, Object> jobParam = new HashMap<>();
                    //参数列表的名称和描述总是需要按执行程序的配置为准的
                    jobParam.put(PARAM_NAME, taskClassEntryParam.get(PARAM_NAME));
                    jobParam.put(PARAM_DESC, taskClassEntryParam.get(PARAM_DESC));
                    jobParam.put(PARAMVALUE, taskClassEntryParam.get(PARAMVALUE));
                    jobParam.put(MUST, taskClassEntryParam.get(MUST));
                    Object paramType = taskClassEntryParam.get(PARAMTYPE);
                    //执行程序的参数类型为空时，取作业中同名参数保存的参数类型
                    if (StringUtils.isBlank(paramType)) {
                        // When the definition's type is blank, the first stored job row with the
                        // same name supplies the type; with no match the type is "", which is
                        // later stored as "0".
                        Map<String, Object> thisJobEntryParam = null;

                        for (Map<String, Object> jobEntryParam : jobEntryParams) {
                            String jobParamName = (String) jobEntryParam.get(PARAM_NAME);
                            String taskParamName = (String) taskClassEntryParam.get(PARAM_NAME);
                            if (StringUtils.equals(jobParamName, taskParamName)) {
                                thisJobEntryParam = jobEntryParam;
                                break;
                            }
                        }
                        if (thisJobEntryParam != null) {
                            jobParam.put(PARAMTYPE, thisJobEntryParam.get(PARAMTYPE));
                        } else {
                            jobParam.put(PARAMTYPE, "");
                        }
                    } else {
                        jobParam.put(PARAMTYPE, taskClassEntryParam.get(PARAMTYPE));
                    }
                    jobParam.put(BASEDATAINFO, taskClassEntryParam.get(BASEDATAINFO));
                    jobParams.add(jobParam);
                }
            }
        } else {
            jobParams = getJobEntryParams();
        }
        return jobParams;
    }

    /**
     * Same mapping as getJobParams but from the task definition only, with no fallback to stored
     * job rows; an empty list comes back when nothing is selected or the definition has no
     * parameters. setEntryParam uses it when the task class changes.
     */
    private List<Map<String, Object>> getTaskParams() {
        List<Map<String, Object>> jobParams = new ArrayList<>();
        Object taskClassObj = getModel().getValue(TASKCLASSNAME);
        if (taskClassObj != null) {
            DynamicObject taskClass = (DynamicObject) taskClassObj;
            DynamicObjectCollection taskClassEntryParams = taskClass.getDynamicObjectCollection(PARAMENTRY);
            //如果执行程序的参数为空，跳过
            if (!CollectionUtils.isEmpty(taskClassEntryParams)) {
                //如果执行程序的参数不为空，取执行程序的参数
                for (DynamicObject taskClassEntryParam : taskClassEntryParams) {
                    Map<String, Object> jobParam = new HashMap<>();
                    //参数列表的名称和描述总是需要按执行程序的配置为准的
                    jobParam.put(PARAM_NAME, taskClassEntryParam.get(PARAM_NAME));
                    jobParam.put(PARAM_DESC, taskClassEntryParam.get(PARAM_DESC));
                    jobParam.put(PARAMVALUE, taskClassEntryParam.get(PARAMVALUE));
                    jobParam.put(MUST, taskClassEntryParam.get(MUST));
                    jobParam.put(PARAMTYPE, taskClassEntryParam.get(PARAMTYPE));
                    jobParam.put(BASEDATAINFO, taskClassEntryParam.get(BASEDATAINFO));
                    jobParams.add(jobParam);
                }
            }
        }
        return jobParams;
    }

    /**
     * Case with no saved values: one row per reference parameter filled with its defaults, all
     * marked edited so validParam sends the grid text. Rows are created first and then filled by
     * index, with writes wrapped in beginInit/endInit and one view refresh at the end.
     */
    private void paramNotExistEntryExist(List<Map<String, Object>> jobParams) {
        getModel().batchCreateNewEntryRow(ENTRYENTITY, jobParams.size());
        int i = 0;
        getModel().beginInit();
        for (Map<String, Object> jobParam : jobParams) {
            getModel().setValue(PARAM_NAME, jobParam.get(PARAM_NAME), i);
            getModel().setValue(PARAM_DESC, jobParam.get(PARAM_DESC), i);
            getModel().setValue(PARAMVALUE, jobParam.get(PARAMVALUE), i);
            getModel().setValue(MUST, jobParam.get(MUST), i);
            getModel().setValue(PARAMTYPE, jobParam.get(PARAMTYPE), i);
            getModel().setValue(BASEDATAINFO, jobParam.get(BASEDATAINFO), i);
            getModel().setValue(PARAMVALUE_ORIGINSIGN, false, i);
            i++;
        }
        getModel().endInit();

        getView().updateView(ENTRYENTITY);
    }

    /**
     * Case with saved values but no reference list: one row per saved key, each marked unchanged
     * so validParam re-sends the saved value with its original JSON type.
     */
    private void paramExistEntryNotExist(Map<String, Object> paramMap) {
        getModel().batchCreateNewEntryRow(ENTRYENTITY, paramMap.size());
        int i = 0;
        getModel().beginInit();
        for (Map.Entry<String, Object> it : paramMap.entrySet()) {
            getModel().setValue(PARAM_NAME, it.getKey(), i);
            // Non-string values are shown as JSON text; for example, the Integer 5 is shown as
            // "5", and a null value stays null.
            if (it.getValue() instanceof String) {
                getModel().setValue(PARAMVALUE, it.getValue(), i);
            } else {
                getModel().setValue(PARAMVALUE, it.getValue() == null ? null : SerializationUtils.toJsonString(it.getValue()), i);
            }
            getModel().setValue(PARAMVALUE_ORIGINSIGN, true, i);
            i++;
        }
        getModel().endInit();
        getView().updateView(ENTRYENTITY);
    }

    /**
     * Case with both: rows follow the order and count of the reference list, so a saved key with
     * no matching reference name gets no row and is not sent again on save.
     */
    private void paramExistEntryExist(Map<String, Object> paramMap, List<Map<String, Object>> jobParams) {
        // 以保存的参数值为准
        getModel().batchCreateNewEntryRow(ENTRYENTITY, jobParams.size());
        int i = 0;
        getModel().beginInit();
        for (Map<String, Object> jobParam : jobParams) {
            String paramValueStr = null;
            // Looks up the saved value by parameter name; non-string values become JSON text, for
            // example true becomes "true".
            Object paramValueObj = paramMap.get(jobParam.get(PARAM_NAME));
            if (paramValueObj != null) {
                if (paramValueObj instanceof String) {
                    paramValueStr = (String) paramValueObj;
                } else {
                    paramValueStr = SerializationUtils.toJsonString(paramValueObj);
                }
            }
            //参数列表的名称、描述、是否必填、参数类型总是需要按执行程序的配置为准的
            String type = (String) jobParam.get(PARAMTYPE);
            // The enum is looked up from the reference type code; for basedata types the saved
            // text is JSON that must be merged into the row's basedata info instead of shown
            // directly.
            ParamTypeEnum paramType = ParamTypeEnum.getParamType(type);
            //基础资料类型的特殊处理
            if (paramType == ParamTypeEnum.BASEDATA || paramType == ParamTypeEnum.MULBASEDATA) {
                try {
                    String baseDataInfoDef = (String) jobParam.get(BASEDATAINFO);
                    if (StringUtils.isNotBlank(paramValueStr)) {
                        //paramValueStr是基础资料值的json，需要转换为Map
                        Map<String, Object> baseDataValueMap = SerializationUtils.fromJsonString(paramValueStr, Map.class);
                        // An empty or null parsed map falls back to all reference defaults; this
                        // branch writes the common fields itself and continues, skipping the
                        // shared tail below.
                        if (baseDataValueMap == null || baseDataValueMap.isEmpty()) {
                            //如果解析的map是空，则取执行程序指定的默认值
                            getModel().setValue(PARAMVALUE, jobParam.get(PARAMVALUE), i);
                            getModel().setValue(BASEDATAINFO, baseDataInfoDef, i);
                            getModel().setValue(PARAM_NAME, jobParam.get(PARAM_NAME), i);
                            getModel().setValue(PARAM_DESC, jobParam.get(PARAM_DESC), i);
                            getModel().setValue(MUST, jobParam.get(MUST), i);
                            getModel().setValue(PARAMTYPE, StringUtils.isEmpty(type) ? "0" : type, i);
                            i++;
                            continue;
                        }

                        // The single or multi helper stores the saved map inside the basedata info
                        // JSON and replaces the shown value with the loaded record names.
                        if (paramType == ParamTypeEnum.BASEDATA) {
                            fillBasedataInfo(baseDataValueMap, baseDataInfoDef, i);
                        } else {
                            fillMulBasedataInfo(baseDataValueMap, baseDataInfoDef, i);
                        }
                    } else {
                        //参数值为空时，取执行程序指定的默认值
                        getModel().setValue(PARAMVALUE, jobParam.get(PARAMVALUE), i);
                        getModel().setValue(BASEDATAINFO, baseDataInfoDef, i);
                    }
                } catch (Exception e) {
                    // A parse or load failure only logs and shows a tip; the shared tail below
                    // still writes the name and type and advances the index, so later rows stay
                    // aligned.
                    log.error("Schedule***\u89e3\u6790\u53c2\u6570\u9519\u8bef\uff0c{}", paramValueStr, e);
                    getView().showTipNotification(String.format(ResManager.loadKDString("\u89e3\u6790\u57fa\u7840\u8d44\u6599\u7c7b\u578b\u53c2\u6570\u9519\u8bef\uff1a%s", "JobPlugin_34", BOS_SCHEDULE_FORMPLUGIN), paramValueStr));
                }
            } else {
                // Only a value that truly came from saved params is marked unchanged; a default
                // keeps the flag false, so validParam sends the grid text.
                if (paramValueStr != null) {
                    getModel().setValue(PARAMVALUE, paramValueStr, i);
                    getModel().setValue(PARAMVALUE_ORIGINSIGN, true, i);
                } else {
                    getModel().setValue(PARAMVALUE, jobParam.get(PARAMVALUE), i);
                }
            }
            // Name, description, must flag and type always come from the reference list, never
            // from the saved params.
            getModel().setValue(PARAM_NAME, jobParam.get(PARAM_NAME), i);
            getModel().setValue(PARAM_DESC, jobParam.get(PARAM_DESC), i);
            getModel().setValue(MUST, jobParam.get(MUST), i);
            getModel().setValue(PARAMTYPE, StringUtils.isEmpty(type) ? "0" : type, i);
            i++;
        }
        getModel().endInit();
        getView().updateView(ENTRYENTITY);
    }


    /**
     * Puts the saved map under mulbasedatavalue in the row's basedata info JSON, then, if ids are
     * present, loads those records of the entity named by "number" and shows their localized names
     * joined by ";", using the pk when a record has no name. For example, ids [1,2] with names A
     * and B show "A;B".
     */
    private void fillMulBasedataInfo(Map<String, Object> baseDataValueMap, String baseDataInfoDef, int entryIndex) {
        Object number = baseDataValueMap.get("number");
        List<Object> ids = (List<Object>) baseDataValueMap.get("ids");
        Map<String, Object> baseDataInfoDefMap = SerializationUtils.fromJsonString(baseDataInfoDef, Map.class);
        //默认值
        baseDataInfoDefMap.put(MULBASEDATAVALUE, baseDataValueMap);
        //为了把基础资料类型的默认值mapJson，重新赋值给BASEDATAINFO
        getModel().setValue(BASEDATAINFO, SerializationUtils.toJsonString(baseDataInfoDefMap), entryIndex);
        //ids可能不存在这个key，所以需要判断
        if (ids != null && !ids.isEmpty()) {
            //参数值是基础资料类型的，取基础资料的名称; 这里说明一下name是本地化的，不能直接取
            DynamicObject[] loadMulBasedataObj = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType((String) number));
            if (loadMulBasedataObj != null) {
                List<String> paramValueList = new ArrayList<>(8);
                for (DynamicObject dynamicObject : loadMulBasedataObj) {
                    ILocaleString name = dynamicObject.getLocaleString(NAME);
                    if (name != null) {
                        paramValueList.add(name.getLocaleValue());
                    } else {
                        paramValueList.add((String) dynamicObject.getPkValue());
                    }
                }
                //基础资料按;分割
                String paramValue = String.join(";", paramValueList);
                //参数值文本显示
                getModel().setValue(PARAMVALUE, paramValue, entryIndex);
            }
        }
    }


    /**
     * Single-record form: stores the map under basedatavalue, and when an id is present loads that
     * record of the entity named by "number" and shows its localized name; without an id the shown
     * value stays as it was.
     */
    private void fillBasedataInfo(Map<String, Object> baseDataValueMap, String baseDataInfoDef, int entryIndex) {
        Object number = baseDataValueMap.get("number");
        Object id = baseDataValueMap.get("id");
        Map<String, Object> baseDataInfoDefMap = SerializationUtils.fromJsonString(baseDataInfoDef, Map.class);
        //默认值
        baseDataInfoDefMap.put(BASEDATAVALUE, baseDataValueMap);
        //为了把基础资料类型的默认值mapJson，重新赋值给BASEDATAINFO
        getModel().setValue(BASEDATAINFO, SerializationUtils.toJsonString(baseDataInfoDefMap), entryIndex);
        //id可能不存在这个key，所以需要判断
        if (id != null) {
            //参数值是基础资料类型的，取基础资料的名称; 这里说明一下name是本地化的，不能直接取
            DynamicObject baseDataValueDy = BusinessDataServiceHelper.loadSingle(id, (String) number);
            ILocaleString name = baseDataValueDy.getLocaleString(NAME);
            //参数值文本显示
            getModel().setValue(PARAMVALUE, name.getLocaleValue(), entryIndex);
        }
    }


    /**
     * Before binding, the run-mode combo is filled from the selected task class's route modes, and
     * in runmode "2" the sharding panel is shown and its rows are loaded from params.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String params = (String) getModel().getValue("params");

        String runmode = (String) getModel().getValue(RUNMODE);
        DynamicObject dynamicObject = (DynamicObject) getModel().getValue(TASKCLASSNAME);

        if (dynamicObject != null) {
            TaskType taskType = getTaskType(dynamicObject);
            List<ComboItem> items = getRunMode(taskType, dynamicObject.getString(CLASSNAME));
            ComboEdit runMode = this.getView().getControl(RUNMODE);
            runMode.setComboItems(items);
        }

        if (StringUtils.equals(NUM_TWO, runmode)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"shardingparam"});
            setShareParam(params);
        }
    }

    /**
     * Reads SHAREPARAMS from the params JSON. A JSON array is parsed as ShardingParam items; if
     * that fails, the value is read as an object whose entries become name/value pairs, so
     * {"a":"x>1"} gives one row named a with condition x>1. Items replace the rows of
     * sh_entryentity, with seq counted from 1.
     */
    private void setShareParam(String params) {

        if (StringUtils.isNotBlank(params)) {
            Map paramMap = JSON.parseObject(params, Map.class);
            String shareParam = (String) paramMap.get(SHAREPARAMS);
            if (StringUtils.isNotBlank(shareParam)) {
                List<ShardingParam> shareParamList = new ArrayList<>();
                try {
                    shareParamList = JSON.parseArray(shareParam, ShardingParam.class);
                } catch (Exception e) {
                    HashMap<String, String> shareParamMap = JSON.parseObject(shareParam, HashMap.class);
                    for (Map.Entry<String, String> entry : shareParamMap.entrySet()) {
                        shareParamList.add(new ShardingParam(entry.getKey(), entry.getValue()));
                    }
                }
                DynamicObjectCollection shardingRows = getModel().getEntryEntity(SH_ENTRYENTITY);
                shardingRows.clear();
                int index = 0;
                for (ShardingParam shardingParam : shareParamList) {
                    DynamicObject row = shardingRows.addNew();
                    row.set("seq", index + 1);
                    row.set(SHARENAME, shardingParam.getName());
                    row.set(SHARECONDITION, shardingParam.getValue());
                    index++;
                }
            }

        }
    }

    /**
     * 获取所有启用的语言
     *
     * @return List<ComboItem> 所有启用的语言
     */
    private List<ComboItem> getAllLang() {
        List<ComboItem> comboItems = new ArrayList<>(6);
        for (EnabledLang lang : InteServiceHelper.getEnabledLang()) {
            ComboItem item = new ComboItem();
            item.setValue(lang.getNumber());
            item.setCaption(new LocaleString(lang.getName()));
            comboItems.add(item);
        }
        return comboItems;
    }

    /**
     * Returns strategy items for a runorder code and also sets runconcurrent and the strategy
     * field's visibility. "1" hides strategy, sets runconcurrent to "1" and returns an empty list;
     * "0" offers "2" only when the task type is unknown or can stop, always offers "1", shows
     * strategy and sets "0"; any other code offers only "0" and sets "1".
     */
    private List<ComboItem> getStrategy(String runOrder) {

        List<ComboItem> strategys = new ArrayList<>();
        switch (runOrder) {
            case NUM_ONE:
                //隐藏策略
                this.getView().setVisible(Boolean.FALSE, new String[]{STRATEGY});
                getModel().setValue(RUNCONCURRENT, NUM_ONE);
                break;
            case NUM_ZERO:
                // Uses the currently selected task class; with none selected the task type is null
                // and "2" stays on offer.
                TaskType taskType = getTaskType();
                //查找支持停止
                if (taskType == null || taskType.isCanStop()) {
                    strategys.add(new ComboItem(new LocaleString(ResManager.loadKDString("\u8986\u76d6\u524d\u4e00\u4efb\u52a1", "JobPlugin_11", BOS_SCHEDULE_FORMPLUGIN)), NUM_TWO));
                }
                strategys.add(new ComboItem(new LocaleString(ResManager.loadKDString("\u7b49\u5f85\u524d\u4e00\u4efb\u52a1\u6267\u884c\u5b8c\u6bd5", "JobPlugin_10", BOS_SCHEDULE_FORMPLUGIN)), NUM_ONE));
                this.getView().setVisible(Boolean.TRUE, new String[]{STRATEGY});
                getModel().setValue(RUNCONCURRENT, NUM_ZERO);
                break;
            default:
                strategys.add(new ComboItem(new LocaleString(ResManager.loadKDString("\u5e76\u53d1\u6267\u884c", "JobPlugin_9", BOS_SCHEDULE_FORMPLUGIN)), NUM_ZERO));
                getModel().setValue(RUNCONCURRENT, NUM_ONE);
                break;
        }
        return strategys;
    }


    /**
     * Only the save operation is handled. Field checks run first, then the parameter JSON is
     * built; either failing cancels the save before the model is changed.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if (args.getSource() instanceof AbstractOperate) {
            AbstractOperate oper = (AbstractOperate) args.getSource();
            if (oper.getOperateKey().equals("save")) {
                if (!saveValid()) {
                    args.cancel = true;
                    return;
                }
                // validParam must run before params is overwritten below, because rows marked
                // unchanged read their values from the current params.
                String paramStr = validParam();
                if (StringUtils.isBlank(paramStr)) {
                    args.cancel = true;
                    return;
                }
                IDataModel dataModel = getModel();
                // Empty timeout and retry counts are stored as 0.
                if (dataModel.getValue(TIMEOUT) == null) {
                    dataModel.setValue(TIMEOUT, 0);
                }
                if (dataModel.getValue(RETRYTIME) == null) {
                    dataModel.setValue(RETRYTIME, 0);
                }
                // The new JSON replaces params, and the sharding rows are then filled again from
                // it.
                dataModel.setValue("params", paramStr);
                // 设置分片参数
                setShareParam(paramStr);
                //没有消息通知分录时，清空旧的通知字段
                DynamicObjectCollection msgNotifyCollection = dataModel.getEntryEntity(MSG_NOTIFY_ENTITY);
                // With no notification rows, the flat notify fields are cleared, so bindMsgnotify
                // will not create a row from them on the next load.
                if (CollectionUtils.isEmpty(msgNotifyCollection)) {
                    getModel().setValue("failnotify", false);
                    getModel().setValue("successnotify", false);
                    getModel().setValue("overtime", false);
                    getModel().setValue("aborted", false);
                    getModel().setValue("notifytype", "");
                    getModel().setValue("msgcontent", "");
                    getModel().setValue("jobmsgreceiver", null);
                }
                dataModel.updateCache();
            }
        }

    }

    /**
     * Returns the new params JSON, or a blank string after showing a message when a check fails;
     * beforeDoOperation cancels the save on a blank result, so every failure path must return
     * blank.
     */
    private String validParam() {
        String paramStr = "";
        IDataModel dataModel = getModel();
        DynamicObjectCollection paramRows = dataModel.getEntryEntity(ENTRYENTITY);
        DynamicObjectCollection shardingRows = dataModel.getEntryEntity(SH_ENTRYENTITY);
        Map<String, Object> params = new HashMap<>(16);
        //得到旧params，用来对比新params
        Object oldParamStr = dataModel.getValue("params");
        Map<String, Object> oldParams = new HashMap<>();
        if (StringUtils.isNotBlank(oldParamStr)) {
            try {
                oldParams = SerializationUtils.fromJsonString(oldParamStr.toString(), Map.class);
            } catch (Exception e) {
                //解析异常，默认使用空map
                log.error("\u8c03\u5ea6\u4f5c\u4e1a\u53c2\u6570\u5f02\u5e38, params : {}", oldParamStr, e);
            }
        }
        // Parameters are collected into a map keyed by name, so rows sharing a name overwrite each
        // other and the last one wins.
        if (paramRows != null && !paramRows.isEmpty()) {
            for (DynamicObject paramObj : paramRows) {

                // The first row with a blank name stops validation with an error.
                boolean paramNameNotNull = paramObj.getString(PARAM_NAME) != null && paramObj.getString(PARAM_NAME).trim().length() > 0;
                if (!paramNameNotNull) {
                    getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u201c\u53c2\u6570\u540d\u79f0\u201d\u3002", "JobPlugin_22", BOS_SCHEDULE_FORMPLUGIN));
                    return paramStr;
                }
                // A required row with a blank value fails, except when its type code is "8".
                if (paramObj.getBoolean(MUST) && !ParamTypeEnum.BASEDATA.getParamType().equals(paramObj.get(PARAMTYPE)) && StringUtils.isBlank(paramObj.getString(PARAMVALUE))) {
                    getView().showErrorNotification(String.format(ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u201c\u53c2\u6570%s\u201d\u7684\u9ed8\u8ba4\u503c\u3002", "JobPlugin_23", BOS_SCHEDULE_FORMPLUGIN), paramObj.getString(PARAM_NAME)));
                    return paramStr;
                }
                Object paramType = paramObj.get(PARAMTYPE);
                //基础资料和多基础资料类型的特殊处理
                if (ParamTypeEnum.BASEDATA.getParamType().equals(paramType) || ParamTypeEnum.MULBASEDATA.getParamType().equals(paramType)) {
                    Map<String, Object> basedataValue = null;
                    //判读是否为空默认值
                    if (StringUtils.isBlank(paramObj.getString(BASEDATAINFO))) {
                        //校验必填项
                        if (paramObj.getBoolean(MUST)) {
                            getView().showErrorNotification(String.format(ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u201c\u53c2\u6570%s\u201d\u7684\u9ed8\u8ba4\u503c\u3002", "JobPlugin_23", BOS_SCHEDULE_FORMPLUGIN), paramObj.getString(PARAM_NAME)));
                            return paramStr;
                        }
                    } else {
                        Map basedataInfoMap = SerializationUtils.fromJsonString(paramObj.getString(BASEDATAINFO), Map.class);
                        if (ParamTypeEnum.BASEDATA.getParamType().equals(paramType)) {
                            //校验必填项
                            if (paramObj.getBoolean(MUST)) {
                                Map basedataDefMap = (Map) basedataInfoMap.get(BASEDATAVALUE);
                                if (basedataDefMap != null && basedataDefMap.get("id") == null) {
                                    getView().showErrorNotification(String.format(ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u201c\u53c2\u6570%s\u201d\u7684\u9ed8\u8ba4\u503c\u3002", "JobPlugin_23", BOS_SCHEDULE_FORMPLUGIN), paramObj.getString(PARAM_NAME)));
                                    return paramStr;
                                }
                            }
                            basedataValue = (Map) basedataInfoMap.get(BASEDATAVALUE);
                        } else {
                            basedataValue = (Map) basedataInfoMap.get(MULBASEDATAVALUE);
                            //校验必填项
                            if (paramObj.getBoolean(MUST) && basedataValue != null && basedataValue.get("ids") == null) {
                                getView().showErrorNotification(String.format(ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u201c\u53c2\u6570%s\u201d\u7684\u9ed8\u8ba4\u503c\u3002", "JobPlugin_23", BOS_SCHEDULE_FORMPLUGIN), paramObj.getString(PARAM_NAME)));
                                return paramStr;
                            }
                        }
                    }
                    if (basedataValue == null) {
                        basedataValue = Collections.emptyMap();
                    }
                    //基础资料和多基础资料类型的value值统一处理成json
                    params.put(paramObj.getString(PARAM_NAME), JSONObject.toJSONString(basedataValue));
                } else {
                    String value = paramObj.getString(PARAMVALUE);
                    //参数值没有被手动更改过，取老值
                    boolean unchanged = paramObj.getBoolean(PARAMVALUE_ORIGINSIGN);
                    if (unchanged) {
                        params.put(paramObj.getString(PARAM_NAME), oldParams.get(paramObj.getString(PARAM_NAME)));
                    }
                    //参数值被修改过，取当前值
                    else {
                        params.put(paramObj.getString(PARAM_NAME), value);
                    }
                }
            }
        }
        // In runmode "2" there must be one to five sharding rows, each with a condition; they are
        // stored as a JSON array under SHAREPARAMS. Runmode "2" with no rows fails, and other
        // modes add no sharding data.
        if (StringUtils.equals(NUM_TWO, (String) getModel().getValue(RUNMODE)) && shardingRows != null && shardingRows.size() > 0) {
            List<ShardingParam> shareParamList = new ArrayList<>(10);
            if (shardingRows.size() > 5) {
                getView().showErrorNotification(ResManager.loadKDString("\u5206\u7247\u53c2\u6570\u6700\u591a\u53ea\u80fd\u8bbe\u7f6e5\u4e2a\u3002", "JobPlugin_25", BOS_SCHEDULE_FORMPLUGIN));
                return paramStr;
            }
            for (DynamicObject dyo : shardingRows) {

                ShardingParam shardingParam = new ShardingParam();
                String sharename = dyo.getString(SHARENAME);
                String sharecondition = dyo.getString(SHARECONDITION);
                shardingParam.setName(sharename);
                if (StringUtils.isBlank(sharecondition)) {
                    getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u201c\u5206\u7247\u6761\u4ef6\u201d\u3002", "JobPlugin_18", BOS_SCHEDULE_FORMPLUGIN));
                    return paramStr;
                }
                shardingParam.setValue(sharecondition);
                shareParamList.add(shardingParam);
            }
            params.put(SHAREPARAMS, JSON.toJSONString(shareParamList));
        } else if (StringUtils.equals(NUM_TWO, (String) getModel().getValue(RUNMODE))) {
            getView().showErrorNotification(ResManager.loadKDString("\u4efb\u52a1\u5206\u7247\u6a21\u5f0f\u4e0b\u5206\u7247\u53c2\u6570\u5fc5\u586b\u9879\u3002", "JobPlugin_17", BOS_SCHEDULE_FORMPLUGIN));
            return paramStr;
        }
        // The whole serialized JSON is limited to 4000 characters; a longer one shows a message
        // and returns blank.
        paramStr = JSON.toJSONString(params);
        if (paramStr.length() > 4000) {
            getView().showMessage(ResManager.loadKDString("\u53c2\u6570\u5185\u5bb9\u5927\u4e8e4000\u5b57\u7b26\uff0c\u8bf7\u4fee\u6539\u3002", "JobPlugin_4", BOS_SCHEDULE_FORMPLUGIN));
            return "";
        }
        return paramStr;
    }

    /**
     * Runs every check without stopping at the first failure, so several messages can appear at
     * once, and returns false if any check failed.
     */
    private boolean saveValid() {
        boolean valid = true;
        String blankField = checkBlank();
        if (StringUtils.isNotEmpty(blankField)) {
            getView().showTipNotification(String.format(ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u201c%s\u201d\u3002", "JobPlugin_3", BOS_SCHEDULE_FORMPLUGIN), blankField));
            valid = false;
        }
        StringBuilder errMessage = new StringBuilder();
        if (!checkTask(errMessage)) {
            getView().showErrorNotification(String.format(ResManager.loadKDString("%s\u7c7b\u7684\u6240\u5c5e\u5e94\u7528\u4e3a\u7a7a\uff0c\u8bf7\u586b\u5199\u6240\u5c5e\u5e94\u7528\u518d\u4fdd\u5b58\u3002", "JobPlugin_8", BOS_SCHEDULE_FORMPLUGIN), errMessage.toString()));
            valid = false;
        }

        // generateNumber may rewrite the number here, so the uniqueness query below checks the
        // final number, prefix and suffix included.
        String errMsg = generateNumber();
        if (StringUtils.isNotBlank(errMsg)) {
            getView().showErrorNotification(errMsg);
            valid = false;
        }

        // When editing, the uniqueness check leaves out the record's own id; for a new record only
        // the number filter is used.
        Object id = getModel().getValue("id");
        QFilter idFilter = null;
        if (StringUtils.isNotBlank(id)) {
            idFilter = new QFilter("id", "!=", id);
        }
        Object number = getModel().getValue(NUMBER);
        QFilter q1 = new QFilter(NUMBER, "=", number);

        QFilter[] filters;
        if (idFilter != null) {
            filters = new QFilter[]{idFilter, q1};
        } else {
            filters = new QFilter[]{q1};
        }
        boolean exists = QueryServiceHelper.exists("sch_job", filters);
        if (exists) {
            getView().showErrorNotification(ResManager.loadKDString("\u7f16\u7801\u5df2\u7ecf\u5b58\u5728\u3002", "JobPlugin_7", BOS_SCHEDULE_FORMPLUGIN));
            valid = false;
        }

        // Timeout must not be negative; retry count must be between 0 and 10 inclusive.
        if (StringUtils.isNotBlank(getModel().getValue(TIMEOUT)) && (int) getModel().getValue(TIMEOUT) < 0) {
            getView().showTipNotification(String.format(ResManager.loadKDString("\u8d85\u65f6\u65f6\u95f4\u8bf7\u8f93\u5165\u5927\u4e8e0\u7684\u6b63\u6574\u6570\u3002", "JobPlugin_28", BOS_SCHEDULE_FORMPLUGIN), errMessage.toString()));
            valid = false;
        }
        if (StringUtils.isNotBlank(getModel().getValue(RETRYTIME)) && (((int) getModel().getValue(RETRYTIME) < 0 ||
                (int) getModel().getValue(RETRYTIME) > 10))) {
            getView().showTipNotification(String.format(ResManager.loadKDString("\u5931\u8d25\u91cd\u8bd5\u8bf7\u8f93\u5165\u5927\u4e8e0\u4e14\u5c0f\u4e8e\u7b49\u4e8e10\u7684\u6b63\u6574\u6570\u3002", "JobPlugin_29", BOS_SCHEDULE_FORMPLUGIN), errMessage.toString()));
            valid = false;
        }

        // Run-mode compatibility is checked only when a task class is selected, which needs
        // another remote task-type lookup.
        if (getModel().getValue(TASKCLASSNAME) != null && !checkRunMode()) {
            getView().showErrorNotification(ResManager.loadKDString("\u6267\u884c\u7a0b\u5e8f\u548c\u6267\u884c\u6a21\u5f0f\u4e0d\u5339\u914d\u3002", "JobPlugin_19", BOS_SCHEDULE_FORMPLUGIN));
            valid = false;
        }


        return valid;
    }

    /**
     * Reloads the selected task definition from sch_taskdefine to read its current appid; a blank
     * appid fails and puts the class name into errMsg for the message. When no task class is
     * selected the check passes.
     */
    private boolean checkTask(StringBuilder errMsg) {
        DynamicObject obj = this.getView().getModel().getDataEntity();
        if (obj.getDynamicObject(TASKCLASSNAME) == null) {
            return true;
        }
        Object pkId = obj.getDynamicObject(TASKCLASSNAME).getPkValue();
        DynamicObject dob = BusinessDataServiceHelper.loadSingle(String.valueOf(pkId), "sch_taskdefine");
        String appid = dob.getString(APPID);
        String classname = dob.getString(CLASSNAME);
        if (StringUtils.isBlank(appid)) {
            errMsg.append(classname);
            return false;
        }
        return true;
    }

    /**
     * When isKingdee is true the number is made to end with "_SKDJ_S": "X" becomes "X_SKDJ_S",
     * "X_SKDJ" becomes "X_SKDJ_S", and a number that already ends that way is left unchanged.
     * Otherwise it is made to end with "_SKDJ" the same way.
     */
    private String addNumberSuffix(String number, boolean isKingdee) {
        if (isKingdee) {
            if (!number.endsWith(SKDJ + "_S")) {
                if (number.endsWith(SKDJ)) {
                    number += "_S";
                } else {
                    number += SKDJ + "_S";
                }
            }
        } else {
            if (!number.endsWith(SKDJ)) {
                number += SKDJ;
            }
        }
        return number;
    }

    /**
     * Normalizes the number before save: adds appid and "_" in front unless already there, applies
     * addNumberSuffix, and compares the result with the number property's max length. For example,
     * appid "abc" and number "job1" give "abc_job1" before the suffix. Too long returns a message
     * with the excess count and leaves the stored number unchanged; any exception is logged and
     * counts as success.
     */
    private String generateNumber() {
        String errMsg = "";
        try {
            // isKingdee is true only when the developer info equals that one literal string.
            boolean isKingdee = AppMetaServiceHelper.getDeveloperInfo() != null && AppMetaServiceHelper.getDeveloperInfo().equals("kingdee");
            DynamicObject obj = this.getView().getModel().getDataEntity();
            String number = obj.getString(NUMBER);

            DynamicObject dynamicObject = (DynamicObject) getModel().getValue(TASKCLASSNAME);
            String appId = null;
            if (dynamicObject != null) {
                appId = dynamicObject.getString(APPID);
            }
            if (StringUtils.isNotBlank(appId) && !number.startsWith(appId + "_")) {
                number = appId + "_" + number;
            }

            TextProp numberProp = (TextProp) obj.getDataEntityType().getProperties().get(NUMBER);
            // 40 is used only when the number property is not found on the entity type.
            int length = 40;
            if (numberProp != null) {
                length = numberProp.getMaxLenth();
            }

            number = addNumberSuffix(number, isKingdee);

            if (number.length() > length) {
                errMsg = String.format(ResManager.loadKDString("\u7f16\u7801\u957f\u5ea6\u8d85\u8fc7\u9650\u5236,\u8bf7\u51cf\u5c11%s\u5b57\u7b26\u3002", "JobPlugin_30", BOS_SCHEDULE_FORMPLUGIN), number.length() - length);
                return errMsg;
            }

            // The adjusted number is written to the data entity and the field is refreshed, so the
            // number that is saved is the one shown.
            obj.set(NUMBER, number);
            this.getView().updateView(NUMBER);
        } catch (Exception e) {
            log.error("schedulejob_generatenumber_error:{}", e.getMessage());
        }
        return errMsg;
    }

    /**
     * Returns the display name of the first blank required field in this order: number, name,
     * run-as user, task class (blank only if both task class and classname are blank), and
     * strategy (only when the form has that control). Returns an empty string when all are filled.
     */
    private String checkBlank() {
        DynamicObject obj = this.getView().getModel().getDataEntity();
        BasedataEntityType entityType = (BasedataEntityType) obj.getDataEntityType();
        if (StringUtils.isBlank(obj.getString(NUMBER))) {
            return appendBlankField(entityType, NUMBER);
        } else if (StringUtils.isBlank(obj.getString(NAME))) {
            return appendBlankField(entityType, NAME);
        } else if (StringUtils.isBlank(obj.getString(RUNBY_USER))) {
            return appendBlankField(entityType, RUNBY_USER);
        } else if ((StringUtils.isBlank(obj.getString(TASKCLASSNAME)) && StringUtils.isBlank(obj.getString(CLASSNAME)))) {
            return appendBlankField(entityType, TASKCLASSNAME);
        } else if ((getView().getControl(STRATEGY) != null && StringUtils.isBlank(obj.getString(STRATEGY)))) {
            return appendBlankField(entityType, STRATEGY);
        } else {
            return "";
        }
    }


    /**
     * Uses the field key when the property or its display name is missing.
     */
    private String appendBlankField(BasedataEntityType entityType, String fieldKey) {
        IDataEntityProperty property = entityType.findProperty(fieldKey);
        if (property != null) {
            return property.getDisplayName() != null ? property.getDisplayName().getLocaleValue() : fieldKey;
        }
        return fieldKey;
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String proName = e.getProperty().getName();
        IDataModel model = this.getModel();
        // When the task class changes: appid is synced, classname becomes a single space if the
        // class was cleared, otherwise the run-mode and strategy items are rebuilt, classname is
        // copied, the parameter grid is replaced with the new definition's defaults and canstop is
        // reset.
        if (TASKCLASSNAME.equals(proName)) {
            DynamicObject taskclassname = (DynamicObject) model.getDataEntity().get(TASKCLASSNAME);
            if (taskclassname != null) {
                String appid = (String) taskclassname.get(APPID);
                if (StringUtils.isNotBlank(appid)) {
                    getModel().setValue(APPID, appid);
                } else {
                    getModel().setValue(APPID, "");
                }
            } else {
                getModel().setValue(APPID, "");
            }
            if (taskclassname == null) {
                getModel().setValue(CLASSNAME, " ");
                return;
            }
            TaskType taskType = getTaskType(taskclassname);
            ComboEdit runMode = this.getView().getControl(RUNMODE);
            List<ComboItem> items = getRunMode(taskType, taskclassname.getString(CLASSNAME));
            runMode.setComboItems(items);
            if (items.size() > 0) {
                runMode.selectedStore(items.get(0));
                getModel().setValue(RUNMODE, NUM_ZERO);
            }

            // Strategy items are rebuilt only for runorder "0", because they depend on whether the
            // new task type can stop.
            if (StringUtils.equals(NUM_ZERO, (String) getModel().getValue(RUNORDER))) {
                ComboEdit strategys = this.getView().getControl(STRATEGY);
                if (strategys != null) {
                    List<ComboItem> comboItems = getStrategy(NUM_ZERO);
                    strategys.setComboItems(comboItems);
                    strategys.selectedStore(comboItems.size() > 0 ? comboItems.get(0) : null);
                }
            }
            getModel().setValue(CLASSNAME, taskclassname.get(CLASSNAME));
            setEntryParam();
            getModel().setValue(CANSTOP, false);
        }

        // A runorder change rebuilds the strategy list and copies the order into runconcurrent:
        // "1" gives "1", anything else "0".
        if (RUNORDER.equals(proName)) {
            String runOrder = String.valueOf(model.getValue(RUNORDER));
            ComboEdit strategys = this.getView().getControl(STRATEGY);
            if (strategys != null) {
                strategys.setComboItems(getStrategy(runOrder));
            }

            if (StringUtils.equals(NUM_ONE, runOrder)) {
                getModel().setValue(RUNCONCURRENT, NUM_ONE);
            } else {
                getModel().setValue(RUNCONCURRENT, NUM_ZERO);
            }
        }

        // Timeout and retry checks here only show a tip; saveValid is what blocks the save.
        if (TIMEOUT.equals(proName)) {
            if (StringUtils.isNotBlank(model.getValue(TIMEOUT)) && (int) model.getValue(TIMEOUT) < 0) {
                this.getView().showTipNotification(ResManager.loadKDString("\u8d85\u65f6\u65f6\u95f4\u8bf7\u8f93\u5165\u5927\u4e8e0\u7684\u6b63\u6574\u6570\u3002",
                        "JobPlugin_28", BOS_SCHEDULE_FORMPLUGIN));
            }
        }

        if (RETRYTIME.equals(proName)) {
            if (StringUtils.isNotBlank(model.getValue(RETRYTIME)) && ((int) model.getValue(RETRYTIME) < 0 ||
                    (int) model.getValue(RETRYTIME) > 10)) {
                this.getView().showTipNotification(ResManager.loadKDString("\u5931\u8d25\u91cd\u8bd5\u8bf7\u8f93\u5165\u5927\u4e8e0\u4e14\u5c0f\u4e8e\u7b49\u4e8e10\u7684\u6b63\u6574\u6570\u3002",
                        "JobPlugin_29", BOS_SCHEDULE_FORMPLUGIN));
            }
        }
        // Leaving sharding mode hides the sharding panel and switches the form to tab tabpageap2.
        if (RUNMODE.equals(proName)) {
            if (StringUtils.equals(NUM_TWO, (String) model.getValue(RUNMODE))) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"shardingparam"});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{"shardingparam"});
                Tab tab = this.getControl("tabap");
                tab.activeTab("tabpageap2");
            }
        }

        // Turning canstop on needs a selected task class whose task type can stop; otherwise it is
        // turned back off with an error.
        if (CANSTOP.equals(proName) && (Boolean) model.getValue(CANSTOP)) {
            DynamicObject dynamicObject = (DynamicObject) getModel().getValue(TASKCLASSNAME);
            if (dynamicObject == null) {
                getModel().setValue(CANSTOP, false);
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("\u8bf7\u9009\u62e9\u6267\u884c\u7a0b\u5e8f\u540e\u518d\u64cd\u4f5c\u3002", "JobPlugin_21", BOS_SCHEDULE_FORMPLUGIN)));
                return;
            }

            TaskType taskType = getTaskType(dynamicObject);
            if (!taskType.isCanStop()) {
                getModel().setValue(CANSTOP, false);
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("%s\u672a\u5b9e\u73b0StopTask\u63a5\u53e3\u3002", "JobPlugin_20", BOS_SCHEDULE_FORMPLUGIN), dynamicObject.getString(CLASSNAME)));
            }
        }

        //切换参数类型时，下面字段不应再有值
        if (PARAMTYPE.equals(proName)) {
            // Changing a row's type clears its value; for types other than "8", non-blank basedata
            // info is also reset to a single space along with the value.
            getModel().setValue(PARAMVALUE, "");
            //不是基础资料且基础资料信息不为空时，才需要重置
            if (!ParamTypeEnum.BASEDATA.getParamType().equals(getModel().getValue(PARAMTYPE))) {
                if (StringUtils.isNotBlank(getModel().getValue(BASEDATAINFO))) {
                    getModel().setValue(BASEDATAINFO, " ");
                    getModel().setValue(PARAMVALUE, " ");
                }
            }
        }

        //参数值被清空时，同步清除基础资料信息中的值
        if (PARAMVALUE.equals(proName)) {
            // Acts only when a value goes from non-blank to blank: the row's basedata info then
            // loses id (single) or ids (multi), so validParam no longer sends the old selection.
            ChangeData changeData = e.getChangeSet()[0];
            if (StringUtils.isNotBlank(changeData.getOldValue()) && StringUtils.isBlank(changeData.getNewValue())) {
                DynamicObjectCollection entryEntitys = getModel().getEntryEntity(ENTRYENTITY);
                DynamicObject dynamicObject = entryEntitys.get(changeData.getRowIndex());
                String paramType = dynamicObject.getString(PARAMTYPE);
                //基础资料类型需要去掉基础资料值的id
                if (ParamTypeEnum.BASEDATA.getParamType().equals(paramType)) {
                    // A single-basedata row with blank info is just set to "" and the handler
                    // returns, skipping the flag reset at the end of this method.
                    if (StringUtils.isBlank(dynamicObject.getString(BASEDATAINFO))) {
                        dynamicObject.set(BASEDATAINFO, "");
                        return;
                    } else {
                        Map basedataInfo = SerializationUtils.fromJsonString(dynamicObject.getString(BASEDATAINFO), Map.class);
                        Map basedatadefvalue = (Map) basedataInfo.get(BASEDATAVALUE);
                        if (basedatadefvalue != null) {
                            basedatadefvalue.remove("id");
                        }
                        dynamicObject.set(BASEDATAINFO, JSONObject.toJSONString(basedataInfo));
                    }
                } else if (ParamTypeEnum.MULBASEDATA.getParamType().equals(paramType)) {
                    //去掉里面的ids
                    String mulBaseDataInfoStr = dynamicObject.getString(BASEDATAINFO);
                    if (StringUtils.isNotBlank(mulBaseDataInfoStr)) {
                        Map<String, Object> mulBaseDataInfo = SerializationUtils.fromJsonString(mulBaseDataInfoStr, Map.class);
                        Map<String, Object> mulBasedataValue = (Map<String, Object>) mulBaseDataInfo.get(MULBASEDATAVALUE);
                        if (mulBasedataValue != null) {
                            mulBasedataValue.remove("ids");
                        }
                        dynamicObject.set(BASEDATAINFO, SerializationUtils.toJsonString(mulBaseDataInfo));
                    }
                }
            }

        }


        //参数值和参数名称有变化，不再沿用保存的老值
        if (PARAMVALUE.equals(proName) || PARAM_NAME.equals(proName)) {
            // Every row in the change set is marked edited, so validParam sends its grid text
            // instead of the saved value.
            for (ChangeData changedData : e.getChangeSet()) {
                getModel().setValue(PARAMVALUE_ORIGINSIGN, false, changedData.getRowIndex());
            }
        }
    }


    /**
     * 设置参数列表， 内置参数
     */
    private void setEntryParam() {
        List<Map<String, Object>> jobParams = getTaskParams();
        IDataModel model = this.getModel();
        model.beginInit();
        model.deleteEntryData(ENTRYENTITY);
        int i = 0;
        if (!CollectionUtils.isEmpty(jobParams)) {
            model.batchCreateNewEntryRow(ENTRYENTITY, jobParams.size());
            for (Map<String, Object> jobParam : jobParams) {
                model.setValue(PARAM_NAME, jobParam.get(PARAM_NAME), i);
                model.setValue(PARAM_DESC, jobParam.get(PARAM_DESC), i);
                model.setValue(PARAMVALUE, jobParam.get(PARAMVALUE), i);
                model.setValue(MUST, jobParam.get(MUST), i);
                model.setValue(PARAMTYPE, jobParam.get(PARAMTYPE), i);
                model.setValue(BASEDATAINFO, jobParam.get(BASEDATAINFO), i);
                model.setValue(PARAMVALUE_ORIGINSIGN, false, i);
                i++;
            }
        }
        model.endInit();
        this.getView().updateView(ENTRYENTITY);
    }

    /**
     * Returns null when no task class is selected; getStrategy treats null as able to stop.
     */
    private TaskType getTaskType() {
        DynamicObject dynamicObject = (DynamicObject) getModel().getValue(TASKCLASSNAME);
        if (dynamicObject == null) {
            return null;
        }
        return getTaskType(dynamicObject);
    }

    /**
     * Plugin type "4" gets a local TaskType with only the RAMDOM route and makes no remote call.
     * Any other type asks SchTaskFormService on the owning app for the class's task type; a failed
     * call shows the error and returns an empty TaskType, which getRunMode turns into an empty
     * list.
     */
    private TaskType getTaskType(DynamicObject taskclassname) {
        String scriptType = (String) taskclassname.get("plugintype");

        // 脚本类插件只支持单机执行
        if ("4".equals(scriptType)) {
            TaskType taskType = new TaskType();
            taskType.getRouteModes().add(RouteMode.RAMDOM);
            return taskType;
        }

        String appId = taskclassname.getString(APPID);
        String className = taskclassname.getString(CLASSNAME);
        // A blank appId only shows an error; the remote call still runs with it.
        if (StringUtils.isBlank(appId)) {
            this.getView().showErrorNotification(ResManager.loadKDString("\u5e94\u7528id\u4e3a\u7a7a", "JobPlugin_32", BOS_SCHEDULE_FORMPLUGIN));
        }
        //bos及归属bos的应用统一按bos调用服务
        if (StringUtils.equalsIgnoreCase("bos", appId) || isBOSApp(appId)) {
            // The literal "bos", BOS runtime apps and the ids in bampMoveAppList are all served by
            // the "bos" service.
            appId = "bos";
        }

        TaskType taskType = null;
        try {
            taskType =
                    (TaskType) DispatchServiceHelper.invokeBOSService(appId, "SchTaskFormService", "getTaskType",
                            new Object[]{className});

        } catch (Exception e) {
            this.getView().showErrorNotification(e.getMessage());
            log.error("Schedule***job plugin find service error", e);
            taskType = new TaskType();
        }
        return taskType;
    }

    /**
     * True for admin or super users; userId must parse as a long.
     */
    private boolean hasPerm(String userId) {
        return PermissionServiceHelper.isAdminUser(Long.parseLong(userId))
                || PermissionServiceHelper.isSuperUser(Long.parseLong(userId));
    }

    /**
     * Applies to list-style selectors only. Filters are replaced on every open, so only the run-as
     * user selector for users without admin rights gets a filter, limited to the current user's
     * own id.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        RequestContext requestContext = RequestContext.get();

        FormShowParameter fsp = e.getFormShowParameter();
        if (fsp instanceof ListShowParameter) {
            ListShowParameter lsp = (ListShowParameter) fsp;

            List<QFilter> qList = new ArrayList<QFilter>();
            Object source = e.getSource();
//            非管理员的执行人只能选自己
            if ((source instanceof UserEdit) && !hasPerm(requestContext.getUserId())
                    && RUNBY_USER.equals(((UserEdit) e.getSource()).getKey())) {
                qList.add(new QFilter("id", "=", Long.parseLong(requestContext.getUserId())));
            }
            lsp.getListFilterParameter().setQFilters(qList);

            // For admin users, custom params widen the user and org lists, including the receiver
            // selector, and mark the task-class list for its admin-app filter.
            boolean isUser = isUserEdit(source);
//            管理员，特殊处理，可以看到所有用户的数据用来选中的录入
            if (PermissionServiceHelper.isAdminUser(requestContext.getCurrUserId())) {
                if (isUser) {
                    lsp.setCustomParam("isOrgBaseAdmin", true);
                    lsp.setCustomParam("externalUserType", "all");
                } else if ((source instanceof BasedataEdit) && TASKCLASSNAME.equals(((BasedataEdit) source).getKey())) {
                    lsp.setCustomParam("isFilterAdminApp", true);
                } else if ((source instanceof OrgEdit) && RUNBY_ORG.equals(((OrgEdit) source).getKey())) {
                    lsp.setCustomParam("isOrgBaseAdmin", true);
                }
            }
        }

    }

    /**
     * Treats the fmulmsgreceiver multi-select as a user selector, so the admin widening in
     * beforeF7Select also applies to it.
     */
    private boolean isUserEdit(Object source) {
        boolean isUser = source instanceof UserEdit;
        if (!isUser && (source instanceof MulBasedataEdit)) {
            MulBasedataEdit mulBasedataEdit = (MulBasedataEdit) source;
            String key = mulBasedataEdit.getKey();
            isUser = "fmulmsgreceiver".equals(key);
        }
        return isUser;
    }


    /**
     * A successful save runs refresh, which reloads the record and binds the form again.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        if (eventArgs.getSource() instanceof AbstractOperate) {
            AbstractOperate oper = (AbstractOperate) eventArgs.getSource();
            if (oper.getOperateKey().equals("save")) {
                OperationResult operationResult = eventArgs.getOperationResult();
                if (operationResult.isSuccess()) {
                    this.getView().invokeOperation("refresh");
                }
            }
        }
    }

    /**
     * Quick-adding a task class opens its form as a modal dialog.
     */
    @Override
    public void beforeQuickAddNew(BeforeQuickAddNewEvent beforeQuickAddNewEvent) {
        beforeQuickAddNewEvent.getShowParameter().getOpenStyle().setShowType(ShowType.Modal);
    }

    /**
     * Opens sch_job_param as a modal for the current row, passing the value, the type code, a JSON
     * list of editor sections to show and, for basedata types, the row's basedata info. Booleans
     * are passed as "1" when the value is "true", else "0"; an unknown or unhandled type stops
     * with an error.
     */
    @Override
    public void click(EventObject evt) {

        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        if (PARAMVALUE.equals(key)) {
            FormShowParameter parameter = new FormShowParameter();
            String paramTypeStr = (String) getModel().getValue(PARAMTYPE);
            ParamTypeEnum paramType = ParamTypeEnum.getParamType(paramTypeStr);
            // A blank or unknown type code maps to null here, and the dialog is not opened.
            if (paramType == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("\u5f53\u524d\u53c2\u6570\u7c7b\u578b\u4e3a\u7a7a\uff0c\u8bf7\u524d\u5f80\u5f00\u53d1\u5e73\u53f0\u7684\u6267\u884c\u7a0b\u5e8f\uff08sch_taskdefine\uff09\u4e2d\u7ef4\u62a4\u76f8\u5e94\u7c7b\u578b\u3002", "JobPlugin_35", BOS_SCHEDULE_FORMPLUGIN));
                return;
            }
            if (paramType == ParamTypeEnum.BOOLEAN) {
                parameter.setCustomParam("value", StringUtils.equals("true", (String) getModel().getValue(PARAMVALUE)) ? "1" : "0");
            } else {
                parameter.setCustomParam("value", getModel().getValue(PARAMVALUE));
            }
            switch (paramType) {
                case TEXT:
                    parameter.setCustomParam(VISIBLE, SerializationUtils.toJsonString(Collections.singletonList("texttype")));
                    break;
                case INTEGER:
                    parameter.setCustomParam(VISIBLE, SerializationUtils.toJsonString(Collections.singletonList("integertype")));
                    break;
                case LONG:
                    parameter.setCustomParam(VISIBLE, SerializationUtils.toJsonString(Collections.singletonList("biginttype")));
                    break;
                case DECIMAL:
                    parameter.setCustomParam(VISIBLE, SerializationUtils.toJsonString(Collections.singletonList("decimaltype")));
                    break;
                case DATE:
                    parameter.setCustomParam(VISIBLE, SerializationUtils.toJsonString(Collections.singletonList("datetype")));
                    break;
                case DATETIME:
                    parameter.setCustomParam(VISIBLE, SerializationUtils.toJsonString(Collections.singletonList("datetimetype")));
                    break;
                case TIME:
                    parameter.setCustomParam(VISIBLE, SerializationUtils.toJsonString(Collections.singletonList("timetype")));
                    break;
                case BOOLEAN:
                    parameter.setCustomParam(VISIBLE, SerializationUtils.toJsonString(Collections.singletonList("booleantype")));
                    break;
                case BASEDATA:
                    parameter.setCustomParam(VISIBLE, SerializationUtils.toJsonString(Arrays.asList("basedatatype", BASEDATAVALUE)));
                    String basedatainfo = (String) getModel().getValue(BASEDATAINFO);
                    parameter.setCustomParam(BASEDATAINFO, basedatainfo);
                    break;
                case MULBASEDATA:
                    parameter.setCustomParam(VISIBLE, SerializationUtils.toJsonString(Arrays.asList("basedatatype", MULBASEDATAVALUE)));
                    String mulBasedatainfo = (String) getModel().getValue(BASEDATAINFO);
                    parameter.setCustomParam(BASEDATAINFO, mulBasedatainfo);
                    break;
                default:
                    this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u53c2\u6570\u7c7b\u578b\u3002", "JobPlugin_33", BOS_SCHEDULE_FORMPLUGIN));
                    return;
            }

            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("sch_job_param");
            //标识为设置运行参数
            parameter.setCustomParam("isSetRunParam", "true");
            parameter.setCustomParam(PARAMTYPE, paramTypeStr);
            parameter.setCloseCallBack(new CloseCallBack(this, PARAMDEFCALLBACK));
            this.getView().showForm(parameter);
        }

    }

    /**
     * For basedata types, the returned map minus paramvalue and type becomes the row's basedata
     * info and paramvalue becomes the shown text; other types take only paramvalue. The info is
     * written before the value, so if the new value is blank the value-cleared handler strips id
     * or ids from the new info.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        if (PARAMDEFCALLBACK.equals(actionId)) {
            if (returnData != null) {
                Map<String, Object> dataMap = (Map<String, Object>) returnData;
                Object returnDataMap = dataMap.get("returnData");
                if (returnDataMap instanceof Map) {
                    Map param = (Map) returnDataMap;

                    String type = (String) param.get("type");
                    String paramValue = (String) param.get(PARAMVALUE);
                    //基础资料类型的默认值需要特殊处理
                    if ("basedata".equals(type) || "mulbasedata".equals(type)) {
                        param.remove(PARAMVALUE);
                        param.remove("type");
                        getModel().setValue(BASEDATAINFO, JSONObject.toJSONString(param));
                        getModel().setValue(PARAMVALUE, paramValue);
                    }
                    //其它类型的走通用逻辑
                    else {
                        getModel().setValue(PARAMVALUE, paramValue);
                        if (StringUtils.isBlank(getModel().getValue(PARAMVALUE))) {
                            getModel().setValue(PARAMVALUE, paramValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns each route mode of the task type into a combo item, in the task type's order: RAMDOM
     * gives "0", SHARDINGBROADCAST gives "1", SHARDINGTASK gives "2". With no modes it shows an
     * error for NOTASK or CLASSNOTFOUND and returns an empty list.
     */
    private List<ComboItem> getRunMode(TaskType taskType, String taskclassname) {
        List<ComboItem> runModes = new ArrayList<>();
        ComboItem comboItem0 = new ComboItem(new LocaleString(ResManager.loadKDString("\u5355\u673a\u6267\u884c", "JobPlugin_12", BOS_SCHEDULE_FORMPLUGIN)), "0");
        comboItem0.setId("0");
        comboItem0.setImageKey("0");
        ComboItem comboItem1 = new ComboItem(new LocaleString(ResManager.loadKDString("\u5e7f\u64ad\u5206\u7247", "JobPlugin_13", BOS_SCHEDULE_FORMPLUGIN)), "1");
        comboItem1.setId("1");
        ComboItem comboItem2 = new ComboItem(new LocaleString(ResManager.loadKDString("\u4efb\u52a1\u5206\u7247", "JobPlugin_14", BOS_SCHEDULE_FORMPLUGIN)), "2");
        comboItem2.setId("2");
        if (taskType.getRouteModes().size() == 0) {
            if (StringUtils.equals("NOTASK", taskType.getErrorMsg())) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("\u975e\u4efb\u52a1\u7c7b,%s\u672a\u7ee7\u627f\u81eaAbstractTask\u3002", "JobPlugin_15", BOS_SCHEDULE_FORMPLUGIN), taskclassname));
            } else if (StringUtils.equals("CLASSNOTFOUND", taskType.getErrorMsg())) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("\u672a\u627e\u5230\u4efb\u52a1\u7c7b: %s\u3002", "JobPlugin_16", BOS_SCHEDULE_FORMPLUGIN), taskclassname));
            }
        }
        for (RouteMode routeMode : taskType.getRouteModes()) {
            if (RouteMode.RAMDOM == routeMode) {
                runModes.add(comboItem0);
            }
            if (RouteMode.SHARDINGBROADCAST == routeMode) {
                runModes.add(comboItem1);
            }
            if (RouteMode.SHARDINGTASK == routeMode) {
                runModes.add(comboItem2);
            }
        }
        return runModes;
    }

    /**
     * Maps runmode back to a route mode in the same way and fails when the code is unknown or the
     * task type does not support that route mode.
     */
    private boolean checkRunMode() {
        RouteMode currentRouteMode = null;
        String runMode = (String) getModel().getValue(RUNMODE);
        if (StringUtils.equals(NUM_ZERO, runMode)) {
            currentRouteMode = RouteMode.RAMDOM;
        } else if (StringUtils.equals(NUM_ONE, runMode)) {
            currentRouteMode = RouteMode.SHARDINGBROADCAST;
        } else if (StringUtils.equals(NUM_TWO, runMode)) {
            currentRouteMode = RouteMode.SHARDINGTASK;
        }
        DynamicObject dynamicObject = (DynamicObject) getModel().getValue(TASKCLASSNAME);
        TaskType taskType = getTaskType(dynamicObject);
        if (currentRouteMode != null && taskType.getRouteModes().contains(currentRouteMode)) {
            return true;
        }
        return false;
    }

    /**
     * Any exception from the runtime check is logged as a warning and counted as not a BOS app.
     */
    private boolean isBOSApp(String appId) {
        try {
            return isBAMPMoveApp(appId) || BOSRuntime.isBOSApp(appId);
        } catch (Exception e) {
            log.warn("appId:{}", appId + e.getMessage());
            return false;
        }
    }

    //按bos应用处理的迁移应用
    private static Set bampMoveAppList = new HashSet<>(10);

    static {
        // App ids in this set are routed to the "bos" service in getTaskType, the same as BOS
        // runtime apps.
        bampMoveAppList.add("cts");
        bampMoveAppList.add("secm");
        bampMoveAppList.add("customize");
        bampMoveAppList.add("open");
        bampMoveAppList.add("sbd");
        bampMoveAppList.add("mpdm");
        bampMoveAppList.add("gmc");
    }

    private boolean isBAMPMoveApp(String bizappId) {
        return bampMoveAppList.contains(bizappId);
    }


}
