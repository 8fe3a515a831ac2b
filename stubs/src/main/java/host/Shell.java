// The shell that does the Kingdee Cosmic platform's part here: it loads data, opens forms and lists, fires the
// plug-ins' events from typed or scripted commands, and prints what a user would see.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PackageDataEvent;
import kd.bos.form.events.PackageDataListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class Shell {
    private final PrintStream out;
    private FormView current;
    private FormView last;
    private InvoiceCloud cloud;

    public Shell(PrintStream out) {
        this.out = out;
        FormView.setOpenListener(this::onOpen);
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(System.out, true, "UTF-8"));
        Shell shell = new Shell(System.out);
        if (args.length > 0 && !args[0].trim().isEmpty()) {
            shell.run(Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8));
        } else {
            shell.run(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        }
    }

    public void run(Reader input) throws Exception {
        BufferedReader reader = new BufferedReader(input);
        String line;
        while ((line = reader.readLine()) != null) {
            execute(line);
        }
        stopCloud();
    }

    /** 执行一行命令；出错时打印错误并继续 */
    public void execute(String line) {
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#")) {
            return;
        }
        out.println("> " + text);
        try {
            command(text);
        } catch (KDBizException e) {
            out.println("错误: " + e.getMessage());
        } catch (Exception e) {
            Throwable cause = e.getCause() != null && e instanceof IllegalStateException ? e.getCause() : e;
            out.println("异常: " + cause);
            cause.printStackTrace();
        }
        afterCommand();
    }

    private void afterCommand() {
        List<FormView> pages = FormView.pages();
        if (last != null && pages.contains(last) && last != current) {
            current = last;
        }
        last = null;
        if (current != null && current.isClosed()) {
            FormView parent = (FormView) current.getParentView();
            flush(current);
            current = parent;
        }
    }

    private void command(String text) throws Exception {
        String[] w = text.split("\\s+", 2);
        String rest = w.length > 1 ? w[1].trim() : "";
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (w[0]) {
            case "context":
                for (Map.Entry<String, String> e : params(a, 0).entrySet()) {
                    if ("user".equals(e.getKey())) {
                        RequestContext.get().setCurrUserId(Long.parseLong(e.getValue()));
                    } else if ("org".equals(e.getKey())) {
                        RequestContext.get().setOrgId(Long.parseLong(e.getValue()));
                    }
                }
                break;
            case "data":
                load(new String(Files.readAllBytes(Paths.get(rest)), StandardCharsets.UTF_8));
                break;
            case "open":
                open(a, false);
                break;
            case "list":
                open(a, true);
                break;
            case "use":
                FormView page = FormView.page(rest);
                if (page == null) {
                    for (FormView v : FormView.pages()) {
                        if (v.getFormId().equals(rest) || v.getEntityId().equals(rest)) {
                            page = v;
                        }
                    }
                }
                if (page == null) {
                    out.println("没有页面 " + rest);
                } else {
                    current = page;
                }
                break;
            case "set":
                set(a);
                break;
            case "row":
                view().getModel().createNewEntryRow(rest);
                break;
            case "item":
                view().clickItem(rest);
                break;
            case "op":
                view().invokeOperation(rest);
                break;
            case "click":
                control(rest).click();
                break;
            case "select":
                if (a.length > 1) {
                    selectIn(a[0], a[1]);
                } else {
                    list().select(new ArrayList<>(Arrays.asList(rest.split(","))));
                }
                break;
            case "link":
                list().link(a[0], Integer.parseInt(a[1]));
                break;
            case "node":
                this.<TreeView>control(a[0]).select(Arrays.asList(a[1].split(",")));
                break;
            case "dblnode":
                this.<TreeView>control(a[0]).treeNodeDoubleClick(a[1]);
                break;
            case "check":
                this.<TreeView>control(a[0]).check(a[1], Boolean.parseBoolean(a[2]));
                break;
            case "drag":
                this.<TreeView>control(a[0]).drag(a[1], a[2], a[3]);
                break;
            case "search":
                this.<Search>control(a[0]).search(a.length > 1 ? rest.substring(a[0].length()).trim() : "");
                break;
            case "tab":
                this.<Tab>control(a[0]).select(a[1]);
                break;
            case "f7":
                f7(a);
                break;
            case "rowclick":
            case "rowdblclick":
                this.<EntryGrid>control(a[0]).rowClick(Integer.parseInt(a[1]), "rowdblclick".equals(w[0]));
                break;
            case "custom":
                Control custom = control(a[0]);
                CustomEventArgs args = new CustomEventArgs(custom, a[0], a[1], a.length > 2 ? rest.split("\\s+", 3)[2] : "");
                for (AbstractFormPlugin p : new ArrayList<>(view().getPlugins())) {
                    p.customEvent(args);
                }
                break;
            case "answer":
                view().answer("yes".equalsIgnoreCase(rest));
                break;
            case "close":
                view().close();
                break;
            case "show":
                show(view());
                break;
            case "query":
                query(a);
                break;
            case "sql":
                sql(rest);
                break;
            case "cloud":
                if (cloud != null) {
                    cloud.stop();
                }
                cloud = new InvoiceCloud(Integer.parseInt(a[0]), JSON.parseObject(new String(Files.readAllBytes(Paths.get(a[1])), StandardCharsets.UTF_8)));
                out.println("发票云替身已启动: 127.0.0.1:" + a[0]);
                break;
            default:
                out.println("未知命令: " + w[0]);
        }
    }

    private FormView view() {
        if (current == null) {
            throw new KDBizException("没有打开的页面");
        }
        return current;
    }

    private ListView list() {
        if (!(view() instanceof ListView)) {
            throw new KDBizException("当前页面不是列表");
        }
        return (ListView) current;
    }

    private <T extends Control> T control(String key) {
        T c = view().getControl(key);
        if (c == null) {
            throw new KDBizException("页面没有控件 " + key);
        }
        return c;
    }

    /** 选中表单内嵌列表控件的行 */
    private void selectIn(String key, String ids) {
        ListSelectedRowCollection rows = this.<kd.bos.list.BillList>control(key).getSelectedRows();
        rows.clear();
        for (String id : ids.split(",")) {
            rows.add(new ListSelectedRow(Long.parseLong(id)));
        }
    }

    private static Map<String, String> params(String[] a, int from) {
        Map<String, String> map = new HashMap<>();
        for (int i = from; i < a.length; i++) {
            int eq = a[i].indexOf('=');
            if (eq > 0) {
                map.put(a[i].substring(0, eq), a[i].substring(eq + 1));
            }
        }
        return map;
    }

    private void open(String[] a, boolean asList) {
        String formId = a[0];
        FormShowParameter p;
        Map<String, String> params = params(a, 1);
        if (asList) {
            ListShowParameter lp = new ListShowParameter();
            lp.setBillFormId(formId);
            lp.setFormId(params.remove("form"));
            List<QFilter> filters = new ArrayList<>();
            for (Map.Entry<String, String> e : new HashMap<>(params).entrySet()) {
                if (e.getKey().startsWith("filter.")) {
                    filters.add(new QFilter(e.getKey().substring(7), "=", e.getValue()));
                    params.remove(e.getKey());
                }
            }
            lp.getListFilterParameter().setQFilters(filters);
            p = lp;
        } else {
            String type = FormMeta.get(formId).getType();
            p = "form".equals(type) ? new FormShowParameter() : new BillShowParameter();
            p.setFormId(formId);
            if (params.containsKey("pkid")) {
                ((BillShowParameter) p).setPkId(Long.parseLong(params.remove("pkid")));
            }
        }
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        for (Map.Entry<String, String> e : params.entrySet()) {
            // a value written as a long literal (123L) is passed as a Long, as code that puts ids there does
            p.setCustomParam(e.getKey(), e.getValue().matches("-?\\d+L") ? Long.valueOf(e.getValue().replace("L", "")) : e.getValue());
        }
        FormView view = FormView.open(p, null);
        if (view != null) {
            current = view;
            out.println("已打开 " + view.getPageId());
        }
    }

    private void set(String[] a) {
        IDataEntityProperty prop = property(view().getModel().getDataEntityType(), a[0]);
        if (prop == null) {
            throw new KDBizException("表单没有字段 " + a[0]);
        }
        Object value = convert(prop, a.length > 1 ? a[1] : null);
        int row = a.length > 2 ? Integer.parseInt(a[2]) : -1;
        view().getModel().setValue(a[0], value, row);
    }

    private static IDataEntityProperty property(DynamicObjectType type, String key) {
        IDataEntityProperty p = type.getProperty(key);
        if (p != null) {
            return p;
        }
        for (IDataEntityProperty e : type.getProperties()) {
            if (e instanceof DynamicCollectionProperty && !(e instanceof MulBasedataProp)) {
                IDataEntityProperty inner = ((DynamicCollectionProperty) e).getDynamicCollectionItemPropertyType().getProperty(key);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** 把输入的文字按字段类型转换 */
    static Object convert(IDataEntityProperty prop, Object raw) {
        if (raw == null || "null".equals(raw)) {
            return null;
        }
        String type = prop instanceof DynamicProperty ? ((DynamicProperty) prop).getFieldType() : "text";
        String s = raw.toString();
        switch (type) {
            case "basedata":
            case "long":
                return raw instanceof Number ? ((Number) raw).longValue() : Long.parseLong(s);
            case "mulbasedata":
                List<Object> ids = new ArrayList<>();
                for (Object id : raw instanceof JSONArray ? (JSONArray) raw : Arrays.asList(s.split(","))) {
                    ids.add(Long.parseLong(id.toString()));
                }
                return ids.toArray();
            case "checkbox":
                return raw instanceof Boolean ? raw : Boolean.valueOf(s);
            case "integer":
                return Integer.parseInt(s);
            case "decimal":
                return new BigDecimal(s);
            case "date":
            case "datetime":
                try {
                    return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
                } catch (java.text.ParseException e) {
                    throw new KDBizException("日期格式应为 yyyy-MM-dd: " + s);
                }
            default:
                return s;
        }
    }

    /** 载入数据文件：{"实体": [{"字段": 值, ...}]} */
    public static void load(String json) {
        JSONObject data = JSON.parseObject(json, Feature.OrderedField);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            DynamicObjectType type = EntityMetadataCache.getDataEntityType(e.getKey());
            for (Object row : (JSONArray) e.getValue()) {
                Store.save(fill(new DynamicObject(type), (JSONObject) row));
            }
        }
    }

    private static DynamicObject fill(DynamicObject obj, JSONObject row) {
        for (Map.Entry<String, Object> f : row.entrySet()) {
            IDataEntityProperty prop = obj.getDataEntityType().getProperties().get(f.getKey());
            if (prop == null) {
                throw new KDBizException(obj.getDataEntityType().getName() + " 没有字段 " + f.getKey());
            }
            if (prop instanceof MulBasedataProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(f.getKey());
                for (Object id : (JSONArray) f.getValue()) {
                    rows.addNew().set("fbasedataid", Long.parseLong(id.toString()));
                }
            } else if (prop instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(f.getKey());
                for (Object r : (JSONArray) f.getValue()) {
                    fill(rows.addNew(), (JSONObject) r);
                }
            } else {
                obj.set(f.getKey(), f.getValue() instanceof JSONObject || f.getValue() instanceof JSONArray
                        ? f.getValue().toString() : convert(prop, f.getValue()));
            }
        }
        return obj;
    }

    private void f7(String[] a) {
        FormView view = view();
        IDataEntityProperty prop = property(view.getModel().getDataEntityType(), a[0]);
        String base = prop instanceof BasedataProp ? ((BasedataProp) prop).getBaseEntityId() : ((MulBasedataProp) prop).getBaseEntityId();
        ListShowParameter lp = new ListShowParameter();
        lp.setBillFormId(base);
        Control edit = control(a[0]);
        BeforeF7SelectEvent before = new BeforeF7SelectEvent(edit, prop, lp);
        for (BeforeF7SelectListener l : edit.getListeners(BeforeF7SelectListener.class)) {
            l.beforeF7Select(before);
        }
        if (before.isCancel()) {
            return;
        }
        List<QFilter> filters = new ArrayList<>(before.getCustomQFilters());
        filters.addAll(lp.getListFilterParameter().getQFilters());
        List<DynamicObject> offered = Store.load(base, filters.toArray(new QFilter[0]), "id", 0);
        StringBuilder sb = new StringBuilder("F7 " + base + " 可选:");
        for (DynamicObject o : offered) {
            sb.append(' ').append(label(o));
        }
        out.println(sb);
        if (a.length < 2) {
            return;
        }
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        for (String id : a[1].split(",")) {
            for (DynamicObject o : offered) {
                if (String.valueOf(o.getPkValue()).equals(id)) {
                    picked.add(new ListSelectedRow(o.getPkValue()));
                }
            }
        }
        if (picked.isEmpty()) {
            out.println("F7 没有可选的 " + a[1]);
            return;
        }
        String[] rowArg = a.length > 2 ? new String[] {a[0], null, a[2]} : new String[] {a[0], null};
        rowArg[1] = prop instanceof MulBasedataProp ? joinIds(picked) : String.valueOf(picked.get(0).getPrimaryKeyValue());
        set(rowArg);
        for (AfterF7SelectListener l : edit.getListeners(AfterF7SelectListener.class)) {
            l.afterF7Select(new AfterF7SelectEvent(edit, picked));
        }
    }

    private static String joinIds(ListSelectedRowCollection rows) {
        StringBuilder sb = new StringBuilder();
        for (ListSelectedRow r : rows) {
            sb.append(sb.length() == 0 ? "" : ",").append(r.getPrimaryKeyValue());
        }
        return sb.toString();
    }

    private void query(String[] a) {
        String select = a.length > 1 ? String.join(" ", Arrays.copyOfRange(a, 1, a.length)) : null;
        DynamicObjectCollection rows = Store.query(a[0], select, null, "id", 0);
        out.println(a[0] + " (" + rows.size() + " 行)");
        for (DynamicObject r : rows) {
            out.println("  " + format(r, select == null));
        }
    }

    private void sql(String statement) throws Exception {
        try (Statement st = DB.connection().createStatement()) {
            if (st.execute(statement)) {
                try (ResultSet rs = st.getResultSet()) {
                    ResultSetMetaData md = rs.getMetaData();
                    while (rs.next()) {
                        StringBuilder sb = new StringBuilder(" ");
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            sb.append(' ').append(md.getColumnLabel(i).toLowerCase()).append('=').append(rs.getObject(i));
                        }
                        out.println(sb);
                    }
                }
            } else {
                out.println("  更新 " + st.getUpdateCount() + " 行");
            }
        }
    }

    /** 一行的文字：字段=值，空值略去 */
    private static String format(DynamicObject row, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : row.getRawValues().entrySet()) {
            Object v = row.get(e.getKey());
            if (skipEmpty && (v == null || "".equals(v) || (v instanceof DynamicObjectCollection && ((DynamicObjectCollection) v).isEmpty()))) {
                continue;
            }
            sb.append(sb.length() == 0 ? "" : ", ").append(e.getKey()).append('=').append(value(v));
        }
        return sb.toString();
    }

    private static String value(Object v) {
        if (v instanceof DynamicObject) {
            return label((DynamicObject) v);
        }
        if (v instanceof DynamicObjectCollection) {
            List<String> items = new ArrayList<>();
            for (DynamicObject r : (DynamicObjectCollection) v) {
                items.add(r.containsProperty("fbasedataid") ? value(r.get("fbasedataid")) : "{" + format(r, true) + "}");
            }
            return items.toString();
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        return String.valueOf(v);
    }

    private static String label(DynamicObject o) {
        String name = o.containsProperty("name") ? o.getString("name") : null;
        String number = o.containsProperty("number") ? o.getString("number") : null;
        return o.getPkValue() + (number == null && name == null ? "" : "(" + (number == null ? "" : number) + (name == null ? "" : " " + name) + ")");
    }

    /** 打印页面：字段、分录、控件状态、树、列表行，以及上次之后的提示 */
    private void show(FormView view) {
        out.println("== " + view.getFormId() + " 「" + view.getTitle() + "」 [" + view.getPageId() + "] " + view.getStatus());
        for (IDataEntityProperty p : view.getModel().getDataEntityType().getProperties()) {
            Object v = view.getModel().getDataEntity().get(p.getName());
            if (p instanceof DynamicCollectionProperty && !(p instanceof MulBasedataProp)) {
                out.println("  " + p.getName() + ": " + ((DynamicObjectCollection) v).size() + " 行");
                int i = 0;
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    out.println("    [" + i++ + "] " + format(r, true));
                }
            } else if (!"id".equals(p.getName()) || DynamicObject.toLong(v) != 0L) {
                out.println("  " + p.getName() + " = " + value(v));
            }
            if (p instanceof ComboProp && ((ComboProp) p).getItems() != null) {
                out.println("    选项: " + ((ComboProp) p).getItems());
            }
        }
        if (!view.getDisabled().isEmpty()) {
            out.println("  锁定: " + view.getDisabled());
        }
        if (!view.getHidden().isEmpty()) {
            out.println("  隐藏: " + view.getHidden());
        }
        for (Map.Entry<String, Control> e : view.getControls().entrySet()) {
            Control c = e.getValue();
            if (c instanceof Label) {
                out.println("  标签 " + e.getKey() + ": " + ((Label) c).getText());
            } else if (c instanceof ComboEdit && ((ComboEdit) c).getComboItems() != null) {
                StringBuilder sb = new StringBuilder("  下拉 " + e.getKey() + ":");
                for (ComboItem item : ((ComboEdit) c).getComboItems()) {
                    sb.append(' ').append(item.getValue()).append('=').append(item.getCaption());
                }
                out.println(sb);
            } else if (c instanceof TreeView) {
                out.println("  树 " + e.getKey() + " (焦点 " + ((TreeView) c).getFocusId() + ", 勾选 " + ((TreeView) c).getTreeState().getCheckedNodeIds() + "):");
                for (TreeNode n : ((TreeView) c).getRoots()) {
                    tree(n, "    ");
                }
            } else if (c instanceof CustomControl && ((CustomControl) c).getData() != null) {
                out.println("  自定义控件 " + e.getKey() + ": " + ((CustomControl) c).getData().toJSONString());
            }
        }
        opColumns(view);
        if (!view.getFormShowParameter().getCustomParams().isEmpty()) {
            out.println("  参数: " + view.getFormShowParameter().getCustomParams());
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            rows(list.getBillFormId(), list.getRows(), list.getSelectedRows());
        }
        for (Map.Entry<String, Object> e : view.getMeta().getControls().entrySet()) {
            String entity = ((JSONObject) e.getValue()).getString("entity");
            if (entity != null) { // 表单内嵌列表：元数据所名实体的行
                rows(e.getKey() + " " + entity, Store.load(entity, null, "id", 0), view.<kd.bos.list.BillList>getControl(e.getKey()).getSelectedRows());
            }
        }
        flush(view);
        for (FormView child : FormView.pages()) {
            if (child.getParentView() == view && child.getFormShowParameter().getOpenStyle().getShowType() == ShowType.InContainer) {
                out.println("  -- 内嵌 " + child.getPageId() + " (" + child.getEntityId() + ")");
            }
        }
    }

    /** 列表的行与选中行 */
    private void rows(String title, List<DynamicObject> rows, ListSelectedRowCollection selected) {
        out.println("  列表 " + title + " (" + rows.size() + " 行)");
        for (DynamicObject r : rows) {
            out.println("    " + format(r, true));
        }
        if (!selected.isEmpty()) {
            out.println("  选中: " + selected);
        }
    }

    /** 操作列：每行打包显示时由插件决定各操作是否可见，打印可见的操作 */
    private void opColumns(FormView view) {
        for (Map.Entry<String, Object> e : view.getMeta().getControls().entrySet()) {
            JSONObject cm = (JSONObject) e.getValue();
            if (!"opcolumn".equals(cm.getString("type")) || cm.getString("grid") == null) {
                continue;
            }
            Control column = view.getControl(e.getKey());
            EntryGrid grid = view.getControl(cm.getString("grid"));
            int i = 0;
            for (DynamicObject row : view.getModel().getEntryEntity(cm.getString("grid"))) {
                List<OperationColItem> items = new ArrayList<>();
                for (Object op : cm.getJSONArray("items")) {
                    items.add(new OperationColItem(op.toString()));
                }
                PackageDataEvent evt = new PackageDataEvent(column, row, items);
                for (PackageDataListener l : grid.getListeners(PackageDataListener.class)) {
                    l.packageData(evt);
                }
                StringBuilder sb = new StringBuilder("  操作列 " + e.getKey() + " [" + i++ + "]:");
                for (OperationColItem item : items) {
                    if (item.isVisible()) {
                        sb.append(' ').append(item.getOperationKey());
                    }
                }
                out.println(sb);
            }
        }
    }

    private void tree(TreeNode node, String indent) {
        out.println(indent + "- " + node.getId() + " " + node.getText());
        if (node.getChildren() != null) {
            for (TreeNode c : node.getChildren()) {
                tree(c, indent + "  ");
            }
        }
    }

    private void flush(FormView view) {
        for (String line : view.takeLog()) {
            out.println("  " + line);
        }
    }

    /** 停止发票云替身 */
    public void stopCloud() {
        if (cloud != null) {
            cloud.stop();
            cloud = null;
        }
    }


    private void onOpen(FormView v) {
        ShowType type = v.getFormShowParameter().getOpenStyle().getShowType();
        if (type != ShowType.InContainer) {
            last = v;
        }
    }
}
