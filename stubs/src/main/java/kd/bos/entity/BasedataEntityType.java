/* Stand-in for the host platform: the metadata type of a base-data entity. */
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    private String nameProperty = "name";

    /** The name of the property that holds a record's display name. */
    public String getNameProperty() {
        return nameProperty;
    }

    public void setNameProperty(String nameProperty) {
        this.nameProperty = nameProperty;
    }
}
