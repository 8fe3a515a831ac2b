// Stand-in for the Kingdee Cosmic platform: entity types read from metadata/<number>.json on the classpath.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import host.FormMeta;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            FormMeta meta = FormMeta.get(number);
            if (meta.getJson().getString("entity") != null) {
                return getDataEntityType(meta.getJson().getString("entity")); // 表单编辑其所名实体的数据
            }
            type = "bill".equals(meta.getType()) ? new BillEntityType(number) : new MainEntityType(number);
            type.setDisplayName(new kd.bos.dataentity.entity.LocaleString(meta.getName()));
            addFields(type, meta.getFields());
            TYPES.put(number, type);
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        type.addProperty(new DynamicSimpleProperty("id", "long", "ID"));
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            JSONObject f = e.getValue() instanceof JSONObject ? (JSONObject) e.getValue() : new JSONObject();
            String kind = e.getValue() instanceof String ? (String) e.getValue() : f.getString("type");
            String key = e.getKey();
            String caption = f.getString("name");
            DynamicProperty prop;
            if ("basedata".equals(kind)) {
                prop = new BasedataProp(key, caption, f.getString("base"));
            } else if ("mulbasedata".equals(kind)) {
                DynamicObjectType item = new DynamicObjectType(key);
                item.addProperty(new DynamicSimpleProperty("id", "long", "ID"));
                item.addProperty(new BasedataProp("fbasedataid", caption, f.getString("base")));
                prop = new MulBasedataProp(key, caption, item, f.getString("base"));
            } else if ("entry".equals(kind)) {
                DynamicObjectType item = new DynamicObjectType(key);
                addFields(item, f.getJSONObject("fields"));
                item.addProperty(new DynamicSimpleProperty("seq", "integer", "序号"));
                prop = new EntryProp(key, caption, item);
            } else if ("date".equals(kind) || "datetime".equals(kind)) {
                prop = new DateTimeProp(key, kind, caption);
            } else if ("combo".equals(kind) || "mulcombo".equals(kind) || "radiogroup".equals(kind)) {
                prop = new ComboProp(key, kind, caption);
            } else {
                prop = new DynamicSimpleProperty(key, kind, caption);
            }
            prop.setMeta(f);
            type.addProperty(prop);
        }
    }
}
