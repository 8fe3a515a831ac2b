/*
 * Base for bill plugins that registers click and toolbar item listeners for the keys a subclass
 * returns, reusing the form plugin's package-private helper.
 */
package kd.eafc.common.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.field.events.BeforeF7SelectListener;

/**
 * 档案单据插件基类：为getListenerCustomKeys中的控件注册点击监听；可作为F7打开前的监听(beforeF7Select)
 */
public abstract class AbstractCommonBillPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AbstractCommonFormPlugin.addCustomListeners(this, getListenerCustomKeys());
    }

    /**
     * 需要监听点击的按钮、工具栏标识
     */
    protected List<String> getListenerCustomKeys() {
        // The default of no keys registers nothing; subclasses override this to add controls.
        return new ArrayList<>();
    }
}
