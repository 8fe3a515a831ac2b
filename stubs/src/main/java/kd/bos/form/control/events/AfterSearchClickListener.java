// Stand-in for the Kingdee Cosmic platform: a listener of a list's search button.
package kd.bos.form.control.events;

public interface AfterSearchClickListener {
    void click(SearchClickEvent evt);
}
