// Stand-in for the Kingdee Cosmic platform: a listener of rows picked in F7 lists.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent evt);
}
