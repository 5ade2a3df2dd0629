/* Stand-in for the host platform: the metadata type of a form's or bill's main entity, built from its metadata JSON. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import standin.Metadata;

public class MainEntityType extends EntityType {

    private JSONObject source;

    public JSONObject getSource() {
        return source;
    }

    public void setSource(JSONObject source) {
        this.source = source;
    }

    /** The main entity and its entries, keyed by entity key. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        for (IDataEntityProperty property : getProperties()) {
            if (property instanceof EntryProp) {
                entities.put(property.getName(), (EntityType) ((EntryProp) property).getItemType());
            }
        }
        return entities;
    }

    /** A fresh copy built again from the metadata, so changes to it leave this type as it is. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return Metadata.build(source);
    }
}
