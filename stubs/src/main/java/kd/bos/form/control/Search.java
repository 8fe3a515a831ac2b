// Stand-in for the Kingdee Cosmic platform: a search box.
package kd.bos.form.control;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    public void addEnterListener(SearchEnterListener listener) {
        listeners.add(listener);
    }

    public void search(String text) {
        for (SearchEnterListener l : getListeners(SearchEnterListener.class)) {
            l.search(new SearchEnterEvent(this, text));
        }
    }
}
