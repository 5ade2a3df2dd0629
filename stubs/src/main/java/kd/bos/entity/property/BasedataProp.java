/* Stand-in for the host platform: the property of a base-data reference field; its value is the referenced record. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import standin.Store;

public class BasedataProp extends DynamicProperty {

    private String baseEntityId;

    private DynamicObjectType complexType;

    private DynamicSimpleProperty refIdProp;

    private String refIdPropName;

    private String displayProp;

    private String editSearchProp;

    private String orgFunc;

    /** The number of the referenced base-data entity. */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return complexType;
    }

    /** The companion property that holds the referenced record's id. */
    public DynamicSimpleProperty getRefIdProp() {
        return refIdProp;
    }

    public void setRefIdProp(DynamicSimpleProperty refIdProp) {
        this.refIdProp = refIdProp;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }

    public DynamicSimpleProperty createRefIDProp() {
        DynamicSimpleProperty property = new DynamicSimpleProperty(Object.class);
        property.setName(getName() + "_id");
        property.setAlias(getAlias());
        return property;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getEditSearchProp() {
        return editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    /**
     * Writes the referenced record into this property of the data entity; a primary key is
     * resolved through the store. The id property follows.
     */
    @Override
    public void setValue(DynamicObject dataEntity, Object value) {
        DynamicObject record = null;
        if (value instanceof DynamicObject) {
            record = (DynamicObject) value;
        } else if (value != null && !"".equals(value) && !Long.valueOf(0).equals(value)) {
            record = Store.load(complexType.getName(), value);
        }
        dataEntity.putRaw(getName(), record);
        String idName = refIdPropName != null ? refIdPropName : refIdProp != null ? refIdProp.getName() : null;
        if (idName != null && dataEntity.getDataEntityType().getProperty(idName) != null) {
            dataEntity.putRaw(idName, record == null ? null : record.getPkValue());
        }
    }
}
