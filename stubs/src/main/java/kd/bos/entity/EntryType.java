/* Stand-in for the host platform: the metadata type of an entry (the rows of a grid). */
package kd.bos.entity;

public class EntryType extends EntityType {
}
