/*
 * Builds a two-tree picker for choosing scheduled plans to export, grouped as cloud, then app,
 * then plan. The full tree is built once from the runtime subsystem tree. It is limited to apps
 * the current admin manages and drops disabled apps; plans matched to no app go under an extra
 * cloud. That tree, the per-side search text and the chosen plan IDs all live in the page cache.
 * Every refresh, check or select-all rebuilds a side's tree from that state through AppTreeBuilder
 * and rewrites its "(checked/total)" counter. The OK button returns the chosen IDs to the parent
 * form.
 */
package kd.bos.schedule.formplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.AdminAppResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;

/**
 * 调度计划导出的选择插件
 */
public class ScheduleExportPlugin extends AbstractFormPlugin implements SearchEnterListener, TreeNodeCheckListener {
	//控件标识
	private static final String KEY_LEFTTREEVIEW = "lefttree";
	private static final String KEY_RIGHTTREEVIEW = "righttree";
	private static final String KEY_LEFTSEARCHAP = "leftsearch";
	private static final String KEY_RIGHTSEARCHAP = "rightsearch";
	private static final String KEY_LEFTALL = "leftselectall";
	private static final String KEY_RIGHTALL = "rightselectall";
	private static final String KEY_LEFTCOUNT = "leftcount";
	private static final String KEY_RIGHTCOUNT = "rightcount";
	//页面缓存中，元数据根节点key 常量值
	private static final String CACHE_ROOTNODE = "cache_rootNodeStr";
	///左区搜索条件缓存标识
	private static final String CACHEKEY_LEFTFILTERCONTENT = "cache_leftfilter";
	//右区搜索条件缓存标识
	private static final String CACHEKEY_RIGHTFILTERCONTENT = "cache_rightfilter";
	//缓存中存放被选中的调度计划节点
	private static final String CACHEKEY_CHECKEDSCHEDULENODE = "cache_checkedschedulenode";
	//国际化资源名称
	private static final String BOS_SCHEDULE_FORMPLUGIN = "bos-schedule-formplugin";
	
	/**
	 * 计数显示公式
	 * 
	 */
	private static String COUNTPATTERN = "(%s/%s)";
	
	/**
	 * 树节点是否为父节点的标识名称
	 * 该属性值不为true的节点按叶子节点统计
	 */
	private static String TREENODE_PARENTMARK = "isParent";

	/**
	 * 树节点的云标识 值
	 */
	private static String TREENODE_CLOUDMARK = "cloud";
	
	/**
	 * Both search boxes and both trees report to this one plugin, so search and treeNodeCheck tell
	 * the sides apart by control key; the add, delete and OK buttons all go to click.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Search appSearch = this.getControl(KEY_LEFTSEARCHAP);
		appSearch.addEnterListener(this);
		
		Search selectedSearch = this.getControl(KEY_RIGHTSEARCHAP);
		selectedSearch.addEnterListener(this);
		
		TreeView apptreeview = this.getControl(KEY_LEFTTREEVIEW);
		apptreeview.addTreeNodeCheckListener(this);
		
		TreeView selectedtree = this.getControl(KEY_RIGHTTREEVIEW);
		selectedtree.addTreeNodeCheckListener(this);
		
		this.addClickListeners("btn_addnode","btn_delnode","btnok");
	}
	
	
	/**
	 * The text is stored in the side's cache key before refreshing, because the refresh, check and
	 * select-all handlers all read the filter back from the cache rather than from this event; a
	 * blank text means no filter to the builder.
	 */
	@Override
	public void search(SearchEnterEvent evt) {
		Object src = evt.getSource();
		if(!(src instanceof Search)) {
			return;
		}
		Search search = (Search)src;
		String value = evt.getText();
		switch (search.getKey()) {
			case KEY_LEFTSEARCHAP:
			this.getPageCache().put(CACHEKEY_LEFTFILTERCONTENT, value);
			//刷新左区树
			refreshLeftTree();
			break;
			case KEY_RIGHTSEARCHAP:
			this.getPageCache().put(CACHEKEY_RIGHTFILTERCONTENT, value);
			//刷新右区树
			refreshRightTree();
			break;
		}
	}
	
	
	/**
	 * The tree built here is not written to CACHE_ROOTNODE, so the first later call to getRoot
	 * builds and caches its own copy through the same services.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		
		//构建左区树子节点
		Set<String> adminChargeAppIds = getAdminChargeAppIds();
		// A null set means the user has no admin app range and is passed on as a null app array,
		// which puts no limit on the tree; an empty set becomes an empty array.
		String[] bizAppIds = adminChargeAppIds == null ? null : adminChargeAppIds.toArray(new String[0]);

		TreeNode leftRoot = (TreeNode)BizAppServiceHelp.getRuntimeSubsysTree(null, bizAppIds, null, "app");
		this.fillScheduleNode(leftRoot, adminChargeAppIds);

		TreeView leftTree = this.getControl(KEY_LEFTTREEVIEW);
		leftTree.addNode(leftRoot);
		
		//修改左区 计数文本
		this.updateCountLabel(KEY_LEFTCOUNT, String.format(COUNTPATTERN, 0,getLeafNodes(leftRoot).size()));
		
		TreeView rightTree = this.getControl(KEY_RIGHTTREEVIEW);
		// The right root copies only the left root's parent, id, text and data, with no children,
		// so the right tree starts empty and its counter shows "(0/0)".
		TreeNode rightRoot = new TreeNode(leftRoot.getParentid(), leftRoot.getId(), leftRoot.getText(), leftRoot.getData());
		rightRoot.setIsOpened(true);
		rightRoot.setExpend(true);
		rightTree.addNode(rightRoot);
		
		this.updateCountLabel(KEY_RIGHTCOUNT, String.format(COUNTPATTERN, 0,0));
	}
	
	
	/**
	 * 获取管理员负责的应用
	 */
	private Set<String> getAdminChargeAppIds() {
		// Returns one of three results, and callers depend on telling them apart: null when no
		// admin app range applies (no limit), an empty set when a range applies but lists no apps,
		// or otherwise a new set holding the app IDs.
		AdminAppResult adminAppResult = PermissionServiceHelper.getAdminApps(RequestContext.get().getCurrUserId());
        if (adminAppResult != null && adminAppResult.needAdminAppRange()) {
            if (adminAppResult.getAppIds() != null && !adminAppResult.getAppIds().isEmpty()) {
                return new HashSet<>(adminAppResult.getAppIds());
            } else {
                return Collections.emptySet();
            }
        }
        return null;
	}
	
