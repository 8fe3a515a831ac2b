// Stand-in for the Kingdee Cosmic platform: a query condition, built and combined as the platform's, and
// evaluated here on the in-memory rows (= != > >= < <= in, not in, like, is null, is not null; a path into an
// entry matches when any row does; the constant "1" = 1).
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Holds one condition plus a chain of and/or conditions, and evaluates them on a row in memory.
 * test folds the chain left to right with no precedence, so a.or(b).and(c) gives (a or b) and c. A
 * path is followed through references and entries, stepping through the "fbasedataid" rows of a
 * multi-select. A condition holds when any collected value matches, and a missing value counts as
 * null. compare turns references into primary keys and numbers into BigDecimal. When either side
 * is null, it treats null, "" and zero as equal empties below any other value. A collection value
 * turns = into in and != into not in; "is null" also matches "" and 0, and "like" maps % and _ to
 * regex wildcards.
 */
public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter copy() {
        QFilter c = new QFilter(property, cp, value);
        for (Object[] n : nests) {
            c.nests.add(new Object[] {n[0], ((QFilter) n[1]).copy()});
        }
        return c;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** 所有条件都满足 */
    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** 在一行数据上求值：先本条件，再依次 and / or 其后的条件 */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] n : nests) {
            boolean other = ((QFilter) n[1]).test(row);
            result = "and".equals(n[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        if ("1".equals(property)) {
            return compare(1, value) == 0 == "=".equals(cp);
        }
        List<Object> candidates = new ArrayList<>();
        collect(row, property, candidates);
        if (candidates.isEmpty()) {
            candidates.add(null);
        }
        for (Object c : candidates) {
            if (testValue(c)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(Object obj, String path, List<Object> out) {
        if (obj instanceof DynamicObjectCollection) {
            for (DynamicObject r : (DynamicObjectCollection) obj) {
                collect(r, path, out);
            }
            return;
        }
        if (!(obj instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject row = (DynamicObject) obj;
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object v = row.containsProperty(path) || path.endsWith("_id") ? row.get(path) : null;
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    out.add(r.containsProperty("fbasedataid") ? r.get("fbasedataid") : r);
                }
            } else {
                out.add(v);
            }
            return;
        }
        Object head = row.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObjectCollection && !((DynamicObjectCollection) head).isEmpty()
                && ((DynamicObjectCollection) head).get(0).containsProperty("fbasedataid") && !rest.startsWith("fbasedataid")) {
            for (DynamicObject r : (DynamicObjectCollection) head) {
                collect(r.get("fbasedataid"), rest, out);
            }
            return;
        }
        collect(head, rest, out);
    }

    private boolean testValue(Object v) {
        boolean many = value instanceof Collection || value instanceof Object[] || value instanceof long[];
        // 值为集合或数组时，= 按 in、!= 按 not in 比较
        String op = many && "=".equals(cp) ? "in" : many && ("!=".equals(cp) || "<>".equals(cp)) ? "not in" : cp;
        switch (op) {
            case "=":
                return compare(v, value) == 0;
            case "!=":
            case "<>":
                return compare(v, value) != 0;
            case ">":
                return v != null && compare(v, value) > 0;
            case ">=":
                return v != null && compare(v, value) >= 0;
            case "<":
                return v != null && compare(v, value) < 0;
            case "<=":
                return v != null && compare(v, value) <= 0;
            case "in":
                return in(v);
            case "not in":
                return !in(v);
            case "like":
                return v != null && like(v.toString(), String.valueOf(value));
            case "not like":
                return v == null || !like(v.toString(), String.valueOf(value));
            case "is null":
                return v == null || "".equals(v) || (v instanceof Number && ((Number) v).longValue() == 0L);
            case "is not null":
                return !(v == null || "".equals(v) || (v instanceof Number && ((Number) v).longValue() == 0L));
            default:
                throw new IllegalArgumentException("QFilter: unknown compare type " + cp);
        }
    }

    private boolean in(Object v) {
        Collection<?> items;
        if (value instanceof Collection) {
            items = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            items = Arrays.asList((Object[]) value);
        } else if (value instanceof long[]) {
            List<Object> l = new ArrayList<>();
            for (long x : (long[]) value) {
                l.add(x);
            }
            items = l;
        } else {
            items = Collections.singletonList(value);
        }
        for (Object item : items) {
            if (compare(v, item) == 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            if (ch == '%') {
                regex.append(".*");
            } else if (ch == '_') {
                regex.append('.');
            } else {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(ch)));
            }
        }
        return text.matches("(?s)" + regex);
    }

    /** 比较两个值：引用按id，数字按数值，布尔可与 1/0/true/false 比较，其余按文本 */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            boolean aEmpty = a == null || "".equals(a) || (a instanceof BigDecimal && ((BigDecimal) a).signum() == 0);
            boolean bEmpty = b == null || "".equals(b) || (b instanceof BigDecimal && ((BigDecimal) b).signum() == 0);
            return aEmpty && bEmpty ? 0 : (aEmpty ? -1 : 1);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            BigDecimal x = num(a);
            BigDecimal y = num(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        return v;
    }

    private static boolean bool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        String s = v.toString();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    private static BigDecimal num(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(" + property + " " + cp + " " + value + ")");
        for (Object[] n : nests) {
            sb.append(' ').append(n[0]).append(' ').append(n[1]);
        }
        return sb.toString();
    }
}
