/*
 * Builds a tree of the fields of the entity whose key arrives as custom parameter CUS_TYPE_1, lets
 * the user pick one leaf, and returns that field's key and labels to the parent form. After data
 * binding, initTree asks getPropsList for simple, basedata and entry fields and turns each into a
 * top-level node. Basedata and entry nodes may get a second level of fields from the referenced
 * entity or the entry row. The finished tree is serialized into the page cache under the entity
 * key. A double-click or the return button reads the focused node, looks up its stored display
 * text in that cached copy, and sends the result back. If the chosen field is the bill number, the
 * result is parked in the cache until the user confirms.
 */
package kd.eafc.syset.formplugin.arcnumber;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.coderule.CodeRuleSysBizObject;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.eafc.common.constant.syset.EafcCustomArcnumberConstant;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 示例 数据对象字段树形显示
 *
 */
public class CustomCodeRuleAttrTreeEditPlugin extends AbstractFormPlugin implements ClickListener,TreeNodeClickListener{
    /**
     * Key of the tree control; initialize, initTree and returnRowDataToParent all fetch the same
     * control by it.
     */
    public static final String ATTRTREE = "eafc_attrtree";
    public static final String CURRENT_ROW = "currentRow";
    /**
     * Page-cache key holding the CUS_TYPE parameter, which getPropsList reads to decide whether
     * simple fields are filtered to dates.
     */
    private static final String ATTRIBUTETYPE = "attributetype";
    private static final String DISPLAYNAME = "displayname";
    private static final String ALIAS = "alias";
    /**
     * Map key for the entity id that a basedata field points to; initTree uses it to load that
     * entity's simple fields as child nodes.
     */
    private static final String DT_NAME = "dtName";
    /**
     * Key of the node label in the focus-node map returned by the tree state.
     */
    private static final String TEXT = "text"; // 节点值标识
    // 简单属性类型
    private static final int TEXT_TYPE = 4;
    // 基础资料类型
    private static final int BASEDATA_TYPE = 8;
    // 分录类型
    private static final int ENTRY_TYPE = 9;
    /**
     * 属性的显示名称，该值存放于data
     */
    private static final String DATA_MAP_DISPLAY_TEXT = "DATA_MAP_DISPLAY_TEXT";

    /**
     * Listeners are registered here, before any user event arrives, so clicks on the return button
     * and double-clicks on tree nodes reach this plugin.
     */
    @Override
    public void initialize() {
        // 注册事件
        this.addClickListeners(new String[] { "eafc_btnreturndata" });
        TreeView tree = this.getControl(ATTRTREE);
        tree.addTreeNodeClickListener(this);
        super.initialize();
    }

    @Override
    public void click(EventObject evt) {
        // The cast holds because the return button is the only control registered for clicks.
        Button btn = (Button)evt.getSource();

        if("eafc_btnreturndata".equalsIgnoreCase(btn.getKey())) {
            returnRowDataToParent();
        }

    }

    /**
     * A single click only moves focus; the selection is returned only by a double-click or the
     * return button.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent event) {

    }

    @Override
    public void treeNodeDoubleClick(TreeNodeEvent event) {
        // 双击节点，返回所选属性
        returnRowDataToParent();
    }


    /**
     * The tree is rebuilt from metadata each time data is bound, and the cached copy under the
     * entity key is overwritten to match.
     */
    @Override
    public void afterBindData(EventObject event) {
        // 初始化左树 获取当前对象属性
        initTree();

    }

