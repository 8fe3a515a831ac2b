// Stand-in for the Kingdee Cosmic platform: a basedata field's edit, which opens an F7 list.
package kd.bos.form.field;

import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        listeners.add(listener);
    }
}
