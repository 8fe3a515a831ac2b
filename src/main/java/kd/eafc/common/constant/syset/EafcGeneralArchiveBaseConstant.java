/*
 * Usage state codes of the general archive entity: VAR_0 means disabled and VAR_1 means usable,
 * each giving the stored string through getValue.
 */
package kd.eafc.common.constant.syset;

/**
 * 通用档案(eafc_general_archive_base)常量
 */
public class EafcGeneralArchiveBaseConstant {

    /**
     * 使用状态(enable)
     */
    public enum Enable {
        /** 0：禁用 */
        VAR_0("0"),
        /** 1：可用 */
        VAR_1("1");

        private final String value;

        Enable(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
