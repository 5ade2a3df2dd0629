/* Stand-in for the host platform: the property of a text field (plain or kept in several languages) with its length scope. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.validate.IScopeCheck;

public class TextProp extends DynamicSimpleProperty implements IScopeCheck {

    private int maxLenth;

    private int minLenth;

    public TextProp(Class<?> propertyType) {
        super(propertyType);
    }

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }

    public int getMinLenth() {
        return minLenth;
    }

    @Override
    public boolean checkScope(Object value) {
        String text = value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue()
                : value == null ? "" : value.toString();
        int length = text == null ? 0 : text.length();
        return length >= minLenth && (maxLenth <= 0 || length <= maxLenth);
    }

    @Override
    public String getDataScopeMessage(Object value) {
        return String.format("%s: the length must be between %d and %d.",
                getDisplayName() == null ? getName() : getDisplayName().getLocaleValue(), minLenth, maxLenth);
    }
}
