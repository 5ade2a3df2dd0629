/* Stand-in for the host platform: a property of a data entity type; it reads and writes its value in a data entity. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private String name;

    private LocaleString displayName;

    private String alias;

    private boolean dbIgnore;

    private String tableGroup;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** The column that stores the value. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public String getTableGroup() {
        return tableGroup;
    }

    public void setTableGroup(String tableGroup) {
        this.tableGroup = tableGroup;
    }

    public Object getValue(DynamicObject dataEntity) {
        return dataEntity.getRaw(name);
    }

    public void setValue(DynamicObject dataEntity, Object value) {
        dataEntity.putRaw(name, value);
    }

    /** The rows this property holds in the data entity, made on first use. */
    protected DynamicObjectCollection rows(DynamicObject dataEntity, DynamicObjectType itemType) {
        Object rows = dataEntity.getRaw(name);
        if (rows == null) {
            rows = new DynamicObjectCollection(itemType, dataEntity);
            dataEntity.putRaw(name, rows);
        }
        return (DynamicObjectCollection) rows;
    }
}
