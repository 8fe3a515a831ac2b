/*
 * Channel codes from the recognition service settings, with one enum for the receipt recognition
 * channel and one for the invoice channel; each constant gives its stored string through getValue.
 */
package kd.eafc.common.constant.syset;

/**
 * 识别服务配置常量
 */
public class FpyRecognitionConfigConstant {

    /**
     * 回单识别通道(fpy_type_bank)
     */
    public enum FpyTypeBank {
        /** 1：非发票云通道 */
        VAR_1("1"),
        /** 2：发票云智能文档提取【回单】 */
        VAR_2("2");

        /**
         * Code "2" names a different channel in each enum, so compare a field only against the
         * enum for that field.
         */
        private final String value;

        FpyTypeBank(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 发票识别通道(fpy_type_inv)
     */
    public enum FpyTypeInv {
        /** 2：发票云通道 */
        VAR_2("2");

        private final String value;

        FpyTypeInv(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
