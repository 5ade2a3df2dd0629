/*
 * Stand-in for the host platform: the data model behind a form. It holds the data entity of the
 * form's entity type, converts values to their fields' types (basedata given by primary key is
 * resolved through the store), keeps entry rows and their current row, and fires propertyChanged
 * for a setValue that changes the value outside beginInit / endInit.
 */
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Model implements IDataModel {

    private final MainEntityType type;

    private final List<AbstractFormPlugin> plugins;

    private final Map<String, Integer> currentRows = new HashMap<>();

    private DynamicObject dataEntity;

    private int initDepth;

    public Model(MainEntityType type, List<AbstractFormPlugin> plugins) {
        this.type = type;
        this.plugins = plugins;
        this.dataEntity = new DynamicObject(type);
    }

    /** A loaded record; an entry whose metadata says "loadInForm": false starts empty (the form builds its rows). */
    void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        currentRows.clear();
        com.alibaba.fastjson.JSONArray entries = Metadata.json(type.getName()).getJSONArray("entries");
        for (int i = 0; entries != null && i < entries.size(); i++) {
            if (Boolean.FALSE.equals(entries.getJSONObject(i).getBoolean("loadInForm"))) {
                getEntryEntity(entries.getJSONObject(i).getString("name")).clear();
            }
        }
    }

    /** The entry whose rows hold the field, or null for a field of the main entity. */
    private String entryOf(String key) {
        if (type.getProperty(key) != null) {
            return null;
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperty(key) != null) {
                return property.getName();
            }
        }
        throw new IllegalArgumentException("no field " + key + " in " + type.getName());
    }

    private DynamicObject holder(String key, int rowIndex) {
        String entry = entryOf(key);
        return entry == null ? dataEntity : getEntryEntity(entry).get(rowIndex);
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        return getValue(key, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        return holder(key, rowIndex).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        setValue(key, value, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject holder = holder(key, rowIndex);
        Object oldValue = holder.get(key);
        holder.set(key, value);
        if (initDepth == 0 && !java.util.Objects.equals(plain(oldValue), plain(holder.get(key)))) {
            PropertyChangedArgs args = new PropertyChangedArgs(getProperty(key),
                    new ChangeData[] {new ChangeData(rowIndex, oldValue, holder.get(key))});
            for (AbstractFormPlugin plugin : plugins) {
                plugin.propertyChanged(args);
            }
        }
    }

    /** A value as setValue compares it: a record by its key, an empty text as none. */
    private static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : "".equals(value) ? null : value;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return type.findProperty(key);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, getEntryEntity(entryKey).isEmpty() ? -1 : 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows.addNew().set("seq", rows.size());
            indexes[i] = rows.size() - 1;
        }
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }

    @Override
    public void updateCache() {
    }

    /** The fields of a type that a dump shows. */
    static Map<String, Object> values(DynamicObject row) {
        Map<String, Object> values = new java.util.TreeMap<>();
        DynamicObjectType rowType = row.getDataEntityType();
        for (IDataEntityProperty property : rowType.getProperties()) {
            Object value = property instanceof EntryProp ? null : row.get(property.getName());
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (property instanceof MulBasedataProp) {
                List<Object> ids = ((MulBasedataProp) property).getRefBasedataPkValues((DynamicObjectCollection) value);
                value = ids.isEmpty() ? null : ids;
            }
            if (value != null && !"".equals(value) && !property.getName().endsWith("_id")) {
                values.put(property.getName(), value instanceof java.util.Date ? Journal.text(value) : value);
            }
        }
        return values;
    }
}
