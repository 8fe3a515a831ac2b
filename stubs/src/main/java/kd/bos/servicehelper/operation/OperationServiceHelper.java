// Stand-in for the Kingdee Cosmic platform: runs an entity's operation on rows or on row ids.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import host.Operations;
import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return Operations.execute(operationKey, entityNumber, dataEntities, option);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject row = Store.find(entityNumber, id);
            if (row != null) {
                rows.add(row);
            }
        }
        return Operations.execute(operationKey, entityNumber, rows.toArray(new DynamicObject[0]), option);
    }
}
