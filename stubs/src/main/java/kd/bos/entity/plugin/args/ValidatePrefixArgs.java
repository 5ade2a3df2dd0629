/* Stand-in for the host platform: the arguments of an operation plug-in's validatePrefix hook. */
package kd.bos.entity.plugin.args;

public class ValidatePrefixArgs {

    /**
     * The property that validation messages are prefixed with, e.g. the primary key.
     */
    private String propName;

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }
}
