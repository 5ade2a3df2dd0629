/* Stand-in for the host platform: a property holding a single plain value of one Java type. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ISimpleProperty;
import standin.Values;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {

    private boolean primaryKey;

    private Object defValue;

    private Class<?> propertyType = String.class;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    public Object getValue(DynamicObject dataEntity) {
        Object value = dataEntity.getRaw(getName());
        return value == null && !dataEntity.hasRaw(getName()) ? defValue : value;
    }

    @Override
    public void setValue(DynamicObject dataEntity, Object value) {
        dataEntity.putRaw(getName(), Values.convert(value, propertyType));
    }
}
