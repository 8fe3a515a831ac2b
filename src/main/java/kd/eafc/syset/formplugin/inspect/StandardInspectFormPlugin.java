/*
 * Fills a new form with the inspection base records of strategy natures 1 to 4, one entry grid per
 * nature, then copies four link group values from a link config record into header fields. Each
 * base record goes into the row of its nature's grid that already holds it, or into a new row.
 */
package kd.eafc.syset.formplugin.inspect;

import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class StandardInspectFormPlugin extends AbstractFormPlugin {

    private final static Log logger = LogFactory.getLog(StandardInspectFormPlugin.class);




    @Override
    public void afterCreateNewData(EventObject e) {
        logger.info("四性检测数据加载...");
        // Natures are stored as strings, and each one picks the suffix of its grid and fields,
        // e.g. nature "2" fills eafc_entryentity2 and eafc_basedatafield2.
        QFilter filter = new QFilter("eafc_strategy_nature","in",new String[]{"1","2","3","4"});
        Map<Object, DynamicObject> dataMap = BusinessDataServiceHelper.loadFromCache("eafc_inspect_base", new QFilter[]{filter});
        Iterator<Map.Entry<Object, DynamicObject>> entries = dataMap.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry<Object, DynamicObject> entry = entries.next();
            DynamicObject value = entry.getValue();
            String eafcStrategyNature = value.getString("eafc_strategy_nature");
            int index = rowOf(eafcStrategyNature, value.get("id"));

            // All five values go to the same row index; new rows appear in the order the map is
            // iterated.
            getModel().setValue("eafc_basedatafield" + eafcStrategyNature, value.get("id"), index);
            getModel().setValue("eafc_collect_link" + eafcStrategyNature, value.get("eafc_collect_link"), index);
            getModel().setValue("eafc_archive_link" + eafcStrategyNature, value.get("eafc_archive_link"), index);
            getModel().setValue("eafc_transfer_link" + eafcStrategyNature, value.get("eafc_transfer_link"), index);
            getModel().setValue("eafc_long_save_link" + eafcStrategyNature, value.get("eafc_long_save_link"), index);
        }
        // The filter matches any saved record; when none is found, the group fields keep their
        // values.
        QFilter qFilter = new QFilter("id", "!=", 0);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("eafc_inspect_link_config",
                qFilter.toArray());
        if (null != dynamicObject) {
            getModel().setValue("eafc_collect_group", dynamicObject.get("eafc_collect_link"));
            getModel().setValue("eafc_archive_group", dynamicObject.get("eafc_archive_link"));
            getModel().setValue("eafc_transfer_group", dynamicObject.get("eafc_transfer_link"));
            getModel().setValue("eafc_long_save_group", dynamicObject.get("eafc_long_save_link"));
        }
    }

    /** 同一表单上先执行的InspectFormPlugin已为该策略新增了分录行，取该行填写 */
    private int rowOf(String nature, Object strategyId) {
        DynamicObjectCollection rows = getModel().getEntryEntity("eafc_entryentity" + nature);
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject strategy = rows.get(i).getDynamicObject("eafc_basedatafield" + nature);
            // Rows are matched by primary key, and equals needs the row's key and the cached id to
            // be of the same type.
            if (strategy != null && strategy.getPkValue().equals(strategyId)) {
                return i;
            }
        }
        // createNewEntryRow returns the index of the appended row, so the caller writes into it.
        return getModel().createNewEntryRow("eafc_entryentity" + nature);
    }
}
