// Stand-in for the Kingdee Cosmic platform's form metadata: metadata/<form>.json on the classpath gives the
// form type, name, fields, controls, plug-ins, list plug-ins and operations.
package host;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class FormMeta {
    private static final Map<String, FormMeta> CACHE = new ConcurrentHashMap<>();
    /** base / bill 单据都带的标准字段 */
    private static final String BASE_FIELDS = "{number:{type:'text',name:'编码'},name:{type:'text',name:'名称'},"
            + "status:{type:'combo',name:'数据状态',default:'A'},enable:{type:'combo',name:'使用状态',default:'1'},"
            + "creator:{type:'basedata',name:'创建人',base:'bos_user'},createtime:{type:'datetime',name:'创建时间'},"
            + "modifier:{type:'basedata',name:'修改人',base:'bos_user'},modifytime:{type:'datetime',name:'修改时间'}}";
    private static final String BILL_FIELDS = "{billno:{type:'text',name:'单据编号'},billstatus:{type:'combo',name:'单据状态',default:'A'},"
            + "creator:{type:'basedata',name:'创建人',base:'bos_user'},createtime:{type:'datetime',name:'创建时间'},"
            + "modifier:{type:'basedata',name:'修改人',base:'bos_user'},modifytime:{type:'datetime',name:'修改时间'}}";

    private final String id;
    private final JSONObject json;
    private final JSONObject fields;

    private FormMeta(String id, JSONObject json) {
        this.id = id;
        this.json = json;
        String type = getType();
        JSONObject all = new JSONObject(true);
        if ("base".equals(type)) {
            all.putAll(JSON.parseObject(BASE_FIELDS, Feature.OrderedField));
        } else if ("bill".equals(type)) {
            all.putAll(JSON.parseObject(BILL_FIELDS, Feature.OrderedField));
        }
        JSONObject own = json.getJSONObject("fields");
        if (own != null) {
            all.putAll(own);
        }
        this.fields = all;
    }

    public static boolean exists(String id) {
        return CACHE.containsKey(id) || FormMeta.class.getClassLoader().getResource("metadata/" + id + ".json") != null;
    }

    public static FormMeta get(String id) {
        return CACHE.computeIfAbsent(id, k -> {
            String text = resource("metadata/" + k + ".json");
            if (text == null) {
                throw new IllegalArgumentException("no metadata for form " + k);
            }
            return new FormMeta(k, JSON.parseObject(text, Feature.OrderedField));
        });
    }

    /** 类路径上的 UTF-8 文本文件，没有时为 null */
    public static String resource(String path) {
        try (InputStream in = FormMeta.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getId() {
        return id;
    }

    /** bill, base 或 form */
    public String getType() {
        return json.getString("type") == null ? "form" : json.getString("type");
    }

    public String getName() {
        return json.getString("name") == null ? id : json.getString("name");
    }

    public JSONObject getFields() {
        return fields;
    }

    public JSONObject getControls() {
        JSONObject c = json.getJSONObject("controls");
        return c == null ? new JSONObject(true) : c;
    }

    public JSONArray getPlugins() {
        JSONArray a = json.getJSONArray("plugins");
        return a == null ? new JSONArray() : a;
    }

    public JSONArray getListPlugins() {
        JSONArray a = json.getJSONArray("listPlugins");
        return a == null ? new JSONArray() : a;
    }

    public JSONObject getOperations() {
        JSONObject o = json.getJSONObject("operations");
        return o == null ? new JSONObject(true) : o;
    }

    public JSONObject getJson() {
        return json;
    }
}
