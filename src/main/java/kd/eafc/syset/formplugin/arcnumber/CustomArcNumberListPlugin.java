/*
 * Shows custom archive numbering records in a tree list: a "show all" root with two branches,
 * numbering rules and title rules, each filled from eafc_custom_numtree rows whose number is in a
 * fixed code list. Clicking a node stores its id in a field and in the page cache. nodeClickFilter
 * reads the field to filter the list, while the serial repair button and the new operation read
 * the cached id. The new operation opens an add-new bill carrying that id, and closing that bill
 * refreshes the list.
 */
package kd.eafc.syset.formplugin.arcnumber;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.eafc.common.service.ICustomArcMetaGen;
import kd.eafc.common.service.impl.CustomArcMetaGenImpl;
import kd.eafc.common.util.PageUtils;
import kd.eafc.common.util.StringUtil;

/**
 * 文档自定义列表
 */
public class CustomArcNumberListPlugin extends AbstractTreeListPlugin {

	// 当前选中的节点
	private String currNodeId;

	// 根节点ID
	private static final String ROOT_ID = "root_id_0";

	// 编码规则树根节点
	private static final String ROOT_NUM_ID = "root_num_id_0";

	// 题名规则树根节点
	private static final String ROOT_NAME_ID = "root_name_id_0";

	// 焦点id缓存
	private static final String FOCUS_CURR_NODE_ID_CACHE = "FOCUS_CURR_NODE_ID_CACHE";

	// 新增表单关闭回调
	private static final String NUMTREE_FORM_CLOSE_BACK = "NUMTREE_FORM_CLOSE_BACK";

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// Hides the flexpanel_treebtn panel before the form binds its data.
		this.getView().setVisible(Boolean.FALSE, "flexpanel_treebtn");
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		// 修复当前规则的流水号
		if ("fpy_sync_serial".equals(itemKey)) {
			TreeNode root = this.getTreeModel().getRoot();
			String rootId = root.getId();
			// This is the id that treeNodeClick cached; it is null until a node has been clicked.
			String currNodeId = (String) this.getView().getPageCache().get(FOCUS_CURR_NODE_ID_CACHE);
			// Only leaf nodes carry numeric record ids, so the root and the two branch ids are
			// rejected here before Long.parseLong runs below.
			if (currNodeId == null || StringUtil.equals(rootId, currNodeId)
					|| currNodeId.equals(ROOT_NAME_ID) || currNodeId.equals(ROOT_NUM_ID)) {
				this.getView().showTipNotification("先选择自定义编号的对应节点");
				return;
			}
			DynamicObject customNumTree = QueryServiceHelper.queryOne("eafc_custom_numtree",
					"number",
					new QFilter("id", "=", Long.parseLong(currNodeId)).toArray());
			String numTreeNum = customNumTree.getString("number");
			ICustomArcMetaGen metaGen = new CustomArcMetaGenImpl();
			// Passes the rule's number as a one-element array so that only this rule's serial is
			// repaired.
			metaGen.requireSerial(new String[] { numTreeNum });
			this.getView().showSuccessNotification("修复流水号完成!");
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
	}

	/** 编码规则的编码 */
	private List<String> getNumTreeNumberList() {
		// The order of these codes sets the order of the children under the numbering branch.
		return Arrays.asList(new String[] {
				"SYS_001", "SYS_002", "SYS_005", "SYS_007", "SYS_003"
		});
	}

	/** 题名规则的编码 */
	private List<String> getNumTreeNameList() {
		return Arrays.asList(new String[] {
				"SYS_008", "SYS_004", "SYS_006"
		});
	}

