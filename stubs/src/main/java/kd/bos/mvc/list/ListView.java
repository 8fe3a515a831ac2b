// Stand-in for the Kingdee Cosmic platform: an open list of an entity. Its rows come from the store with the
// filters of its show parameter, of its plug-ins' setFilter and, for a tree list, of the clicked node.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import host.FormMeta;
import host.Plugins;
import host.Store;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ITreeModel;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

/**
 * Builds a bill's list from the bill form named by the show parameter, registering the bill's list
 * plug-ins ahead of the list form's own. Until afterBind runs, root stays null and refresh skips
 * the node-click filters. When a "treeview" control exists, afterBind builds the root from the
 * "treeRoot" metadata, lets tree-list plug-ins fill its children and listen to clicks, and then
 * reads the rows. Each refresh joins three sets of filters: the show parameter's, what list
 * plug-ins add in setFilter, and each tree plug-in's node-click filter. It loads the matching rows
 * from Store, or their entry rows when the metadata names "entryOf", and drops selected rows whose
 * key is gone. The new, modify and copy operations, and a hyperlink click with no other listener,
 * open the bill through showBill, which beforeShowBill can cancel; other operations run in
 * FormView and then reload the rows.
 */
public class ListView extends FormView implements IListView, ITreeModel {
    private final FormMeta billMeta;
    private List<DynamicObject> rows = new ArrayList<>();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private TreeNode root;

    public ListView(ListShowParameter parameter, FormView parent) {
        super(FormMeta.get(listForm(parameter)), parameter, parent);
        this.billMeta = FormMeta.get(parameter.getBillFormId());
        for (Object name : billMeta.getListPlugins()) {
            plugins.add((AbstractFormPlugin) Plugins.create(name.toString()));
        }
        for (Object name : meta.getPlugins()) {
            plugins.add((AbstractFormPlugin) Plugins.create(name.toString()));
        }
    }

