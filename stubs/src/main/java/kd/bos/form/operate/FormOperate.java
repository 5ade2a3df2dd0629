/* Stand-in for the host platform: a form operation with its parameters by name. */
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

public class FormOperate extends AbstractOperate {

    private Map<String, Object> parameter = new HashMap<>();

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }
}
