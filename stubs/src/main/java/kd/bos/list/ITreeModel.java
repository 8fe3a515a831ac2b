// Stand-in for the Kingdee Cosmic platform: the tree of a tree list and its current node.
package kd.bos.list;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    TreeNode getRoot();
}
