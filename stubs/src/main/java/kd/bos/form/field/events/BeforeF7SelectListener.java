// Stand-in for the Kingdee Cosmic platform: a listener of F7 lists about to open.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
