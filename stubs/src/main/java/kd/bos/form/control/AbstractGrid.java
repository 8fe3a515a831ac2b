// Stand-in for the Kingdee Cosmic platform: a grid of entry rows.
package kd.bos.form.control;

public abstract class AbstractGrid extends Control {
    public EntryState getEntryState() {
        return new EntryState(view.getModel().getEntryCurrentRowIndex(key));
    }
}
