/*
 * Scheduled-job list plugin that builds a cloud and app navigation tree for filtering jobs by
 * application number, and follows list operations with the matching enable, disable and task-trace
 * calls to the schedule services. For enable, disable and delete, beforeDoOperation finds jobs
 * owned by another developer that a developer-controlled schedule calls. It drops them from the
 * selection and stores them in the page cache. afterDoOperation reads that entry back and adds one
 * error per job to the operation result. The tree is built once in initializeTree with node ids
 * prefixed "cloud_" and "app_", and buildTreeListFilter turns the clicked node's stored app
 * numbers into an "in" filter.
 */
package kd.bos.schedule.formplugin;

import com.alibaba.fastjson.JSONObject;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDException;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.instance.AppGroup;
import kd.bos.isv.ISVService;
import kd.bos.list.BillList;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.AdminAppResult;
import kd.bos.schedule.api.JobDao;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;

/**
 * 调度作业列表插件
 */
public class JobListPlugin extends StandardTreeListPlugin {

	private static final String BOS_SCHEDULE_FORMPLUGIN = "bos-schedule-formplugin";

	private static final String NUMBER_LIST = "numberList";

	private static final String TASKCLASSNAME_APPID = "taskclassname.appid";

	/**
	 * Route used by the direct SQL query in disableAllTaskTrace.
	 */
	private static final DBRoute SCH_ROUTE = DBRoute.basedata;

	private static final String SCH_JOB = "sch_job";

	private static final String SCH_SCHEDULE = "sch_schedule";

	/**
	 * Page cache key for a JSON map of blocked job id to job number. handleIsvControlData writes
	 * it and showIsvControlData reads it, then removes it once reported.
	 */
	private static final String INVALIDATE_DATA = "invalidateData";

