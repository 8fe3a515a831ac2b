/*
 * Cancels opening a bill form when the platform license check fails, showing a fixed message; the
 * list plugin shares this check through the package-private checkLicense.
 */
package kd.eafc.common.license;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.org.utils.GalaOrBSLicenseJudgeUtils;

/**
 * 许可控制的单据插件：打开前询问平台许可，未获得许可时取消打开
 */
public class LicenseBillPlugin extends AbstractBillPlugIn {

    /** 未获得许可的提示 */
    private static final String NO_LICENSE_MESSAGE = "当前功能未获得许可，请联系管理员。";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // The base handler runs first, and the license decision is made after it.
        super.preOpenForm(e);
        checkLicense(e);
    }

    /**
     * 询问平台许可，未获得许可时取消打开
     */
    static void checkLicense(PreOpenFormEventArgs e) {
        if (!GalaOrBSLicenseJudgeUtils.isGalaxyLicense()) {
            e.setCancel(true);
            e.setCancelMessage(NO_LICENSE_MESSAGE);
        }
    }
}
