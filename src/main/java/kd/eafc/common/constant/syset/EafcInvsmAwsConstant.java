/*
 * Enable state codes shared by the client status and image status fields: ACTIVE maps to "1" and
 * STOP to "0", both read through getValue.
 */
package kd.eafc.common.constant.syset;

/**
 * 发票云客户端配置常量
 */
public class EafcInvsmAwsConstant {

    /**
     * 启用状态(eafc_aws_status、eafc_image_status)
     */
    public enum AwsStatus {
        /** 1：启用 */
        ACTIVE("1"),
        /** 0：停用 */
        STOP("0");

        private final String value;

        AwsStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
