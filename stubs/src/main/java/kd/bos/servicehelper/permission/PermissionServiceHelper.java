// Stand-in for the Kingdee Cosmic platform: permission checks, answered from the bos_perm rows a run loads
// (no row: refused).
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    /** 1 有权限，0 无权限 */
    public static int checkPermission(long userId, long orgId, String appId, String entityId, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and("app", "=", appId).and("entity", "=", entityId)
                .and("permitem", "=", permItemId).and(new QFilter("org", "=", orgId).or("org", "=", 0L));
        return QueryServiceHelper.exists("bos_perm", filter.toArray()) ? 1 : 0;
    }

    public static HasPermDimObjResult getHasPermDimObjs(Long userId, String appId, String dimType) {
        QFilter filter = new QFilter("user", "=", userId).and("app", "=", appId).and("dim", "=", dimType)
                .and("alldim", "=", true);
        return new HasPermDimObjResult(QueryServiceHelper.exists("bos_perm", filter.toArray()));
    }
}
