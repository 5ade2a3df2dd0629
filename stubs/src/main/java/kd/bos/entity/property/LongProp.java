/* Stand-in for the host platform: the property of a long integer field. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class LongProp extends DynamicSimpleProperty {

    public LongProp() {
        super(Long.class);
    }
}
