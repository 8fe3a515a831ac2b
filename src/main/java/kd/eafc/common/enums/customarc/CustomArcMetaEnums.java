/*
 * Lists the preset fields a numbering rule may use, grouped by rule type through a private type
 * string. getEnumsByType filters the constants by type in declaration order, so the order within a
 * group is the order in which fields are offered. getVolumeNameSpList picks the category-specific
 * volume title fields by the prefix of their constant names. Field numbers repeat across groups,
 * for example general_num appears in three, so a number alone does not identify a constant.
 */
package kd.eafc.common.enums.customarc;

import java.util.ArrayList;
import java.util.List;

/**
 * 编码规则预置字段
 * <p>type：archivenum_file 按件档案号，archivenum_volume 按卷档案号，box_num 盒号，volume_name 案卷题名</p>
 */
public enum CustomArcMetaEnums {

    // 按件档案号：全宗号+一级分类+二级分类+三级分类+会计年度+保管期限+（机构/问题代码）+件号
    VAR_ARC_FILE_1("general_num", "全宗号", CustomArcMetaEnums.ARCHIVENUM_FILE),
    VAR_ARC_FILE_2("first_category", "一级分类", CustomArcMetaEnums.ARCHIVENUM_FILE),
    VAR_ARC_FILE_3("second_category", "二级分类", CustomArcMetaEnums.ARCHIVENUM_FILE),
    VAR_ARC_FILE_4("third_category", "三级分类", CustomArcMetaEnums.ARCHIVENUM_FILE),
    VAR_ARC_FILE_5("fiscal_year", "会计年度", CustomArcMetaEnums.ARCHIVENUM_FILE),
    VAR_ARC_FILE_6("retention_period", "保管期限", CustomArcMetaEnums.ARCHIVENUM_FILE),
    VAR_ARC_FILE_7("org_code", "机构/问题代码", CustomArcMetaEnums.ARCHIVENUM_FILE),
    VAR_ARC_FILE_8("file_num", "件号", CustomArcMetaEnums.ARCHIVENUM_FILE),

    // 按卷档案号：全宗号+一级分类+二级分类+三级分类+会计年度+保管期限+（机构/问题代码）+案卷号+件号
    VAR_ARC_VOLUME_1("general_num", "全宗号", CustomArcMetaEnums.ARCHIVENUM_VOLUME),
    /**
     * The volume group lists org_code second, while the file group lists it seventh;
     * getEnumsByType keeps each group's own order.
     */
    VAR_ARC_VOLUME_2("org_code", "机构/问题代码", CustomArcMetaEnums.ARCHIVENUM_VOLUME),
    VAR_ARC_VOLUME_3("first_category", "一级分类", CustomArcMetaEnums.ARCHIVENUM_VOLUME),
    VAR_ARC_VOLUME_4("second_category", "二级分类", CustomArcMetaEnums.ARCHIVENUM_VOLUME),
    VAR_ARC_VOLUME_5("third_category", "三级分类", CustomArcMetaEnums.ARCHIVENUM_VOLUME),
    VAR_ARC_VOLUME_6("fiscal_year", "会计年度", CustomArcMetaEnums.ARCHIVENUM_VOLUME),
    VAR_ARC_VOLUME_7("retention_period", "保管期限", CustomArcMetaEnums.ARCHIVENUM_VOLUME),
    /**
     * Period, month, quarter and book type belong to the volume group but not the file group, so
     * getEnumsByType("archivenum_file") never offers them.
     */
    VAR_ARC_VOLUME_8("period", "会计期间", CustomArcMetaEnums.ARCHIVENUM_VOLUME),
    VAR_ARC_VOLUME_9("month", "月份", CustomArcMetaEnums.ARCHIVENUM_VOLUME),
    VAR_ARC_VOLUME_10("quarter", "季度", CustomArcMetaEnums.ARCHIVENUM_VOLUME),
    VAR_ARC_VOLUME_11("book_type", "账簿类型", CustomArcMetaEnums.ARCHIVENUM_VOLUME),
    VAR_ARC_VOLUME_12("volume_num", "案卷号", CustomArcMetaEnums.ARCHIVENUM_VOLUME),
    VAR_ARC_VOLUME_13("file_num", "件号", CustomArcMetaEnums.ARCHIVENUM_VOLUME),

