// Stand-in for the Kingdee Cosmic platform: an open form. It creates the form's plug-ins from its metadata,
// fires their events in the platform's order, keeps the page cache, controls, enabled/visible state and child
// views, and logs what a user would see (notifications, messages, confirms, opened forms) for the shell.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import host.FormMeta;
import host.Operations;
import host.Plugins;
import host.Store;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

public class FormView implements IFormView {
    private static final Map<String, FormView> PAGES = new LinkedHashMap<>();
    private static final AtomicInteger PAGE_NO = new AtomicInteger();
    private static final Map<String, String> CONTROL_TYPES = new HashMap<>();
    private static Consumer<FormView> openListener;

    static {
        String[][] types = {{"tree", "kd.bos.form.control.TreeView"}, {"billlist", "kd.bos.list.BillList"},
            {"label", "kd.bos.form.control.Label"}, {"button", "kd.bos.form.control.Button"},
            {"toolbar", "kd.bos.form.control.Toolbar"}, {"tab", "kd.bos.form.container.Tab"},
            {"tabpage", "kd.bos.form.container.TabPage"}, {"search", "kd.bos.form.control.Search"},
            {"custom", "kd.bos.ext.form.control.CustomControl"}, {"entrygrid", "kd.bos.form.control.EntryGrid"},
            {"cardentry", "kd.bos.form.cardentry.CardEntry"}, {"opcolumn", "kd.bos.form.control.OperationColumn"},
            {"item", "kd.bos.form.control.Control"}, {"panel", "kd.bos.form.control.Control"},
            {"basedata", "kd.bos.form.field.BasedataEdit"}, {"mulbasedata", "kd.bos.form.field.MulBasedataEdit"},
            {"combo", "kd.bos.form.field.ComboEdit"}, {"mulcombo", "kd.bos.form.field.ComboEdit"},
            {"text", "kd.bos.form.field.TextEdit"}};
        for (String[] t : types) {
            CONTROL_TYPES.put(t[0], t[1]);
        }
    }

    protected final FormMeta meta;
    protected final String pageId;
    protected final FormShowParameter parameter;
    protected FormView parent;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected DataModel model;
    protected final Map<String, Control> controls = new LinkedHashMap<>();
    private final PageCache pageCache = new PageCache();
    protected final Set<String> disabled = new LinkedHashSet<>();
    protected final Set<String> hidden = new LinkedHashSet<>();
    protected final List<String> log = new ArrayList<>();
    private OperationStatus status;
    private String title;
    private Object returnData;
    private ConfirmCallBackListener confirm;
    private boolean closed;

