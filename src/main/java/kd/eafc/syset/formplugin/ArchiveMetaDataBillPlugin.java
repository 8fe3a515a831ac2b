/*
 * Fills in a metadata record's code just before a toolbar save, when that code is still blank. It
 * reads the business id, business type and data type from the parent view's show parameters and
 * picks a code prefix. It then numbers the new record one past the newest stored record with the
 * same business type and data type. Any failure cancels the save, tells the parent view, and
 * closes this form.
 */
package kd.eafc.syset.formplugin;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/*
 *@Description 元数据表单
 */


public class ArchiveMetaDataBillPlugin extends AbstractBillPlugIn {

    private static final Log logger = LogFactory.getLog(ArchiveMetaDataBillPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only clicks on toolbar eafc_toolbarap reach beforeItemClick.
        this.addItemClickListeners(new String[]{"eafc_toolbarap"});
    }

    /*
     *@Description 注册保存事件
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String operationKey = evt.getOperationKey();
        switch (operationKey) {
            case "save" :
                String busTypeCode = "M";
                try {
                    Object value = this.getModel().getValue("eafc_code");
                    // Codes are generated only when eafc_code is blank, so a record that already
                    // has a code keeps it on later saves.
                    if (!StringUtils.isNotBlank(value.toString())) {
                        IFormView parentView = this.getView().getParentView();
                        FormShowParameter formShowParameter = parentView.getFormShowParameter();
                        Object busType = formShowParameter.getCustomParam("busType");
                        Object busId = formShowParameter.getCustomParam("busId");
                        Object dataType = formShowParameter.getCustomParam("dataType");
                        this.getModel().setValue("eafc_business_type", busId);
                        this.getModel().setValue("eafc_data_type", dataType);
                        // Archive data keeps the default prefix M; other data types use the number
                        // field of the business record loaded by busId from the entity named by
                        // busType.
                        if (!ArchiveMetaDataFormPlugin.EAFC_DATA_TYPE_ARCHIVE.equals(dataType)){
                            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(busId, busType.toString(), "number");
                            busTypeCode = dynamicObject.get("number").toString();
                        }
                        QFilter qFilter = new QFilter("eafc_business_type", "=", busId);
                        qFilter.and(new QFilter("eafc_data_type", "=", dataType));
                        // Loads at most one row: the one with the highest id among records that
                        // share this business type and data type.
                        DynamicObject[] latestRows = BusinessDataServiceHelper.load("eafc_archive_metadata", "eafc_code", new QFilter[]{qFilter}, "id desc", 1);
                        int indexNo = 1;
                        if (null != latestRows && latestRows.length > 0){
                            String eafcCode = latestRows[0].getString("eafc_code");
                            // Strips the prefix and adds one, e.g. prefix M and newest code M7
                            // give 8, so the new code is M8; with no earlier row the count starts
                            // at 1.
                            indexNo = Integer.parseInt(eafcCode.replace(busTypeCode, "")) + 1;
                        }
                        this.getModel().setValue("eafc_code", busTypeCode + indexNo);
                    }
                } catch (Exception e){
                    // Cancelling stops the save; the error goes to the parent view because this
                    // form is then closed.
                    evt.setCancel(true);
                    this.getView().getParentView().showErrorNotification("保存元数据失败,请联系管理员");
                    getView().sendFormAction(this.getView().getParentView());
                    this.getView().close();
                    logger.error("保存元数据失败",e);
                }
                break;
        }
    }

}
