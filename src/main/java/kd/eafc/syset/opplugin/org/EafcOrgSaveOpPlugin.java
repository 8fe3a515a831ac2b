/*
 * Save operation plug-in for archive organisations. Before the rows are written, it copies the
 * chosen parent id from eafc_change_parent into fpy_parent_arcorg, so the parent is saved with the
 * row. After the write, each organisation with a non-zero chosen parent is passed to
 * EafcOrgUtil.saveStructParent.
 */
package kd.eafc.syset.opplugin.org;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.eafc.common.util.EafcOrgUtil;

/**
 * 档案组织保存：编辑页选定的上级(eafc_change_parent)存为上级档案组织，并登记到档案组织结构
 */
public class EafcOrgSaveOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject arcOrg : e.getDataEntities()) {
            long parentId = arcOrg.getLong("eafc_change_parent");
            // 0 means no parent was chosen, and a row that names itself is not made its own
            // parent.
            if (parentId != 0L && parentId != arcOrg.getLong("id")) {
                arcOrg.set("fpy_parent_arcorg", parentId);
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        for (DynamicObject arcOrg : e.getDataEntities()) {
            long parentId = arcOrg.getLong("eafc_change_parent");
            if (parentId != 0L) {
                // Runs only after the rows have been written.
                EafcOrgUtil.saveStructParent(arcOrg, parentId);
            }
        }
    }
}
