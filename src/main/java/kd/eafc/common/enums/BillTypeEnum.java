/*
 * Enumerates bill types, each carrying the display name returned by getName.
 */
package kd.eafc.common.enums;

/**
 * 单据类型
 */
public enum BillTypeEnum {
    /** 凭证整理动态表单 */
    VoucherTidyDyForm("凭证整理");

    private final String name;

    BillTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
