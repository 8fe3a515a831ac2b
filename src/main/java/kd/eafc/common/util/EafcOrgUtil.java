/*
 * Maintains archive organisations (eafc_arc_org) and their structure rows (eafc_org_structure). It
 * exposes the organisation tree as flat node maps for tree controls, finds an organisation's
 * children together with the business-unit ids bound to them, and hands out fonds numbers that are
 * reserved in a cache until released. There are two write paths: updateEafcOrg works out each
 * parent from the business-unit hierarchy, and saveStructParent moves one organisation under a
 * chosen parent. Both pass a parent map through breakCycles and then rechain, which rewrites
 * chained number, name and id strings and leaf flags before the rows are saved.
 */
package kd.eafc.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.eafc.syset.formplugin.org.OrgUtils;

/**
 * 档案组织(eafc_arc_org)工具
 * <p>树节点id均为档案组织id；档案组织树及其根节点由OrgUtils按档案组织结构(eafc_org_structure)构建。
 * getStructChild另带上各档案组织的业务单元(bos_org)id，供按业务单元字段过滤的列表使用。</p>
 */
public class EafcOrgUtil {

    private static final String ARC_ORG = "eafc_arc_org";
    private static final String ORG_STRUCTURE = "eafc_org_structure";

    /** 已占用的全宗号缓存键前缀 */
    private static final String ORG_NUM_CACHE_PREFIX = "eafc_arc_org_num:";

    /** 全宗号占用的秒数 */
    private static final int ORG_NUM_CACHE_SECONDS = 7200;

    /** 全宗号可用的流水上限：A001~Z999 */
    private static final int ORG_NUM_MAX = 26 * 999;

    /** 长编码、长名称、长id的分隔符 */
    private static final String FULL_SEPARATOR = "!";

    private EafcOrgUtil() {
    }

    /**
     * 档案组织树的根节点(不含子节点)，没有根组织时为id为-1的空节点
     */
    public static TreeNode rootNode() {
        // The node returned by OrgUtils is copied, and the copy gets an empty parent id so it can
        // act as the top of a rebuilt tree.
        TreeNode root = OrgUtils.copyNode(OrgUtils.queryEafcOrgStruct(true));
        root.setParentid("");
        return root;
    }

    /**
     * 用档案组织树初始化树控件
     */
    public static void initEafcOrg(IFormView view, String treeName) {
        OrgUtils.initEafcOrg(view, treeName);
    }

    /**
     * 档案组织树的全部节点
     *
     * @return 档案组织id -> 节点(不含子节点，父id为上级档案组织id)
     */
    public static Map<String, TreeNode> queryEafcOrgStruct(boolean queryDb) {
        Map<String, TreeNode> nodeMap = new LinkedHashMap<>();
        flatten(OrgUtils.queryEafcOrgStruct(queryDb), nodeMap);
        return nodeMap;
    }

    /**
     * 按节点Map在树控件中显示档案组织树
     */
    public static void setTreeView(IFormView view, String treeName, Map<String, TreeNode> nodeMap) {
        // The flat map is rebuilt into a tree whose top is the current root organisation's id;
        // entries that do not hang under that id depend on how TreeNodeUtil treats them.
        OrgUtils.setTreeView(view, treeName, TreeNodeUtil.buildNodeTree(nodeMap, rootNode().getId()));
    }

    /**
     * 档案组织及其直接下级(includeChild时为全部后代)的id，并带上这些档案组织的业务单元id
     *
     * @param id 档案组织id
     */
    public static Set<Long> getStructChild(Object id, boolean includeChild) {
        Set<Long> ids = new LinkedHashSet<>();
        // A null or blank id gives an empty set, and no query runs.
        if (id == null || StringUtil.isBlank(id.toString())) {
            return ids;
        }
        // Leading and trailing spaces are trimmed before parsing; any other non-numeric text
        // throws NumberFormatException.
        Set<Long> arcIds = OrgUtils.getStructChild(Long.parseLong(id.toString().trim()), queryStructChildIdMap(),
                includeChild);
        ids.addAll(arcIds);
        // Both kinds of id go into one set: archive-organisation ids first, then the business-unit
        // ids bound to them. A row with no business unit reads as 0 and adds nothing.
        for (DynamicObject row : QueryServiceHelper.query(ARC_ORG, "id,eafc_orgfield",
                new QFilter("id", "in", arcIds).toArray())) {
            long orgId = row.getLong("eafc_orgfield");
            if (orgId != 0L) {
                ids.add(orgId);
            }
        }
        return ids;
    }

