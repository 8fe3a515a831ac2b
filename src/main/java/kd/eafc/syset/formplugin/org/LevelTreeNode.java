/*
 * Pairs a platform TreeNode with a level number. Both are fixed at construction, but the TreeNode
 * itself stays mutable.
 */
package kd.eafc.syset.formplugin.org;

import kd.bos.entity.tree.TreeNode;

/**
 * 带层级的树节点，引入组织时逐级解析右树
 */
public class LevelTreeNode {
	private final Long level;
	private final TreeNode treeNode;

	public LevelTreeNode(Long level, TreeNode treeNode) {
		this.level = level;
		this.treeNode = treeNode;
	}

	public Long getLevel() {
		return level;
	}

	public TreeNode getTreeNode() {
		return treeNode;
	}
}