    /**
     * 给树添加节点
     */
    private void initTree() {
        TreeView tree = this.getControl(ATTRTREE);
        // 对象类型
        String attributetype = (String)this.getView().getFormShowParameter().getCustomParam("CUS_TYPE");
        // 对象编码
        String dtName = (String)this.getView().getFormShowParameter()
            .getCustomParam("CUS_TYPE_1");
        // Appending "" stores the text "null" when CUS_TYPE is absent, so the later
        // get(ATTRIBUTETYPE).equals(...) in getPropsList never sees a null.
        getPageCache().put(ATTRIBUTETYPE,attributetype + "");
        // 是否来源于序列分段
        boolean fromSeqSegmen =
            this.getView().getFormShowParameter().getCustomParam("fromSeqSegmen") != null;

        // 业务对象属性
        TreeNode root = new TreeNode();
        // The root is given no id; only the nodes beneath it carry field keys.
        root.setText(ResManager.loadKDString("业务对象属性", "CodeRuleAttrTreeEditPlugin_0", "bos-coderule-formplugin",
            new Object[0]));
        List<TreeNode> children = new ArrayList<>();

        // 加载配置文本属性的子节点
        List<Map<String, Object>> propList = getPropsList(TEXT_TYPE, dtName);
        Iterator<Map<String, Object>> iter = null;
        if (CollectionUtils.isNotEmpty(propList)) {
            iter = propList.iterator();
            // When the fromSeqSegmen parameter is present, no simple fields are added. Basedata
            // nodes below are also left without a second level.
            if (!fromSeqSegmen) {
                while (iter.hasNext()) {
                    Map map = iter.next();
                    TreeNode node = new TreeNode();
                    Map<String, String> nodeDataMap = new HashMap();
                    nodeDataMap.put(DATA_MAP_DISPLAY_TEXT, (String)map.get(DISPLAYNAME));
                    node.setData(nodeDataMap);
                    node.setText(map.get(DISPLAYNAME) + " (" + map.get(ALIAS) + ")");
                    node.setId((String)map.get(ALIAS));
                    // 如果其包含子节点，则需要设置子节点
                    if (map.get(DT_NAME) != null && !fromSeqSegmen) {
                        intiSecTree(node, (String)map.get(DT_NAME));
                    }
                    // Parent id "0" marks a top-level field; returnRowDataToParent uses it to
                    // choose between a one-part and a two-part label.
                    node.setParentid("0");
                    children.add(node);
                }
            }
        }

        // 加载配置基础资料属性的子节点
        propList = getPropsList(BASEDATA_TYPE, dtName);
        if (CollectionUtils.isNotEmpty(propList)) {
            iter = propList.iterator();
            while (iter.hasNext()) {
                Map map = iter.next();
                TreeNode node = new TreeNode();
                Map<String, String> nodeDataMap = new HashMap();
                nodeDataMap.put(DATA_MAP_DISPLAY_TEXT, (String)map.get(DISPLAYNAME));
                node.setData(nodeDataMap);

                node.setText(map.get(DISPLAYNAME) + " (" + map.get(ALIAS) + ")");
                node.setId((String)map.get(ALIAS));
                // 如果其包含子节点，则需要设置子节点
                if (map.get(DT_NAME) != null && !fromSeqSegmen) {
                    intiSecTree(node, (String)map.get(DT_NAME));
                }
                node.setParentid("0");
                children.add(node);
            }
        }

        // 加载配置分录属性的子节点
        propList = getPropsList(ENTRY_TYPE, dtName);
        if (CollectionUtils.isNotEmpty(propList)) {
            iter = propList.iterator();
            while (iter.hasNext()) {
                Map map = iter.next();
                TreeNode node = new TreeNode();
                Map<String, String> nodeDataMap = new HashMap();
                nodeDataMap.put(DATA_MAP_DISPLAY_TEXT, (String)map.get(DISPLAYNAME));
                node.setData(nodeDataMap);

                node.setText(map.get(DISPLAYNAME) + " (" + map.get(ALIAS) + ")");
                node.setId((String)map.get(ALIAS));
                // 如果其包含子节点，则需要设置子节点
                if (map.get("dtEntrys") != null) {
                    // Entry nodes take their children from the simple-property list that
                    // getPropsList stored under dtEntrys, not from a second metadata lookup.
                    intiSecTree(node, (List<DynamicProperty>)map.get("dtEntrys"));
                }
                node.setParentid("0");
                children.add(node);
            }
        }

        root.setChildren(children);
        root.setIsOpened(true);
        // The serialized tree is the source returnRowDataToParent uses for each node's stored
        // display text.
        getPageCache().put(dtName, SerializationUtils.toJsonString(root));
        tree.addNode(root);
    }