    // 盒号
    VAR_BOX_NUM_1("general_num", "全宗号", CustomArcMetaEnums.BOX_NUM),
    VAR_BOX_NUM_2("org_code", "机构/问题代码", CustomArcMetaEnums.BOX_NUM),
    VAR_BOX_NUM_3("first_category", "一级分类", CustomArcMetaEnums.BOX_NUM),
    VAR_BOX_NUM_4("second_category", "二级分类", CustomArcMetaEnums.BOX_NUM),
    VAR_BOX_NUM_5("third_category", "三级分类", CustomArcMetaEnums.BOX_NUM),
    VAR_BOX_NUM_6("fiscal_year", "会计年度", CustomArcMetaEnums.BOX_NUM),
    VAR_BOX_NUM_7("retention_period", "保管期限", CustomArcMetaEnums.BOX_NUM),
    VAR_BOX_NUM_8("period", "会计期间", CustomArcMetaEnums.BOX_NUM),
    VAR_BOX_NUM_9("month", "月份", CustomArcMetaEnums.BOX_NUM),
    VAR_BOX_NUM_10("quarter", "季度", CustomArcMetaEnums.BOX_NUM),
    VAR_BOX_NUM_11("book_type", "账簿类型", CustomArcMetaEnums.BOX_NUM),
    /**
     * The volume range, file range and file count fields occur in the box group only.
     */
    VAR_BOX_NUM_12("first_volume", "首卷案卷号", CustomArcMetaEnums.BOX_NUM),
    VAR_BOX_NUM_13("last_volume", "末卷案卷号", CustomArcMetaEnums.BOX_NUM),
    VAR_BOX_NUM_14("first_file", "起始件号", CustomArcMetaEnums.BOX_NUM),
    VAR_BOX_NUM_15("last_file", "截止件号", CustomArcMetaEnums.BOX_NUM),
    VAR_BOX_NUM_16("box_file_count", "盒内件数", CustomArcMetaEnums.BOX_NUM),
    // 报表类(月报、季报、半年报、报表)的期间字段，盒号规则中均不可选
    FILE_NAME_YB_NUM_1("yb_month", "月报月份", CustomArcMetaEnums.BOX_NUM),
    /**
     * These report period fields have type box_num, so getEnumsByType("box_num") returns them
     * after the box number fields above.
     */
    FILE_NAME_JB_NUM_1("jb_quarter", "季报季度", CustomArcMetaEnums.BOX_NUM),
    FILE_NAME_BNB_NUM_1("bnb_half_year", "半年报半年度", CustomArcMetaEnums.BOX_NUM),
    FILE_NAME_BB_NUM_1("bb_report_type", "报表类型", CustomArcMetaEnums.BOX_NUM),

    // 案卷题名：公司+年度+月份+三级分类
    VAR_VOLUME_NAME_1("org_name", "公司", CustomArcMetaEnums.VOLUME_NAME),
    VAR_VOLUME_NAME_2("fiscal_year", "会计年度", CustomArcMetaEnums.VOLUME_NAME),
    VAR_VOLUME_NAME_3("month", "月份", CustomArcMetaEnums.VOLUME_NAME),
    /**
     * The volume title group holds both month and period; fiscal_year, month and period also
     * appear in other groups under the same numbers.
     */
    VAR_VOLUME_NAME_4("period", "会计期间", CustomArcMetaEnums.VOLUME_NAME),
    VAR_VOLUME_NAME_5("first_category", "一级分类", CustomArcMetaEnums.VOLUME_NAME),
    VAR_VOLUME_NAME_6("second_category", "二级分类", CustomArcMetaEnums.VOLUME_NAME),
    VAR_VOLUME_NAME_7("third_category", "三级分类", CustomArcMetaEnums.VOLUME_NAME),
    // 案卷题名特殊字段，仅对应分类可选：凭证类
    VOLUME_NAME_SP_VOUCHER_PZZ("voucher_pzz", "凭证字", CustomArcMetaEnums.VOLUME_NAME),
    /**
     * Special fields share display names across categories, such as 册次 for voucher, detail and
     * ledger, so tell them apart by number, not by name.
     */
    VOLUME_NAME_SP_VOUCHER_KC("voucher_kc", "册次", CustomArcMetaEnums.VOLUME_NAME),
    // 明细账类
    VOLUME_NAME_SP_DETAIL_KM("detail_km", "科目", CustomArcMetaEnums.VOLUME_NAME),
    VOLUME_NAME_SP_DETAIL_KC("detail_kc", "册次", CustomArcMetaEnums.VOLUME_NAME),
    VOLUME_NAME_SP_DETAIL_PZZ("detail_pzz", "凭证字", CustomArcMetaEnums.VOLUME_NAME),
    // 总账类
    VOLUME_NAME_SP_LEDGER_KM("ledger_km", "科目", CustomArcMetaEnums.VOLUME_NAME),
    VOLUME_NAME_SP_LEDGER_KC("ledger_kc", "册次", CustomArcMetaEnums.VOLUME_NAME);

    /**
     * The constants above refer to these group strings by qualified name before they are declared;
     * this works because they are compile-time constants and get inlined, whereas a non-constant
     * initializer would still be null when the enum constants are created.
     */
    private static final String ARCHIVENUM_FILE = "archivenum_file";
    private static final String ARCHIVENUM_VOLUME = "archivenum_volume";
    private static final String BOX_NUM = "box_num";
    private static final String VOLUME_NAME = "volume_name";

    private final String number;
    private final String name;
    private final String type;

    CustomArcMetaEnums(String number, String name, String type) {
        this.number = number;
        this.name = name;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /**
     * 按类型取预置字段，保持声明顺序
     */
    public static List<CustomArcMetaEnums> getEnumsByType(String type) {
        List<CustomArcMetaEnums> list = new ArrayList<>();
        for (CustomArcMetaEnums item : values()) {
            // Every constant has a non-null type, so a null or unknown argument just yields an
            // empty list.
            if (item.type.equals(type)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 案卷题名特殊字段的编码(可修改的新列表)
     */
    public static List<String> getVolumeNameSpList() {
        List<String> list = new ArrayList<>();
        for (CustomArcMetaEnums item : values()) {
            // Selection depends on the Java constant name prefix VOLUME_NAME_SP_, so renaming such
            // a constant changes the result; the numbers come back in declaration order, from
            // voucher_pzz through ledger_kc.
            if (item.name().startsWith("VOLUME_NAME_SP_")) {
                list.add(item.number);
            }
        }
        return list;
    }
}
