/*
 * Drives the schedule plan list with a tree of clouds and apps on the left. Each app node stores
 * the task definition ids of its master app, and picking a node filters the list to schedules
 * whose task class is among those ids. Before enable, disable or delete, selected rows controlled
 * by a different ISV are taken out. Their numbers are kept in the page cache under invalidateData,
 * and after the operation they are added to its result as errors. After enable or disable, the
 * ScheduleManager service is also told to change each plan that succeeded. setFilter limits the
 * list to the admin's app range, or otherwise leaves out disabled apps. A row hyperlink opens the
 * plan in view mode and reuses one page per plan.
 */
package kd.bos.schedule.formplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDException;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.instance.AppGroup;
import kd.bos.isv.ISVService;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.AdminAppResult;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;

public class ScheduleListPlugin extends StandardTreeListPlugin {
    private static final String BOS_SCHEDULE_FORMPLUGIN = "bos-schedule-formplugin";
    private static Log log = LogFactory.getLog("kd.bos.schedule.formplugin.ScheduleListPlugin");
    private static final String SCH_SCHEDULE = "sch_schedule";
    private static final String DEFAULT_APPID = "bos";
    /**
     * Page cache key shared by two methods: handleIsvControlData writes the skipped rows before an
     * operation, and showIsvControlData reads them and removes the key afterwards.
     */
    private static final String INVALIDATE_DATA = "invalidateData";

    /**
     * The whole cloud/app tree is built here at once; refreshNode only hands back children that
     * already exist.
     */
    public void initializeTree(EventObject e) {
        initTree();
    }

    public void initialize() {
        super.initialize();
        ((ListView)this.getView()).setNeedRefreshTree(false);
        // The tree bar buttons for new, edit and delete stay hidden; the tree is read-only and
        // comes from app metadata.
        this.setTreeBarVisible(false);
    }

    private void setTreeBarVisible(boolean visible) {
        this.getView().setVisible(visible, new String[]{"btnnew"});
        this.getView().setVisible(visible, new String[]{"btnedit"});
        this.getView().setVisible(visible, new String[]{"btndel"});
    }

    /**
     * Reads the taskIds list that getCloudNodes stores on an app node. Cloud nodes, and apps whose
     * master has no task definitions, hold no list, so an empty list comes back instead of null.
     * The node data must be a Map.
     */
    private List<String> getTaskListFromNode(TreeNode node) {
        Map<String, Object> map = (Map)node.getData();
        List<String> taskList = (List)map.get("taskIds");
        return taskList != null ? taskList : new ArrayList();
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if (args.getSource() instanceof AbstractOperate) {
            String operaKey = ((AbstractOperate)args.getSource()).getOperateKey();
            // Enable and disable need at least one selected row. Modify allows at most one. Any
            // other operation passes through here unchanged.
            if (!"disable".equals(operaKey) && !"enable".equals(operaKey)) {
                if ("modify".equals(operaKey)) {
                    ListSelectedRowCollection listSelectedData = args.getListSelectedData();
                    // For example, with two rows selected, modify is cancelled with a tip. With
                    // zero or one row selected, it goes ahead.
                    if (listSelectedData != null && listSelectedData.size() > 1) {
                        args.setCancel(true);
                        this.getView().showTipNotification(ResManager.loadKDString("只能选择一条调度计划进行修改。", "ScheduleListPlugin_19", BOS_SCHEDULE_FORMPLUGIN));
                    }
                }
            } else {
                ListSelectedRowCollection col = ((ListView)this.getView()).getSelectedRows();
                if (col.isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据!", "ScheduleListPlugin_14", BOS_SCHEDULE_FORMPLUGIN));
                    args.setCancel(true);
                    // Returning here skips the ISV check, because there is nothing to filter.
                    return;
                }
            }

            // This runs for every operation key, but it only acts on disable, enable and delete.
            this.handleIsvControlData(operaKey);
        }
    }