	/**
     * 根据应用返回当前负责的应用编码(含自定义应用)
     * 
     */
    private Set<String> getAdminChargeAppNumbers(Set<String> adminChargeAppIds) {
        // Only a non-empty input leads to a lookup. A blank ID is removed from the caller's own
        // set first, and a set that held only a blank ID yields an empty result.
        if (adminChargeAppIds != null && !adminChargeAppIds.isEmpty()) {
            adminChargeAppIds.remove("");
            if (adminChargeAppIds.isEmpty()) {
                return Collections.emptySet();
            }
            Set<String> adminChargeAppNumbers = new HashSet<>(8);
            Set<String> numbers = convertAppIdToAppNum(adminChargeAppIds);
            if (!numbers.isEmpty()) {
                adminChargeAppNumbers.addAll(numbers);
            }
            
            // If any managed ID is a system app, "bos" is added, so unassigned plans whose appid
            // is "bos" pass the app-number filter in fillScheduleNode.
            List<String> sysAppIds = PermissionServiceHelper.queryAllSysApp(false, false);
            if (!CollectionUtils.isEmpty(sysAppIds)) {
            	for(String sysAppId : sysAppIds) {
            		if(adminChargeAppIds.contains(sysAppId)) {
            			adminChargeAppNumbers.add("bos");
            			break;
            		}
            	}
            }

            return adminChargeAppNumbers;
        }
        return Collections.emptySet();
    }

    /**
     * 根据应用ID 获取应用编码
     * @param appIds 应用ID
     * @return 应用编码集合
     */
    private Set<String> convertAppIdToAppNum(Set<String> appIds) {
        // Returns early on empty input, since the query below would then have an empty IN list.
        if (appIds.isEmpty()) {
            return new HashSet<>();
        }
        Object[] params = appIds.toArray();
        // One placeholder is made per ID and the IDs are bound as parameters, e.g. three IDs give
        // "IN (?,?,?)" queried on the meta route; the result set merges duplicate numbers.
        String sql = String.format("SELECT FNUMBER FROM T_META_BIZAPP WHERE FID IN (%s)",
                String.join(",", Collections.nCopies(params.length, "?")));
        return DB.query(DBRoute.meta, sql, params, (rs) -> {
        	Set<String> appNums = new HashSet<>(appIds.size());
            while (rs.next()) {
                appNums.add(rs.getString("FNUMBER"));
            }
            return appNums;
        });
    }
	
