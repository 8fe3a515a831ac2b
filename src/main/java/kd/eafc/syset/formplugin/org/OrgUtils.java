/*
 * Builds the organization hierarchy shown in form tree controls from two sources: the platform's
 * default org structure and the EAFC archive org tables. queryOrgStruct loads structure rows and
 * turns each one into a TreeNode through genTreeNodeMap and genTree. It caches two JSON strings
 * for 600: an id-to-node map and a parent-id-to-child-ids map. getOrgStruct and getChildIdMap read
 * those caches and call queryOrgStruct when they are blank. getStructChild expands an id through
 * the child map, and the EAFC methods build a rooted tree or an ancestor-path map that setTreeView
 * or setTreeViewOld then load into a form's TreeView.
 */
package kd.eafc.syset.formplugin.org;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.org.utils.OrgTreeUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.eafc.common.constant.bos.CommonConst;
import kd.eafc.common.util.QueryUtil;
import kd.eafc.common.util.TreeNodeUtil;
import kd.eafc.common.util.CacheHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 组织结构工具类
 */
public class OrgUtils {
	private static final Log log = LogFactory.getLog(OrgUtils.class);
	/**
	 * Cache key for the JSON id-to-TreeNode map written by queryOrgStruct.
	 */
	private static final String ORG_STRUCT_CACHE = "org_struct";
	/**
	 * Cache key for the JSON parent-id-to-child-id-array map written in the same queryOrgStruct
	 * pass, so both caches are rebuilt together.
	 */
	private static final String ORG_STRUCT_CHILD_ID_CACHE = "org_struct_child_id_cache";
	/**
	 * Cache key for the ancestor-path map built by queryEafcOrgStructOld.
	 */
	private static final String EAFC_ORG_STRUCT_CACHE = "eafc_org_struct";

	/**
	 * 获取组织结构，包含所有当前（默认）组织结构体系， key为组织id，格式Map<String, TreeNode>
	 * 
	 * @return
	 */
	public static Map<String, TreeNode> getOrgStruct() {
		String orgStruct = CacheHelper.get(ORG_STRUCT_CACHE);
		if (StringUtils.isBlank(orgStruct)) {
			// 没有缓存的先从表里取值
			return queryOrgStruct();
		}
		// Nodes parsed from cache carry only the fields stored in the JSON; parent-child links are
		// not rebuilt here.
		return jsonToTreeNodeMap(orgStruct);
	}

	/**
	 * 获取所有组织的子组织id列表
	 * 
	 * @return
	 */
	public static Map<Long, List<Long>> getChildIdMap() {
		String childIds = CacheHelper.get(ORG_STRUCT_CHILD_ID_CACHE);
		if (StringUtils.isBlank(childIds)) { // 没有缓存的先从表里取值
			// queryOrgStruct is called only for its side effect of refilling both caches; the
			// child-id string is then read back from the cache.
			queryOrgStruct();
			childIds = CacheHelper.get(ORG_STRUCT_CHILD_ID_CACHE);
		}
		Map<Long, List<Long>> childIdsMap = Maps.newHashMap();
		JSONObject json = JSONObject.parseObject(childIds, JSONObject.class);
		for (Entry<String, Object> entry : json.entrySet()) {
			JSONArray ids = (JSONArray) entry.getValue();
			// JSON keys are strings and array items may be strings or numbers, so both are
			// converted with Long.parseLong.
			List<Long> idList = ids.stream().map(v -> Long.parseLong(v.toString())).collect(Collectors.toList());
			childIdsMap.put(Long.parseLong(entry.getKey()), idList);
		}
		return childIdsMap;
	}

	/**
	 * 查询出所有组织的结构关系
	 * 
	 * @return
	 */
	public static Map<String, TreeNode> queryOrgStruct() {
		Map<String, TreeNode> treeMap = Maps.newHashMap();
		DynamicObject[] orgStructCol = getOrgStructCol();
		JSONObject childIds = new JSONObject();
		for (DynamicObject org : orgStructCol) {
			// genTreeNodeMap sets parentid to 0 when a row has no parent, so top-level orgs are
			// grouped under the key "0" in childIds.
			Map<String, Object> genTreeNodeMap = OrgUtils.genTreeNodeMap(org);
			TreeNode genTreeNode = OrgUtils.genTree(genTreeNodeMap);
			// 父子关系
			treeMap.putIfAbsent(genTreeNode.getId(), genTreeNode);
			// 当前id的子节点列表
			String pId = genTreeNode.getParentid();
			JSONArray childId = childIds.getJSONArray(pId);
			if (childId == null) {
				childId = new JSONArray();
				childIds.put(pId, childId);
			}
			childId.add(genTreeNode.getId());
		}

		// Both caches use the same 600 lifetime so the node map and the child map describe the
		// same load.
		CacheHelper.put(ORG_STRUCT_CACHE, JSONObject.toJSONString(treeMap), 600);// 缓存组织关系结构
		CacheHelper.put(ORG_STRUCT_CHILD_ID_CACHE, childIds.toJSONString(), 600);// 缓存child关系
		return treeMap;
	}

