/*
 * Fills a newly created form from cached eafc_inspect_base records whose strategy nature is 1 to
 * 4, adding one entry row per record to the grid named by that nature and setting its base-data
 * reference and strategy code.
 */
package kd.eafc.syset.formplugin.inspect;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class InspectFormPlugin extends AbstractFormPlugin {
    @Override
    public void afterCreateNewData(EventObject event) {
        QFilter filter = new QFilter("eafc_strategy_nature", "in", new String[] {"1", "2", "3", "4"});
        Map<Object, DynamicObject> dataMap = BusinessDataServiceHelper
                .loadFromCache("eafc_inspect_base", new QFilter[] {filter});
        dataMap.forEach((key, dynamicObject) -> {
            String strategyNature = dynamicObject.getString("eafc_strategy_nature");
            // The nature picks the grid, so nature "3" gives eafc_entryentity3; the returned index
            // directs both setValue calls to this new row.
            int index = this.getModel().createNewEntryRow("eafc_entryentity" + strategyNature);
            this.getModel().setValue("eafc_basedatafield" + strategyNature, dynamicObject.get("id"), index);
            // The stored code is prefixed, so code "01" becomes "JS01".
            this.getModel().setValue("eafc_strategy_code" + strategyNature,
                    "JS" + dynamicObject.get("eafc_strategy_code"), index);
        });
    }
}
