// Stand-in for the Kingdee Cosmic platform: a simple (scalar) property.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
    public DynamicSimpleProperty(String name, String fieldType, String displayName) {
        super(name, fieldType, displayName);
    }
}