	// 获取组织结构
	private static DynamicObject[] getOrgStructCol() {
		// Restricts rows to views of tree type 15 that are marked default, and to orgs that are
		// enabled and not frozen; rows failing any filter never appear in either cache.
		QFilter viewFilter = new QFilter("view.treetype", "=", "15");
		viewFilter = viewFilter.and(new QFilter("view.isdefault", "=", true));
		QFilter orgEnableFilter = new QFilter("org.enable", "=", true);
		viewFilter = viewFilter.and(orgEnableFilter);
		QFilter freezeFilter = new QFilter("isfreeze", "=", false);
		viewFilter = viewFilter.and(freezeFilter);

		String sortFields = OrgUnitServiceHelper.getOrgStructureSortFields();
		QFilter[] filters = {viewFilter};
		DynamicObject[] orgStructCol = BusinessDataServiceHelper.load("bos_org_structure", OrgUtils.getTreeNodeFields(),
				filters, sortFields);
		return orgStructCol;
	}

	public static String getTreeNodeFields() {
		// The name and number aliases match the fields genTreeNodeMap reads from the org object.
		String selectFields =
				"view,org,org.name name,org.number number,parent,level,longnumber,isleaf,isfreeze,isctrlunit";

		return selectFields;
	}

	/**
	 * 使用EAFC自己的组织节点数据初始化树节点
	 * 
	 * @param view
	 * @param eafcTreeName
	 */
	public static void initEafcOrg(IFormView view, String eafcTreeName) {
		// 获取节点将要显示的节点集合
		TreeNode orgTree = queryEafcOrgStruct(true);
		setTreeView(view, eafcTreeName, orgTree);
	}

	/**
	 * 获取包含子组织的ID列表
	 * 
	 * @param id
	 * @param includeChild
	 * @return
	 */
	public static Set<Long> getStructChild(Object id, boolean includeChild) {
		Map<Long, List<Long>> childIdMap = getChildIdMap();
		// The id may be any object whose toString is a decimal long; the child map is rebuilt from
		// cache on every call.
		return getStructChild(Long.parseLong(id.toString()), childIdMap, includeChild);
	}

	/**
	 * 获取组织及组织后代的id集合
	 * 
	 * @param id
	 * @param childIdMap id,subIds映射
	 * @param includeChild 开启递归查询后代
	 * @return
	 */
	public static Set<Long> getStructChild(Long id, Map<Long, List<Long>> childIdMap, boolean includeChild) {
		// The starting id is always in the result, even when it has no entry in childIdMap.
		Set<Long> ids = Sets.newHashSet(id);
		List<Long> childIds = childIdMap.get(id);
		if (!CollectionUtils.isEmpty(childIds)) {
			ids.addAll(childIds);
			// Example with map {1:[2,3], 2:[4]} and id 1: includeChild true gives {1,2,3,4}; false
			// gives only {1,2,3}. The Set removes repeats when branches share ids.
			if (includeChild) {
				for (Long childId : childIds) {
					ids.addAll(getStructChild(childId, childIdMap, true));
				}
			}
		}
		return ids;
	}

	/**
	 * 查询EAFC自己体系的组织，以根组织为顶点构建树
	 * 
	 * @param queryDb
	 * @return 组织树的根节点，没有根组织时返回空节点
	 */
	public static TreeNode queryEafcOrgStruct(boolean queryDb) {
		// 查找顶层组织（根节点）
		TreeNode root = new TreeNode("", "-1", "空节点");
		DynamicObjectCollection queryObjs = QueryServiceHelper.query("eafc_arc_org", "id",
				new QFilter("eafc_orgfield.id", "=", CommonConst.ROOT_ORG_ID).toArray());
		if (queryObjs == null || queryObjs.isEmpty()) {
			// 没有根节点，直接返回空节点
			return root;
		}
		// Only the first matching archive org becomes the root; its archive id, not the platform
		// org id, is the tree's root id.
		long rootId = queryObjs.get(0).getLong("id");

		// 关联组织结构数据eafc_arcorg，获取名称信息
		Map<Object, DynamicObject> allOrgMap =
				QueryUtil.loadToMap(new QFilter[] {}, "eafc_arc_org", "name,eafc_orgfield");

		Collection<DynamicObject> allOrg = allOrgMap.values();

		// Maps archive org id to its name, used as the display text for each node in buildTree.
		Map<String, String> nameMap = new HashMap<>();
		allOrg.forEach(item -> {
			nameMap.put(item.getString("id"), item.getString("name"));
		});
		DynamicObjectCollection queryStructDyObj =
				QueryServiceHelper.query("eafc_org_structure", "id,eafc_arcorg,eafc_arcorg_parent", new QFilter[] {});

		// Each structure row links an archive org to its parent archive org, and the tree is grown
		// downward from rootId.
		TreeNode orgTree =
				TreeNodeUtil.buildTree(queryStructDyObj, "eafc_arcorg", "eafc_arcorg_parent", nameMap, rootId + "");

		return orgTree;
	}

