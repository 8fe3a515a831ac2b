/*
 * Backs a configuration page that opens edit forms from two bill lists and keeps one radio value
 * in sync with a database table. After the general-code edit, category edit or add-business-type
 * operation, it opens the matching form modally. That form opens in edit mode on the focused list
 * row, or in add-new mode with an operate=add parameter. On new data it reads which
 * tk_eafc_manager_type row has fk_eafc_combofield 1 and selects the radio to match. Changing the
 * radio rewrites that flag on both rows, so the next load reads the choice back.
 */
package kd.eafc.syset.formplugin.archivecode;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 选择管理配置
 *
 */
public class SelectManagerConfigFormPlugin extends AbstractFormPlugin {

    /**
     * Every query and update in this class runs on the eafc database route.
     */
    DBRoute dbRoute = new DBRoute("eafc");
    public static final String CATEGORY_EDIT = "categoryedit";
    public static final String ADD_BUSINESS_TYPE = "addbusinesstype";

    public static final String GENER_CODE_FORM_ID = "eafc_book_manager_layout";
    public static final String BUSINESS_FORM_ID = "eafc_business_type_edit";

    public static final String GENER_CODE_EDIT = "genercodeedit";
    /**
     * Field key of the radio group. Its values 1 and 2 stand for the two arrangement modes stored
     * in tk_eafc_manager_type.
     */
    private static final String KEY_OPKEY = "eafc_selectbind";
    private static final Log LOGGER = LogFactory.getLog(SelectManagerConfigFormPlugin.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // The parameter keeps no form id unless an operation key matches, and this is how the
        // final isNotEmpty check skips opening a form.
        BillShowParameter bsp = new BillShowParameter();
        //判断是否为总码编辑
        if (StringUtils.equals(GENER_CODE_EDIT, formOperate.getOperateKey())) {
            //跳转总码编辑页面
            bsp.setFormId(GENER_CODE_FORM_ID);
            // Editing targets the row focused in the list, and the close callback key is the same
            // as the opened form id.
            BillList billList = this.getControl("eafc_billlistap");
            Object pkValue = billList.getFocusRowPkId();
            bsp.setPkId(pkValue);
            bsp.setBillStatus(BillOperationStatus.EDIT);
            bsp.setCloseCallBack(new CloseCallBack(this, GENER_CODE_FORM_ID));
        } else if (StringUtils.equals(CATEGORY_EDIT, formOperate.getOperateKey())) {
            //跳转三级门类页面
            //打开三级门类页面
            bsp.setFormId(BUSINESS_FORM_ID);
            BillList billList = this.getControl("eafc_business_billlistap");
            Object pkValue = billList.getFocusRowPkId();
            bsp.setPkId(pkValue);
            bsp.setBillStatus(BillOperationStatus.EDIT);
            bsp.setCloseCallBack(new CloseCallBack(this, BUSINESS_FORM_ID));
        } else if (StringUtils.equals(ADD_BUSINESS_TYPE, formOperate.getOperateKey())) {
            // Add-new sets no primary key and passes operate=add in the custom parameters for the
            // opened form to read.
            bsp.setFormId(BUSINESS_FORM_ID);
            Map<String, Object> param = Maps.newHashMap();
            param.put("operate", "add");
            bsp.setCustomParams(param);
            bsp.setBillStatus(BillOperationStatus.ADDNEW);
            bsp.setCloseCallBack(new CloseCallBack(this, BUSINESS_FORM_ID));
        }
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(bsp.getFormId())) {
            bsp.setShowTitle(true);
            bsp.getOpenStyle().setShowType(ShowType.Modal);
            getView().showForm(bsp);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        try {
            super.afterCreateNewData(e);
            /*查询整理方式*/
            String sql = "SELECT fnumber FROM tk_eafc_manager_type WHERE fk_eafc_combofield=1";
            // The lambda reads only the row the cursor lands on first. Any exception from the
            // query or the read is logged by the catch below, and the radio then keeps its
            // default.
            String fnumber = DB.query(dbRoute, sql, rs -> {
                rs.next();
                return rs.getString("fnumber");
            });
            /*设置单选框的默认值*/
            if ("按卷整理".equals(fnumber)) {
                this.getModel().setValue(KEY_OPKEY, "1");
            }
            if ("按件整理".equals(fnumber)) {
                this.getModel().setValue(KEY_OPKEY, "2");
            }
        } catch (Exception e1) {
            LOGGER.error("查询整理方式异常", e1);
        }
    }


    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        final String fieldKey = e.getProperty().getName();
        // Only a change to the radio triggers database writes, and each such change issues two
        // updates.
        if (StringUtils.equals(KEY_OPKEY, fieldKey)) {
            LOGGER.info("当前改变的key为：{}", KEY_OPKEY);
            final ChangeData[] changeSet = e.getChangeSet();
            // Only the first change entry is read.
            final ChangeData changeData = changeSet[0];
            //更新语句
            String sql = "UPDATE tk_eafc_manager_type SET fk_eafc_combofield=1 WHERE fnumber=?;";
            String sql2 = "UPDATE tk_eafc_manager_type SET fk_eafc_combofield=2 WHERE fnumber=?;";
            // Choosing 1 sets 按卷整理 to 1 and 按件整理 to 2, and choosing 2 swaps them. After choosing
            // 1, the next afterCreateNewData finds 按卷整理 flagged 1 and sets the radio back to "1".
            if ("1".equals(changeData.getNewValue())) {
                DB.update(dbRoute, sql, new Object[]{"按卷整理"});
                DB.update(dbRoute, sql2, new Object[]{"按件整理"});
            }
            if ("2".equals(changeData.getNewValue())) {
                DB.update(dbRoute, sql, new Object[]{"按件整理"});
                DB.update(dbRoute, sql2, new Object[]{"按卷整理"});
            }
        }

    }
}
