// Stand-in for the Kingdee Cosmic platform: the selected rows of a list.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    public Object[] getPrimaryKeyValues() {
        Object[] ids = new Object[size()];
        for (int i = 0; i < size(); i++) {
            ids[i] = get(i).getPrimaryKeyValue();
        }
        return ids;
    }
}
