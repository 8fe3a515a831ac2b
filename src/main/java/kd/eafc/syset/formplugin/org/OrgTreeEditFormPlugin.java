/*
 * Hosts the archive organisation tree (control eafc_treeview) beside an embedded eafc_arc_org list
 * shown in container eafc_org_list. After binding, it seeds the root, opens the list filtered to
 * the root's structure, and caches both the selected node and the list's page id. Node clicks and
 * the include-children checkbox recompute the id set with EafcOrgUtil.getStructChild and push it
 * into the list's custom parameter id. The refreshtree operation rebuilds the tree from the
 * current structure.
 */
package kd.eafc.syset.formplugin.org;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.eafc.common.util.EafcOrgUtil;

import org.apache.commons.lang.StringUtils;

public class  OrgTreeEditFormPlugin extends AbstractFormPlugin implements TreeNodeClickListener {

	@Override
	public void registerListener(EventObject e) {
		TreeView tree = getControl("eafc_treeview");
		tree.addTreeNodeClickListener(this);
	}


	@Override
	public void afterBindData(EventObject e) {
        // 初始化归档组织根节点
		initRoot();
		// 选中归档组织根节点
		TreeNode root = EafcOrgUtil.rootNode();
		// initOrgList must run before any filter change because it stores org_list_pageid, which
		// setListFilter needs to find the list view.
		initOrgList(root.getId());
		putCache("org_node_select", root.getId());
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String key = e.getProperty().getName();
		switch (key){
			case "eafc_chkincludechild":
				String id = getCache("org_node_select");
				// Only the first change in the set is read. Its new value decides whether
				// descendants are included, applied to the node cached at the last click.
				Boolean inCludeChild = (Boolean) e.getChangeSet()[0].getNewValue();
				Set<Long> ids = EafcOrgUtil.getStructChild(id, inCludeChild);
				setListFilter(ids);
				break;
			default:
				break;
		}
	}

	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		Object id = evt.getNodeId();
		// Caching the clicked id lets the checkbox handler later reapply the filter to the same
		// node.
		putCache("org_node_select", id.toString());
		Boolean includeChild = (Boolean) this.getModel().getValue("eafc_chkincludechild");
		Set<Long> ids = EafcOrgUtil.getStructChild(id, includeChild);
		setListFilter(ids);

		TreeView tree = getControl("eafc_treeview");
		tree.expand(id.toString());
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		String opKey = evt.getOperateKey();
		// Answers the refreshtree operation that OrgListPlugin.refreshTree invokes on its parent
		// view, rebinding the tree from a fresh structure query.
		if(StringUtils.equals("refreshtree", opKey)){
			// 刷新tree
			Map<String, TreeNode> treeMap = EafcOrgUtil.queryEafcOrgStruct(true);
			EafcOrgUtil.setTreeView(this.getView(), "eafc_treeview", treeMap);
		}
	}

	/**
	 * Writes the id set into both the serialized FormShowParameter kept in the list's page cache
	 * and the live show parameter, so a parameter rebuilt from the cache carries the same filter.
	 * It then re-renders the list and sends the action to the client. Nothing happens if the list
	 * page is not found.
	 */
	private void setListFilter(Set<Long> ids) {
		String listPageId = getCache("org_list_pageid");
		IFormView listView = this.getView().getView(listPageId);
		if (listView != null) {
			IPageCache pageCache = listView.getPageCache();
			String parameter = pageCache.get(FormShowParameter.class.getSimpleName());
			if(StringUtils.isNotBlank(parameter)){
				FormShowParameter formShowParameter = FormShowParameter.fromJsonString(parameter);
				formShowParameter.setCustomParam("id", ids);
				pageCache.put(FormShowParameter.class.getSimpleName(), FormShowParameter.toJsonString(formShowParameter));
			}
            listView.getFormShowParameter().setCustomParam("id", ids);
			listView.updateView();
            this.getView().sendFormAction(listView);
        }
    }

	private void initOrgList(Object id) {
		// 根据归档组织根节点加载右侧组织列表
		ListShowParameter lsp = new ListShowParameter();
		lsp.setFormId("bos_list");
		lsp.setBillFormId("eafc_arc_org");
		lsp.getOpenStyle().setShowType(ShowType.InContainer);
		lsp.getOpenStyle().setTargetKey("eafc_org_list");
		lsp.setShowTitle(false);
		Map<String, Object> param = Maps.newHashMap();
        param.put("id", EafcOrgUtil.getStructChild(id,
				(Boolean) this.getModel().getValue("eafc_chkincludechild")));
		lsp.setCustomParams(param);
		this.getView().showForm(lsp);
		String pageId = lsp.getPageId();
		this.putCache("org_list_pageid", pageId);
	}

	private void initRoot() {
		EafcOrgUtil.initEafcOrg(this.getView(), "eafc_treeview");
	}

	/**
	 * Strings are stored as-is, maps as fastjson JSON and anything else through
	 * SerializationUtils; a blank key stores nothing.
	 */
	private void putCache(String key, Object value) {
		if(StringUtils.isBlank(key))
			return;
		if (value instanceof String)
			this.getPageCache().put(key, (String)value);
		else if (value instanceof Map)
			this.getPageCache().put(key, JSONObject.toJSONString(value));
		else
			this.getPageCache().put(key, SerializationUtils.toJsonString(value));
	}

	/**
	 * A blank key returns an empty string without touching the cache.
	 */
	private String getCache(String key) {
		if(StringUtils.isBlank(key))
			return "";
		return this.getPageCache().get(key);
	}
}