	/**
	 * 获取被禁用的应用ID
	 */
	private Set<String> getDisableAppIds(){
		// A null from the service is turned into an empty set so callers can call contains with no
		// null check.
		Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
		if(disabledAppIds != null) {
			return disabledAppIds;
		}
		return Collections.emptySet();
	}
	
	/**
	 * 刷新左区树
	 */
	private void refreshLeftTree() {
		String filterValue = this.getPageCache().get(CACHEKEY_LEFTFILTERCONTENT);
		// onlyChecked is false, so the left tree shows every plan whose name matches the left
		// filter, chosen or not; the selected IDs only mark nodes.
		AppTreeBuilder builder = new AppTreeBuilder(getRoot(), false, filterValue, getSelectedScheduleIds());
		TreeNode node = builder.build();
		
		TreeView treeView = this.getControl(KEY_LEFTTREEVIEW);
		treeView.updateNode(node);
		
		//修改左区 计数文本
		this.updateCountLabel(KEY_LEFTCOUNT, String.format(COUNTPATTERN, 0,getLeafNodes(node).size()));
	}
	
	/**
	 * 刷新右区树
	 */
	private void refreshRightTree() {
		String filterValue = this.getPageCache().get(CACHEKEY_RIGHTFILTERCONTENT);
		// onlyChecked is true, so the right tree keeps only plans whose IDs are in the chosen set
		// and match the right filter.
		AppTreeBuilder builder = new AppTreeBuilder(getRoot(), true, filterValue, getSelectedScheduleIds());
		TreeNode node = builder.build();
		
		TreeView treeView = this.getControl(KEY_RIGHTTREEVIEW);
		treeView.updateNode(node);
		
		//修改右区 计数文本
		this.updateCountLabel(KEY_RIGHTCOUNT, String.format(COUNTPATTERN, 0,getLeafNodes(node).size()));
	}

