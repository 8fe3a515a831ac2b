// Stand-in for the Kingdee Cosmic platform: deletes the rows of an entity that match the filters.
package kd.bos.servicehelper.operation;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : Store.load(entityName, filters, null, 0)) {
            if (Store.delete(entityName, row.getPkValue())) {
                count++;
            }
        }
        return count;
    }
}
