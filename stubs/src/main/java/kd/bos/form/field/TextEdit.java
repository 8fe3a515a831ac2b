// Stand-in for the Kingdee Cosmic platform: a text field's edit, with its button.
package kd.bos.form.field;

import kd.bos.form.control.events.ClickListener;

public class TextEdit extends FieldEdit {
    public void addButtonClickListener(ClickListener listener) {
        listeners.add(listener);
    }
}
