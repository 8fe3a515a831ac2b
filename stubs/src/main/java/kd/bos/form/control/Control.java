// Stand-in for the Kingdee Cosmic platform: a control of an open form, with the listeners plug-ins register on it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    protected String key;
    protected IFormView view;
    protected final List<Object> listeners = new ArrayList<>();

    public Control() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public void addClickListener(ClickListener listener) {
        listeners.add(listener);
    }

    /** 平台收到点击：通知注册的点击监听 */
    public void click() {
        EventObject evt = new EventObject(this);
        for (ClickListener l : getListeners(ClickListener.class)) {
            l.click(evt);
        }
    }

    /** 注册在本控件上的某类监听；同一插件以两类监听注册（如F7选择前、后）时只算一次 */
    @SuppressWarnings("unchecked")
    public <T> List<T> getListeners(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object l : listeners) {
            if (type.isInstance(l) && !result.contains(l)) {
                result.add((T) l);
            }
        }
        return result;
    }
}
