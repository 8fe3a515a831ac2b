// Stand-in for the Kingdee Cosmic platform: a property of a dynamic entity type, read from the form's metadata.
package kd.bos.dataentity.metadata.dynamicobject;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    protected String name;
    protected LocaleString displayName;
    protected String fieldType;
    protected Object defaultValue;
    protected JSONObject meta = new JSONObject();

    public DynamicProperty() {
    }

    public DynamicProperty(String name, String fieldType, String displayName) {
        this.name = name;
        this.fieldType = fieldType;
        this.displayName = new LocaleString(displayName == null ? name : displayName);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    /** 字段类型：text, integer, decimal, checkbox, combo, date, datetime, basedata, mulbasedata, entry ... */
    public String getFieldType() {
        return fieldType;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public void setMeta(JSONObject meta) {
        this.meta = meta;
        this.defaultValue = meta.get("default");
    }

    /** 属性在新建对象上的缺省值 */
    public Object getDefaultValue() {
        if (defaultValue != null) {
            return defaultValue;
        }
        switch (fieldType) {
            case "checkbox":
                return Boolean.FALSE;
            case "integer":
                return 0;
            case "decimal":
                return java.math.BigDecimal.ZERO;
            case "long":
                return 0L;
            case "text":
            case "combo":
            case "mulcombo":
            case "radiogroup":
            case "largetext":
                return "";
            default:
                return null;
        }
    }

    @Override
    public Class<?> getPropertyType() {
        switch (fieldType) {
            case "checkbox":
                return Boolean.class;
            case "integer":
                return Integer.class;
            case "decimal":
                return java.math.BigDecimal.class;
            case "long":
                return Long.class;
            case "date":
            case "datetime":
                return java.util.Date.class;
            default:
                return String.class;
        }
    }

    /** 有数据库字段的属性才有别名 */
    @Override
    public String getAlias() {
        return meta.getBooleanValue("virtual") ? "" : "f" + name;
    }

    @Override
    public String toString() {
        return name;
    }
}
