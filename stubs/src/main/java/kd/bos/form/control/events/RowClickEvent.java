// Stand-in for the Kingdee Cosmic platform: an entry row was clicked.
package kd.bos.form.control.events;

public class RowClickEvent extends java.util.EventObject {
    private final int row;

    public RowClickEvent(Object source, int row) {
        super(source);
        this.row = row;
    }

    public int getRow() {
        return row;
    }
}
