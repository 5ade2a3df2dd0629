/* Stand-in for the host platform: a property that checks whether a value is within its allowed range. */
package kd.bos.entity.validate;

public interface IScopeCheck {

    boolean checkScope(Object value);

    /**
     * The message to show when checkScope fails for the value.
     */
    String getDataScopeMessage(Object value);
}
