/* Stand-in for the host platform: a text kept in several languages, keyed by language code. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in has no request language, so a single-text LocaleString is stored under the default
 * language zh_CN and getLocaleValue reads that language, falling back to any other language present.
 */
public class LocaleString extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_LANG = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(DEFAULT_LANG, value);
    }

    /**
     * A copy of the given language-to-text map; null gives an empty LocaleString.
     */
    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString localeString = new LocaleString();
        if (map != null) {
            localeString.putAll(map);
        }
        return localeString;
    }

    @Override
    public String getLocaleValue() {
        String value = get(DEFAULT_LANG);
        if (value != null) {
            return value;
        }
        for (String other : values()) {
            if (other != null) {
                return other;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
