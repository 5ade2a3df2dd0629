/* Stand-in for the host platform: the property of an entry (grid) of an entity, owned by the store's metadata. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {

    /**
     * The type of the entry's rows.
     */
    public DynamicObjectType getItemType() {
        throw new UnsupportedOperationException("store: EntryProp.getItemType is not in the stand-in yet");
    }
}
