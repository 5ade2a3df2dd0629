/* Stand-in for the host platform: a data entity, holding one value per property of its type. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    private DynamicProperty property(String propertyName) {
        DynamicProperty property = type.getProperty(propertyName);
        if (property == null) {
            throw new IllegalArgumentException("no property " + propertyName + " in " + type.getName());
        }
        return property;
    }

    /** A dotted name (job.number) follows the references. */
    public Object get(String propertyName) {
        if (propertyName.indexOf('.') > 0 && type.getProperty(propertyName) == null) {
            return standin.Query.path(this, propertyName);
        }
        return property(propertyName).getValue(this);
    }

    public void set(String propertyName, Object value) {
        property(propertyName).setValue(this, value);
    }

    public String getString(String propertyName) {
        Object value = get(propertyName);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String propertyName) {
        Object value = get(propertyName);
        return value instanceof Boolean ? (Boolean) value : "1".equals(value) || "true".equals(value);
    }

    public ILocaleString getLocaleString(String propertyName) {
        Object value = get(propertyName);
        return value == null || value instanceof ILocaleString ? (ILocaleString) value : new LocaleString(value.toString());
    }

    public DynamicObject getDynamicObject(String propertyName) {
        return (DynamicObject) get(propertyName);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String propertyName) {
        return (DynamicObjectCollection) get(propertyName);
    }

    public Object getPkValue() {
        ISimpleProperty primaryKey = type.getPrimaryKey();
        return primaryKey == null ? null : get(primaryKey.getName());
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** The stored value, as the properties keep it. */
    public Object getRaw(String propertyName) {
        return values.get(propertyName);
    }

    public boolean hasRaw(String propertyName) {
        return values.containsKey(propertyName);
    }

    public void putRaw(String propertyName, Object value) {
        values.put(propertyName, value);
    }

    @Override
    public String toString() {
        return type.getName() + "[" + getPkValue() + "]";
    }
}
