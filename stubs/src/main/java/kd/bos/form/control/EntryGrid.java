// Stand-in for the Kingdee Cosmic platform: the grid of an entry.
package kd.bos.form.control;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.PackageDataListener;

public class EntryGrid extends AbstractGrid {
    public void addRowClickListener(RowClickEventListener listener) {
        listeners.add(listener);
    }

    public void addPackageDataListener(PackageDataListener listener) {
        listeners.add(listener);
    }

    public void rowClick(int row, boolean dbl) {
        view.getModel().setEntryCurrentRowIndex(key, row);
        for (RowClickEventListener l : getListeners(RowClickEventListener.class)) {
            if (dbl) {
                l.entryRowDoubleClick(new RowClickEvent(this));
            } else {
                l.entryRowClick(new RowClickEvent(this));
            }
        }
    }
}
