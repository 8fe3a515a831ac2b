// Stand-in for the Kingdee Cosmic platform: a tab page was selected.
package kd.bos.form.control.events;

public class TabSelectEvent extends java.util.EventObject {
    private final String tabKey;

    public TabSelectEvent(Object source, String tabKey) {
        super(source);
        this.tabKey = tabKey;
    }

    public String getTabKey() {
        return tabKey;
    }
}
