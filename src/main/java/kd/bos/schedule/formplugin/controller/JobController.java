/*
 * Limits the job base-data list by application. If the current user's admin scope is limited to
 * certain apps, only jobs whose task class belongs to one of those apps are shown; otherwise jobs
 * of disabled apps are hidden. buildBaseDataCoreFilter first turns app ids into app numbers with a
 * query on the meta database. It then widens that set through appendSysApp and adds a single
 * QFilter on taskclassname.appid to the event. The filter compares app numbers, so ids must be
 * translated before it is built.
 */
package kd.bos.schedule.formplugin.controller;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.base.AbstractBasedataController;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.AdminAppResult;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;

/**
 * 后台管理-作业管理控制器
 */
public class JobController extends AbstractBasedataController {

    /**
     * 管理员拥有系统应用时追加的应用编码
     */
    private static final String DEFAULT_APPID = "bos";

    /**
     * Every branch adds exactly one filter, so each call narrows the query once.
     */
    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent baseDataCustomControllerEvent) {
        AdminAppResult adminAppResult = PermissionServiceHelper.getAdminApps(RequestContext.get().getCurrUserId());
        //需要按应用管理员范围过滤
        if (adminAppResult.needAdminAppRange()) {
            List<String> adminAppIds = adminAppResult.getAppIds();
            if (!CollectionUtils.isEmpty(adminAppIds)) {
                // Must run before appendSysApp, because system apps are matched by number and not
                // by id.
                Set<String> adminAppNums = convertAppIdToAppNum(adminAppIds);
                appendSysApp(adminAppNums);
                QFilter adminFilter = new QFilter("taskclassname.appid", "in", adminAppNums);
                baseDataCustomControllerEvent.addQFilter(adminFilter);
            } else {
                //查询不到应用，屏蔽所有数据
                QFilter adminFilter = new QFilter("taskclassname.appid", "in", Collections.emptyList());
                baseDataCustomControllerEvent.addQFilter(adminFilter);
            }
        } else {
            //屏蔽被禁用应用的任务
            Set<String> appids = ManageServiceHelper.getDisabledAppIds();
            // Disabled apps come back as ids, but the filter needs numbers, so each id is resolved
            // with its own service call.
            Set<String> disabledAppNums = new HashSet<>(appids.size());
            for (String appid : appids) {
                String appNum = BizAppServiceHelp.getAppNumByAppId(appid);
                disabledAppNums.add(appNum);
            }
            QFilter filter = new QFilter("taskclassname.appid", "not in", disabledAppNums);
            baseDataCustomControllerEvent.addQFilter(filter);
        }
    }

    /**
     * 将应用id转换成应用number
     *
     * @param appIds 应用id
     * @return 实体中记录的应用编码
     */
    private Set<String> convertAppIdToAppNum(List<String> appIds) {
        // Only the first blank entry is removed, and the list passed in is changed in place; if
        // nothing is left, no query is run.
        appIds.remove("");
        if (appIds.isEmpty()) {
            return Collections.emptySet();
        }
        // The ids become a quoted IN list, e.g. [a, b] gives FID IN ('a','b').
        String sql = String.format("SELECT FNUMBER FROM T_META_BIZAPP WHERE FID IN ('%s')", String.join("','", appIds));
        // Ids with no matching row add nothing, and duplicate numbers collapse in the set, so the
        // result may be smaller than the input.
        return DB.query(DBRoute.meta, sql, rs -> {
            Set<String> appNumSet = new HashSet<>(appIds.size());
            while (rs.next()) {
                appNumSet.add(rs.getString("FNUMBER"));
            }
            return appNumSet;
        });
    }


    /**
     * 管理员拥有任一系统应用时，追加默认应用编码
     *
     * @param adminAppNums
     */
    private void appendSysApp(Set<String> adminAppNums) {
        // One matching system app is enough: DEFAULT_APPID is added once and the loop stops.
        List<String> sysAppNums = PermissionServiceHelper.queryAllSysApp(true, false);
        if (CollectionUtils.isEmpty(sysAppNums)) {
            return;
        }
        for (String sysAppNum : sysAppNums) {
            // On the empty set from convertAppIdToAppNum, contains is always false, so add is
            // never reached.
            if (adminAppNums.contains(sysAppNum)) {
                adminAppNums.add(DEFAULT_APPID);
                break;
            }
        }
    }
}
