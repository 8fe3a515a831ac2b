/*
 * Loads, masks, validates and saves two parallel groups of recognition-channel settings (an
 * invoice group and a bank group) as key/value rows in eafc_global_params, and can test the bank
 * channel by requesting an access token. On new data, stored rows fill the form fields; the real
 * secrets and encrypt keys go into the page cache and only masked copies go into the model.
 * propertyChanged keeps that cache in sync when the user edits a secret field. Saving and testing
 * read the unmasked secrets back from the cache, so the cache must be filled before either runs.
 */
package kd.eafc.syset.formplugin;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.eafc.common.constant.syset.FpyRecognitionConfigConstant;
import kd.eafc.common.util.HttpClientUtil;
import kd.eafc.common.util.StringUtil;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class RecognitionClientFormPlugin extends AbstractFormPlugin {

    /**
     * Invoice-group keys; each doubles as a form field key and as the eafc_configkey of its stored
     * row.
     */
    private static final List<String> INVOICE_KEY_LIST = Stream.of(
            "fpy_status_inv",
            "fpy_type_inv",
            "fpy_url_inv",
            "fpy_proxy_inv",
            "fpy_clientid_inv",
            "fpy_clientsecret_inv",
            "fpy_encryptkey_inv"
    ).collect(Collectors.toList());

    /**
     * Bank-group keys, built the same way as the invoice list so both groups load and save through
     * the same code.
     */
    private static final List<String> BANK_KEY_LIST = Stream.of(
            "fpy_status_bank",
            "fpy_type_bank",
            "fpy_url_bank",
            "fpy_proxy_bank",
            "fpy_clientid_bank",
            "fpy_clientsecret_bank",
            "fpy_encryptkey_bank"
    ).collect(Collectors.toList());

    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners("fpy_toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        List<String> allKeyList = new ArrayList<>();
        allKeyList.addAll(INVOICE_KEY_LIST);
        allKeyList.addAll(BANK_KEY_LIST);
        QFilter filter = new QFilter("eafc_configkey", "in", allKeyList);
        // One query fetches the rows for both groups; keys with no stored row leave their field at
        // its default.
        DynamicObject[] collection = BusinessDataServiceHelper.load("eafc_global_params", "eafc_configkey,eafc_configvalue", new QFilter[]{filter});
        IPageCache page = this.getPageCache();
        this.getModel().beginInit();
        for (DynamicObject conifg : collection) {
            String key = conifg.getString("eafc_configkey");
            String value = conifg.getString("eafc_configvalue");
            Control control = this.getControl(key);
            // Rows whose key has no matching control on the form, or whose stored value is empty,
            // are skipped.
            if (control != null && StringUtil.isNotEmpty(value)) {
                // Secret fields keep the raw value in the page cache and show only the masked
                // form, so later saves and tests must read the cache rather than the model.
                if ("fpy_clientsecret_bank".equals(key) || "fpy_encryptkey_bank".equals(key)
                        || "fpy_clientsecret_inv".equals(key) || "fpy_encryptkey_inv".equals(key)) {
                    page.put(key, value);
                    this.getModel().setValue(key, encrypt(value));
                } else {
                    this.getModel().setValue(key, value);
                }
            }
        }
        this.getModel().endInit();

        // Builds the help text from three numbered lines and shows it in the label; the text is
        // only shown and never parsed.
        String s1 = String.format("1、url%1$s：https://api.piaozone.com，%2$s：https://api-sit.piaozone.com/test，%3$s\n"
                , "正式环境", "测试环境", "如果使用代理跳转根据实际情况配置");
        String s2 = String.format("2、%s：xxx.xxx.xxx.xxx:port\n", "如果有host代理，配置代理ip和端口，如");
        String s3 = String.format("3、Clenit Id 、Clenit Secret、EncryptKey可从金蝶发票云产品授权信息邮件中获取（任意一条授权信息即可）；" +
                "如未收到授权邮件或其它疑问请联系发票云实施团队。%s", "\n");
        String tips = s1 + s2 + s3;
        Label label = this.getControl("fpy_labelap");
        label.setText(tips);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        IPageCache page = this.getPageCache();
        // Invoice settings are saved first, and a validation error stops the whole save. If the
        // bank group then fails, the invoice rows are already saved.
        if ("fpy_save".equals(key)) {
            String invNotice = this.saveInvoiceConfig(page);
            if (StringUtils.isNotEmpty(invNotice)) {
                getView().showErrorNotification(invNotice);
                return;
            }
            String bankNotice = this.saveBankConfig(page);
            if (StringUtils.isNotEmpty(bankNotice)) {
                getView().showErrorNotification(bankNotice);
            } else {
                getView().showSuccessNotification("操作成功");
            }
        } else if ("fpy_test".equals(key)) {
            // The connection test reads the bank fields from the model but takes the secret and
            // encrypt key from the page cache, because the model holds masked text.
            Boolean status = (Boolean) getModel().getValue("fpy_status_bank");
            String type = (String) getModel().getValue("fpy_type_bank");
            String url = (String) getModel().getValue("fpy_url_bank");
            String proxy = (String) getModel().getValue("fpy_proxy_bank");
            String clientId = (String) getModel().getValue("fpy_clientid_bank");
            String clientsecret = page.get("fpy_clientsecret_bank");
            String encryptkey = page.get("fpy_encryptkey_bank");
            // The test runs only when the bank channel is enabled and its type is not VAR_1.
            if (!status || type.equals(FpyRecognitionConfigConstant.FpyTypeBank.VAR_1.getValue())) {
                getView().showErrorNotification("通道请选择：发票云智能文档提取【回单】");
                return;
            }
            String notice = getErrorTips(url, proxy, clientId, clientsecret, encryptkey);
            if (StringUtils.isNotEmpty(notice)) {
                getView().showErrorNotification(notice);
                return;
            }
            // Reports its result through a message box and returns nothing.
            getAccessToken(url, proxy, clientId, clientsecret);
        }
    }

    /**
     * Returns an error text, or an empty string once the bank rows are replaced. Required-field
     * checks apply only when the channel is enabled and its type is VAR_2; otherwise even
     * incomplete settings are saved.
     */
    public String saveBankConfig(IPageCache page) {
        Boolean status = (Boolean) getModel().getValue("fpy_status_bank");
        String type = (String) getModel().getValue("fpy_type_bank");
        String url = (String) getModel().getValue("fpy_url_bank");
        String proxy = (String) getModel().getValue("fpy_proxy_bank");
        String clientId = (String) getModel().getValue("fpy_clientid_bank");
        String clientsecret = page.get("fpy_clientsecret_bank");
        String encryptkey = page.get("fpy_encryptkey_bank");
        String notice = "";
        if (status && type.equals(FpyRecognitionConfigConstant.FpyTypeBank.VAR_2.getValue())) {
            notice = getErrorTips(url, proxy, clientId, clientsecret, encryptkey);
        }
        if (StringUtils.isNotEmpty(notice)) {
            return notice;
        }
        // Deletes every stored bank row before inserting the current ones, so a field cleared on
        // the form leaves no row behind.
        QFilter filter = new QFilter("eafc_configkey", "in", BANK_KEY_LIST);
        DeleteServiceHelper.delete("eafc_global_params", new QFilter[]{filter});
        this.save(this.getSaveParam(BANK_KEY_LIST, page));
        return "";
    }

    /**
     * Mirrors saveBankConfig for the invoice keys, with the required-field check gated on
     * FpyTypeInv.VAR_2.
     */
    public String saveInvoiceConfig(IPageCache page) {
        Boolean status = (Boolean) getModel().getValue("fpy_status_inv");
        String type = (String) getModel().getValue("fpy_type_inv");
        String url = (String) getModel().getValue("fpy_url_inv");
        String proxy = (String) getModel().getValue("fpy_proxy_inv");
        String clientId = (String) getModel().getValue("fpy_clientid_inv");
        String clientsecret = page.get("fpy_clientsecret_inv");
        String encryptkey = page.get("fpy_encryptkey_inv");
        String notice = "";
        if (status && type.equals(FpyRecognitionConfigConstant.FpyTypeInv.VAR_2.getValue())) {
            notice = getErrorTips(url, proxy, clientId, clientsecret, encryptkey);
        }
        if (StringUtils.isNotEmpty(notice)) {
            return notice;
        }
        QFilter filter = new QFilter("eafc_configkey", "in", INVOICE_KEY_LIST);
        DeleteServiceHelper.delete("eafc_global_params", new QFilter[]{filter});
        this.save(this.getSaveParam(INVOICE_KEY_LIST, page));
        return "";
    }

    /**
     * Builds one new row per key with a non-empty value. For example, a status of false becomes
     * the text "false" and is kept, while an empty proxy is dropped.
     */
    public List<DynamicObject> getSaveParam(List<String> keyList, IPageCache page) {
        List<DynamicObject> list = new ArrayList<>(8);
        for (String key : keyList) {
            Object value;
            // Secret and encrypt-key values come from the page cache, since the model holds only
            // their masked display text.
            if (key.contains("clientsecret") || key.contains("encryptkey")) {
                value = page.get(key);
            } else {
                value = this.getModel().getValue(key);
            }
            String valueStr = value == null ? "" : value.toString();
            if (StringUtil.isNotEmpty(valueStr)) {
                list.add(this.createDynamicObject(key, valueStr));
            }
        }
        return list;
    }

    /**
     * Returns the first failing check as a message, in the order url, client id, secret, encrypt
     * key, then proxy; an empty string means all passed.
     */
    private String getErrorTips(String url, String proxy, String clientId, String clientsecret, String encryptkey) {
        if (StringUtil.isEmpty(url)) {
            return "url不能为空";
        }
        if (StringUtil.isEmpty(clientId)) {
            return "Client id不能为空";
        }
        if (StringUtil.isEmpty(clientsecret)) {
            return "Client Secret不能为空";
        }
        if (StringUtil.isEmpty(encryptkey)) {
            return "Encrypt Key不能为空";
        }
        if (StringUtil.isNotEmpty(proxy)) {
            String[] values = proxy.trim().split(":");
            if (values.length < 2) {
                return "代理配置格式错误";
            }
        }
        return "";
    }

    /**
     * Skips the save call when no key had a value.
     */
    private void save(List<DynamicObject> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
    }

    /**
     * Creates an unsaved eafc_global_params row holding one key/value pair.
     */
    private DynamicObject createDynamicObject(String key, String value) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("eafc_global_params");
        dynamicObject.set("eafc_configkey", key);
        dynamicObject.set("eafc_configvalue", value);
        return dynamicObject;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only fields whose names contain clientsecret or encryptkey are handled; other field
        // changes are ignored here.
        if (name.contains("clientsecret") || name.contains("encryptkey")) {
            ChangeData[] changeData = e.getChangeSet();
            ChangeData data = changeData[0];
            Object newData = data.getNewValue();
            if (newData != null) {
                String val = newData.toString();
                IPageCache page = this.getPageCache();
                // A new value longer than 4 characters without "**" is treated as real user input:
                // it is cached, then replaced in the model by its mask. Setting that mask triggers
                // this handler again with text containing "****", which this check skips, so the
                // cached real value is not overwritten.
                if (val.length() > 4 && val.indexOf("**") < 0) {
                    page.put(name, val);
                    this.getModel().setValue(name, encrypt(val));
                } else if (val.length() <= 4) {
                    page.put(name, newData.toString());
                }
            }
        }
    }

    /**
     * Sends a token request to test the connection and shows the outcome without storing the
     * token.
     */
    public void getAccessToken(String baseurl, String proxy, String clientId, String clientSecret) {
        JSONObject param = new JSONObject();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature is the MD5 hex of clientId, clientSecret and the millisecond timestamp
        // joined in that order; the same timestamp is sent in the body.
        String sign = DigestUtils.md5Hex(clientId + clientSecret + timestamp);
        String url = baseurl + "/base/oauth/token";
        param.put("client_id", clientId);
        param.put("sign", sign);
        param.put("timestamp", timestamp);
        // The proxy text is passed as entered, and an empty proxy is also passed to the helper.
        HttpClient client = HttpClientUtil.getHttpClient(proxy);
        HttpPost post = new HttpPost(url);
        CloseableHttpResponse response = null;
        String rs = null;
        try {
            post.setHeader("Content-Type", "application/json");
            post.setHeader("Accept", "application/json");
            StringEntity httpEntity = new StringEntity(param.toJSONString(), "UTF-8");
            post.setEntity(httpEntity);
            response = (CloseableHttpResponse) client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                rs = EntityUtils.toString(entity, "UTF-8");
                EntityUtils.consume(entity);
            }
            // Status 200 and 500 are both reported as a successful connection, and any other
            // status as a failure; the response body is appended in either case.
            if (statusCode != 200 && statusCode != 500) {
                this.getView().showMessage(String.format("连接失败[%1$s] statusCode[%2$s]%3$s", url, statusCode, rs));
            } else {
                this.getView().showMessage(String.format("连接成功[%1$s] statusCode[%2$s]%3$s", url, statusCode, rs));
            }
        } catch (Exception e) {
            this.getView().showMessage(String.format("连接失败[%1$s]%2$s", url, e.getMessage()));
        } finally {
            // Cleanup errors are swallowed, so the message already shown is left as it is.
            try {
                if (response != null) {
                    response.close();
                }
            } catch (IOException closeException) {
            }
            try {
                post.abort();
                post.releaseConnection();
            } catch (Exception releaseException) {
            }
        }
    }

    /**
     * 掩码显示：保留首尾部分字符，中间替换为****
     */
    public static Object encrypt(Object value) {
        // Non-String values, and strings of 4 characters or fewer, are returned unchanged.
        if (value instanceof String) {
            String str = (String) value;
            int length = str.length();
            // The kept prefix and suffix are each a third of the length, capped at 4. For example,
            // "abcdefghij" (length 10) keeps 3 characters at each end and becomes "abc****hij". A
            // 20-character value keeps 4 at each end, and a 5-character value becomes "a****e".
            if (length > 4) {
                int avg = length / 3;
                if (avg > 4) {
                    avg = 4;
                }
                if (avg > 0) {
                    // The regex matches the whole string: avg characters, then length minus 2*avg
                    // characters, then avg characters, and the middle part becomes exactly four
                    // asterisks whatever its length.
                    return str.replaceAll("(.{" + avg + "}).{" + (str.length() - (avg * 2)) + "}(.{" + avg + "})", "$1****$2");
                }
            }
        }
        return value;
    }

}
