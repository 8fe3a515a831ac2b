// Stand-in for the Kingdee Cosmic platform: a tab with its pages (listed in the form's metadata).
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private final List<Control> items = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public List<Control> getItems() {
        return items;
    }

    public void select(String page) {
        for (TabSelectListener l : getListeners(TabSelectListener.class)) {
            l.tabSelected(new TabSelectEvent(this, page));
        }
    }
}
