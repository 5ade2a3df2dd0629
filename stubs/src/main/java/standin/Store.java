/*
 * Stand-in for the host platform: the store, one in-memory H2 database that serves every DBRoute.
 * Tables come from the entities' metadata (a column per stored field, entry rows in their own
 * table keyed by the parent's FID, a basedata column holding the referenced id, a multi-basedata
 * column holding the ids joined by commas); the data helpers and raw SQL see the same rows.
 */
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

public final class Store {

    private static Connection connection;

    private static long nextId;

    private Store() {
    }

    /** The one connection to the in-memory database. */
    public static synchronized Connection connection() {
        if (connection == null) {
            try {
                connection = DriverManager.getConnection("jdbc:h2:mem:standin;DB_CLOSE_DELAY=-1");
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            reset();
        }
        return connection;
    }

    /** A fresh database with the tables of every entity's metadata. */
    public static synchronized void reset() {
        execute("DROP ALL OBJECTS");
        nextId = 100000;
        for (String name : Metadata.names()) {
            MainEntityType type = Metadata.type(name);
            if (!type.isDbIgnore()) {
                createTable(type, "FID");
                for (IDataEntityProperty property : type.getProperties()) {
                    DynamicObjectType entry = property instanceof EntryProp ? ((EntryProp) property).getItemType() : null;
                    if (entry != null && !entry.isDbIgnore()) {
                        createTable(entry, "FENTRYID");
                    }
                }
            }
        }
    }

    private static void createTable(DynamicObjectType type, String key) {
        Map<String, String> columns = new LinkedHashMap<>();
        if (!"FID".equals(key)) {
            columns.put("FID", "VARCHAR");
        }
        for (DynamicProperty property : stored(type)) {
            columns.putIfAbsent(property.getAlias(), sqlType(property));
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(type.getAlias()).append(" (");
        columns.forEach((column, sqlType) -> sql.append(column).append(' ').append(sqlType).append(", "));
        execute(sql.append("PRIMARY KEY (").append(key).append("))").toString());
    }

    private static String sqlType(DynamicProperty property) {
        if (!(property instanceof DynamicSimpleProperty)) {
            return "VARCHAR";
        }
        Class<?> type = ((DynamicSimpleProperty) property).getPropertyType();
        return type == Long.class ? "BIGINT" : type == Integer.class ? "INT" : type == Boolean.class ? "CHAR(1)"
                : type == Date.class ? "TIMESTAMP" : Number.class.isAssignableFrom(type) ? "DECIMAL(28,10)" : "VARCHAR";
    }

    private static List<DynamicProperty> stored(DynamicObjectType type) {
        List<DynamicProperty> properties = new ArrayList<>();
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicProperty dynamic = (DynamicProperty) property;
            if (!(property instanceof EntryProp) && !dynamic.isDbIgnore() && dynamic.getAlias() != null
                    && !dynamic.getAlias().isEmpty()) {
                properties.add(dynamic);
            }
        }
        return properties;
    }

    private static void execute(String sql) {
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    private static MainEntityType typeOf(String entity) {
        MainEntityType type = Metadata.type(entity);
        if (type == null || type.isDbIgnore()) {
            throw new IllegalArgumentException("no stored entity " + entity);
        }
        return type;
    }

    /** Stores a scenario data row: field names to values, entries as arrays of rows, references by id. */
    public static void insert(String entity, JSONObject row) {
        MainEntityType type = typeOf(entity);
        Object pk = row.containsKey("id") ? row.get("id") : newId(type);
        write(type, pk, null, 0, row::get, row::containsKey);
        for (IDataEntityProperty property : type.getProperties()) {
            JSONArray rows = property instanceof EntryProp ? row.getJSONArray(property.getName()) : null;
            for (int i = 0; rows != null && i < rows.size(); i++) {
                JSONObject entryRow = rows.getJSONObject(i);
                DynamicObjectType entry = ((EntryProp) property).getItemType();
                Object entryId = entryRow.containsKey("id") ? entryRow.get("id") : newId(entry);
                write(entry, entryId, pk, i + 1, entryRow::get, entryRow::containsKey);
            }
        }
    }

    /** Inserts or replaces the data entity's row and its entry rows. */
    public static synchronized void save(DynamicObject dataEntity) {
        DynamicObjectType type = dataEntity.getDataEntityType();
        Object pk = dataEntity.getPkValue();
        if (isEmptyId(pk)) {
            pk = newId(type);
            dataEntity.set("id", pk);
        }
        write(type, pk, null, 0, dataEntity::get, name -> true);
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicObjectType entry = property instanceof EntryProp ? ((EntryProp) property).getItemType() : null;
            if (entry != null && !entry.isDbIgnore()) {
                update("DELETE FROM " + entry.getAlias() + " WHERE FID = ?", String.valueOf(pk));
                DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(property.getName());
                for (int i = 0; i < rows.size(); i++) {
                    DynamicObject row = rows.get(i);
                    if (isEmptyId(row.getPkValue())) {
                        row.set("id", newId(entry));
                    }
                    row.set("seq", i + 1);
                    write(entry, row.getPkValue(), pk, i + 1, row::get, name -> true);
                }
            }
        }
    }

    private static boolean isEmptyId(Object pk) {
        return pk == null || "".equals(pk) || Long.valueOf(0).equals(pk);
    }

    private static Object newId(DynamicObjectType type) {
        long id = nextId++;
        DynamicSimpleProperty key = (DynamicSimpleProperty) type.getPrimaryKey();
        return key.getPropertyType() == Long.class ? (Object) id : String.valueOf(id);
    }

    private static void write(DynamicObjectType type, Object pk, Object parentPk, int seq,
            java.util.function.Function<String, Object> values, java.util.function.Predicate<String> has) {
        Map<String, Object> columns = new LinkedHashMap<>();
        if (parentPk != null) {
            columns.put("FID", String.valueOf(parentPk));
        }
        for (DynamicProperty property : stored(type)) {
            String name = property.getName();
            Object value = "id".equals(name) ? pk : "seq".equals(name) && parentPk != null ? seq
                    : has.test(name) ? values.apply(name) : null;
            columns.putIfAbsent(property.getAlias(), toColumn(property, value));
        }
        String key = parentPk == null ? "FID" : "FENTRYID";
        String sql = "MERGE INTO " + type.getAlias() + " (" + String.join(", ", columns.keySet()) + ") KEY (" + key
                + ") VALUES (" + String.join(", ", java.util.Collections.nCopies(columns.size(), "?")) + ")";
        update(sql, columns.values().toArray());
    }

    private static Object toColumn(DynamicProperty property, Object value) {
        if (property instanceof MulBasedataProp) {
            List<String> ids = new ArrayList<>();
            for (Object id : value instanceof DynamicObjectCollection
                    ? ((MulBasedataProp) property).getRefBasedataPkValues((DynamicObjectCollection) value)
                    : value instanceof Iterable ? (Iterable<?>) value : new ArrayList<>()) {
                ids.add(String.valueOf(id));
            }
            return ids.isEmpty() ? null : String.join(",", ids);
        }
        if (property instanceof BasedataProp) {
            Object id = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
            return id == null || "".equals(id) ? null : String.valueOf(id);
        }
        Object converted = Values.convert(value, ((DynamicSimpleProperty) property).getPropertyType());
        if (converted instanceof Boolean) {
            return (Boolean) converted ? "1" : "0";
        }
        if (converted instanceof ILocaleString) {
            return ((ILocaleString) converted).getLocaleValue();
        }
        return converted instanceof Date ? new Timestamp(((Date) converted).getTime()) : converted;
    }

    static int update(String sql, Object... params) {
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    /** Every row of the entity as a full data entity, references resolved. */
    public static synchronized List<DynamicObject> loadAll(String entity) {
        MainEntityType type = typeOf(entity);
        List<DynamicObject> all = new ArrayList<>();
        for (Map<String, Object> row : rows("SELECT * FROM " + type.getAlias() + " ORDER BY FID")) {
            all.add(read(type, row, 0));
        }
        return all;
    }

    /** The row with this primary key, or null. */
    public static synchronized DynamicObject load(String entity, Object pk) {
        return load(typeOf(entity), pk, 0);
    }

    /** The row with this primary key as a data entity of the given type (a form's own copy of the entity's type). */
    public static synchronized DynamicObject load(MainEntityType type, Object pk) {
        return load(type, pk, 0);
    }

    private static DynamicObject load(MainEntityType type, Object pk, int depth) {
        List<Map<String, Object>> rows = rows("SELECT * FROM " + type.getAlias() + " WHERE FID = ?", String.valueOf(pk));
        return rows.isEmpty() ? null : read(type, rows.get(0), depth);
    }

    private static DynamicObject read(MainEntityType type, Map<String, Object> row, int depth) {
        DynamicObject dataEntity = new DynamicObject(type);
        fromColumns(dataEntity, row, depth);
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicObjectType entry = property instanceof EntryProp ? ((EntryProp) property).getItemType() : null;
            if (entry != null && !entry.isDbIgnore()) {
                DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(property.getName());
                for (Map<String, Object> entryRow : rows("SELECT * FROM " + entry.getAlias()
                        + " WHERE FID = ? ORDER BY FSEQ", String.valueOf(dataEntity.getPkValue()))) {
                    fromColumns(rows.addNew(), entryRow, depth);
                }
            }
        }
        return dataEntity;
    }

    private static void fromColumns(DynamicObject dataEntity, Map<String, Object> row, int depth) {
        for (DynamicProperty property : stored(dataEntity.getDataEntityType())) {
            Object value = row.get(property.getAlias().toUpperCase());
            if (property instanceof MulBasedataProp) {
                List<DynamicObject> records = new ArrayList<>();
                for (String id : value == null ? new String[0] : value.toString().split(",")) {
                    records.add(reference(((MulBasedataProp) property).getBaseEntityId(), id, depth));
                }
                property.setValue(dataEntity, records);
            } else if (property instanceof BasedataProp) {
                BasedataProp basedata = (BasedataProp) property;
                basedata.setValue(dataEntity, value == null ? null : reference(basedata.getBaseEntityId(), value, depth));
            } else if (value != null) {
                property.setValue(dataEntity, value);
            }
        }
    }

    private static DynamicObject reference(String entity, Object id, int depth) {
        MainEntityType type = Metadata.type(entity);
        return depth > 6 || type == null || type.isDbIgnore() ? null : load(type, id, depth + 1);
    }

    static List<Map<String, Object>> rows(String sql, Object... params) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                int count = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= count; i++) {
                        row.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
        return rows;
    }

    public static synchronized void delete(String entity, Object pk) {
        MainEntityType type = typeOf(entity);
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicObjectType entry = property instanceof EntryProp ? ((EntryProp) property).getItemType() : null;
            if (entry != null && !entry.isDbIgnore()) {
                update("DELETE FROM " + entry.getAlias() + " WHERE FID = ?", String.valueOf(pk));
            }
        }
        update("DELETE FROM " + type.getAlias() + " WHERE FID = ?", String.valueOf(pk));
    }
}