    private static String listForm(ListShowParameter parameter) {
        String form = FormMeta.get(parameter.getBillFormId()).getJson().getString("listForm");
        return form != null ? form : (parameter.getFormId() == null ? "bos_list" : parameter.getFormId());
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    @Override
    protected JSONObject controlMeta(String key) {
        JSONObject own = billMeta.getJson().getJSONObject("listControls");
        JSONObject cm = own == null ? null : own.getJSONObject(key);
        return cm != null ? cm : super.controlMeta(key);
    }

    @Override
    public String getEntityId() {
        return billMeta.getId();
    }

    @Override
    public String getBillFormId() {
        return billMeta.getId();
    }

    @Override
    protected String operationEntity() {
        return billMeta.getId();
    }

    @Override
    protected DynamicObject[] operationRows() {
        List<DynamicObject> list = new ArrayList<>();
        for (ListSelectedRow r : selected) {
            DynamicObject row = Store.find(billMeta.getId(), r.getPrimaryKeyValue());
            if (row != null) {
                list.add(row);
            }
        }
        return list.toArray(new DynamicObject[0]);
    }

    @Override
    protected void afterBind() {
        TreeView tree = getControl("treeview");
        if (tree != null) {
            JSONObject rm = billMeta.getJson().getJSONObject("treeRoot");
            root = new TreeNode(null, rm == null ? "root" : rm.getString("id"), rm == null ? "全部" : rm.getString("text"));
            root.setIsOpened(true);
            RefreshNodeEvent evt = new RefreshNodeEvent(tree, root.getId());
            for (AbstractFormPlugin p : plugins) {
                if (p instanceof AbstractTreeListPlugin) {
                    ((AbstractTreeListPlugin) p).refreshNode(evt);
                    tree.addTreeNodeClickListener((AbstractTreeListPlugin) p);
                }
            }
            if (evt.getChildNodes() != null) {
                root.setChildren(evt.getChildNodes());
            }
            tree.addNode(root);
        }
        refresh();
    }

    /** 读取列表行 */
    @Override
    public void refresh() {
        ListShowParameter p = (ListShowParameter) parameter;
        SetFilterEvent e = new SetFilterEvent(this, p.getListFilterParameter().getQFilters());
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).setFilter(e);
            }
        }
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        filters.addAll(e.getCustomQFilters());
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractTreeListPlugin && root != null) {
                QFilter f = ((AbstractTreeListPlugin) plugin).getNodeClickFilter();
                if (f != null) {
                    filters.add(f);
                }
            }
        }
        // a list of entry rows (metadata "entryOf": "entity.entry") filters the entity's rows and shows their entry rows
        String entryOf = billMeta.getJson().getString("entryOf");
        String entity = entryOf == null ? billMeta.getId() : entryOf.split("\\.")[0];
        rows = Store.load(entity, filters.toArray(new QFilter[0]), null, 0);
        if (entryOf != null) {
            List<DynamicObject> entryRows = new ArrayList<>();
            rows.forEach(r -> entryRows.addAll(r.getDynamicObjectCollection(entryOf.split("\\.")[1])));
            rows = entryRows;
        }
        selected.removeIf(r -> rows.stream().noneMatch(row -> row.getPkValue().equals(r.getPrimaryKeyValue())));
    }

    @Override
    public void updateView() {
        refresh();
    }

    @Override
    public TreeNode getRoot() {
        return root;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    /** 选中行（按主键） */
    public void select(List<Object> ids) {
        selected.clear();
        for (Object id : ids) {
            for (int i = 0; i < rows.size(); i++) {
                if (String.valueOf(rows.get(i).getPkValue()).equals(String.valueOf(id))) {
                    ListSelectedRow r = new ListSelectedRow(rows.get(i).getPkValue());
                    r.setRowKey(i);
                    selected.add(r);
                }
            }
        }
    }

    /** 点击第 row 行的超链接字段；插件未取消时打开该行 */
    public void link(String field, int row) {
        BillList billList = getControl("billlistap");
        ListSelectedRow current = new ListSelectedRow(rows.get(row).getPkValue());
        current.setRowKey(row);
        BillListHyperLinkClickEvent evt = new BillListHyperLinkClickEvent(billList, field, row, current);
        HyperLinkClickArgs args = new HyperLinkClickArgs(evt);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).billListHyperLinkClick(args);
            }
        }
        List<HyperLinkClickListener> listeners = billList.getListeners(HyperLinkClickListener.class);
        for (HyperLinkClickListener l : listeners) {
            l.hyperLinkClick(evt);
        }
        if (!args.isCancel() && listeners.isEmpty()) {
            showBill(current.getPrimaryKeyValue(), OperationStatus.EDIT);
        }
    }

    private void showBill(Object pk, OperationStatus status) {
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId(billMeta.getId());
        bsp.setPkId(pk);
        bsp.setStatus(status);
        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(bsp);
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).beforeShowBill(e);
            }
        }
        if (!e.isCancel()) {
            showForm(bsp);
        }
    }

    @Override
    protected OperationResult runOperation(String operateKey, String type, FormOperate operate) {
        switch (type) {
            case "new":
                showBill(null, OperationStatus.ADDNEW);
                return new OperationResult();
            case "modify":
                if (!selected.isEmpty()) {
                    showBill(selected.get(0).getPrimaryKeyValue(), OperationStatus.EDIT);
                }
                return new OperationResult();
            case "copy":
                int open = pages().size();
                if (!selected.isEmpty()) {
                    showBill(selected.get(0).getPrimaryKeyValue(), OperationStatus.EDIT);
                }
                if (pages().size() > open) {
                    pages().get(open).copyData();
                }
                return new OperationResult();
            case "refresh":
                refresh();
                return new OperationResult();
            default:
                OperationResult result = super.runOperation(operateKey, type, operate);
                refresh();
                return result;
        }
    }
}
