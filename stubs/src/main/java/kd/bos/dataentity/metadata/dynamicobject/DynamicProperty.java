/* Stand-in for the host platform: a property of a data entity type, owned by the store's metadata. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    @Override
    public String getName() {
        throw new UnsupportedOperationException("store: DynamicProperty.getName is not in the stand-in yet");
    }

    public void setName(String name) {
        throw new UnsupportedOperationException("store: DynamicProperty.setName is not in the stand-in yet");
    }

    @Override
    public LocaleString getDisplayName() {
        throw new UnsupportedOperationException("store: DynamicProperty.getDisplayName is not in the stand-in yet");
    }

    public void setDisplayName(LocaleString displayName) {
        throw new UnsupportedOperationException("store: DynamicProperty.setDisplayName is not in the stand-in yet");
    }

    public String getAlias() {
        throw new UnsupportedOperationException("store: DynamicProperty.getAlias is not in the stand-in yet");
    }

    public void setAlias(String alias) {
        throw new UnsupportedOperationException("store: DynamicProperty.setAlias is not in the stand-in yet");
    }

    public void setDbIgnore(boolean dbIgnore) {
        throw new UnsupportedOperationException("store: DynamicProperty.setDbIgnore is not in the stand-in yet");
    }

    public String getTableGroup() {
        throw new UnsupportedOperationException("store: DynamicProperty.getTableGroup is not in the stand-in yet");
    }

    public void setTableGroup(String tableGroup) {
        throw new UnsupportedOperationException("store: DynamicProperty.setTableGroup is not in the stand-in yet");
    }
}
