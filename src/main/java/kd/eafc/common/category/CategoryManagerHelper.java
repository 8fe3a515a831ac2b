/*
 * Loads one enabled category scheme and turns its entry rows into a CategoryScheme that can be
 * serialized into a Base64 string for the page cache. A scheme flagged as default is preferred.
 * defaultScheme drives the flow. loadScheme picks the scheme, and the entry rows are sorted by
 * seq. Each row is copied by detach into a row without an entity type, and each row flagged as
 * managed adds a ManagementStandard keyed by its category id. sortByParent then builds a second
 * ordering in which parents precede their children, walking depth-first through addWithChildren.
 */
package kd.eafc.common.category;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.eafc.common.util.StringUtil;

/**
 * 分类方案管理：从分类方案(eafc_category_scheme)读取分类行及管理标准，构造CategoryScheme
 */
public class CategoryManagerHelper {

    /** 分类方案 */
    private static final String SCHEME = "eafc_category_scheme";

    /** 分类方案的分类分录(树形，pid为上级行id) */
    private static final String ENTRY = "eafc_category_entry";

    /** 分类行中不随方案保存的字段 */
    private static final Set<String> ROW_EXTRA_FIELDS = new HashSet<>();

    static {
        // detach copies id, pid and seq first whenever the source has them, and its property loop
        // skips them so they are not set twice; sortByParent relies on id and pid being present on
        // the copies.
        ROW_EXTRA_FIELDS.add("id");
        ROW_EXTRA_FIELDS.add("pid");
        ROW_EXTRA_FIELDS.add("seq");
    }

    /**
     * @param schemeNumber 方案编码(调用方均不指定，取默认方案)
     * @param categoryType 分类类型(调用方均不指定，取全部分类行)
     */
    public CategoryManagerHelper(String schemeNumber, String categoryType) {
    }

    /**
     * 分类方案：默认(eafc_is_default)方案，没有默认方案时取编码最小的方案；停用的方案不取。
     * 分类行按分录顺序，勾选了管理(eafc_is_manager)的分类带管理标准(聚合层级eafc_aggregation_level)
     *
     * @return 分类方案，没有方案时分类行为空
     */
    public CategoryScheme defaultScheme() {
        // rows keeps seq order; when no scheme is found both rows and the map stay empty, so the
        // result has no rows and no standards.
        DynamicObjectCollection rows = new DynamicObjectCollection();
        Map<Long, ManagementStandard> standardMap = new HashMap<>();
        DynamicObject scheme = loadScheme();
        if (scheme != null) {
            // The entries are copied into a list so sorting does not reorder the loaded scheme's
            // own collection; List.sort is stable, so rows with equal seq keep their load order.
            List<DynamicObject> entryRows = new ArrayList<>(scheme.getDynamicObjectCollection(ENTRY));
            entryRows.sort(Comparator.comparingInt(row -> row.getInt("seq")));
            for (DynamicObject entryRow : entryRows) {
                DynamicObject row = detach(entryRow, true);
                rows.add(row);
                // The category id is read from the detached copy, while the manager flag and level
                // come from the loaded row; a zero id means no category, so no standard is stored,
                // and a category on two managed rows keeps the later row's standard.
                long categoryId = row.getLong("eafc_category.id");
                if (categoryId != 0L && entryRow.getBoolean("eafc_is_manager")) {
                    standardMap.put(categoryId, new ManagementStandard(entryRow.getString("eafc_aggregation_level")));
                }
            }
        }
        // Both collections hold the same row objects, only in different orders.
        return new CategoryScheme(rows, sortByParent(rows), standardMap);
    }

    /**
     * 分类方案序列化为Base64，用于页面缓存
     */
    public static String serializeToBase64Scheme(CategoryScheme scheme) {
        return SerializationUtils.serializeToBase64(scheme);
    }

    /**
     * 由Base64还原分类方案
     */
    public static CategoryScheme deserializeToBase64Scheme(String base64) {
        return (CategoryScheme) SerializationUtils.deSerializeFromBase64(base64);
    }

