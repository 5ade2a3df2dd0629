/* Stand-in for the host platform: read-only queries against the store; each result row holds the selected fields as plain values. */
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.orm.query.QFilter;
import standin.Query;

public class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectType type = new DynamicObjectType(entityName);
        for (String field : selectFields.split(",")) {
            DynamicSimpleProperty property = new DynamicSimpleProperty(Object.class);
            property.setName(field.trim());
            property.setPrimaryKey("id".equals(field.trim()));
            type.addProperty(property);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
        for (DynamicObject found : Query.find(entityName, filters)) {
            DynamicObject row = rows.addNew();
            for (Map.Entry<String, Object> value : Query.select(found, selectFields).entrySet()) {
                row.set(value.getKey(), value.getValue());
            }
        }
        return rows;
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Query.find(entityName, filters).isEmpty();
    }
}
