// Stand-in for the Kingdee Cosmic platform: a toolbar; its items are clicked through the view.
package kd.bos.form.control;

import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    public void addItemClickListener(ItemClickListener listener) {
        listeners.add(listener);
    }
}
