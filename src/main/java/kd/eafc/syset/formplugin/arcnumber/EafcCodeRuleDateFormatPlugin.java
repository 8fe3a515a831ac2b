/*
 * Runs a selection dialog that fills the eafc_formatentry grid with name/number pairs chosen by
 * the CUS_TYPE show parameter. For attribute type VAR_1 the pairs are the CustomArcMetaEnums
 * entries of the CUS_TYPE_1 data type, minus any numbers in CUS_EXCLUDED_LIST; for VAR_3 or VAR_6
 * they come from the date format map. A row double-click, or the return button with a focused row,
 * sends that row's format and number back to the parent view, together with the CUS_CURRENT_ROW
 * and CUS_TYPE values it was opened with, and then closes the dialog.
 */
package kd.eafc.syset.formplugin.arcnumber;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.eafc.common.constant.custom.arcnumber.ArcNumberTreeConstant;
import kd.eafc.common.constant.syset.EafcCustomArcnumberConstant;
import kd.eafc.common.enums.customarc.CustomArcMetaEnums;
import kd.eafc.common.util.StringUtil;

/**
 * <p>
 * 日期格式对话框
 * </p>
 *
 */
public class EafcCodeRuleDateFormatPlugin extends AbstractFormPlugin implements RowClickEventListener {
    /**
     * Key of the entry grid used for row registration, row creation and every focus-row lookup in
     * this plugin.
     */
    private static final String formatentry = "eafc_formatentry";

    /**
     * 注册事件
     */
    @Override
    public void initialize() {
        super.initialize();
        addClickListeners("eafc_btnreturndata");

        // The plugin registers itself on the grid so that its row click handlers, including the
        // double-click that returns data, are called.
        EntryGrid entrygrid = (EntryGrid) getView().getControl(formatentry);
        entrygrid.addRowClickListener(this);
    }

    /**
     * 绑定数据
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        //动态属性列表
        List<Map<String, String>> propertyList = new ArrayList<>();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String cusType = (String)showParameter.getCustomParam("CUS_TYPE");
        String dataType = (String)showParameter.getCustomParam("CUS_TYPE_1");
        JSONArray excludedList = (JSONArray) showParameter.getCustomParam("CUS_EXCLUDED_LIST");
        // The map is keyed by enum name, so two enums sharing a name leave only the later one's
        // number; LinkedHashMap keeps enum order as grid row order.
        if (EafcCustomArcnumberConstant.Attributetype.VAR_1.getValue().equals(cusType)) {
            Map<String, String> dataMap = new LinkedHashMap<>();
            List<CustomArcMetaEnums> enumsByType = CustomArcMetaEnums.getEnumsByType(dataType);
            for (CustomArcMetaEnums enuz : enumsByType) {
                // A null or empty exclusion list keeps every enum; otherwise blank entries are
                // ignored and an enum is skipped when its number equals any remaining entry, e.g.
                // list ["A", ""] drops only the enum numbered "A".
                if(excludedList == null || excludedList.isEmpty()){
                    dataMap.put(enuz.getName(),enuz.getNumber());
                }else if(excludedList.stream().filter(item->{return StringUtil.isNotBlank((String)item);}).noneMatch(item->item.equals(enuz.getNumber()))){
                    dataMap.put(enuz.getName(),enuz.getNumber());
                }
            }
            // The map is added even if every enum was excluded; the emptiness check further down
            // then leaves the grid without rows.
            propertyList.add(dataMap);
        }
        // 日期格式
        else if(EafcCustomArcnumberConstant.Attributetype.VAR_3.getValue().equals(cusType) || EafcCustomArcnumberConstant.Attributetype.VAR_6.getValue().equals(cusType)){
            Map<String, String> dateFormatMap = ArcNumberTreeConstant.getDateFormatMap();
            propertyList.add(dateFormatMap);
        }

        // At most one map is ever added, so checking only the first one is enough; a CUS_TYPE
        // matching none of the three types leaves the list empty and no rows are created.
        if (propertyList.size() > 0 && !propertyList.get(0).keySet().isEmpty()) {
            // Row count is the sum of map sizes, e.g. one map of 3 entries creates rows 0 to 2,
            // which the loop below fills in map iteration order.
            int totalCount = propertyList.stream().map(item->item.size()).reduce(0,Integer::sum);
            // 创建多行
            getModel().batchCreateNewEntryRow(formatentry, totalCount);
            int index = 0;
            for (int i = 0;i<propertyList.size();i++){
                Map<String, String> prop = propertyList.get(i);
                Set<String> propKeys = prop.keySet();
                for (String propKey:propKeys){
                    String propValue = prop.get(propKey);
                    // 绑定单元格
                    getModel().setValue("eafc_format", propKey, index);
                    getModel().setValue("eafc_number", propValue, index);
                    index++;
                }
            }
        }
    }

    /**
     * 绑定单元格单击事件
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {}

    /**
     * 绑定单元格双击事件
     */
    public void entryRowDoubleClick(RowClickEvent evt) {
        // Unlike the return button, this path does not check the focus row first.
        returnRowDataToParent();
    }

    /**
     * 按钮点击事件
     */
    public void click(EventObject evt) {
        Button btn = (Button) evt.getSource();
        if ("eafc_btnreturndata".equalsIgnoreCase(btn.getKey())) {
            AbstractGrid grid = (AbstractGrid) this.getControl(formatentry);
            int focusRow = grid.getEntryState().getFocusRow();
            // A negative focus row means nothing is selected; the dialog shows a tip and stays
            // open.
            if (focusRow >= 0) {
                this.returnRowDataToParent();
            } else {
                getView().showTipNotification(ResManager.loadKDString("请选择行", "CodeRuleDateFormatPlugin_0",
                						"bos-coderule-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 返回数据给父页面
     */
    private void returnRowDataToParent() {
        AbstractGrid grid = (AbstractGrid) this.getControl(formatentry);
        int focusRow = grid.getEntryState().getFocusRow();
        Map<String, Object> map = new HashMap<>();
        map.put("format", getModel().getValue("eafc_format", focusRow));
        map.put("number", getModel().getValue("eafc_number", focusRow));
        // These two values are echoed unchanged from the show parameters so the parent's callback
        // sees which row and type the dialog was opened for.
        map.put("CUS_CURRENT_ROW", this.getView().getFormShowParameter().getCustomParam("CUS_CURRENT_ROW"));
        map.put("CUS_TYPE", this.getView().getFormShowParameter().getCustomParam("CUS_TYPE"));
        this.getView().returnDataToParent(map);
        // Closing comes after returnDataToParent so the map is handed over before the view is
        // gone.
        this.getView().close();
    }
}
