// Stand-in for the Kingdee Cosmic platform: base of tree list plug-ins; a node click refilters the list with
// nodeClickFilter().
package kd.bos.list.plugin;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeModel;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {
    public ITreeModel getTreeModel() {
        return (ListView) getView();
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        ((ListView) getView()).refresh();
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    /** 节点点击时列表的过滤条件 */
    protected QFilter nodeClickFilter() {
        return null;
    }

    public QFilter getNodeClickFilter() {
        return nodeClickFilter();
    }
}
