/*
 * Form plugin for a dialog that copies organizations read from bos_org_structure (left tree) into
 * an archive-organization hierarchy built from eafc_arc_org and eafc_org_structure (right tree).
 * Both trees are built when the form data is created, and their root nodes are kept in the page
 * cache under the tree keys; each handler reads the cached tree, changes it together with the
 * visible control, and writes it back. The go button copies selected left nodes under the single
 * checked right node, the back button removes checked right nodes, and dragging reparents nodes
 * within the right tree. Submit walks the cached right tree, deletes archive orgs that are no
 * longer in it, and saves new archive orgs and structure rows in one transaction before returning
 * "refresh" to the parent form.
 */
package kd.eafc.syset.formplugin.org;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.eafc.common.constant.syset.EafcArcOrgConstant;
import kd.eafc.common.constant.syset.EafcGeneralArchiveBaseConstant;
import kd.eafc.common.constant.syset.EafcOrgStructureConstant;
import kd.eafc.common.helper.ConfigHelper;
import kd.eafc.common.plugin.AbstractCommonFormPlugin;
import kd.eafc.common.util.EafcUtil;
import kd.eafc.common.util.QueryUtil;

public class OrgImportPlugin extends AbstractCommonFormPlugin implements TreeNodeCheckListener, TreeNodeDragListener, SearchEnterListener {
    private static final String LEFT_TREE = "left_tree";
    private static final String RIGHT_TREE = "right_tree";

    private static final String BTN_SUBMIT = "btn_submit";
    private static final String BTN_CANCEL = "btn_cancel";
    public static final String BTN_GO = "btngo";
    private static final String BTN_BACK = "btnback";

    /**
     * Page-cache key for the left tree's search hits; search() clears it, or "_resultlist" for the
     * right tree, when the entered text is blank.
     */
    private static final String LList = "llist";

    /**
     * Model field for the left tree's cascade checkbox; treeNodeCheck uses "checkchildright" for
     * the right tree, and getLeftSelectNode reads this one to decide whether a selected left node
     * brings its whole subtree.
     */
    private static final String CHECK_CHILD = "checkchild";
    /**
     * Depth limit passed to every getTreeNode lookup in this class.
     */
    private static final int MAXLEVEL = 20;
    /**
     * 提示框停留时间 2秒
     */
    public static final Integer SHOW_TIPNOTIFICATION_TIME = 2000;

    @Override
    public void registerListener(EventObject e) {
        //btn事件，按钮的id
        this.addClickListeners(new String[]{BTN_SUBMIT, BTN_CANCEL, BTN_GO, BTN_BACK});
        // Previous/next buttons for search hits; click() strips the "_l" or "_r" suffix to get the
        // shared action name.
        this.addClickListeners(new String[]{"searchbefore_l", "searchnext_l"});
        this.addClickListeners(new String[]{"searchbefore_r", "searchnext_r"});
        TreeView leftTreeView = this.getView().getControl(LEFT_TREE);
        leftTreeView.addTreeNodeCheckListener(this);
        Search sl = this.getControl("searchapleft");
        sl.addEnterListener(this);

        TreeView rightTreeView = this.getView().getControl(RIGHT_TREE);
        rightTreeView.addTreeNodeCheckListener(this);
        // Only the right tree gets a drag listener, so reparenting by drag happens there alone.
        rightTreeView.addTreeNodeDragListener(this);
        Search sr = this.getControl("searchapright");
        sr.addEnterListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The left tree is built first, then the right; the page-cache entries they leave are read
        // by every later handler.
        this.loadLeftTree();
        //初始化右边树
        this.initRightTree();
    }

    /**
     * Returns a new empty list, so no custom listener keys are supplied.
     */
    protected List<String> getListenerCustomKeys() {
        return new ArrayList<>();
    }

