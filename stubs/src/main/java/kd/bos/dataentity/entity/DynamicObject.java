/* Stand-in for the host platform: a data entity whose values are held by the store. */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

    public DynamicObject(DynamicObjectType type) {
        throw new UnsupportedOperationException("store: new DynamicObject(DynamicObjectType) is not in the stand-in yet");
    }

    public Object get(String propertyName) {
        throw new UnsupportedOperationException("store: DynamicObject.get is not in the stand-in yet");
    }

    public void set(String propertyName, Object value) {
        throw new UnsupportedOperationException("store: DynamicObject.set is not in the stand-in yet");
    }

    public String getString(String propertyName) {
        throw new UnsupportedOperationException("store: DynamicObject.getString is not in the stand-in yet");
    }

    public boolean getBoolean(String propertyName) {
        throw new UnsupportedOperationException("store: DynamicObject.getBoolean is not in the stand-in yet");
    }

    public LocaleString getLocaleString(String propertyName) {
        throw new UnsupportedOperationException("store: DynamicObject.getLocaleString is not in the stand-in yet");
    }

    public DynamicObject getDynamicObject(String propertyName) {
        throw new UnsupportedOperationException("store: DynamicObject.getDynamicObject is not in the stand-in yet");
    }

    public DynamicObjectCollection getDynamicObjectCollection(String propertyName) {
        throw new UnsupportedOperationException("store: DynamicObject.getDynamicObjectCollection is not in the stand-in yet");
    }

    public Object getPkValue() {
        throw new UnsupportedOperationException("store: DynamicObject.getPkValue is not in the stand-in yet");
    }

    public DynamicObjectType getDataEntityType() {
        throw new UnsupportedOperationException("store: DynamicObject.getDataEntityType is not in the stand-in yet");
    }
}
