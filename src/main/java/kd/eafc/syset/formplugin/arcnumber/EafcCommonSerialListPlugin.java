/*
 * Adds three toolbar actions to the eafc_common_serial list: back up every serial row into
 * eafc_common_serial_back under a fresh batch id and timestamp, restore the newest backup batch
 * over the live table, and regenerate serials through CustomArcMetaGenImpl. Backup and restore
 * both stream rows through DataPagerExecHelper, whose anonymous IDataPagerExec supplies a row
 * count and a handler that turns each DataSet into entities and saves them. Regeneration is gated
 * by confirm dialogs: when serial rows exist but no backup is dated today, the user only gets an
 * OK message that asks them to back up, and confirmCallBack acts only when the OK/Cancel prompt is
 * answered Yes.
 */
package kd.eafc.syset.formplugin.arcnumber;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.eafc.common.constant.syset.EafcCommonSerialBackConstant;
import kd.eafc.common.interfaces.IDataPagerExec;
import kd.eafc.common.service.ICustomArcMetaGen;
import kd.eafc.common.service.impl.CustomArcMetaGenImpl;
import kd.eafc.common.util.DataPagerExecHelper;
import kd.eafc.common.util.DateUtils;
import kd.eafc.common.util.UUID;

public class EafcCommonSerialListPlugin extends AbstractListPlugin {
    /**
     * Callback id of the OK/Cancel prompt; only this id with a Yes answer starts regeneration.
     */
    private static final String EAFC_REQUIRE_SERIAL_CONFIRM_BACK = "EAFC_REQUIRE_SERIAL_CONFIRM_BACK";
    /**
     * Callback id of the OK-only reminder to back up first; confirmCallBack does nothing for it,
     * so regeneration is blocked.
     */
    private static final String EAFC_NO_CONFIRM_BACK = "EAFC_NO_CONFIRM_BACK";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void initialize() {
        super.initialize();
        // The toolbar must have this plugin as item click listener for the bak, reduction and
        // require buttons to reach itemClick.
        Toolbar toolbar = (Toolbar) this.getControl("toolbarap");
        toolbar.addItemClickListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if ("eafc_bar_bak".equals(itemKey)) {
            this.bakSerial();

        } else if ("eafc_bar_reduction".equals(itemKey)) {
            this.reductionSerial();

        } else if ("eafc_bar_require".equals(itemKey)) {
            this.requireSerial();

        } else if ("eafc_bar_require_only".equals(itemKey)) {
        }

    }

    private void bakSerial() {
        // One timestamp and one batch id are taken before paging so every row saved by this run
        // shares them, which is how reductionSerial later finds the whole batch.
        Date bakDate = new Date();
        String batchNo = UUID.randomUuid();
        // The page handler receives each DataSet and saves it as backup entities; 1000 is handed
        // to the helper as the page size argument.
        DataPagerExecHelper<DataSet> dataHelper = new DataPagerExecHelper<>(1000, new HashMap<>());
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("eafc_common_serial_back");
        dataHelper.execOrmPager(new IDataPagerExec<DataSet>() {
            @Override
            public void pageDataSet(DataSet dataSet, Map<String, Object> params) {
                List<DynamicObject> list = new ArrayList<>();
                while (dataSet.hasNext()) {
                    DynamicObject bakDyObj = new DynamicObject(type);
                    Row row = dataSet.next();
                    bakDyObj.set("billno", row.get("billno"));
                    bakDyObj.set("eafc_feature_code", row.get("eafc_feature_code"));
                    // Each backup row gets the VAR_A status from the backup constants instead of
                    // copying the source row's billstatus.
                    bakDyObj.set("billstatus", EafcCommonSerialBackConstant.Billstatus.VAR_A.getValue());
                    bakDyObj.set("eafc_feature_md5", row.get("eafc_feature_md5"));
                    bakDyObj.set("eafc_data_pk", row.get("eafc_data_pk"));
                    bakDyObj.set("eafc_form_type", row.get("eafc_form_type"));
                    bakDyObj.set("eafc_serial_field", row.get("eafc_serial_field"));
                    bakDyObj.set("createtime", row.get("createtime"));
                    bakDyObj.set("creator", row.get("creator"));
                    bakDyObj.set("modifytime", row.get("modifytime"));
                    bakDyObj.set("modifier", row.get("modifier"));
                    bakDyObj.set("eafc_bak_time", bakDate);
                    bakDyObj.set("eafc_bak_batch", batchNo);
                    list.add(bakDyObj);
                }
                // Entities are saved once per DataSet handed to the handler, not all at the end.
                SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
            }

            @Override
            public Integer count(Map<String, Object> params) {
                // Counted with no filter, matching the empty filter array passed to execOrmPager
                // below, so the count covers the same rows that are read.
                int count = ORM.create().count(EafcCommonSerialListPlugin.class.getName(), "eafc_common_serial", new QFilter[0]);
                return count;
            }
        }, "eafc_common_serial",
                "id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,createtime,eafc_feature_code,eafc_data_pk,eafc_form_type,eafc_feature_md5,eafc_serial_field,fpy_source_code",
                new QFilter[]{}, null);
        this.getView().showSuccessNotification("备份流水号完成!");
    }

