/* Stand-in for the host platform: the ORM entry point; its data sets hold the selected fields of the store's rows. */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Query;
import standin.RowsDataSet;

public interface ORM {

    static ORM create() {
        return (algoKey, entityName, selectFields, filters, orderBy) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (DynamicObject row : Query.find(entityName, filters)) {
                Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                values.putAll(Query.select(row, selectFields));
                rows.add(values);
            }
            return new RowsDataSet(rows);
        };
    }

    DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy);
}
