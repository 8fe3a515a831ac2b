// Stand-in for the Kingdee Cosmic platform: a basedata (reference) field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

public class BasedataProp extends DynamicComplexProperty {
    private final String baseEntityId;

    public BasedataProp(String name, String displayName, String baseEntityId) {
        super(name, "basedata", displayName);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
