/*
 * Blanks the locally cached org mapping value when mapping records are saved, so later reads do
 * not keep using the old mapping.
 */
package kd.eafc.syset.opplugin.org;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.eafc.common.constant.custom.cache.CacheTypeConstant;
import kd.eafc.common.util.CacheHelper;

/**
 * 
 * <p>档案基础信息-组织档案与BOS组织映射，操作插件
 *
 */
public class SysetOrgMappingOpPlugin extends AbstractOperationServicePlugIn {

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		String optKey = e.getOperationKey();
		// The blanking happens as the transaction begins, before the new mapping rows are written.
		if ("save".equals(optKey)) {
			//清空组织映射缓存
			CacheHelper.setLocalVal(CacheTypeConstant.EAFC_LOCAL_SYSET_ORGMAPP_CACHE,"");
		}
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
	}

}
