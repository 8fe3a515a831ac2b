// Stand-in for the Kingdee Cosmic platform's database: one in-memory store, entity number -> rows.
// Rows are kept detached (references as ids, entries as copies) and handed out as fresh copies.
package host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Keeps every entity's rows in one static in-memory map shared by the whole JVM, so saves, loads,
 * deletes and queries never reach a database; a rollback only puts back the map copied by
 * snapshot(), and clear() empties the tables and then reloads data/preset.json.
 */
public class Store {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    static {
        clear();
    }

    /**
     * Ids come from one in-memory counter that starts at 1,000,000 and rises by one per call, so
     * the first new row gets 1,000,001; this is unlike the platform's generated long ids.
     */
    public static long genLongId() {
        return IDS.incrementAndGet();
    }

    /** 清空后载入产品的预置数据 data/preset.json，如平台装载应用的预置数据；预置行的id不推高计数器 */
    public static void clear() {
        TABLES.clear();
        long next = IDS.get();
        Shell.load(FormMeta.resource("data/preset.json"));
        IDS.set(next);
    }

    /** 事务开始时的存储：各表行的副本（行存入后不再改动，复制映射即可） */
    public static Object snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new java.util.HashMap<>();
        TABLES.forEach((entity, rows) -> copy.put(entity, new LinkedHashMap<>(rows)));
        return copy;
    }

    /** 事务回滚：恢复到 snapshot() 时的存储 */
    @SuppressWarnings("unchecked")
    public static void restore(Object snapshot) {
        TABLES.clear();
        TABLES.putAll((Map<String, Map<Long, DynamicObject>>) snapshot);
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    public static DynamicObject find(String entity, Object id) {
        DynamicObject row = table(entity).get(DynamicObject.toLong(id));
        return row == null ? null : copy(row, false);
    }

    public static boolean exists(String entity, Object id) {
        return table(entity).containsKey(DynamicObject.toLong(id));
    }

    /** 按条件读取整行，orderBy 形如 "level,org.number" 或 "id desc"，top<=0 不限 */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : new ArrayList<>(table(entity).values())) {
            DynamicObject copy = copy(row, false);
            if (QFilter.testAll(filters, copy)) {
                result.add(copy);
            }
        }
        sort(result, orderBy);
        return top > 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] w = part.trim().split("\\s+");
            String field = w[0];
            Comparator<DynamicObject> c = (a, b) -> QFilter.compare(a.get(field), b.get(field));
            if (w.length > 1 && "desc".equalsIgnoreCase(w[1])) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        rows.sort(cmp);
    }

    /** 保存：新行取新id，引用存为id，分录行同样取id */
    public static DynamicObject save(DynamicObject obj) {
        if (DynamicObject.toLong(obj.getPkValue()) == 0L) {
            obj.set("id", genLongId());
        }
        long id = DynamicObject.toLong(obj.getPkValue());
        if (id > IDS.get()) {
            IDS.set(id);
        }
        table(obj.getDataEntityType().getName()).put(id, copy(obj, true));
        return obj;
    }

    public static boolean delete(String entity, Object id) {
        return table(entity).remove(DynamicObject.toLong(id)) != null;
    }

    /** 复制一行；detach 为真时引用改存id、分录行补id */
    public static DynamicObject copy(DynamicObject src, boolean detach) {
        DynamicObjectType type = src.getDataEntityType();
        DynamicObject dst = new DynamicObject(type);
        for (Map.Entry<String, Object> e : src.getRawValues().entrySet()) {
            Object v = e.getValue();
            IDataEntityProperty prop = type == null ? null : type.getProperties().get(e.getKey());
            if (detach && prop != null && "".equals(prop.getAlias())) {
                continue; // a field without a database column (virtual) is not stored
            }
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                DynamicObjectCollection target = dst.getDynamicObjectCollection(e.getKey());
                target.clear();
                for (DynamicObject r : rows) {
                    if (detach && r.containsProperty("id") && DynamicObject.toLong(r.getPkValue()) == 0L) {
                        r.set("id", genLongId());
                    }
                    target.add(copy(r, detach));
                }
            } else if (prop instanceof DynamicComplexProperty && v instanceof DynamicObject) {
                dst.getRawValues().put(e.getKey(), ((DynamicObject) v).getPkValue());
            } else {
                dst.getRawValues().put(e.getKey(), v);
            }
        }
        return dst;
    }

    /**
     * 查询平铺的行：select 形如 "id, org.name name, level"，每项按别名或原文为键；
     * 基础资料字段取其id；含分录字段时每个分录行一行
     */
    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = load(entity, filters, orderBy, top);
        List<String[]> cols = parseSelect(select, entity);
        DynamicObjectType flat = new DynamicObjectType(entity);
        for (String[] c : cols) {
            flat.addProperty(new DynamicSimpleProperty(c[1], "object", c[1]));
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        String entry = null;
        for (String[] c : cols) {
            int dot = c[0].indexOf('.');
            if (dot > 0 && type.getProperty(c[0].substring(0, dot)) instanceof DynamicCollectionProperty
                    && !(type.getProperty(c[0].substring(0, dot)) instanceof kd.bos.entity.property.MulBasedataProp)) {
                entry = c[0].substring(0, dot);
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(flat);
        for (DynamicObject row : rows) {
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entry != null) {
                entryRows.addAll(row.getDynamicObjectCollection(entry));
            } else {
                entryRows.add(null);
            }
            for (DynamicObject er : entryRows) {
                DynamicObject out = new DynamicObject(flat);
                out.getRawValues().clear();
                for (String[] c : cols) {
                    Object v;
                    if (entry != null && c[0].startsWith(entry + ".")) {
                        v = er == null ? null : er.get(c[0].substring(entry.length() + 1));
                    } else if (type.getProperty(c[0]) instanceof DynamicComplexProperty) {
                        v = row.getRawValues().get(c[0]);
                        v = v == null ? 0L : v;
                    } else if (c[0].endsWith(".id") && type.getProperty(c[0].substring(0, c[0].length() - 3)) instanceof DynamicComplexProperty) {
                        v = row.getRawValues().get(c[0].substring(0, c[0].length() - 3));
                        v = v == null ? 0L : v;
                    } else {
                        v = row.get(c[0]);
                    }
                    if (v instanceof DynamicObject) {
                        v = ((DynamicObject) v).getPkValue();
                    }
                    out.getRawValues().put(c[1], v);
                }
                result.add(out);
            }
        }
        return result;
    }

    /** 解析 select 字段：[路径, 键] */
    public static List<String[]> parseSelect(String select, String entity) {
        List<String[]> cols = new ArrayList<>();
        if (select == null || select.trim().isEmpty() || "*".equals(select.trim())) {
            for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
                cols.add(new String[] {p.getName(), p.getName()});
            }
            return cols;
        }
        for (String part : select.split(",")) {
            String[] w = part.trim().split("\\s+");
            if (w[0].isEmpty()) {
                continue;
            }
            String key = w.length > 2 && "as".equalsIgnoreCase(w[1]) ? w[2] : (w.length > 1 ? w[1] : w[0]);
            cols.add(new String[] {w[0], key});
        }
        return cols;
    }
}
