/* Stand-in for the host platform: the properties of an entity type, looked up by name. */
package kd.bos.dataentity.metadata;

import java.util.ArrayList;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    /**
     * The first property with the given name, or null when there is none.
     */
    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property != null && name != null && name.equals(property.getName())) {
                return property;
            }
        }
        return null;
    }
}
