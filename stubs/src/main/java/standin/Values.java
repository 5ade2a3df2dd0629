/*
 * Stand-in for the host platform: converts values to a property's Java type, as the data model
 * and the store do.
 */
package standin;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

public final class Values {

    private Values() {
    }

    public static Object convert(Object value, Class<?> type) {
        if (value == null || type == Object.class || type.isInstance(value) && !(value instanceof Timestamp)) {
            return value;
        }
        String text = value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value.toString().trim();
        if (type == String.class) {
            return value instanceof Boolean ? value.toString() : text;
        }
        if (type == LocaleString.class) {
            return value instanceof ILocaleString ? LocaleString.fromMap((ILocaleString) value) : new LocaleString(text);
        }
        if (text.isEmpty()) {
            return null;
        }
        if (type == Boolean.class) {
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        if (type == Long.class) {
            return new BigDecimal(text).longValue();
        }
        if (type == Integer.class) {
            return new BigDecimal(text).intValue();
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(text);
        }
        if (type == Date.class) {
            return value instanceof Date ? new Date(((Date) value).getTime()) : date(text);
        }
        throw new IllegalArgumentException("cannot convert " + value + " to " + type.getSimpleName());
    }

    /** A date from yyyy-MM-dd HH:mm:ss, yyyy-MM-dd or epoch milliseconds. */
    public static Date date(String text) {
        try {
            if (text.matches("\\d{9,}")) {
                return new Date(Long.parseLong(text));
            }
            String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            return new SimpleDateFormat(pattern).parse(text.replace('T', ' '));
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }
}
