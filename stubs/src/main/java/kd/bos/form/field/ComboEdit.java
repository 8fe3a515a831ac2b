// Stand-in for the Kingdee Cosmic platform: a combo's edit; plug-ins may replace its items.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> items;

    public void setComboItems(List<ComboItem> items) {
        this.items = new ArrayList<>(items);
    }

    /** 插件设置过的选项，未设置为 null */
    public List<ComboItem> getComboItems() {
        return items;
    }
}
