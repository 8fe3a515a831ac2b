/*
 * Form plugin for a watermark base settings form that, before data is bound, resolves the URL of a
 * bundled template image and prints it to standard output; its other hooks only call the parent.
 */
package kd.eafc.syset.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.eafc.common.plugin.AbstractCommonFormPlugin;
import kd.eafc.common.util.FileUtils;

/**
 * 水印基础配置表单插件
 */
public class CusWaterMarkBasFormPlugin extends AbstractCommonFormPlugin {

    private static final String TEMPLATE_DIR = "eafc_syset/images";
    private static final String TEMPLATE_NAME = "voucher_img.png";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String templateUrl = FileUtils.getTemplateUrl(this, TEMPLATE_DIR, TEMPLATE_NAME);
        System.out.println(templateUrl);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
    }

    /**
     * Returns a new empty list on each call, so no custom keys are listened for.
     */
    protected List<String> getListenerCustomKeys() {
        return new ArrayList<>();
    }


}
