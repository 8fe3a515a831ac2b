/*
 * Drives the list of archive organisation records (entity eafc_arc_org). Toolbar clicks either
 * open a modal org picker or re-sync the structure. The eafc_new operation and clicks on the
 * number column open the record form modally. A selection can be deleted together with every
 * descendant found in the organisation tree. Each modal carries a close-callback action id that
 * closedCallBack switches on, and after edits and deletions refreshTree asks the parent view to
 * run its refreshtree operation, so the tree host stays in step with the list.
 */
package kd.eafc.syset.formplugin.org;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.eafc.common.constant.syset.EafcArcOrgConstant;
import kd.eafc.common.util.CollectionUtil;
import kd.eafc.common.util.EafcOrgUtil;
import kd.eafc.common.util.EafcUtil;
import kd.eafc.common.util.PageUtils;
import kd.eafc.common.util.TreeNodeUtil;

import org.apache.commons.lang.StringUtils;

public class OrgListPlugin extends AbstractListPlugin {

	private static final Log log=LogFactory.getLog(OrgListPlugin.class);

	/**
	 * Action id for the modal eafc_org_edit picker; closedCallBack uses it to recognise the picker
	 * closing and to parse its comma-separated return.
	 */
	private static final String ORGACTION = "select_org";
	private static final String EAFC_ORGFIELD_ID = "eafc_orgfield_id";

	private static final String EAFC_EDIT_KEY = "eafc_edit";
	private static final String EAFC_INIT_KEY = "eafc_init";
	private static final String EAFC_DEL_KEY = "eafc_del_bar";
	/**
	 * Action id shared by the add and edit record forms; when either closes, closedCallBack
	 * reloads the list and the parent tree.
	 */
	private static final String EAFC_EDIT_ORG_CLOSE_CALLBACK = "EAFC_EDIT_ORG_CLOSE_CALLBACK";

	@Override
	public void registerListener(EventObject e) {
		this.addItemClickListeners(EAFC_EDIT_KEY, EAFC_INIT_KEY);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();
		// Dispatches on the toolbar item key; keys not listed fall to default and do nothing.
		switch (key) {
			case EAFC_EDIT_KEY:
				FormShowParameter fsp = new FormShowParameter();
				fsp.setFormId("eafc_org_edit");
				fsp.getOpenStyle().setShowType(ShowType.Modal);
				fsp.setCloseCallBack(
						new CloseCallBack(OrgListPlugin.this, ORGACTION));
				this.getView().showForm(fsp);
				break;
			case EAFC_INIT_KEY:
				// Re-syncs the archive structure through EafcOrgUtil.updateEafcOrg and then
				// refreshes the parent tree, in that order so the tree reads the updated
				// structure.
				refreshEafcOrg();
				break;
			case EAFC_DEL_KEY:
				deleteOrg();
				break;
			default:
				break;

		}
	}

