/* Stand-in for the host platform: the metadata type of a base-data entity, owned by the store. */
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    /**
     * The name of the property that holds a record's display name.
     */
    public String getNameProperty() {
        throw new UnsupportedOperationException("store: BasedataEntityType.getNameProperty is not in the stand-in yet");
    }
}
