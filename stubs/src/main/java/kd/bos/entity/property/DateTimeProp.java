// Stand-in for the Kingdee Cosmic platform: a date or date-time field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DateTimeProp extends DynamicSimpleProperty {
    public DateTimeProp(String name, String fieldType, String displayName) {
        super(name, fieldType, displayName);
    }
}
