// Stand-in for the Kingdee Cosmic platform: a card entry; the fields of each card can be hidden or locked.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String k : keys) {
            view.setVisible(visible, k + "#" + row);
        }
    }

    public void setChildEnable(boolean enable, int row, String... keys) {
        for (String k : keys) {
            view.setEnable(enable, k + "#" + row);
        }
    }
}
