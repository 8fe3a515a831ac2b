/*
 * Tests the recognition client form, which has a bank channel and an invoice channel, against
 * example data and a local cloud endpoint. It checks masked display, the results of bank-channel
 * connection tests, that a save writes the edited values, and that a save or test is refused for a
 * missing url or the wrong channel type.
 */
package kd.eafc.syset.formplugin;

import static kd.eafc.syset.ShellScript.after;
import static kd.eafc.syset.ShellScript.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.eafc.syset.ShellScript;

public class RecognitionClientFormPluginTest {

    @Test
    public void opensMaskedTestsTheBankChannelAndSaves() {
        int port = ShellScript.freePort();
        String url = "http://127.0.0.1:" + port;
        String out = ShellScript.run("cloud " + port + " examples/cloud-clients.json", "data examples/recognition-client.json",
                "open eafc_recognition_client", "show", "set fpy_url_bank " + url, "item fpy_test", "show",
                "set fpy_clientsecret_bank wrong-secret", "item fpy_test", "show", "set fpy_clientid_inv inv-2", "item fpy_save", "show");
        // The bank secret is masked with its first four and last four characters kept, and the
        // bank status loads as true.
        assertTrue(out, out.contains("fpy_clientsecret_bank = bank****et-1"));
        assertTrue(out, out.contains("fpy_status_bank = true"));
        assertTrue(out, out.contains("消息: 连接成功[" + url + "/base/oauth/token] statusCode[200]"));
        assertTrue(out, out.contains("消息: 连接失败[" + url + "/base/oauth/token] statusCode[401]"));
        assertTrue(out, after(out, "show").contains("成功: 操作成功"));
        assertEquals("inv-2", params().get("fpy_clientid_inv"));
        // The save comes after the bank secret was set to wrong-secret, so that value is stored
        // too, while the untouched invoice secret keeps its loaded value.
        assertEquals("wrong-secret", params().get("fpy_clientsecret_bank"));
        assertEquals("inv-secret-1", params().get("fpy_clientsecret_inv"));
    }

    @Test
    public void missingUrlIsRefusedAndNothingStored() {
        String out = ShellScript.run("data examples/recognition-client.json", "open eafc_recognition_client",
                "set fpy_clientid_inv inv-2", "set fpy_url_inv null", "item fpy_save", "show");
        assertTrue(out, out.contains("错误: url不能为空"));
        assertEquals("inv-1", params().get("fpy_clientid_inv"));
    }

    @Test
    public void bankTestNeedsTheCloudChannel() {
        // The test is refused both with bank type 1 and with type 2 when the bank status is off.
        // Splitting on the message with limit -1 counts its occurrences, and exactly two are
        // expected.
        String out = ShellScript.run("data examples/recognition-client.json", "open eafc_recognition_client",
                "set fpy_type_bank 1", "item fpy_test", "set fpy_type_bank 2", "set fpy_status_bank false", "item fpy_test", "show");
        assertEquals(out, 2, out.split("错误: 通道请选择：发票云智能文档提取【回单】", -1).length - 1);
    }
}
