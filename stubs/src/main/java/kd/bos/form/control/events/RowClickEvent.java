// Stand-in for the Kingdee Cosmic platform: an entry row was clicked.
package kd.bos.form.control.events;

public class RowClickEvent extends java.util.EventObject {
    public RowClickEvent(Object source) {
        super(source);
    }
}
