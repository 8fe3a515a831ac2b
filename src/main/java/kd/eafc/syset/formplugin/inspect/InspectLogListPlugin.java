/*
 * List plugin for inspection logs. It cancels default hyperlink handling for every column, handles
 * only the batch-number column, and shows a failure message for any other column. The
 * download-report button stops with a message when no rows are selected.
 */
package kd.eafc.syset.formplugin.inspect;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.orm.util.CollectionUtils;
import kd.eafc.common.plugin.AbstractCommonListPlugin;

import org.apache.commons.lang.StringUtils;

public class InspectLogListPlugin extends AbstractCommonListPlugin {

    public void registerListener(EventObject event) {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs hyperLinkClickArgs) {
        // Cancelling first means no column opens its default link, including the batch-number
        // column.
        hyperLinkClickArgs.setCancel(true);
        if (StringUtils.equals(hyperLinkClickArgs.getFieldName(), "eafc_inspect_batchno")) {
            BillList billList = (BillList) hyperLinkClickArgs.getHyperLinkClickEvent().getSource();
        } else {
            this.getView().showMessage("数据原因,跳转失败!");
        }
    }

    /**
     * 下载报告时校验是否已选择数据
     *
     * @param evt 事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if (StringUtils.equals("eafc_download_report", evt.getItemKey())) {
            ListSelectedRowCollection selectedRows = ((IListView) getView()).getSelectedRows();
            // An empty selection shows the prompt and returns; the base handler has already run by
            // then.
            if (CollectionUtils.isEmpty(selectedRows)) {
                getView().showMessage("请先选择数据!");
                return;
            }
        }
    }
}
