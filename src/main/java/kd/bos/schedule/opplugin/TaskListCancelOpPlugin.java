/*
 * Before operation validation, sets the prefix property name to the name of the bill entity's
 * primary key. Nothing is set when the entity type or its key is missing.
 */
package kd.bos.schedule.opplugin;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.ValidatePrefixArgs;

public class TaskListCancelOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void validatePrefix(ValidatePrefixArgs validatePrefixArgs) {
        if (this.billEntityType != null && this.billEntityType.getPrimaryKey() != null) {
            ISimpleProperty primaryKey = this.billEntityType.getPrimaryKey();
            validatePrefixArgs.setPropName(primaryKey.getName());
        }
    }
}
