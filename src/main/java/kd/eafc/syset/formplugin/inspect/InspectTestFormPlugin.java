/*
 * Test form that, on a toolbar click, calls a remote service and logs what it returns.
 */
package kd.eafc.syset.formplugin.inspect;

import java.util.EventObject;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

public class InspectTestFormPlugin extends AbstractFormPlugin {
    private static final Log log = LogFactory.getLog(InspectTestFormPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the items of this toolbar reach itemClick below.
        this.addItemClickListeners(new String[]{"eafc_toolbarap"});
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if ("eafc_test_service".equals(itemKey)) {
            log.info("开始调用微服务");
            // Calls testServiceConnect of FileHandleService in the "eafc" cloud's "collect" app
            // with one fixed string argument; the result is cast to String and only logged.
            String rawResult = (String) DispatchServiceHelper.invokeBizService(
                    "eafc",
                    "collect",
                    "FileHandleService",
                    "testServiceConnect",
                    new Object[]{"测试单据调用微服务"});
            log.info("返回结果:" + rawResult);
        }
    }
}
