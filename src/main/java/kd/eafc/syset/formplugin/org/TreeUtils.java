/*
 * Helpers for a form's tree control: they build a tree from flat TreeNode lists or records, cache
 * it in the page cache as JSON, search it by text, step through search hits, highlight and expand
 * nodes, collect descendants, and check a user permission. The search path shares page-cache state
 * keyed by the tree control's key: "_resultlist" and "_focus" are written by searchMember and read
 * by getLeftOrRight, and "oldnode" holds the last highlighted node. The tree must already be
 * cached before searchMember runs, and searchMember must run before getLeftOrRight. build caches
 * the tree under the tree control's key, so callers must pass that key as treeCacheName.
 */
package kd.eafc.syset.formplugin.org;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.eafc.common.util.EafcOrgUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 类TreeUtils.java的实现描述：树工具类
 */
public class TreeUtils {
	/**
	 * Used only to record failed node copies in getChildNodes and getNodeList.
	 */
	private static Log logger = LogFactory.getLog(TreeUtils.class);

	/**
	 * 处理左移或右移按钮，在搜索结果中切换选中节点
	 *
	 * @param pageCache
	 * @param view
	 * @param btns
	 *            需要控制的按钮
	 * @param treeCacheName
	 * @return: void
	 */
	public static void getLeftOrRight(IPageCache pageCache,IFormView view, String key, TreeView treeView,
			String[] btns, String treeCacheName) {
		// The hit list is written Base64-serialized by searchMember, so a missing entry means no
		// search has run on this page yet.
		String rowcache = pageCache.get(treeView.getKey() + "_resultlist");
		if (rowcache == null) {
			view.showTipNotification(
					ResManager.loadKDString("请先输入需要搜索的内容后按回车键。", "SearchUtil_1", "taxc-tctb-common"));
			return;
		}
		List<TreeNode> rowList = (List<TreeNode>) SerializationUtils.deSerializeFromBase64(rowcache);
		// searchMember writes the focus index together with the hit list, so it exists whenever
		// the list does.
		int focusIndex = Integer.parseInt(pageCache.get(treeView.getKey() + "_focus"));
		// 向左
		if (btns[0].equals(key)) {
			if (0 == focusIndex) {
				view.showTipNotification(ResManager.loadKDString("当前选中的是第一条内容。", "SearchUtil_2", "taxc-tctb-common"));
				return;
			}
			focusIndex--;
		} else {
			if ((rowList.size() - 1) == focusIndex) {
				view.showTipNotification(ResManager.loadKDString("当前选中的是最后一条内容。", "SearchUtil_3", "taxc-tctb-common"));
				return;
			}
			focusIndex++;

		}
		// The new index is saved first, so the next click steps on from this hit.
		pageCache.put(treeView.getKey() + "_focus", String.valueOf(focusIndex));
		TreeNode focusNode = rowList.get(focusIndex);
		// The tree is re-read from its JSON cache on each click, and expand walks this copy to
		// find the hit's ancestors.
		TreeNode root = SerializationUtils.fromJsonString(pageCache.get(treeCacheName), TreeNode.class);
		// 选中该节点
		selectNode(focusNode, treeView, root, true,pageCache);
		treeView.treeNodeClick(focusNode.getParentid(), focusNode.getId());

	}

