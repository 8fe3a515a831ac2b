// Stand-in for the Kingdee Cosmic platform: a listener of tab selection.
package kd.bos.form.control.events;

public interface TabSelectListener {
    void tabSelected(TabSelectEvent evt);
}