    // 加载基础资料的文本属性
    private void intiSecTree(TreeNode parent, String dtName) {
        // The referenced basedata entity is read through getPropsList, so the same VAR_6 date
        // filter and the rule to skip fields without a display name apply here too.
        List<Map<String, Object>> propList = getPropsList(TEXT_TYPE, dtName);
        List<TreeNode> children = new ArrayList<>(8);
        if (CollectionUtils.isNotEmpty(propList)) {
            Iterator<Map<String, Object>> iter = propList.iterator();
            while (iter.hasNext()) {
                Map<String, Object> map = iter.next();
                TreeNode node = new TreeNode();
                Map<String, String> nodeDataMap = new HashMap();
                nodeDataMap.put(DATA_MAP_DISPLAY_TEXT, (String)map.get(DISPLAYNAME));
                node.setData(nodeDataMap);

                node.setText(map.get(DISPLAYNAME) + " (" + map.get(ALIAS) + ")");
                // A child id joins the parent key and field key with a dot. For example, parent
                // "customer" and field "name" give "customer.name", and that string is what gets
                // returned as valueatribute.
                node.setId(parent.getId() + "." + (String)map.get(ALIAS));
                node.setParentid(parent.getId());
                children.add(node);
            }
        }
        // Children are set even when the list is empty, so a basedata node with no fields still
        // gets an empty child list.
        parent.setChildren(children);
    }
    // 加载分录中的文本属性
    private void intiSecTree(TreeNode parent, List<DynamicProperty> properties) {
        List<TreeNode> children = new ArrayList<>(8);
        if (CollectionUtils.isNotEmpty(properties)) {
            IDataEntityProperty property = null;
            for (int i = 0; i < properties.size(); i++) {
                property = properties.get(i);
                TreeNode node = new TreeNode();
                String name = property.getName();
                LocaleString displayNameLocal = property.getDisplayName();
                // Fields without a display name are skipped, matching the filter getPropsList
                // applies to top-level fields.
                if (displayNameLocal == null) {
                    continue;
                }
                String displayname = displayNameLocal.getLocaleValue();
                Map<String, String> nodeDataMap = new HashMap();
                nodeDataMap.put(DATA_MAP_DISPLAY_TEXT, displayname);
                node.setData(nodeDataMap);

                node.setText(displayname + " (" + name + ")");
                node.setId(parent.getId() + "." + name);
                node.setParentid(parent.getId());
                children.add(node);
            }
        }
        parent.setChildren(children);
    }

    /**
     * Splits the CodeRuleSysBizObject values by key prefix. Keys starting with the operator key
     * plus "." go under an operator node, and those starting with the org-city key plus "." go
     * under an org-city node. Both nodes hang under parent id "0", and the org-city node is added
     * first.
     */
    private void buildSysTree(List<TreeNode> children) {
        String operator = CodeRuleSysBizObject.OPERATOR.getKey();
        String orgcity = CodeRuleSysBizObject.ORGCITY.getKey();

        TreeNode nodeOperator = new TreeNode("0", operator, CodeRuleSysBizObject.OPERATOR.getValue());
        TreeNode nodeOrgCity = new TreeNode("0", orgcity, CodeRuleSysBizObject.ORGCITY.getValue());

        String operatorKey = operator + ".";
        String orgcityKey = orgcity + ".";
        for (CodeRuleSysBizObject node : CodeRuleSysBizObject.values()) {
            if (node.getKey().startsWith(operatorKey)) {
                nodeOperator.addChild(new TreeNode(operator, node.getKey(), node.getValue()));
            } else if (node.getKey().startsWith(orgcityKey)) {
                nodeOrgCity.addChild(new TreeNode(orgcity, node.getKey(), node.getValue()));
            }
        }
        children.add(nodeOrgCity);
        children.add(nodeOperator);
    }

    private List<Map<String, Object>> getPropsList(int type, String dtName) {
        // The name of the current request language selects which localized display name is stored
        // for each field.
        String langName = RequestContext.get().getLang().name(); // 获取当前语言环境
        List<? extends DynamicProperty> propsList = null;
        switch (type) {
            case TEXT_TYPE:
                propsList = getTextProperties(dtName);
                break;
            case ENTRY_TYPE:
                propsList = getEntryProperties(dtName);
                break;
            case BASEDATA_TYPE:
                propsList = getBasedataProperties(dtName);
                break;
            default:
                // Only the three type constants reach the switch from the shown callers; any other
                // value returns null instead of a list.
                return null;
        }
        List<Map<String,Object>> returnList = new ArrayList<>(8);
        // 属性类型为VAR_6时，文本属性仅保留日期字段；无显示名称的字段跳过
        Iterator propsIterator=propsList.iterator();
        while(propsIterator.hasNext()) {
            DynamicProperty prop=(DynamicProperty)propsIterator.next();
            // When CUS_TYPE equals Attributetype.VAR_6, only DateTimeProp fields survive among
            // simple fields. Basedata and entry fields are not filtered this way.
            if(TEXT_TYPE==type&&getPageCache().get(ATTRIBUTETYPE).
                equals(EafcCustomArcnumberConstant.Attributetype.VAR_6.getValue())&&!(prop instanceof DateTimeProp)) {
                continue;
            }
            if(prop.getDisplayName()==null) {
                continue;
            }
            Map<String, Object> propValue = new HashMap<>();
            propValue.put(ALIAS, prop.getName());
            propValue.put(DISPLAYNAME, prop.getDisplayName().get(langName));
            if (prop instanceof BasedataProp) {
                // The referenced entity id lets initTree build a second tree level from that
                // entity.
                propValue.put(DT_NAME, ((BasedataProp)prop).getBaseEntityId());
            }else if(prop instanceof EntryProp) {
                // 对分录进一步处理，获取分录项类型，下一步需要获取其字段属性
                DataEntityPropertyCollection properties =((EntryProp)prop).getDynamicCollectionItemPropertyType().getProperties();
                propValue.put("dtEntrys", getTextProperties(properties));
            }
            returnList.add(propValue);
        }
        return returnList;
    }