	//复选事件
	@Override
	public void treeNodeCheck(TreeNodeCheckEvent evt) {
		if(!(evt.getSource() instanceof TreeView)) {
			return;
		}
		TreeView treeView = (TreeView)evt.getSource();
		String key = treeView.getKey();
		//统计树中被选中的叶子节点个数
		List<Map<String, String>> checkedNodes = treeView.getTreeState().getCheckedNodes();
		int select = 0;
		for(Map<String, String> checkedNode : checkedNodes) {
			//不是父节点 叶子节点才统计
			if(!Boolean.parseBoolean(String.valueOf(checkedNode.get(TREENODE_PARENTMARK)))) {
				select++;
			}
		}
		
		int total = 0;
		String filterValue = "";
		AppTreeBuilder builder = null;
		TreeNode currentRoot = new TreeNode();
		String labelKey = "";
		//左区
		if(StringUtils.equalsIgnoreCase(key, KEY_LEFTTREEVIEW)) {
			filterValue = this.getPageCache().get(CACHEKEY_LEFTFILTERCONTENT);
			builder = new AppTreeBuilder(this.getRoot(), false, filterValue, getSelectedScheduleIds());
			currentRoot = builder.build();
			labelKey = KEY_LEFTCOUNT;
			total = getLeafNodes(currentRoot).size();
			
			//判断全选勾选按钮是否被选中
			if(!evt.getChecked()) {
				setSelectAllMark(KEY_LEFTALL,false);
			}
			else if(evt.getChecked() && select == total) {
				setSelectAllMark(KEY_LEFTALL,true);
			}
			else {
				setSelectAllMark(KEY_LEFTALL,false);
			}
		}
		//右区
		else if(StringUtils.equalsIgnoreCase(key, KEY_RIGHTTREEVIEW)) {
			filterValue = this.getPageCache().get(CACHEKEY_RIGHTFILTERCONTENT);
			builder = new AppTreeBuilder(this.getRoot(), true, filterValue, getSelectedScheduleIds());
			currentRoot = builder.build();
			labelKey = KEY_RIGHTCOUNT;
			//获取叶子节点数量
			total = getLeafNodes(currentRoot).size();
			
			if(!evt.getChecked()) {
				setSelectAllMark(KEY_RIGHTALL,false);
			}
			//表示全选
			else if(evt.getChecked() && select == total) {
				setSelectAllMark(KEY_RIGHTALL,true);
			}
			else {
				setSelectAllMark(KEY_RIGHTALL,false);
			}
		}
		
		// If the key matched neither tree, labelKey is still empty here.
		this.updateCountLabel(labelKey, String.format(COUNTPATTERN, select,total));
	}

	
	@Override
	public void click(EventObject evt) {
		Object src = evt.getSource();
		if(!(src instanceof Button)) {
			return;
		}
		Button button = (Button)src;
		// The chosen set is read once from the cache and changed in place by the add and delete
		// cases, then written back with saveSelectedScheduleIds.
		Set<String> leafSelectedNodeIds = getSelectedScheduleIds();
		switch (button.getKey()) {
			//添加节点
			case "btn_addnode":
				TreeView view = this.getControl(KEY_LEFTTREEVIEW);
				// Only checked leaves of the left tree are added; because the set drops
				// duplicates, adding a plan that is already chosen changes nothing.
				view.getTreeState().getCheckedNodes().forEach((it) -> {
					if(!Boolean.parseBoolean(String.valueOf(it.get(TREENODE_PARENTMARK)))) {
						leafSelectedNodeIds.add(it.get("id"));
					}
				});
				//保存 右区新增的调度ID
				saveSelectedScheduleIds(leafSelectedNodeIds);
				//刷新右区树状结构
				refreshRightTree();
				//取消右区全选标记
				setSelectAllMark(KEY_RIGHTALL,false);
				break;
			//删除节点
			case "btn_delnode":
				TreeView view2 = this.getControl(KEY_RIGHTTREEVIEW);
				// Unchecked leaves and IDs not in the set are left as they are; remove only
				// affects checked right-tree leaves.
				view2.getTreeState().getCheckedNodes().forEach((it) -> {
					if(!Boolean.parseBoolean(String.valueOf(it.get(TREENODE_PARENTMARK)))) {
						leafSelectedNodeIds.remove(it.get("id"));
					}
				});
				//保存 右区变更的调度ID
				saveSelectedScheduleIds(leafSelectedNodeIds);
				//刷新左区、右区树状结构
				refreshLeftTree();
				refreshRightTree();
				//取消左区、右区全选标记
				setSelectAllMark(KEY_LEFTALL,false);
				setSelectAllMark(KEY_RIGHTALL,false);
				break;
			//确定按钮
			case "btnok":
				Map<String, Object> returnData = new HashMap<String, Object>(3);
				Set<String> selectedIds = getSelectedScheduleIds();
				// An empty selection or more than 1000 IDs shows a tip and returns without
				// closing, so 1000 plans pass but 1001 are refused.
				if(selectedIds.isEmpty()) {
					this.getView().showTipNotification(ResManager.loadKDString("请先选择需要导出的调度文件。","ScheduleExportPlugin_1", BOS_SCHEDULE_FORMPLUGIN));
					return;
				}
				if(selectedIds.size() > 1000) {
					this.getView().showTipNotification(ResManager.loadKDString("单次导出最多允许选择1000条计划。","ScheduleExportPlugin_2", BOS_SCHEDULE_FORMPLUGIN));
					return;
				}
				// The parent receives the scheduleIds set re-read from the cache, plus the current
				// value of the override field.
				returnData.put("scheduleIds", this.getSelectedScheduleIds());
				returnData.put("override", this.getModel().getValue("override"));
				this.getView().returnDataToParent(returnData);
				this.getView().close();
				break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String key = e.getProperty().getName();
		// Reacts only to the two select-all fields; every other property change is ignored.
		if(!StringUtils.equalsIgnoreCase(key, KEY_LEFTALL) && !StringUtils.equalsIgnoreCase(key, KEY_RIGHTALL)) {
			return;
		}
		
		// Only the first change entry is read, and its new value is taken as a Boolean.
		Boolean value = (Boolean)e.getChangeSet()[0].getNewValue();
		
		String filterValue = "";
		AppTreeBuilder builder = null;
		int total = 0;
		TreeView treeView = null;
		String labelKey = "";

		//左区 全选按钮
		if(StringUtils.equalsIgnoreCase(key, KEY_LEFTALL)) {
			filterValue = this.getPageCache().get(CACHEKEY_LEFTFILTERCONTENT);
			builder = new AppTreeBuilder(this.getRoot(), false, filterValue, getSelectedScheduleIds());
			TreeNode node = builder.build();
			total = this.getLeafNodes(node).size();
			treeView = this.getControl(KEY_LEFTTREEVIEW);
			labelKey = KEY_LEFTCOUNT;
		}
		else {
			filterValue = this.getPageCache().get(CACHEKEY_RIGHTFILTERCONTENT);
			builder = new AppTreeBuilder(this.getRoot(), true, filterValue, getSelectedScheduleIds());
			treeView = this.getControl(KEY_RIGHTTREEVIEW);
			TreeNode node = builder.build();
			total = this.getLeafNodes(node).size();
			labelKey = KEY_RIGHTCOUNT;
		}
		
		// Checking passes the rebuilt tree's first-level children, which are the cloud nodes, and
		// sets the counter to total of total; unchecking passes those clouds' IDs and sets it to
		// zero of total.
		if(value) {
			//勾选当前树的所有节点
			treeView.checkNodes(builder.build().getChildren());
			
			//修改计数文本
			this.updateCountLabel(labelKey, String.format(COUNTPATTERN, total,total));
		}
		else {
			List<String> nodeIds = new ArrayList<>(10);
			builder.build().getChildren().forEach((t) -> {
				nodeIds.add(t.getId());
			});
			//取消勾选的节点
			treeView.uncheckNodes(nodeIds);
			//修改计数文本
			this.updateCountLabel(labelKey, String.format(COUNTPATTERN, 0,total));
		}
	}
	
	/**
	 * 设置全选框的选中状态
	 * @param key 全选框标识
	 * @param select 是否选中
	 */
	private void setSelectAllMark(String key,boolean select) {
		// Sets the box to the given value, true or false, inside beginInit/endInit on the model,
		// then updateView sends the new state to the client.
		this.getModel().beginInit();
		this.getModel().setValue(key,select);
		this.getModel().endInit();
		this.getView().updateView(key);
	}
	
	/**
	 * 更新计数标签
	 * @param key 标签标识
	 * @param value 显示文本
	 */
	private void updateCountLabel(String key,String value) {
		Label label = this.getControl(key);
		label.setText(value);
	}
	
	/**
	 * 获取云节点下调度计划节点的ID集合
	 * @param node 根节点
	 * @return 调度计划节点ID集合
	 */
	private Set<String> getLeafNodes(TreeNode node){
		 // Counts only the third level under children whose data is "cloud", whatever that level's
		 // own data is. For example, a cloud with app A holding 2 plans and app B holding 3 gives
		 // 5; the set counts a repeated ID once.
		 Set<String> nodeIds = new HashSet<>(10);
		 List<TreeNode> cloudNodes = node.getChildren();
		 if(cloudNodes != null) {
			 cloudNodes.forEach((n) -> {
				 if(!StringUtils.equals(TREENODE_CLOUDMARK, String.valueOf(n.getData()))) {
					 return;
				 }
				 List<TreeNode> apps = n.getChildren();
				 if(apps != null) {
					 for(TreeNode app : apps) {
						 List<TreeNode> schedules = app.getChildren();
						 if(schedules != null) {
							 for(TreeNode schNode : schedules) {
								 nodeIds.add(schNode.getId());
							 }
						 }
					 }
				 }
			 });
		 }
		 return nodeIds;
	}
	
	/**
	 * 获取已选择的调度计划ID集合
	 */
	private Set<String> getSelectedScheduleIds(){
		// Every call returns a new set, empty and changeable when nothing is cached, so a caller's
		// changes last only after saveSelectedScheduleIds writes them back.
		String idStr = this.getPageCache().get(CACHEKEY_CHECKEDSCHEDULENODE);
		if(StringUtils.isBlank(idStr)) {
			return new HashSet<>(3);
		}
		return SerializationUtils.fromJsonString(idStr, Set.class);
	}
	
	/**
	 * 保存当前调度计划ID
	 * @param ids 当前调度计划ID
	 */
	private void saveSelectedScheduleIds(Set<String> ids) {
		String idStr = SerializationUtils.toJsonString(ids);
		this.getPageCache().put(CACHEKEY_CHECKEDSCHEDULENODE, idStr);
	}
	
	/**
	 * Holds the full tree for this plugin instance only; the page cache keeps its JSON so later
	 * requests on the same page can restore it.
	 */
	private TreeNode root = null;
	/**
	 * Looks in the field first, then restores the tree from the page cache, and otherwise builds
	 * it the same way afterBindData does and caches the JSON. The tree is never filtered; searches
	 * are applied later by AppTreeBuilder.
	 */
	private TreeNode getRoot() {
		if(root == null) {
			String rootStr = this.getPageCache().get(CACHE_ROOTNODE);
			if(StringUtils.isBlank(rootStr)) {
				Set<String> adminChargeAppIds = getAdminChargeAppIds();
				String[] bizAppIds = adminChargeAppIds == null ? null : adminChargeAppIds.toArray(new String[0]);
				TreeNode node = (TreeNode)BizAppServiceHelp.getRuntimeSubsysTree(null, bizAppIds, null, "app");
				fillScheduleNode(node, adminChargeAppIds);
				rootStr = SerializationUtils.toJsonString(node);
				root = node;
				this.getPageCache().put(CACHE_ROOTNODE, rootStr);
			}
			else {
				root = SerializationUtils.fromJsonString(rootStr, TreeNode.class);
			}
		}
		return root;
	}
	
	/**
	 * 填充调度计划节点信息
	 * @param root 根节点
	 * @param adminChargeAppIds 管理员负责的应用ID
	 */
	private void fillScheduleNode(TreeNode root,Set<String> adminChargeAppIds) {
		// Changes the given tree in place: it removes clouds and apps that end up with no plans,
		// appends plan leaves with data "schedule" under apps, and adds an unassigned cloud at the
		// end.
		List<TreeNode> clouds = root.getChildren();
		if(clouds == null) {
			return;
		}
		Set<String> disableAppIds = getDisableAppIds();
		// Gathers every plan placed under a real app, so the final query can leave them out of the
		// unassigned group.
		List<String> assignedSchIds = new ArrayList<>(10);
		Iterator<TreeNode> cloudIterator = clouds.iterator();
		while(cloudIterator.hasNext()) {
			TreeNode cloud = cloudIterator.next();
			List<TreeNode> apps = cloud.getChildren();
			if(apps == null || apps.isEmpty()) {
				cloudIterator.remove();
				continue;
			}
			//获取所有应用id
			Set<String> appIds = new HashSet<>(3);
			// Disabled apps are left out here, so they get no app number below and are removed
			// from the tree further down.
			for(TreeNode app : apps) {                                       
				if(!disableAppIds.contains(app.getId())) {
					appIds.add(app.getId());
				}
			}

			DynamicObjectCollection allBizApps = BizAppServiceHelp.getAllBizAppsByCloudID(cloud.getId());
			Map<String, String> appNums = new HashMap<>(3);
			for (DynamicObject bizApp : allBizApps) {
				if (appIds.contains(bizApp.get("id"))) {
					appNums.put(bizApp.getString("id"), bizApp.getString("number"));
				}
			}

			//获取调度计划 appid:schid...
			QFilter f = new QFilter("job.taskclassname.appid", "in", appNums.values());

			DynamicObject[] nameObjs = BusinessDataServiceHelper.load("sch_schedule", "id,name", new QFilter[]{f});
			Map<String, String> scheduleNameInfos = new HashMap<>(nameObjs.length);
			for (DynamicObject nameObj : nameObjs) {
				scheduleNameInfos.put(nameObj.getPkValue().toString(), nameObj.getString("name"));
			}

			DynamicObjectCollection objs = QueryServiceHelper.query("sch_schedule",
				"id,job.taskclassname.appid", new QFilter[]{f});
			// Groups plan IDs by app number, e.g. plans 11 and 12 with appid "abc" give {"abc":
			// {"11", "12"}}.
			Map<String, Set<String>> appidScheduleinfos = new HashMap<>(objs.size());
			for(DynamicObject obj : objs) {
				String appid = obj.getString("job.taskclassname.appid");
				if(!StringUtils.isNotEmpty("appid")) {
					continue;
				}
				Set<String> schIds = appidScheduleinfos.get(appid);
				if(schIds == null) {
					schIds = new HashSet<>(8);
					appidScheduleinfos.put(appid, schIds);
				}
				
				schIds.add(String.valueOf(obj.get("id")));
			}
			
			Iterator<TreeNode> appIterator = apps.iterator();
			while(appIterator.hasNext()) {
				TreeNode app = appIterator.next();
				// Each app's ID is mapped to its number and then to its plans; an app with no
				// number or no plans gets null here and is removed.
				Set<String> scheduleInfos = appidScheduleinfos.get(appNums.get(app.getId()));
				if(scheduleInfos == null || scheduleInfos.isEmpty()) {
					appIterator.remove();
					continue;
				}
				assignedSchIds.addAll(scheduleInfos);
				for(String schId : scheduleInfos) {
					List<TreeNode> childs = app.getChildren();
					if(childs == null) {
						childs = new ArrayList<>();
						app.setChildren(childs);
					}
					String name = scheduleNameInfos.get(schId);
					childs.add(new TreeNode(app.getId(),schId,name,"schedule"));
				}
			}
			// A cloud whose apps were all removed is dropped as well.
			if(cloud.getChildren() == null || cloud.getChildren().isEmpty()) {
				cloudIterator.remove();
			}
		}

		// Unassigned plans are those not placed above. With no admin range, plans of disabled apps
		// are left out; otherwise only plans whose appid is one of the managed app numbers are
		// kept, which includes "bos" when a system app is managed.
		QFilter f = new QFilter("id", "not in", assignedSchIds);
		if(adminChargeAppIds == null) {
			if(!disableAppIds.isEmpty()) {
				Set<String> disableAppNumber = convertAppIdToAppNum(disableAppIds);
				f.and(new QFilter("job.taskclassname.appid", "not in", disableAppNumber));
			}
		}
		else {
			Set<String> adminChargeAppNumbers = getAdminChargeAppNumbers(adminChargeAppIds);
			f.and(new QFilter("job.taskclassname.appid", "in", adminChargeAppNumbers));
		}
		
		//获取未分配的调度计划
		DynamicObjectCollection notAssignSchs = QueryServiceHelper.query("sch_schedule", 
				"id,job.taskclassname.appid", new QFilter[] {f});
		
		// The extra cloud is added only when at least one unassigned plan exists, and it is tagged
		// "cloud" so getLeafNodes and the builder include it.
		if(notAssignSchs.size() > 0) {
			DynamicObject[] objs = BusinessDataServiceHelper.load("sch_schedule","id,name", new QFilter[] {f});
			Map<String,String> scheduleNameInfos = new HashMap<String,String>(objs.length);
			for(DynamicObject obj : objs) {
				scheduleNameInfos.put(obj.getPkValue().toString(), obj.getString("name"));
			}
			
			TreeNode otherCloud = new TreeNode(root.getId(),"unknow_cloud",ResManager.loadKDString("未分配","ScheduleExportPlugin_3",BOS_SCHEDULE_FORMPLUGIN),TREENODE_CLOUDMARK);
			clouds.add(otherCloud);
			TreeNode otherApp = new TreeNode("unknow_cloud","unknow_app",ResManager.loadKDString("未分配","ScheduleExportPlugin_3",BOS_SCHEDULE_FORMPLUGIN),"app");
			otherApp.setChildren(new ArrayList<>(8));

			TreeNode bosApp = new TreeNode("unknow_cloud","bos_app",ResManager.loadKDString("系统应用","",BOS_SCHEDULE_FORMPLUGIN));
			bosApp.setChildren(new ArrayList<>(8));

			otherCloud.setChildren(new ArrayList<>(2));
			for(DynamicObject notAssignSch : notAssignSchs) {
				String schId = notAssignSch.getString("id");
				String schName = scheduleNameInfos.get(schId);
				// Plans for which load returned no name are skipped.
				if(schId == null || schName==null) {
					continue;
				}

				// Plans whose appid is exactly "bos" go under the system-app node and all others
				// go under the unassigned app; each app is attached only if it has at least one
				// plan.
				if ("bos".equals(notAssignSch.getString("job.taskclassname.appid"))) {
					bosApp.addChild(new TreeNode("bos_app", schId, schName, "schedule"));
				} else {
					otherApp.addChild(new TreeNode("unknow_app", schId, schName, "schedule"));
				}
			}

			if (!bosApp.getChildren().isEmpty()) {
				otherCloud.getChildren().add(bosApp);
			}

			if (!otherApp.getChildren().isEmpty()) {
				otherCloud.getChildren().add(otherApp);
			}

		}
	}

	/**
	 * 调度计划 树节点构建类
	 * 根据调度计划根节点 过滤信息 选中的节点ID 等信息 构建整个树结构
	 */
	static class AppTreeBuilder {
		private TreeNode root = null;
		//仅包含勾选节点
		private boolean onlyChecked = false;
		//搜索 过滤条件
		private String filter = "";
		
		/**
		 * Replaced by the constructor argument; the builder reads this set but never changes it.
		 */
		private Set<String> selectedNodes = new HashSet<>(3);
		
		public AppTreeBuilder(TreeNode root,boolean onlyChecked,String filter,Set<String> selectedNodes) {
			this.root = root;
			this.onlyChecked = onlyChecked;
			this.filter = filter;
			this.selectedNodes = selectedNodes;
		}
		
		/**
		 * Returns a new tree built from copies of the nodes and never changes the cached root, so
		 * each call starts over from the same full tree.
		 */
		public TreeNode build() {
			//1、找出调度所有节点并按根据父ID分好
			Map<String,TreeNode> allCloudMap = new LinkedHashMap<>(10);
			Map<String,TreeNode> allAppMap = new LinkedHashMap<>(10);
			Map<String,TreeNode> scheduleMap = new LinkedHashMap<>(10);
				
			//子节点有序
			List<TreeNode> cloudNodes = root.getChildren();
			List<TreeNode> appNodes = new ArrayList<>(10);
			List<TreeNode> scheduleNodes = new ArrayList<>(10);
				
			if(cloudNodes != null) {
				// Only children with data "cloud" are walked; apps and plans are gathered in their
				// original order, which the linked maps then keep.
				cloudNodes.forEach((n1) -> {
					if(!StringUtils.equals(TREENODE_CLOUDMARK, String.valueOf(n1.getData()))) {
						return;
					}
					
					allCloudMap.put(n1.getId(), n1);
					List<TreeNode> apps = n1.getChildren();
					if(apps != null) {
						appNodes.addAll(apps);
						for(TreeNode app : apps) {
							allAppMap.put(app.getId(), app);
							List<TreeNode> schedules = app.getChildren();
							if(schedules != null) {
								scheduleNodes.addAll(schedules);
							}
						}
					}
				});
			}
			
			//2、过滤调度 剔除掉不符合要求节点
			boolean needFilter = StringUtils.isNotBlank(filter);
			
			// Only nodes with data "schedule" are kept. The filter is a case-sensitive substring
			// match on the node text, so "sync" keeps "daily sync" but not "Sync job", and nodes
			// with no text are dropped while a filter is set.
			scheduleNodes.forEach((n1) -> {
				if(!StringUtils.equals("schedule", String.valueOf(n1.getData()))) {
					return;
				}
				//采用name进行过滤 名称中包含过滤条件
				if((needFilter && n1.getText() != null && n1.getText().contains(filter)) || !needFilter) {
					scheduleMap.put(n1.getId(), n1);
				}
			});
			
			// Chosen IDs that are not in the tree are ignored; only plans already in scheduleMap
			// can be removed here.
			if(onlyChecked) {
				Set<String> toDoRemove = new HashSet<>(scheduleMap.keySet());
				toDoRemove.removeAll(selectedNodes);
				toDoRemove.forEach(scheduleMap::remove);
			}

			//3、构建所有的调度节点树
			Map<String,TreeNode> appMap = new LinkedHashMap<>(10);
			Map<String,TreeNode> cloudMap = new LinkedHashMap<>(10);
			
			// Cloud and app copies are made the first time one of their plans is seen, in plan
			// order, so clouds and apps left with no plans disappear. This relies on each plan's
			// parentid naming an app in allAppMap and each app's parentid naming a cloud, as
			// fillScheduleNode sets them; e.g. a filter that keeps only plan P under app A in
			// cloud C gives C, A, P.
			for(Map.Entry<String, TreeNode> it : scheduleMap.entrySet()) {
				String pAppid = it.getValue().getParentid();
				TreeNode pAppTree = appMap.get(pAppid);
				TreeNode originAppTree = allAppMap.get(pAppid);
				String pCloudId = originAppTree.getParentid();
				
				TreeNode pCloudTree = cloudMap.get(pCloudId);

				if(pCloudTree == null) {
					pCloudTree = createNewNode(allCloudMap.get(pCloudId));
					cloudMap.put(pCloudId, pCloudTree);
					List<TreeNode> cloudChilds = pCloudTree.getChildren();
					if(cloudChilds == null) {
						cloudChilds = new ArrayList<>(10);
						pCloudTree.setChildren(cloudChilds);
					}
				}
				
				if(pAppTree == null) {
					pAppTree =  createNewNode(originAppTree);
					
					appMap.put(pAppid, pAppTree);
					pCloudTree.getChildren().add(pAppTree);
				}
				List<TreeNode> appChilds = pAppTree.getChildren();
				if(appChilds == null) {
					appChilds = new ArrayList<>(10);
					pAppTree.setChildren(appChilds);
				}
				appChilds.add(createNewNode(it.getValue()));
			}
			
			// The root copy gets only the rebuilt clouds; chosen IDs found in the new tree are set
			// checkable, and the root is expanded and opened.
			TreeNode newRoot = createNewNode(this.root);
			newRoot.setChildren(new ArrayList<>(cloudMap.values()));
			
			for(String nodeId : selectedNodes) {
				TreeNode n = newRoot.getTreeNode(nodeId);
				if(n != null) {
					n.setCheckable(true);
				}
			}
			newRoot.setExpend(true);
			newRoot.setIsOpened(true);
			return newRoot;
		}
		
		private TreeNode createNewNode(TreeNode node) {
			// Copies the identity, text, data and the expand, open and checkable flags but not the
			// children, so the output shares no child lists with the cached tree.
			TreeNode newNode = new TreeNode(node.getParentid(),node.getId(),node.getText(),node.getData());
			
			newNode.setExpend(node.isExpend());
			newNode.setIsOpened(node.getIsOpened());
			newNode.setCheckable(node.isCheckable());
			
			return newNode;
		}
	}
}
