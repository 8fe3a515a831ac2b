/*
 * Plugin for the eafc_archive_metadata list embedded by ArchiveMetaDataFormPlugin. When the list
 * is opened with dataType "2" (archive), the eafc_baritemap3 toolbar item is hidden. The enable
 * and disable operations write eafc_status "1" or "2" to the selected rows and save them.
 * close_parent closes the parent view. Clicking a hyperlink in a field whose name contains
 * eafc_code opens that record in a modal form.
 */
package kd.eafc.syset.formplugin;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class ArchiveMetaDataListPlugin extends AbstractListPlugin implements HyperLinkClickListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ((BillList) this.getControl("billlistap")).addHyperClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object dataType = formShowParameter.getCustomParam("dataType");
        // dataType comes from the custom parameters that ArchiveMetaDataFormPlugin.updateShowForm
        // sets.
        if (ArchiveMetaDataFormPlugin.EAFC_DATA_TYPE_ARCHIVE.equals(dataType)) {
            this.getView().setVisible(false, new String[]{"eafc_baritemap3"});
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {

        // The status is written in beforeItemClick, ahead of the operation's own handling; other
        // operation keys pass through untouched.
        String operationKey = evt.getOperationKey();
        switch (operationKey) {
            case "enable":
                updateStatus("1");
                break;
            case "disable":
                updateStatus("2");
                break;
            default:
                break;
        }

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String operationKey = evt.getOperationKey();
        switch (operationKey) {
            case "close_parent":
                // 关闭父页面并且刷新表单
                this.getView().getParentView().close();
                // The close is issued on the parent view, so that view's pending actions are sent
                // from here.
                this.getView().sendFormAction(this.getView().getParentView());
                break;
            default:
                break;
        }

    }

    private void updateStatus(String status) {
        BillList billlistap = this.getView().getControl("billlistap");

        ListSelectedRowCollection selectedRows = billlistap.getSelectedRows();
        // Only id and eafc_status are loaded for the selected primary keys. The status is set on
        // each record, all are saved in one call and the view is refreshed so the new statuses
        // show.
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        QFilter qFilter = new QFilter("id", "in", primaryKeyValues);
        DynamicObject[] metadataRows = BusinessDataServiceHelper.load("eafc_archive_metadata", "id,eafc_status", new QFilter[]{qFilter});
        for (DynamicObject metadata : metadataRows) {
            metadata.set("eafc_status", status);
        }
        SaveServiceHelper.save(metadataRows);
        this.getView().updateView();
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String fieldName = hyperLinkClickEvent.getFieldName();
        int rowIndex = hyperLinkClickEvent.getRowIndex();
        // 点击的字段名包含 eafc_code 时打开对应单据
        if (StringUtils.containsIgnoreCase(fieldName, "eafc_code")) {
            Object code = getModel().getValue(fieldName, rowIndex);


            // The record is found by the clicked code value rather than by the row's primary key,
            // and its primary key then opens the bill form.
            QFilter qFilter = new QFilter("eafc_code", "=", code);
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("eafc_archive_metadata", qFilter.toArray());

            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId("eafc_archive_metadata");
            billShowParameter.setPkId(dynamicObject.getPkValue());

            // 以模态窗口打开
            billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(billShowParameter);
        }
    }
}