    /**
     * Removes selected schedules controlled by another ISV and remembers them in the page cache.
     */
    private void handleIsvControlData(String operateKey) {
        // All selected plans are loaded in one query by primary key, and each row is then checked
        // against the map that comes back.
        if (this.operateControlledByIsv(operateKey)) {
            ListSelectedRowCollection col = ((ListView)this.getView()).getSelectedRows();
            List<Object> pkIds = new ArrayList(8);

            for (ListSelectedRow listSelectedRow : col) {
                pkIds.add(listSelectedRow.getPrimaryKeyValue());
            }

            Map<Object, DynamicObject> datas = BusinessDataServiceHelper.loadFromCache(SCH_SCHEDULE, "isvcontrol, isv, number", new QFilter[]{new QFilter("id", "in", pkIds)});
            Iterator<ListSelectedRow> it = col.iterator();
            String currentIsv = ISVService.getISVInfo().getId();
            Map<String, String> invalidateDataMap = new HashMap(8);

            // Rows are removed through the iterator because the loop walks that same selected-row
            // collection. Rows whose key was not found in the loaded map are kept.
            while(it.hasNext()) {
                ListSelectedRow selectedRow = it.next();
                Object selectPk = selectedRow.getPrimaryKeyValue();
                DynamicObject data = datas.get(selectPk);
                if (data != null) {
                    boolean isvControl = data.getBoolean("isvcontrol");
                    String planIsv = data.getString("isv");
                    // A row is dropped only when isvcontrol is true and the plan's isv is blank or
                    // differs from the current ISV id. Example: isvcontrol true, plan isv "A",
                    // current "B" means dropped. isvcontrol false means kept, whatever the isv is.
                    if (isvControl && (StringUtils.isBlank(planIsv) || !StringUtils.equals(planIsv, currentIsv))) {
                        invalidateDataMap.put(String.valueOf(selectPk), data.getString("number"));
                        it.remove();
                    }
                }
            }

            // The cache is written only when something was dropped, so showIsvControlData finds no
            // entry after a normal operation.
            if (!invalidateDataMap.isEmpty()) {
                this.getView().getPageCache().put(INVALIDATE_DATA, SerializationUtils.toJsonString(invalidateDataMap));
            }

        }
    }

    private boolean operateControlledByIsv(String operateKey) {
        return "disable".equals(operateKey) || "enable".equals(operateKey) || "delete".equals(operateKey);
    }

