/*
 * Writes one behavior log row for each given record, stamped with the current user and a shared
 * timestamp, and saves all rows in a single save call.
 */
package kd.eafc.common.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 行为日志(fpy_behavior_log)保存
 */
public class BehaviorSaveService {

    /** 行为日志实体 */
    private static final String BEHAVIOR_LOG = "fpy_behavior_log";

    private BehaviorSaveService() {
    }

    /**
     * 为每条数据记一条行为日志：数据id、实体、档案组织、行为、操作人、操作时间
     *
     * @param dataObjs 数据(如基表)
     * @param behavior 行为，取FpyBehaviorLogConstant.Behavior的值
     */
    public static void saveBehavior(DynamicObject[] dataObjs, String behavior) {
        if (dataObjs == null || dataObjs.length == 0) {
            return;
        }
        long userId = RequestContext.get().getCurrUserId();
        // The user is loaded once from the cache for the whole batch; a zero user id leaves the
        // operator empty.
        DynamicObject operator = userId == 0L ? null : BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user");
        // One timestamp is shared, so every log in the batch has the same operate time.
        Date now = new Date();
        List<DynamicObject> logs = new ArrayList<>(dataObjs.length);
        for (DynamicObject dataObj : dataObjs) {
            // Null entries are skipped, so an array holding only nulls leads to saving an empty
            // array.
            if (dataObj == null) {
                continue;
            }
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject(BEHAVIOR_LOG);
            log.set("fpy_behavior", behavior);
            log.set("fpy_billid", dataObj.getPkValue());
            log.set("fpy_entity", dataObj.getDataEntityType() == null ? null : dataObj.getDataEntityType().getName());
            // The archive organization is copied only when the record has that property; otherwise
            // it stays unset.
            if (dataObj.containsProperty("eafc_arcorg")) {
                log.set("fpy_arcorg", dataObj.get("eafc_arcorg"));
            }
            log.set("fpy_operator", operator);
            log.set("fpy_operatetime", now);
            logs.add(log);
        }
        SaveServiceHelper.save(logs.toArray(new DynamicObject[0]));
    }
}