    private void reductionSerial() {
        // 最新一批备份
        DynamicObjectCollection newest = QueryServiceHelper.query("eafc_common_serial_back", "eafc_bak_batch", new QFilter[0], "eafc_bak_time desc, id desc", 1);
        // With no backup at all the method stops here, before anything is deleted.
        if (newest.isEmpty()) {
            this.getView().showTipNotification("没有可还原的流水号备份");
            return;
        }
        // Only rows of the newest batch are restored; sorting by eafc_bak_time then id picks one
        // batch even when two share a timestamp.
        QFilter batchFilter = new QFilter("eafc_bak_batch", "=", newest.get(0).getString("eafc_bak_batch"));
        DataPagerExecHelper<DataSet> dataHelper = new DataPagerExecHelper<>(1000, new HashMap<>());
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("eafc_common_serial");
        // 清空与还原在同一事务中，任一页保存失败时一并回滚
        try (TXHandle tx = TX.required()) {
            try {
                // The whole live serial table is emptied before copying; restored rows are new
                // entities, since the source id column is read but not copied.
                DeleteServiceHelper.delete("eafc_common_serial", new QFilter[0]);
                dataHelper.execOrmPager(new IDataPagerExec<DataSet>() {
                    @Override
                    public void pageDataSet(DataSet dataSet, Map<String, Object> params) {
                        List<DynamicObject> list = new ArrayList<>();
                        while (dataSet.hasNext()) {
                            DynamicObject serialDyObj = new DynamicObject(type);
                            Row row = dataSet.next();
                            for (String field : new String[]{"billno", "billstatus", "eafc_feature_code", "eafc_feature_md5", "eafc_data_pk",
                                    "eafc_form_type", "eafc_serial_field", "createtime", "creator", "modifytime", "modifier"}) {
                                serialDyObj.set(field, row.get(field));
                            }
                            list.add(serialDyObj);
                        }
                        SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
                    }

                    @Override
                    public Integer count(Map<String, Object> params) {
                        // The count uses the same batch filter as the query, so it matches the
                        // rows read from the backup table.
                        return ORM.create().count(EafcCommonSerialListPlugin.class.getName(), "eafc_common_serial_back", new QFilter[]{batchFilter});
                    }
                }, "eafc_common_serial_back",
                        "id,billno,billstatus,creator,modifier,modifytime,createtime,eafc_feature_code,eafc_data_pk,eafc_form_type,eafc_feature_md5,eafc_serial_field",
                        new QFilter[]{batchFilter}, null);
            } catch (RuntimeException e) {
                // Marking rollback before rethrowing means the handle's close in
                // try-with-resources rolls back instead of committing; the success notice below is
                // then never shown.
                tx.markRollback();
                throw e;
            }
        }
        this.getView().showSuccessNotification("还原流水号完成!");
    }

    private void requireSerial() {
        int serialCount = ORM.create().count(EafcCommonSerialListPlugin.class.getName(), "eafc_common_serial", new QFilter[0]);
        Date date = new Date();
        // 流水存在数据,检查当天是否存在流水备份
        if (serialCount > 0) {
            // Today's start and end bound the backup search, e.g. 5 serial rows and 0 backups made
            // today give the OK-only reminder and return.
            Date[] startAndEndDay = DateUtils.getStartAndEndDay(date);
            QFilter filterDate = new QFilter("eafc_bak_time", ">=", startAndEndDay[0]).and("eafc_bak_time", "<=", startAndEndDay[1]);
            int bakSerialCount = ORM.create().count(EafcCommonSerialListPlugin.class.getName(), "eafc_common_serial_back", new QFilter[]{filterDate});
            if (bakSerialCount == 0) {
                ConfirmCallBackListener listener = new ConfirmCallBackListener(EAFC_NO_CONFIRM_BACK, this);
                this.getView().showConfirm("修复流水号前系统会清空当前流水号数据,请点击界面上的 \"备份流水号\" 按钮后后继续操作", MessageBoxOptions.OK, listener);
                return;
            }
        }
        // Reached either when the table is empty or when at least one backup exists for today.
        ConfirmCallBackListener listener = new ConfirmCallBackListener(EAFC_REQUIRE_SERIAL_CONFIRM_BACK, this);
        this.getView().showConfirm("该操作会更新所有流水号,是否继续操作", MessageBoxOptions.OKCancel, listener);
    }

    private void requireSerialDo() {
        ICustomArcMetaGen metaGen = new CustomArcMetaGenImpl();
        // Regeneration is delegated to the service for these seven fixed codes.
        metaGen.requireSerial(new String[]{"SYS_001", "SYS_002", "SYS_003", "SYS_004", "SYS_005", "SYS_006", "SYS_007"});
        this.getView().showSuccessNotification("修复流水号完成!");
    }

    public void confirmCallBack(MessageBoxClosedEvent evt) {
        String callBackId = evt.getCallBackId();
        MessageBoxResult result = evt.getResult();
        // A Yes answer is needed; Cancel, and any answer to the reminder dialog, are ignored.
        if (EAFC_REQUIRE_SERIAL_CONFIRM_BACK.equals(callBackId) && MessageBoxResult.Yes.equals(result)) {
            this.requireSerialDo();
        }
    }
}
