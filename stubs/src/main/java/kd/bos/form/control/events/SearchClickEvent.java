// Stand-in for the Kingdee Cosmic platform: the search button of a list was clicked.
package kd.bos.form.control.events;

public class SearchClickEvent extends java.util.EventObject {
    private final String text;

    public SearchClickEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