    private DynamicObject loadScheme() {
        // Schemes are loaded with no filter and ordered by number, so the first enabled scheme met
        // in the loop is the one with the smallest number.
        DynamicObject[] schemes = BusinessDataServiceHelper.load(SCHEME, "id,number,enable,eafc_is_default," + ENTRY,
                null, "number");
        DynamicObject first = null;
        for (DynamicObject scheme : schemes) {
            // A scheme whose enable is "0" is skipped both as a default and as the fallback.
            if ("0".equals(scheme.getString("enable"))) {
                continue;
            }
            // The first enabled default in number order wins even if a later scheme is also
            // flagged.
            if (scheme.getBoolean("eafc_is_default")) {
                return scheme;
            }
            if (first == null) {
                first = scheme;
            }
        }
        return first;
    }

    /**
     * 复制成不带实体类型的行，可随方案序列化；resolveRef时基础资料复制为其数据(再下一层只留id)，分录不复制
     */
    private static DynamicObject detach(DynamicObject src, boolean resolveRef) {
        // Only key fields the source actually has are copied; a missing pid simply stays unset on
        // the copy.
        DynamicObject dst = new DynamicObject((DynamicObjectType) null);
        for (String field : ROW_EXTRA_FIELDS) {
            if (src.containsProperty(field)) {
                dst.set(field, src.get(field));
            }
        }
        DynamicObjectType type = src.getDataEntityType();
        // Without an entity type no properties can be listed, so the copy keeps only the key
        // fields.
        if (type == null) {
            return dst;
        }
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName();
            if (ROW_EXTRA_FIELDS.contains(name)) {
                continue;
            }
            Object value = src.get(name);
            // Nested collections such as sub-entries are dropped rather than copied.
            if (value instanceof DynamicObjectCollection) {
                continue;
            }
            if (value instanceof DynamicObject) {
                // A top-level reference becomes its own detached copy with resolveRef false, so
                // references inside that copy are reduced to their primary keys; for example
                // eafc_category becomes a row whose own references hold only ids.
                value = resolveRef ? detach((DynamicObject) value, false) : ((DynamicObject) value).getPkValue();
            }
            dst.set(name, value);
        }
        return dst;
    }

    /** 父行排在子行之前，同级保持原顺序 */
    private static DynamicObjectCollection sortByParent(DynamicObjectCollection rows) {
        // Children are grouped by parent id, and each list keeps the input order, which is seq
        // order.
        Map<String, List<DynamicObject>> childrenMap = new LinkedHashMap<>();
        Set<String> ids = new HashSet<>();
        for (DynamicObject row : rows) {
            ids.add(row.getString("id"));
        }
        List<DynamicObject> roots = new ArrayList<>();
        for (DynamicObject row : rows) {
            String pid = row.getString("pid");
            // A row is a root when its pid is blank, is "0", is not the id of any row in the list,
            // or equals its own id, so orphans and self-references still appear.
            if (StringUtil.isBlank(pid) || "0".equals(pid) || !ids.contains(pid) || pid.equals(row.getString("id"))) {
                roots.add(row);
            } else {
                childrenMap.computeIfAbsent(pid, k -> new ArrayList<>()).add(row);
            }
        }
        DynamicObjectCollection sorted = new DynamicObjectCollection();
        Set<String> added = new HashSet<>();
        // Example: for rows A (pid 0), B (pid A), C (pid 0) and D (pid B), the result is A, B, D,
        // C.
        for (DynamicObject root : roots) {
            addWithChildren(root, childrenMap, sorted, added);
        }
        return sorted;
    }

    private static void addWithChildren(DynamicObject row, Map<String, List<DynamicObject>> childrenMap,
            DynamicObjectCollection sorted, Set<String> added) {
        // The added set keeps any id from being emitted twice; when ids repeat, this also ends the
        // recursion.
        if (!added.add(row.getString("id"))) {
            return;
        }
        sorted.add(row);
        List<DynamicObject> children = childrenMap.get(row.getString("id"));
        if (children != null) {
            for (DynamicObject child : children) {
                addWithChildren(child, childrenMap, sorted, added);
            }
        }
    }
}
