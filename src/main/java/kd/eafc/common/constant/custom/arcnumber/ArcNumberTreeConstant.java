/*
 * Supplies the date format patterns offered to numbering rules, each paired with its sample
 * output.
 */
package kd.eafc.common.constant.custom.arcnumber;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 编码规则常量
 */
public class ArcNumberTreeConstant {

    /**
     * 日期格式：key=格式，value=示例(以2024-01-12为例)
     */
    public static Map<String, String> getDateFormatMap() {
        // LinkedHashMap keeps insertion order, so callers iterate the patterns from year-only down
        // to day-only as listed; each call builds a new map that the caller may change.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("yyyy", "2024");
        map.put("yy", "24");
        map.put("yyyyMM", "202401");
        map.put("yyyy-MM", "2024-01");
        map.put("yyMM", "2401");
        map.put("yyyyMMdd", "20240112");
        map.put("yyyy-MM-dd", "2024-01-12");
        map.put("yyMMdd", "240112");
        map.put("MM", "01");
        map.put("MMdd", "0112");
        map.put("dd", "12");
        return map;
    }
}
