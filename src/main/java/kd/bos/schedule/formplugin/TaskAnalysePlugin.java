/*
 * Drives a task diagnosis form from a task id passed in as a custom show parameter. When the form
 * data is created, the task is looked up and its status is cached in the page under taskStatus. An
 * analyser chosen by that status then runs once, and each tick of the progressbarap progress bar
 * runs a fresh analyser for the cached status again. A timeline named by the analyser forwards
 * option clicks back to it. When the task has no status, the othertask timeline shows a single
 * not-found entry, and progress ticks only stop the bar.
 */
package kd.bos.schedule.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Timeline;
import kd.bos.form.control.TimelineContentOption;
import kd.bos.form.control.TimelineOption;
import kd.bos.form.control.TimelineOptionClickArg;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.TimelineEvent;
import kd.bos.form.control.events.TimelineListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.analyse.AbstractTaskAnalyse;
import kd.bos.schedule.analyse.OtherTaskAnalyse;
import kd.bos.schedule.analyse.ReadyTaskAnalyse;
import kd.bos.schedule.analyse.RunningTaskAnalyse;
import kd.bos.schedule.analyse.ScheduleTaskAnalyse;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * 功能描述： 任务诊断插件
 *
 */
public class TaskAnalysePlugin extends AbstractFormPlugin implements ClickListener {

    /**
     * Analyser failures are logged here together with the task id and the thrown error.
     */
    private static final Log log = LogFactory.getLog(TaskAnalysePlugin.class);

    /**
     * Resource project name passed to every localized message lookup in this form.
     */
    public static final String BOS_SCHEDULE_FORMPLUGIN = "bos-schedule-formplugin";

    private static final String OTHER_TASK = "othertask";

    private static final String TASK_STATUS = "taskStatus";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {

        ProgressBar progressBar = this.getView().getControl("progressbarap");
        // Each tick re-reads the cached status instead of keeping an analyser, so every tick
        // builds a new analyser instance.
        progressBar.addProgressListener(new ProgresssListener() {

            @Override
            public void onProgress(ProgressEvent evt) {
                progressAnalyse();
            }

        });

        // The timeline listener is attached during listener registration, apart from
        // afterCreateNewData, and it queries the task itself instead of reading the page cache.
        registerTimelineListener();
    }

    private void registerTimelineListener() {
        String taskId = (String) this.getView().getFormShowParameter().getCustomParam("taskId");
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // Without a task or a status there is no analyser to choose, so no timeline listener is
        // attached; a null status must not reach getAnalyzer, because a switch on a null String
        // throws NullPointerException.
        if (taskInfo == null || taskInfo.getStatus() == null) {
            return;
        }
        String status = taskInfo.getStatus();
        AbstractTaskAnalyse analyzer = getAnalyzer(status);
        // The analyser names the timeline control it uses; when that control is absent, option
        // clicks are simply not handled.
        Timeline timeline = this.getView().getControl(analyzer.getAnalyseTimelineKey());
        if (timeline != null) {
            timeline.addTimelineListener(new TimelineListener() {
                @Override
                public void update(TimelineEvent e) {
                }

                @Override
                public void optionClick(TimelineOptionClickArg e) {
                    // The analyser captured here serves every later click, so clicks go to the
                    // analyser built for the status seen at registration.
                    analyzer.optionClick(e.getOptionKey());
                }
            });
        }
    }

    private void progressAnalyse() {
        // This is the status written by afterCreateNewData; when that step found a blank status
        // nothing was cached, so the first tick stops the bar.
        String taskStatus = this.getView().getPageCache().get(TASK_STATUS);
        if (StringUtils.isNotBlank(taskStatus)) {
            // Any Throwable from the analyser is caught, so a failing diagnosis stops the bar and
            // shows a generic error notification instead of escaping the progress event.
            try {
                getAnalyzer(taskStatus).analyse();
            } catch (Throwable t) {
                String taskId = (String) this.getView().getFormShowParameter().getCustomParam("taskId");
                log.error("Schedule***任务诊断异常，taskId = {}", taskId, t);
                stopProgressBar();
                this.getView().showErrorNotification(ResManager.loadKDString("任务诊断异常，请联系管理员。", "TaskAnalysePlugin_2",
                    BOS_SCHEDULE_FORMPLUGIN));
            }
        } else {
            stopProgressBar();
        }
    }

    private void stopProgressBar() {
        ProgressBar progressBar = this.getView().getControl("progressbarap");
        progressBar.stop();
        // Besides stopping the bar, records in the page cache under analyseStep that analysis has
        // ended.
        this.getView().getPageCache().put("analyseStep", "end");
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        // The result area starts hidden; nothing in this class shows it again.
        this.getView().setVisible(Boolean.FALSE, "analyseresultflex");
        String taskId = (String) this.getView().getFormShowParameter().getCustomParam("taskId");
        // With no task id there is nothing to look up, so the form shows only its hidden-result
        // layout.
        if (StringUtils.isEmpty(taskId)) {
            return;
        }
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        if (taskInfo == null) {
            return;
        }
        String status = taskInfo.getStatus();
        if (StringUtils.isNotBlank(status)) {
            // The status is cached before analysing, so later progress ticks use the same status
            // even if this first analysis throws.
            this.getView().getPageCache().put(TASK_STATUS, status);
            try {
                AbstractTaskAnalyse taskAnalyse = getAnalyzer(status);
                taskAnalyse.analyse();
            } catch (Throwable t) {
                log.error("Schedule***任务诊断异常，taskId = {}", taskId, t);
                this.getView().showErrorNotification(ResManager.loadKDString("任务诊断异常，请联系管理员。", "TaskAnalysePlugin_2",
                    BOS_SCHEDULE_FORMPLUGIN));
            }
        } else {
            // A blank status falls back to the othertask timeline with one localized title and
            // description entry, and no analyser runs.
            this.getView().setVisible(Boolean.TRUE, OTHER_TASK);
            List<TimelineOption> timelineOptions = new ArrayList<TimelineOption>();
            TimelineOption timelineOption = new TimelineOption();
            String contentTitle =
                ResManager.loadKDString("当前任务状态", "TaskAnalysePlugin_0", BOS_SCHEDULE_FORMPLUGIN);
            String contentDesc =
                ResManager.loadKDString("未查询到相关任务", "TaskAnalysePlugin_1", BOS_SCHEDULE_FORMPLUGIN);
            timelineOption.setContent(new TimelineContentOption(new LocaleString(contentTitle), new LocaleString(contentDesc)));
            timelineOptions.add(timelineOption);
            Timeline otherTask = this.getView().getControl(OTHER_TASK);
            otherTask.setClientTimelineOptions(timelineOptions);

        }
    }

    /**
     * Maps SCHEDULED to ScheduleTaskAnalyse, READY to ReadyTaskAnalyse, BEGIN to
     * RunningTaskAnalyse and any other value to OtherTaskAnalyse, each built on this view; every
     * caller in this class passes a non-null status.
     */
    private AbstractTaskAnalyse getAnalyzer(String status) {
        AbstractTaskAnalyse taskAnalyse = null;
        switch (status) {
            case "SCHEDULED":
                taskAnalyse = new ScheduleTaskAnalyse(this.getView());
                break;
            case "READY":
                taskAnalyse = new ReadyTaskAnalyse(this.getView());
                break;
            case "BEGIN":
                taskAnalyse = new RunningTaskAnalyse(this.getView());
                break;
            default:
                taskAnalyse = new OtherTaskAnalyse(this.getView());
                break;

        }
        return taskAnalyse;
    }

}
