/*
 * Edits an inspection schema record whose per-type settings are stored as JSON strings, one per
 * PropertyMapping entry, while the form shows them as separate fields named from a field part, an
 * underscore and a type code. On load, each JSON string is spread back into those fields. After a
 * successful save, the record is reloaded, the current form values are folded into JSON through
 * getAllConfigMap, initInspectSchemaObject and initInspectDetailSchemaObject, and the result is
 * written with a second update. Before a save, a duplicate priority within the creating
 * organisation cancels the operation. Toggling an enable field keeps the detection type list and
 * the level field in step.
 */
package kd.eafc.syset.formplugin.inspect;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.eafc.syset.common.inspect.InspectSchemaConstant;

import org.apache.commons.lang3.StringUtils;

public class InspectSchemaBasePlugin extends AbstractBasePlugIn {


    @Override
    public void afterCreateNewData(EventObject e) {
        // Only a form opened for a new record gets the current organisation as a default; other
        // statuses leave the organisation fields untouched.
        OperationStatus status = getView().getFormShowParameter().getStatus();
        if (OperationStatus.ADDNEW.equals(status)) {
            initNewInspectSchemaField();
        }
    }


    @Override
    public void afterLoadData(EventObject e) {
        initEditInspectSchemaField();
    }

    private void initEditInspectSchemaField() {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        // Each mapping owns one text property holding the JSON for its types; a null or empty
        // string parses to nothing and is skipped, so the form keeps its defaults.
        for(InspectSchemaConstant.PropertyMapping mapping:InspectSchemaConstant.PropertyMapping.values()) {
            String property = dynamicObject.getString(mapping.getPropertyName());
            JSONObject inspectObject = JSONObject.parseObject(property);
            if (inspectObject == null || inspectObject.isEmpty()) {
                continue;
            }
            jsonConvertToModelField(inspectObject);
        }
    }

    /**
     * json转换到界面属性值上
     *
     * @param inspectObject
     */
    private void jsonConvertToModelField(JSONObject inspectObject) {
        // The expected shape is {typeCode: {field: value, ..., "selectedData": [field, ...]}};
        // each inner value must be a JSON object, or the cast below throws.
        inspectObject.forEach((typeCode, inspectDetailObject) -> {
            //先初始化是否启用属性
            String enableKey = "eafc_enable_" + typeCode;
            // This is set first so every type present in the JSON starts enabled; a disabled type
            // is stored as {"eafc_enable": false}, whose key builds the same "eafc_enable_" +
            // typeCode name in the else branch and overwrites this with false.
            this.getModel().setValue(enableKey, Boolean.TRUE);
            JSONObject jsonObject = (JSONObject) inspectDetailObject;
            jsonObject.forEach((fieldName, fieldValue) -> {
                // Array entries are the names of ticked checkboxes collected on save; each gets
                // "_" + typeCode appended and is ticked again.
                if (fieldValue instanceof JSONArray) {
                    JSONArray array = (JSONArray) fieldValue;
                    for (Object o : array) {
                        String metaDataPropertyName = o + "_" + typeCode;
                        this.getModel().setValue(metaDataPropertyName, Boolean.TRUE);
                    }
                } else {
                    // A plain value returns to the field it came from, e.g. key "name" under type
                    // T restores field "name_T".
                    String metaDataPropertyName = fieldName + "_" + typeCode;
                    this.getModel().setValue(metaDataPropertyName, fieldValue);
                    // A non-boolean value is only written to JSON while its companion checkbox is
                    // ticked (see checkFieldConvertToJsonFlag), so restoring the value also
                    // re-ticks that checkbox when the form has one.
                    String fieldCheckBoxName = fieldName + InspectSchemaConstant.IDENTIFICATION_CHECK_BOX + typeCode;
                    boolean flag = this.checkInitCheckBoxFlag(metaDataPropertyName,fieldCheckBoxName);
                    if (flag){
                        this.getModel().setValue(fieldCheckBoxName, Boolean.TRUE);
                    }
                }
            });
        });
    }

