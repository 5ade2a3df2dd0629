/* Stand-in for the host platform: the outcome (success flag, message) of a developer-portal service call. */
package kd.bos.devportal.api;

public class DevPortalServiceResult {

    private Boolean success;

    private String message;

    public DevPortalServiceResult() {
    }

    public DevPortalServiceResult(Boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
