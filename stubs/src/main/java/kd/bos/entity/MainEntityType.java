/* Stand-in for the host platform: the metadata type of a form's or bill's main entity, owned by the store. */
package kd.bos.entity;

import java.util.Map;

public class MainEntityType extends EntityType {

    /**
     * The main entity and its entries, keyed by entity key.
     */
    public Map<String, EntityType> getAllEntities() {
        throw new UnsupportedOperationException("store: MainEntityType.getAllEntities is not in the stand-in yet");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new UnsupportedOperationException("store: MainEntityType.clone is not in the stand-in yet");
    }
}
