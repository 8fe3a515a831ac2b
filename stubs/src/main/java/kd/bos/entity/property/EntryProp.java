// Stand-in for the Kingdee Cosmic platform: an entry (rows inside a row).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryProp extends DynamicCollectionProperty {
    public EntryProp(String name, String displayName, DynamicObjectType itemType) {
        super(name, "entry", displayName, itemType);
    }
}