	/**
	 * 搜索树节点
	 *
	 * @param text
	 *            需要搜索的文本
	 * @param setcolor
	 *            是否设置颜色
	 * @param view
	 * @param pageCache
	 * @param treeView
	 * @param treeCacheName
	 *            缓存名
	 * @return: void
	 */
	public static void searchMember(String text, boolean setcolor, IFormView view, IPageCache pageCache,
			TreeView treeView, String treeCacheName) {
		// A null entry means no tree was ever cached under this name.
		String treeCache = pageCache.get(treeCacheName);
		if (treeCache == null) {
			view.showTipNotification(ResManager.loadKDString("暂无相关数据。", "SearchUtil_0", "taxc-tctb-common"));
			return;
		}
		TreeNode root = SerializationUtils.fromJsonString(treeCache, TreeNode.class);
		// Hits come back in breadth-first order, so the first one selected is the shallowest
		// match.
		List<TreeNode> nodes = getList(text, root);
		if (!nodes.isEmpty()) {
			selectNode(nodes.get(0), treeView, root, setcolor,pageCache);
			// The hit list is stored and focus is reset to 0 so getLeftOrRight can step through
			// it. When there are no hits, any earlier list and focus are left as they were.
			pageCache.put(treeView.getKey() + "_resultlist", SerializationUtils.serializeToBase64(nodes));
			pageCache.put(treeView.getKey() + "_focus", "0");
		} else {
			view.showTipNotification(ResManager.loadKDString("暂无相关数据。", "SearchUtil_0", "taxc-tctb-common"));

		}

	}

	/**
	 * 选中某个树节点
	 *
	 * @param fnode  需要选中的节点对象
	 * @param tree
	 * @param root  根节点
	 * @param setcolor 是否设置颜色
	 * @param pageCache
	 * @return: void
	 */
	public static void selectNode(TreeNode fnode, TreeView tree, TreeNode root, boolean setcolor, IPageCache pageCache) {
		// The key uses "oldnode" with no underscore. The earlier highlight loses its colour before
		// the new node turns blue, and both are pushed through updateNode so checkbox state
		// survives.
		if (setcolor) {
			String oldnode = pageCache.get(tree.getKey() + "oldnode");
			TreeNode old = oldnode == null ? null : (TreeNode) SerializationUtils.deSerializeFromBase64(oldnode);
			if (old != null) {
				old.setColor("");
				updateNode(old, tree);
			}

			fnode.setColor("blue");
			updateNode(fnode, tree);
			// The newly coloured node is remembered so the next call can clear its colour.
			pageCache.put(tree.getKey() + "oldnode", SerializationUtils.serializeToBase64(fnode));

		} else {
			// Without colouring, the node is selected by firing a node click instead.
			tree.treeNodeClick(fnode.getParentid(), fnode.getId());
		}
		// Focusing and then expanding every ancestor makes the selected node visible.
		tree.focusNode(fnode);
		expand(fnode.getParentid(), tree, root);
	}

	/**
	 * 展开父节点
	 *
	 * @param parentid
	 * @param treeView
	 * @param root
	 * @return: void
	 */
	public static void expand(String parentid, TreeView treeView, TreeNode root) {
		while (!parentid.equals(root.getId()) && !parentid.equals("")) {
			treeView.expand(parentid);
			Queue<TreeNode> temp = getQueue(root);
			while (!temp.isEmpty()) {
				TreeNode tempnode = temp.poll();
				if (tempnode.getId().equals(parentid)) {
					parentid = tempnode.getParentid();
				}
			}

		}
		treeView.expand(root.getId());

	}

	/**
	 * 广度遍历获取树的所有节点队列
	 *
	 * @param root
	 * @return Queue<TreeNode>
	 */
	public static Queue<TreeNode> getQueue(TreeNode root) {
		// This is a breadth-first walk: queue holds nodes still to visit, and result keeps the
		// visiting order, root first, level by level. Nodes with null children count as leaves.
		Queue<TreeNode> queue = new LinkedList<>();
		Queue<TreeNode> result = new LinkedList<>();// 队列，该队列用于存储树的结果
		queue.add(root);
		while (!queue.isEmpty()) {
			TreeNode node = queue.poll();
			result.add(node); // 用于存储树的结果
			List<TreeNode> children = node.getChildren();
			if (children != null) {
				for (TreeNode child : children) {
					queue.add(child);
				}
			}
		}
		return result;
	}

