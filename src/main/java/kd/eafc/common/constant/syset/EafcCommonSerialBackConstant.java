/*
 * Bill status code for the serial number backup entity; VAR_A carries the stored string for the
 * temporarily saved state, read through getValue.
 */
package kd.eafc.common.constant.syset;

/**
 * 流水号备份(eafc_common_serial_back)常量
 */
public class EafcCommonSerialBackConstant {

    /**
     * 单据状态(billstatus)
     */
    public enum Billstatus {
        /** A：暂存 */
        VAR_A("A");

        private final String value;

        Billstatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