    /**
     * 获取数据对象中定义的简单属性
     *
     * @param dtName 数据对象名
     */
    private List<DynamicSimpleProperty> getTextProperties(String dtName) {
        DataEntityPropertyCollection entitySet = getProperties(dtName);
        return getTextProperties(entitySet);
    }
    private static List<DynamicSimpleProperty> getTextProperties(DataEntityPropertyCollection entitySet){
        // The cast below assumes every returned simple property is a DynamicSimpleProperty; any
        // other implementation would throw ClassCastException.
        List<ISimpleProperty> simpleFileds = entitySet.getSimpleProperties(false);
        List<DynamicSimpleProperty> textProList = new ArrayList<>(simpleFileds.size());
        Iterator simpleIterator=simpleFileds.iterator();
        while(simpleIterator.hasNext()) {
            ISimpleProperty sproperty=(ISimpleProperty)simpleIterator.next();
            textProList.add((DynamicSimpleProperty)sproperty);
        }
        return textProList;
    }

    /**
     * 获取数据对象中定义的分录属性
     *
     * @param dtName 数据对象名
     */
    private List<EntryProp> getEntryProperties(String dtName) {
        List<EntryProp> entryProList = new ArrayList<>();
        DataEntityPropertyCollection entitySet = getProperties(dtName);
        // Only EntryProp instances among the collection properties are kept; other collection
        // properties are ignored.
        List<ICollectionProperty> collectionProperties = entitySet.getCollectionProperties(false);
        Iterator collectionIterator=collectionProperties.iterator();
        while(collectionIterator.hasNext()) {
            ICollectionProperty cproperty = (ICollectionProperty)collectionIterator.next();
            if (cproperty instanceof EntryProp) {
                entryProList.add((EntryProp)cproperty);
            }
        }
        return entryProList;
    }

    /**
     * 获取数据对象中定义的基础资料属性
     *
     * @param dtName 数据对象名
     */
    private List<BasedataProp> getBasedataProperties(String dtName) {
        List<BasedataProp> basedataProList = new ArrayList<>();
        DataEntityPropertyCollection entitySet = getProperties(dtName);
        // Only BasedataProp instances among the complex properties are kept; other complex fields
        // do not appear in the tree.
        List<IComplexProperty> complexFileds = entitySet.getComplexProperties(false);
        Iterator complexIterator=complexFileds.iterator();
        while(complexIterator.hasNext()) {
            IComplexProperty cproperty = (IComplexProperty)complexIterator.next();
            if (cproperty instanceof BasedataProp) {
                basedataProList.add((BasedataProp)cproperty);
            }
        }
        return basedataProList;
    }

    private DataEntityPropertyCollection getProperties(String dtName) {
        // An empty DynamicObject is created for the entity type, and its type is what supplies the
        // property collection.
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType(dtName);
        DynamicObject dynaObj = new DynamicObject(dt);
        DataEntityPropertyCollection entitySet = dynaObj.getDataEntityType().getProperties();
        return entitySet;
    }

