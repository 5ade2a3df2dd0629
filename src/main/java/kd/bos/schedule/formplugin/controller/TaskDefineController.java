/*
 * Builds an extra filter for the task-definition F7 lookup, but only when the list was opened with
 * the custom parameter isFilterAdminApp set to true. The filter follows the same app-scope rules
 * as the job controller, applied to the definition's own appid field. For an app-limited admin it
 * keeps the admin's app numbers, plus "bos" when a system app is among them. Otherwise it keeps
 * everything except the apps that are disabled. The helper order matters: ids are converted to
 * numbers first, and only then is the system-app check applied to those numbers.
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
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.AdminAppResult;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;

/**
 * 任务定义F7查询的控制器
 */
public class TaskDefineController extends AbstractBasedataController {

    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent baseDataCustomControllerEvent) {
        ListShowParameter listShowParameter = baseDataCustomControllerEvent.getListShowParameter();
        // The parameter must be a real Boolean. A missing parameter, or a value such as the string
        // "true", leaves the lookup unfiltered.
        if (listShowParameter != null && listShowParameter.getCustomParam("isFilterAdminApp") instanceof Boolean) {
            boolean isFilterAdminApp = (Boolean) listShowParameter.getCustomParam("isFilterAdminApp");
            if (isFilterAdminApp) {
                QFilter adminAppsFilter = this.getAdminAppsFilter();
                if (adminAppsFilter != null) {
                    baseDataCustomControllerEvent.addQFilter(adminAppsFilter);
                }
            }
        }
    }

    /**
     * 获取应用管理员的q过滤
     *
     * @return 应用管理员的q过滤
     */
    private QFilter getAdminAppsFilter() {
        QFilter f7Filter = null;
        // A null result takes the else branch, so the user is treated as unrestricted and only
        // disabled apps are hidden.
        AdminAppResult adminAppResult = PermissionServiceHelper.getAdminApps(RequestContext.get().getCurrUserId());
        if (adminAppResult != null && adminAppResult.needAdminAppRange()) {
            List<String> adminAppIds = adminAppResult.getAppIds();
            // A null or empty id list leads to the empty "in" filter below, which shows no
            // definitions.
            if (!CollectionUtils.isEmpty(adminAppIds)) {
                Set<String> adminAppNums = convertAppIdToAppNum(adminAppIds);
                appendSysApp(adminAppNums);
                // The field here is appid on the definition itself, not taskclassname.appid as in
                // the job list.
                f7Filter = new QFilter("appid", "in", adminAppNums);
            } else {
                f7Filter = new QFilter("appid", "in", Collections.emptyList());
            }
        } else {
            // Each disabled app id is resolved to its number one call at a time, because appid
            // holds numbers.
            Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
            Set<String> disabledAppNums = new HashSet<>(disabledAppIds.size());
            for (String disabledAppId : disabledAppIds) {
                String disableAppNum = BizAppServiceHelp.getAppNumByAppId(disabledAppId);
                disabledAppNums.add(disableAppNum);
            }
            f7Filter = new QFilter("appid", "not in", disabledAppNums);
        }
        return f7Filter;
    }

    /**
     * 管理员拥有任一系统应用时，追加默认应用编码
     *
     * @param adminAppNums
     */
    private void appendSysApp(Set<String> adminAppNums) {
        // The query flags are passed as (true, false), exactly as in the job controller, so both
        // controllers treat the same apps as system apps.
        List<String> sysAppNums = PermissionServiceHelper.queryAllSysApp(true, false);
        if (CollectionUtils.isEmpty(sysAppNums)) {
            return;
        }
        for (String sysAppNum : sysAppNums) {
            if (adminAppNums.contains(sysAppNum)) {
                // Added at most once, because of the break; the literal matches JobController's
                // DEFAULT_APPID.
                adminAppNums.add("bos");
                break;
            }
        }
    }


    /**
     * 将应用id转换成应用number
     *
     * @param appIds 应用id
     * @return 实体中记录的应用编码
     */
    private Set<String> convertAppIdToAppNum(List<String> appIds) {
        // Changes the caller's list. Only one blank entry is dropped, and an empty list returns an
        // immutable empty set without touching the database.
        appIds.remove("");
        if (appIds.isEmpty()) {
            return Collections.emptySet();
        }
        // Ids are joined as 'a','b' inside the IN clause, and ids with no matching row simply drop
        // out.
        String sql = String.format("SELECT FNUMBER FROM T_META_BIZAPP WHERE FID IN ('%s')", String.join("','", appIds));
        Set<String> appNums = DB.query(DBRoute.meta, sql, rs -> {
            Set<String> appNumSet = new HashSet<>(appIds.size());
            while (rs.next()) {
                appNumSet.add(rs.getString("FNUMBER"));
            }
            return appNumSet;
        });
        return appNums;
    }
}
