/* Stand-in for the host platform: the cache of entity metadata, owned by the store. */
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        throw new UnsupportedOperationException("store: EntityMetadataCache.getDataEntityType is not in the stand-in yet");
    }
}
