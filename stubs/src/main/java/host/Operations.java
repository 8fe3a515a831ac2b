// Stand-in for the Kingdee Cosmic platform's operation service: runs a store operation (save, delete, submit,
// audit, enable, disable ...) with the op plug-ins and validators that metadata/<entity>.json lists for it.
// Validation errors give a failed OperationResult and nothing is written.
package host;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;

public class Operations {

    /** 操作的类型：元数据中 operations.<key>.type，缺省为操作标识本身 */
    public static String typeOf(String entity, String opKey) {
        JSONObject op = FormMeta.exists(entity) ? FormMeta.get(entity).getOperations().getJSONObject(opKey) : null;
        return op == null || op.getString("type") == null ? opKey : op.getString("type");
    }

    public static boolean isStoreOperation(String type) {
        switch (type) {
            case "save":
            case "delete":
            case "submit":
            case "audit":
            case "enable":
            case "disable":
                return true;
            default:
                return false;
        }
    }

    public static OperationResult execute(String opKey, String entity, DynamicObject[] rows, OperateOption option) {
        OperationResult result = new OperationResult();
        JSONObject op = FormMeta.exists(entity) ? FormMeta.get(entity).getOperations().getJSONObject(opKey) : null;
        String type = typeOf(entity, opKey);
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        if (op != null) {
            for (Object name : list(op.getJSONArray("plugins"))) {
                AbstractOperationServicePlugIn p = (AbstractOperationServicePlugIn) Plugins.create(name.toString());
                p.setBillEntityType(EntityMetadataCache.getDataEntityType(entity));
                plugins.add(p);
            }
            for (Object name : list(op.getJSONArray("validators"))) {
                validators.addValidator((AbstractValidator) Plugins.create(name.toString()));
            }
        }
        for (AbstractOperationServicePlugIn p : plugins) {
            // Field keys added in onPreparePropertys are ignored here and the rows are used
            // exactly as passed, whereas the platform loads the prepared fields before running the
            // operation.
            p.onPreparePropertys(new PreparePropertysEventArgs());
        }
        for (AbstractOperationServicePlugIn p : plugins) {
            p.onAddValidators(validators);
        }
        ExtendedDataEntity[] data = new ExtendedDataEntity[rows.length];
        for (int i = 0; i < rows.length; i++) {
            data[i] = new ExtendedDataEntity(rows[i], i);
        }
        boolean filled = !("save".equals(type) || "submit".equals(type)) || mustInput(entity, rows, result);
        for (AbstractValidator v : validators.getValidators()) {
            if (!filled) {
                break;
            }
            v.initialize(entity, opKey, data, option);
            v.validate();
            for (OperateErrorInfo error : v.getErrors()) {
                result.addErrorInfo(error);
            }
        }
        if (!result.isSuccess()) {
            result.setMessage(type + " 失败");
            return result;
        }
        // No transaction wraps the begin, write and end steps in this stub. An exception from an
        // end-transaction plug-in leaves the rows already stored, whereas the platform runs these
        // steps in one database transaction and rolls it back.
        for (AbstractOperationServicePlugIn p : plugins) {
            p.beginOperationTransaction(new BeginOperationTransactionArgs(opKey, rows));
        }
        for (DynamicObject row : rows) {
            apply(type, entity, row);
            result.getSuccessPkIds().add(row.getPkValue());
        }
        for (AbstractOperationServicePlugIn p : plugins) {
            p.endOperationTransaction(new EndOperationTransactionArgs(opKey, rows));
        }
        return result;
    }

    /** 平台的必录检查：元数据中 mustInput 的字段为空时报“请填写“字段名”。”，有空字段时返回 false */
    private static boolean mustInput(String entity, DynamicObject[] rows, OperationResult result) {
        boolean filled = true;
        JSONObject fields = FormMeta.exists(entity) ? FormMeta.get(entity).getFields() : new JSONObject();
        for (java.util.Map.Entry<String, Object> f : fields.entrySet()) {
            if (f.getValue() instanceof JSONObject && ((JSONObject) f.getValue()).getBooleanValue("mustInput")) {
                for (DynamicObject row : rows) {
                    Object v = row.get(f.getKey());
                    if (v == null || "".equals(v)) {
                        filled = false;
                        result.addErrorInfo(new OperateErrorInfo(row.getPkValue(),
                                "请填写“" + ((JSONObject) f.getValue()).getString("name") + "”。"));
                    }
                }
            }
        }
        return filled;
    }

    private static void apply(String type, String entity, DynamicObject row) {
        switch (type) {
            case "save":
                Store.save(row);
                break;
            case "delete":
                Store.delete(entity, row.getPkValue());
                break;
            case "submit":
            case "audit":
                if (row.containsProperty("billstatus")) {
                    row.set("billstatus", "submit".equals(type) ? "B" : "C");
                } else if (row.containsProperty("status")) {
                    row.set("status", "submit".equals(type) ? "B" : "C");
                }
                Store.save(row);
                break;
            case "enable":
            case "disable":
                row.set("enable", "enable".equals(type) ? "1" : "0");
                Store.save(row);
                break;
            default:
                break;
        }
    }

    private static JSONArray list(JSONArray a) {
        return a == null ? new JSONArray() : a;
    }
}
