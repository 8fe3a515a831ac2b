// Stand-in for the Kingdee Cosmic platform: a combo field with its items (value -> caption).
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class ComboProp extends DynamicSimpleProperty {
    public ComboProp(String name, String fieldType, String displayName) {
        super(name, fieldType, displayName);
    }

    public Map<String, Object> getItems() {
        return meta.getJSONObject("items");
    }
}