    /**
     * Status is pushed to the scheduler only when the operation produced a result. The ISV error
     * rows are added after that, to the same result.
     */
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if (args.getSource() instanceof AbstractOperate) {
            String operaKey = ((AbstractOperate)args.getSource()).getOperateKey();
            OperationResult operationResult = args.getOperationResult();
            if (operationResult != null) {
                switch(operaKey) {
                    case "disable":
                        this.setStatus(false, operationResult);
                        break;
                    case "enable":
                        this.setStatus(true, operationResult);
                        break;
                    default:
                        break;
                }
            }

            this.showIsvControlData(operaKey, args);
        }
    }

    private void showIsvControlData(String operateKey, AfterDoOperationEventArgs args) {
        if (this.operateControlledByIsv(operateKey)) {
            // The cached JSON maps each skipped primary key, as a string, to the plan number. Each
            // entry becomes one error on the result, with the number formatted into the message.
            String invalidateDataStr = this.getView().getPageCache().get(INVALIDATE_DATA);
            OperationResult operationResult = args.getOperationResult();
            if (StringUtils.isNotBlank(invalidateDataStr) && operationResult != null) {
                Map<String, String> invalidateDataMap = SerializationUtils.fromJsonString(invalidateDataStr, Map.class);

                for (Map.Entry<String, String> entry : invalidateDataMap.entrySet()) {
                    String pkId = entry.getKey();
                    String scheduleNumber = entry.getValue();
                    String content = String.format(ResManager.loadKDString("%s：调度计划不属于当前开发商，不支持禁用、启用或删除。", "ScheduleListPlugin_22", BOS_SCHEDULE_FORMPLUGIN), scheduleNumber);
                    ValidationErrorInfo errorInfo = new ValidationErrorInfo("", pkId, 0, 0, "errorcode_001", "", content, ErrorLevel.Error);
                    operationResult.addErrorInfo(errorInfo);
                }

                // The skipped rows are added to the bill count so the total covers every row the
                // user selected. For example, a result counting 2 bills with 1 skipped row ends at
                // 3.
                operationResult.setBillCount(operationResult.getBillCount() + invalidateDataMap.size());
                // The key is removed so a later operation on this page does not report the same
                // rows again.
                this.getView().getPageCache().remove(INVALIDATE_DATA);
            }
        }

    }

    /**
     * For each primary key that succeeded, calls enableSchedule or disableSchedule on the
     * scheduler service. The first exception ends the loop. An error with code
     * SCHEDULE_PRC_MASTER_LOST is logged and shown as a notification; any other KDException is
     * rethrown.
     */
    private void setStatus(boolean isEnable, OperationResult operationResult) {
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        if (!CollectionUtils.isEmpty(successPkIds)) {
            try {
                for (Object scheduleId : successPkIds) {
                    ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
                    if (isEnable) {
                        scheduleManager.enableSchedule(scheduleId.toString());
                    } else {
                        scheduleManager.disableSchedule(scheduleId.toString());
                    }
                }
            } catch (KDException e) {
                if (!"SCHEDULE_PRC_MASTER_LOST".equals(e.getErrorCode().getCode())) {
                    throw e;
                }

                log.warn(e);
                this.getView().showErrorNotification(ResManager.loadKDString("调度主节点未准备好，请稍后再试。", "ScheduleListPlugin_21", BOS_SCHEDULE_FORMPLUGIN));
            }
        }

        ((ListView)this.getView()).clearSelection();
        this.getView().updateView("billlistap");
    }

    /**
     * Finds the requested node in the tree built by initTree and returns its stored children,
     * without loading them again.
     */
    public void refreshNode(RefreshNodeEvent e) {
        TreeNode node = this.getTreeListView().getTreeModel().getRoot().getTreeNode(e.getNodeId().toString(), 5);
        e.setChildNodes(node.getChildren());
    }

    /**
     * The root, with id "root", becomes the current node. getFilter returns no filter for it, so
     * the list starts out showing every plan.
     */
    private void initTree() {
        List<TreeNode> cloudNodes = this.getCloudNodes();
        TreeNode root = new TreeNode();
        root.setId("root");
        root.setText(ResManager.loadKDString("全部", "ScheduleListPlugin_4", BOS_SCHEDULE_FORMPLUGIN));
        root.setParentid("");
        root.setIsOpened(true);
        root.setChildren(cloudNodes);
        this.getTreeModel().setRoot(root);
        this.getTreeModel().setCurrentNodeId(root.getId());
        this.setTreeBarVisible(false);
    }

    private List<TreeNode> getCloudNodes() {
        // The runtime subsystem tree of type "app" gives the clouds as its children. A missing
        // root or missing children gives an empty tree.
        TreeNode root = (TreeNode)BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
        List<TreeNode> clouds = null;
        if (root != null) {
            clouds = root.getChildren();
        }

        if (clouds == null) {
            return new ArrayList();
        } else {
            // During a gray upgrade, gray apps that are not yet in the tree are added under their
            // cloud. This only happens when the cloud node exists, and the cloud's child list is
            // created if it is null.
            if (AppGroup.isGrayUpgrade()) {
                List<AppInfo> appInfoList = this.getGrayAppInfos();

                for (AppInfo appInfo : appInfoList) {
                    String cloudId = appInfo.getCloudId();
                    String appId = appInfo.getId();
                    TreeNode cloudNode = root.getTreeNode(cloudId, 5);
                    TreeNode appNode = root.getTreeNode(appId, 5);
                    if (cloudNode != null && appNode == null) {
                        List<TreeNode> appTreeNodes = cloudNode.getChildren();
                        if (appTreeNodes == null) {
                            appTreeNodes = new ArrayList(10);
                            cloudNode.setChildren(appTreeNodes);
                        }

                        appTreeNodes.add(new TreeNode(cloudId, appId, appInfo.getName().toString()));
                    }
                }
            }

            // Both maps are filled by getOriginExtendAppRelMap and then used to group task ids by
            // master app node.
            Map<String, String> originExtendAppRelMap = new HashMap();
            Map<String, String> appNumIndex = new HashMap();
            this.getOriginExtendAppRelMap(originExtendAppRelMap, appNumIndex);
            Map<String, List<String>> taskIndex = this.getTaskIndexMap(originExtendAppRelMap, appNumIndex);
            Set<String> disabledCloudIds = ManageServiceHelper.getDisabledCloudIds();
            Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
            AdminAppResult adminAppResult = PermissionServiceHelper.getAdminApps(RequestContext.get().getCurrUserId());
            log.info("Cloud is diabled : {}, Appid is diabled : {}, needAdminAppRange : {}, rangeApp size : {}", new Object[]{disabledCloudIds, disabledAppIds, adminAppResult.needAdminAppRange(), adminAppResult.getAppIds() == null ? "null" : adminAppResult.getAppIds().size()});
            if (log.isDebugEnabled()) {
                log.debug("rangeAppIds:{}", adminAppResult.getAppIds() == null ? "null" : String.join(",", adminAppResult.getAppIds()));
            }

            List<String> adminRangeAppIdList = adminAppResult.getAppIds();
            // A null app id list becomes an empty set. So when an admin range is needed, every app
            // is hidden.
            Set<String> adminRangeAppIds = adminRangeAppIdList == null ? Collections.emptySet() : new HashSet<>(adminRangeAppIdList);
            Iterator<TreeNode> cloudIterator = clouds.iterator();

            // Cloud and app ids are rewritten to "cloud_" plus the id and "app_" plus the id, and
            // getFilter relies on these prefixes. A disabled cloud, or one with no children, is
            // removed. An app is removed when it is disabled or outside the admin range. A cloud
            // whose apps were all removed is removed as well.
            while(cloudIterator.hasNext()) {
                TreeNode cloud = cloudIterator.next();
                Map<String, Object> cloudData = new HashMap();
                cloudData.put("type", "cloud");
                String cloudId = cloud.getId();
                String cloudNodeId = "cloud_" + cloudId;
                cloud.setId(cloudNodeId);
                cloud.setData(cloudData);
                List<TreeNode> apps = cloud.getChildren();
                // The disabled check uses the raw cloud id, read before the prefix was added.
                if (apps != null && !disabledCloudIds.contains(cloudId)) {
                    Iterator<TreeNode> appIterator = apps.iterator();

                    while(appIterator.hasNext()) {
                        TreeNode app = appIterator.next();
                        Map<String, Object> appData = new HashMap();
                        appData.put("type", "app");
                        String appId = app.getId();
                        String appNodeId = "app_" + appId;
                        // apps outside the admin's range are hidden
                        boolean adminNotCharge = adminAppResult.needAdminAppRange() && !adminRangeAppIds.contains(appId);
                        if (!disabledAppIds.contains(appId) && !adminNotCharge) {
                            // The relation map sends an app node id to its master's node id, or to
                            // itself for an original app. So an extension app shows its master's
                            // tasks. An app missing from the map looks up a null key, gets no task
                            // list, and filters to nothing.
                            String masterId = originExtendAppRelMap.get(appNodeId);
                            appData.put("taskIds", taskIndex.get(masterId));
                            app.setId(appNodeId);
                            app.setParentid(cloudNodeId);
                            app.setData(appData);
                        } else {
                            appIterator.remove();
                        }
                    }

                    if (apps.isEmpty()) {
                        cloudIterator.remove();
                    }
                } else {
                    cloudIterator.remove();
                }
            }

            return clouds;
        }
    }

    /**
     * Fills both maps that are passed in. Apps of type "0" map to themselves. All others map to
     * their masterid. Example: an extension app with id e, masterid m and number n gives "app_e"
     * to "app_m" in the relation map and n to m in the number index. Gray apps are then added,
     * each mapping to itself, and are keyed in the number index by getAppId(). The return value is
     * the first argument, and the caller does not use it.
     */
    private Map<String, String> getOriginExtendAppRelMap(Map<String, String> originExtendAppRelMap, Map<String, String> appNumIndex) {
        DynamicObjectCollection allApps = BizAppServiceHelp.getAllBizApps();

        for (DynamicObject app : allApps) {
            String type = app.getString("type");
            String number = app.getString("number");
            String appId = app.getString("id");
            String nodeId = "app_" + appId;
            if ("0".equals(type)) {
                originExtendAppRelMap.put(nodeId, nodeId);
                appNumIndex.put(number, appId);
            } else {
                String masterId = app.getString("masterid");
                String masterNodeId = "app_" + masterId;
                originExtendAppRelMap.put(nodeId, masterNodeId);
                appNumIndex.put(number, masterId);
            }
        }

        if (AppGroup.isGrayUpgrade()) {
            List<AppInfo> appInfoList = this.getGrayAppInfos();

            for (AppInfo appInfo : appInfoList) {
                String nodeId = "app_" + appInfo.getId();
                originExtendAppRelMap.put(nodeId, nodeId);
                appNumIndex.put(appInfo.getAppId(), appInfo.getId());
            }
        }

        return originExtendAppRelMap;
    }

    /**
     * Holds the gray app list for this plugin instance once it is loaded, so the metadata service
     * is read only once, even though the list is needed both when building nodes and when building
     * the relation maps.
     */
    private List<AppInfo> grayAppInfoList = null;

    private List<AppInfo> getGrayAppInfos() {
        if (this.grayAppInfoList != null) {
            return this.grayAppInfoList;
        } else {
            // The list is set before loading. Outside a gray upgrade the cached list stays empty,
            // and later calls return it right away. Blank JSON entries are skipped.
            this.grayAppInfoList = new ArrayList(10);
            MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
            if (AppGroup.isGrayUpgrade()) {
                List<String> appInfoStrList = metadataService.loadGrayAppInfoList();

                for (String infoStr : appInfoStrList) {
                    if (!StringUtils.isBlank(infoStr)) {
                        AppInfo appInfo = SerializationUtils.fromJsonString(infoStr, AppInfo.class);
                        this.grayAppInfoList.add(appInfo);
                    }
                }

                return this.grayAppInfoList;
            } else {
                return this.grayAppInfoList;
            }
        }
    }

    /**
     * getFilter gives null for the root node and for any id without a known prefix.
     */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        String nodeId = e.getNodeId().toString();
        QFilter filter = this.getFilter(nodeId);
        e.addQFilter(filter);
        e.setCancel(true);
    }

    private boolean isTopNode(String currNodeId) {
        String rootId = this.getTreeModel().getRoot().getId();
        return StringUtils.equals(rootId, currNodeId);
    }

    private QFilter getFilter(String nodeId) {
        // Node ids are matched with contains rather than startsWith, and "cloud_" is checked
        // before "app_".
        if (this.isTopNode(nodeId)) {
            return null;
        } else if (nodeId.contains("cloud_")) {
            return new QFilter("job.taskclassname.id", "in", this.getCloudFilter(nodeId));
        } else {
            return nodeId.contains("app_") ? new QFilter("job.taskclassname.id", "in", this.getAppFilter(nodeId)) : null;
        }
    }

    private List<String> getAppFilter(String appNodeId) {
        TreeNode root = this.getTreeListView().getTreeModel().getRoot();
        // Copies the task ids of one app node into a new list, so the node's own list is not
        // handed to the filter.
        TreeNode current = root.getTreeNode(appNodeId, 3);
        List<String> taskIds = new ArrayList();
        taskIds.addAll(this.getTaskListFromNode(current));
        return taskIds;
    }

    /**
     * Joins the task ids of every app under the cloud. A cloud with no child apps gives an empty
     * list, which goes into an "in" filter.
     */
    private List<String> getCloudFilter(String cloudNodeId) {
        TreeNode root = this.getTreeListView().getTreeModel().getRoot();
        TreeNode current = root.getTreeNode(cloudNodeId, 3);
        List<String> taskIds = new ArrayList();
        if (current.getChildren() == null) {
            return taskIds;
        } else if (current.getChildren().isEmpty()) {
            return taskIds;
        } else {
            for (TreeNode node : current.getChildren()) {
                taskIds.addAll(this.getTaskListFromNode(node));
            }

            return taskIds;
        }
    }

    /**
     * Reads id and appid from every sch_taskdefine row. Here appid holds an app number, which
     * appNumIndex resolves to a master app id. Example: task t1 with appid n, where n maps to m,
     * is added under "app_m". Rows whose number does not resolve are skipped.
     */
    private Map<String, List<String>> getTaskIndexMap(Map<String, String> originExtendAppRelMap, Map<String, String> appNumIndex) {
        Map<String, List<String>> taskIndex = new HashMap();
        String fields = "id,appid";
        DataSet ds = ORM.create().queryDataSet("sch_taskdefine", "sch_taskdefine", fields, null, null);
        Throwable e = null;

        try {
            Iterator<Row> rows = ds.iterator();

            while(rows.hasNext()) {
                Row row = rows.next();
                String taskId = row.getString("id");
                String appnumber = row.getString("appid");
                String masterId = appNumIndex.get(appnumber);
                if (!StringUtils.isBlank(masterId)) {
                    masterId = "app_" + masterId;
                    if (taskIndex.get(masterId) != null) {
                        taskIndex.get(masterId).add(taskId);
                    } else {
                        List<String> taskIds = new ArrayList();
                        taskIds.add(taskId);
                        taskIndex.put(masterId, taskIds);
                    }
                }
            }
        } catch (Throwable queryError) {
            e = queryError;
            throw queryError;
        } finally {
            if (ds != null) {
                if (e != null) {
                    try {
                        ds.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                } else {
                    ds.close();
                }
            }

        }

        return taskIndex;
    }

    /**
     * When an admin range applies, the list is limited to the numbers of apps in that range, plus
     * "bos" when a system app is among them. An empty or null range becomes an "in" filter on an
     * empty list. Without a range, plans of disabled apps are left out by app number.
     */
    public void setFilter(SetFilterEvent e) {
        AdminAppResult adminAppResult = PermissionServiceHelper.getAdminApps(RequestContext.get().getCurrUserId());
        if (adminAppResult.needAdminAppRange()) {
            List<String> adminAppIds = adminAppResult.getAppIds();
            QFilter adminFilter;
            if (!CollectionUtils.isEmpty(adminAppIds)) {
                Set<String> adminAppNums = this.convertAppIdToAppNum(adminAppIds);
                this.appendSysApp(adminAppNums);
                adminFilter = new QFilter("job.taskclassname.appid", "in", adminAppNums);
                e.addCustomQFilter(adminFilter);
            } else {
                adminFilter = new QFilter("job.taskclassname.appid", "in", Collections.emptyList());
                e.addCustomQFilter(adminFilter);
            }
        } else {
            Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
            Set<String> disabledAppNums = new HashSet(disabledAppIds.size());

            for (String appid : disabledAppIds) {
                // Disabled apps are stored by id, but the filter field holds app numbers, so each
                // id is converted one by one.
                String appNum = BizAppServiceHelp.getAppNumByAppId(appid);
                disabledAppNums.add(appNum);
            }

            QFilter filter = new QFilter("job.taskclassname.appid", "not in", disabledAppNums);
            e.addCustomQFilter(filter);
        }

    }

    /**
     * Adds the default app number when any system app is within the admin range.
     */
    private void appendSysApp(Set<String> adminAppNums) {
        // The do-while returns as soon as the system app numbers run out. If any of them is
        // already in the admin set, it falls through to add "bos".
        List<String> sysAppNums = PermissionServiceHelper.queryAllSysApp(true, false);
        if (!CollectionUtils.isEmpty(sysAppNums)) {
            Iterator<String> iterator = sysAppNums.iterator();

            String sysAppNum;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                sysAppNum = iterator.next();
            } while(!adminAppNums.contains(sysAppNum));

            adminAppNums.add(DEFAULT_APPID);
        }

    }

    private Set<String> convertAppIdToAppNum(List<String> appIds) {
        // List.remove drops only the first empty-string entry, and it changes the caller's list
        // itself. If nothing is left, the database query is skipped.
        appIds.remove("");
        if (appIds.isEmpty()) {
            return Collections.emptySet();
        } else {
            // One "?" placeholder is made for each id, so 3 ids give "IN (?,?,?)" with the ids
            // bound in list order. Ids with no matching row add nothing.
            String sql = String.format("SELECT FNUMBER FROM T_META_BIZAPP WHERE FID IN (%s)", String.join(",", Collections.nCopies(appIds.size(), "?")));
            return DB.query(DBRoute.meta, sql, appIds.toArray(), (rs) -> {
                Set<String> appNums = new HashSet(appIds.size());

                while(rs.next()) {
                    appNums.add(rs.getString("FNUMBER"));
                }

                return appNums;
            });
        }
    }

    /**
     * The default hyperlink handling is cancelled, and the plan opens in view mode in a new main
     * tab.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if (args.getHyperLinkClickEvent() instanceof BillListHyperLinkClickEvent) {
            BillListHyperLinkClickEvent billListHyperLinkClickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
            ListSelectedRow currentRow = billListHyperLinkClickEvent.getCurrentRow();
            if (currentRow != null) {
                args.setCancel(true);
                BillShowParameter billShowParameter = new BillShowParameter();
                billShowParameter.setFormId(SCH_SCHEDULE);
                billShowParameter.setBillStatus(BillOperationStatus.VIEW);
                billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                billShowParameter.setStatus(OperationStatus.VIEW);
                billShowParameter.setPkId(currentRow.getPrimaryKeyValue());
                // The page cache maps each primary key to the page id of the form first opened for
                // it. A later click passes that same id, so the same page is reused. The id is
                // stored only after the first showForm, once the parameter holds a page id.
                String pageId = this.getView().getPageCache().get(String.valueOf(currentRow.getPrimaryKeyValue()));
                if (StringUtils.isNotBlank(pageId)) {
                    billShowParameter.setPageId(pageId);
                }

                this.getView().showForm(billShowParameter);
                if (StringUtils.isBlank(pageId)) {
                    this.getView().getPageCache().put(String.valueOf(currentRow.getPrimaryKeyValue()), billShowParameter.getPageId());
                }
            }
        }

    }
}
