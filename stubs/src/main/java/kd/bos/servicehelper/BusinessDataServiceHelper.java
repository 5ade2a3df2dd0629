/*
 * Stand-in for the host platform: loads data entities from the store, filtered by QFilters; given
 * select properties, only those (and the primary key) are filled.
 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Query;
import standin.Store;

public class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.load(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return Store.load(type.getName(), pk);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Query.find(entityName, filters).stream().map(row -> selected(row, selectProperties))
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        List<DynamicObject> found = Query.find(type.getName(), new QFilter[] {new QFilter("id", "in", pkArray)});
        return found.toArray(new DynamicObject[0]);
    }

    /**
     * Nothing is cached here: each call reads the store afresh through Query.find, whereas the
     * platform's loadFromCache can answer from its cache.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> found = new LinkedHashMap<>();
        for (DynamicObject row : Query.find(entityName, filters)) {
            found.put(row.getPkValue(), selected(row, selectProperties));
        }
        return found;
    }

    private static DynamicObject selected(DynamicObject row, String selectProperties) {
        if (selectProperties == null) {
            return row;
        }
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        copy.set(row.getDataEntityType().getPrimaryKey().getName(), row.getPkValue());
        for (String name : selectProperties.split(",")) {
            copy.putRaw(name.trim(), row.getRaw(name.trim()));
        }
        return copy;
    }

    public static Map<Object, DynamicObject> loadFromCache(DynamicObjectType type, QFilter[] filters) {
        return loadFromCache(type.getName(), null, filters);
    }
}
