/*
 * Base for dynamic form plugins: when listeners are registered, it registers the keys from
 * getListenerCustomKeys for both plain clicks and toolbar item clicks.
 */
package kd.eafc.common.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 档案动态表单插件基类：为getListenerCustomKeys中的控件注册点击监听
 */
public abstract class AbstractCommonFormPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addCustomListeners(this, getListenerCustomKeys());
    }

    /**
     * 为控件标识注册点击、工具栏点击监听
     */
    static void addCustomListeners(AbstractFormPlugin plugin, List<String> keys) {
        // A null or empty key list skips registration; otherwise each key is registered both as a
        // click target and as an item click target.
        if (keys != null && !keys.isEmpty()) {
            String[] keyArray = keys.toArray(new String[0]);
            plugin.addClickListeners(keyArray);
            plugin.addItemClickListeners(keyArray);
        }
    }

    /**
     * 需要监听点击的按钮、工具栏标识
     */
    protected List<String> getListenerCustomKeys() {
        return new ArrayList<>();
    }
}
