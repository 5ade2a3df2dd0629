/*
 * Lets a user enter one schedule job parameter value in a popup form and hands it back to the
 * parent form as a map. The caller passes custom params: visible control keys, a current value,
 * the parameter type and, for base data, a JSON description. afterCreateNewData shows the matching
 * controls, stores the one active control key in the page cache and restores an earlier base data
 * choice. For base data parameters, getEntityType and propertyChanged point the single- or
 * multi-select property at the entity picked in the type selector, with that entity number kept in
 * the page cache so a rebuilt form type still knows it. Confirm packs the value as text or as a
 * base data description; updateParamValue writes a value straight to the job parameter table.
 */
package kd.bos.schedule.formplugin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @description 调度参数值表单插件
 */
public class ScheduleJobParamPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Shared logger, used for clone failures in getEntityType and failed updates in
     * updateParamValue.
     */
    private static Log log = LogFactory.getLog(ScheduleJobParamPlugin.class);

    private static final String CONFIRM = "confirm";
    private static final String CANCEL = "cancel";
    /**
     * Page cache key holding the key of the single control whose value confirm returns; written in
     * afterCreateNewData and read in click.
     */
    private static final String PARAM_TAG = "param_tag";
    private static final String BASEDATAVALUE = "basedatavalue";
    private static final String MULBASEDATAVALUE = "mulbasedatavalue";
    private static final String BASEDATATYPE = "basedatatype";
    private static final String MULBASEDATATYPE = "mulbasedatatype";
    private static final String BASEDATAINFO = "basedatainfo";
    private static final String RETURNDATA = "returnData";
    /**
     * Used three ways: as a clickable control key, as the key of the returned display or text
     * value, and as the model field that closedCallBack fills.
     */
    private static final String PARAMVALUE = "paramvalue";
    private static final String PARAMTYPE = "paramtype";
    private static final String PARAMCALLBACK = "paramCallBack";
    /**编码，基础资料编码或基础资料所属基础资料类型编码*/
    private static final String NUMBER = "number";
    /**
     * Page cache key for the entity number of the chosen base data type. propertyChanged and the
     * bind methods write it, getEntityType reads it when no basedatainfo param was passed, and
     * confirm on a base data parameter removes it.
     */
    private static final String CACHE_KEY_BASE_ENTITY = "baseentitynumber";
    /**i18n用资源文件名称*/
    private static final String BOS_SCHEDULE_FORMPLUGIN = "bos-schedule-formplugin";

    /**
     * 监听器注册
     * @param eventObject e
     */
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The paramvalue click is registered, but click only acts on confirm and cancel keys.
        this.addClickListeners(new String[]{CONFIRM, CANCEL, PARAMVALUE});
        BasedataEdit basedataEdit = this.getView().getControl(BASEDATAVALUE);
        // Either edit may be missing from the layout, so the listener is attached only where the
        // control exists; beforeF7Select then blocks the picker until a type is chosen.
        if(basedataEdit != null){
            basedataEdit.addBeforeF7SelectListener(this);
        }
        MulBasedataEdit mulBasedataEdit = this.getView().getControl(MULBASEDATAVALUE);
        if(mulBasedataEdit != null){
            mulBasedataEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 点击事件
     * @param evt 事件
     */
    public void click(EventObject evt) {
        // Lower-casing lets the keys match the lower-case constants whatever case the control key
        // has.
        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        if (CONFIRM.equals(key)) {
            // Null when afterCreateNewData could not pick one key, for example with three visible
            // keys; then neither base data branch matches.
            String paramTag = this.getPageCache().get(PARAM_TAG);
            Map<String, Object> returnData = new HashMap<>(4);
            if (BASEDATAVALUE.equals(paramTag)) {
                Map<String,Object> basedataInfoMap = new HashMap<>(16);
                // The property is looked up on the live model, so its base entity id reflects the
                // retargeting done in getEntityType or propertyChanged.
                BasedataProp basedataProp = (BasedataProp)this.getModel().getProperty(paramTag);
                //基础资料类型选择器-基础资料
                DynamicObject basedatatype = (DynamicObject)this.getModel().getValue(BASEDATATYPE);
                // Returning without closing keeps the dialog open so the user can still pick a
                // type.
                if(basedatatype == null){
                    //请选择基础资料类型。
                    getView().showErrorNotification(ResManager.loadKDString("请选择基础资料类型。", "ScheduleJobParamPlugin_2", BOS_SCHEDULE_FORMPLUGIN));
                    return;
                }
                // The type map records the entity that holds type records ("bos_formmeta") and the
                // chosen record's id, the same shape bindBasedataInfo reads back when the form is
                // reopened.
                HashMap<String, Object> basedataTypeMap = new HashMap<>();
                //基础资料类型所属业务实体
                basedataTypeMap.put(NUMBER, "bos_formmeta");
                basedataTypeMap.put("id", basedatatype.getPkValue());

                // Reads the generated reference id field basedatavalue_id, which
                // setEntityTypeForBasedata names by appending "_id".
                Object pkId = this.getModel().getValue(BASEDATAVALUE + "_id");
                //基础资料编码/或基础资料所属基础资料类型编码
                String entityId = basedataProp.getBaseEntityId();
                HashMap<String, Object> basedataValueMap = new HashMap<>();
                basedataValueMap.put(NUMBER, entityId);
                // A blank id or "0" both count as no selection; the value map then carries only
                // the entity number and no paramvalue entry is added.
                if(StringUtils.isNotBlank(pkId) && !StringUtils.equals("0", pkId.toString())){
                    basedataValueMap.put("id", pkId);
                    // The record is loaded only to get its display name through the entity's name
                    // property; a null name becomes an empty string.
                    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkId, entityId);
                    String nameProp = ((BasedataEntityType)dynamicObject.getDataEntityType()).getNameProperty();
                    Object nameValue = dynamicObject.get(nameProp);
                    String nameStr;
                    if (nameValue != null) {
                        nameStr = nameValue.toString();
                    } else {
                        nameStr = "";
                    }
                    basedataInfoMap.put(PARAMVALUE, nameStr);
                }

                // Resulting shape: returnData holds paramvalue (if selected), basedatavalue with
                // number and optional id, basedatatype with number and id, and type "basedata".
                basedataInfoMap.put(BASEDATAVALUE, basedataValueMap);
                basedataInfoMap.put(BASEDATATYPE, basedataTypeMap);
                basedataInfoMap.put("type", "basedata");

                returnData.put(RETURNDATA, basedataInfoMap);
                // The cached entity number is dropped before closing; the chosen entity now
                // travels in the returned map.
                this.getPageCache().remove(CACHE_KEY_BASE_ENTITY);
                this.getView().returnDataToParent(returnData);
                this.getView().close();
                return;
            }else if (MULBASEDATAVALUE.equals(paramTag)) {
                Map<String,Object> mulBasedataInfoMap = new HashMap<>(16);
                MulBasedataProp mulBasedataProp = (MulBasedataProp)this.getModel().getProperty(paramTag);
                //基础资料类型选择器-基础资料
                DynamicObject baseDataType = (DynamicObject)this.getModel().getValue(BASEDATATYPE);
                if(baseDataType == null){
                    //请选择基础资料类型。
                    getView().showErrorNotification(ResManager.loadKDString("请选择基础资料类型。", "ScheduleJobParamPlugin_2", BOS_SCHEDULE_FORMPLUGIN));
                    return;
                }
                HashMap<String, Object> basedataTypeMap = new HashMap<>();
                //基础资料类型所属业务实体
                basedataTypeMap.put(NUMBER, "bos_formmeta");
                basedataTypeMap.put("id", baseDataType.getPkValue());

                // Holds the selected rows, whose item type was built by updateMulBasedataType.
                DynamicObjectCollection mulBasedataCollection = (DynamicObjectCollection) this.getModel().getValue(MULBASEDATAVALUE);
                String entityId = mulBasedataProp.getBaseEntityId();
                HashMap<String, Object> basedataValueMap = new HashMap<>();
                basedataValueMap.put(NUMBER, entityId);
                if(mulBasedataCollection != null && !mulBasedataCollection.isEmpty()){
                    // More than 100 selections are rejected and the dialog stays open; exactly 100
                    // passes.
                    if (mulBasedataCollection.size() > 100) {
                        getView().showErrorNotification(ResManager.loadKDString("多选基础资料类型参数选择上限为100，请减少个数。", "", BOS_SCHEDULE_FORMPLUGIN));
                        return;
                    }
                    // The referenced record ids go under "ids", the list that bindMulBasedataInfo
                    // feeds back into the model on reopen.
                    List<Object> mulBasedataIds = mulBasedataProp.getRefBasedataPkValues(mulBasedataCollection);
                    basedataValueMap.put("ids", mulBasedataIds);
                    String mulBasedataDisplayValue = mulBasedataProp.getDisplayValue(mulBasedataCollection);
                    // Long display text is cut: an 80-character text keeps its first 50 characters
                    // plus "...", giving 53 characters.
                    if(mulBasedataDisplayValue != null && mulBasedataDisplayValue.length() > 50){
                        mulBasedataDisplayValue = mulBasedataDisplayValue.substring(0,50);
                        mulBasedataDisplayValue = mulBasedataDisplayValue + "...";
                    }
                    mulBasedataInfoMap.put(PARAMVALUE, mulBasedataDisplayValue);
                }

                mulBasedataInfoMap.put(MULBASEDATAVALUE, basedataValueMap);
                mulBasedataInfoMap.put(MULBASEDATATYPE, basedataTypeMap);
                mulBasedataInfoMap.put("type", "mulbasedata");

                returnData.put(RETURNDATA, mulBasedataInfoMap);
                this.getPageCache().remove(CACHE_KEY_BASE_ENTITY);
                this.getView().returnDataToParent(returnData);
                this.getView().close();
                return;
            }

            // A blank value returns only a top-level paramvalue of "" with no returnData entry,
            // unlike every other confirm path.
            if(StringUtils.isBlank(this.getModel().getValue(paramTag))){
                //参数值为空
                returnData.put(PARAMVALUE, "");
            }else{
                Map<String, Object> dataMap = new HashMap<>(4);
                String paramDefValue = "";
                switch (paramTag){
                    // Date-only fields return yyyy-MM-dd, e.g. "2020-01-31"; date-time fields
                    // below add HH:mm:ss in 24-hour form.
                    case "datetype":
                        Date date =(Date) this.getModel().getValue("datetype");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        paramDefValue =simpleDateFormat.format(date);
                        break;
                    case "datetimetype":
                        Date datetimetype =(Date) this.getModel().getValue("datetimetype");
                        SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        paramDefValue =simpleDateFormatTime.format(datetimetype);
                        break;
                    case "timetype":
                        // Time fields hold a whole number of seconds, which formatDuration turns
                        // into hh:mm:ss.
                        Integer timetype =(Integer) this.getModel().getValue("timetype");
                        paramDefValue = formatDuration(timetype);
                        break;
                    case "booleantype":
                        // The boolean field holds the string "1" for true; any other value,
                        // including null, yields "false".
                        paramDefValue = StringUtils.equals("1", (String) this.getModel().getValue("booleantype")) ? "true" : "false";
                        break;
                    default:
                        // Any other field returns its value as text through String.valueOf.
                        paramDefValue = String.valueOf(this.getModel().getValue(paramTag));
                }
                // Text results are wrapped as type "text" plus paramvalue under returnData.
                dataMap.put("type", "text");
                dataMap.put(PARAMVALUE, paramDefValue);
                returnData.put(RETURNDATA, dataMap);
            }

            this.getView().returnDataToParent(returnData);
            this.getView().close();
        } else if (CANCEL.equals(key)) {
            // Cancel closes without returnDataToParent, so the parent receives no data.
            this.getView().close();
        }
    }

    /**
     * 按基础资料参数所属实体动态调整表单实体类型
     * @param e 事件
     */
    public void getEntityType(GetEntityTypeEventArgs e) {
        super.getEntityType(e);
        MainEntityType newEntityType = null;
        //克隆原始的动态实体
        try {
            // The original entity type is cloned so that only this form's copy has its properties
            // replaced.
            newEntityType = (MainEntityType) e.getOriginalEntityType().clone();
        } catch (CloneNotSupportedException e1) {
            log.error(e1.getMessage());
        }
        //设置新的实体类型
        e.setNewEntityType(newEntityType);
        // basedatainfo is present when an existing parameter is edited; without it the page cache
        // entry set by propertyChanged or the bind methods is used.
        String basedataInfo = (String) this.getView().getFormShowParameter().getCustomParam(BASEDATAINFO);
        String paramType = (String) this.getView().getFormShowParameter().getCustomParam(PARAMTYPE);
        Map basedataInfoMap = null;
        if(StringUtils.isNotBlank(basedataInfo)){
            basedataInfoMap = SerializationUtils.fromJsonString(basedataInfo, Map.class);
        }
        // The JSON description takes precedence; the page cache is consulted only when no
        // basedatainfo was passed.
        if(ParamTypeEnum.BASEDATA.getParamType().equals(paramType)){
            //单选基础资料类型
            if(basedataInfoMap != null){
                //basedatavalue基础资料类型参数所属业务实体
                Object basedataDef = basedataInfoMap.get(BASEDATAVALUE);
                if(null != basedataDef){
                    Map basedataDefMap = (Map) basedataDef;
                    String baseEntityNumber = (String) basedataDefMap.get(NUMBER);
                    setEntityTypeForBasedata(e, baseEntityNumber, newEntityType);
                }
            }else{
                // Covers a rebuild of the form type after the user picks a type, since the new
                // entity number is only in the page cache.
                String baseEntityNumber = this.getPageCache().get(CACHE_KEY_BASE_ENTITY);
                setEntityTypeForBasedata(e, baseEntityNumber, newEntityType);
            }
        }else if(ParamTypeEnum.MULBASEDATA.getParamType().equals(paramType)){
            //多选基础资料类型参数
            if(basedataInfoMap != null){
                //mulbasedatavalue基础资料类型参数所属业务实体
                Object mulBasedataDef = basedataInfoMap.get(MULBASEDATAVALUE);
                if(null != mulBasedataDef){
                    Map<String,Object> mulBasedataDefMap = (Map) mulBasedataDef;
                    String baseEntityNumber = (String) mulBasedataDefMap.get(NUMBER);
                    setEntityTypeForMulBasedata(e, baseEntityNumber, newEntityType);
                }
            }else{
                String baseEntityNumber = this.getPageCache().get(CACHE_KEY_BASE_ENTITY);
                setEntityTypeForMulBasedata(e, baseEntityNumber, newEntityType);
            }
        }
    }

    /**
     * Points the cloned type's single-select property at the given entity and replaces its
     * reference id property; a blank number leaves the copy unchanged.
     */
    private void setEntityTypeForBasedata(GetEntityTypeEventArgs e, String baseEntityNumber, MainEntityType newEntityType){
        if (StringUtils.isNotBlank(baseEntityNumber)) {
            MainEntityType baseType = EntityMetadataCache.getDataEntityType(baseEntityNumber);
            //取基础资料属性并更换所属实体
            BasedataProp baseProp = (BasedataProp) newEntityType.findProperty(BASEDATAVALUE);
            baseProp.setComplexType(baseType);
            baseProp.setBaseEntityId(baseType.getName());

            // The old reference id property was built for the original entity, so it is removed
            // and a new one is created from the retargeted property.
            DynamicSimpleProperty refIdProp = (DynamicSimpleProperty) newEntityType.findProperty(baseProp.getRefIdProp().getName());
            newEntityType.getProperties().remove(refIdProp);

            refIdProp = baseProp.createRefIDProp();
            refIdProp.setPrimaryKey(false);
            // Without an alias the property has no column, so the id property is marked
            // db-ignored; otherwise it takes the same alias and table group to map to the same
            // storage.
            if (StringUtils.isBlank(baseProp.getAlias())) {
                refIdProp.setDbIgnore(true);
            } else {
                refIdProp.setAlias(baseProp.getAlias());
                refIdProp.setTableGroup(baseProp.getTableGroup());
            }
            // The "_id" suffix yields basedatavalue_id, the field click reads to get the selected
            // primary key.
            refIdProp.setName(baseProp.getName() + "_id");
            newEntityType.addProperty(refIdProp);
            baseProp.setRefIdPropName(baseProp.getName() + "_id");
            baseProp.setRefIdProp(refIdProp);
            e.setNewEntityType(newEntityType);
        }
    }

    /**
     * Retargets the multi-select property on the cloned type by rebuilding its item type; only
     * runs for a non-blank number and a non-null copy.
     */
    private void setEntityTypeForMulBasedata(GetEntityTypeEventArgs e, String baseEntityNumber, MainEntityType newEntityType){
        if (StringUtils.isNotBlank(baseEntityNumber)) {
            MainEntityType baseType = EntityMetadataCache.getDataEntityType(baseEntityNumber);
            if(newEntityType != null){
                MulBasedataProp mulBasedataProp = (MulBasedataProp)newEntityType.findProperty(MULBASEDATAVALUE);
                updateMulBasedataType(mulBasedataProp, baseType);
                e.setNewEntityType(newEntityType);
            }
        }
    }

    /**
     * 插件创建数据以后，且数据包已经绑定到界面后调用
     * @param e 事件
     */
    public void afterCreateNewData(EventObject e) {
        // The visible param is a JSON list of control keys; value is the current parameter value
        // as a string.
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String visibles = (String)parameter.getCustomParam("visible");
        String value = (String)parameter.getCustomParam("value");
        //可见参数控件名称
        List<String> visibleList = new ArrayList<>();
        if(StringUtils.isNotBlank(visibles)){
            visibleList = SerializationUtils.fromJsonString(visibles, List.class);
        }
        // One key becomes the tag directly; a two-key list containing a base data field picks that
        // field, e.g. ["basedatatype","basedatavalue"] gives basedatavalue. Other lists cache no
        // tag.
        if(visibleList.size() == 1){
            this.getPageCache().put(PARAM_TAG, visibleList.get(0));
        }else if(visibleList.size() == 2 && visibleList.contains(BASEDATAVALUE)){
            this.getPageCache().put(PARAM_TAG, BASEDATAVALUE);
        }else if(visibleList.size() == 2 && visibleList.contains(MULBASEDATAVALUE)){
            this.getPageCache().put(PARAM_TAG, MULBASEDATAVALUE);
        }

        //是否设置运行参数
        Boolean isSetRunParam = Boolean.parseBoolean((String) this.getView().getFormShowParameter().getCustomParam("isSetRunParam"));
        String paramType = (String) this.getView().getFormShowParameter().getCustomParam(PARAMTYPE);
        // Base data parameters show the type selector and the value field instead of writing the
        // passed value.
        boolean isBasedataParam = ParamTypeEnum.BASEDATA.getParamType().equals(paramType) || ParamTypeEnum.MULBASEDATA.getParamType().equals(paramType);
        //循环显示可见参数
        for (String visible : visibleList) {
            if (!isBasedataParam) {
                // For plain parameters the passed string goes into every visible field; in
                // run-parameter mode each field is also relabelled with a "parameter value"
                // caption.
                this.getModel().setValue(visible, value);
                if (isSetRunParam) {
                    //编辑运行参数
                    Map<String, Object> updateDisplayName = new HashMap<>(1);
                    updateDisplayName.put("caption", new LocaleString(ResManager.loadKDString("参数值", "ScheduleJobParamPlugin_3", BOS_SCHEDULE_FORMPLUGIN)));
                    this.getView().updateControlMetadata(visible, updateDisplayName);
                }
                this.getView().setVisible(true, visible);
            } else {
                // The chosen key depends only on paramType, not on the loop element, so every
                // iteration shows the same pair.
                String baseDataValueKey = "";
                if(ParamTypeEnum.MULBASEDATA.getParamType().equals(paramType)){
                    baseDataValueKey = MULBASEDATAVALUE;
                }else{
                    baseDataValueKey = BASEDATAVALUE;
                }
                //显示基础资料参数
                this.getView().setVisible(true, BASEDATATYPE, baseDataValueKey);
            }
        }


        // Reads the same paramtype custom param as paramType above.
        String type = (String)parameter.getCustomParam(PARAMTYPE);
        String basedataInfo = (String)parameter.getCustomParam(BASEDATAINFO);
        if(StringUtils.isNotBlank(basedataInfo)){
            if(StringUtils.equals(ParamTypeEnum.BASEDATA.getParamType(), type)){
                bindBasedataInfo(basedataInfo);
            }else if(StringUtils.equals(ParamTypeEnum.MULBASEDATA.getParamType(), type)){
                bindMulBasedataInfo(basedataInfo);
            }
        }
    }

    /**
     * Restores a saved single base data choice from the JSON built by click. The type selector is
     * locked first, so it stays locked even when the JSON lacks either map.
     */
    private void bindBasedataInfo(String basedataInfo){
        //基础资料类型选择控件为不可编辑状态
        this.getView().setEnable(false, BASEDATATYPE);
        Map<String, Object> basedataMap = SerializationUtils.fromJsonString(basedataInfo, Map.class);
        Map<String, Object> basedataTypeMap = null;
        Map<String, Object> basedataValueMap = null;
        if(basedataMap != null){
            //基础资料类型
            basedataTypeMap = (Map)basedataMap.get(BASEDATATYPE);
            //基础资料类型参数所属业务实体
            basedataValueMap = (Map)basedataMap.get(BASEDATAVALUE);
        }

        //这里处理回显逻辑， 如果basedataTypeMap 和 basedataValueMap 都有值
        if(basedataTypeMap == null || basedataValueMap == null) {
            // Restoring needs both the type map and the value map; with either missing nothing is
            // set.
            return;
        }

        //基础资料类型回写
        Object pkId = basedataTypeMap.get("id");
        //基础资料类型所属业务实体
        DynamicObject basedataTypeDy = BusinessDataServiceHelper.loadSingle(pkId, "bos_formmeta");
        this.getModel().setValue(BASEDATATYPE, basedataTypeDy);

        //基础资料编码
        String basedataValueNumber = (String)basedataValueMap.get(NUMBER);
        if(StringUtils.isNotBlank(basedataValueNumber)){
            //取值数据包基础资料id值需要用
            this.getPageCache().put(CACHE_KEY_BASE_ENTITY, basedataValueNumber);
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(basedataValueNumber);
            //单选基础资料
            BasedataEdit basedataEdit = this.getView().getControl(BASEDATAVALUE);
            BasedataProp basedataProp = (BasedataProp)basedataEdit.getProperty();
            // The property is retargeted only when metadata is found, and before the saved record
            // is set, so the value is read against the restored entity.
            if(dataEntityType != null){
                basedataProp.setBaseEntityId(basedataValueNumber);
                basedataProp.setComplexType(dataEntityType);
            }

            //单选基础资料回写
            if(basedataValueMap.get("id") != null){
                // The saved id is loaded from the entity named in the value map.
                DynamicObject basedataValueDy = BusinessDataServiceHelper.loadSingle(basedataValueMap.get("id"), basedataValueNumber);
                this.getModel().setValue(BASEDATAVALUE, basedataValueDy);
            }
        }
    }

    /**
     * Same restore flow as bindBasedataInfo, but for the multi-select field, reading the
     * mulbasedatatype and mulbasedatavalue maps.
     */
    private void bindMulBasedataInfo(String mulBasedataInfo){
        //基础资料类型选择控件为不可编辑状态
        this.getView().setEnable(false, BASEDATATYPE);
        Map<String, Object> basedataMap = SerializationUtils.fromJsonString(mulBasedataInfo, Map.class);
        Map<String, Object> mulBasedataTypeMap = null;
        Map<String, Object> mulBasedataValueMap = null;
        if(basedataMap != null){
            //基础资料类型
            mulBasedataTypeMap = (Map)basedataMap.get(MULBASEDATATYPE);
            //基础资料类型参数所属业务实体
            mulBasedataValueMap = (Map)basedataMap.get(MULBASEDATAVALUE);
        }

        //这里处理回显逻辑， 如果basedataTypeMap 和 basedataValueMap 都有值
        if(mulBasedataTypeMap == null || mulBasedataValueMap == null) {
            return;
        }

        //基础资料类型回写
        Object pkId = mulBasedataTypeMap.get("id");
        //基础资料类型所属业务实体
        DynamicObject mulBasedataTypeDy = BusinessDataServiceHelper.loadSingle(pkId, "bos_formmeta");
        this.getModel().setValue(BASEDATATYPE, mulBasedataTypeDy);

        //基础资料编码
        String basedataValueNumber = (String)mulBasedataValueMap.get(NUMBER);
        if(StringUtils.isNotBlank(basedataValueNumber)){
            //取值数据包基础资料id值需要用
            this.getPageCache().put(CACHE_KEY_BASE_ENTITY, basedataValueNumber);
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(basedataValueNumber);
            //多选基础资料
            MulBasedataEdit mulBasedataEdit = this.getView().getControl(MULBASEDATAVALUE);
            MulBasedataProp mulBasedataProp = (MulBasedataProp)mulBasedataEdit.getProperty();
            // Rebuilds the item type for the restored entity before the saved ids are set.
            if(dataEntityType != null){
                updateMulBasedataType(mulBasedataProp, dataEntityType);
            }

            //多选基础资料回写
            List<Object> mulBasedataIds = (List<Object>) mulBasedataValueMap.get("ids");
            if(mulBasedataIds != null && !mulBasedataIds.isEmpty()){
                // The saved id list is handed to the model as an array; an absent or empty list
                // leaves the field empty.
                this.getModel().setValue(MULBASEDATAVALUE, mulBasedataIds.toArray());
            }
        }
    }



    /**
     * @description 如果包含基础资料属性值变更，重新设置基础资料所属基础资料类型
     * @param e 属性改变事件参数，包含有旧值，新值的变更值
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only changes to the type selector are handled; every other property change is ignored.
        String name = e.getProperty().getName();
        if(BASEDATATYPE.equals(name)){
            DynamicObject basedataTypeObj = (DynamicObject)this.getModel().getValue(BASEDATATYPE);
            if(basedataTypeObj == null){
                // Clearing the selector stops here, leaving the value field and its property as
                // they were.
                return;
            }
            //更改基础资料类型，清空基础资料参数输入
            //基础资料类型所属业务实体
            String baseTypeNumber = (String)basedataTypeObj.get(NUMBER);
            //参数值基础资料或多选基础资料设置参数化的实体属性id值需要
            this.getPageCache().put(CACHE_KEY_BASE_ENTITY, baseTypeNumber);

            String paramType = (String)this.getView().getFormShowParameter().getCustomParam(PARAMTYPE);
            // The value is cleared before retargeting so no record of the previous entity stays
            // selected.
            if(ParamTypeEnum.BASEDATA.getParamType().equals(paramType)){
                //清空输入
                this.getModel().setValue(BASEDATAVALUE, null);
                //编辑单选基础资料参数
                BasedataEdit basedataEdit = this.getView().getControl(BASEDATAVALUE);
                BasedataProp basedataProp = (BasedataProp)basedataEdit.getProperty();
                if(StringUtils.isNotBlank(baseTypeNumber)){
                    //单选基础资料参数，基础资料属性更换对应基础资料类型
                    basedataProp.setBaseEntityId(baseTypeNumber);
                    basedataProp.setComplexType(EntityMetadataCache.getDataEntityType(baseTypeNumber));
                }
            }else if(ParamTypeEnum.MULBASEDATA.getParamType().equals(paramType)){
                //清空输入
                this.getModel().setValue(MULBASEDATAVALUE, null);
                //编辑多选基础资料参数
                MulBasedataEdit mulBasedataEdit = this.getView().getControl(MULBASEDATAVALUE);
                MulBasedataProp mulBasedataProp = (MulBasedataProp)mulBasedataEdit.getProperty();
                if(StringUtils.isNotBlank(baseTypeNumber)){
                    //多选基础资料参数，基础资料属性更换对应基础资料类型
                    updateMulBasedataType(mulBasedataProp, EntityMetadataCache.getDataEntityType(baseTypeNumber));
                }
            }
            // Refreshes the view so the controls reflect the cleared values and the changed
            // property metadata.
            this.getView().updateView();
        }
    }

    /**
     * @description 重设多选基础资料基础资料属性值逻辑:
     * @param mulBasedataProp 多选基础资料
     * @param baseDataType 基础资料类型的实体对象
     */
    private void updateMulBasedataType(MulBasedataProp mulBasedataProp, MainEntityType baseDataType){
        // Builds a new row type for the multi-select field: a long primary key pkid, a base data
        // field fbasedataid pointing at the given entity, and its id field fbasedataid_id. Every
        // part is db-ignored, so rows exist only in the form. Display, search and org function
        // settings are copied from the existing property, then the property's base entity id and
        // item type are replaced.
        DynamicObjectType type = new DynamicObjectType(mulBasedataProp.getName());
        type.setDbIgnore(true);

        //创建主键字段
        String pkName = "pkid";
        DynamicSimpleProperty pkProp = new LongProp();
        pkProp.setName(pkName);
        pkProp.setPrimaryKey(true);
        // 数据字段名
        pkProp.setAlias("F" + pkName);
        pkProp.setDbIgnore(true);
        type.registerSimpleProperty(pkProp);

        BasedataProp baseProp = new BasedataProp();
        baseProp.setBaseEntityId(baseDataType.getName());
        baseProp.setComplexType(baseDataType);
        baseProp.setAlias("FBasedataId");
        baseProp.setName("fbasedataid");
        baseProp.setDisplayProp(mulBasedataProp.getDisplayProp());
        baseProp.setEditSearchProp(mulBasedataProp.getEditSearchProp());
        baseProp.setDbIgnore(true);
        baseProp.setOrgFunc(mulBasedataProp.getOrgFunc());
        type.addProperty(baseProp);

        // The id field shares the alias FBasedataId with the base data field and is linked to it
        // both by object and by name.
        DynamicSimpleProperty refIDProp = baseProp.createRefIDProp();
        refIDProp.setPrimaryKey(false);
        refIDProp.setAlias("FBasedataId");
        refIDProp.setName("fbasedataid_id");
        refIDProp.setDbIgnore(true);
        type.addProperty(refIDProp);
        baseProp.setRefIdProp(refIDProp);
        baseProp.setRefIdPropName(refIDProp.getName());
        mulBasedataProp.setBaseEntityId(baseDataType.getName());
        mulBasedataProp.setItemType(type);
    }

    /**
     * 接收form传来的值
     * @param evt 事件
     */
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Handles a child form closed under the paramCallBack action; a missing paramvalue is
        // written as an empty string.
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        if(PARAMCALLBACK.equals(actionId) && returnData != null){
            Map<String,Object> dataMap = (Map<String, Object>)returnData;
            if (dataMap.get(PARAMVALUE) != null) {
                this.getModel().setValue(PARAMVALUE, dataMap.get(PARAMVALUE));
            } else {
                this.getModel().setValue(PARAMVALUE, "");
            }
        }
    }

    /**
     * 时长类型格式化
     * @param duration 时长类型的int值
     * @return 格式化后的时长
     */
    private String formatDuration(int duration){
        // Splits seconds into hours, minutes and seconds: 3725 gives 1, 125/60 = 2 and 5, so
        // "01:02:05". Hours are not capped, so 90000 gives "25:00:00".
        if(duration == 0){
            return "00:00:00";
        }
        // The first argument is used implicitly and the next two by explicit indexes 2$ and 3$,
        // all zero-padded to two digits.
        return String.format("%02d:%2$02d:%3$02d", duration/(60*60), (duration%(60*60))/60 , duration%60);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Cancels opening the picker and shows a notice when no base data type has been chosen
        // yet.
        Object basedataType = this.getModel().getValue(BASEDATATYPE);
        if( basedataType == null) {
            //请先选择基础资料类型。
            beforeF7SelectEvent.setCancel(true);
            getView().showErrorNotification(ResManager.loadKDString("请先选择基础资料类型。", "ScheduleJobParamPlugin_0", BOS_SCHEDULE_FORMPLUGIN));
        }
    }

    /**
     * 更新单个参数值
     * @param id 参数字段id
     * @param paramValue 参数值
     * @return 是否更新成功
     */
    public boolean updateParamValue(Object id, String paramValue) {
        // Runs in a new transaction separate from the caller's. An exception is logged, the
        // transaction marked for rollback and false returned; otherwise the result of DB.execute
        // is returned.
        boolean isSuccess =true;
        String sql = "update T_SCH_JOBPARAMS set FParamValue = ? where fentryid = ? ";
        // The array order matches the two placeholders: value first, entry id second, both sent as
        // VARCHAR.
        SqlParameter[] params = new SqlParameter[2];
        params[0] =new SqlParameter(":FParamValue", java.sql.Types.VARCHAR, paramValue);
        params[1] = new SqlParameter(":fid", java.sql.Types.VARCHAR, id);
        try(TXHandle handle = TX.beginNew()) {
            try {
                isSuccess = DB.execute(DBRoute.basedata, sql, params);
            }catch (Exception e){
                isSuccess = false;
                //更新参数值失败。
                log.error(e);
                handle.markRollback();
            }
        }
        return isSuccess;
    }



}
