/* Stand-in for the host platform: the property of a multi-select base-data field, owned by the store's metadata. */
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {

    /**
     * The number of the referenced base-data entity.
     */
    public String getBaseEntityId() {
        throw new UnsupportedOperationException("store: MulBasedataProp.getBaseEntityId is not in the stand-in yet");
    }

    public void setBaseEntityId(String baseEntityId) {
        throw new UnsupportedOperationException("store: MulBasedataProp.setBaseEntityId is not in the stand-in yet");
    }

    /**
     * The type of the rows that hold the selected records.
     */
    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        throw new UnsupportedOperationException("store: MulBasedataProp.getDynamicCollectionItemPropertyType is not in the stand-in yet");
    }

    public void setItemType(DynamicObjectType itemType) {
        throw new UnsupportedOperationException("store: MulBasedataProp.setItemType is not in the stand-in yet");
    }

    public String getDisplayProp() {
        throw new UnsupportedOperationException("store: MulBasedataProp.getDisplayProp is not in the stand-in yet");
    }

    public String getEditSearchProp() {
        throw new UnsupportedOperationException("store: MulBasedataProp.getEditSearchProp is not in the stand-in yet");
    }

    public String getOrgFunc() {
        throw new UnsupportedOperationException("store: MulBasedataProp.getOrgFunc is not in the stand-in yet");
    }

    /**
     * The primary keys of the records selected in the field's rows.
     */
    public List<Object> getRefBasedataPkValues(DynamicObjectCollection rows) {
        throw new UnsupportedOperationException("store: MulBasedataProp.getRefBasedataPkValues is not in the stand-in yet");
    }

    /**
     * The display text of the records selected in the field's rows.
     */
    public String getDisplayValue(DynamicObjectCollection rows) {
        throw new UnsupportedOperationException("store: MulBasedataProp.getDisplayValue is not in the stand-in yet");
    }
}
