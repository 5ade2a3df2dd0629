/* Stand-in for the host platform: the property of a multi-select base-data field; its value is a collection of rows, each holding one record in fbasedataid. */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {

    private String baseEntityId;

    private DynamicObjectType itemType;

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

    /** The type of the rows that hold the selected records. */
    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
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

    public String getOrgFunc() {
        return orgFunc;
    }

    /** The primary keys of the records selected in the field's rows. */
    public List<Object> getRefBasedataPkValues(DynamicObjectCollection rows) {
        List<Object> pks = new ArrayList<>();
        if (rows != null) {
            for (DynamicObject row : rows) {
                DynamicObject record = row.getDynamicObject("fbasedataid");
                if (record != null) {
                    pks.add(record.getPkValue());
                }
            }
        }
        return pks;
    }

    /** The names of the records selected in the field's rows, joined with ";". */
    public String getDisplayValue(DynamicObjectCollection rows) {
        List<String> names = new ArrayList<>();
        if (rows != null) {
            for (DynamicObject row : rows) {
                DynamicObject record = row.getDynamicObject("fbasedataid");
                if (record != null) {
                    names.add(record.getString(displayProp == null ? "name" : displayProp));
                }
            }
        }
        return String.join(";", names);
    }

    @Override
    public Object getValue(DynamicObject dataEntity) {
        return rows(dataEntity, itemType);
    }

    /** Takes a collection of rows, or records / primary keys that become rows. */
    @Override
    public void setValue(DynamicObject dataEntity, Object value) {
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType, dataEntity);
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                if (item instanceof DynamicObject && ((DynamicObject) item).getDataEntityType() == itemType) {
                    rows.add((DynamicObject) item);
                } else {
                    rows.addNew().set("fbasedataid", item);
                }
            }
        } else if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                rows.addNew().set("fbasedataid", item);
            }
        }
        dataEntity.putRaw(getName(), rows);
    }
}
