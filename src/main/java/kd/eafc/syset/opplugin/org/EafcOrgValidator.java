/*
 * Checks archive organisation records before a save, adding error messages to the batch instead of
 * throwing. The operation key picks the check, and only save has any rules. Each record gets field
 * and uniqueness checks and a parent-cycle check, all skipped for synced data. Records with saved
 * business data may not change their key fields. A final pass over the whole batch, and then over
 * stored records, allows only one record bound to the root org.
 */
package kd.eafc.syset.opplugin.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.eafc.common.constant.base.EafcBaseBillConstant;
import kd.eafc.common.constant.bos.CommonConst;
import kd.eafc.common.constant.syset.EafcArcOrgConstant;
import kd.eafc.common.util.EafcOrgUtil;
import kd.eafc.common.util.StringUtil;

/**
 * 对组织属性进行控制
 * 
 *
 */
public class EafcOrgValidator extends AbstractValidator {

	@Override
	public void validate() {
		String opKey = this.getOperateKey();
		// Any operation key other than these three falls to default and runs no check.
		switch (opKey) {
		case "save":
			checkSave();
			break;
		case "disable":
			checkDisable();
			break;
		case "enable":
			checkEnable();
			break;

		default:
			break;
		}
	}

	private void checkSave() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		boolean containsRootOrg = false;
		OperateOption option = this.getOption();
		// The option value defaults to "false", so the per-record checks are skipped only when a
		// caller sets this variable to exactly "true".
		String isSyncOrg = option.getVariableValue("EAFC_IS_SYNC_ORG", Boolean.FALSE.toString());

		List<ExtendedDataEntity> errorData = new ArrayList<>();
		for (int i = 0; i < dataEntities.length; i++) {
			ExtendedDataEntity dataEntity = dataEntities[i];
			DynamicObject bill = dataEntity.getDataEntity();
			long billId = bill.getLong("id");
			long orgId = bill.getLong("eafc_orgfield.id");
			if (orgId == CommonConst.ROOT_ORG_ID.longValue()) {
				// Only records bound to the root org are collected, so the list size counts
				// root-org records in this batch.
				containsRootOrg = true;
				// 用于计数
				errorData.add(dataEntity);
			}
			// 自动生成的数据不走此逻辑校验
			if (!Boolean.TRUE.toString().equals(isSyncOrg)) {
				// 机构号
				String arcNumber = bill.getString("eafc_arcnumber");
				// 系统档案类型
				String type = bill.getString("eafc_type");
				// 所属全宗
				DynamicObject generalOrg = bill.getDynamicObject("eafc_general_org");
				// 全宗号
				String generalNum = bill.getString("eafc_general_num");
				// Excluding the record's own id lets an existing record be saved again without
				// clashing with itself; a new record's id of 0 excludes nothing real.
				QFilter filterNoOwn = new QFilter("id", "!=", billId);

				// copy() is used so each query adds its conditions to a fresh filter and the
				// shared id filter is never changed.
				boolean exists = QueryServiceHelper.exists("eafc_arc_org",
						filterNoOwn.copy().and("eafc_arcnumber", "=", arcNumber).toArray());

				// 机构号不允许重复
				if (exists) {
					this.addErrorMessage(dataEntity, "机构号不能重复");
				}

				// The general number must be unique only among stored records of type VAR_2,
				// whatever this record's own type.
				exists = QueryServiceHelper.exists("eafc_arc_org", filterNoOwn.copy()
						.and("eafc_general_num", "=", generalNum).and("eafc_type", "=", EafcArcOrgConstant.Type.VAR_2.getValue()).toArray());
				if (exists) {
					this.addErrorMessage(dataEntity, "全宗号不能重复");
				}

				if (StringUtil.isBlank(arcNumber)) {
					this.addErrorMessage(dataEntity, "机构不能为空");
				}
				// A VAR_1 record needs a parent general org; any other type, including a blank
				// one, needs a general number instead.
				if (EafcArcOrgConstant.Type.VAR_1.getValue().equals(type)) {
					if (generalOrg == null) {
						this.addErrorMessage(dataEntity, "当前为机构,所属全宗不能为空");
					}
				} else {
					if (StringUtil.isBlank(generalNum)) {
						this.addErrorMessage(dataEntity, "当前为全宗,全宗号不能为空");
					}
				}
				// 上级组织不能是当前组织的下级，否则组织结构成环
				long parentId = bill.getLong("eafc_change_parent");
				// A parent of 0 or the record itself is not checked here; any other parent found
				// in the result of getStructChild for this record is rejected.
				if (parentId != 0L && parentId != billId && EafcOrgUtil.getStructChild(billId, true).contains(parentId)) {
					this.addErrorMessage(dataEntity, "上级组织不能是当前组织的下级");
				}
				checkArcOrgChange(dataEntity);
			}
		}

