/* Stand-in for the host platform: a DataSet over rows read at once, columns looked up without regard to case. */
package standin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class RowsDataSet implements DataSet {

    private final Iterator<Map<String, Object>> rows;

    public RowsDataSet(List<Map<String, Object>> rows) {
        this.rows = rows.iterator();
    }

    public static List<Map<String, Object>> rows(ResultSet rs) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        while (rs.next()) {
            Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
            }
            rows.add(row);
        }
        return rows;
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        Map<String, Object> row = rows.next();
        // Every column value comes back as its String form, or null, whatever its SQL type; the
        // platform's Row gives back the column's own typed value.
        return field -> row.get(field) == null ? null : String.valueOf(row.get(field));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public void close() {
    }
}