    /**
     * 初始化复选框时的标识
     * @param metaDataPropertyName
     * @param fieldCheckBoxName
     * @return
     */
    private boolean checkInitCheckBoxFlag(String metaDataPropertyName, String fieldCheckBoxName) {
        //级别并不存在联动复选框
        if (metaDataPropertyName.contains(InspectSchemaConstant.FIELD_PREFIX_LEVEL)) {
            return false;
        }
        // A missing control means the field was stored with no checkbox guarding it, so there is
        // nothing to tick.
        if (this.getView().getControl(fieldCheckBoxName) == null) {
            return false;
        }
        return true;
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // For save only: blocks a second schema with the same priority level under the same
        // creating organisation.
        if ("save".equals(operateKey)) {
            String priority = (String) this.getModel().getValue("eafc_priority_level");
            DynamicObject createOrg = (DynamicObject) this.getModel().getValue("createorg");
            // Relies on createorg being filled, which afterCreateNewData does for new records.
            QFilter qFilter = new QFilter("createorg", "=", createOrg.getPkValue());
            qFilter.and(new QFilter("eafc_priority_level", "=", priority));
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("eafc_inspect_schema",
                    "number", new QFilter[]{qFilter});
            if (dynamicObject == null) {
                return;
            }
            String number = (String) this.getModel().getValue("number");
            // A matching number means the hit is the record being saved, so re-saving an existing
            // schema passes; any other number is a clash and cancels the save.
            if (!number.equals(dynamicObject.get("number"))) {
                this.getView().showErrorNotification("同一组织下不能存在相同优先级的配置项");
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The JSON is built after the save, not before, and written by a separate update on the
        // freshly loaded record.
        if ("save".equals(operateKey)) {
            OperationResult result = afterDoOperationEventArgs.getOperationResult();
            if (!result.isSuccess()) {
                return;
            }
            // Only the first saved id is used, which fits a single-record form save.
            Object pkValue = result.getSuccessPkIds().get(0);
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkValue, this.getModel().getDataEntityType());
            // Values are read from the form model, not from the reloaded record, and are written
            // into the reloaded record's mapping properties.
            modelFieldConvertToJson(dynamicObject);
            SaveServiceHelper.update(dynamicObject);
        }
    }


    /**
     * 将界面属性值转换为JSON存于字段以便于JSON解析
     *
     * @param dynamicObject
     */
    private void modelFieldConvertToJson(DynamicObject dynamicObject) {
        Map<String, Map<String, Set<String>>> allConfigMap = getAllConfigMap();
        for(InspectSchemaConstant.PropertyMapping mapping:InspectSchemaConstant.PropertyMapping.values()) {
            String value = mapping.getValue();
            Map<String, Set<String>> configMap = new HashMap<>(8);
            // The lookup finds entries only when a marker followed by the mapping's value equals
            // one of the three-character keys built in getAllConfigMap.
            Map<String, Set<String>> jsConfigMap = allConfigMap.get(InspectSchemaConstant.IDENTIFICATION_JS_METADATA.concat(value));
            Map<String, Set<String>> gdConfigMap = allConfigMap.get(InspectSchemaConstant.IDENTIFICATION_GD_METADATA.concat(value));
            if(jsConfigMap !=null && !jsConfigMap.isEmpty()) {
                configMap.putAll(jsConfigMap);
            }
            if(gdConfigMap!=null && !gdConfigMap.isEmpty()) {
                configMap.putAll(gdConfigMap);
            }
            // If no form field belongs to this mapping, its stored JSON stays as loaded rather
            // than being cleared.
            if(!configMap.isEmpty()) {
                JSONObject inspectObject = initInspectSchemaObject(configMap);
                dynamicObject.set(mapping.getPropertyName(), inspectObject.toString());
            }
        }

    }

    /**
     * 初始化检测方案JSON外层key-value
     *
     * @return
     */
    private JSONObject initInspectSchemaObject(Map<String, Set<String>> configMap) {
        JSONObject inspectObject = new JSONObject();
        // Each type code becomes one top-level key, the same key jsonConvertToModelField walks on
        // load.
        configMap.forEach((typeCode, propertyNameSet) -> {
            String enableKey = "eafc_enable_" + typeCode;
            Boolean enableFlag = (Boolean) this.getModel().getValue(enableKey);
            // The enable value is unboxed here, so it must be a non-null Boolean; disabled types
            // keep only the flag, so their detail values are dropped and on reload only the enable
            // field is set.
            if (!enableFlag) {
                JSONObject detailObj = new JSONObject();
                detailObj.put("eafc_enable", Boolean.FALSE);
                inspectObject.put(typeCode, detailObj);
                return;
            }
            JSONObject inspectDetailObject = initInspectDetailSchemaObject(typeCode, propertyNameSet);
            inspectObject.put(typeCode, inspectDetailObject);
        });
        return inspectObject;
    }

    /**
     * 初始化检测方案JSON详细内容
     *
     * @param typeCode
     * @param propertyNameSet
     * @return
     */
    private JSONObject initInspectDetailSchemaObject(String typeCode, Set<String> propertyNameSet) {
        JSONObject inspectDetailObject = new JSONObject();
        // The names come from a HashSet, so the order of keys and of selectedData entries is not
        // fixed.
        for (String fieldKey : propertyNameSet) {
            boolean flag = this.checkFieldConvertToJsonFlag(typeCode, fieldKey);
            if (!flag) {
                continue;
            }
            Object value = getModel().getValue(fieldKey);
            // Cuts the underscore and the type code off the field name: "name_T" with type code T
            // gives "name", which is the key read back on load.
            String jsonKey = fieldKey.substring(0, fieldKey.indexOf(typeCode) - 1);
            //选中的复选框收集到selectedData数组中
            if (Boolean.TRUE.equals(value)) {
                // The array is created lazily, so a type with no ticked boxes has no selectedData
                // key.
                JSONArray selectedData = inspectDetailObject.getJSONArray("selectedData");
                if (selectedData == null) {
                    selectedData = new JSONArray();
                    inspectDetailObject.put("selectedData", selectedData);
                }
                selectedData.add(jsonKey);
                continue;
            }
            // Unticked boxes are left out; on load they keep their default.
            if (Boolean.FALSE.equals(value)) {
                continue;
            }
            // Everything else, such as level values or text, is stored under its short key.
            inspectDetailObject.put(jsonKey, value);
        }
        return inspectDetailObject;
    }

    /**
     * 属性转换为JSON时检查标识
     *
     * @param typeCode
     * @param fieldKey
     * @return 返回true则处理fieldKey对应字段
     */
    private boolean checkFieldConvertToJsonFlag(String typeCode, String fieldKey) {
        // Checkbox fields themselves are never stored; their state is implied by whether the value
        // they guard is present.
        if (fieldKey.contains(InspectSchemaConstant.IDENTIFICATION_CHECK_BOX)) {
            return false;
        }
        // Enable fields are skipped because initInspectSchemaObject already handles the type from
        // them.
        if (fieldKey.contains(InspectSchemaConstant.FIELD_PREFIX_ENABLE)) {
            return false;
        }
        //判断非boolean类型的属性
        if (fieldKey.contains(InspectSchemaConstant.FIELD_PREFIX_LEVEL)) {
            // Level fields are always written, with no checkbox deciding.
            return true;
        }
        Object value = getModel().getValue(fieldKey);
        //判断boolean类型的属性
        if (Boolean.TRUE.equals(value) || Boolean.FALSE.equals(value)) {
            return true;
        }
        // Builds the companion checkbox name by swapping "_" + typeCode for the checkbox marker
        // plus typeCode, e.g. "name_T" becomes "name" + marker + "T", the same name
        // jsonConvertToModelField builds.
        String checkBoxField = fieldKey.replace("_" + typeCode, InspectSchemaConstant.IDENTIFICATION_CHECK_BOX + typeCode);
        Control control = this.getView().getControl(checkBoxField);
        //控件不存在则判定此字段是item字段值
        if (control == null) {
            return true;
        }
        // With a checkbox present, the value is kept only while that box is ticked.
        return (Boolean) this.getModel().getValue(checkBoxField);
    }

    /**
     * 获取全部配置项Map
     * value为内部动态属性对应的值
     *
     * @return
     */
    private Map<String, Map<String, Set<String>>> getAllConfigMap() {
        // Scans the properties of the form's entity type, not the record's values.
        DataEntityPropertyCollection properties = getModel().getDataEntityType().getProperties();
        if (properties == null) {
            return new HashMap<>(0);
        }
        Map<String, Map<String, Set<String>>> configMap = new HashMap<>(properties.size());
        for (IDataEntityProperty prop : properties) {
            if (prop == null) {
                continue;
            }

            if (!StringUtils.contains(prop.getName(), InspectSchemaConstant.IDENTIFICATION_JS_METADATA) && !StringUtils.contains(prop.getName(), InspectSchemaConstant.IDENTIFICATION_GD_METADATA)) {
                continue;
            }
            // Only properties without an alias are grouped; enablePropertyChangeDetectionType uses
            // the same alias rule when it looks for enable fields.
            if(!StringUtils.isEmpty(prop.getAlias()) ) {
                continue;
            }
            String propName = prop.getName();
            if (StringUtils.isEmpty(propName)) {
                continue;
            }
            //查找外层map的key
            String outterKey = "";
            // The first marker is checked first and wins when a name holds both; at least three
            // characters must follow the marker's start, or substring throws.
            if (propName.contains(InspectSchemaConstant.IDENTIFICATION_JS_METADATA)) {
                int jsIndex = propName.indexOf(InspectSchemaConstant.IDENTIFICATION_JS_METADATA);
                outterKey = propName.substring(jsIndex, jsIndex + 3);
            } else if (propName.contains(InspectSchemaConstant.IDENTIFICATION_GD_METADATA)) {
                int gdIndex = propName.indexOf(InspectSchemaConstant.IDENTIFICATION_GD_METADATA);
                outterKey = propName.substring(gdIndex, gdIndex + 3);
            }
            // The outer key is the first three characters from the marker's start, e.g. a suffix
            // "ABCD" gives the outer key "ABC".
            Map<String, Set<String>> detailMap = configMap.computeIfAbsent(outterKey, k -> new HashMap<>(8));
            //查找内层map的key
            String detailPropsKey = "";
            if (propName.contains(InspectSchemaConstant.IDENTIFICATION_JS_METADATA)) {
                // The inner key is the whole suffix from the marker, e.g. "ABCD"; it is the type
                // code used later to build "eafc_enable_" + typeCode and "field_" + typeCode
                // names.
                detailPropsKey = propName.substring(propName.indexOf(InspectSchemaConstant.IDENTIFICATION_JS_METADATA));
            } else if (propName.contains(InspectSchemaConstant.IDENTIFICATION_GD_METADATA)) {
                detailPropsKey = propName.substring(propName.indexOf(InspectSchemaConstant.IDENTIFICATION_GD_METADATA));
            }
            Set<String> detailPropNames = detailMap.computeIfAbsent(detailPropsKey, k -> new HashSet<>(8));
            // All fields of one type code, including enable, level and checkbox fields, land in
            // one set; checkFieldConvertToJsonFlag filters them later.
            detailPropNames.add(prop.getName());
        }
        return configMap;
    }

    /**
     * 新增时初始化创建组织和使用组织
     */
    private void initNewInspectSchemaField() {
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        // Loads the organisation of the current request from cache, parsing its id to Long.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(RequestContext.get().getOrgId()), "bos_org");
        dataEntity.set("createorg", dynamicObject);
        dataEntity.set("useorg", dynamicObject);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only enable fields trigger the follow-up updates, and the new value is taken from the
        // first changed row.
        if (name.contains(InspectSchemaConstant.FIELD_PREFIX_ENABLE)) {
            Boolean flag = (Boolean) e.getChangeSet()[0].getNewValue();
            enablePropertyChangeDetectionType(name, flag);
            enablePropertyChangeLevel(name, flag);
        }
    }

    /**
     * 是否启用属性改变引发的检测类型改变
     *
     * @param name
     * @param newValue
     */
    private void enablePropertyChangeDetectionType(String name, Boolean newValue) {
        int index = -1;
        // Uses the same marker order as getAllConfigMap; a name with neither marker leaves index
        // at -1, and the substring then throws.
        if (name.contains(InspectSchemaConstant.IDENTIFICATION_JS_METADATA)) {
            index = name.indexOf(InspectSchemaConstant.IDENTIFICATION_JS_METADATA);
        } else if (name.contains(InspectSchemaConstant.IDENTIFICATION_GD_METADATA)) {
            index = name.indexOf(InspectSchemaConstant.IDENTIFICATION_GD_METADATA);
        }
        // The same three-character key as getAllConfigMap, mapped back to the mapping value stored
        // in the detection type list.
        String typeNumber = name.substring(index, index + 3);
        String value = InspectSchemaConstant.PropertyMapping.getValueByNumber(typeNumber);
        String detectionType = (String) this.getModel().getValue(InspectSchemaConstant.FIELD_NAME_DETECTION_TYPE);
        // The field must hold a string; an empty one splits into one empty entry, which the filter
        // below removes.
        String[] detectionTypeArray = detectionType.split(",");
        List<String> detectionTypeList = new ArrayList<>(detectionTypeArray.length + 1);
        Collections.addAll(detectionTypeList, detectionTypeArray);
        // Containment is tested on the raw string, not on the split entries.
        if (newValue && !StringUtils.contains(detectionType, value)) {
            detectionTypeList.add(value);
        } else if (!newValue && StringUtils.contains(detectionType, value)) {
            DataEntityPropertyCollection properties = this.getModel().getDataEntityType().getProperties();
            // On disabling, the type stays while any alias-less enable field for the same type
            // number still reads true; the value is removed only when none is left.
            Optional<IDataEntityProperty> optional = properties.stream()
                    .filter(item -> StringUtils.contains(item.getName(), InspectSchemaConstant.FIELD_PREFIX_ENABLE + typeNumber)
                            && StringUtils.isEmpty(item.getAlias()))
                    .filter(item -> (Boolean) this.getModel().getValue(item.getName())).findAny();
            if (optional.isPresent()) {
                return;
            }
            detectionTypeList.remove(value);
        }
        if (detectionTypeList.isEmpty()) {
            this.getModel().setValue(InspectSchemaConstant.FIELD_NAME_DETECTION_TYPE, "");
            return;
        }
        // Entries must parse as integers; they are sorted numerically and joined, e.g. "3,1" after
        // enabling "2" becomes "1,2,3". The field is rewritten in sorted form even when neither
        // branch changed the list.
        String newDetectionType = detectionTypeList.stream()
                .filter(StringUtils::isNotEmpty)
                .sorted(Comparator.comparingInt(Integer::parseInt))
                .collect(Collectors.joining(","));
        this.getModel().setValue(InspectSchemaConstant.FIELD_NAME_DETECTION_TYPE, newDetectionType);
    }

    /**
     * 是否启用属性改变时级别字段改变
     *
     * @param name
     * @param flag
     */
    private void enablePropertyChangeLevel(String name, Boolean flag) {
        // Only enabling fills a default; disabling leaves the level as it is.
        if (flag) {
            String typeSuffix = "";
            if (name.contains(InspectSchemaConstant.IDENTIFICATION_JS_METADATA)) {
                typeSuffix = name.substring(name.indexOf(InspectSchemaConstant.IDENTIFICATION_JS_METADATA));
            } else if (name.contains(InspectSchemaConstant.IDENTIFICATION_GD_METADATA)) {
                typeSuffix = name.substring(name.indexOf(InspectSchemaConstant.IDENTIFICATION_GD_METADATA));
            }
            String levelFieldName = "eafc_level_" + typeSuffix;
            String value = (String) this.getModel().getValue(levelFieldName);
            // An existing level is kept, and only an empty one defaults to STRICT.
            if (StringUtils.isEmpty(value)) {
                this.getModel().setValue(levelFieldName, InspectSchemaConstant.ControlLevel.STRICT);
            }
        }
    }

}
