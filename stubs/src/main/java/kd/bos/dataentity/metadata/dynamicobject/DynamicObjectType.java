/* Stand-in for the host platform: the metadata type of a data entity: its properties, primary key and table. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.property.EntryProp;

public class DynamicObjectType {

    private String name;

    private String alias;

    private boolean dbIgnore;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The table that stores the rows. */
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

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    /** Finds a property by name in this type or in the entry types nested in it. */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty property = properties.get(name);
        for (int i = 0; property == null && i < properties.size(); i++) {
            if (properties.get(i) instanceof EntryProp) {
                property = ((EntryProp) properties.get(i)).getItemType().findProperty(name);
            }
        }
        return property;
    }

    public ISimpleProperty getPrimaryKey() {
        for (IDataEntityProperty property : properties) {
            if (property instanceof DynamicSimpleProperty && ((DynamicSimpleProperty) property).isPrimaryKey()) {
                return (ISimpleProperty) property;
            }
        }
        return null;
    }

    public void registerSimpleProperty(DynamicSimpleProperty property) {
        addProperty(property);
    }

    public void addProperty(IDataEntityProperty property) {
        properties.add(property);
    }
}
