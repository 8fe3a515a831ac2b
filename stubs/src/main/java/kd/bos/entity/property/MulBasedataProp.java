// Stand-in for the Kingdee Cosmic platform: a multi-select basedata field; its rows hold fbasedataid.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends DynamicCollectionProperty {
    private final String baseEntityId;

    public MulBasedataProp(String name, String displayName, DynamicObjectType itemType, String baseEntityId) {
        super(name, "mulbasedata", displayName, itemType);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
