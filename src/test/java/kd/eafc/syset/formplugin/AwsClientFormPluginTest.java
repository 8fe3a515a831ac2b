package kd.eafc.syset.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.eafc.syset.ShellScript;

public class AwsClientFormPluginTest {

    private static Map<String, String> stored() {
        Map<String, String> map = new HashMap<>();
        for (DynamicObject row : Store.load("eafc_global_params", null, null, 0)) {
            map.put(row.getString("eafc_configkey"), row.getString("eafc_configvalue"));
        }
        return map;
    }

    @Test
    public void opensMaskedAndSavesTheSettings() {
        String out = ShellScript.run("data examples/aws-client.json", "open eafc_aws_client", "show",
                "set eafc_clientid client-2", "item eafc_save", "show");
        assertTrue(out, out.contains("eafc_clientsecret = secr****3456"));
        assertTrue(out, out.contains("成功: 操作成功"));
        Map<String, String> rows = stored();
        assertEquals("client-2", rows.get("eafc_clientid"));
        assertEquals("secret-123456", rows.get("eafc_clientsecret"));
    }

    @Test
    public void emptyUrlIsRefusedAndNothingStored() {
        String out = ShellScript.run("data examples/aws-client.json", "open eafc_aws_client",
                "set eafc_clientid client-2", "set eafc_aws_url null", "item eafc_save", "show");
        assertTrue(out, out.contains("错误: url不能为空"));
        assertEquals("client-1", stored().get("eafc_clientid"));
    }
}
