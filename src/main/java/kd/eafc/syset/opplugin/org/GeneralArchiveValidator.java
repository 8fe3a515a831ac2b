/*
 * Checks operations on general archive configuration records: validate picks a check by operation
 * key, and on save each record is flagged when another eafc_general_archive_base row already has
 * the same organization and book type.
 */
package kd.eafc.syset.opplugin.org;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.eafc.common.util.QueryUtil;

/**
 * 操作校验插件
 * 
 *
 */
public class GeneralArchiveValidator extends AbstractValidator {

	@Override
	public void validate() {
		String opKey = this.getOperateKey();
		// Operation keys other than these three run no check.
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
		for (int i = 0; i < dataEntities.length; i++) {
			ExtendedDataEntity dataEntity = dataEntities[i];
			DynamicObject billObj = dataEntity.getDataEntity();
			// 单据id
			Long billId = (Long) billObj.getPkValue();

			DynamicObject bosOrg = QueryUtil.getDynamicObjectOrId("eafc_arc_org",
					billObj.get("eafc_org"));
			DynamicObject bookType = QueryUtil.getDynamicObjectOrId("eafc_book_type",
					billObj.get("eafc_booktype"));

			QFilter qFilter = new QFilter("eafc_org", "=", bosOrg.getPkValue())
					.and("eafc_booktype", "=", bookType.getPkValue());
			// A nonzero id is left out of the match, so a record being saved again is not counted
			// as its own duplicate.
			if (billId != 0L) {
				qFilter.and("id", "!=", billId);
			}
			boolean exists = ORM.create().exists("eafc_general_archive_base", qFilter.toArray());
			if (exists) {
				// The error is attached per record, so only the clashing records in a batch are
				// rejected.
				this.addErrorMessage(dataEntity, "请勿重复配置");
			}
		}
	}

	private void checkDisable() {
	}

	private void checkEnable() {
	}
}