		if (containsRootOrg) {
			// One root-org record in the batch passes; with two, both get the error.
			if (errorData.size() > 1) {
				errorData.stream().forEach(item -> {
					this.addErrorMessage(item, "不能存在多个根组织的业务单元");
				});
			}
		}

		for (int i = 0; i < dataEntities.length; i++) {
			ExtendedDataEntity dataEntity = dataEntities[i];
			DynamicObject bill = dataEntity.getDataEntity();
			long orgId = bill.getLong("eafc_orgfield.id");
			// Runs one query per record, even for records not bound to the root org, because the
			// root org test comes after the query.
			boolean hasRootOrg = QueryServiceHelper.exists("eafc_arc_org",
					new QFilter("eafc_orgfield.id", "=", CommonConst.ROOT_ORG_ID).and("id", "!=", bill.getLong("id"))
							.toArray());
			if (hasRootOrg) {
				if (CommonConst.ROOT_ORG_ID.equals(orgId)) {
					this.addErrorMessage(dataEntity, "不能存在多个根组织的业务单元");
				}
			}
		}
	}

	/**
	 * 机构、全宗进行变更时，若存在历史业务数据，则不可修改类型、机构号、全宗号及所属全宗
	 * 
	 * @param dataEntity 当前校验的数据
	 */
	private void checkArcOrgChange(ExtendedDataEntity dataEntity) {
		DynamicObject currBill = dataEntity.getDataEntity();
		long billId = currBill.getLong("id");
		// A new record has nothing stored to compare against.
		if (billId == 0L) {
			return;
		}
		boolean existsBill = QueryServiceHelper.exists("eafc_arc_org", billId);
		if (existsBill) {
			DynamicObject oldBill = BusinessDataServiceHelper.loadSingle(billId, "eafc_arc_org");
			// History counts only for base bills that point at this record and whose status is not
			// VAR_9.
			boolean hasData = QueryServiceHelper.exists("eafc_base_bill",
					new QFilter("eafc_arcorg", "=", billId).and("eafc_data_stauts", "!=", EafcBaseBillConstant.DataStauts.VAR_9.getValue())
							.toArray());
			String msg = "存在历史数据,";
			if (hasData) {
				if (!StringUtil.equals(oldBill.getString("eafc_type"), currBill.getString("eafc_type"))) {
					this.addErrorMessage(dataEntity, msg + "不可改变是否全宗");
				}

				if (!StringUtil.equals(oldBill.getString("eafc_arcnumber"), currBill.getString("eafc_arcnumber"))) {
					this.addErrorMessage(dataEntity, msg + "不可改变机构号");
				}
				if (!StringUtil.equals(oldBill.getString("eafc_general_num"), currBill.getString("eafc_general_num"))) {
					this.addErrorMessage(dataEntity, msg + "不可改变全宗号");
				}
				// The general org reference is compared as a string value, so any change of
				// referenced record is reported.
				if (!StringUtil.equals(oldBill.getString("eafc_general_org"), currBill.getString("eafc_general_org"))) {
					this.addErrorMessage(dataEntity, msg + "不可改变所属全宗");
				}
			}
		}
	}

	private void checkDisable() {
	}

	private void checkEnable() {
	}
}