	/**
	 * 查询EAFC自己体系的组织
	 * 
	 * @param queryDb
	 * @return 到底原组织的路径数据
	 */
	public static Map<String, TreeNode> queryEafcOrgStructOld(boolean queryDb) {
		String orgStruct = CacheHelper.get(EAFC_ORG_STRUCT_CACHE);
		// queryDb set to true forces a rebuild even when the cache holds a value.
		if (queryDb || StringUtils.isBlank(orgStruct)) {
			// 关联组织结构数据eafc_arcorg
			Map<Object, DynamicObject> allOrgMap =
					QueryUtil.loadToMap(new QFilter[] {}, "eafc_arc_org", "eafc_orgfield");
			Collection<DynamicObject> allOrg = allOrgMap.values();
			// Collects the platform org id behind each archive org; these are the starting points
			// for the upward walk.
			List<Long> allOrgId = allOrg.stream().map(v -> v.getLong("eafc_orgfield_id")).collect(Collectors.toList());
			// 全部结构树
			Map<String, TreeNode> treeMap = getOrgStruct();
			// 沿父id逐级向上，得到组织到根组织的路径
			Map<String, TreeNode> rightMap = Maps.newHashMap();
			for (int i = 0; i < allOrgId.size(); i++) {
				TreeNode oldeNode = treeMap.get(allOrgId.get(i).toString());
				if (oldeNode == null) {
					continue;
				}
				// Walks parent ids until one is missing from treeMap, e.g. the top-level parent id
				// 0. Example: org 5 with parent 3, whose parent is 1, whose parent is 0, adds
				// copies of 5, 3 and 1.
				do {
					TreeNode newNode = OrgUtils.copyNode(oldeNode);
					// putIfAbsent stores a shared ancestor once, even when several archive orgs
					// pass through it.
					rightMap.putIfAbsent(newNode.getId(), newNode);
					String pId = newNode.getParentid();
					oldeNode = treeMap.get(pId);
				} while (oldeNode != null);
			}
			CacheHelper.put(EAFC_ORG_STRUCT_CACHE, JSONObject.toJSONString(rightMap), 600);
			return rightMap;
		}
		return jsonToTreeNodeMap(orgStruct);
	}

	public static Map<String, TreeNode> jsonToTreeNodeMap(String orgStruct) {
		Map<String, TreeNode> treeMap = Maps.newHashMap();
		JSONObject json = JSONObject.parseObject(orgStruct, JSONObject.class);
		for (Entry<String, Object> entry : json.entrySet()) {
			// Each value must be a JSON object shaped like a TreeNode; the map key stays the
			// string org id.
			TreeNode node = JSONObject.toJavaObject((JSONObject) entry.getValue(), TreeNode.class);
			treeMap.put(entry.getKey(), node);
		}
		log.info("组织id：{}", treeMap.keySet());
		return treeMap;
	}

	/**
	 * 设置组织树视图
	 * 
	 * @param view
	 * @param treeName
	 * @param treeNode
	 */
	public static void setTreeView(IFormView view, String treeName, TreeNode treeNode) {
		TreeView tree = view.getControl(treeName);
		// Existing nodes are removed first, so the control shows only the given tree.
		tree.deleteAllNodes();
		tree.addNode(treeNode);
		String id = treeNode.getId();
		tree.showNode(id);
		tree.focusNode(treeNode);
	}

	/**
	 * 设置组织树视图
	 * 
	 * @param view
	 * @param treeName
	 * @param treeMap
	 */
	public static void setTreeViewOld(IFormView view, String treeName, Map<String, TreeNode> treeMap) {
		TreeNode root = rootNode();// 拿到根组织
		// Links each node into its parent's children when the parent is also in the map. This
		// changes the nodes in treeMap in place, so calling it twice on the same map adds children
		// twice.
		for (Entry<String, TreeNode> entry : treeMap.entrySet()) {
			String pId = entry.getValue().getParentid();
			TreeNode treeNode = treeMap.get(pId);
			if (treeNode != null) {
				// 组装父子关系
				treeNode.addChild(entry.getValue());
			}
		}
		TreeNode rootOrg = treeMap.get(root.getId());
		if (rootOrg == null) {
			// When the default view's root is not in the map, the bare root node is shown without
			// any linked children.
			rootOrg = root;
		}
		// 设置根组织的父为空
		rootOrg.setParentid("");
		TreeView tree = view.getControl(treeName);
		// 在树中反应出组织树
		tree.deleteAllNodes();
		tree.addNode(rootOrg);
		tree.focusNode(rootOrg);
	}

