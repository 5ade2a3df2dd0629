/*
 * Backs the list of scheduled task run records. A dispatch-time filter range is limited to 93
 * days, a filter on number is redirected to the job property, and a custom data provider caps
 * returned rows at 10000. The errorlog operation opens a modal error-detail form for the first
 * selected task. The canceltask operation first asks for confirmation and limits a batch to 1000
 * tasks. After the operation, each successful task is set to CANCEL through the schedule service's
 * task DAO, and tasks whose update fails are reported. Rows with FAILED status have every
 * operation-column item made visible.
 */
package kd.bos.schedule.formplugin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.TaskDao;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TaskListPlugin extends AbstractListPlugin implements ItemClickListener {

    /**
     * Receives errors raised while parsing the dispatch-time bounds in check.
     */
    private static Log logger = LogFactory.getLog(TaskListPlugin.class);

    private static final String STATUS = "status";
    /**
     * Property paths read from the loaded sch_task record when the error-detail form is opened.
     */
    private static final String JOBNUMBER = "job.number";
    private static final String JOBNAME = "job.name";
    private static final String PLANNAME = "schedule.name";
    private static final String RUNTIME = "runtime";
    private static final String ENDTIME = "endtime";
    private static final String USETIME = "costtime";

    private static final String BOS_SCHEDULE_FORMPLUGIN = "bos-schedule-formplugin";

    @Override
    public void registerListener(EventObject e) {

        Toolbar toolbar = this.getView().getControl("toolbarap");
        // This class handles toolbar item clicks itself, as the ItemClickListener.
        toolbar.addItemClickListener(this);
    }

    // 双击关闭默认行为
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // Cancelling the event suppresses the list's default double-click action, so
        // double-clicking a row does nothing.
        evt.setCancel(true);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Swaps in the capped provider defined at the end of this class.
        args.setListDataProvider(new TaskListDataProviderImpl());
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qfilters = e.getQFilters();
        // The range check runs before number is remapped; a failure aborts filtering with a
        // business exception whose message states the 3-month limit.
        if (!check(qfilters)) {
            throw new KDBizException(String.format(
                ResManager.loadKDString("运行日志时间查询范围不能超过%d个月。", "TaskListPlugin_0", BOS_SCHEDULE_FORMPLUGIN),
                3));
        }
        setNumber2JobId(qfilters);
    }

	public void packageData(PackageDataEvent e) {
		// Only the operation column is handled; its format value is the list of operation items
		// for that row.
		if (e.getSource() instanceof ListOperationColumnDesc) {
			DynamicObject rowData = e.getRowData();
            String status = String.valueOf(rowData.get(STATUS));
			// For FAILED rows every operation item is forced visible; other rows keep the
			// visibility they already have.
			if (StringUtils.equals(status, "FAILED")) {
				List<OperationColItem> operationColItems = (List<OperationColItem>) e.getFormatValue();
				for (OperationColItem operationColItem : operationColItems) {
					operationColItem.setVisible(true);
				}
			}
		}
	}

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
    }

    /**
     * Changes filters in place: a filter on number has only its property name replaced, with job.
     */
    private void setNumber2JobId(List<QFilter> qfilters) {
        for (QFilter qfilter : qfilters) {
            if ("number".equals(qfilter.getProperty())) {
                qfilter.setProperty("job");
            }
        }

    }

    /**
     * Returns false when a dispatchtime filter spans more than intervalMonth * 31 = 93 days; a
     * null or empty filter list passes, and filters on other properties or without nests are
     * skipped.
     */
    private boolean check(List<QFilter> qfilters) {
        int intervalMonth = 3;
        boolean checkResult = true;
        if (qfilters == null || qfilters.isEmpty()) {
            return true;
        }

        for (QFilter filter : qfilters) {
            if (!"dispatchtime".equals(filter.getProperty())) {
                continue;
            }
            // The bounds come from the filter's text form: the first single-quoted value is the
            // start and the second single-quoted value is the end.
            String filterStr = filter.toString();
            List<QFilter.QFilterNest> qfilterNests = filter.getNests(true);
            if (qfilterNests == null || qfilterNests.isEmpty()) {
                continue;
            }

            String startTime = null;
            String endTime = null;

            // Drops everything up to the first quote, so the start value runs until the next
            // quote.
            filterStr = filterStr.substring(filterStr.indexOf('\'') + 1);
            startTime = filterStr.substring(0, filterStr.indexOf('\''));

            // Moves past the start value's closing quote; the next line then moves past the end
            // value's opening quote.
            filterStr = filterStr.substring(filterStr.indexOf('\'') + 1);

            filterStr = filterStr.substring(filterStr.indexOf('\'') + 1);
            endTime = filterStr.substring(0, filterStr.indexOf('\''));

            try {
                DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                // 解析开始时间和结束时间
                LocalDateTime start = LocalDateTime.parse(startTime, dateTimeFormatter);
                LocalDateTime end = LocalDateTime.parse(endTime, dateTimeFormatter);

                // Counts whole days, so a partial day is dropped: 93 days and 23 hours counts as
                // 93 and passes, while 94 days exceeds 93 and fails.
                long duration = ChronoUnit.DAYS.between(start, end);

                if (duration > intervalMonth * 31) {
                    checkResult = false;
                    continue;
                }
                // Each passing dispatchtime filter sets the result back to true, so the outcome
                // follows the last dispatchtime filter examined.
                checkResult = true;
            } catch (Exception px) {
                // A bound that does not parse ends the check at once with the result so far, which
                // is true unless an earlier filter already failed.
                logger.error("Schedule***check error!", px);
                return checkResult;
            }

        }
        return checkResult;
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only operations carry the key that chooses between showing the error log and cancelling
        // tasks.
        if (args.getSource() instanceof AbstractOperate) {
            AbstractOperate operate = (AbstractOperate) args.getSource();
            String operateKey = operate.getOperateKey();
            if (StringUtils.equals(operateKey, "errorlog")
                && !CollectionUtils.isEmpty(args.getListSelectedData())) {

                ListSelectedRowCollection listSelectedData = args.getListSelectedData();
                // Only the first selected row is used, even when several rows are selected.
                String taskId = listSelectedData.get(0).getPrimaryKeyValue().toString();
                // The full sch_task record supplies the job number, job name and plan name; the
                // two names are localized strings and are passed only when present.
                DynamicObject taskLog = BusinessDataServiceHelper.loadSingle(taskId, "sch_task");
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("sch_errorjob_details");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("taskId", taskId);
                showParameter.setCustomParam("jobnumber", taskLog.get(JOBNUMBER));
                ILocaleString jobName = (ILocaleString) taskLog.get(JOBNAME);
                if (jobName != null) {
                    showParameter.setCustomParam("jobname", jobName.getLocaleValue());
                }
                ILocaleString planName = (ILocaleString) taskLog.get(PLANNAME);
                if (planName != null) {
                    showParameter.setCustomParam("planname", planName.getLocaleValue());
                }
                this.getView().showForm(showParameter);
            } else if (StringUtils.equals(operateKey, "canceltask")) {
                OperateOption option = operate.getOption();
                boolean isConfirm = Boolean.parseBoolean(option.getVariableValue("isConfirm", "false"));

                if (isConfirm) {
                    // Confirmed pass: more than 1000 selected rows cancels the operation with an
                    // error, so 1001 rows is rejected and exactly 1000 proceeds.
                    if (args.getListSelectedData() != null && args.getListSelectedData().size() > 1000) {
                        this.getView().showErrorNotification(ResManager.loadKDString("一次最多处理1000条任务。", "TaskListPlugin_10", BOS_SCHEDULE_FORMPLUGIN));
                        args.cancel = true;
                    }
                } else {
                    // First pass: the operation is cancelled, isConfirm is set to true on the
                    // operation's own option, and a yes/no prompt showing the selected count is
                    // raised under callback id canceltask, so the next run of this operation takes
                    // the confirmed branch.
                    args.cancel = true;
                    operate.getOption().setVariableValue("isConfirm", "true");
                    ConfirmCallBackListener confirmCallBackListener =
                        new ConfirmCallBackListener("canceltask", operate);
                    String msg = String.format(ResManager.loadKDString("确定撤销%s条任务？", "TaskListPlugin_11", BOS_SCHEDULE_FORMPLUGIN),
                        args.getListSelectedData().size());
                    this.getView().showConfirm(msg, MessageBoxOptions.YesNo, confirmCallBackListener);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // This service check runs for every operation, not only canceltask; without a running
        // instance, a tip is shown and nothing else happens.
        ScheduleService scheduleService = ScheduleService.getInstance();
        if (scheduleService == null) {
            this.getView().showTipNotification(ResManager.loadKDString("调度服务未启动，请联系管理员。", "TaskListPlugin_9", BOS_SCHEDULE_FORMPLUGIN));
            return;
        }
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (StringUtils.equals(operateKey, "canceltask") && operationResult != null
            && !CollectionUtils.isEmpty(operationResult.getSuccessPkIds())) {
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            // The loop walks a copy of the success keys instead of the result's own list, while
            // the loop itself adds error infos to that same result.
            List<Object> copyPkIds = new ArrayList<>(successPkIds);
            TaskDao taskDao = scheduleService.getObjectFactory().getTaskDao();
            for (Object obj : copyPkIds) {
                String successPkId = (String) obj;
                TaskInfo taskInfo = taskDao.get(successPkId);
                String statusDesc = "";
                // SCHEDULED maps to CANCEL_SCHEDULE and READY to CANCEL_READY; any other status,
                // or a task that was not found, gets an empty description.
                if (taskInfo != null) {
                    String status = taskInfo.getStatus();
                    if ("SCHEDULED".equals(status)) {
                        statusDesc = "CANCEL_SCHEDULE";
                    } else if ("READY".equals(status)) {
                        statusDesc = "CANCEL_READY";
                    }
                }
                boolean cancelSuccess = taskDao.updateStatus(successPkId, "CANCEL", statusDesc);
                // A false return means the CANCEL status did not take effect; the error reports,
                // under the task key, that the task started running during the cancel.
                if (!cancelSuccess) {
                    String content = String.format(ResManager.loadKDString("%1$s:任务在撤销的同时开始运行，撤销失败", "TaskListPlugin_7", BOS_SCHEDULE_FORMPLUGIN), successPkId);
                    String title = ResManager.loadKDString("撤销任务", "TaskListPlugin_8", BOS_SCHEDULE_FORMPLUGIN);
                    ValidationErrorInfo errorInfo = new ValidationErrorInfo("", successPkId, 0, 0, "errorcode_001", title, content, ErrorLevel.Error);
                    operationResult.addErrorInfo(errorInfo);
                }
            }

            ((ListView)this.getView()).clearSelection();
            // The selection was cleared just before, and refreshing billlistap then shows the
            // updated statuses.
            this.getView().updateView("billlistap");
        }
    }

    /**
     * 
     * 功能描述：限制列表最大返回的数据量
     *
     */
    class TaskListDataProviderImpl extends ListDataProvider {

        @Override
        public int getMaxReturnData() {
            // The cap can only lower the base limit: a base of 50000 becomes 10000, while a base
            // of 2000 stays 2000.
            return Math.min(super.getMaxReturnData(), 10000);
        }

    }
}