	public void refreshNode(RefreshNodeEvent e) {
		// Loads every rule row once, with no filter, and each code below is matched against this
		// in-memory set.
		DynamicObjectCollection queryObjs = QueryServiceHelper.query("eafc_custom_numtree", "id,name,number", new QFilter[0]);
		// 展示全部
		String firstId = ROOT_ID;
		TreeNode rootNode = new TreeNode(null, ROOT_ID, "展示全部");
		// 编码规则
		TreeNode treeNumNode = new TreeNode(rootNode.getId(), ROOT_NUM_ID, "编码规则");
		TreeNode treeNameNode = new TreeNode(rootNode.getId(), ROOT_NAME_ID, "题名规则");
		// 加入根节点
		rootNode.addChild(treeNumNode);
		rootNode.addChild(treeNameNode);
		// For each code in list order, the first row with that number becomes a child; a code with
		// no row adds nothing, and later rows with the same number are ignored.
		this.getNumTreeNumberList().forEach(item -> {
			queryObjs.stream().filter(que -> {
				return item.equals(que.getString("number"));
			}).findFirst().ifPresent(que -> {
				String name = que.getString("name");
				String id = que.getString("id");
				treeNumNode.addChild(new TreeNode(treeNumNode.getId(), id, name));
			});
		});
		this.getNumTreeNameList().forEach(item -> {
			queryObjs.stream().filter(que -> {
				return item.equals(que.getString("number"));
			}).findFirst().ifPresent(que -> {
				String name = que.getString("name");
				String id = que.getString("id");
				treeNameNode.addChild(new TreeNode(treeNameNode.getId(), id, name));
			});
		});
		if (treeNumNode.getChildren() != null && !treeNumNode.getChildren().isEmpty()) {
			firstId = treeNumNode.getChildren().get(0).getId();
		}
		TreeNode currNode = null;
		List<TreeNode> nodes = rootNode.getChildren();
		// When the event names no node, no search is made and the full set of branch nodes is
		// returned.
		String nodeId = (String) e.getNodeId();
		if (StringUtils.isNotBlank(nodeId)) {
			Iterator iterator = nodes.iterator();

			while (iterator.hasNext()) {
				TreeNode node = (TreeNode) iterator.next();
				if (StringUtils.equals(node.getId(), nodeId)) {
					currNode = node;
					break;
				}

				// Searches up to 5 levels below each branch for the requested id.
				node = node.getTreeNode(nodeId, 5);
				if (node != null) {
					currNode = node;
					break;
				}
			}
		}

		// Child nodes are supplied only when no match was found; a refresh of a known node, such
		// as ROOT_NUM_ID, sets nothing here.
		if (currNode == null) {
			e.setChildNodes(nodes);
		}

	}

	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		currNodeId = String.valueOf(e.getNodeId());
		// The page cache keeps the id for itemClick and beforeDoOperation, which read it from
		// there.
		this.getView().getPageCache().put(FOCUS_CURR_NODE_ID_CACHE, currNodeId);
		super.treeNodeClick(e);
	}

	@Override
	protected QFilter nodeClickFilter() {
		super.nodeClickFilter();
		QFilter filter = null;
		// The root id from the tree model is compared with the clicked node to choose the filter.
		TreeNode root = this.getTreeModel().getRoot();
		String rootId = root.getId();
		if (StringUtils.isNotBlank(currNodeId)) {
			if (StringUtils.equals(rootId, currNodeId)) {
				// Selecting the root matches all eight codes from both lists.
				filter = new QFilter("eafc_custom_numtree.number", "in",
						Stream.concat(getNumTreeNumberList().stream(), getNumTreeNameList().stream())
								.collect(Collectors.toList()));
			} else if (StringUtils.equals(ROOT_NAME_ID, currNodeId)) {
				filter = new QFilter("eafc_custom_numtree.number", "in", getNumTreeNameList());
			} else if (StringUtils.equals(ROOT_NUM_ID, currNodeId)) {
				filter = new QFilter("eafc_custom_numtree.number", "in", getNumTreeNumberList());
			} else {
				// A leaf id is a rule record id, so the list is narrowed to records that reference
				// that rule.
				filter = new QFilter("eafc_custom_numtree", "=", Long.parseLong(currNodeId));
			}
		} else {
			// With nothing selected, only rows with id 0 match.
			filter = new QFilter("id", "=", 0L);
		}

		return filter;
	}

	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate source = (FormOperate) args.getSource();
		String optKey = source.getOperateKey();
		if ("eafc_new".equals(optKey)) {
			String currNodeId = (String) this.getView().getPageCache().get(FOCUS_CURR_NODE_ID_CACHE);
			TreeNode root = this.getTreeModel().getRoot();
			// New records may only be added under a leaf rule; a click on the root or a branch
			// falls to the tip below and cancels the operation.
			if (StringUtils.isNotBlank(currNodeId) && !currNodeId.equals(root.getId()) && !currNodeId.equals(ROOT_NAME_ID)
					&& !currNodeId.equals(ROOT_NUM_ID)) {
				if (StringUtils.equals(currNodeId, ROOT_ID)) {
					this.getView().showTipNotification("请选中指定的规则再新增");
					args.setCancel(true);
				} else {
					// Opens the archive number bill in a new main tab in add-new mode, passing the
					// selected rule id as CUS_TYPE.
					BillShowParameter bsp = new BillShowParameter();
					bsp.setCustomParam("CUS_TYPE", currNodeId);
					bsp.setFormId("eafc_custom_arcnumber");
					bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
					bsp.setStatus(OperationStatus.ADDNEW);
					// This callback key lets closedCallBack recognise when this bill closes.
					bsp.setCloseCallBack(new CloseCallBack(this, NUMTREE_FORM_CLOSE_BACK));
					this.getView().showForm(bsp);
				}
			} else {
				this.getView().showTipNotification("请选中左侧的规则再新增");
				args.setCancel(true);
			}
		}

	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		String actionId = evt.getActionId();
		// 弹窗关闭
		if (NUMTREE_FORM_CLOSE_BACK.equals(actionId)) {
			// Reloads the list so that records added in the closed bill appear.
			PageUtils.refreshList((IListView) this.getView());
		}
	}

}
