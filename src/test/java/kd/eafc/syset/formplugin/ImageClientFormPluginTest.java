/*
 * Tests the image client form against a local cloud endpoint. It checks masked display, connection
 * results, a save followed by stop, and a save refused for a missing encrypt key.
 */
package kd.eafc.syset.formplugin;

import static kd.eafc.syset.ShellScript.after;
import static kd.eafc.syset.ShellScript.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.eafc.syset.ShellScript;

public class ImageClientFormPluginTest {

    @Test
    public void opensMaskedTestsSavesAndStops() {
        // The url set on the form points at this free local port, where the cloud command answers
        // the login token request.
        int port = ShellScript.freePort();
        String url = "http://127.0.0.1:" + port;
        String out = ShellScript.run("cloud " + port + " examples/cloud-clients.json", "data examples/image-client.json",
                "open eafc_image_client", "show", "set eafc_image_url " + url, "item eafc_test", "item eafc_save",
                "set eafc_image_clientsecret wrong-secret", "item eafc_test", "item eafc_stop", "show");
        // The secret is shown masked, keeping only its first four and last four characters.
        assertTrue(out, out.contains("eafc_image_clientsecret = imag****et-1"));
        assertTrue(out, out.contains("隐藏: [eafc_receive_box]"));
        assertTrue(out, out.contains("消息: 连接成功[" + url + "/archivebase/scan/login/token] statusCode[200]"));
        assertTrue(out, out.contains("消息: 连接失败[" + url + "/archivebase/scan/login/token] statusCode[401]"));
        // This part of the output follows the wrong-secret test and eafc_stop. Every field,
        // including id and the status, is locked, nothing is hidden, and the stored status becomes
        // 0.
        String stopped = after(out, "show");
        assertTrue(out, stopped.contains("锁定: [id, eafc_image_url, eafc_image_proxy, eafc_image_clientid, "
                + "eafc_image_clientsecret, eafc_image_encryptkey, eafc_image_status]"));
        assertTrue(out, !stopped.contains("隐藏"));
        assertEquals(url, params().get("eafc_image_url"));
        assertEquals("0", params().get("eafc_image_status"));
        assertEquals("false", params().get("eafc_receive_box"));
    }

    @Test
    public void missingEncryptKeyIsRefusedAndNothingStored() {
        // With no data loaded and no encrypt key set, the save is refused and params() stays
        // empty, so none of the other set fields are written.
        String out = ShellScript.run("open eafc_image_client", "set eafc_image_url http://127.0.0.1:1",
                "set eafc_image_clientid image-1", "set eafc_image_clientsecret image-secret-1", "item eafc_save", "show");
        assertTrue(out, out.contains("错误: Encrypt Key不能为空"));
        assertTrue(params().isEmpty());
    }
}
