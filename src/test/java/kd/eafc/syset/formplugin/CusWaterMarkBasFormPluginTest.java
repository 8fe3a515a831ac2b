/*
 * Checks that opening the watermark form prints a file: URL ending in the voucher template image
 * path, by capturing standard output during the run.
 */
package kd.eafc.syset.formplugin;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import kd.eafc.syset.ShellScript;

/** 打开水印配置时打印模板图片地址 */
public class CusWaterMarkBasFormPluginTest {

    @Test
    public void openingPrintsTheTemplateUrl() throws Exception {
        // System.out is swapped for a UTF-8 buffer and restored in finally, so the real stream
        // comes back even if run throws.
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            ShellScript.run("open eafc_watermark");
        } finally {
            System.setOut(saved);
        }
        String printed = bytes.toString("UTF-8").trim();
        assertTrue(printed, printed.startsWith("file:") && printed.endsWith("/eafc_syset/images/voucher_img.png"));
    }
}
