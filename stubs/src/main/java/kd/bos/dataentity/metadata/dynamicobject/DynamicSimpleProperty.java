/* Stand-in for the host platform: a property holding a single plain value, owned by the store's metadata. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {

    public void setPrimaryKey(boolean primaryKey) {
        throw new UnsupportedOperationException("store: DynamicSimpleProperty.setPrimaryKey is not in the stand-in yet");
    }

    public void setDefValue(Object defValue) {
        throw new UnsupportedOperationException("store: DynamicSimpleProperty.setDefValue is not in the stand-in yet");
    }
}
