/*
 * Code tables for the custom numbering rule entity: the kind of each rule segment, whether a
 * segment serves as serial basis, and the separator placed between segments. Each constant pairs
 * the stored code, returned by getValue, with display text returned by getName; for Splitsign the
 * name is the separator character itself.
 */
package kd.eafc.common.constant.syset;

/**
 * 自定义编码规则(eafc_custom_arcnumber)常量
 */
public class EafcCustomArcnumberConstant {

    /**
     * 属性类型(eafc_attributetype)
     */
    public enum Attributetype {
        /** 1：预置字段 */
        VAR_1("1", "预置字段"),
        /** 2：自定义 */
        VAR_2("2", "自定义"),
        /** 3：日期 */
        VAR_3("3", "日期"),
        /** 4：流水号 */
        VAR_4("4", "流水号"),
        /** 5：单据属性 */
        VAR_5("5", "单据属性"),
        /** 6：单据日期属性 */
        VAR_6("6", "单据日期属性"),
        /** 7：常量 */
        VAR_7("7", "常量");

        private final String value;
        private final String name;

        Attributetype(String value, String name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 流水依据(eafc_serialbasis)
     */
    public enum Serialbasis {
        /** 2：是 */
        VAR_2("2", "是"),
        /** 3：否 */
        VAR_3("3", "否");

        private final String value;
        private final String name;

        Serialbasis(String value, String name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 分隔符(eafc_splitsign)
     */
    public enum Splitsign {
        /** 1：- */
        VAR_1("1", "-"),
        /** 11：· */
        VAR_11("11", "·");

        private final String value;
        private final String name;

        /**
         * A separator's code and its character differ, for example code "11" stands for ·, so the
         * text to insert comes from getName, not getValue.
         */
        Splitsign(String value, String name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
