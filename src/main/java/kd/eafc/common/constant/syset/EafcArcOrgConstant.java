/*
 * Groups the stored string codes of three archive organization fields, usage state, data status
 * and system archive type, as enums whose getValue returns the code to compare with or write into
 * the field.
 */
package kd.eafc.common.constant.syset;

/**
 * 档案组织(eafc_arc_org)常量
 */
public class EafcArcOrgConstant {

    /**
     * 使用状态(enable)
     */
    public enum Enable {
        /** 1：可用 */
        VAR_1("1");

        /**
         * value is the exact stored code, not display text.
         */
        private final String value;

        Enable(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 数据状态(status)
     */
    public enum Status {
        /** C：已审核 */
        VAR_C("C");

        private final String value;

        Status(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 系统档案类型(eafc_type)
     */
    public enum Type {
        /** 1：机构 */
        VAR_1("1"),
        /** 2：全宗 */
        VAR_2("2");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
