/* Stand-in for the host platform: the metadata type of the rows of an entry. */
package kd.bos.entity;

public class EntryType extends EntityType {

    public EntryType(String name) {
        setName(name);
    }
}
