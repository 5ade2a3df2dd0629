/* Stand-in for the host platform: the property of a base-data reference field, owned by the store's metadata. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BasedataProp extends DynamicProperty {

    /**
     * The number of the referenced base-data entity.
     */
    public String getBaseEntityId() {
        throw new UnsupportedOperationException("store: BasedataProp.getBaseEntityId is not in the stand-in yet");
    }

    public void setBaseEntityId(String baseEntityId) {
        throw new UnsupportedOperationException("store: BasedataProp.setBaseEntityId is not in the stand-in yet");
    }

    public void setComplexType(DynamicObjectType complexType) {
        throw new UnsupportedOperationException("store: BasedataProp.setComplexType is not in the stand-in yet");
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        throw new UnsupportedOperationException("store: BasedataProp.getDynamicComplexPropertyType is not in the stand-in yet");
    }

    /**
     * The companion property that stores the referenced record's id.
     */
    public DynamicSimpleProperty getRefIdProp() {
        throw new UnsupportedOperationException("store: BasedataProp.getRefIdProp is not in the stand-in yet");
    }

    public void setRefIdProp(DynamicSimpleProperty refIdProp) {
        throw new UnsupportedOperationException("store: BasedataProp.setRefIdProp is not in the stand-in yet");
    }

    public void setRefIdPropName(String refIdPropName) {
        throw new UnsupportedOperationException("store: BasedataProp.setRefIdPropName is not in the stand-in yet");
    }

    public DynamicSimpleProperty createRefIDProp() {
        throw new UnsupportedOperationException("store: BasedataProp.createRefIDProp is not in the stand-in yet");
    }

    public void setDisplayProp(String displayProp) {
        throw new UnsupportedOperationException("store: BasedataProp.setDisplayProp is not in the stand-in yet");
    }

    public void setEditSearchProp(String editSearchProp) {
        throw new UnsupportedOperationException("store: BasedataProp.setEditSearchProp is not in the stand-in yet");
    }

    public void setOrgFunc(String orgFunc) {
        throw new UnsupportedOperationException("store: BasedataProp.setOrgFunc is not in the stand-in yet");
    }

    /**
     * Writes the referenced record into this property of the data entity.
     */
    public void setValue(DynamicObject dataEntity, Object value) {
        throw new UnsupportedOperationException("store: BasedataProp.setValue is not in the stand-in yet");
    }
}