	/**
	 * Deletes the selected rows in one transaction, widening the set to all descendants. The
	 * archive structure is built into a tree from the root node, the selected ids are looked up in
	 * it, and each match contributes its whole subtree. If no selected id is in the tree, only the
	 * selected rows are deleted; otherwise selected ids absent from the tree are still kept in the
	 * set.
	 */
	private void deleteOrg() {
		// 获取当前选中的组织，并区分是否有下级，如果有进行判断
		BillList billList = this.getView().getControl("billlistap");
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		// An empty selection, or one over 1000 rows, is rejected with a tip before any query runs.
		if(selectedRows.size() == 0){
			this.getView().showTipNotification("请选中删除数据");
			return;
		}
		// 最多删除1000行数据
		int maxSize = 1000;
		if(selectedRows.size() > maxSize){
			this.getView().showTipNotification("删除数据不能大于1000条");
			return;
		}

		// 获取当前删除数据
		List<String> delIds = selectedRows.stream()
										  .map(item -> item.getPrimaryKeyValue().toString())
										  .collect(Collectors.toList());
		// 获取当前关联的组织结构
		Map<String, TreeNode> structOrgMap = EafcOrgUtil.queryEafcOrgStruct(false);
		// 获取当前归档组织根节点
		TreeNode rootNode = EafcOrgUtil.rootNode();
		// 生成树
		TreeNode treeNode = TreeNodeUtil.buildNodeTree(structOrgMap, rootNode.getId());
		// 从当前归档组树型结构中获取需要删除的数据
		List<TreeNode> treeNodeListByIds = TreeNodeUtil.getTreeNodeListByIds(treeNode, delIds, 5);
		// 删除
		if(treeNodeListByIds.isEmpty()){
			// 树中没有找到当前删除数据表示 当前删除数据没有关联组织
			DynamicObject[] delOrgs = BusinessDataServiceHelper.load("eafc_arc_org"
					, EafcUtil.getAllFieldSql("eafc_arc_org")
					, new QFilter("id", "in", CollectionUtil.convertToLongList(delIds)).toArray());
			// TX.required joins or opens a transaction. markRollback in the catch undoes the
			// delete when the operation reports failure or throws, and the error text is shown
			// instead of the success tip.
			try(TXHandle tx = TX.required()){
				try {
					final OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "eafc_arc_org",
							delOrgs, OperateOption.create());
					// A failed result is turned into an exception so that the same catch handles
					// validation errors and thrown ones.
					if(!operationResult.isSuccess()){
						throw new KDBizException("删除失败:"+operationResult.getAllErrorOrValidateInfo());
					}
					this.getView().showSuccessNotification("删除成功");
				}catch (Exception e) {
					tx.markRollback();
					this.getView().showErrorNotification(e.getMessage());
				}
			}
		} else {
			// 当前数据存在子级
			Set<String> tmpDelIds = new HashSet<>(delIds);
			// Example: selecting A, whose subtree holds B and C, together with B gives {A, B, C};
			// the set collapses ids that are both selected and descendants.
			for (int i = 0; i < treeNodeListByIds.size(); i++) {
				TreeNode node = treeNodeListByIds.get(i);
				List<String> allChild = TreeNodeUtil.getAllChild(node);
				tmpDelIds.addAll(allChild);
			}
			if(!tmpDelIds.isEmpty()){
				DynamicObject[] delOrgs = BusinessDataServiceHelper.load("eafc_arc_org"
						, EafcUtil.getAllFieldSql("eafc_arc_org")
						, new QFilter("id", "in", CollectionUtil.convertToLongList(new ArrayList<>(tmpDelIds))).toArray());
				// Same delete-and-rollback handling as the branch above, applied to the widened id
				// set.
				try(TXHandle tx = TX.required()){
					try {
						final OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "eafc_arc_org",
								delOrgs, OperateOption.create());
						if(!operationResult.isSuccess()){
							throw new KDBizException("删除失败:"+operationResult.getAllErrorOrValidateInfo());
						}
						this.getView().showSuccessNotification("删除成功");
					}catch (Exception e) {
						tx.markRollback();
						this.getView().showErrorNotification(e.getMessage());
					}
				}
			}
		}
		// 刷新列表
		PageUtils.refreshList((ListView) this.getView());
		// List and tree are refreshed whether the delete committed or rolled back, so the view
		// shows the state actually stored.
		refreshTree();
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource(); // 获取当前操作标识
		String operateKey = operate.getOperateKey(); // 判断该操作标识，进入操作者相应的判断
		// Only eafc_new is intercepted here: the record form opens in ADDNEW state, modal at
		// 1366×768, and on close its callback reloads the list and tree.
		if ("eafc_new".equals(operateKey)) {
			// 新增操作处理
			BillShowParameter bsp = new BillShowParameter();
			IFormView parentView = this.getView().getParentView(); // 获取父视图
			// The tree node selected in the parent page is forwarded as a Long custom param. The
			// cached value must parse as a long, and a blank one is simply not passed.
			String selectCacheId = parentView.getPageCache().get("org_node_select");
			if (StringUtils.isNotBlank(selectCacheId)) {
				bsp.setCustomParam("org_node_select",
						Long.parseLong(selectCacheId));
			}
			bsp.setFormId("eafc_arc_org"); // 指定新增的页面标识
			bsp.getOpenStyle().setShowType(ShowType.Modal);
			// 设置当前为新增状态
			bsp.setStatus(OperationStatus.ADDNEW);
			StyleCss styleCss = new StyleCss();
			styleCss.setHeight("768");
			styleCss.setWidth("1366");
			bsp.getOpenStyle().setInlineStyleCss(styleCss);
			bsp.setCloseCallBack(new CloseCallBack(OrgListPlugin.this, EAFC_EDIT_ORG_CLOSE_CALLBACK));
			this.getView().showForm(bsp);
		}
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		super.billListHyperLinkClick(args);
		String fieldName = args.getFieldName();
		int rowIndex = args.getRowIndex();
		BillListHyperLinkClickEvent evt = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
		// Only the number column is taken over: the default link action is cancelled, and the
		// clicked row opens by primary key in EDIT state with the same size and callback as the
		// add path.
		if ("number".equals(fieldName)) {
			// 点击编码字段
			// 获取点击行
			ListSelectedRow currentRow = evt.getCurrentRow();
			args.setCancel(true); // 取消默认的超链接处理
			// 打开选中行详情页
			BillShowParameter bsp = new BillShowParameter();
			IFormView parentView = this.getView().getParentView(); // 获取父视图
			String selectCacheId = parentView.getPageCache().get("org_node_select");
			if (StringUtils.isNotBlank(selectCacheId)) {
				bsp.setCustomParam("org_node_select",
						Long.parseLong(selectCacheId));
			}
			// 指定打开页面的主键
			bsp.setPkId(currentRow.getPrimaryKeyValue());
			bsp.setFormId("eafc_arc_org"); // 指定打开的页面标识
			bsp.getOpenStyle().setShowType(ShowType.Modal);
			// 设置当前为修改状态
			bsp.setStatus(OperationStatus.EDIT);
			StyleCss styleCss = new StyleCss();
			styleCss.setHeight("768");
			styleCss.setWidth("1366");
			bsp.getOpenStyle().setInlineStyleCss(styleCss);
			bsp.setCloseCallBack(new CloseCallBack(OrgListPlugin.this, EAFC_EDIT_ORG_CLOSE_CALLBACK));
			this.getView().showForm(bsp);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		String operateKey = evt.getOperateKey();
		// Keeps the parent view's tree in step after the list's own delete operation; other
		// operations leave it untouched.
		if("delete".equals(operateKey)){
			// 删除成功自动刷新父类页面组织树
			refreshTree();
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		String action = event.getActionId();
		Object returnData = event.getReturnData();
		switch (action) {
			case ORGACTION:
				// The picker returns its selection as a comma-separated string. A blank string
				// becomes an empty set, and split ids are collected into a set so repeats
				// collapse. Any non-string return, including none at all, is ignored.
				if (returnData instanceof String) {
					if (StringUtils.isBlank(returnData.toString())) {
						refreshEafcOrg(Sets.newHashSetWithExpectedSize(0));
						break;
					}
					Set<String> orgsSet = Arrays.stream(((String) returnData).split(","))
												.collect(Collectors.toSet());
					refreshEafcOrg(orgsSet);
				}
				break;
			case EAFC_EDIT_ORG_CLOSE_CALLBACK:
				// Add and edit forms both end here; reloading the list and tree picks up whatever
				// they saved.
				PageUtils.refreshList((ListView) this.getView());
				refreshTree();
				break;
			default:
				break;
		}
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> param = formShowParameter.getCustomParams();
		// 当前是否存在过滤组织实体
		Object orgIds = param.get("id");
		if(orgIds != null){
			List<QFilter> qFilters = e.getQFilters();
			log.info("过滤组织：{}", orgIds);
			qFilters.add(new QFilter("id", "in", orgIds));
		}
	}

	private void refreshEafcOrg(Set<String> orgsSet) {

	}

	/**
	 * 刷新当前组织结构
	 */
	private void refreshEafcOrg() {
		EafcOrgUtil.updateEafcOrg(this.getView());
		refreshTree();
	}

	private void refreshEafcOrgOld(Set<String> orgsSet) {
		// 当前所有结构
		Map<String, TreeNode> eafcOrgStruct = EafcOrgUtil.queryEafcOrgStruct(true);
		// 获取需要增加的id
		List<Long> neeAddId = orgsSet.stream().filter(v -> eafcOrgStruct.get(v) == null)
										   .map(Long::parseLong).collect(Collectors.toList());
		if (!neeAddId.isEmpty()) {
			// 用户存在需要增加的对象
			DynamicObject[] bosOrgs = BusinessDataServiceHelper.load("bos_org",
					"id,name,number", new QFilter[] {
							new QFilter("id", "in", neeAddId) });
			log.info("新增组织id：{}", neeAddId);
			List<DynamicObject> newOrgDynList = Arrays.stream(bosOrgs).map(v -> {
				DynamicObject newOrg = BusinessDataServiceHelper.newDynamicObject(
						"eafc_arc_org");
				newOrg.set("eafc_orgfield", v);
				newOrg.set("creator", RequestContext.get().getCurrUserId());
				newOrg.set("createtime", new Date());
				newOrg.set("eafc_orgfield", v);
				newOrg.set("enable", EafcArcOrgConstant.Enable.VAR_1.getValue());
				newOrg.set("status", EafcArcOrgConstant.Status.VAR_C.getValue());
				newOrg.set("name", v.getString("name"));
				newOrg.set("number", v.getString("number"));
				newOrg.set("eafc_type", EafcArcOrgConstant.Type.VAR_2.getValue());
				return newOrg;
			}).collect(Collectors.toList());
			SaveServiceHelper.save(newOrgDynList.toArray(new DynamicObject[0]));
		}

		// 刷新列表
		PageUtils.refreshList((ListView) this.getView());
		// 刷新树
		refreshTree();
	}

	/**
	 * Runs only when the list sits under a parent view whose entity defines a refreshtree
	 * operation. It invokes that operation there, then sends the form action so the parent's
	 * redrawn tree reaches the client. Without a parent or that operation, nothing happens.
	 */
	private void refreshTree() {
		if (this.getView().getParentView() != null) {
			MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
			String operateStr = metadataService.loadEntityOperationMeta(this.getView().getParentView().getEntityId(), "refreshtree");
			if(!StringUtils.isEmpty(operateStr)){
				this.getView().getParentView().invokeOperation("refreshtree");
				this.getView().sendFormAction(this.getView().getParentView()); //发送消息到父页面，触发父页面刷新
			}
		}
	}
}
