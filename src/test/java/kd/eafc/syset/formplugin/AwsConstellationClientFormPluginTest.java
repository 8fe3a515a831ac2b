package kd.eafc.syset.formplugin;

import static kd.eafc.syset.ShellScript.after;
import static kd.eafc.syset.ShellScript.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.eafc.syset.ShellScript;

public class AwsConstellationClientFormPluginTest {

    /**
     * Command that opens the form under test. The disabled-side test runs it twice in one script,
     * with a close in between.
     */
    private static final String OPEN = "open eafc_aws_constellation_client";

    @Test
    public void opensMaskedAndTestsBothChannels() {
        // Both test buttons are pointed at this one local url by the two set commands, so a single
        // cloud endpoint answers both channels.
        int port = ShellScript.freePort();
        String url = "http://127.0.0.1:" + port;
        String out = ShellScript.run("cloud " + port + " examples/cloud-clients.json", "data examples/constellation-client.json",
                OPEN, "show", "set eafc_aws_inv_url " + url, "set eafc_iss_url " + url, "item eafc_inv_test", "item eafc_iss_test",
                "show", "set eafc_inv_clientsecret wrong-secret", "set eafc_iss_appsecret wrong-secret",
                "item eafc_inv_test", "item eafc_iss_test", "show");
        // Secrets are masked on open by keeping the first four and last four characters with four
        // asterisks between them. For example, the stored inv-secret-1 is shown as inv-****et-1,
        // and app-secret-iss is shown as app-****-iss.
        assertTrue(out, out.contains("eafc_inv_clientsecret = inv-****et-1"));
        assertTrue(out, out.contains("eafc_iss_appsecret = app-****-iss"));
        // The invoicing channel reports the url with /base/oauth/token appended plus an HTTP
        // status code. The issuing channel reports the bare url with a boolean Status.
        assertTrue(out, out.contains("消息: 连接成功[" + url + "/base/oauth/token] statusCode[200]"));
        assertTrue(out, out.contains("消息: 连接成功[" + url + "] Status[true]"));
        // The failure messages only come after both secrets are set to wrong-secret, so they are
        // asserted on the part that after(out, "show") returns: a 401 on the token path and
        // Status[false] on the other channel.
        String wrong = after(out, "show");
        assertTrue(out, wrong.contains("消息: 连接失败[" + url + "/base/oauth/token] statusCode[401]"));
        assertTrue(out, wrong.contains("消息: 连接失败[" + url + "] Status[false]"));
    }

    @Test
    public void channelsShowAndHideTheirFields() {
        // Switching fpy_radiogroupfield1 between invInner and invOuter changes which invoicing
        // fields are hidden. The issuing-side fields appear in every hidden list asserted here.
        String out = ShellScript.run("data examples/constellation-client.json", OPEN, "show",
                "set fpy_radiogroupfield1 invInner", "item eafc_inv_test", "show", "set fpy_radiogroupfield1 invOuter", "show");
        assertTrue(out, out.contains("隐藏: [eafc_iss_proxy, eafc_iss_encryptkey, eafc_iss_clientid, eafc_iss_clientsecret, "
                + "eafc_aws_iss_url, eafc_inv_phonenum, eafc_inv_appid, eafc_inv_appsecret, eafc_inv_url, eafc_inv_accountid, eafc_inv_tenantid]"));
        // With invInner selected, the invoicing test button answers with a no-test-needed message
        // instead of connecting.
        assertTrue(out, out.contains("消息: 共同部署无需测试！"));
        assertTrue(out, out.contains("eafc_inv_tenantid, eafc_inv_proxy, eafc_inv_clientid, eafc_inv_clientsecret, eafc_inv_encryptkey, eafc_aws_inv_url]"));
        String outer = after(out, "show");
        assertTrue(out, outer.contains("隐藏: [eafc_iss_proxy, eafc_iss_encryptkey, eafc_iss_clientid, eafc_iss_clientsecret, "
                + "eafc_aws_iss_url, eafc_inv_proxy, eafc_inv_clientid, eafc_inv_clientsecret, eafc_inv_encryptkey, eafc_aws_inv_url]"));
    }

    @Test
    public void disabledSideIsLockedAndNotTested() {
        // Turning a side's status off makes its test button refuse with a not-enabled message and
        // locks that side's fields. The save before close stores the issuing flag, which is why
        // params() still reads false after the second open changes only the invoicing side.
        String out = ShellScript.run("data examples/constellation-client.json", OPEN, "set eafc_iss_status false",
                "item eafc_iss_test", "item eafc_save", "close", OPEN, "set eafc_inv_status false", "item eafc_inv_test", "show");
        assertTrue(out, out.contains("消息: 未启用开票配置！"));
        assertTrue(out, out.contains("消息: 未启用收票配置！"));
        assertTrue(out, out.contains("锁定: [eafc_iss_url, eafc_iss_proxy, eafc_iss_clientid"));
        assertTrue(out, out.contains("eafc_iss_ginv_bynumcode, eafc_inv_url, eafc_inv_proxy"));
        assertEquals("false", params().get("eafc_iss_status"));
    }

    @Test
    public void missingAwsUrlIsRefusedAndAGoodSaveStores() {
        // Setting the AWS invoicing url to null makes the save fail with url cannot be empty, and
        // the stored client id stays at its loaded value inv-1.
        String out = ShellScript.run("data examples/constellation-client.json", OPEN, "set eafc_inv_clientid inv-2",
                "set eafc_aws_inv_url null", "item eafc_save", "show");
        assertTrue(out, out.contains("错误: url不能为空"));
        assertEquals("inv-1", params().get("eafc_inv_clientid"));
        // A valid save writes the changed client id, while the untouched secrets keep their full
        // values. The masked text shown on the form is therefore not what gets written back. The
        // same save also stores eafc_inv_config as invAws and eafc_aws_status as 1.
        out = ShellScript.run("data examples/constellation-client.json", OPEN, "set eafc_inv_clientid inv-2", "item eafc_save", "show");
        assertFalse(out, out.contains("错误"));
        assertEquals("inv-2", params().get("eafc_inv_clientid"));
        assertEquals("inv-secret-1", params().get("eafc_inv_clientsecret"));
        assertEquals("app-secret-iss", params().get("eafc_iss_appsecret"));
        assertEquals("invAws", params().get("eafc_inv_config"));
        assertEquals("1", params().get("eafc_aws_status"));
        // Saving a proxy, then setting it to null and saving again, removes the eafc_inv_proxy key
        // instead of storing an empty value.
        ShellScript.run("data examples/constellation-client.json", OPEN, "set eafc_inv_proxy 127.0.0.1:3128", "item eafc_save",
                "close", OPEN, "set eafc_inv_proxy null", "item eafc_save");
        assertFalse(params().containsKey("eafc_inv_proxy"));
    }
}
