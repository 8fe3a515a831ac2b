// Stand-in for the Kingdee Cosmic platform: writes rows into the in-memory store; saveOperate runs the save operation.
package kd.bos.servicehelper.operation;

import host.Operations;
import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        Object[] saved = new Object[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            saved[i] = Store.save(dataEntities[i]);
        }
        return saved;
    }

    public static void update(DynamicObject dataEntity) {
        Store.save(dataEntity);
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }

    public static OperationResult saveOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return Operations.execute(operationKey, entityNumber, dataEntities, option);
    }
}
