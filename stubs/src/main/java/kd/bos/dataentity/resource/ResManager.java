/* Stand-in for the host platform: localized resource texts; the stand-in has no resource files and returns the given text. */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    /**
     * The stand-in returns the description itself. With arguments it is formatted with
     * MessageFormat ({0}, {1}...); without arguments it is returned unchanged.
     */
    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        if (description == null || args == null || args.length == 0) {
            return description;
        }
        return MessageFormat.format(description, args);
    }

    /**
     * The description as a LocaleString in the default language.
     */
    public static LocaleString getLocaleString(String description, String resourceId, String systemType) {
        return new LocaleString(description);
    }
}
