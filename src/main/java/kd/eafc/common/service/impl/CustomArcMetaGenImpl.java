/*
 * Rebuilds the serial-number table (eafc_common_serial) for the given rule categories.
 * requireSerial loads every serial row whose eafc_form_type is in the list and groups the rows by
 * category plus feature code. It keeps the row with the highest trailing number in each group. It
 * then deletes all loaded rows and saves one rebuilt row per group, both in one transaction.
 * parseSerial turns serial text into a comparable number, and nvl puts null and empty feature
 * codes into the same group. All new rows are built before the transaction opens, so an error
 * while building leaves the table unchanged.
 */
package kd.eafc.common.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.eafc.common.service.ICustomArcMetaGen;
import kd.eafc.common.util.StringUtil;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 自定义编码规则服务
 */
public class CustomArcMetaGenImpl implements ICustomArcMetaGen {

    /** 流水号 */
    private static final String SERIAL = "eafc_common_serial";

    /**
     * Every COPY_FIELDS entry and eafc_serial_field must be in this list, because they are read
     * back from the loaded rows; id is needed for the delete.
     */
    private static final String SERIAL_FIELDS = "id,billno,billstatus,creator,createtime,modifier,modifytime,"
            + "eafc_feature_code,eafc_feature_md5,eafc_data_pk,eafc_form_type,eafc_serial_field,fpy_source_code";

    /** 重建时原样保留的字段 */
    private static final String[] COPY_FIELDS = {"billno", "billstatus", "creator", "createtime", "eafc_feature_code",
            "eafc_data_pk", "eafc_form_type", "fpy_source_code"};

    /**
     * 修复流水号：流水号(eafc_common_serial)按规则分类(eafc_form_type为规则分类编码)及特征码(eafc_feature_code)各记一条当前流水。
     * 清空这些规则分类的流水行，按规则分类+特征码各重建一行：流水(eafc_serial_field)取同组最大值，
     * 特征码MD5(eafc_feature_md5)按特征码重算，其余取最大流水所在行
     *
     * @param numTreeNumbers 规则分类(eafc_custom_numtree)编码，如SYS_001
     */
    @Override
    public void requireSerial(String[] numTreeNumbers) {
        // A null or empty list returns before any query, so no empty in-filter is ever built.
        if (numTreeNumbers == null || numTreeNumbers.length == 0) {
            return;
        }
        DynamicObject[] serials = BusinessDataServiceHelper.load(SERIAL, SERIAL_FIELDS,
                new QFilter("eafc_form_type", "in", Arrays.asList(numTreeNumbers)).toArray(), "id");
        // No matching rows means nothing to delete or rebuild, and no transaction is opened.
        if (serials.length == 0) {
            return;
        }
        // 每组取流水最大的行
        Map<String, DynamicObject> maxRowMap = new LinkedHashMap<>();
        // Every loaded id is collected, not only the group maxima, so the delete removes the
        // surplus duplicates together with the rows being replaced.
        List<Object> serialIds = new ArrayList<>(serials.length);
        for (DynamicObject serial : serials) {
            serialIds.add(serial.getPkValue());
            // The newline separator keeps category and feature code apart in the key, and nvl puts
            // a null feature code into the same group as an empty one.
            String key = serial.getString("eafc_form_type") + "\n" + nvl(serial.getString("eafc_feature_code"));
            DynamicObject maxRow = maxRowMap.get(key);
            // Rows arrive ordered by id, and >= lets a later row win a tie. For example, serials
            // 0007 and 7 both parse to 7, so the row with the larger id is kept. A serial with no
            // trailing digits parses to -1 and wins only as the first row or against another -1.
            if (maxRow == null || parseSerial(serial.getString("eafc_serial_field"))
                    >= parseSerial(maxRow.getString("eafc_serial_field"))) {
                maxRowMap.put(key, serial);
            }
        }
        Date now = new Date();
        List<DynamicObject> newSerials = new ArrayList<>(maxRowMap.size());
        for (DynamicObject maxRow : maxRowMap.values()) {
            // A new object is used and id is not among the copied fields, so the old rows are not
            // reused once their ids are deleted.
            DynamicObject newSerial = BusinessDataServiceHelper.newDynamicObject(SERIAL);
            for (String field : COPY_FIELDS) {
                newSerial.set(field, maxRow.get(field));
            }
            String featureCode = nvl(maxRow.getString("eafc_feature_code"));
            // The MD5 is recomputed from the copied feature code, so it always matches that code
            // even if the stored hash differed.
            newSerial.set("eafc_feature_md5", DigestUtils.md5Hex(featureCode));
            // The winning serial text is copied unchanged, so padding such as 0007 survives; the
            // parsed number is used only for comparing.
            newSerial.set("eafc_serial_field", maxRow.getString("eafc_serial_field"));
            newSerial.set("modifytime", now);
            newSerials.add(newSerial);
        }
        // Delete and save run inside the same transaction handle, so the old rows are not left
        // removed without their replacements.
        try (TXHandle tx = TX.required()) {
            try {
                DeleteServiceHelper.delete(SERIAL, new QFilter("id", "in", serialIds).toArray());
                SaveServiceHelper.save(newSerials.toArray(new DynamicObject[0]));
            } catch (RuntimeException e) {
                // Marking rollback before rethrowing makes closing the handle undo the delete when
                // the save fails.
                tx.markRollback();
                throw e;
            }
        }
    }

    /** 流水值：取末尾的数字，没有数字时为-1 */
    private static long parseSerial(String value) {
        if (StringUtil.isBlank(value)) {
            return -1L;
        }
        String text = value.trim();
        // Scans backwards over trailing digits. For example, " NO-0042 " trims to "NO-0042", start
        // stops before 0042, and the result is 42. "A12B" ends in a letter, so start stays at the
        // length and the result is -1.
        int start = text.length();
        while (start > 0 && Character.isDigit(text.charAt(start - 1))) {
            start--;
        }
        if (start == text.length()) {
            return -1L;
        }
        String digits = text.substring(start);
        // More than 18 digits could exceed the long range, so such values are capped at
        // Long.MAX_VALUE and tie with each other.
        return digits.length() > 18 ? Long.MAX_VALUE : Long.parseLong(digits);
    }

    private static String nvl(String value) {
        return value == null ? "" : value;
    }
}
