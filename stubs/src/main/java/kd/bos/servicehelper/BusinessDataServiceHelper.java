/* Stand-in for the host platform: loads business data objects from the store. */
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        throw new UnsupportedOperationException("store: BusinessDataServiceHelper.loadSingle is not in the stand-in yet");
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        throw new UnsupportedOperationException("store: BusinessDataServiceHelper.loadSingle is not in the stand-in yet");
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        throw new UnsupportedOperationException("store: BusinessDataServiceHelper.load is not in the stand-in yet");
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        throw new UnsupportedOperationException("store: BusinessDataServiceHelper.load is not in the stand-in yet");
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        throw new UnsupportedOperationException("store: BusinessDataServiceHelper.loadFromCache is not in the stand-in yet");
    }

    public static Map<Object, DynamicObject> loadFromCache(DynamicObjectType type, QFilter[] filters) {
        throw new UnsupportedOperationException("store: BusinessDataServiceHelper.loadFromCache is not in the stand-in yet");
    }
}