	private static Log log = LogFactory.getLog("kd.bos.schedule.formplugin.JobListPlugin");

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// Only operation-driven events are handled; events from any other source pass through
		// untouched.
		if (args.getSource() instanceof AbstractOperate) {
			String operaKey = ((AbstractOperate) args.getSource()).getOperateKey();
			if ("disable".equals(operaKey) || "enable".equals(operaKey)) {
				ListSelectedRowCollection col = ((ListView) this.getView()).getSelectedRows();
				// An empty selection for enable or disable is refused with a tip, and the method
				// returns before the developer check runs.
				if (col.isEmpty()) {
					this.getView()
							.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "JobListPlugin_0", BOS_SCHEDULE_FORMPLUGIN));
					args.cancel = true;
					return;
				}
			}else if ("modify".equals(operaKey)) {
				ListSelectedRowCollection listSelectedData = args.getListSelectedData();
				// Modify is limited to one row. Cancelling here still falls through to
				// handleIsvControlData, which does nothing for modify.
				if (listSelectedData != null && listSelectedData.size() > 1) {
					args.setCancel(true);
					this.getView().showTipNotification(ResManager.loadKDString("只能选择一条调度作业进行修改。", "JobListPlugin_14", BOS_SCHEDULE_FORMPLUGIN));
				}
			}
			// Called for every operation key; the method itself acts only on enable, disable and
			// delete.
			handleIsvControlData(operaKey);
		}
	}

	/**
	 * 处理启用的调度计划，如果调度作业对应isv为非当前isv，且存在启用的开发商控制调度计划，则无法更新数据，提示
	 */
	private void handleIsvControlData(String operateKey) {
		// 启禁删的操作，才判断调度作业是否可更新
		if (operateControlledByIsv(operateKey)) {
			ListSelectedRowCollection col = ((ListView) this.getView()).getSelectedRows();
			List<Object> pkIds = new ArrayList<>(8);
			for (ListSelectedRow listSelectedRow : col) {
				pkIds.add(listSelectedRow.getPrimaryKeyValue());
			}
			// Loads isv and number for all selected jobs in one cached query keyed by primary key,
			// so the loop below can look up each row.
			Map<Object, DynamicObject> datas = BusinessDataServiceHelper.loadFromCache(SCH_JOB, "isv, number",
					new QFilter[] { new QFilter("id", "in", pkIds) });
			String currentIsv = ISVService.getISVInfo().getId();
			Map<String, String> invalidateDataMap = new HashMap<>(8);

			// An explicit iterator is needed because blocked rows are removed from the
			// selected-row collection while it is being walked.
			for (Iterator<ListSelectedRow> it = col.iterator(); it.hasNext();) {
				ListSelectedRow selectedRow = it.next();
				Object jobId = selectedRow.getPrimaryKeyValue();
				DynamicObject data = datas.get(jobId);
				if (data != null) {
					String jobIsv = data.getString("isv");
					// 调度作业isv非当前isv,需要判断调用该调度作业的调度计划
					if (!StringUtils.equals(currentIsv, jobIsv)) {
						// Only a job whose isv differs from the current developer needs the
						// schedule lookup. A job whose data is not found stays selected.
						Set<String> scheduleIds = ScheduleServiceHelper.getScheduleIdByJob((String) jobId);
						Map<Object, DynamicObject> scheduleObjs = BusinessDataServiceHelper.loadFromCache(SCH_SCHEDULE,
								"isvcontrol", new QFilter[] { new QFilter("id", "in", scheduleIds) });
						for (Entry<Object, DynamicObject> entry : scheduleObjs.entrySet()) {
							boolean isvControl = entry.getValue().getBoolean("isvcontrol");
							// 存在启用开发商控制的调度计划，则该作业不可启用、禁用或删除
							if (isvControl) {
								invalidateDataMap.put((String) jobId, data.getString("number"));
								it.remove();
								break;
							}
						}
					}
				}
			}
			// Nothing is cached when no job is blocked, so showIsvControlData finds no entry and
			// adds no errors.
			if (!invalidateDataMap.isEmpty()) {
				this.getView().getPageCache().put(INVALIDATE_DATA, SerializationUtils.toJsonString(invalidateDataMap));
			}

		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		if (args.getSource() instanceof AbstractOperate) {
			String operaKey = ((AbstractOperate) args.getSource()).getOperateKey();
			// Keys are lower-cased with the English locale, so mixed-case keys such as
			// enableTaskTrace match the cases below whatever the default locale is.
			switch (operaKey.toLowerCase(Locale.ENGLISH)) {
			case "disable":
				setStatus(false, args.getOperationResult());
				break;
			case "enable":
				setStatus(true, args.getOperationResult());
				break;
			case "enabletasktrace":
				setTaskTraceStatus("1", args.getOperationResult());
				break;
			case "disabletasktrace":
				setTaskTraceStatus("0", args.getOperationResult());
				break;
			case "disablealltasktrace":
				disableAllTaskTrace();
				break;
			default:
				break;
			}

			// Runs after the status handling for every key, but acts only on enable, disable and
			// delete.
			showIsvControlData(operaKey, args);

		}
	}

	private void showIsvControlData(String operateKey, AfterDoOperationEventArgs args) {
		if (operateControlledByIsv(operateKey)) {
			String invalidateDataStr = this.getView().getPageCache().get(INVALIDATE_DATA);
			OperationResult operationResult = args.getOperationResult();
			// Both a cached map and a result are required. If the result is null, the entry stays
			// in the cache.
			if (StringUtils.isNotBlank(invalidateDataStr) && operationResult != null) {
				Map<String, String> invalidateDataMap = SerializationUtils.fromJsonString(invalidateDataStr, Map.class);
				for (Entry<String, String> entry : invalidateDataMap.entrySet()) {
					String pkId = entry.getKey();
					String jobNumber = entry.getValue();
					String content = String.format(
							ResManager.loadKDString("%s：存在启用开发商控制的调度计划调用当前作业，不可启用、禁用或删除。", "JobListPlugin_16", BOS_SCHEDULE_FORMPLUGIN),
							jobNumber);
					// Each blocked job becomes an Error-level entry tied to its primary key, with
					// the job number in the message.
					ValidationErrorInfo errorInfo = new ValidationErrorInfo("", pkId, 0, 0, "errorcode_001", "", content,
							ErrorLevel.Error);
					operationResult.addErrorInfo(errorInfo);
				}
				// Raises the bill count by the number of blocked jobs so they are counted with the
				// processed bills; for example, a count of 2 with one blocked job becomes 3.
				operationResult.setBillCount(operationResult.getBillCount() + invalidateDataMap.size());
				// Removing the entry keeps these errors from being reported again by a later
				// operation.
				this.getView().getPageCache().remove(INVALIDATE_DATA);
			}
		}
	}

	/**
	 * 操作是否受开发商控制
	 */
	private boolean operateControlledByIsv(String operateKey) {
		// The same three keys decide whether handleIsvControlData and showIsvControlData do
		// anything.
		return "disable".equals(operateKey) || "enable".equals(operateKey) || "delete".equals(operateKey);
	}

	/**
	 * 关闭所有作业追踪日志开关
	 */
	@SuppressWarnings("deprecation")
	private void disableAllTaskTrace() {
		// Without a running ScheduleService there is no JobDao to write through, so the user is
		// told and nothing is changed or refreshed.
		ScheduleService scheduleService = ScheduleService.getInstance();
		if (scheduleService == null) {
			this.getView().showErrorNotification(ResManager.loadKDString(
					"调度服务未启动，该服务器节点bos.lifecycle.servicelist未注册ScheduleService，或lifecyclemanager启动失败。", "JobListPlugin_13",
					BOS_SCHEDULE_FORMPLUGIN));
			return;
		}
		ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
		// Selects every job whose task-trace flag is the character "1".
		String sql = "SELECT FID FROM T_SCH_JOB WHERE FTASKTRACE = ?";
		SqlParameter[] sqlParameters = new SqlParameter[] {
				new SqlParameter(":FTASKTRACE", Types.CHAR, "1") };
		try (DataSet ds = DB.queryDataSet("getEnableTaskTraceJobId", SCH_ROUTE, sql, sqlParameters)) {
			List<String> jobIds = new ArrayList<>(8);
			// Ids are sent in batches of 100. updateTaskTraceStatus clears the list after each
			// batch, so counting starts over; for example, 230 ids give two batches of 100 inside
			// the loop and 30 after it.
			while (ds.hasNext()) {
				Row row = ds.next();
				jobIds.add(row.getString("FID"));
				if (jobIds.size() == 100) {
					updateTaskTraceStatus("0", jobIds, scheduleManager, scheduleService);
				}
			}
			// Sends the last partial batch, if any.
			if (!CollectionUtils.isEmpty(jobIds)) {
				updateTaskTraceStatus("0", jobIds, scheduleManager, scheduleService);
			}
		}
		// Refreshes the list and clears its selection so the rows show the new flags.
		this.getView().updateView("billlistap");
		BillList billList = this.getView().getControl("billlistap");
		billList.clearSelection();
	}

	private void setTaskTraceStatus(String status, OperationResult operationResult) {
		// Only rows the operation reported as successful are changed. With none, the list is still
		// refreshed below.
		if (operationResult != null && !CollectionUtils.isEmpty(operationResult.getSuccessPkIds())) {
			ScheduleService scheduleService = ScheduleService.getInstance();
			// With no schedule service the method returns before the refresh at the end.
			if (scheduleService == null) {
				this.getView().showErrorNotification(ResManager.loadKDString(
						"调度服务未启动，该服务器节点bos.lifecycle.servicelist未注册ScheduleService，或lifecyclemanager启动失败。", "JobListPlugin_13",
						BOS_SCHEDULE_FORMPLUGIN));
				return;
			}
			List<Object> successPkIds = operationResult.getSuccessPkIds();
			List<String> jobIds = new ArrayList<>(8);
			ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
			// Primary keys are turned into strings and sent in batches of 100, cleared between
			// batches the same way as in disableAllTaskTrace.
			for (Object successPkId : successPkIds) {
				String jobId = String.valueOf(successPkId);
				jobIds.add(jobId);
				if (jobIds.size() == 100) {
					updateTaskTraceStatus(status, jobIds, scheduleManager, scheduleService);
				}
			}
			if (!jobIds.isEmpty()) {
				updateTaskTraceStatus(status, jobIds, scheduleManager, scheduleService);
			}
		}
		this.getView().updateView("billlistap");
		BillList billList = this.getView().getControl("billlistap");
		billList.clearSelection();
	}

	/**
	 * Writes status "1" (enable) or "0" (disable) for each job through the JobDao, then passes
	 * only the ids the DAO reported as changed to batchUpdateJob in one call. Any other status
	 * writes nothing. It always clears jobIds on return, which the callers rely on to restart
	 * their batch count.
	 */
	private void updateTaskTraceStatus(String status, List<String> jobIds, ScheduleManager scheduleManager,
			ScheduleService scheduleService) {
		List<String> successJobIds = new ArrayList<>();
		kd.bos.schedule.api.JobDao jobDao = scheduleService.getObjectFactory().getJobDao();
		if ("1".equals(status)) {
			for (String jobId : jobIds) {
				boolean success = jobDao.enableTaskTrace(jobId);
				if (success) {
					successJobIds.add(jobId);
				}
			}
		} else if ("0".equals(status)) {
			for (String jobId : jobIds) {
				boolean success = jobDao.disableTaskTrace(jobId);
				if (success) {
					successJobIds.add(jobId);
				}
			}
		}
		// Skipped when no DAO call returned true.
		if (!successJobIds.isEmpty()) {
			scheduleManager.batchUpdateJob(successJobIds);
		}
		jobIds.clear();
	}

	/**
	 * 启用禁用作业
	 *
	 * @param isEnable
	 *            是否启用
	 */
	private void setStatus(boolean isEnable, OperationResult operationResult) {
		if (operationResult != null && !CollectionUtils.isEmpty(operationResult.getSuccessPkIds())) {
			List<Object> successPkIds = operationResult.getSuccessPkIds();
			// Each successful id is pushed to ScheduleManager in turn. A KDException with code
			// SCHEDULE_PRC_MASTER_LOST is logged and shown as a retry-later message; any other
			// KDException is rethrown.
			try {
				for (Object successPkId : successPkIds) {
					ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
					// The cast requires job primary keys to be strings.
					String jobId = (String) successPkId;
					if (isEnable) {
						scheduleManager.enableJob(jobId);
					} else {
						scheduleManager.disableJob(jobId);
					}
				}
			} catch (KDException e) {// 捕获状态不正常异常
				if ("SCHEDULE_PRC_MASTER_LOST".equals(e.getErrorCode().getCode())) {
					log.warn(e);
					this.getView().showErrorNotification(
							ResManager.loadKDString("调度主节点未准备好，请稍后再试。", "ScheduleListPlugin_21", BOS_SCHEDULE_FORMPLUGIN));
				} else
					throw e;
			}
		}
		// Runs whether or not any job was changed, so the list is always reloaded and its
		// selection cleared.
		this.getView().updateView("billlistap");
		BillList billList = this.getView().getControl("billlistap");
		billList.clearSelection();
	}

	@Override
	public void initialize() {
		// Automatic tree refresh is turned off; the tree is built once in initializeTree.
		super.initialize();
		((ListView) getView()).setNeedRefreshTree(false);
	}

	/**
	 * 懒加载树节点
	 */
	public void refreshNode(RefreshNodeEvent e) {
		// Expanding a node returns the children already held in the model built by initializeTree,
		// so nothing is loaded here.
		TreeNode currentNode = getTreeModel().getRoot().getTreeNode(e.getNodeId().toString(), 3);
		e.setChildNodes(currentNode.getChildren());
	}

	private TreeNode loadAllAppNodes() {

		// Id "-1" marks the "all" root, for which buildTreeListFilter adds no filter.
		TreeNode root = new TreeNode();
		JSONObject map = new JSONObject();
		map.put("type", "root");
		root.setId("-1");
		root.setData(map);
		root.setText(ResManager.loadKDString("全部", "JobListPlugin_7", BOS_SCHEDULE_FORMPLUGIN));
		root.setParentid("");
		root.setIsOpened(true);

		List<TreeNode> cloudNodes = getCloudNodes();
		// With no cloud nodes the root is left without children.
		if (!cloudNodes.isEmpty()) {
			root.setChildren(cloudNodes);
		}
		return root;
	}

	/**
	 * If the tree has a focused node, its id is passed to the form as custom parameter "id", tree
	 * refresh is turned off and the tree buttons are hidden. With no focused node nothing changes.
	 */
	private void initTree() {
		TreeView treeView = getControl("treeView");
		TreeView.TreeState treeState = treeView.getTreeState();
		Map<String, Object> focusNode = treeState.getFocusNode();
		if (focusNode == null) {
			return;
		}
		this.getView().getFormShowParameter().setCustomParam("id", focusNode.get("id"));
		((ListView) getView()).setNeedRefreshTree(false);
		setTreeBarVisible(false);
	}

	private void setTreeBarVisible(boolean visible) {
		getView().setVisible(visible, new String[] { "btnnew" });
		getView().setVisible(visible, new String[] { "btnedit" });
		getView().setVisible(visible, new String[] { "btndel" });

	}

	@Override
	public void initializeTree(EventObject e) {
		initTree();
		// The whole cloud and app tree is built here and set as the model root; refreshNode and
		// buildTreeListFilter only read from it.
		this.getTreeListView().getTreeModel().setRoot(loadAllAppNodes());
	}

	@Override
	public void initTreeToolbar(EventObject e) {
		super.initTreeToolbar(e);
		// Hides the new, edit and delete tree buttons after the superclass has set up the toolbar.
		setTreeBarVisible(false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void buildTreeListFilter(BuildTreeListFilterEvent e) {
		String nodeId = e.getNodeId().toString();
		// The "all" root returns without adding a filter or cancelling the event.
		if (nodeId.equalsIgnoreCase("-1")) {
			return;
		}
		TreeNode root = this.getTreeListView().getTreeModel().getRoot();
		TreeNode current = root.getTreeNode(nodeId, 2);

		Map<String, Object> nodeData = (Map<String, Object>) current.getData();
		String nodeType = (String) nodeData.get("type");
		QFilter qFilter = null;

		// 云节点下没有应用节点时，按不存在的应用过滤，避免造成全表查询
		if (nodeType.equals("cloud")) {
			if (current.getChildren() == null || current.getChildren().isEmpty()) {
				qFilter = new QFilter(TASKCLASSNAME_APPID, "in", "noappid");
			} else {
				// A cloud node filters by the union of its app nodes' number lists, and each of
				// those lists already holds an app's extension apps.
				List<String> apps = new ArrayList<>();
				for (TreeNode node : current.getChildren()) {
					Map<String, Object> data = (Map<String, Object>) node.getData();
					List<String> appNumbers = (List<String>) data.get(NUMBER_LIST);
					apps.addAll(appNumbers);
				}

				qFilter = new QFilter(TASKCLASSNAME_APPID, "in", apps);
			}

		} else if (nodeType.equals("app")) {
			List<String> apps = new ArrayList<>();
			Map<String, Object> data = (Map<String, Object>) current.getData();
			// An app node filters by its own number list; for example, ["x","y"] gives
			// taskclassname.appid in (x, y).
			List<String> appNumbers = (List<String>) data.get(NUMBER_LIST);
			apps.addAll(appNumbers);
			qFilter = new QFilter(TASKCLASSNAME_APPID, "in", apps);
		}

		e.addQFilter(qFilter);
		// The event is cancelled once the node's filter has been added.
		e.setCancel(true);

	}

	private List<TreeNode> getCloudNodes() {
		// The children of the runtime subsystem tree are the cloud nodes. A null root or null
		// children gives an empty list.
		TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
		List<TreeNode> clouds = null;
		if (root != null) {
			clouds = root.getChildren();
		}
		if (clouds == null) {
			return new ArrayList<>();
		}

		// 灰度升级的应用信息
		if (AppGroup.isGrayUpgrade()) {
			List<AppInfo> appInfoList = getGrayAppInfos();
			for (AppInfo appInfo : appInfoList) {
				String cloudId = appInfo.getCloudId();
				String appId = appInfo.getId();
				TreeNode cloudNode = root.getTreeNode(cloudId, 5);// 关联云中添加一个appId
				TreeNode appNode = root.getTreeNode(appId, 5);
				if (cloudNode != null && appNode == null) {
					List<TreeNode> appTreeNodes = cloudNode.getChildren();
					if (appTreeNodes == null) {
						appTreeNodes = new ArrayList<>(10);
						cloudNode.setChildren(appTreeNodes);
					}
					appTreeNodes.add(new TreeNode(cloudId, appId, appInfo.getName().toString()));
				}
			}
		}

		Set<String> disabledCloudIds = ManageServiceHelper.getDisabledCloudIds();
		Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();

		// 获取管理员负责的应用
		AdminAppResult adminAppResult = PermissionServiceHelper.getAdminApps(RequestContext.get().getCurrUserId());
		log.info("Cloud is diabled : {}, Appid is diabled : {}, needAdminAppRange : {}, rangeApp size : {}",
				disabledCloudIds, disabledAppIds, adminAppResult.needAdminAppRange(),
				adminAppResult.getAppIds() == null ? "null" : adminAppResult.getAppIds().size());

		if (log.isDebugEnabled()) {
			log.debug("rangeAppIds:{}",
					adminAppResult.getAppIds() == null ? "null" : String.join(",", adminAppResult.getAppIds()));
		}

		// A null admin app list becomes an empty set, so when needAdminAppRange is true every app
		// is removed.
		List<String> adminRangeAppIdList = adminAppResult.getAppIds();
		Set<String> adminRangeAppIds = adminRangeAppIdList == null ? Collections.emptySet()
				: new HashSet<>(adminRangeAppIdList);

		// Filled by getOriginExtendAppRelMap: app node id to its base app node id, and base app
		// node id to every app number under it.
		Map<String, String> originExtendAppRelMap = new HashMap<>();
		Map<String, List<String>> appNumIndex = new HashMap<>();
		this.getOriginExtendAppRelMap(originExtendAppRelMap, appNumIndex);

		Iterator<TreeNode> cloudIterator = clouds.iterator();
		while (cloudIterator.hasNext()) {
			TreeNode cloud = cloudIterator.next();
			Map<String, Object> cloudData = new HashMap<>();
			cloudData.put("type", "cloud");
			String cloudId = cloud.getId();
			String cloudNodeId = "cloud_" + cloudId;
			// The cloud id gets a "cloud_" prefix. buildTreeListFilter tells node kinds apart by
			// the "type" stored in the data, not by the id.
			cloud.setId(cloudNodeId);
			cloud.setData(cloudData);
			List<TreeNode> apps = cloud.getChildren();
			// A cloud that has no children or is disabled is dropped from the result.
			if (apps == null || disabledCloudIds.contains(cloudId)) {
				cloudIterator.remove();
				continue;
			}

			// 该遍历方法不能使用for each,因为需要用到iterator.remove()
			Iterator<TreeNode> appIterator = apps.iterator();
			while (appIterator.hasNext()) {
				TreeNode app = appIterator.next();
				Map<String, Object> appData = new HashMap<>();
				appData.put("type", "app");
				String appId = app.getId();
				String appNodeId = "app_" + appId;
				// 判断管理员所管理的应用列表是否包含此应用，不包含则跳过
				boolean adminNotCharge = adminAppResult.needAdminAppRange() && !adminRangeAppIds.contains(appId);
				if (disabledAppIds.contains(appId) || adminNotCharge) {
					appIterator.remove();
					continue;
				}
				// An app node stores its base app's number list. For example, base app A with
				// number "x" and extension E (master A) with number "y" both map to "app_A", so
				// either node filters by x and y.
				String masterId = originExtendAppRelMap.get(appNodeId);
				appData.put(NUMBER_LIST, appNumIndex.get(masterId));
				app.setId(appNodeId);
				app.setParentid(cloudNodeId);
				app.setData(appData);
			}
			// Clouds left with no apps are removed so no empty cloud node is shown.
			if (apps.isEmpty()) {
				cloudIterator.remove();
			}
		}
		return clouds;
	}

	/**
	 * 基础应用和扩展应用的映射关系
	 */
	private Map<String, String> getOriginExtendAppRelMap(Map<String, String> originExtendAppRelMap,
			Map<String, List<String>> appNumIndex) {
		// Type "0" marks a base app, which maps to itself. Any other type is an extension app,
		// mapped through masterid to its base app; its number is added to the base app's list.
		DynamicObjectCollection allApps = BizAppServiceHelp.getAllBizApps();
		for (DynamicObject app : allApps) {
			String type = app.getString("type");
			String number = app.getString("number");
			String appId = app.getString("id");
			String nodeId = "app_" + appId;
			if ("0".equals(type)) {// 当前应用为基础应用
				originExtendAppRelMap.put(nodeId, nodeId);
				addToList(appNumIndex, nodeId, number);
			} else {// 当前应用为扩展应用
				String masterId = app.getString("masterid");
				String masterNodeId = "app_" + masterId;
				originExtendAppRelMap.put(nodeId, masterNodeId);
				addToList(appNumIndex, masterNodeId, number);
			}
		}
		// Gray-upgrade apps are entered as base apps of their own.
		if (AppGroup.isGrayUpgrade()) {// 灰度升级的应用信息
			List<AppInfo> appInfoList = getGrayAppInfos();
			for (AppInfo appInfo : appInfoList) {
				String nodeId = "app_" + appInfo.getId();
				originExtendAppRelMap.put(nodeId, nodeId);
				addToList(appNumIndex, nodeId, appInfo.getNumber());
			}
		}

		return originExtendAppRelMap;
	}

	/**
	 * Appends to the list under the key, creating the list on first use; duplicate numbers are
	 * kept.
	 */
	private void addToList(Map<String, List<String>> appNumIndex, String key, String value) {
		if (appNumIndex.get(key) != null) {
			appNumIndex.get(key).add(value);
		} else {
			List<String> list = new ArrayList<>();
			list.add(value);
			appNumIndex.put(key, list);
		}
	}

	/**
	 * Cached per plugin instance. getCloudNodes and getOriginExtendAppRelMap both call
	 * getGrayAppInfos, so the metadata is loaded at most once per instance.
	 */
	private List<AppInfo> grayAppInfoList = null;

	private List<AppInfo> getGrayAppInfos() {
		if (grayAppInfoList != null) {
			return grayAppInfoList;
		}

		// The list is created before the gray-upgrade check, so when gray upgrade is off an empty
		// list is cached and returned.
		grayAppInfoList = new ArrayList<>(10);
		MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
		if (AppGroup.isGrayUpgrade()) {
			List<String> appInfoStrList = metadataService.loadGrayAppInfoList();
			for (String infoStr : appInfoStrList) {
				// Blank entries are skipped rather than deserialized.
				if (StringUtils.isBlank(infoStr)) {
					continue;
				}
				AppInfo appInfo = SerializationUtils.fromJsonString(infoStr, AppInfo.class);
				grayAppInfoList.add(appInfo);
			}
		}
		return grayAppInfoList;
	}

	@Override
	public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {

		if (args != null && "jobtype".equals(args.getListFieldKey())) {
			List<ValueMapItem> comboItems = args.getComboItems();
			if (comboItems != null) {
				// Removes the DETECT job type from the jobtype comparison choices, so list filters
				// cannot select it.
				comboItems.removeIf(valueItem -> JobType.DETECT.name().equals(valueItem.getValue()));
			}
		}
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {

		if (args.getHyperLinkClickEvent() instanceof BillListHyperLinkClickEvent) {
			BillListHyperLinkClickEvent billListHyperLinkClickEvent = (BillListHyperLinkClickEvent) args
					.getHyperLinkClickEvent();
			ListSelectedRow currentRow = billListHyperLinkClickEvent.getCurrentRow();
			if (currentRow != null) {
				// Replaces the default link handling: the job opens read-only in a new main tab.
				args.setCancel(true);
				BillShowParameter billShowParameter = new BillShowParameter();
				billShowParameter.setFormId(SCH_JOB);
				billShowParameter.setBillStatus(BillOperationStatus.VIEW);
				billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				billShowParameter.setStatus(OperationStatus.VIEW);
				billShowParameter.setPkId(currentRow.getPrimaryKeyValue());
				// A page id is cached under the job's primary key. The first click finds none, so
				// the form opens and its page id is stored; later clicks reuse that id and open
				// the same page.
				String pageId = this.getView().getPageCache().get(String.valueOf(currentRow.getPrimaryKeyValue()));
				if (StringUtils.isNotBlank(pageId)) {
					billShowParameter.setPageId(pageId);
				}
				this.getView().showForm(billShowParameter);
				if (StringUtils.isBlank(pageId)) {
					this.getView().getPageCache().put(String.valueOf(currentRow.getPrimaryKeyValue()),
							billShowParameter.getPageId());
				}
			}
		}
	}

}
