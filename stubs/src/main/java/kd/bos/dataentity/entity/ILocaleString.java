/* Stand-in for the host platform: a text kept in several languages, keyed by language code. */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    /**
     * The text in the current language.
     */
    String getLocaleValue();
}
