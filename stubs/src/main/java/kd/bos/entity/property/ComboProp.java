/* Stand-in for the host platform: the property of a combo (drop-down) field, owned by the store's metadata. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class ComboProp extends DynamicSimpleProperty {
}
