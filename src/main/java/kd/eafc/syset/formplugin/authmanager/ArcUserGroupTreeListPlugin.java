/*
 * Rebuilds the eafc_usergroup_user table from the platform's user group data when the
 * "eafc_sync_user" toolbar item is clicked. It reads users whose entry is not a part-time job and
 * has a department, and keeps those that UserGroupFormUtil.isArchiveUser accepts. Under a
 * distributed lock and one transaction, it deletes every existing row and saves one new row per
 * kept user. The list view is refreshed afterwards.
 */
package kd.eafc.syset.formplugin.authmanager;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.eafc.common.util.PageUtils;
import kd.eafc.syset.utils.UserGroupFormUtil;

public class ArcUserGroupTreeListPlugin extends AbstractTreeListPlugin implements AfterSearchClickListener, RowClickEventListener, ICloseCallBack {

    /**
     * 用户信息同步锁
     */
    private static final String EAFC_USERGROUP_USER_SYNC_USER_LOCK = "EAFC_USERGROUP_USER_SYNC_USER_LOCK:";
    private static final Log logger = LogFactory.getLog(ArcUserGroupTreeListPlugin.class);

    @Override
    public void click(SearchClickEvent evt) {
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Other toolbar items are left to the base class call above; only this key starts a sync.
        if ("eafc_sync_user".equals(itemKey)) {
            syncUser();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
    }


    /**
     * 同步用户
     */
    private void syncUser() {
        // 自定义实现同步的逻辑
        // 1.获取非兼职且部门不为空的用户信息
        QFilter filter = new QFilter("entryentity.ispartjob", "=", false).and("entryentity.dpt", "is not null", "");
        // Only id, number, name and username are read, since these are the fields copied into the
        // new rows below.
        DynamicObjectCollection users = QueryServiceHelper.query("bos_usergroup_user", "id,number,name,username", filter.toArray());
        List<DynamicObject> permUsers = new ArrayList<>();
        // 2.判断用户是否有权限，无权限的不同步
        for (DynamicObject user : users) {
            long userId = user.getLong("id");
            // 1).判断当前用户是否有档案业务用户权限
            boolean archiveUser = UserGroupFormUtil.isArchiveUser(userId);
            // The permission check runs once per user before the lock is taken, so the lock is
            // held only for the delete-and-save step.
            if (archiveUser) {
                permUsers.add(user);
            }
        }
        // 创建分布式锁
        try (DLock lock = DLock.create(EAFC_USERGROUP_USER_SYNC_USER_LOCK)) {
            // The lock key is a fixed constant with no per-record suffix, so concurrent syncs from
            // any user or node run one at a time.
            lock.lock();
            try (TXHandle txHandle = TX.required()) {
                try {
                    // The entity metadata is needed to construct empty DynamicObject instances of
                    // the target type.
                    MainEntityType userGroupType = EntityMetadataCache.getDataEntityType("eafc_usergroup_user");
                    List<DynamicObject> arcGroupObjs = new ArrayList<>();
                    // 清空表数据，重新插入
                    DeleteServiceHelper.delete("eafc_usergroup_user", new QFilter[]{});
                    // 遍历有权限的用户，添加到动态对象中
                    for (DynamicObject user : permUsers) {
                        DynamicObject dyObj = new DynamicObject(userGroupType);
                        dyObj.set("eafc_name", user.getString("name"));
                        dyObj.set("eafc_username", user.getString("username"));
                        dyObj.set("number", user.getString("number"));
                        // 关联用户的id
                        dyObj.set("eafc_usergroup", user.getLong("id"));
                        arcGroupObjs.add(dyObj);
                    }
                    // All rows are saved in one call; if no user passed the permission check, the
                    // array is empty and the table is left with no rows.
                    SaveServiceHelper.save(arcGroupObjs.toArray(new DynamicObject[]{}));
                } catch (Throwable ex) {
                    // Marking rollback undoes the delete above if building or saving the new rows
                    // fails, so the table is not left empty by a failed sync; the exception is
                    // rethrown for the outer handler.
                    txHandle.markRollback();
                    throw ex;
                }
            } catch (KDBizException e) {
                // Only KDBizException is reported to the user here; other exceptions propagate
                // after the finally block releases the lock, and the refresh below is then
                // skipped.
                logger.error("用户信息同步失败", e);
                this.getView().showErrorNotification("用户信息同步失败：" + e.getMessage());
            } finally {
                lock.unlock();
            }
        }
        // This also runs after a caught KDBizException, so the list shows whatever the rolled-back
        // transaction left, which is the previous data.
        PageUtils.refreshList((IListView) getView());
    }
}
