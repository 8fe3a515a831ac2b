/*
 * Holds the data status codes of the base bill as enum constants, each wrapping the exact string
 * stored in the field, which getValue returns.
 */
package kd.eafc.common.constant.base;

/**
 * 基表(eafc_base_bill)常量
 */
public class EafcBaseBillConstant {

    /**
     * 数据状态(eafc_data_stauts)
     */
    public enum DataStauts {
        /** 2：检测通过后的状态 */
        VAR_2("2"),
        /** 9：不计入历史数据的状态 */
        VAR_9("9");

        private final String value;

        DataStauts(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