    /**
     * 生成未被档案组织使用、也未被占用的全宗号，并占用至removeCacheEafcOrgNum
     *
     * @param excludeNums 另外需要避开的编号
     */
    public static String getEafcOrgNum(Set<String> excludeNums) {
        Set<String> usedNums = new HashSet<>();
        // Every fonds number already stored on any archive organisation counts as used.
        for (DynamicObject row : QueryServiceHelper.query(ARC_ORG, "eafc_arcnumber", null)) {
            usedNums.add(row.getString("eafc_arcnumber"));
        }
        if (excludeNums != null) {
            usedNums.addAll(excludeNums);
        }
        // Numbers are tried in sequence order A001, A002, …, Z999, so the lowest free one wins.
        // Example: if A001 is stored and A002 is reserved in the cache, the call returns A003.
        for (int seq = 1; seq <= ORG_NUM_MAX; seq++) {
            String num = genOrgNum(seq);
            // A number handed out earlier but not yet saved stays blocked through its cache key
            // until removeCacheEafcOrgNum runs or the entry expires.
            if (usedNums.contains(num) || CacheHelper.get(ORG_NUM_CACHE_PREFIX + num) != null) {
                continue;
            }
            // Reserving the number before returning it keeps a second caller from receiving the
            // same value while the first has not saved yet.
            CacheHelper.put(ORG_NUM_CACHE_PREFIX + num, num, ORG_NUM_CACHE_SECONDS);
            return num;
        }
        throw new KDBizException("全宗号已用完");
    }

    /**
     * 释放占用的全宗号
     */
    public static void removeCacheEafcOrgNum(String num) {
        if (StringUtil.isNotBlank(num)) {
            CacheHelper.remove(ORG_NUM_CACHE_PREFIX + num);
        }
    }

    /**
     * 档案组织结构中的上级档案组织
     *
     * @return 上级档案组织，没有时返回null
     */
    public static DynamicObject getParentOrg(long arcOrgId) {
        // Looks up the organisation's own structure row; without one there is no parent.
        DynamicObject struct = QueryServiceHelper.queryOne(ORG_STRUCTURE, "eafc_arcorg,eafc_arcorg_parent",
                new QFilter("eafc_arcorg", "=", arcOrgId).toArray());
        if (struct == null) {
            return null;
        }
        long parentId = struct.getLong("eafc_arcorg_parent");
        // A parent id of 0 (none) or equal to the organisation itself is treated as having no
        // parent.
        if (parentId == 0L || parentId == arcOrgId) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(parentId, ARC_ORG);
    }

