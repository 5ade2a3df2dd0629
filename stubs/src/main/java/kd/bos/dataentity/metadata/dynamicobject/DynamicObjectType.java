/* Stand-in for the host platform: the metadata type of a data entity, owned by the store. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicObjectType {

    protected DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        throw new UnsupportedOperationException("store: new DynamicObjectType(String) is not in the stand-in yet");
    }

    public String getName() {
        throw new UnsupportedOperationException("store: DynamicObjectType.getName is not in the stand-in yet");
    }

    public void setDbIgnore(boolean dbIgnore) {
        throw new UnsupportedOperationException("store: DynamicObjectType.setDbIgnore is not in the stand-in yet");
    }

    public DataEntityPropertyCollection getProperties() {
        throw new UnsupportedOperationException("store: DynamicObjectType.getProperties is not in the stand-in yet");
    }

    public DynamicProperty getProperty(String name) {
        throw new UnsupportedOperationException("store: DynamicObjectType.getProperty is not in the stand-in yet");
    }

    /**
     * Finds a property by name in this type or in the types nested in it.
     */
    public IDataEntityProperty findProperty(String name) {
        throw new UnsupportedOperationException("store: DynamicObjectType.findProperty is not in the stand-in yet");
    }

    public ISimpleProperty getPrimaryKey() {
        throw new UnsupportedOperationException("store: DynamicObjectType.getPrimaryKey is not in the stand-in yet");
    }

    public void registerSimpleProperty(DynamicSimpleProperty property) {
        throw new UnsupportedOperationException("store: DynamicObjectType.registerSimpleProperty is not in the stand-in yet");
    }

    public void addProperty(IDataEntityProperty property) {
        throw new UnsupportedOperationException("store: DynamicObjectType.addProperty is not in the stand-in yet");
    }
}
