/* Stand-in for the host platform: the property of an entry (grid) of an entity; its value is the collection of rows. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {

    private final DynamicObjectType itemType;

    public EntryProp(DynamicObjectType itemType) {
        this.itemType = itemType;
        setName(itemType.getName());
    }

    /** The type of the entry's rows. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    @Override
    public Object getValue(DynamicObject dataEntity) {
        return rows(dataEntity, itemType);
    }

    @Override
    public void setValue(DynamicObject dataEntity, Object value) {
        DynamicObjectCollection rows = (DynamicObjectCollection) getValue(dataEntity);
        rows.clear();
        if (value != null) {
            rows.addAll((java.util.Collection<DynamicObject>) value);
        }
    }
}
