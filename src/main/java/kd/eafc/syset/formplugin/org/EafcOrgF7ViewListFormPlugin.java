/*
 * Prepares the organization F7 tree list when its data is created. From the list's custom
 * parameters it decides whether the include-children box starts checked and whether id 1 joins the
 * business-type list. It fills the cmborgtypelst combo with enabled, visible, base-type org
 * business types loaded from cache. It then picks the combo's default from the org view type and
 * clears the filter container hint. The combo items are filled before its default value is set.
 */
package kd.eafc.syset.formplugin.org;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.org.utils.GalaOrBSLicenseJudgeUtils;
import kd.bos.org.utils.Utils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 组织 F7 树形列表插件
 */
public class EafcOrgF7ViewListFormPlugin extends StandardTreeListPlugin {
    /**
     * When null, getOrgViewType falls back to the "orgFuncId" page-cache entry.
     */
    private String orgViewType;

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
        Map<String, Object> customParams = parameter.getCustomParams();
        this.enableIncludeSubOrgButton(customParams);
        this.setOrgBizComboEdit(this.getOrgBizList(customParams));
        this.setComDefaultValue();
        // The client proxy sets the tips property of filtercontainerap to null, removing its hint
        // text.
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // 清除过滤容器的提示
        proxy.setFieldProperty("filtercontainerap", "tips", null);

    }

    private void enableIncludeSubOrgButton(Map<String, Object> customParams) {
        Object isIncludeAllSub = customParams.get("isIncludeAllSub");
        // The value may be a Boolean or a string; anything whose text is not "true", ignoring
        // case, leaves the box unchanged.
        if (isIncludeAllSub != null && Boolean.parseBoolean(isIncludeAllSub.toString())) {
            this.getView().getModel().setValue("chkincludechild", Boolean.TRUE);
            this.getView().updateView("chkincludechild");
        }

        // 星瀚许可下默认勾选【包含子级】
        if(GalaOrBSLicenseJudgeUtils.isGalaxyLicense()) {
            // When the license check returns true, the box is checked even if isIncludeAllSub was
            // false; no updateView call follows this branch.
            this.getView().getModel().setValue("chkincludechild", Boolean.TRUE);
        }
    }




    /**
     * 获取对应的传下来的组织视图类型
     */
    protected String getOrgViewType() {
        // The field wins when set; otherwise the page-cache value is returned, which may itself be
        // null.
        return orgViewType == null ? this.getPageCache().get("orgFuncId") : orgViewType;
    }

    /**
     * 设置 combo
     */
    private void setComDefaultValue() {
        //设置类型选择默认值
        String orgFuncId = this.getOrgViewType();
        // Every id except "15" is written to the combo, including null; the id selects an item
        // only when it equals an item's business-type number.
        if (!"15".equals(orgFuncId)) {
            this.getView().getModel().setValue("cmborgtypelst", orgFuncId);
            this.getView().updateView("cmborgtypelst");
        }
    }

    /**
     * 获取组织业务列表
     */
    private List<Map<String, String>> getOrgBizList(Map<String, Object> customParams) {
        // The four filters are combined with AND; the category filter admits category "1" and is
        // widened with OR to also admit id 1 unless showAdminOrgViewType turns that off.
        QFilter baseFilter = new QFilter("isbasetype", "=", Boolean.TRUE);
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        QFilter visiableFilter = new QFilter("visiable", "=", Boolean.TRUE);
        QFilter categoryFilter = new QFilter("category", "=", "1");
        boolean showAdminOrgViewType = true;
        Object showAdminOrgViewTypeParam = customParams.get("showAdminOrgViewType");
        // A missing or blank parameter keeps the default true, so only an explicit non-"true"
        // value leaves id 1 out.
        if (StringUtils.isNotBlank(showAdminOrgViewTypeParam)) {
            showAdminOrgViewType = Boolean.parseBoolean(showAdminOrgViewTypeParam.toString());
        }
        if (showAdminOrgViewType) {
            QFilter adminFilter = new QFilter("id", "=", 1L);
            categoryFilter = categoryFilter.or(adminFilter);
        }
        QFilter[] filters = new QFilter[]{baseFilter, enableFilter, visiableFilter, categoryFilter};
        // The result is a map keyed by record id; a null or empty map yields an empty list, and
        // each record becomes a two-key map of number and name.
        Map<Object, DynamicObject> bizMap = BusinessDataServiceHelper.loadFromCache("bos_org_biz", "id,fnumber,fname", filters, "fnumber");
        if (bizMap != null && !bizMap.isEmpty()) {
            List<Map<String, String>> bizList = new ArrayList(bizMap.size());
            Map<String, String> map = null;
            Iterator entryIterator = bizMap.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry<Object, DynamicObject> entry = (Map.Entry) entryIterator.next();
                DynamicObject bizObj = entry.getValue();
                map = new HashMap(2);
                map.put("number", bizObj.getString("fnumber"));
                map.put("name", bizObj.getString("fname"));
                bizList.add(map);
            }

            return bizList;
        } else {
            return new ArrayList(0);
        }
    }

    private void setOrgBizComboEdit(List<Map<String, String>> bizList) {
        // An empty list leaves the combo's existing items untouched.
        if (!Utils.isListEmpty(bizList)) {
            ComboEdit comboEdit = this.getView().getControl("cmborgtypelst");
            List<ComboItem> comboItems = new ArrayList(bizList.size());
            Iterator bizIterator = bizList.iterator();

            while (bizIterator.hasNext()) {
                Map<String, String> map = (Map) bizIterator.next();
                ComboItem item = new ComboItem();
                // Item values are business-type numbers and captions are names, which is why
                // setComDefaultValue writes a number to select an item.
                item.setValue(map.get("number"));
                item.setCaption(new LocaleString(map.get("name")));
                comboItems.add(item);
            }

            comboEdit.setComboItems(comboItems);
        }

    }

}