	/**
	 * 拿到默认视图的根节点
	 * 
	 * @return
	 */
	public static TreeNode rootNode() {
		OrgTreeParam param = new OrgTreeParam();
		// Asks the org service for the root of org view number 10; a null result falls back to a
		// placeholder node with id 0.
		param.setOrgViewNumber("10");
		Map<String, Object> rootNodeMap = getTreeRootNodeMapById(param);
		TreeNode root = new TreeNode();
		if (rootNodeMap != null) {
			root = genTree(rootNodeMap);
		} else {
			root = new TreeNode("", "0", "全部");
		}
		return root;
	}

	public static Map<String, Object> getTreeRootNodeMapById(OrgTreeParam param) {
		IOrgService orgService = ServiceFactory.getService(IOrgService.class);
		return orgService.getTreeRootNodeMapById(param);
	}

	public static TreeNode copyNode(TreeNode oldNode) {
		TreeNode newNode = new TreeNode();
		// Children are not copied, so each copy starts as a node without children, and copies are
		// always marked opened.
		newNode.setId(oldNode.getId());
		newNode.setParentid(oldNode.getParentid());
		newNode.setText(oldNode.getText());
		newNode.setLongNumber(oldNode.getLongNumber());
		newNode.setIsOpened(true);
		return newNode;
	}

	/**
	 * 生成节点
	 * 
	 * @param info
	 * @return
	 */
	public static TreeNode genTree(Map<String, Object> info) {
		TreeNode node = new TreeNode();
		// String.valueOf turns a missing key into the text "null", so a map from a null structure
		// object yields a node with id "null".
		node.setId(String.valueOf(info.get("id")));
		node.setParentid(String.valueOf(info.get("parentid")));
		node.setText(String.valueOf(info.get("text")));
		node.setLongNumber(String.valueOf(info.get("longnumber")));
		Object isLeaf = info.get("isleaf");
		// Only non-leaf nodes get an empty children list; a leaf keeps null children.
		if (isLeaf != null && !(Boolean)isLeaf) {
			node.setChildren(Lists.newArrayList());
		}
		node.setIsOpened(true);
		return node;
	}

	/**
	 * @param structureObj 视图关联组织
	 * @return 根据视图关联的组织生成树形节点
	 */
	public static Map<String, Object> genTreeNodeMap(DynamicObject structureObj) {
		return genTreeNodeMap(structureObj, OrgTreeUtils.getOrgTreeNodeFormat());
	}

	/**
	 * @param structureObj 视图关联组织
	 * @param orgTreeNodeFormat 系统参数中关于树节点的配置 number name number+name
	 * @return 根据视图关联的组织生成树形节点
	 */
	public static Map<String, Object> genTreeNodeMap(DynamicObject structureObj, String orgTreeNodeFormat) {
		Map<String, Object> node = Maps.newHashMap();
		// A null structure row gives an empty map, not null.
		if (structureObj == null) {
			return node;
		}
		DynamicObject orgObj = structureObj.getDynamicObject("org");
		String number = "";
		String name = "";
		// A row without an org gets id 0 and blank number and name, so its display text is built
		// from empty strings.
		if (orgObj == null) {
			node.put("id", 0L);
			node.put("number", "");
		} else {
			number = orgObj.getString("number");
			name = orgObj.getString("name");
			// 当前树节点的ID
			node.put("id", orgObj.getLong("id"));
			// 当前树节点的number
			node.put("number", number);
		}
		node.put("name", name);
		// 当前树节点的显示名称
		node.put("text", OrgTreeUtils.formatOrgTreeNodeName(number, name, orgTreeNodeFormat));
		DynamicObject parentObj = structureObj.getDynamicObject("parent");
		// A missing parent becomes parent id 0, which queryOrgStruct uses as the key for top-level
		// orgs.
		if (parentObj == null) {
			node.put("parentid", 0L);
		} else {
			node.put("parentid", parentObj.getLong("id"));
		}
		// 当前树节点的长编码
		node.put("longnumber", structureObj.getString("longnumber"));
		// 是否叶子节点
		node.put("isleaf", structureObj.getBoolean("isleaf"));
		return node;
	}

}
