/* Stand-in for the host platform: the apps an administrator is in charge of, and whether that range applies. */
package kd.bos.permission.api;

import java.util.List;

public class AdminAppResult {

    private boolean needAdminAppRange;

    private List<String> appIds;

    public AdminAppResult() {
    }

    public AdminAppResult(boolean needAdminAppRange, List<String> appIds) {
        this.needAdminAppRange = needAdminAppRange;
        this.appIds = appIds;
    }

    public boolean needAdminAppRange() {
        return needAdminAppRange;
    }

    public void setNeedAdminAppRange(boolean needAdminAppRange) {
        this.needAdminAppRange = needAdminAppRange;
    }

    public List<String> getAppIds() {
        return appIds;
    }

    public void setAppIds(List<String> appIds) {
        this.appIds = appIds;
    }
}
