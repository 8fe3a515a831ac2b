/*
 * Gathers the string codes used when scoring inspection schemas: metadata identifiers, field-name
 * prefixes, the detection-type field name and control-level codes. PropertyMapping links each scan
 * configuration number to the entity property that stores its tag and to a short value code.
 * Callers look a value up by number through getValueByNumber instead of switching on the enum
 * themselves.
 */
package kd.eafc.syset.common.inspect;

import java.util.Arrays;
import java.util.Optional;

public interface InspectSchemaConstant {

    /**
     * 评分标识实参金档
     */
    String IDENTIFICATION_JS_METADATA = "js";

    /**
     * 评分标识国档
     */
    String IDENTIFICATION_GD_METADATA = "gd";

    /**
     * 评分标识
     */
    String IDENTIFICATION_CHECK_BOX = "_l_";

    /**
     * EAFC库中字段命名首部标志
     */
    String FIELD_PREFIX_COMMEND = "eafc_";

    /**
     * 是否启用首部标识code
     */
    String FIELD_PREFIX_ENABLE = "enable_";

    /**
     * 管控级别首部标识
     */
    String FIELD_PREFIX_LEVEL = "level_";

    /**
     * 检测类型字段名称
     */
    String FIELD_NAME_DETECTION_TYPE = "eafc_detection_type";

    /**
     * 扫描配置对应字段映射
     */
    enum PropertyMapping {
        /**
         * Each constant pairs a number js1 to js4 with a property name and the value code "1" to
         * "4" in the same order.
         */
        JS1("js1", "eafc_real_config_tag", "1"),
        JS2("js2", "eafc_integrity_config_tag", "2"),
        JS3("js3", "eafc_usable_config_tag", "3"),
        JS4("js4", "eafc_safe_config_tag", "4");

        private final String number;
        private final String propertyName;

        private final String value;

        PropertyMapping(String number, String propertyName, String value) {
            this.number = number;
            this.propertyName = propertyName;
            this.value = value;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public String getNumber() {
            return number;
        }

        public String getValue() {
            return value;
        }

        /**
         * Scans the constants in declaration order and returns the first match's value, so
         * getValueByNumber("js3") gives "3". An unknown number, or null, matches nothing and
         * yields null rather than an exception.
         */
        public static String getValueByNumber(String number) {
            // The match is case-sensitive, so "JS1" finds no constant.
            Optional<PropertyMapping> first = Arrays.stream(values()).filter(item -> item.getNumber().equals(number)).findFirst();
            return first.map(PropertyMapping::getValue).orElse(null);
        }
    }


    /**
     * 管控级别
     */
    interface ControlLevel {
        /**
         * 严格
         */
        String STRICT = "1";
        /**
         * 严重
         */
        String SERIOUS = "2";
        /**
         * 轻微
         */
        String MILD = "3";
    }
}