    /**
     * 按业务单元的组织结构(bos_org_structure)刷新档案组织结构(eafc_org_structure)：
     * 上级为业务单元最近的有档案组织的上级组织所对应的档案组织(业务单元结构中找不到时保留原上级)，
     * 长编码、长名称、长id按上级链用"!"连接，叶子标识按下级有无；同时删除已无档案组织的结构行
     *
     * @param view 当前列表，更新后刷新
     */
    public static void updateEafcOrg(IFormView view) {
        // Archive organisations are loaded in number order. When several are bound to one business
        // unit, putIfAbsent keeps the one with the lowest number as that unit's organisation.
        Map<Long, DynamicObject> arcOrgMap = new LinkedHashMap<>();
        Map<Long, Long> arcOrgByBosOrg = new HashMap<>();
        for (DynamicObject arcOrg : BusinessDataServiceHelper.load(ARC_ORG,
                "id,number,name,eafc_orgfield,fpy_parent_arcorg", null, "number")) {
            long arcOrgId = arcOrg.getLong("id");
            arcOrgMap.put(arcOrgId, arcOrg);
            long bosOrgId = arcOrg.getLong("eafc_orgfield_id");
            if (bosOrgId != 0L) {
                arcOrgByBosOrg.putIfAbsent(bosOrgId, arcOrgId);
            }
        }

        // 现有结构行：每个档案组织保留一行，其余(重复或档案组织已删除)删除
        Map<Long, DynamicObject> structMap = new HashMap<>();
        List<Object> deleteIds = new ArrayList<>();
        for (DynamicObject struct : BusinessDataServiceHelper.load(ORG_STRUCTURE,
                "id,number,name,eafc_arcorg,eafc_arcorg_parent,eafc_fullnumber,eafc_fullname,eafc_fullfid,eafc_isleaf",
                null)) {
            long arcOrgId = struct.getLong("eafc_arcorg_id");
            // The first structure row met for an organisation is kept. Any later row for the same
            // organisation, and any row whose organisation no longer exists, is queued for
            // deletion.
            if (!arcOrgMap.containsKey(arcOrgId) || structMap.containsKey(arcOrgId)) {
                deleteIds.add(struct.getPkValue());
            } else {
                structMap.put(arcOrgId, struct);
            }
        }

        // 上级档案组织
        Map<Long, Long> bosParentMap = queryBosParentMap();
        Map<Long, Long> parentMap = new HashMap<>();
        for (Map.Entry<Long, DynamicObject> entry : arcOrgMap.entrySet()) {
            Long arcOrgId = entry.getKey();
            // The parent is the organisation of the nearest ancestor business unit that has one.
            // Only if that search finds nothing is the old stored parent kept, and only when it
            // still exists and is not the organisation itself.
            Long parentId = findParentByBosOrg(arcOrgId, entry.getValue().getLong("eafc_orgfield_id"), bosParentMap,
                    arcOrgByBosOrg);
            if (parentId == null) {
                DynamicObject struct = structMap.get(arcOrgId);
                long oldParentId = struct == null ? 0L : struct.getLong("eafc_arcorg_parent_id");
                if (oldParentId != 0L && oldParentId != arcOrgId && arcOrgMap.containsKey(oldParentId)) {
                    parentId = oldParentId;
                }
            }
            if (parentId != null) {
                parentMap.put(arcOrgId, parentId);
            }
        }
        // Cycles must be cut before rechain, because fullOf follows parent links recursively and
        // would never stop on a loop.
        breakCycles(parentMap);

        List<DynamicObject> saveOrgs = new ArrayList<>();
        for (Map.Entry<Long, DynamicObject> entry : arcOrgMap.entrySet()) {
            Long arcOrgId = entry.getKey();
            DynamicObject arcOrg = entry.getValue();
            DynamicObject struct = structMap.get(arcOrgId);
            // An organisation with no structure row gets a new one, so after this loop every
            // organisation has exactly one row in structMap.
            if (struct == null) {
                struct = BusinessDataServiceHelper.newDynamicObject(ORG_STRUCTURE);
                struct.set("eafc_arcorg", arcOrg);
                structMap.put(arcOrgId, struct);
            }
            // 没有上级时清除原有的上级
            Long parentId = parentMap.get(arcOrgId);
            DynamicObject parentOrg = parentId == null ? null : arcOrgMap.get(parentId);
            struct.set("eafc_arcorg_parent", parentOrg);
            // The organisation's own parent field is changed and saved only when it differs from
            // the computed parent, with "no parent" compared as 0.
            if (arcOrg.getLong("fpy_parent_arcorg_id") != (parentId == null ? 0L : parentId)) {
                arcOrg.set("fpy_parent_arcorg", parentOrg);
                saveOrgs.add(arcOrg);
            }
        }
        // rechain runs after every row's parent is set, so leaf flags and chained strings follow
        // the final parent map.
        rechain(structMap, arcOrgMap, parentMap);

        // Surplus rows are deleted before the kept and new rows are saved.
        if (!deleteIds.isEmpty()) {
            DeleteServiceHelper.delete(ORG_STRUCTURE, new QFilter("id", "in", deleteIds).toArray());
        }
        if (!structMap.isEmpty()) {
            SaveServiceHelper.save(structMap.values().toArray(new DynamicObject[0]));
        }
        if (!saveOrgs.isEmpty()) {
            SaveServiceHelper.save(saveOrgs.toArray(new DynamicObject[0]));
        }
        // Only a list view is refreshed; any other view is left unchanged.
        if (view instanceof IListView) {
            PageUtils.refreshList((IListView) view);
        }
    }

