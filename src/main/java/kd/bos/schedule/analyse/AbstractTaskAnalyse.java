/*
 * Base of the task diagnosis analysers that TaskAnalysePlugin picks by task status. Each analyser
 * holds the diagnosis form's view, names the timeline control it fills, runs the next diagnosis
 * step in analyse() and reacts to clicks on the options it put on its timeline.
 */
package kd.bos.schedule.analyse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Timeline;
import kd.bos.form.control.TimelineContentOption;
import kd.bos.form.control.TimelineOption;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public abstract class AbstractTaskAnalyse {

    protected static final String BOS_SCHEDULE_FORMPLUGIN = "bos-schedule-formplugin";

    /**
     * Page-cache key of the next step to run; "end" once the diagnosis is over.
     */
    private static final String ANALYSE_STEP = "analyseStep";

    /**
     * Steps: task status, job, schedule, schedule service, then the status's own conclusion.
     */
    private static final int LAST_STEP = 4;

    protected final IFormView view;

    protected AbstractTaskAnalyse(IFormView view) {
        this.view = view;
    }

    /**
     * The key of the timeline control on the diagnosis form that this analyser fills.
     */
    public abstract String getAnalyseTimelineKey();

    /**
     * What the last step concludes for a task in this analyser's status.
     */
    protected abstract String conclusion(DynamicObject task);

    /**
     * Runs the next step of the diagnosis: the timeline shows every step up to it, and after the
     * last one the bar stops and the result area shows.
     */
    public void analyse() {
        IPageCache pageCache = view.getPageCache();
        String next = pageCache.get(ANALYSE_STEP);
        if ("end".equals(next)) {
            return;
        }
        int step = next == null ? 0 : Integer.parseInt(next);
        DynamicObject task = task();
        List<TimelineOption> options = new ArrayList<>();
        for (int i = 0; i <= step; i++) {
            options.add(step(i, task));
        }
        Timeline timeline = view.getControl(getAnalyseTimelineKey());
        timeline.setClientTimelineOptions(options);
        if (step == 0) {
            view.setVisible(Boolean.TRUE, getAnalyseTimelineKey());
        }
        if (step < LAST_STEP) {
            pageCache.put(ANALYSE_STEP, String.valueOf(step + 1));
            return;
        }
        ProgressBar progressBar = view.getControl("progressbarap");
        progressBar.stop();
        pageCache.put(ANALYSE_STEP, "end");
        view.setVisible(Boolean.TRUE, "analyseresultflex");
    }

    private TimelineOption step(int step, DynamicObject task) {
        switch (step) {
            case 0:
                String status = ScheduleServiceHelper.queryTask(String.valueOf(task.getPkValue())).getStatus();
                return option(ResManager.loadKDString("当前任务状态", "AbstractTaskAnalyse_0", BOS_SCHEDULE_FORMPLUGIN),
                    String.format(ResManager.loadKDString("%1$s，分派时间：%2$s", "AbstractTaskAnalyse_1", BOS_SCHEDULE_FORMPLUGIN),
                        status, time(task.get("dispatchtime"))), null);
            case 1:
                DynamicObject job = task.getDynamicObject("job");
                return option(ResManager.loadKDString("调度作业", "AbstractTaskAnalyse_2", BOS_SCHEDULE_FORMPLUGIN),
                    String.format("1".equals(job.getString("status"))
                        ? ResManager.loadKDString("%s：已启用", "AbstractTaskAnalyse_3", BOS_SCHEDULE_FORMPLUGIN)
                        : ResManager.loadKDString("%s：已禁用，作业不会再被调度", "AbstractTaskAnalyse_4", BOS_SCHEDULE_FORMPLUGIN),
                        job.getString("number")), "job");
            case 2:
                DynamicObject schedule = task.getDynamicObject("schedule");
                String title = ResManager.loadKDString("调度计划", "AbstractTaskAnalyse_5", BOS_SCHEDULE_FORMPLUGIN);
                if (schedule == null) {
                    return option(title, ResManager.loadKDString("任务不是由调度计划发起的", "AbstractTaskAnalyse_6", BOS_SCHEDULE_FORMPLUGIN), null);
                }
                return option(title, String.format("1".equals(schedule.getString("status"))
                    ? ResManager.loadKDString("%s：已启用", "AbstractTaskAnalyse_3", BOS_SCHEDULE_FORMPLUGIN)
                    : ResManager.loadKDString("%s：已禁用，计划不会再发起任务", "AbstractTaskAnalyse_7", BOS_SCHEDULE_FORMPLUGIN),
                    schedule.getString("number")), "schedule");
            case 3:
                return option(ResManager.loadKDString("调度服务", "AbstractTaskAnalyse_8", BOS_SCHEDULE_FORMPLUGIN),
                    ScheduleService.getInstance() != null
                        ? ResManager.loadKDString("调度服务运行中", "AbstractTaskAnalyse_9", BOS_SCHEDULE_FORMPLUGIN)
                        : ResManager.loadKDString("调度服务未启动，请联系管理员。", "AbstractTaskAnalyse_10", BOS_SCHEDULE_FORMPLUGIN), null);
            default:
                return option(ResManager.loadKDString("诊断结论", "AbstractTaskAnalyse_11", BOS_SCHEDULE_FORMPLUGIN), conclusion(task), null);
        }
    }

    private static TimelineOption option(String title, String description, String key) {
        TimelineOption option = new TimelineOption();
        option.setContent(new TimelineContentOption(new LocaleString(title), new LocaleString(description)));
        option.setKey(key);
        return option;
    }

    private DynamicObject task() {
        return BusinessDataServiceHelper.loadSingle(view.getFormShowParameter().getCustomParam("taskId"), "sch_task");
    }

    /**
     * A date-time as yyyy-MM-dd HH:mm:ss, or "" when there is none.
     */
    protected static String time(Object date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) date);
    }

    /**
     * Handles a click on a timeline option that this analyser added: "job" and "schedule" open the
     * task's job or schedule read-only in a new tab.
     */
    public void optionClick(String optionKey) {
        DynamicObject target = "job".equals(optionKey) || "schedule".equals(optionKey) ? task().getDynamicObject(optionKey) : null;
        if (target == null) {
            return;
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("sch_" + optionKey);
        parameter.setPkId(target.getPkValue());
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
