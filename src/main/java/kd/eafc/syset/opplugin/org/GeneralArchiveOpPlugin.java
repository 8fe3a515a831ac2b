/*
 * Fills in missing fields when archive definitions are saved inside the operation transaction,
 * after GeneralArchiveValidator has been registered. A blank number gets a per-organisation
 * sequence number from a distributed cache counter. A blank name is built from the linked
 * organisation and book type.
 */
package kd.eafc.syset.opplugin.org;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.eafc.common.util.EafcUtil;
import kd.eafc.common.util.QueryUtil;
import kd.eafc.syset.utils.CodeUtil;

/**
 * <p>档案基础信息-档案定义，操作插件
 *
 */
public class GeneralArchiveOpPlugin extends AbstractOperationServicePlugIn {
	private static final Log log = LogFactory.getLog(GeneralArchiveOpPlugin.class);

	private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("eafc");
	/**
	 * Prefix for the counter key; the current org id is appended so each organisation has its own
	 * sequence.
	 */
	private static final String REDIS_JY_KEY = "QZH:NUM";

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Asks EafcUtil to add fields of the entity to the loaded properties so the save step can
		// read them.
		EafcUtil.addFields(e, billEntityType);
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new GeneralArchiveValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		String optKey = e.getOperationKey();
		DynamicObject[] dataEntities = e.getDataEntities();

		// Only save is handled here; other operations pass through unchanged.
		if ("save".equals(optKey)) {
			save(dataEntities);
		}
	}

	private void save(DynamicObject[] billObjs) {
		for (int i = 0; i < billObjs.length; i++) {
			DynamicObject billObj = billObjs[i];
			// Both lookups run for every bill, although their names are used only when the bill's
			// own name is blank.
			DynamicObject bosOrg = QueryUtil.getDynamicObjectOrId("eafc_arc_org",
					billObj.get("eafc_org"));
			DynamicObject bookType = QueryUtil.getDynamicObjectOrId("eafc_book_type",
					billObj.get("eafc_booktype"));

			// 编码
			String number = billObj.getString("number");
			if (StringUtils.isEmpty(number)) {
				billObj.set("number", getBillno());
			}
			// 名称
			String fullName = billObj.getString("name");
			if (StringUtils.isEmpty(fullName)) {
				// For example, organisation "Finance" and book type "Ledger" give the name
				// "Finance_Ledger".
				fullName = bosOrg.getString("name") + "_" + bookType.getString("name");
				billObj.set("name", fullName);
			}

		}

	}

	/**
	 * 单据编号规则：按照当前组织id隔离开来
	 * 
	 */
	private String getBillno() {
		long orgId = RequestContext.get().getOrgId();
		// For org id 100 the key is "QZH:NUM100", and each call raises it by one, so sequences of
		// different organisations never share a counter.
		long seq = CACHE.incrBy(REDIS_JY_KEY + orgId, 1);

		return CodeUtil.generateNumber(seq);
	}
}
