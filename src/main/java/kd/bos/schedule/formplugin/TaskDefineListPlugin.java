/*
 * Stops the delete operation on the task definition list from removing definitions whose isv
 * belongs to a different ISV. Before delete runs, the isv values of the selected rows are loaded,
 * and rows with a non-blank isv different from the current ISV are removed from the selection.
 * Their keys and numbers are stored in the page cache under invalidateData. After delete, that
 * entry becomes one error per withheld row on the operation result and is then removed, so the
 * before and after hooks work as a pair on the same page.
 */
package kd.bos.schedule.formplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.isv.ISVService;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 
 * 功能描述：定时任务管理
 *
 */
public class TaskDefineListPlugin extends AbstractListPlugin {

    /**
     * Page cache key for a JSON map from primary key string to definition number, covering rows
     * withheld from deletion.
     */
    private static final String INVALIDATE_DATA = "invalidateData";

    /**
     * Empty override, so the list filter is left as it is.
     */
    @Override
    public void setFilter(SetFilterEvent e) {

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        // Only AbstractOperate sources carry an operate key to check; other sources pass through
        // unchanged.
        if (source instanceof AbstractOperate) {

            AbstractOperate abstractOperate = (AbstractOperate) source;
            String operateKey = abstractOperate.getOperateKey();
            handleIsvControlData(operateKey);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        showIsvControlData(operateKey, args);
    }

    /**
     * 处理isv的受控操作
     */
    private void handleIsvControlData(String operateKey) {

        if (operateControlledByIsv(operateKey)) {
            ListSelectedRowCollection selectedRows = ((ListView) this.getView()).getSelectedRows();
            if (selectedRows != null) {
                // 查询所有
                List<Object> pkIds = new ArrayList<>(8);
                for (ListSelectedRow listSelectedRow : selectedRows) {
                    pkIds.add(listSelectedRow.getPrimaryKeyValue());
                }
                // A single batch load for all selected keys; the result is keyed by primary key,
                // so each selected row is matched by its own key below.
                Map<Object, DynamicObject> datas = BusinessDataServiceHelper.loadFromCache(
                    "sch_taskdefine", "isv, number",
                    new QFilter[] {new QFilter("id", "in",
                        pkIds)});
                Iterator<ListSelectedRow> it = selectedRows.iterator();
                String currentIsv = ISVService.getISVInfo().getId();
                Map<String, String> invalidateDataMap = new HashMap<>(8);
                // The iterator lets rows be removed from the live selection while it is walked; a
                // row whose data was not loaded stays selected.
                while (it.hasNext()) {
                    ListSelectedRow selectedRow = it.next();
                    Object selectPk = selectedRow.getPrimaryKeyValue();
                    DynamicObject data = datas.get(selectPk);
                    if (data != null) {
                        String taskDefineIsv = data.getString("isv");

                        // A blank isv, or one equal to the current ISV, means the definition may
                        // be deleted, so the row stays selected.
                        if (!StringUtils.isNotBlank(taskDefineIsv) || StringUtils.equals(taskDefineIsv, currentIsv)) {
                            continue;
                        }
                        invalidateDataMap.put(String.valueOf(selectPk), data.getString("number"));
                        it.remove();
                    }

                }
                // The cache is written only when at least one row was withheld; showIsvControlData
                // reads it after the operation and removes it.
                if (!invalidateDataMap.isEmpty()) {
                    getView().getPageCache().put(INVALIDATE_DATA, SerializationUtils.toJsonString(invalidateDataMap));
                }
            }
        }
    }

    /**
     * 展示ISV控制的数据
     */
    private void showIsvControlData(String operateKey, AfterDoOperationEventArgs args) {
        if (operateControlledByIsv(operateKey)) {
            String invalidateDataStr = this.getView().getPageCache().get(INVALIDATE_DATA);
            OperationResult operationResult = args.getOperationResult();
            if (StringUtils.isNotBlank(invalidateDataStr) && operationResult != null) {
                Map<String, String> invalidateDataMap =
                    (Map<String, String>)SerializationUtils.fromJsonString(invalidateDataStr, Map.class);
                for (Map.Entry<String, String> entry : invalidateDataMap.entrySet()) {
                    String pkId = entry.getKey();
                    String scheduleNumber = entry.getValue();
                    String content = String.format(ResManager.loadKDString("%s：调度执行程序不属于当前开发商，不支持删除。", "TaskDefineListPlugin_0"
                        , "bos-schedule-formplugin"), scheduleNumber);
                    ValidationErrorInfo errorInfo =
                        new ValidationErrorInfo("", pkId, 0, 0, "errorcode_001", "", content, ErrorLevel.Error);
                    operationResult.addErrorInfo(errorInfo);
                }
                // Withheld rows never reached the operation, so they are added to the bill count.
                // For example, 5 selected with 2 withheld gives the operation 3 rows, and the
                // count becomes 3 + 2 = 5, shown with 2 errors.
                operationResult.setBillCount(operationResult.getBillCount() + invalidateDataMap.size());
                getView().getPageCache().remove(INVALIDATE_DATA);
            }
        }
    }

    /**
     * 操作被isv控制
     */
    private boolean operateControlledByIsv(String operateKey) {
        // Only the delete operation goes through the ISV check.
        return "delete".equals(operateKey);
    }

}
