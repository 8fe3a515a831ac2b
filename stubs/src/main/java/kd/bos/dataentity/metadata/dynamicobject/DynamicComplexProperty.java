// Stand-in for the Kingdee Cosmic platform: a property that holds another entity (a basedata reference).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IComplexProperty;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {
    public DynamicComplexProperty(String name, String fieldType, String displayName) {
        super(name, fieldType, displayName);
    }

    /** a reference holds the referenced entity */
    @Override
    public Class<?> getPropertyType() {
        return kd.bos.dataentity.entity.DynamicObject.class;
    }
}
