/*
 * Bill plugin for an archiving business inspection plan. When a new plan is saved, it sets the
 * plan number to the current organization's number followed by a four-digit serial taken from a
 * distributed cache counter kept per organization. After data binding it fills the
 * "fpy_eafc_filed" combo with the field list of the eafc_bill entity. Closing the form skips the
 * unsaved-changes check.
 */
package kd.eafc.syset.formplugin.inspect;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.eafc.common.license.LicenseBillPlugin;

/**
 * 归档业务检查方案
 */
public class BusinessInspectBillPlugin extends LicenseBillPlugin {

    private static final Log LOGGER = LogFactory.getLog(BusinessInspectBillPlugin.class); // 日志
    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().
            getDistributeSessionlessCache("eafc");
    /**
     * The current organization id is appended to this prefix, so each organization has its own
     * counter.
     */
    private static String CACHE_INSPECT_PLAN_KEY = "CACHE_INSEPCT_PLAN_KYE:";

    public void beforeItemClick(BeforeItemClickEvent evt) {
        String operationKey = evt.getOperationKey();
        if ("save".equals(operationKey)) {
            Object id = getModel().getValue("id");
            // A missing id or an id of 0 marks a record that has not been saved yet; existing
            // records keep their plan number.
            if (null == id || "0".equals(id.toString())) {
                long orgId = RequestContext.get().getOrgId();
                QFilter filter = new QFilter("id", "=", orgId);
                DynamicObject dynamicObject = QueryServiceHelper.queryOne(
                        "bos_org", "number,name", filter.toArray());
                // incrBy is atomic in the distributed cache, so concurrent saves in the same
                // organization get different values.
                long incr = CACHE.incrBy(CACHE_INSPECT_PLAN_KEY + orgId, 1);
                String paddedSerial = "0000" + incr;
                // Prefixing four zeros and keeping the last four characters pads the counter: 7
                // becomes "00007" and then "0007", while 12345 becomes "2345".
                String serialNo = paddedSerial.substring(paddedSerial.length() - 4);
                // For example, an organization numbered "100" with serial "0007" gets plan number
                // "1000007".
                this.getModel().setValue("eafc_plannum", dynamicObject.get("number") + serialNo);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        ComboEdit ce = getControl("fpy_eafc_filed");
        List<ComboItem> comboItemList = new ArrayList<>();
        // A new, empty eafc_bill object is created only to reach its entity type's property list.
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("eafc_bill");
        DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            String code = property.getName();
            if(StringUtils.isNotEmpty(code)){
                try{
                    // These two fields are left out of the combo options.
                    if("eafc_arcorg".equals(code) || "eafc_book_type".equals(code)){
                        continue;
                    }
                    // Any exception while reading a property's type or display name skips that
                    // property and leaves the rest of the list intact.
                    Class<?> propertyType = property.getPropertyType();
                    String typeName = propertyType.getName();
                    // A reference field becomes two options, "<field>.number" and "<field>.name",
                    // labelled with the display name plus a number or name suffix; other fields
                    // map one-to-one to their own name.
                    if ("kd.bos.dataentity.entity.DynamicObject".equals(typeName)) {
                        String name = property.getDisplayName().getLocaleValue();
                        ComboItem numberItem = new ComboItem(new LocaleString(name + ".编码"), code + ".number");
                        comboItemList.add(numberItem);
                        ComboItem nameItem = new ComboItem(new LocaleString(name + ".名称"), code + ".name");
                        comboItemList.add(nameItem);
                    } else {
                        String name = property.getDisplayName().getLocaleValue();
                        ComboItem ci = new ComboItem(new LocaleString(name), code);
                        comboItemList.add(ci);
                    }
                }catch(Exception ex){

                }

            }

        }
        // This replaces the combo's items with the list built above.
        ce.setComboItems(comboItemList);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Closing the form does not ask whether to save changes.
        e.setCheckDataChange(false);
    }
}
