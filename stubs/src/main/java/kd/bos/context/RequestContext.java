/* Stand-in for the host platform: the context (user, organisation) of the current request. */
package kd.bos.context;

import standin.Settings;

public class RequestContext {

    private String userId;

    private long orgId;

    public RequestContext() {
    }

    public RequestContext(String userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }

    /** The current user and org, from the settings userId / orgId (both default "1"). */
    public static RequestContext get() {
        return new RequestContext(Settings.string("userId", "1"), Long.parseLong(Settings.string("orgId", "1")));
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
