/*
 * Builds platform TreeNode trees in two ways. buildTree works from flat id and parent-id rows,
 * grouping nodes by parent id and then linking downward from the root. buildNodeTree works from an
 * id-to-node map, copying each node and attaching it to its parent's copy. The class can also find
 * nodes by id within a depth limit and list a node's subtree ids through TreeUtils. Ids are
 * handled as strings, and idOf turns basedata objects into their key and treats empty or "0" as
 * missing.
 */
package kd.eafc.common.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.eafc.syset.formplugin.org.TreeUtils;

/**
 * 树节点工具
 */
public class TreeNodeUtil {

    private TreeNodeUtil() {
    }

    /**
     * 由父子关系数据构建以rootId为根的树
     *
     * @param rows     父子关系数据
     * @param idField  节点id字段
     * @param pidField 父节点id字段
     * @param nameMap  节点id -> 名称，非空时只取其中有名称的节点
     * @param rootId   根节点id
     * @return 根节点
     */
    public static TreeNode buildTree(DynamicObjectCollection rows, String idField, String pidField,
            Map<String, String> nameMap, String rootId) {
        // Child nodes are kept per parent id in row order, so siblings keep the order of the input
        // rows.
        Map<String, List<TreeNode>> childrenMap = new LinkedHashMap<>();
        Set<String> ids = new HashSet<>();
        if (rows != null) {
            for (DynamicObject row : rows) {
                String id = idOf(row.get(idField));
                // The root's own row is skipped because the root is built separately below. The
                // ids set keeps only the first row for a repeated id.
                if (id == null || id.equals(rootId) || !ids.add(id)) {
                    continue;
                }
                // A node missing from nameMap is left out. Its children are still grouped under
                // its id but are never reached, so the whole branch drops out.
                if (nameMap != null && !nameMap.containsKey(id)) {
                    continue;
                }
                String pid = idOf(row.get(pidField));
                TreeNode node = new TreeNode(pid, id, nameMap == null ? id : nameMap.get(id));
                node.setIsOpened(true);
                // Rows with no parent go under the empty key, which is reached only when rootId
                // itself is empty.
                childrenMap.computeIfAbsent(pid == null ? "" : pid, k -> new ArrayList<>()).add(node);
            }
        }
        // With a nameMap that lacks rootId, the root's name is null.
        TreeNode root = new TreeNode("", rootId, nameMap == null ? rootId : nameMap.get(rootId));
        root.setIsOpened(true);
        // The visited set stops the recursion from descending into an id a second time.
        attachChildren(root, childrenMap, new HashSet<>());
        return root;
    }

    /**
     * 由节点Map(节点id -> 节点)组装树，节点按父id挂到父节点下；不修改Map中的节点
     *
     * @return 根节点，Map中没有根节点时返回只有根id的空节点
     */
    public static TreeNode buildNodeTree(Map<String, TreeNode> nodeMap, String rootId) {
        // Linking happens only on copies made by TreeUtils.copyNode, so addChild never touches the
        // caller's nodes.
        Map<String, TreeNode> copies = new LinkedHashMap<>();
        for (Map.Entry<String, TreeNode> entry : nodeMap.entrySet()) {
            copies.put(entry.getKey(), TreeUtils.copyNode(entry.getValue()));
        }
        for (Map.Entry<String, TreeNode> entry : copies.entrySet()) {
            TreeNode node = entry.getValue();
            // The root is never hung under another node, even when its parent id matches a node in
            // the map.
            if (entry.getKey().equals(rootId)) {
                continue;
            }
            TreeNode parent = copies.get(node.getParentid());
            // Nodes whose parent is not in the map, or that name themselves as parent, stay
            // unattached and are not in the result unless they are the root.
            if (parent != null && parent != node) {
                parent.addChild(node);
            }
        }
        TreeNode root = copies.get(rootId);
        if (root == null) {
            root = new TreeNode("", rootId, "");
            root.setIsOpened(true);
        }
        return root;
    }

    /**
     * 在树的maxLevel层以内查找指定id的节点
     *
     * @return 找到的节点，找不到的id忽略
     */
    public static List<TreeNode> getTreeNodeListByIds(TreeNode root, List<String> ids, int maxLevel) {
        List<TreeNode> nodes = new ArrayList<>();
        if (root == null || ids == null) {
            return nodes;
        }
        for (String id : ids) {
            // Ids not found within maxLevel are skipped, so the result can be shorter than ids.
            TreeNode node = root.getTreeNode(id, maxLevel);
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * 节点及其所有后代的id
     */
    public static List<String> getAllChild(TreeNode node) {
        return TreeUtils.getNodeIdList(node);
    }

    private static void attachChildren(TreeNode parent, Map<String, List<TreeNode>> childrenMap, Set<String> visited) {
        if (!visited.add(parent.getId())) {
            return;
        }
        List<TreeNode> children = childrenMap.get(parent.getId());
        if (children == null) {
            return;
        }
        for (TreeNode child : children) {
            if (!visited.contains(child.getId())) {
                parent.addChild(child);
                attachChildren(child, childrenMap, visited);
            }
        }
    }

    private static String idOf(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return null;
        }
        String id = value.toString();
        // "0" counts as no id. For example, an unset basedata parent with key 0 gives null, and
        // that row lands in the empty-key bucket.
        return id.isEmpty() || "0".equals(id) ? null : id;
    }
}
