/*
 * Sets an entry-row field through the form's data model, following the createNewData flag fixed at
 * construction. When the flag is true, the value is written between beginInit and endInit, and the
 * view is then refreshed for that field. Otherwise a plain setValue is used.
 */
package kd.eafc.common.util;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 视图字段更新器：设置字段值并刷新界面
 */
public class FieldUtil {

    private final AbstractFormPlugin formPlugin;
    private final IDataModel dataModel;

    /** 是否新建数据阶段：是则静默赋值，不触发值改变事件 */
    private final boolean createNewData;

    public FieldUtil(AbstractFormPlugin formPlugin, IDataModel dataModel) {
        this(formPlugin, dataModel, false);
    }

    public FieldUtil(AbstractFormPlugin formPlugin, IDataModel dataModel, boolean createNewData) {
        this.formPlugin = formPlugin;
        this.dataModel = dataModel;
        this.createNewData = createNewData;
    }

    /**
     * 设置分录行字段的值
     *
     * @param key   字段标识
     * @param value 值
     * @param row   分录行号
     */
    public void setFieldValue(String key, Object value, int row) {
        // Between beginInit and endInit the model does not fire value-changed handling, so
        // updateView(key) afterwards is what shows the new value.
        if (createNewData) {
            dataModel.beginInit();
            try {
                dataModel.setValue(key, value, row);
            } finally {
                dataModel.endInit();
            }
            // The view is checked for null, because the plug-in may have none when this runs.
            IFormView view = formPlugin.getView();
            if (view != null) {
                view.updateView(key);
            }
        } else {
            dataModel.setValue(key, value, row);
        }
    }
}
