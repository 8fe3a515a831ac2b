/*
 * Drives the organization edit form for both new and saved records. When a new record is created
 * outside the web-API view, it requires a tree node id in the "org_node_select" custom parameter,
 * loads that node as the parent and, for the VAR_2 type, reserves an archive number and keeps it
 * in the page cache. Saved records get their parent from EafcOrgUtil after binding. setParent and
 * propertyChanged keep eafc_change_parent in step with eafc_parent. On close, the form passes a
 * save flag back to the parent page and releases any reserved number.
 */
package kd.eafc.syset.formplugin.org;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.bill.BillViewForWebApi;
import kd.eafc.common.constant.syset.EafcArcOrgConstant;
import kd.eafc.common.util.EafcOrgUtil;
import kd.eafc.common.util.QueryUtil;
import kd.eafc.common.util.StringUtil;

import org.apache.commons.lang.ObjectUtils;

/**
 * @Desc 组织架构-组织编辑页面（适用于新建或者编辑）
 */
public class EafcOrgEditPlugin extends AbstractBillPlugIn {

    /**
     * Page-cache key for the archive number reserved by this form, shared by afterCreateNewData,
     * propertyChanged and beforeClosed.
     */
    private static final String CACHE_ARCNUMBER_ORG ="CACHE_ARCNUMBER_ORG";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // web api 调用时直接返回
        if (getView() instanceof BillViewForWebApi) {
            return;
        }
        // 组织架构的上级组织字段
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Object customParam = showParameter.getCustomParam("org_node_select");
        if (customParam == null) {
            throw new KDBizException("进入前请选择节点或同步业务单元");
        }
        // A non-numeric parameter makes parseLong throw NumberFormatException; 0 and -1 are both
        // rejected as meaning no node was chosen.
        Long nodeSelect = Long.parseLong(customParam.toString());
        if (nodeSelect == 0l || nodeSelect == -1l) {
            throw new KDBizException("进入前请选择节点或同步业务单元");
        } else if (nodeSelect != null && nodeSelect != 0l) {
            // The eafc_arc_org record for the chosen node becomes the parent; setParent also
            // accepts a null result.
            DynamicObject parentObj = QueryUtil.getDynamicObjectOrId("eafc_arc_org", nodeSelect);
            this.setParent(parentObj);
        }
        String type = (String) this.getModel().getValue("eafc_type");
        if (EafcArcOrgConstant.Type.VAR_2.getValue().equals(type)) {
            // 生成所属档案编号，并缓存以便关闭时释放
            String eafcOrgNum = EafcOrgUtil.getEafcOrgNum(new HashSet<>());
            getView().getPageCache().put(CACHE_ARCNUMBER_ORG,eafcOrgNum);
            getModel().setValue("eafc_arcnumber",eafcOrgNum);
        }
    }


    @Override
    public void loadData(LoadDataEventArgs e) {
        super.loadData(e);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Keeps the framework's unsaved-change check active while the form closes.
        e.setCheckDataChange(true);
        Map<String, Object> map = new HashMap<>();
        // The flag is "true" only after a successful save; otherwise the parent receives null
        // under this key.
        map.put("EAFC_HAS_DATA_CHANGE_KEY", getPageCache().get("EAFC_HAS_DATA_CHANGE_KEY"));
        this.getView().returnDataToParent(map);
        // The reserved number is released on every close, saved or not; a blank value means none
        // was reserved.
        String arcNumberOrg = getPageCache().get(CACHE_ARCNUMBER_ORG);
        if (StringUtil.isNotBlank(arcNumberOrg)) {
            EafcOrgUtil.removeCacheEafcOrgNum(arcNumberOrg);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dataEntity = getModel().getDataEntity();
        // id is 0 for a record not yet saved, so new records keep the parent set in
        // afterCreateNewData.
        long id = dataEntity.getLong("id");

        // 已保存的组织回填上级组织
        if(id != 0L) {
            DynamicObject parentOrg = EafcOrgUtil.getParentOrg(id);
            this.setParent(parentOrg);
        }
    }

    /**
     * Writes the parent and mirrors its id into eafc_change_parent; a null parent sets the mirror
     * to null here, while propertyChanged writes 0L for the same case.
     */
    private void setParent(DynamicObject parentOrg) {
        getModel().setValue("eafc_parent", parentOrg);

        if (parentOrg == null) {
            getModel().setValue("eafc_change_parent", null);
        } else {
            getModel().setValue("eafc_change_parent", parentOrg.getLong("id"));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final String key = ((FormOperate) args.getSource()).getOperateKey();
        if ("save".equals(key)) {
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final String key = args.getOperateKey();
        // Only a successful save sets the change flag; a failed save returns before the page cache
        // is touched.
        if ("save".equals(key)) {
            OperationResult operationResult = args.getOperationResult();
            if (!operationResult.isSuccess()) {
                return;
            }
            getPageCache().put("EAFC_HAS_DATA_CHANGE_KEY", Boolean.TRUE.toString());
        }
    }



    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty property = e.getProperty();
        String propertyName = property.getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Only the first change row is checked, and a change whose old and new values are equal
        // triggers no updates.
        ChangeData changeData = changeSet[0];
        if (ObjectUtils.equals(changeData.getNewValue(), changeData.getOldValue())) {
            return;
        }
        if ("eafc_parent".equals(propertyName)) {
            DynamicObject parent = (DynamicObject) getModel().getValue("eafc_parent");
            if (parent == null) {
                // Clearing the parent in the UI stores 0L as the mirrored id.
                getModel().setValue("eafc_change_parent", 0L);
            } else {
                long parentId = parent.getLong("id");
                getModel().setValue("eafc_change_parent", parentId);
            }
        } else if("eafc_type".equals(propertyName)){
            Object type = this.getModel().getValue("eafc_type");
            if (EafcArcOrgConstant.Type.VAR_2.getValue().equals(type)) {
                // 使用缓存中生成的编号，尚未生成时生成并缓存
                if (StringUtil.isBlank(getPageCache().get(CACHE_ARCNUMBER_ORG))) {
                    getPageCache().put(CACHE_ARCNUMBER_ORG, EafcOrgUtil.getEafcOrgNum(new HashSet<>()));
                }
                this.getModel().setValue("eafc_arcnumber",getPageCache().get(CACHE_ARCNUMBER_ORG));
            }else {
                // 其他类型编号设置为空
                this.getModel().setValue("eafc_arcnumber",null);
            }
        }
    }
}
