// Stand-in for the Kingdee Cosmic platform: the system objects a coding rule can use.
package kd.bos.coderule;

public enum CodeRuleSysBizObject {
    ORGCITY("orgcity", "组织所在城市"),
    ORGCITY_NUMBER("orgcity.number", "城市编码"),
    ORGCITY_NAME("orgcity.name", "城市名称"),
    OPERATOR("operator", "当前操作人"),
    OPERATOR_NUMBER("operator.number", "操作人编码"),
    OPERATOR_NAME("operator.name", "操作人名称");

    private final String key;
    private final String value;

    CodeRuleSysBizObject(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
