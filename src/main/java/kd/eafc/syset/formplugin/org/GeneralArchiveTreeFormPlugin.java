/*
 * Hosts the general archive screen: an organization tree on the left and an embedded list of
 * eafc_general_archive_base records on the right. After binding, it builds the tree and opens the
 * list in eafc_general_archive_list, filtered to the root node's organizations. The list page id
 * and the selected node id are kept in the page cache. A node click or a change to
 * eafc_chkincludechild recomputes the id set with EafcOrgUtil.getStructChild and pushes it into
 * the list's eafc_org custom parameter. The refreshtree operation reloads the tree.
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

/**
 * @Desc 综合档案
 */
public class GeneralArchiveTreeFormPlugin extends AbstractFormPlugin implements TreeNodeClickListener {

    /**
     * Written by initOrgList and read by setListFilter to find the embedded list view.
     */
    private static final String ORG_LIST_PAGE_CACHE = "org_list_pageid";
    /**
     * Written on bind and on each node click, and read when the include-children box changes.
     */
    private static final String ORG_NODE_SELECT_CACHE = "org_node_select";
    public static final String EAFC_GENERAL_ARCHIVE = "eafc_general_archive_base";


    @Override
    public void registerListener(EventObject e) {
        // 注册界面tree的点击事件监听
        TreeView tree = this.getControl("eafc_treeview");
        tree.addTreeNodeClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        //初始化视图
        this.initRoot();
        // Both the initial list filter and the cached selected node start from the root, so
        // toggling the box before any click filters by the root.
        TreeNode root = EafcOrgUtil.rootNode();
        this.initOrgList(root.getId());
        this.putCache(ORG_NODE_SELECT_CACHE,root.getId());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "eafc_chkincludechild":
                // 获取选中左树节点+包含子类更新右列表
                String id = getCache(ORG_NODE_SELECT_CACHE);
                // The new checkbox value is read from the change set and passed with the cached
                // node to getStructChild.
                Boolean inCludeChild = (Boolean) e.getChangeSet()[0].getNewValue();
                Set<Long> ids = EafcOrgUtil.getStructChild(id, inCludeChild);
                this.setListFilter(ids);
                break;
            default:
                break;
        }

    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        Object id = evt.getNodeId();
        // The node id is cached as text so that a later checkbox change rebuilds the filter for
        // the same node.
        this.putCache(ORG_NODE_SELECT_CACHE,id.toString());
        Boolean includeChild = (Boolean) this.getModel().getValue("eafc_chkincludechild");
        Set<Long> ids = EafcOrgUtil.getStructChild(id, includeChild);
        this.setListFilter(ids);
        TreeView tree = this.getControl("eafc_treeview");
        tree.expand(id.toString());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String opKey = evt.getOperateKey();
        if (StringUtils.equals("refreshtree",opKey)){
            // Only the tree is rebuilt; the cached node and the list filter keep their current
            // values.
            Map<String, TreeNode> treeMap = EafcOrgUtil.queryEafcOrgStruct(true);
            EafcOrgUtil.setTreeView(this.getView(), "eafc_treeview", treeMap);
        }

    }
    /**
     * 根据传输的ids过滤右侧列表
     *
     * @param ids 过滤的条件
     */
    private void setListFilter(Set<Long> ids) {
        // 从缓存中获取listView的页面Id
        String listPageId = getCache(ORG_LIST_PAGE_CACHE);
        // 获取界面的视图
        IFormView listView = this.getView().getView(listPageId);
        // If no view matches the cached page id, the filter update is skipped entirely.
        if (listView != null) {
            // 列表页面缓存中的显示参数
            IPageCache pageCache = listView.getPageCache();
            // The serialized show parameter in the list's page cache is rewritten as well as the
            // live parameter below, so both carry the same eafc_org ids.
            String parameter = pageCache.get(FormShowParameter.class.getSimpleName());
            if (StringUtils.isNotBlank(parameter)) {
                // 根据缓存中的字符串创建FormShowParameter对象
                FormShowParameter formShowParameter = FormShowParameter.fromJsonString(parameter);
                // 设置自定义参数
                formShowParameter.setCustomParam("eafc_org", ids);
                // 重新将设置好的参数放入缓存
                pageCache.put(FormShowParameter.class.getSimpleName(), FormShowParameter.toJsonString(formShowParameter));
            }
            listView.getFormShowParameter().setCustomParam("eafc_org", ids);
            listView.updateView();
            // Sends the list view's pending updates to the client through this form's view.
            this.getView().sendFormAction(listView);
        }
    }

    /**
     * 初始化组织列表
     *
     * @param id
     */
    private void initOrgList(Object id) {
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("bos_list");
        lsp.setBillFormId(EAFC_GENERAL_ARCHIVE);
        lsp.getOpenStyle().setShowType(ShowType.InContainer);
        lsp.getOpenStyle().setTargetKey("eafc_general_archive_list");
        lsp.setShowTitle(false);
        Map<String, Object> param = Maps.newHashMap();
        // The first filter combines the given node id with the current value of the
        // include-children box.
        param.put("eafc_org", EafcOrgUtil.getStructChild(id, (Boolean) getModel().getValue("eafc_chkincludechild")));
        lsp.setCustomParams(param);
        this.getView().showForm(lsp);
        // The page id is read after showForm and cached so that setListFilter can find this list
        // later.
        String pageId = lsp.getPageId();
        this.putCache(ORG_LIST_PAGE_CACHE, pageId);
    }

    /**
     * 初始化组织架构树
     */
    private void initRoot() {
        EafcOrgUtil.initEafcOrg(this.getView(), "eafc_treeview");
    }
    /**
     * 写入缓存，Map 类型也转成字符串保存
     *
     * @param key   缓存Key
     * @param value 缓存Value
     */
    private void putCache(String key, Object value) {
        // Blank keys are ignored. Strings are stored as they are, Maps as fastjson text, and any
        // other value as SerializationUtils JSON.
        if (StringUtils.isBlank(key)) {
            return;
        }
        if (value instanceof String) {
            this.getPageCache().put(key, (String) value);
        } else if (value instanceof Map) {
            this.getPageCache().put(key, JSONObject.toJSONString(value));
        } else {
            this.getPageCache().put(key, SerializationUtils.toJsonString(value));
        }
    }
    /**
     * 读取缓存
     *
     * @param key 缓存key
     * @return value，没有返回null
     */
    private String getCache(String key) {
        // A blank key returns an empty string without reading the page cache.
        if (StringUtils.isBlank(key)) {
            return "";
        }
        return this.getPageCache().get(key);
    }
}
