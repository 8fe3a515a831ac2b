/*
 * Adds a view-detail toolbar action to a list of inspection results. Registering the item key in
 * registerListener sends that click into itemClick. There the handler requires exactly one
 * selected row in the list control. It then opens the eafc_inspect_detail list as an 1100 by 800
 * modal, filtered to the id equal to that row's primary key.
 */
package kd.eafc.syset.formplugin.inspect;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 归档检查检查结果
 */
public class FourInspectListPlugin extends AbstractListPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("eafc_view_detail");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Any other item key gets only the base class handling.
        if("eafc_view_detail".equals(key)){
            BillList billList = this.getControl("billlistap");
            ListSelectedRowCollection selectedRowCollection = billList.getSelectedRows();
            // A null or empty selection shows a tip and stops. So does a selection of more than
            // one row. Only a single-row selection reaches the code that opens the form.
            if(selectedRowCollection==null||selectedRowCollection.isEmpty()){
                this.getView().showTipNotification("请勾选数据");
                return;
            }
            if(selectedRowCollection.size()>1){
                this.getView().showTipNotification("请勾选单个数据");
                return;
            }
            // The selection is read again from the control. For example, a selected row with key
            // 42 opens the detail list limited to id = 42.
            Object primaryKey = billList.getSelectedRows().get(0).getPrimaryKeyValue();
            QFilter filter = new QFilter("id", "=", primaryKey);
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId("eafc_inspect_detail");
            listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            listFilterParameter.setFilter(filter);
            // The size is fixed through inline style CSS, set on the open style before the form is
            // shown.
            StyleCss css = new StyleCss();
            css.setHeight("800");
            css.setWidth("1100");
            listShowParameter.getOpenStyle().setInlineStyleCss(css);
            listShowParameter.setListFilterParameter(listFilterParameter);
            this.getView().showForm(listShowParameter);
        }
    }
}
