/*
 * Applies the bill plugin's license check to list forms, cancelling the open with the same
 * message.
 */
package kd.eafc.common.license;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 许可控制的列表插件：打开前询问平台许可，未获得许可时取消打开
 */
public class LicenseListPlugin extends AbstractListPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        LicenseBillPlugin.checkLicense(e);
    }
}