    /**
     * 点击行，返回数据到上一个页面，显示数据
     */
    private void returnRowDataToParent() {
        Map<String, Object> returnData = new HashMap<>();
        TreeView tree = this.getControl(ATTRTREE);
        // The focus node is a plain map from the tree state; the cached tree is deserialized to
        // reach the data map that holds the display text.
        Map<String, Object> map = tree.getTreeState().getFocusNode();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String currentRow = (String)showParameter.getCustomParam("CUS_CURRENT_ROW");
        String dtName = (String)showParameter.getCustomParam("CUS_TYPE_1");
        String treeNodeStr = getPageCache().get(dtName);
        TreeNode cacheTreeNode = SerializationUtils.fromJsonString(treeNodeStr, TreeNode.class);

        if (map == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择业务对象属性!", "CodeRuleAttrTreeEditPlugin_1", "bos-coderule-formplugin",
                new Object[0]));
        } else {
            // The node is found in the cached tree by the focused id. If it is not found,
            // displayText stays null rather than failing.
            TreeNode focusNode=cacheTreeNode.getTreeNode((String)map.get("id"),6);
            Map<String, String> data = focusNode == null ? null : (Map<String,String>) focusNode.getData();
            String  displayText = data == null ? null : data.get(DATA_MAP_DISPLAY_TEXT);
            Object isParent = map.get("isParent");
            // Only leaf nodes are accepted. A node whose isParent flag is true or missing falls to
            // the "select a lower-level node" tip.
            if (isParent != null && !Boolean.parseBoolean(isParent.toString())) {
                String number = (String)map.get("id");
                returnData.put("valueatribute", number);
                returnData.put("CUS_CURRENT_ROW", currentRow);
                returnData.put("CUS_TYPE", showParameter.getCustomParam("CUS_TYPE"));
                // For a second-level node, the parent's label and display text are prefixed. For
                // example, parent "Customer (customer)" and child "Name (name)" give "Customer
                // (customer).Name (name)", and the display text becomes "Customer.Name".
                if (!"0".equals((String)map.get("parentid"))) {
                    TreeNode root = SerializationUtils.fromJsonString(getPageCache().get(dtName), TreeNode.class);
                    TreeNode node=root.getTreeNode((String)map.get("parentid"),2);
                    Map<String, String> childData = (Map<String,String>) node.getData();
                    returnData.put("valueatributeshow", node.getText() + "." + map.get(TEXT));
                    returnData.put("displayText", childData.get(DATA_MAP_DISPLAY_TEXT) + "." + displayText);
                } else {
                    returnData.put("valueatributeshow", map.get(TEXT));
                    returnData.put("displayText", displayText);
                }
                // Choosing the bill-number field shows a warning confirmation, and the data is
                // returned only through confirmCallBack. Other fields are returned and the form
                // closes at once.
                if (isBillNo(number,dtName)) {
                    this.getView().showConfirm(
                        String.format(ResManager.loadKDString("业务对象属性选择了“%s”，请确认是否继续。", "CodeRuleAttrTreeEditPlugin_3", "bos-coderule",
                            new Object[0]), map.get(TEXT)),
                        ResManager.loadKDString("说明：编码段中包含单据编号，在生成编号时可能会出现死循环，请慎重选择。",
                            "CodeRuleAttrTreeEditPlugin_4", "bos-coderule", new Object[0]),
                        MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener("choose_billno", this));
                    // The prepared result is cached under choose_billno_data because the
                    // confirmation answer arrives later, in a separate callback.
                    getPageCache().put("choose_billno_data", SerializationUtils.toJsonString(returnData));
                } else {
                    this.getView().returnDataToParent(returnData);
                    this.getView().close();
                }
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请选择下级节点", "CodeRuleAttrTreeEditPlugin_2", "bos-coderule-formplugin",
                    new Object[0]), 2000);
            }
        }

    }

    /**
     * Matches only when the chosen id equals the bill-number field key of a bill entity. Dotted
     * second-level ids and non-bill entities always give false.
     */
    private boolean isBillNo(String number, String dtName) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(dtName);
        if(mainEntityType instanceof BillEntityType) {
            BillEntityType billEntityType=(BillEntityType) mainEntityType;
            return StringUtils.equals(number, billEntityType.getBillNo());
        }
        return false;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent closedEvent) {
        super.confirmCallBack(closedEvent);
        // Data cached before the confirmation is returned and the form closed only for the
        // choose_billno callback with a Yes result. Any other answer leaves the form open.
        if (StringUtils.equals("choose_billno", closedEvent.getCallBackId()) && closedEvent.getResult() == MessageBoxResult.Yes) {
            String billNoData = getPageCache().get("choose_billno_data");
            this.getView().returnDataToParent(SerializationUtils.fromJsonString(billNoData, Map.class));
            this.getView().close();
        }
    }
}
