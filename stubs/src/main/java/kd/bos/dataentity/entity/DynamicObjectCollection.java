/* Stand-in for the host platform: a list of data entities, such as entry rows or query results. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a row of the collection's item type and appends it.
     */
    public DynamicObject addNew() {
        throw new UnsupportedOperationException("store: DynamicObjectCollection.addNew is not in the stand-in yet");
    }
}
