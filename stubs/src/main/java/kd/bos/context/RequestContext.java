/* Stand-in for the host platform: the context (user, organisation) of the current request. */
package kd.bos.context;

public class RequestContext {

    private String userId;

    private long orgId;

    public RequestContext() {
    }

    public RequestContext(String userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }

    public static RequestContext get() {
        throw new UnsupportedOperationException("services: the current RequestContext is not in the stand-in yet");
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
