// Stand-in for the Kingdee Cosmic platform: the row grid of a list view.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.control.Control;

public class BillList extends Control {
    /** 表单内嵌列表的选中行 */
    private final ListSelectedRowCollection own = new ListSelectedRowCollection();

    public ListSelectedRowCollection getSelectedRows() {
        return view instanceof IListView ? ((IListView) view).getSelectedRows() : own;
    }

    public Object getFocusRowPkId() {
        ListSelectedRowCollection rows = getSelectedRows();
        return rows.isEmpty() ? null : rows.get(rows.size() - 1).getPrimaryKeyValue();
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }
}