    /**
     * 把档案组织登记到档案组织结构中parentId之下，再按上级链重算全部结构行的长编码、长名称、长id和叶子标识
     */
    public static void saveStructParent(DynamicObject arcOrg, long parentId) {
        long arcOrgId = arcOrg.getLong("id");
        // The call does nothing when the parent is the organisation itself or when the parent has
        // no structure row of its own.
        if (parentId == arcOrgId || !QueryServiceHelper.exists(ORG_STRUCTURE, new QFilter("eafc_arcorg", "=", parentId).toArray())) {
            return;
        }
        // The organisation's existing structure row is reused; a new row is created only if it has
        // none.
        DynamicObject struct = BusinessDataServiceHelper.loadSingle(ORG_STRUCTURE, "id,eafc_arcorg,eafc_arcorg_parent",
                new QFilter("eafc_arcorg", "=", arcOrgId).toArray());
        if (struct == null) {
            struct = BusinessDataServiceHelper.newDynamicObject(ORG_STRUCTURE);
            struct.set("eafc_arcorg", arcOrgId);
        }
        struct.set("eafc_arcorg_parent", parentId);
        SaveServiceHelper.save(new DynamicObject[] {struct});

        // Everything is reloaded after the save, so the new parent link is part of the parent map
        // used for rechaining.
        Map<Long, DynamicObject> arcOrgMap = new HashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(ARC_ORG, "id,number,name", null)) {
            arcOrgMap.put(row.getLong("id"), row);
        }
        Map<Long, DynamicObject> structMap = new LinkedHashMap<>();
        Map<Long, Long> parentMap = new HashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(ORG_STRUCTURE,
                "id,number,name,eafc_arcorg,eafc_arcorg_parent,eafc_fullnumber,eafc_fullname,eafc_fullfid,eafc_isleaf", null)) {
            long id = row.getLong("eafc_arcorg_id");
            long pid = row.getLong("eafc_arcorg_parent_id");
            if (arcOrgMap.containsKey(id)) {
                structMap.put(id, row);
                // Only links to another existing organisation become parent edges. Rows for
                // deleted organisations are skipped here and are neither rechained nor deleted.
                if (pid != 0L && pid != id && arcOrgMap.containsKey(pid)) {
                    parentMap.put(id, pid);
                }
            }
        }
        // breakCycles and rechain act only on the in-memory parent map; rechain does not write the
        // parent field of a row.
        breakCycles(parentMap);
        rechain(structMap, arcOrgMap, parentMap);
        SaveServiceHelper.save(structMap.values().toArray(new DynamicObject[0]));
    }

    /**
     * 按上级链重算结构行的编码、名称、长编码、长名称、长id("!"连接)和叶子标识
     *
     * @param structMap 档案组织id -> 结构行
     * @param parentMap 档案组织id -> 上级档案组织id
     */
    private static void rechain(Map<Long, DynamicObject> structMap, Map<Long, DynamicObject> arcOrgMap,
            Map<Long, Long> parentMap) {
        // Any organisation that appears as some other organisation's parent gets leaf flag "0";
        // every other organisation gets "1".
        Set<Long> parentIds = new HashSet<>(parentMap.values());
        Map<Long, String[]> fullMap = new HashMap<>();
        for (Map.Entry<Long, DynamicObject> entry : structMap.entrySet()) {
            // Every key of structMap must also be in arcOrgMap, because both the number lookup and
            // fullOf read the organisation from it.
            String[] full = fullOf(entry.getKey(), arcOrgMap, parentMap, fullMap);
            DynamicObject row = entry.getValue();
            row.set("number", arcOrgMap.get(entry.getKey()).getString("number"));
            row.set("name", arcOrgMap.get(entry.getKey()).getString("name"));
            row.set("eafc_fullnumber", full[0]);
            row.set("eafc_fullname", full[1]);
            row.set("eafc_fullfid", full[2]);
            // Example: with 3 under 1 and 2 under 3, organisations 1 and 3 are parents, so 2 gets
            // "1" and 3 gets "0".
            row.set("eafc_isleaf", parentIds.contains(entry.getKey()) ? "0" : "1");
        }
    }

    /** 将树的节点(不含子节点)按id放入Map */
    private static void flatten(TreeNode node, Map<String, TreeNode> nodeMap) {
        // Ids already stored are skipped, so a node met twice in the tree is neither copied again
        // nor walked again.
        if (node == null || nodeMap.containsKey(node.getId())) {
            return;
        }
        nodeMap.put(node.getId(), OrgUtils.copyNode(node));
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                flatten(child, nodeMap);
            }
        }
    }

    /** 档案组织结构：上级档案组织id -> 下级档案组织id */
    private static Map<Long, List<Long>> queryStructChildIdMap() {
        Map<Long, List<Long>> childIdMap = new HashMap<>();
        DynamicObjectCollection rows = QueryServiceHelper.query(ORG_STRUCTURE, "eafc_arcorg,eafc_arcorg_parent", null);
        for (DynamicObject row : rows) {
            long arcOrgId = row.getLong("eafc_arcorg");
            long parentId = row.getLong("eafc_arcorg_parent");
            // Rows with a missing organisation or parent, and self-parented rows, are left out, so
            // the child map has no self-loops.
            if (arcOrgId != 0L && parentId != 0L && arcOrgId != parentId) {
                childIdMap.computeIfAbsent(parentId, k -> new ArrayList<>()).add(arcOrgId);
            }
        }
        return childIdMap;
    }

    /**
     * 业务单元的上级业务单元，取默认组织结构(OrgUtils.queryOrgStruct)
     */
    private static Map<Long, Long> queryBosParentMap() {
        Map<Long, Long> parentMap = new HashMap<>();
        for (TreeNode node : OrgUtils.queryOrgStruct().values()) {
            // A blank or zero parent id becomes null through toId, which marks a top-level
            // business unit.
            parentMap.put(Long.parseLong(node.getId()), toId(node.getParentid()));
        }
        return parentMap;
    }

    /**
     * 沿业务单元的上级逐级向上，找到第一个有档案组织的业务单元，返回其档案组织id；找不到返回null
     */
    private static Long findParentByBosOrg(Long arcOrgId, long bosOrgId, Map<Long, Long> bosParentMap,
            Map<Long, Long> arcOrgByBosOrg) {
        if (bosOrgId == 0L) {
            return null;
        }
        Set<Long> visited = new HashSet<>();
        visited.add(bosOrgId);
        // The walk starts at the unit's parent, not the unit itself, so an organisation is never
        // made its own parent through its own unit.
        Long current = bosParentMap.get(bosOrgId);
        // The visited set ends the walk on a repeated unit, which keeps a cyclic business-unit
        // hierarchy from looping forever.
        while (current != null && visited.add(current)) {
            Long parentArcOrgId = arcOrgByBosOrg.get(current);
            // An ancestor bound to this same organisation is passed over. Example: the
            // organisation sits on U3, U3's parent is U2 with no organisation, and U2's parent U1
            // carries organisation Y; the result is Y.
            if (parentArcOrgId != null && !parentArcOrgId.equals(arcOrgId)) {
                return parentArcOrgId;
            }
            current = bosParentMap.get(current);
        }
        return null;
    }

    /** 去掉成环的上级关系 */
    private static void breakCycles(Map<Long, Long> parentMap) {
        // Iterating over a copy of the keys allows entries to be removed from the map during the
        // walk.
        for (Long start : new ArrayList<>(parentMap.keySet())) {
            Set<Long> path = new HashSet<>();
            Long current = start;
            while (current != null && parentMap.containsKey(current)) {
                // On the first repeated node, that node's parent link is removed. Example: with
                // 1→2 and 2→1, the walk from 1 visits 1 and 2, meets 1 again and drops 1's link,
                // leaving 2→1.
                if (!path.add(current)) {
                    parentMap.remove(current);
                    break;
                }
                current = parentMap.get(current);
            }
        }
    }

    /** 长编码、长名称、长id */
    private static String[] fullOf(Long arcOrgId, Map<Long, DynamicObject> arcOrgMap, Map<Long, Long> parentMap,
            Map<Long, String[]> fullMap) {
        // Results are memoised, so each ancestor chain is built once even when many descendants
        // share it.
        String[] full = fullMap.get(arcOrgId);
        if (full != null) {
            return full;
        }
        DynamicObject arcOrg = arcOrgMap.get(arcOrgId);
        String[] own = {arcOrg.getString("number"), arcOrg.getString("name"), String.valueOf(arcOrgId)};
        Long parentId = parentMap.get(arcOrgId);
        if (parentId == null) {
            full = own;
        } else {
            // The parent's chain is built first and then extended. Example: numbers G, G0101 and
            // G01 for ids 1, 3 and 2 chained 1→3→2 give "G!G0101!G01" and "1!3!2".
            String[] parentFull = fullOf(parentId, arcOrgMap, parentMap, fullMap);
            full = new String[] {parentFull[0] + FULL_SEPARATOR + own[0], parentFull[1] + FULL_SEPARATOR + own[1],
                    parentFull[2] + FULL_SEPARATOR + own[2]};
        }
        fullMap.put(arcOrgId, full);
        return full;
    }

    /** 全宗号：字母加三位流水，A001~A999、B001…… */
    private static String genOrgNum(int seq) {
        // (seq−1)/999 selects the letter and (seq−1)%999+1 the three-digit part. So seq 999 gives
        // A999, seq 1000 gives B001, and seq 26×999 gives Z999.
        char letter = (char) ('A' + (seq - 1) / 999);
        return letter + String.format("%03d", (seq - 1) % 999 + 1);
    }

    /**
     * Turns a value into a Long id: a DynamicObject gives its primary key, numbers are used as
     * they are, and text is trimmed and parsed. Null, blank and 0 all give null, and non-numeric
     * text throws NumberFormatException.
     */
    private static Long toId(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || StringUtil.isBlank(value.toString())) {
            return null;
        }
        long id = value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
        return id == 0L ? null : id;
    }
}