    protected FormView(FormMeta meta, FormShowParameter parameter, FormView parent) {
        this.meta = meta;
        this.parameter = parameter;
        this.parent = parent;
        this.pageId = meta.getId() + "-" + PAGE_NO.incrementAndGet();
        this.status = parameter.getStatus();
        this.title = parameter.getCaption() == null ? meta.getName() : parameter.getCaption();
        parameter.setPageId(pageId);
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
        }
    }

    /** 打开表单：列表参数打开列表视图，其余打开表单视图；预打开被取消时返回 null */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view;
        if (parameter instanceof ListShowParameter) {
            view = new ListView((ListShowParameter) parameter, parent);
        } else {
            view = new FormView(FormMeta.get(parameter.getFormId()), parameter, parent);
            for (Object name : view.meta.getPlugins()) {
                view.plugins.add((AbstractFormPlugin) Plugins.create(name.toString()));
            }
        }
        return view.start() ? view : null;
    }

    protected String modelEntity() {
        return meta.getId();
    }

    protected boolean start() {
        model = new DataModel(this, modelEntity());
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin p : plugins) {
            p.setView(this);
        }
        fire(p -> p.initialize());
        fire(p -> p.registerListener(e));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        for (AbstractFormPlugin p : plugins) {
            p.preOpenForm(pre);
            if (pre.isCancel()) {
                String msg = pre.getCancelMessage() == null ? "打开已取消" : pre.getCancelMessage();
                if (parent == null) { // opened from the shell: nothing else shows the refusal
                    throw new kd.bos.exception.KDBizException(msg + " (表单未打开)");
                }
                parent.log("错误: " + msg);
                return false;
            }
        }
        PAGES.put(pageId, this);
        if (openListener != null) {
            openListener.accept(this);
        }
        if (parent != null) {
            parent.log("打开表单: " + (parameter.getFormId() == null ? getEntityId() : parameter.getFormId()) + " [" + pageId + "] " + parameter.getOpenStyle().getShowType()
                    + (parameter.getOpenStyle().getTargetKey() == null ? "" : " -> " + parameter.getOpenStyle().getTargetKey()));
        }
        try {
            createData();
            fire(p -> p.beforeBindData(e));
            fire(p -> p.afterBindData(e));
            afterBind();
        } catch (RuntimeException ex) {
            PAGES.remove(pageId);
            throw ex;
        }
        return true;
    }

    protected void createData() {
        EventObject e = new EventObject(this);
        Object pk = parameter instanceof BillShowParameter && !((BillShowParameter) parameter).isAddNew()
                ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject row = pk == null ? null : Store.find(model.getDataEntityType().getName(), pk);
        model.beginInit();
        try {
            if (row != null) {
                model.setDataEntity(row);
                if (status == OperationStatus.ADDNEW) {
                    status = OperationStatus.EDIT;
                }
                fire(p -> p.loadData(new LoadDataEventArgs(this)));
                fire(p -> p.afterLoadData(e));
            } else {
                fire(p -> p.afterCreateNewData(e));
            }
        } finally {
            model.endInit();
        }
    }

    protected void afterBind() {
    }

    protected void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            event.accept(p);
        }
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public FormMeta getMeta() {
        return meta;
    }

    void firePropertyChanged(IDataEntityProperty prop, DynamicObject owner, Object old, Object now, int row) {
        PropertyChangedArgs args = new PropertyChangedArgs(prop, new ChangeData[] {new ChangeData(row, owner, old, now)});
        fire(p -> p.beforePropertyChanged(args));
        fire(p -> p.propertyChanged(args));
    }

    public void log(String line) {
        log.add(line);
    }

    /** 取走上次之后的显示记录 */
    public List<String> takeLog() {
        List<String> lines = new ArrayList<>(log);
        log.clear();
        return lines;
    }

    public boolean isClosed() {
        return closed;
    }

    public Set<String> getDisabled() {
        return disabled;
    }

    public Set<String> getHidden() {
        return hidden;
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    public String getTitle() {
        return title;
    }

    public static FormView page(String pageId) {
        return PAGES.get(pageId);
    }

    public static List<FormView> pages() {
        return new ArrayList<>(PAGES.values());
    }

    /** 页面打开时通知（外壳据此切换当前页面） */
    public static void setOpenListener(Consumer<FormView> listener) {
        openListener = listener;
    }

    public static void reset() {
        PAGES.clear();
        PAGE_NO.set(0);
    }

    /** 控件的元数据：表单 controls 中声明的控件 */
    protected JSONObject controlMeta(String key) {
        return meta.getControls().getJSONObject(key);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return meta.getId();
    }

    @Override
    public String getFormId() {
        return meta.getId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            JSONObject cm = controlMeta(key);
            String type = cm != null ? cm.getString("type") : null;
            if (type == null) {
                String entry = model.entryOf(key);
                kd.bos.dataentity.metadata.dynamicobject.DynamicProperty prop = entry == null
                        ? model.getDataEntityType().getProperty(key)
                        : ((kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty) model.getDataEntityType().getProperty(entry))
                                .getDynamicCollectionItemPropertyType().getProperty(key);
                if (prop == null) {
                    return null;
                }
                type = prop.getFieldType();
            }
            String cls = CONTROL_TYPES.getOrDefault(type, "kd.bos.form.field.FieldEdit");
            control = (Control) Plugins.create(cls);
            control.setKey(key);
            control.setView(this);
            if (cm != null && cm.getJSONArray("pages") != null && control instanceof kd.bos.form.container.Tab) {
                for (Object page : cm.getJSONArray("pages")) {
                    Control tp = getControl(page.toString());
                    ((kd.bos.form.container.Tab) control).getItems().add(tp == null ? new kd.bos.form.container.TabPage() : tp);
                }
            }
            controls.put(key, control);
        }
        return (T) control;
    }

    /**
     * Only IClientViewProxy is served, and that proxy just logs each property it is given. Every
     * other service type gives null in this stub, while the platform supplies its view services.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) (key, property, value) -> log.add("客户端属性: " + key + "." + property + " = " + value);
        }
        return null;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        String target = parameter.getOpenStyle().getTargetKey();
        if (parameter.getOpenStyle().getShowType() == kd.bos.form.ShowType.InContainer && target != null) {
            // 容器中已有的页面被新页面替换
            PAGES.values().removeIf(v -> v.parent == this && target.equals(v.parameter.getOpenStyle().getTargetKey())
                    && v.parameter.getOpenStyle().getShowType() == kd.bos.form.ShowType.InContainer);
        }
        open(parameter, this);
    }

    /** 关闭：beforeClosed 可取消；之后通知父页面的回调插件 */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(e));
        if (e.isCancel()) {
            return;
        }
        closed = true;
        PAGES.remove(pageId);
        if (parent instanceof ListView) {
            ((ListView) parent).refresh();
        }
        if (parent != null) {
            parent.log("关闭表单: " + meta.getId() + " [" + pageId + "]" + (returnData == null ? "" : " 返回 " + returnData));
            kd.bos.form.CloseCallBack cb = parameter.getCloseCallBack();
            if (cb != null) {
                ClosedCallBackEvent evt = new ClosedCallBackEvent(parent, cb.getActionId(), returnData);
                for (AbstractFormPlugin p : parent.plugins) {
                    if (p == cb.getPlugin() || (cb.getPlugin() == null && p.getClass().getName().equals(cb.getClassName()))) {
                        p.closedCallBack(evt);
                    }
                }
            }
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /**
     * Enabled state is only recorded in the disabled set for the shell to read, while the platform
     * also pushes the change to the user's client.
     */
    @Override
    public void setEnable(Boolean enable, String... keys) {
        mark(disabled, !enable, keys);
    }

    /** 把控件标识加入（on）或移出某个状态集合 */
    private static void mark(Set<String> state, boolean on, String... keys) {
        for (String k : keys) {
            if (on) {
                state.add(k);
            } else {
                state.remove(k);
            }
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String k : keys) {
            setEnable(enable, k + "#" + row);
        }
    }

    /** 分录插入(delta 1)或删除(delta -1)行后，该分录各行的锁定/隐藏状态随行移动 */
    void shiftRowStates(String entryKey, int from, int delta) {
        for (Set<String> states : java.util.Arrays.asList(disabled, hidden)) {
            List<String> moved = new ArrayList<>();
            for (java.util.Iterator<String> it = states.iterator(); it.hasNext();) {
                String k = it.next();
                int hash = k.lastIndexOf('#');
                String key = hash < 0 ? null : k.substring(0, hash);
                if (key == null || !k.substring(hash + 1).matches("\\d+") || (model.getDataEntityType().getProperty(key) != null)
                        || (model.entryOf(key) != null && !entryKey.equals(model.entryOf(key)))) {
                    continue;
                }
                int row = Integer.parseInt(k.substring(hash + 1));
                if (row >= from) {
                    it.remove();
                    if (delta > 0 || row > from) {
                        moved.add(key + "#" + (row + delta));
                    }
                }
            }
            states.addAll(moved);
        }
    }

    /**
     * Visibility is likewise only kept in the hidden set here and is not sent to any client.
     */
    @Override
    public void setVisible(Boolean visible, String... keys) {
        mark(hidden, !visible, keys);
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @Override
    public OperationStatus getStatus() {
        return status;
    }

    @Override
    public void setFormTitle(LocaleString title) {
        this.title = title.getLocaleValue();
    }

    /**
     * Empty in this stub, while the platform's updateView pushes the model's current values to the
     * client.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    /**
     * Empty here, while the platform sends the given view's queued actions to the client.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** 点击工具栏按钮：beforeItemClick（可取消）、itemClick，再执行绑定的操作 */
    public void clickItem(String itemKey) {
        JSONObject cm = controlMeta(itemKey);
        String opKey = cm == null ? null : cm.getString("op");
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey, opKey);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            p.beforeItemClick(before);
            if (before.isCancel()) {
                return;
            }
        }
        ItemClickEvent evt = new ItemClickEvent(this, itemKey, opKey);
        fire(p -> p.itemClick(evt));
        if (opKey != null && !closed) {
            invokeOperation(opKey);
        }
    }

    /** 操作的实体：表单为自身，列表为其单据 */
    protected String operationEntity() {
        return meta.getId();
    }

    /** 执行操作的数据行：表单为当前数据 */
    protected DynamicObject[] operationRows() {
        return new DynamicObject[] {model.getDataEntity()};
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        String type = Operations.typeOf(operationEntity(), operateKey);
        FormOperate operate = new FormOperate(operateKey, type);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            p.beforeDoOperation(before);
            if (before.isCancel()) {
                return null;
            }
        }
        OperationResult result = runOperation(operateKey, type, operate);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    /**
     * Only store operations, close and copy act here. Any other operation type returns an empty
     * result without doing anything, unlike the platform, which runs it.
     */
    protected OperationResult runOperation(String operateKey, String type, FormOperate operate) {
        OperationResult result = new OperationResult();
        if (Operations.isStoreOperation(type)) {
            DynamicObject[] rows = operationRows();
            if (rows.length == 0) {
                result.addErrorInfo(new OperateErrorInfo(null, "请选择要执行操作的数据"));
            } else {
                result = Operations.execute(operateKey, operationEntity(), rows, operate.getOption());
            }
            if (result.isSuccess() && status == OperationStatus.ADDNEW && "save".equals(type)) {
                status = OperationStatus.EDIT;
            }
            showOperationResult(result, opName(operateKey, type));
        } else if ("close".equals(type)) {
            close();
        } else if ("copy".equals(type)) {
            copyData();
        }
        return result;
    }

    /** 复制：当前数据复制为一张新单（新id，分录行新id），状态为新增，触发 afterCopyData */
    public void copyData() {
        DynamicObject copy = Store.copy(model.getDataEntity(), false);
        copy.set("id", 0L);
        for (Object v : copy.getRawValues().values()) {
            if (v instanceof kd.bos.dataentity.entity.DynamicObjectCollection) {
                ((kd.bos.dataentity.entity.DynamicObjectCollection) v).forEach(r -> r.set("id", 0L));
            }
        }
        model.setDataEntity(copy);
        status = OperationStatus.ADDNEW;
        EventObject e = new EventObject(this);
        model.beginInit();
        try {
            fire(p -> p.afterCopyData(e));
        } finally {
            model.endInit();
        }
    }

    private String opName(String operateKey, String type) {
        JSONObject op = FormMeta.exists(operationEntity()) ? FormMeta.get(operationEntity()).getOperations().getJSONObject(operateKey) : null;
        if (op != null && op.getString("name") != null) {
            return op.getString("name");
        }
        switch (type) {
            case "save":
                return "保存";
            case "delete":
                return "删除";
            case "submit":
                return "提交";
            case "audit":
                return "审核";
            case "enable":
                return "启用";
            case "disable":
                return "禁用";
            default:
                return "操作";
        }
    }

    private void showOperationResult(OperationResult result, String name) {
        if (result.isSuccess()) {
            log.add("成功: " + name + "成功");
        } else {
            log.add("操作失败: " + name + "失败");
            for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
                log.add("  - " + info.getMessage());
            }
        }
    }

    /** 回答确认框 */
    public void answer(boolean yes) {
        ConfirmCallBackListener listener = confirm;
        confirm = null;
        if (listener == null) {
            log.add("(没有待回答的确认框)");
            return;
        }
        MessageBoxClosedEvent evt = new MessageBoxClosedEvent(this, listener.getCallBackId(), yes ? MessageBoxResult.Yes : MessageBoxResult.No);
        if (listener.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(evt);
        }
    }

    /**
     * Messages, notifications and confirms are only appended to the log for the shell to print,
     * while the platform shows them in the user's client.
     */
    @Override
    public void showMessage(String message) {
        log.add("消息: " + message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        log.add("消息: " + message + (detail == null || detail.isEmpty() ? "" : " | " + detail));
    }

    @Override
    public void showTipNotification(String message) {
        log.add("提示: " + message);
    }

    /**
     * The duration is ignored here, while the platform uses it to set how long the tip stays
     * visible.
     */
    @Override
    public void showTipNotification(String message, int duration) {
        showTipNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        log.add("错误: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        log.add("成功: " + message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        showOperationResult(result, "操作");
    }

    /**
     * Only one confirm is pending at a time, and a newer one replaces it. The reply comes from
     * answer() rather than from a user's click in the client.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        log.add("确认: " + message + " [" + options + "]");
        confirm = listener;
    }

    /**
     * The confirm types are ignored here; only the message, detail and listener are used.
     */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(message + (detail == null || detail.isEmpty() ? "" : " | " + detail), options, listener);
    }

    /** 页面缓存 */
    static class PageCache implements IPageCache {
        private final Map<String, String> values = new LinkedHashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }
}
