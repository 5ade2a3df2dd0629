/* Stand-in for the host platform: names the callback id and the target to notify when a confirm box closes. */
package kd.bos.form;

public class ConfirmCallBackListener {

    private String callBackId;

    private Object target;

    public ConfirmCallBackListener(String callBackId, Object target) {
        this.callBackId = callBackId;
        this.target = target;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public void setCallBackId(String callBackId) {
        this.callBackId = callBackId;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }
}