	/**
	 *  更新树节点，并保持原有勾选状态
	 * @param node
	 * @param tree
	 * @return: void
	 */
	private static void updateNode(TreeNode node, TreeView tree) {
		// 缓存选中节点
		List<String> checkedNodeIds = tree.getTreeState().getCheckedNodeIds();
		// The checked ids are read before the refresh and re-applied afterwards, which keeps the
		// checkboxes as they were. Only ids are needed, so bare TreeNodes carry them.
		tree.updateNode(node);// 更新缓存
		List<TreeNode> list = new ArrayList<>(checkedNodeIds.size());
		for (String checkedNodeId : checkedNodeIds) {
			TreeNode e = new TreeNode();
			e.setId(checkedNodeId);
			list.add(e);
		}
		tree.checkNodesWithoutChild(list);
	}


	/**
	 * 根据text模糊查询匹配到的节点
	 *
	 * @param text
	 * @param root
	 * @return List<TreeNode>
	 */
	public static List<TreeNode> getList(String text, TreeNode root) {
		List<TreeNode> nodes = new ArrayList<TreeNode>(8);
		Queue<TreeNode> queue = getQueue(root);
		while (!queue.isEmpty()) {
			TreeNode node = queue.poll();
			// Both sides are lower-cased for a case-insensitive substring match, so empty text
			// matches every node. Every node needs non-null text.
			if (node.getText().toLowerCase().contains(text.toLowerCase())) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	/**
	 * 权限
	 *
	 * @param appId
	 * @param entityId
	 * @param permid
	 * @param permName
	 */
	public static void checkPermission(String appId, String entityId, String permid, String permName) {
		// The org is taken from the current request context.
		checkPermission(appId, entityId, RequestContext.get().getOrgId(), permid, permName);
	}

	/**
	 * 权限
	 *
	 * @param appId
	 * @param entityId
	 * @param orgId 组织
	 * @param permid
	 * @param permName 权限名称
	 */
	public static void checkPermission(String appId, String entityId, long orgId, String permid, String permName) {
		RequestContext requestContext = RequestContext.get();
		// Any result other than 1 counts as denied. The message shows the entity's localized
		// display name and permName.
		if (PermissionServiceHelper.checkPermission(requestContext.getCurrUserId(), orgId, appId, entityId,
				permid) != 1) {
			throw new KDBizException(
					String.format(ResManager.loadKDString("无“%s”的“%s”权限，请联系管理员", "ImcBdmPermission_1", "imc-bdm-formplugin"),
							EntityMetadataCache.getDataEntityType(entityId).getDisplayName().getLocaleValue(),
							permName));
		}
	}

	/**
	 * 根节点
	 *
	 * @return TreeNode
	 */
	public static TreeNode getROOT() {
		return EafcOrgUtil.rootNode();
	}

	//---------------树初始化----------------------------

	/**
	 * 构建树索引
	 *
	 * @param dataList
	 * @param idField
	 * @param pidField
	 * @param nameMap
	 * @param rootId    根节点ID
	 * @return Map<String, TreeNode>
	 */
	public static Map<String, TreeNode> buildTreeMap(List<DynamicObject> dataList, String idField, String pidField, Map<String, String> nameMap, String rootId) {
		TreeNode root = new TreeNode("", "-1", "空节点");
		//取root数据
		Optional<DynamicObject> firstOpt = dataList.stream().filter(item -> rootId.equals(item.getString(idField))).findFirst();
		if (!firstOpt.isPresent()) {
			return new HashMap<>();
		}
		DynamicObject rootDyObj = firstOpt.get();
		String id = rootDyObj.getString(idField);
		// The root has a null parent id and takes its label from nameMap, or "空" if the name is
		// missing.
		root = new TreeNode(null, id, nameMap.getOrDefault(id, "空"));
		Map<String, TreeNode> tmpIndexMap = new HashMap<>();
		tmpIndexMap.put(id, root);

		dataList.forEach(item -> {
			// Ids are read as long values and turned into strings. Example: id 1001 with parent
			// 1000 gives key "1001" and parentid "1000". The first record for an id wins. Only the
			// index is built here: no child lists are linked.
			String tmpId = item.getLong(idField) + "";
			String tmpPid = item.getLong(pidField) + "";
			if (tmpIndexMap.get(tmpId) == null) {
				TreeNode tmpNode = new TreeNode(tmpPid, tmpId, nameMap.getOrDefault(tmpId, "空"));
				tmpNode.setIsOpened(true);
				tmpNode.setLongNumber(tmpId);
				// The display text is overwritten with number_name. Example: number A01 and name
				// Sales give "A01_Sales".
				tmpNode.setText(item.getString("number") + "_" + item.getString("name"));
				Map<String, String> data = new HashMap<>();
				data.put("id", tmpId);
				data.put("number", item.getString("number"));
				data.put("name", item.getString("name"));
				tmpNode.setData(data);
				tmpIndexMap.put(tmpId, tmpNode);
			}
		});
		return tmpIndexMap;
	}

	/**
	 * 查找根节点
	 *
	 * @param treeNodes
	 * @return
	 */
	public static List<TreeNode> findRoot(List<TreeNode> treeNodes) {
		// The ids are collected first, so a parent id can be tested against the whole list.
		List<String> idList = new ArrayList<>(8);
		for (TreeNode node : treeNodes) {
			idList.add(node.getId());
		}
		List<TreeNode> trees = new ArrayList<>(8);
		Map<String, String> data;
		for (TreeNode node : treeNodes) {
			data = (Map<String, String>) node.getData();// 第XX级菜单
			if (data == null) {
				data = new HashMap<>();
			}
			// "level" is written into the node's data map before the root test. A map created here
			// is kept only when the node becomes a root.
			data.put("level", "1");
			// 没有父节点
			if (StringUtils.isEmpty(node.getParentid())) {
				node.setParentid("");
				node.setData(data);
				trees.add(node);
			} else if (!idList.contains(node.getParentid())) {//找不到父节点
				node.setParentid("");
				node.setData(data);
				trees.add(node);
			}
		}
		return trees;
	}

	/**
	 * 找树子节点
	 *
	 * @param treeNode
	 * @param nodeMap 父节点ID与其子节点列表的映射
	 */
	public static void findChildren(TreeNode treeNode, Map<String, List<TreeNode>> nodeMap) {
		// Children come from the parent-id grouping. Each child gets level parent+1 and longNumber
		// parent.longNumber + "." + id, then is processed recursively, depth first. Example: root
		// 10 at level 1 makes child 11 level 2 with "10.11".
		int parLevel = getLevel(treeNode);
		List<TreeNode> nodes = nodeMap.get(treeNode.getId());
		if (!CollectionUtils.isEmpty(nodes)) {
			// The list from nodeMap is attached as it is, not copied.
			treeNode.setChildren(nodes);
			treeNode.getChildren().forEach(o -> {
				Map<String, String> data = (Map<String, String>) o.getData();// 第XX级菜单
				if (data == null) {
					data = new HashMap<>(8);
				}
				data.put("level", String.valueOf(parLevel + 1));
				o.setData(data);
				o.setLongNumber(treeNode.getLongNumber() + "." + o.getId());
				findChildren(o, nodeMap);
			});
		}
	}

	/**
	 * 找树子节点
	 *
	 * @param treeNode
	 * @param treeNodes
	 * @return TreeNode
	 */
	public static TreeNode findChildren(TreeNode treeNode, List<TreeNode> treeNodes) {
		// The whole list is scanned for each node, and children are appended to any existing child
		// list. Each child's parent id is set again to this node's id.
		int parLevel = getLevel(treeNode);
		for (TreeNode it : treeNodes) {
			if (it.getText().indexOf("asaa") >= 0) {
				System.out.println("ok");
			}
			if (treeNode.getId().equals(it.getParentid())) {// 是子节点
				if (treeNode.getChildren() == null) {
					treeNode.setChildren(new ArrayList<>());
				}
				Map<String, String> data = (Map<String, String>) it.getData();// 第XX级菜单
				if (data == null) {
					data = new HashMap<>(8);
				}
				data.put("level", String.valueOf(parLevel + 1));
				it.setData(data);
				it.setLongNumber(treeNode.getLongNumber() + "." + it.getId());
				TreeNode child = findChildren(it, treeNodes);
				child.setParentid(treeNode.getId());
				treeNode.getChildren().add(child);
			}
		}
		return treeNode;
	}

	/**
	 *  获取树节点层级
	 * @param treeNode
	 * @return int
	 */
	private static int getLevel(TreeNode treeNode) {
		// A missing data map or a missing "level" key both count as level 1.
		Map<String, String> data = (Map<String, String>) treeNode.getData();// 第XX级菜单
		if (data == null) {
			return 1;
		}
		return Integer.parseInt(data.getOrDefault("level", "1"));
	}

	/**
	 * 缓存树数据
	 *
	 * @param pageCache
	 * @param cacheName
	 * @param cacheObj
	 * @return: void
	 */
	public static void putCache(IPageCache pageCache, String cacheName, Object cacheObj) {
		// A null object writes nothing, so any earlier cache entry stays.
		if (cacheObj != null) {
			pageCache.put(cacheName, SerializationUtils.toJsonString(cacheObj));
		}
	}

	/**
	 * 获取树缓存数据
	 *
	 * @param pageCache
	 * @param cacheName
	 * @return TreeNode
	 */
	public static TreeNode getCache(IPageCache pageCache, String cacheName) {
		String cacheStr = pageCache.get(cacheName);
		// A missing or empty entry gives a blank TreeNode rather than null.
		if (StringUtils.isNotEmpty(cacheStr)) {
			return SerializationUtils.fromJsonString(cacheStr, TreeNode.class);
		}
		return new TreeNode();
	}

	//---------------树子节点操作----------------------------

	/**
	 * checkbox树 子节点操作方法
	 * 选中传入节点下的所有子节点，该子节点深度复制且去掉其下的子节点列表
	 * 当前仅支持树形
	 *
	 * @param treeView
	 * @param treeNode
	 * @return: void
	 */
	public static void checkChilds(TreeView treeView, TreeNode treeNode) {
		// Only descendants are checked, not the node itself. The copies are sent without their
		// child lists.
		List<TreeNode> list = new ArrayList<>(8);
		getChildNodes(list, treeNode);
		treeView.checkNodes(list);
	}

	/**
	 * 递归获取树形结构所有子节点
	 * 当前仅支持树形
	 *
	 * @param list
	 * @param treeNode
	 * @return: void
	 */
	private static void getChildNodes(List<TreeNode> list, TreeNode treeNode) {
		List<TreeNode> childs = treeNode.getChildren();
		if (childs != null && !childs.isEmpty()) {
			for (TreeNode node : childs) {
				try {
					// If a copy fails, it is logged and that node is skipped, but its descendants
					// are still visited by the call below.
					TreeNode nodeCopy = convert(TreeNode.class, node);//复制节点
					nodeCopy.setChildren(null);//不需要子节点
					list.add(nodeCopy);
				} catch (Exception e) {
					logger.error("获取子节点失败",e);
				}
				getChildNodes(list, node);
			}
		}
	}

	/**
	 * 对象复制
	 * 当前采用属性方式解析，需注意类型问题
	 *
	 * @param dstClazz 目标Class
	 * @param srcObj   源java Bean对象
	 * @return
	 */
	public static <T> T convert(Class<T> dstClazz, Object srcObj) throws InstantiationException, IllegalAccessException {
		// Fields declared on the source class and its direct superclass go into a name-to-value
		// map; the source's own fields are read last and win on a shared name. Same-named fields
		// on the new destination and its direct superclass then take non-null values by reference,
		// so the copy is shallow. Null values leave destination defaults. The destination needs an
		// accessible no-argument constructor.
		Class<?> srcClazz = srcObj.getClass();
		T dstObject = dstClazz.newInstance();
		Field field;
		Object value;
		String name;
		Field[] fields = dstClazz.getDeclaredFields();
		Field[] srcFields = srcClazz.getDeclaredFields();
		if (srcFields == null) {
			return dstObject;
		}
		Map<String, Object> srcFieldsMap = new HashMap<>(srcFields.length);
		//获取父类属性
		Field[] srcParFields = srcClazz.getSuperclass().getDeclaredFields();
		for (Field srcParField : srcParFields) {
			field = srcParField;
			ReflectionUtils.makeAccessible(field);
			value = field.get(srcObj);
			srcFieldsMap.put(field.getName(), value);
		}
		// 保存源对象的属性名与属性值
		for (Field srcField : srcFields) {
			field = srcField;
			ReflectionUtils.makeAccessible(field);//修改字段可访问性
			value = field.get(srcObj);
			name = field.getName();
			srcFieldsMap.put(name, value);
		}
		// 获取目标对象的父类属性名, 获取是否存在同名属性，存在则赋值
		Class<?> parentClass = dstClazz.getSuperclass();
		Field[] parFields = parentClass.getDeclaredFields();
		for (Field parField : parFields) {
			name = parField.getName();
			value = srcFieldsMap.get(name);
			if (value != null) {
				ReflectionUtils.makeAccessible(parField);
				// A type mismatch here propagates out of convert, whereas in the loop below it is
				// caught and the field is skipped.
				parField.set(dstObject, value);
			}
		}

		// 获取目标对象的属性名, 并获取到Map中查找是否存在同名属性，存在则获取对应值
		for (Field dstField : fields) {
			field = dstField;
			// 符合条件赋值，不符合条件继续
			name = field.getName();
			try {
				value = srcFieldsMap.get(name);
				//若存在同名，赋值
				if (value == null) {
					// A null value is sent to the catch, which just moves on to the next field.
					throw new Exception();
				}
				ReflectionUtils.makeAccessible(field);
				field.set(dstObject, value);
			} catch (Exception e) {
				continue;
			}
		}
		return dstObject;
	}

	/**
	 * checkbox树 取消所有子节点选中操作方法
	 *
	 * @param treeView
	 * @param treeNode
	 * @return: void
	 */
	public static void unCheckChilds(TreeView treeView, TreeNode treeNode) {
		// Only descendant ids are unchecked; the node's own id is not included.
		List<String> list = new ArrayList<>(8);
		getChildIds(list, treeNode);
		treeView.uncheckNodes(list);
	}

	/**
	 * 递归获取树形结构所有子节点ID
	 *
	 * @param list
	 * @param treeNode
	 * @return: void
	 */
	private static void getChildIds(List<String> list, TreeNode treeNode) {
		List<TreeNode> childs = treeNode.getChildren();
		if (childs != null && !childs.isEmpty()) {
			for (TreeNode node : childs) {
				// 防止重复增加
				if (!list.contains(node.getId())) {
					list.add(node.getId());
				}
				getChildIds(list, node);
			}
		}
	}

	/**
	 * 递归获取树形结构所有子节点编码(number)
	 *
	 * @param treeNode
	 * @return List<String>
	 */
	public static List<String> getNodeNumList(TreeNode treeNode) {
		List<String> list = new ArrayList<>(8);
		if (treeNode != null) {
			getChildNums(list, treeNode);
		}
		return list;
	}

	/**
	 * 递归获取子节点数据
	 *
	 * @param list
	 * @param treeNode
	 * @return: void
	 */
	private static void getChildNums(List<String> list, TreeNode treeNode) {
		// The node itself comes first, then its subtree depth first. Any node with a data map must
		// hold a "number" entry.
		if (treeNode.getData() != null) {
			Map map = (Map) treeNode.getData();
			list.add(map.get("number").toString());
		}
		List<TreeNode> childs = treeNode.getChildren();
		if (childs != null && !childs.isEmpty()) {
			for (TreeNode node : childs) {
				getChildNums(list, node);
			}
		}
	}

	/**
	 * 获取节点及其所有子节点id，id为-1的虚拟根节点除外
	 * @param treeNode
	 * @return list 字符串id列表
	 */
	public static List<String> getNodeIdList(TreeNode treeNode) {
		List<String> list = new ArrayList<>(8);
		if (treeNode != null) {
			//非根id取值
			if (!treeNode.getId().equals("-1")) {
				list.add(treeNode.getId());
			}
			getChildIds(list, treeNode);
		}
		return list;
	}

	/**
	 * 不复制子节点信息
	 *
	 * @param treeNode
	 * @return TreeNode
	 */
	public static TreeNode copyNode(TreeNode treeNode) {
		if (treeNode == null) {
			return null;
		}
		TreeNode newNode = new TreeNode();
		newNode.setId(treeNode.getId());
		newNode.setParentid(treeNode.getParentid());
		newNode.setText(treeNode.getText());
		newNode.setIsOpened(treeNode.getIsOpened());
		newNode.setColor(treeNode.getColor());
		newNode.setLongNumber(treeNode.getLongNumber());
		Object data = treeNode.getData();
		// The data is shared, not copied, and only when it is a HashMap. Children are never
		// copied.
		if (data instanceof HashMap) {
			newNode.setData(data);
		}
		return newNode;
	}

	/**
	 * 递归获取树形结构当前节点及所有子节点
	 * 当前仅支持树形
	 *
	 * @param treeNode
	 * @return List<TreeNode>
	 */
	public static List<TreeNode> getNodeList(TreeNode treeNode) {
		List<TreeNode> list = new ArrayList<>(8);
		if (treeNode != null) {
			try {
				// The node's own copy comes first, followed by copies of all descendants in
				// depth-first pre-order, each without children.
				TreeNode node = convert(TreeNode.class, treeNode);
				node.setChildren(null);
				list.add(node);
			} catch (Exception e) {
				logger.error("获取节点失败",e);
			}
			getChildNodes(list, treeNode);
		}
		return list;
	}

	/**
	 * 根据结构生成checkbox方式的树
	 * @param treeView
	 * @param treeNodes
	 * @param pageCache
	 * @param expand
	 * @return: void
	 */
	public static void build(TreeView treeView, List<TreeNode> treeNodes, IPageCache pageCache, boolean expand) {
		Map<String, List<TreeNode>> nodeMap = Maps.newHashMapWithExpectedSize(10);
		List<TreeNode> roots = Lists.newArrayListWithCapacity(100);
		List<String> idList = treeNodes.stream().map(TreeNode::getId).collect(Collectors.toList());
		Map<String, String> data;
		for (TreeNode node : treeNodes) {
			// A node with id "0" is dropped. Parent "0", an empty parent, or a parent missing from
			// the list all make a node a root with parent "". Example: 1→0, 2→1, 3→9 with no 9
			// give roots 1 and 3, and nodeMap {"":[1,3], "1":[2]}.
			if ("0".equals(node.getId())) {
				continue;
			}
			data = (Map<String, String>) node.getData();// 第XX级菜单
			if (data == null) {
				data = new HashMap<>();
			}
			// "level" 1 is written into each node's map here. Only roots keep a newly created map,
			// and findChildren sets the level again for every child.
			data.put("level", "1");

			//没有父节点或父节点等于0
			if (StringUtils.isEmpty(node.getParentid()) || node.getParentid().equals("0")) {
				node.setParentid("");
				node.setData(data);
				node.setIsOpened(true);
				roots.add(node);
			} else if (!idList.contains(node.getParentid())) {// 找不到父节点，父结点为虚拟节点
				node.setParentid("");
				node.setData(data);
				node.setIsOpened(true);
				roots.add(node);
			}
			// 按父节点ID分组
			if (nodeMap.containsKey(node.getParentid())) {
				nodeMap.get(node.getParentid()).add(node);
			} else {
				List<TreeNode> list = new ArrayList<>();
				list.add(node);
				nodeMap.put(node.getParentid(), list);
			}
		}
		// 还需要查找子节点
		for (TreeNode root : roots) {
			// Each root's longNumber starts as its own id, and findChildren extends it downward.
			// The root is added to the view after its subtree is linked.
			root.setLongNumber(root.getId());
			findChildren(root,nodeMap);
			treeView.addNode(root);
			if (expand) {
				expandAll(treeView, root);
			}
		}
		if (pageCache != null) {
			//若根节点大于1，创建虚拟节点为根节点，下属为各根节点
			if (roots.size() > 0) {
				if (roots.size()> 1) {
					TreeNode node = new TreeNode();
					node.setId("-1");
					node.setText("");
					node.setChildren(roots);
					putCache(pageCache, treeView.getKey(), node);
				}else {
					//root为唯一根节点，直接缓存该节点
					putCache(pageCache, treeView.getKey(), roots.get(0));
				}
			}
		}
	}
	
	/**
	 * 展开全部树节点
	 * @param treeView
	 * @param treeNode
	 * @return: void
	 */
	public static void expandAll(TreeView treeView, TreeNode treeNode) {
		//判断结点是否有子节点，有才能被展开
		if (treeNode != null) {
			// Only nodes with a child list are marked open. The node is then deleted and added
			// back to the view so it shows the new open flags, and a leaf is re-added too.
			if (treeNode.getChildren() != null) {
				treeNode.setIsOpened(true);
				//递归遍历子节点展开
				expandChild(treeNode,10);
			}
			treeView.deleteNode(treeNode.getId());
			treeView.addNode(treeNode);
		}
	}
	
	/**
	 * 展开树节点直至指定层级
	 * @param treeNode
	 * @param expendLevel 展开的最大层级
	 * @return: void
	 */
	public static void expandChild(TreeNode treeNode, int expendLevel) {
		// The level comes from the data map and defaults to 0. Children are opened while the
		// node's level is below the limit. Example: with limit 10, a level-9 node opens its
		// level-10 children, and their own children stay closed. The caller must pass a node whose
		// child list is non-null.
		if (treeNode != null) {
			Map<String, String> data = (Map<String, String>) treeNode.getData();// 第XX级菜单
			int currentLevel = 0;
			if (data != null) {
				currentLevel = Integer.parseInt(data.getOrDefault("level", "0"));
			}
			if (currentLevel < expendLevel) {
				treeNode.getChildren().forEach(t -> {
					if (t.getChildren() != null) {
						t.setIsOpened(true);
						expandChild(t,expendLevel);
					}
				});
			}
		}
	}
	
	/**
	 * Descendant ids of the node, excluding its own, in depth-first pre-order. Unlike getChildIds,
	 * duplicates are kept.
	 */
	public static List<String> getChildIdList(TreeNode treeNode) {
		List<String> idList = new ArrayList<>(8);
		if (treeNode == null || CollectionUtils.isEmpty(treeNode.getChildren())) {
			return idList;
		}
		for (TreeNode node : treeNode.getChildren()) {
			idList.addAll(childList(node));
			
		}
		return idList;
	}

	/**
	 * The node's own id comes first, then the ids of its whole subtree.
	 */
	private static List<String> childList(TreeNode treeNode) {
		List<String> idList = new ArrayList<>(8);
		if (treeNode == null) {
			return idList;
		}
		idList.add(treeNode.getId());
		if (!CollectionUtils.isEmpty(treeNode.getChildren())) {
			for (TreeNode node : treeNode.getChildren()) {
				idList.addAll(childList(node));
			}
		}
		return idList;
	}

}
