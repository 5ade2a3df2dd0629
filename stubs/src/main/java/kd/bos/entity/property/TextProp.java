/* Stand-in for the host platform: the property of a text field, owned by the store's metadata. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.validate.IScopeCheck;

public class TextProp extends DynamicSimpleProperty implements IScopeCheck {

    public int getMaxLenth() {
        throw new UnsupportedOperationException("store: TextProp.getMaxLenth is not in the stand-in yet");
    }

    public int getMinLenth() {
        throw new UnsupportedOperationException("store: TextProp.getMinLenth is not in the stand-in yet");
    }

    @Override
    public boolean checkScope(Object value) {
        throw new UnsupportedOperationException("store: TextProp.checkScope is not in the stand-in yet");
    }

    @Override
    public String getDataScopeMessage(Object value) {
        throw new UnsupportedOperationException("store: TextProp.getDataScopeMessage is not in the stand-in yet");
    }
}
