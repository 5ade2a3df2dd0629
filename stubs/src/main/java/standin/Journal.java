/*
 * Stand-in for the host platform: the journal of what the plug-ins made the screen, the services
 * and the scheduler do, one line a call. The example prints the lines each step adds.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public final class Journal {

    private static final List<String> LINES = new ArrayList<>();

    private Journal() {
    }

    public static void log(String what, Object... args) {
        StringBuilder line = new StringBuilder(what);
        for (Object arg : args) {
            line.append(' ').append(arg instanceof String ? (String) arg : text(arg));
        }
        LINES.add(line.toString());
    }

    /** A value as the journal shows it: JSON for structures, plain text for the rest. */
    public static String text(Object value) {
        if (value instanceof java.util.Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
        }
        if (value == null || value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Enum) {
            return String.valueOf(value);
        }
        return JSON.toJSONString(value, SerializerFeature.WriteDateUseDateFormat, SerializerFeature.SortField, SerializerFeature.MapSortField,
                SerializerFeature.DisableCircularReferenceDetect);
    }

    /** The lines written since the last call, which are then taken out. */
    public static List<String> drain() {
        List<String> lines = new ArrayList<>(LINES);
        LINES.clear();
        return lines;
    }
}
