/*
 * Controls the general archive form. It registers itself as the F7 listener for eafc_org, so the
 * picker offers only organizations referenced by eafc_arc_org records. Before binding a saved
 * record, it locks or unlocks fields by enable status. When eafc_org changes, it fills
 * eafc_superior_org with that organization's parent from the org structure tree, or clears it when
 * no parent is found, and refreshes the view each time.
 */
package kd.eafc.syset.formplugin.org;

import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.eafc.common.constant.syset.EafcGeneralArchiveBaseConstant;

import org.apache.commons.lang3.StringUtils;

/**
 * @Desc 综合档案
 */
public class GeneralArchiveFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final Log log = LogFactory.getLog(GeneralArchiveFormPlugin.class);
    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("eafc");
    private static final String REDIS_JY_KEY = "QZH:NUM";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering here is what makes beforeF7Select run when the eafc_org picker opens.
        BasedataEdit fieldEdit = getView().getControl("eafc_org");
        fieldEdit.addBeforeF7SelectListener(this);

    }

    @Override
    public void afterCreateNewData(EventObject e) {
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operationKey = operate.getOperateKey();
        if ("save".equals(operationKey)) {
        }
    }

    /**
     * 绑定数据前按启用状态控制字段是否可编辑
     *
     * @param e
     */
    @Override
    public void beforeBindData(EventObject e) {
        // New records (id 0) skip the checks and stay editable. A saved VAR_0 record opens
        // read-only. A VAR_1 record keeps name, tax and description editable but locks book type,
        // org, number, superior org and effective time. Any other status changes nothing.
        String eafcStatus = (String)this.getModel().getValue("enable");
        DynamicObject billObj = this.getModel().getDataEntity();
        if (billObj!=null){
            if (billObj.getLong("id") != 0L) {
                if (EafcGeneralArchiveBaseConstant.Enable.VAR_0.getValue().equalsIgnoreCase(eafcStatus)){
                    this.getView().setStatus(OperationStatus.VIEW);
                }else if (EafcGeneralArchiveBaseConstant.Enable.VAR_1.getValue().equalsIgnoreCase(eafcStatus)){
                    this.getView().setEnable(true, new String[]{"name"
                            ,"eafc_enterprise_tax"
                            ,"eafc_desc"});
                    this.getView().setEnable(false, new String[]{"eafc_booktype"
                            ,"eafc_org"
                            ,"number"
                            ,"eafc_superior_org",
                            "eafc_effective_time"
                    });
                }
            }
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldName = evt.getProperty().getName();
        if ("eafc_org".equalsIgnoreCase(fieldName)){
            // Every eafc_arc_org record is loaded without a filter, reading only eafc_orgfield;
            // the picker is limited to the ids those records point to, and repeated ids simply
            // repeat in the list.
            Map<Object, DynamicObject> allOrgMap = BusinessDataServiceHelper.loadFromCache(
                    "eafc_arc_org","eafc_orgfield",null);
            Collection<DynamicObject> allOrg = allOrgMap.values();
            List<Long> ids = allOrg.stream()
                    .map(v -> v.getDynamicObject("eafc_orgfield").getLong("id"))
                    .collect(Collectors.toList());
            evt.getCustomQFilters().add(new QFilter("id","in",ids));

        }
    }

    /**
     * 属性变动事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "eafc_org":
                DynamicObject bosOrg = (DynamicObject)this.getModel().getValue("eafc_org");
                if (bosOrg == null) {
                    getModel().setValue("eafc_superior_org", null);
                    this.getView().updateView(); //强制刷新界面
                    break;
                }
                Long id = bosOrg.getLong("id");
                // The structure map is keyed by org id as text, so org 1001 is looked up under
                // "1001".
                Map<String, TreeNode> treeNodeMap = OrgUtils.queryOrgStruct();
                TreeNode orgNode = treeNodeMap.get(String.valueOf(id));
                String parentId = orgNode == null ? null : orgNode.getParentid();
                // An empty parent id or "0" counts as no parent and falls through to the clearing
                // path.
                if(!StringUtils.isEmpty(parentId) && !"0".equals(parentId)) {
                    // The parent is loaded as a bos_org record using the string id taken from the
                    // tree node.
                    DynamicObject parentOrg = BusinessDataServiceHelper.loadSingle(parentId, "bos_org");
                    getModel().setValue("eafc_superior_org", parentOrg);
                    this.getView().updateView(); //强制刷新界面

                    break;
                }

                // Reached both when the org is absent from the tree and when it has no parent.
                log.info("未找到父类组织或无父级组织，当前组织id:{}", id);
                getModel().setValue("eafc_superior_org", null);
                this.getView().updateView(); //强制刷新界面
                break;
            default:
                break;
        }

    }


}
