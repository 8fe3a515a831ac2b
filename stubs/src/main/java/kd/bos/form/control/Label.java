// Stand-in for the Kingdee Cosmic platform: a label whose text plug-ins set.
package kd.bos.form.control;

public class Label extends Control {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
