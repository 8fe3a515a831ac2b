// Stand-in for the Kingdee Cosmic platform: a text was searched for.
package kd.bos.form.control.events;

public class SearchEnterEvent extends java.util.EventObject {
    private final String text;

    public SearchEnterEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
