package kd.eafc.syset.formplugin;

import static kd.eafc.syset.ShellScript.after;
import static kd.eafc.syset.ShellScript.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.eafc.syset.ShellScript;

public class AwsClientFormPluginTest {

    @Test
    public void opensMaskedAndSavesTheSettings() {
        String out = ShellScript.run("data examples/aws-client.json", "open eafc_aws_client", "show",
                "set eafc_clientid client-2", "item eafc_save", "show");
        // The form shows the secret masked while the stored parameter keeps the full value, so a
        // save must not overwrite it with the mask.
        assertTrue(out, out.contains("eafc_clientsecret = secr****3456"));
        assertTrue(out, out.contains("成功: 操作成功"));
        Map<String, String> rows = params();
        assertEquals("client-2", rows.get("eafc_clientid"));
        assertEquals("secret-123456", rows.get("eafc_clientsecret"));
    }

    @Test
    public void emptyUrlIsRefusedAndNothingStored() {
        String out = ShellScript.run("data examples/aws-client.json", "open eafc_aws_client",
                "set eafc_clientid client-2", "set eafc_aws_url null", "item eafc_save", "show");
        assertTrue(out, out.contains("错误: url不能为空"));
        // A refused save leaves the stored client id as it was loaded.
        assertEquals("client-1", params().get("eafc_clientid"));
    }

    @Test
    public void badProxyIsRefused() {
        String out = ShellScript.run("data examples/aws-client.json", "open eafc_aws_client",
                "set eafc_proxy bad-proxy", "item eafc_save", "item eafc_test", "show");
        // The format error is expected exactly twice, once from save and once from the connection
        // test; split with limit −1 keeps a trailing match countable.
        assertEquals(out, 2, out.split("错误: 代理配置格式错误", -1).length - 1);
    }

    @Test
    public void connectionTestChecksTheSecret() {
        int port = ShellScript.freePort();
        String out = ShellScript.run("cloud " + port + " examples/cloud-clients.json", "data examples/aws-client.json",
                "open eafc_aws_client", "set eafc_aws_url http://127.0.0.1:" + port, "item eafc_test", "show",
                "set eafc_clientsecret wrong-secret", "item eafc_test", "show");
        assertTrue(out, out.contains("消息: 连接成功[http://127.0.0.1:" + port + "/base/oauth/token] statusCode[200]"));
        // after() reads only the output from the last test, so the 401 comes from the run with the
        // wrong secret.
        assertTrue(out, after(out, "item eafc_test").contains("消息: 连接失败[http://127.0.0.1:" + port + "/base/oauth/token] statusCode[401]"));
    }

    @Test
    public void stopLocksTheFieldsAndActivateUnlocks() {
        String out = ShellScript.run("data examples/aws-client.json", "open eafc_aws_client", "item eafc_stop", "close",
                "open eafc_aws_client", "show");
        // After stop and reopening, all listed fields stay locked and the stored status is "0".
        assertTrue(out, out.contains("锁定: [id, eafc_aws_url, eafc_proxy, eafc_clientid, eafc_clientsecret, eafc_encryptkey, eafc_aws_status]"));
        assertEquals("0", params().get("eafc_aws_status"));
        out = ShellScript.run("data examples/aws-client.json", "open eafc_aws_client", "item eafc_stop", "item eafc_active", "show");
        // Activating in the same session leaves no field locked and stores status "1".
        assertFalse(out, out.contains("锁定"));
        assertEquals("1", params().get("eafc_aws_status"));
    }
}
