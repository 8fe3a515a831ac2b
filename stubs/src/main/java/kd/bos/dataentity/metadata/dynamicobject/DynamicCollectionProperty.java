// Stand-in for the Kingdee Cosmic platform: a property that holds rows of an item type (entries, multi basedata).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ICollectionProperty;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
    protected DynamicObjectType itemType;

    public DynamicCollectionProperty(String name, String fieldType, String displayName, DynamicObjectType itemType) {
        super(name, fieldType, displayName);
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }
}
