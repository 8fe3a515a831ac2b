/*
 * Opens the service test form and clicks its test item. The plugin's log lines are captured by
 * pointing System.err at a UTF-8 buffer for that run, and the test checks the start line and the
 * returned answer.
 */
package kd.eafc.syset.formplugin.inspect;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import kd.eafc.syset.ShellScript;

/** 服务测试 */
public class InspectTestFormPluginTest {

    @Test
    public void theLogShowsTheServiceAnswer() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // Autoflush puts every line into the buffer, and the UTF-8 encoding matches the decode
        // below so the Chinese text compares exactly.
        System.setErr(new PrintStream(err, true, "UTF-8"));
        try {
            ShellScript.run("open eafc_inspect_test", "item eafc_test_service");
        } finally {
            // Restored in finally, so later tests get the real stderr even if the run throws.
            System.setErr(old);
        }
        String log = err.toString("UTF-8");
        assertTrue(log, log.contains("[INFO] InspectTestFormPlugin: 开始调用微服务\n"
                + "[INFO] InspectTestFormPlugin: 返回结果:collect FileHandleService 已收到: 测试单据调用微服务"));
    }
}
