// Stand-in for the Kingdee Cosmic platform: one data row of an entity type. Basedata fields hold the
// referenced row (kept as its id until read), entry fields hold a DynamicObjectCollection; dotted paths
// walk references and "<field>_id" reads a reference's id.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

public class DynamicObject implements Serializable {
    private final transient DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        values.put("id", 0L);
        if (type != null) {
            for (IDataEntityProperty p : type.getProperties()) {
                DynamicProperty prop = (DynamicProperty) p;
                if (prop instanceof DynamicCollectionProperty) {
                    values.put(prop.getName(), new DynamicObjectCollection(((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType()));
                } else if (!"id".equals(prop.getName())) {
                    values.put(prop.getName(), prop.getDefaultValue());
                }
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || (type != null && type.getProperty(name) != null);
    }

    /** 字段值（原样，引用保持为id），供存储复制使用 */
    public Map<String, Object> getRawValues() {
        return values;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0 && !values.containsKey(name)) { // a query row keeps a dotted path as its own key
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) head;
                return rows.isEmpty() ? null : rows.get(0).get(name.substring(dot + 1));
            }
            return null;
        }
        if (!values.containsKey(name) && name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : (ref == null ? 0L : ref);
        }
        Object value = values.get(name);
        DynamicProperty prop = type == null ? null : type.getProperty(name);
        // A basedata field that still holds an id is looked up in host.Store on its first read,
        // and the row that is found replaces the id in values. An id with no stored row reads as
        // null and stays an id. On the platform, a loaded row already holds the referenced object.
        if (prop instanceof DynamicComplexProperty && value != null && !(value instanceof DynamicObject)) {
            DynamicObject ref = host.Store.find(((BasedataProp) prop).getBaseEntityId(), value);
            if (ref != null) {
                values.put(name, ref);
            }
            return ref;
        }
        return value;
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public void set(String name, Object value) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                ((DynamicObject) head).set(name.substring(dot + 1), value);
            }
            return;
        }
        DynamicProperty prop = type == null ? null : type.getProperty(name);
        if (prop instanceof DynamicComplexProperty && value != null && !(value instanceof DynamicObject)) {
            long id = toLong(value);
            value = id == 0L ? null : id;
        } else if ("id".equals(name)) {
            value = value == null ? 0L : toLong(value);
        }
        values.put(name, value);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v == null) {
            v = new DynamicObjectCollection(null);
            values.put(name, v);
        }
        return (DynamicObjectCollection) v;
    }

    public static long toLong(Object v) {
        if (v == null || "".equals(v)) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return new BigDecimal(v.toString().trim()).longValue();
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + "[" + getPkValue() + "]";
    }
}
