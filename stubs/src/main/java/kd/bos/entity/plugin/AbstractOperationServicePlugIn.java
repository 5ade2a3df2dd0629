/* Stand-in for the host platform: base of the server-side plug-ins of an operation. */
package kd.bos.entity.plugin;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.args.ValidatePrefixArgs;

public abstract class AbstractOperationServicePlugIn {

    /**
     * The entity type of the bills the operation runs on, set by the operation runtime.
     */
    protected MainEntityType billEntityType;

    public void setBillEntityType(MainEntityType billEntityType) {
        this.billEntityType = billEntityType;
    }

    /**
     * Called before validation; does nothing by default.
     */
    public void validatePrefix(ValidatePrefixArgs e) {
    }
}
