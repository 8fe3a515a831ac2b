/*
 * Behavior codes written into the behavior log, for example by BehaviorSaveService, each read
 * through getValue.
 */
package kd.eafc.common.constant.fm;

/**
 * 行为日志常量
 */
public class FpyBehaviorLogConstant {

    /**
     * 行为
     */
    public enum Behavior {
        /** 2：人工复检通过 */
        VAR_2("2");

        private final String value;

        Behavior(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
