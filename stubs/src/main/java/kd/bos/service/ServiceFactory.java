// Stand-in for the Kingdee Cosmic platform: platform services (org tree root, operation metadata) answered
// from the store and the metadata files.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import host.FormMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.query.QFilter;
import kd.bos.service.metadata.MetadataService;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Returns an IOrgService whose root node is the view's organization without a parent, and a
 * MetadataService reading operations from FormMeta, giving "" for unknown ones; other types throw.
 */
public class ServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == IOrgService.class) {
            return (T) (IOrgService) ServiceFactory::rootNode;
        }
        if (type == MetadataService.class) {
            return (T) (MetadataService) (entity, opKey) -> {
                JSONObject op = FormMeta.exists(entity) ? FormMeta.get(entity).getOperations().getJSONObject(opKey) : null;
                return op == null ? "" : op.toJSONString();
            };
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }

    /** 组织视图的根节点：该视图中没有上级的组织 */
    private static Map<String, Object> rootNode(kd.bos.org.model.OrgTreeParam param) {
        QFilter filter = new QFilter("view.number", "=", param.getOrgViewNumber()).and("parent", "is null", null);
        DynamicObject[] rows = BusinessDataServiceHelper.load("bos_org_structure", "org,parent,longnumber,isleaf", filter.toArray());
        if (rows.length == 0 || rows[0].getDynamicObject("org") == null) {
            return null;
        }
        DynamicObject org = rows[0].getDynamicObject("org");
        Map<String, Object> node = new HashMap<>();
        node.put("id", org.getLong("id"));
        node.put("parentid", 0L);
        node.put("text", org.getString("name"));
        node.put("number", org.getString("number"));
        node.put("longnumber", rows[0].getString("longnumber"));
        node.put("isleaf", rows[0].getBoolean("isleaf"));
        return node;
    }
}
