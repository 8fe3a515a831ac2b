/*
 * Form plugin for a scan-label mapping bill. It gives each new or copied record a bill number from
 * a per-day counter held in a shared cache. Before save, it blocks the operation if the entry
 * table is empty, or if one scan label code or name maps to more than one archive label name.
 */
package kd.eafc.syset.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.eafc.common.plugin.AbstractCommonFormPlugin;
import kd.eafc.common.util.DateUtils;

import org.apache.commons.lang3.tuple.Pair;

public class ScanLabelConfigFormPlugin extends AbstractCommonFormPlugin {

	protected List<String> getListenerCustomKeys() {
		return new ArrayList<>();
	}

	/**
	 * Cache shared across sessions in the "eafc" region; it holds the per-day counter that bill
	 * numbers are built from.
	 */
	private final static DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("eafc");

	private final static String REDIS_KEY = "scanlabelconfig:no";

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		String billNo = getBillNo();
		this.getModel().setValue("number", billNo);
	}

	private String getBillNo() {
		String date = DateUtils.getDate("yyyyMMdd");
		// incrBy returns the value after incrementing, so the first bill of a day ends in 001.
		// %03d only pads, so a count above 999 gives a longer number.
		long incr = CACHE.incrBy(REDIS_KEY + date, 1);
		// Each call resets the expiry to one day, so the counter key lives until a day after the
		// last number issued under it.
		CACHE.expireAfter(REDIS_KEY + date, 24 * 60 * 60);
		return String.format("YXBQ_%s%03d", date, incr);
	}

	@Override
	public void afterCopyData(EventObject e) {
		super.afterCopyData(e);
		String billNo = getBillNo();
		this.getModel().setValue("number", billNo);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);

		FormOperate operate = (FormOperate) args.getSource();
		String operationKey = operate.getOperateKey();
		if ("save".equals(operationKey)) {
			DynamicObjectCollection entryList = this.getModel().getEntryEntity("fpy_entryentity");
			// An empty entry table has nothing to map, so the save is cancelled.
			if (entryList.size() == 0) {
				this.getView().showTipNotification("请填写影像文档标签映射");
				args.setCancel(true);
				return;
			}
			Pair<String, String> repeatInfo = getRepeatInfo(entryList);
			if (repeatInfo != null) {
				this.getView().showTipNotification(
						String.format("%s：%s，只能映射一个档案文档标签", repeatInfo.getLeft(), repeatInfo.getRight()), 10000);
				args.setCancel(true);
				return;
			}
		}

	}

	/**
	 * Returns the field caption and value of the first scan code or name seen with a second
	 * distinct label name, or null. Example: rows (A, x) then (A, y) return the code pair for A at
	 * the second row. Blank codes or names are skipped, and the code check runs before the name
	 * check.
	 */
	public Pair<String, String> getRepeatInfo(DynamicObjectCollection entryList) {
		Map<String, Set<String>> scanNumToLabelNames = new HashMap<>();
		Map<String, Set<String>> scanNameToLabelNames = new HashMap<>();
		for (DynamicObject entry : entryList) {
			String fpyScanNum = entry.getString("fpy_scan_num");
			String fpyScanName = entry.getString("fpy_scan_name");
			String fpyLabelName = entry.getString("fpy_label_name");
			if (StringUtils.isNotEmpty(fpyScanNum)) {
				Set<String> labelNames = scanNumToLabelNames.computeIfAbsent(fpyScanNum, k -> new HashSet<>());
				labelNames.add(fpyLabelName);
				if (labelNames.size() > 1) {
					return Pair.of("影像标签编码", fpyScanNum);
				}
			}
			if (StringUtils.isNotEmpty(fpyScanName)) {
				Set<String> labelNames = scanNameToLabelNames.computeIfAbsent(fpyScanName, k -> new HashSet<>());
				labelNames.add(fpyLabelName);
				if (labelNames.size() > 1) {
					return Pair.of("影像标签名称", fpyScanName);
				}
			}
		}
		return null;
	}

}