    @Override
    public void click(EventObject evt) {
        //btn点击事件
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case BTN_GO:
                TreeUtils.checkPermission("eafc_base", "eafc_arc_org", "14T/OYDZ1/DJ", "引入组织");
                goClick();
                break;
            case BTN_BACK:
                backClick();
                break;
            case BTN_SUBMIT:
                TreeUtils.checkPermission("eafc_base", "eafc_arc_org", "14T/OYDZ1/DJ", "引入组织");
                this.submitClick();
                break;
            case "searchbefore_l":
            case "searchnext_l":
                // key.substring(0, length - 2) turns "searchnext_l" into "searchnext", which
                // matches one of the two names passed alongside, so one helper serves both
                // directions and both trees.
                TreeUtils.getLeftOrRight(this.getPageCache(), this.getView(), key.substring(0, key.length() - 2), this.getControl(LEFT_TREE), new String[]{"searchbefore", "searchnext"}, LEFT_TREE);
                break;
            case "searchbefore_r":
            case "searchnext_r":
                TreeUtils.getLeftOrRight(this.getPageCache(), this.getView(), key.substring(0, key.length() - 2), this.getControl(RIGHT_TREE), new String[]{"searchbefore", "searchnext"}, RIGHT_TREE);
                break;
            default:
                break;

        }
    }

    @Override
    public void treeNodeCheck(TreeNodeCheckEvent event) {
        TreeView treeView = (TreeView) event.getSource();
        // Picks the cascade flag for the tree that fired the event: checkchild for the left tree,
        // checkchildright for the right one.
        Boolean checkChild = (Boolean) this.getModel().getValue(LEFT_TREE.equals(treeView.getKey()) ? CHECK_CHILD : "checkchildright");
        TreeNode root = TreeUtils.getCache(this.getPageCache(), treeView.getKey());
        // The node is looked up in the cached tree rather than the control, because the cached
        // TreeNode carries the children needed for cascading.
        TreeNode node = root.getTreeNode(event.getNodeId().toString(), MAXLEVEL);
        // With the flag off only the clicked node changes; with it on, the check or uncheck is
        // applied to its descendants as well.
        if (checkChild) {
            if (event.getChecked()) {
                TreeUtils.checkChilds(treeView, node);
            } else {
                TreeUtils.unCheckChilds(treeView, node);
            }
        }
    }

    /**
     * 初始化右边树
     */
    private void initRightTree() {
        TreeNode rootNode = TreeUtils.getROOT();
        TreeView treeRight = this.getView().getControl(RIGHT_TREE);
        // All structure rows are read once and scanned in buildRightTreeNode to find each archive
        // org's parent.
        DynamicObjectCollection queryStructDyObj = QueryServiceHelper.query("eafc_org_structure", "id,eafc_arcorg,eafc_arcorg_parent,number,name", new QFilter[]{});
        // Archive orgs are loaded with all fields and ordered by number; each becomes a node, and
        // findChildren links them under the root from getROOT by parent id.
        DynamicObject[] infos = BusinessDataServiceHelper.load("eafc_arc_org", EafcUtil.getAllFieldSql("eafc_arc_org"), null, "number");
        List<TreeNode> nodeList = new ArrayList<>(infos.length);
        for (DynamicObject ent : infos) {
            nodeList.add(this.buildRightTreeNode(ent, queryStructDyObj));
        }
        TreeUtils.findChildren(rootNode, nodeList);
        treeRight.addNode(rootNode);
        rootNode.setIsOpened(true);
        // This cached root is what goClick, backClick, the drag handler and submitClick later read
        // and change.
        TreeUtils.putCache(this.getPageCache(), RIGHT_TREE, rootNode);
    }

    /**
     * 构建右边树节点
     */
    private TreeNode buildRightTreeNode(DynamicObject obj, DynamicObjectCollection queryStructDyObj) {
        TreeNode node = new TreeNode();
        String number = obj.getString("number");
        String name = obj.getString("name");
        node.setId(obj.getString("id"));
        // When fpy_parent_arcorg is not a loaded object, the structure row whose eafc_arcorg
        // equals this org's id supplies eafc_arcorg_parent, and the raw fpy_parent_arcorg string
        // is used only if no row matches; when it is an object, its id is used directly.
        if (!(obj.get("fpy_parent_arcorg") instanceof DynamicObject)) {
            for (int i = 0; i < queryStructDyObj.size(); i++) {
                if (queryStructDyObj.get(i).get("eafc_arcorg").equals(obj.get("id"))) {
                    node.setParentid(queryStructDyObj.get(i).get("eafc_arcorg_parent").toString());
                    break;
                }
            }
            if (node.getParentid() == null) {
                node.setParentid(obj.getString("fpy_parent_arcorg"));
            }
        } else {
            node.setParentid(obj.getDynamicObject("fpy_parent_arcorg").getString("id"));
        }
        // Text joins number and name with an underscore, e.g. number "100" and name "Sales" give
        // "100_Sales"; the node data keeps id, number, name and status as strings for later
        // lookups.
        node.setText(number + "_" + name);
        Map<String, String> data = new HashMap<>();
        data.put("id", node.getId());
        data.put("number", number);
        data.put("name", name);
        data.put("status", obj.getString("status"));
        node.setData(data);
        return node;
    }

    /**
     * 返回按钮事件
     */
    public void backClick() {
        TreeView rightTreeView = this.getView().getControl(RIGHT_TREE);
        List<String> checkedNodeIds = rightTreeView.getTreeState().getCheckedNodeIds();
        // Works on checked nodes of the right tree, whereas goClick reads the selected nodes of
        // the left tree.
        if (CollectionUtils.isEmpty(checkedNodeIds)) {
            this.getView().showTipNotification("请选择右树节点。", SHOW_TIPNOTIFICATION_TIME);
            return;
        }
        TreeNode rightRoot = TreeUtils.getCache(this.getPageCache(), RIGHT_TREE);
        // Every checked node is validated before any is removed, so a selection that includes the
        // root removes nothing.
        for (String checkedNodeId : checkedNodeIds) {
            TreeNode focusNode = rightRoot.getTreeNode(checkedNodeId, MAXLEVEL);
            if (rightRoot.getId().equals(focusNode.getId())) {
                this.getView().showErrorNotification("当前选中组织为根组织，不能左移删除");
                return;
            }
        }
        // The view and the cached tree are both changed and the cache is written back; at submit,
        // existing archive orgs missing from the cached tree are deleted.
        rightTreeView.deleteNodes(checkedNodeIds);
        for (String checkedNodeId : checkedNodeIds) {
            rightRoot.deleteChildNode(checkedNodeId);
        }
        TreeUtils.putCache(this.getPageCache(), RIGHT_TREE, rightRoot);
        // Clicking the root afterwards moves focus away from the removed nodes.
        rightTreeView.treeNodeClick(null, rightRoot.getId());
    }

    /**
     * 前移按钮事件
     */
    public void goClick() {
        TreeView leftTreeView = this.getView().getControl(LEFT_TREE);
        final List<String> selectIds = leftTreeView.getTreeState().getSelectedNodeId();
        // The "root" id is dropped, so selecting only the top of the left tree counts as no
        // selection.
        if (!selectIds.isEmpty()) {
            selectIds.remove("root");
        }
        if (selectIds.isEmpty()) {
            this.getView().showTipNotification("请选择左树节点。", SHOW_TIPNOTIFICATION_TIME);
            return;
        }
        //右边树节点
        TreeView rightTreeView = this.getView().getControl(RIGHT_TREE);
        final List<String> checkedNodeIds = rightTreeView.getTreeState().getCheckedNodeIds();
        // Exactly one right node must be checked because it becomes the parent of every copied
        // subtree.
        if (checkedNodeIds.size() != 1) {
            this.getView().showTipNotification("请选择一个右树节点。", SHOW_TIPNOTIFICATION_TIME);
            return;
        }
        TreeNode rightRoot = TreeUtils.getCache(this.getPageCache(), RIGHT_TREE);
        TreeNode focusNode = rightRoot.getTreeNode(checkedNodeIds.get(0), MAXLEVEL);
        // The returned nodes are the top-level copies, with their parent id already set to the
        // focus node's id; they are added to the control and to the cached focus node, and the
        // cache is then written back.
        List<TreeNode> selectList = this.getLeftSelectNode(checkedNodeIds.get(0));
        rightTreeView.addNodes(selectList);
        focusNode.addChildren(selectList);
        TreeUtils.putCache(this.getPageCache(), RIGHT_TREE, rightRoot);
    }

    /**
     * 保存右树中的档案组织及组织结构
     */
    public void submitClick() {
        TreeNode rightRoot = TreeUtils.getCache(this.getPageCache(), RIGHT_TREE);
        // Ids of every node now in the right tree; existing archive orgs whose id is absent are
        // deleted below, e.g. existing ids {10, 11, 12} with 10 and 12 in the tree delete 11.
        List<String> rightNodeIds = TreeUtils.getNodeIdList(rightRoot);
        // 查询通用档案数据
        Map<Object, DynamicObject> generalOldMap = QueryUtil.loadToMapIgnore(
                new QFilter("enable", "=", EafcGeneralArchiveBaseConstant.Enable.VAR_1.getValue()).toArray(),
                "eafc_general_archive_base", "number,eafc_org", "eafc_org.id");
        Map<String, DynamicObject> existsOrgMap = this.queryExistsOrg();
        List<String> existOrgIds = new ArrayList<>(existsOrgMap.keySet());
        List<String> deleteOrgIds = existOrgIds.stream().filter(o -> !rightNodeIds.contains(o)).collect(Collectors.toList());
        // 删除与保存在同一事务中，任一保存失败时一并回滚
        try (TXHandle txHandle = TX.required()) {
            if (!CollectionUtils.isEmpty(deleteOrgIds)) {
                // The delete operation is given numeric ids, so the String keys from
                // queryExistsOrg are parsed back to Long.
                OperationResult rs = OperationServiceHelper.executeOperate("delete", "eafc_arc_org", deleteOrgIds.stream().map(Long::parseLong).toArray(), OperateOption.create());
                if (!rs.isSuccess()) {
                    txHandle.markRollback();
                    this.getView().showOperationResult(rs);
                    return;
                }
            }
            // Structure rows keyed by archive org id, plus cached archive and platform orgs keyed
            // by primary key; parseSaveData reads these maps and adds each new org and structure
            // row so that children can find their parent.
            Map<Object, DynamicObject> arcStructMap = QueryUtil.loadToMap(new QFilter[]{}, "eafc_org_structure", "id,eafc_arcorg,eafc_fullnumber,eafc_fullname,eafc_fullfid", "eafc_arcorg");
            Map<Object, DynamicObject> arcOrgMap = BusinessDataServiceHelper.loadFromCache(EntityMetadataCache.getDataEntityType("eafc_arc_org"), (QFilter[]) null);
            Map<Object, DynamicObject> orgMap = BusinessDataServiceHelper.loadFromCache(EntityMetadataCache.getDataEntityType("bos_org"), (QFilter[]) null);
            List<DynamicObject> insertList = new ArrayList<>();
            List<DynamicObject> insertStructList = new ArrayList<>();
            // The walk starts at level 0 with the root and no parent; the root itself is never
            // turned into a record.
            LevelTreeNode levelTreeNode = new LevelTreeNode(0L, rightRoot);
            parseSaveData(insertList, insertStructList, levelTreeNode, null, existsOrgMap, rightRoot, arcStructMap, arcOrgMap, orgMap);

            // 查看是否所有组织都同步为通用档案的参数设置
            boolean isAllGeneral = false;
            // The config value is compared with "true" ignoring case; any other value leaves
            // isAllGeneral false.
            String isAllGeneralStr = ConfigHelper.getValue("PARAMS_ARCHIVERECORD_SYNC_ALL_GENERAL_ORG");
            if(Boolean.TRUE.toString().equalsIgnoreCase(isAllGeneralStr)) {
                isAllGeneral = true;
            }

            // Copied into an effectively final local so the lambda below can read it.
            boolean isAllGeneralFinal = isAllGeneral;
            insertList.forEach(newOrg -> {
                DynamicObject tmpOrg = newOrg.getDynamicObject("eafc_orgfield");
                Boolean isAccounting = tmpOrg.getBoolean("fisaccounting");
                // Accounting orgs, or every org when the config flag is on, get type VAR_2 and, if
                // an enabled general archive exists for the same platform org id, its number; all
                // others get VAR_1, replacing what parseSaveData set for eafc_type.
                if (isAccounting || isAllGeneralFinal) {
                    newOrg.set("eafc_type", EafcArcOrgConstant.Type.VAR_2.getValue());
                    DynamicObject generalOld = generalOldMap.get(tmpOrg.getLong("id"));
                    if (generalOld!=null) {
                        newOrg.set("eafc_general_num", generalOld.getString("number"));
                    }
                }else {
                    newOrg.set("eafc_type", EafcArcOrgConstant.Type.VAR_1.getValue());
                }
            });

            // Structure rows are saved before the archive orgs, and each save is skipped when its
            // list is empty.
            if (!insertStructList.isEmpty()) {
                OperationResult rs = SaveServiceHelper.saveOperate("save", "eafc_org_structure", insertStructList.toArray(new DynamicObject[0]), OperateOption.create());
                if (!rs.isSuccess()) {
                    txHandle.markRollback();
                    this.getView().showOperationResult(rs);
                    return;
                }
            }
            if (!insertList.isEmpty()) {
                OperateOption option = OperateOption.create();
                option.setVariableValue("EAFC_IS_SYNC_ORG", String.valueOf(true));
                option.setVariableValue("import_org", String.valueOf(true));
                option.setVariableValue("batchimport", String.valueOf(false));
                OperationResult rs = SaveServiceHelper.saveOperate("save", "eafc_arc_org", insertList.toArray(new DynamicObject[0]), option);
                if (!rs.isSuccess()) {
                    txHandle.markRollback();
                    this.getView().showOperationResult(rs);
                    return;
                }
            }
        }
        // Reached only when no step returned early; the parent form receives "refresh" before this
        // dialog closes.
        this.getView().returnDataToParent("refresh");
        this.getView().close();
    }

    /**
     * 递归获取树的层级，并构造成arcOrg对象列表
     */
    public static void parseSaveData(List<DynamicObject> dataList, List<DynamicObject> insertStructList, LevelTreeNode levelTreeNode, LevelTreeNode parentNode, Map<String, DynamicObject> existsOrgMap, TreeNode rightRoot, Map<Object, DynamicObject> arcStructMap, Map<Object, DynamicObject> arcOrgMap, Map<Object, DynamicObject> orgMap) {
        // Pre-order walk: a node is handled before its children, which matters because a new child
        // looks up its parent's archive org and structure row in arcOrgMap and arcStructMap,
        // entries that are added when the parent is handled.
        TreeNode node = levelTreeNode.getTreeNode();
        // Skips the root and any node whose id is already an archive org, so only orgs copied from
        // the left tree become records; the descendants of skipped nodes are still visited.
        if (!node.getId().equals(rightRoot.getId()) && !arcOrgMap.containsKey(Long.parseLong(node.getId()))) {
            String parentid = parentNode.getTreeNode().getId();
            DynamicObject parentStruct = arcStructMap.get(Long.parseLong(parentid));
            DynamicObject parentArcOrg = arcOrgMap.get(Long.parseLong(parentid));
            Map<String, String> data = (Map<String, String>) node.getData();
            DynamicObject arcOrg = existsOrgMap.get(node.getId());
            // A node without a name is skipped, and since this returns before the child loop, its
            // subtree is not visited either.
            if (StringUtils.isBlank(data.get("name"))) {
                return;
            }
            // An org already in existsOrgMap only has its parent set to the node's parent id;
            // otherwise a new archive org and its structure row are built.
            if (arcOrg != null) {
                arcOrg.set("fpy_parent_arcorg", node.getParentid());
            } else {
                arcOrg = BusinessDataServiceHelper.newDynamicObject("eafc_arc_org");
                arcOrg.set("id", ORM.create().genLongId("eafc_arc_org"));
                arcOrg.set("number", data.get("number"));
                arcOrg.set("name", data.get("name"));
                arcOrg.set("eafc_type", data.get("1"));
                // The left node's id is the platform org id, so it fetches the bos_org record
                // linked as eafc_orgfield, whose number also becomes eafc_arcnumber.
                arcOrg.set("eafc_orgfield", orgMap.get(Long.valueOf(data.get("id"))));
                arcOrg.set("status", EafcArcOrgConstant.Status.VAR_C.getValue());
                arcOrg.set("createtime", new Date());
                arcOrg.set("modifytime", new Date());
                arcOrg.set("creator", RequestContext.get().getCurrUserId());
                arcOrg.set("enable", EafcArcOrgConstant.Enable.VAR_1.getValue());
                arcOrg.set("eafc_data_source", "1");
                arcOrg.set("fpy_parent_arcorg", parentArcOrg);
                arcOrg.set("eafc_arcnumber", orgMap.get(Long.valueOf(data.get("id")))
                        .getString("number"));
                DynamicObject structureObj = new DynamicObject(EafcOrgStructureConstant.DT);
                structureObj.set("id", ORM.create().genLongId(EafcOrgStructureConstant.DT));
                structureObj.set("name", data.get("name"));
                structureObj.set("number", data.get("number"));
                structureObj.set("eafc_arcorg", arcOrg.getPkValue());
                // The leaf flag follows the node's children at save time: "1" with none, "0"
                // otherwise.
                if (CollectionUtils.isEmpty(node.getChildren()))
                    structureObj.set("eafc_isleaf", "1");
                else
                    structureObj.set("eafc_isleaf", "0");
                structureObj.set("eafc_arcorg_parent", parentArcOrg.get("id"));
                // Full paths extend the parent's with "!" separators, e.g. parent full number
                // "100!110" and number "111" give "100!110!111"; full ids and full names are built
                // the same way.
                structureObj.set("eafc_fullnumber", parentStruct.getString("eafc_fullnumber") + "!" + arcOrg.getString("number"));
                structureObj.set("eafc_fullfid", parentStruct.getString("eafc_fullfid") + "!" + arcOrg.getString("id"));
                structureObj.set("eafc_fullname", parentStruct.getString("eafc_fullname") + "!" + arcOrg.getString("name"));
                insertStructList.add(structureObj);
                // Registering the new records under the node id lets this node's children resolve
                // it as their parent.
                arcOrgMap.put(Long.parseLong(node.getId()), arcOrg);
                arcStructMap.put(Long.parseLong(node.getId()), structureObj);
            }
            // Both updated and new orgs are added to dataList, but only new ones add a structure
            // row.
            dataList.add(arcOrg);
        }
        if (!CollectionUtils.isEmpty(node.getChildren())) {
            for (TreeNode child : node.getChildren()) {
                // Each child is one level deeper than its parent, and LevelTreeNode carries that
                // level.
                LevelTreeNode levelChild = new LevelTreeNode(levelTreeNode.getLevel() + 1L, child);
                parseSaveData(dataList, insertStructList, levelChild, levelTreeNode, existsOrgMap, rightRoot, arcStructMap, arcOrgMap, orgMap);
            }
        }
    }

    /**
     * 获取左树选择的组织节点
     */
    private List<TreeNode> getLeftSelectNode(final String rightFocusId) {
        TreeView leftTreeView = this.getView().getControl(LEFT_TREE);
        TreeNode leftRoot = TreeUtils.getCache(this.getPageCache(), LEFT_TREE);
        List<String> selectIds = leftTreeView.getTreeState().getSelectedNodeId();
        // Numbers already in the right tree; selected orgs whose number is among them are counted
        // and skipped.
        List<String> existsNumList = TreeUtils.getNodeNumList(TreeUtils.getCache(this.getPageCache(), RIGHT_TREE));
        Boolean checkChild = (Boolean) this.getModel().getValue(CHECK_CHILD);
        List<String> longNumberList = new ArrayList<>();
        List<TreeNode> treeNodeList = new ArrayList<>();
        int existsSize = 0;
        for (String nodeId : selectIds) {
            TreeNode treeNode = leftRoot.getTreeNode(nodeId, MAXLEVEL);
            Map<String, String> data = (Map<String, String>) treeNode.getData();
            String orgNum = data.get("number");
            if (existsNumList.contains(orgNum)) {
                existsSize++;
                continue;
            }
            // Without cascade only the selected node is copied; with cascade its whole subtree is
            // copied, skipping numbers already on the right and long numbers already collected, so
            // overlapping selections do not add a node twice.
            if (!checkChild) {
                longNumberList.add(treeNode.getLongNumber());
                treeNodeList.add(TreeUtils.copyNode(treeNode));
            } else {
                List<TreeNode> subList = TreeUtils.getNodeList(treeNode);
                for (TreeNode node : subList) {
                    Map<String, String> subData = (Map<String, String>) node.getData();
                    String subOrgNum = subData.get("number");
                    if (!existsNumList.contains(subOrgNum) && !longNumberList.contains(node.getLongNumber())) {
                        longNumberList.add(node.getLongNumber());
                        treeNodeList.add(TreeUtils.copyNode(node));
                    }
                }
            }
        }
        // Thrown only when every selected node was skipped as already present; a partly duplicate
        // selection goes ahead with the rest.
        if (selectIds.size() == existsSize) {
            throw new KDBizException("当前所选组织已全部加入到右边节点，请重新选择");
        }
        // Copies get new parent ids from their long numbers, pointing to the nearest ancestor that
        // is also being copied, or "" when there is none.
        Map<String, String> parentIdMap = this.getParentIdMap(longNumberList);
        for (TreeNode treeNode : treeNodeList) {
            treeNode.setParentid(parentIdMap.get(treeNode.getId()));
        }
        // Nodes without a copied parent become roots; their children are attached from the same
        // list, and the roots are hung under the right focus node.
        List<TreeNode> roots = TreeUtils.findRoot(treeNodeList);
        for (TreeNode root : roots) {
            TreeUtils.findChildren(root, treeNodeList);
            root.setParentid(rightFocusId);
        }
        return roots;
    }

    /**
     * 根据longNumberList长编码获取父编码信息
     */
    private Map<String, String> getParentIdMap(List<String> longNumberList) {
        Map<String, String> parentIdMap = new HashMap<>(16);
        for (String longNum : longNumberList) {
            String id = longNum;
            int index = longNum.lastIndexOf('.');
            // A long number without a dot is its own id, and index -1 skips the loop, leaving the
            // parent as "".
            if (index >= 0) {
                id = longNum.substring(index + 1);
            }
            String parent = "";
            while (index >= 0) {
                String sub = longNum.substring(0, index);
                if (!longNumberList.contains(sub)) {
                    index = sub.lastIndexOf('.');
                    continue;
                }
                int subIndex = sub.lastIndexOf('.');
                // A matching prefix that has no dot is taken whole as the parent id.
                if (subIndex <= 0) {
                    parent = sub;
                } else {
                    parent = sub.substring(subIndex + 1);
                }
                break;
            }
            parentIdMap.put(id, parent);
        }
        return parentIdMap;
    }

    /**
     * 查询档案库数据
     */
    private Map<String, DynamicObject> queryExistsOrg() {
        // Loads every archive org in two steps: the ids are read through a data set, then the full
        // objects are loaded by those ids.
        try (DataSet ds = ORM.create().queryDataSet("BusinessDataServiceHelper.load", "eafc_arc_org", "id", null)) {
            List<Object> idList = new ArrayList<>();
            ds.forEach(row -> idList.add(row.get(0)));
            DynamicObject[] orgList = BusinessDataServiceHelper.load(idList.toArray(), EntityMetadataCache.getDataEntityType("eafc_arc_org"));
            // Keyed by id as a String so submitClick can compare the keys with tree node ids; on a
            // duplicate key the later object wins.
            return Stream.of(orgList).collect(Collectors.toMap(k -> k.getString("id"), v -> v, (v1, v2) -> v2));
        }
    }

    /**
     * 加载左树
     */
    private void loadLeftTree() {
        List<TreeNode> nodeList = new ArrayList<>();
        QFilter qFilter = new QFilter("1", "=", 1);
        Set<Long> ids = new HashSet<>();
        // Rows come ordered by level, then org number, and an org that appears in several rows is
        // kept only from its first row, so the row with the smallest level value decides its
        // parent.
        try (DataSet ds = QueryServiceHelper.queryDataSet(OrgViewServiceHelper.class.getName(), "bos_org_structure", "org.id, org.number, org.name, parent.id, level, view.treetype", qFilter.toArray(), "level,org.number")) {
            for (Row row : ds) {
                TreeNode leftNode = new TreeNode();
                Long orgId = row.getLong("org.id");
                if (ids.contains(orgId)) {
                    continue;
                }
                ids.add(orgId);
                leftNode.setId(orgId.toString());
                leftNode.setParentid(row.getLong("parent.id").toString());
                // The long number starts as the id alone; getParentIdMap later splits long numbers
                // on '.'.
                leftNode.setLongNumber(leftNode.getId());
                leftNode.setText(row.getString("org.number") + " " + row.getString("org.name"));
                Map<String, String> data = Maps.newHashMapWithExpectedSize(8);
                // Node data holds an isNew flag plus name, number, id and level as strings;
                // getLeftSelectNode reads the number, and parseSaveData reads the id, name and
                // number.
                data.put("isNew", "1");
                data.put("name", row.getString("org.name"));
                data.put("number", row.getString("org.number"));
                data.put("id", row.getLong("org.id").toString());
                data.put("level", row.getString("level"));
                leftNode.setData(data);
                nodeList.add(leftNode);
            }
        }
        TreeView treeLeftView = this.getView().getControl(LEFT_TREE);
        // Given the page cache so that the left root can later be read back under LEFT_TREE by
        // getLeftSelectNode and treeNodeCheck.
        TreeUtils.build(treeLeftView, nodeList, this.getPageCache(), false);
    }

    /**
     * 树节点拖动事件
     */
    @Override
    public void treeNodeDragged(TreeNodeDragEvent event) {
        if (event == null) {
            return;
        }
        String toParentId = event.getToParentId().toString();
        String fromParentId = event.getFromParentId().toString();
        // A drop within the same parent is ignored, so only reparenting is handled.
        if (toParentId.equals(fromParentId)) {
            return;
        }
        TreeNode root = TreeUtils.getCache(this.getPageCache(), RIGHT_TREE);
        String nodeId = event.getNodeId().toString();
        TreeNode currNode = root.getTreeNode(nodeId, MAXLEVEL);
        if (currNode == null) {
            return;
        }
        List<String> childList = TreeUtils.getChildIdList(currNode);
        // A node may not be dropped under one of its own descendants, which would form a cycle.
        if (childList.contains(toParentId)) {
            return;
        }
        currNode.setParentid(toParentId);
        TreeView rightTreeView = this.getView().getControl(RIGHT_TREE);
        // The control node is removed and added again with the new parent id so that the view
        // shows it under the target.
        rightTreeView.deleteNode(currNode.getId());
        rightTreeView.addNode(currNode);
        TreeNode toNode = root.getTreeNode(toParentId, MAXLEVEL);
        TreeNode fromNode = root.getTreeNode(fromParentId, MAXLEVEL);
        // The cached tree is updated as well: the node leaves its old parent, or the root when the
        // old parent is not found in the cache, and joins the new parent if that is found; the
        // cache is then written back for submitClick.
        if (fromNode != null)
            fromNode.deleteChildNode(nodeId);
        else {
            root.deleteChildNode(nodeId);
        }
        if (toNode != null) {
            toNode.addChild(currNode);
        }
        TreeUtils.putCache(this.getPageCache(), RIGHT_TREE, root);
    }

    @Override
    public void search(SearchEnterEvent event) {
        Search search = (Search) event.getSource();
        // The key of the search control decides which tree and which cache entry the search uses.
        boolean leftSearch = "searchapleft".equals(search.getKey());
        String text = event.getText();
        if (StringUtils.isNotBlank(text)) {
            String control = leftSearch ? LEFT_TREE : RIGHT_TREE;
            // The text is lower-cased and trimmed before searching.
            TreeUtils.searchMember(text.toLowerCase().trim(), leftSearch, this.getView(), this.getPageCache(), this.getView().getControl(control), control);
        } else {
            // Blank input clears the stored hit list for that tree and prompts for a number or
            // name.
            this.getPageCache().put(leftSearch ? LList : "_resultlist", null);
            this.getView().showTipNotification("请输入编码或名称后按回车键。", SHOW_TIPNOTIFICATION_TIME);
        }
    }
}
