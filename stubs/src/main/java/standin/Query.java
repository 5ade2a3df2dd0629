/*
 * Stand-in for the host platform: evaluates QFilters in Java over the store's data entities,
 * following dotted paths such as job.taskclassname.appid through references.
 */
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;

public final class Query {

    private Query() {
    }

    /** The rows of the entity that pass every filter (null filters pass). */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : Store.loadAll(entity)) {
            boolean pass = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                pass &= filter == null || matches(row, filter);
            }
            if (pass) {
                found.add(row);
            }
        }
        return found;
    }

    /** The selected fields (comma separated, dotted paths allowed) of a row, as plain values. */
    public static Map<String, Object> select(DynamicObject row, String fields) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String field : fields.split(",")) {
            Object value = path(row, field.trim());
            values.put(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
                    : value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value);
        }
        return values;
    }

    public static Object path(DynamicObject row, String path) {
        Object value = row;
        for (String segment : path.split("\\.")) {
            if (!(value instanceof DynamicObject)) {
                return null;
            }
            DynamicObject current = (DynamicObject) value;
            value = "id".equals(segment) ? current.getPkValue() : current.get(segment);
        }
        return value;
    }

    public static boolean matches(DynamicObject row, QFilter filter) {
        boolean result = test(normal(path(row, filter.getProperty())), filter.getCP().trim().toLowerCase(),
                filter.getValue());
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            boolean other = matches(row, nest.getFilter());
            result = "OR".equalsIgnoreCase(nest.getOp()) ? result || other : result && other;
        }
        return result;
    }

    private static boolean test(Object actual, String cp, Object expected) {
        switch (cp) {
            case "=":
                return compare(actual, normal(expected)) == 0;
            case "!=":
            case "<>":
                return compare(actual, normal(expected)) != 0;
            case ">":
                return actual != null && compare(actual, normal(expected)) > 0;
            case ">=":
                return actual != null && compare(actual, normal(expected)) >= 0;
            case "<":
                return actual != null && compare(actual, normal(expected)) < 0;
            case "<=":
                return actual != null && compare(actual, normal(expected)) <= 0;
            case "in":
            case "not in":
                boolean in = false;
                for (Object item : items(expected)) {
                    in |= compare(actual, normal(item)) == 0;
                }
                return "in".equals(cp) == in;
            case "like":
                // The pattern becomes a regular expression matched against the whole value,
                // case-sensitively: % and _ turn into .* and ., but any other regex metacharacter
                // in the pattern keeps its regex meaning, where SQL LIKE would take it literally.
                String pattern = String.valueOf(expected).replace("%", ".*").replace("_", ".");
                return actual != null && String.valueOf(actual).matches(pattern);
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new IllegalArgumentException("unknown compare type " + cp);
        }
    }

    private static Collection<?> items(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
    }

    private static Object normal(Object value) {
        if (value instanceof DynamicObject) {
            return normal(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value == null || value instanceof Date ? value : value.toString();
    }

    private static int compare(Object left, Object right) {
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? -1 : 1;
        }
        if (left instanceof Date || right instanceof Date) {
            Date l = left instanceof Date ? (Date) left : Values.date(left.toString());
            Date r = right instanceof Date ? (Date) right : Values.date(right.toString());
            return l.compareTo(r);
        }
        if (left instanceof BigDecimal || right instanceof BigDecimal) {
            try {
                return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
            } catch (NumberFormatException e) {
                return left.toString().compareTo(right.toString());
            }
        }
        return left.toString().compareTo(right.toString());
    }
}
