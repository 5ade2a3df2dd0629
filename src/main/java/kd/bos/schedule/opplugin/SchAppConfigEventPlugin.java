/*
 * Reacts to app and cloud enable/disable business events by refreshing the enabled business jobs
 * of the affected apps. handleEvent parses the event source as a JSON array and routes by event
 * number. handleApp takes app numbers straight from the elements, while handleCloud expands cloud
 * ids into all apps of those clouds. Both end in afterUpdateJob, which finds the matching jobs and
 * passes their ids to ScheduleManager.batchUpdateJob in batches of 500. Enabling and disabling
 * trigger the same update; the flag is only logged.
 */
package kd.bos.schedule.opplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.util.StringUtils;

/**
 * 监听应用启停
 *
 */
public class SchAppConfigEventPlugin implements IEventServicePlugin {
    private static Log logger = LogFactory.getLog(SchAppConfigEventPlugin.class);


    @Override
    public Object handleEvent(KDBizEvent evt) {
        String source = evt.getSource();
        logger.info("schedule***应用启停监听处理 eventnumber:{},event：{}", evt.getEventNumber(), source);
        // A blank source is ignored before any JSON parsing.
        if (StringUtils.isEmpty(source)) {
            return null;
        }
        JSONArray jsonArray = JSON.parseArray(source);
        if (jsonArray.isEmpty()) {
            return null;
        }
        // Unknown event numbers are ignored, and the method always returns null.
        if ("bos_smc_appconfig.appdisable".equals(evt.getEventNumber())) {
            handleApp(false, jsonArray);
        } else if ("bos_smc_appconfig.appenable".equals(evt.getEventNumber())) {
            handleApp(true, jsonArray);
        } else if ("bos_smc_appconfig.clouddisable".equals(evt.getEventNumber())) {
            handleCloud(false, jsonArray);
        } else if ("bos_smc_appconfig.cloudenable".equals(evt.getEventNumber())) {
            handleCloud(true, jsonArray);
        }
        return null;
    }

    /**
     * Each element should carry a bizcloud object with an id. Elements without one, or with a
     * blank id, are skipped.
     */
    private void handleCloud(boolean enable, JSONArray jsonArray) {
        List<String> cloudIds = new ArrayList<>(jsonArray.size());
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            JSONObject bizcloud = jsonObject.getJSONObject("bizcloud");
            if (bizcloud != null) {
                String cloudId = bizcloud.getString("id");
                if (StringUtils.isEmpty(cloudId)) {
                    continue;
                }
                cloudIds.add(cloudId);

            }
        }
        List<String> appNums = new ArrayList<>(8);
        // Clouds are expanded into their apps, and apps with a blank number are dropped.
        DynamicObjectCollection coll = BizAppServiceHelp.getAllBizAppsByCloudID(cloudIds);
        for (DynamicObject dObj : coll) {
            String number = dObj.getString("number");
            if (StringUtils.isNotEmpty(number)) {
                appNums.add(number);
            }
        }
        afterUpdateJob(enable, appNums);
    }

    /**
     * Each element should carry bizapp.number. Missing objects and blank numbers are skipped, so
     * the list can end up empty.
     */
    private void handleApp(boolean enable, JSONArray jsonArray) {
        List<String> appNums = new ArrayList<>(jsonArray.size());
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            JSONObject bizapp = jsonObject.getJSONObject("bizapp");
            if (bizapp != null) {
                String number = bizapp.getString("number");
                if (StringUtils.isEmpty(number)) {
                    continue;
                }
                appNums.add(number);
            }
        }
        afterUpdateJob(enable, appNums);
    }

    /**
     * enable is not used in the query or in the update call, only in the final log line.
     */
    private void afterUpdateJob(boolean enable, List<String> appNums) {
        // Only jobs with status "1" and of type JobType.BIZ, whose task class belongs to one of
        // the apps, are refreshed.
        QFilter[] filters = new QFilter[]{new QFilter("taskclassname.appid", "in", appNums),
                new QFilter("status", "=", "1"),
                new QFilter("jobtype", "=", JobType.BIZ)};
        DynamicObjectCollection coll = QueryServiceHelper.query("sch_job", "id", filters);
        ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);

        // 分片调用服务
        Set<String> jobIds = new HashSet<>(coll.size());
        for (DynamicObject dObj : coll) {
            String jobId = dObj.getString("id");
            jobIds.add(jobId);
        }
        // E.g. 1,203 ids give calls of 500, 500 and a final one of 203.
        int batchSize = 500;
        List<String> subJobIds = new ArrayList<>(batchSize);
        for (String jobId : jobIds) {
            subJobIds.add(jobId);
            if (subJobIds.size() == batchSize) {
                scheduleManager.batchUpdateJob(subJobIds);
                // The list is cleared after each call so it can collect the next batch.
                subJobIds.clear();
            }
        }
        // Sends the leftover partial batch; if no job is found, no call is made at all.
        if (!subJobIds.isEmpty()) {
            scheduleManager.batchUpdateJob(subJobIds);
        }
        logger.info("Schedule***应用启停. enableflag is {}, appNum is {} , jobIds is {} ", enable, appNums, jobIds);
    }

}
