/*
 * Edits two groups of global settings, an "iss" group and an "inv" group, that are stored as
 * key/value rows in eafc_global_params and read back through ConfigHelper. When a new form is
 * created, stored values are loaded into the form. Four secret fields are shown masked, with their
 * raw values kept in the page cache. Fields are enabled by each group's status checkbox and shown
 * or hidden by its channel radio group. A toolbar click either validates and rewrites the rows, or
 * runs a connection test against the chosen channel. The page cache is the shared state:
 * propertyChanged and afterCreateNewData write raw secrets into it, and getInvParamValue and
 * getIssParamValue read secrets back from it instead of from the model.
 */
package kd.eafc.syset.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.eafc.common.helper.ConfigHelper;
import kd.eafc.common.util.HttpClientUtil;
import kd.eafc.common.util.StringUtil;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * The instance fields below hold a snapshot of the form; getInvParamValue and getIssParamValue
 * refill them from the model and page cache before each save or test uses them.
 */
public class AwsConstellationClientFormPlugin extends AbstractFormPlugin {

    /**
     * Keys of the inv group, each used both as a form field key and as a ConfigHelper key:
     * loadPage copies stored values into these fields, and the status checkbox enables or disables
     * all of them together.
     */
    public static final List<String> INV_KEY_Params = Stream.of(
            "eafc_inv_url",
            "eafc_inv_proxy",
            "eafc_inv_clientid",
            "eafc_inv_clientsecret",
            "eafc_inv_encryptkey",
            "eafc_inv_phonenum",
            "eafc_inv_aws",
            "eafc_inv_inner",
            "eafc_inv_outer",
            "eafc_inv_phonenum",
            "eafc_inv_appid",
            "eafc_inv_appsecret",
            "eafc_aws_inv_url",
            "eafc_inv_accountid",
            "eafc_inv_tenantid",
            "eafc_inv_tenantid"
            ).collect(Collectors.toList());
    /**
     * Keys of the iss group, used the same way as INV_KEY_Params; eafc_iss_ginv_bynumcode is
     * loaded and enabled with the others, but changeFiledByChannel never hides or shows it.
     */
    public static final List<String> ISS_KEY_Params = Stream.of(
            "eafc_iss_url",
            "eafc_iss_proxy",
            "eafc_iss_clientid",
            "eafc_iss_clientsecret",
            "eafc_iss_encryptkey",
            "eafc_iss_aws",
            "eafc_iss_outer",
            "eafc_iss_phonenum",
            "eafc_iss_appid",
            "eafc_iss_appsecret",
            "eafc_iss_accountid",
            "eafc_iss_tenantid",
            "eafc_aws_iss_url",
            "eafc_iss_ginv_bynumcode"
            ).collect(Collectors.toList());
    private static final Log log = LogFactory.getLog(AwsConstellationClientFormPlugin.class);

    private String issUrl; // 开票url
    private String invUrl; // 收票url
    private String issProxy; // 开票proxy
    private String invProxy; // 收票proxy
    private String issClientId; // 开票client Id
    private String invClientId;// 收票client Id
    private String issClientSecret;// 开票client Secret
    private String invClientSecret;// 收票client Secret
    private String issEncryptKey;// 开票encrypt key
    /**
     * Read from the model by getIssParamValue and written under eafc_iss_ginv_bynumcode only when
     * the iss group is enabled.
     */
    private String issGinvByNumCode;
    private String invEncryptKey; // 收票encryp key
    private String invPhoneNum;// 收票手机号
    private String issPhoneNum;// 开票手机号
    private String issChannel;// 开票通道
    private String invChannel;// 收票通道
    /**
     * Set from the model's status checkbox by getInvParamValue; itemClick unboxes it directly in
     * its if tests.
     */
    private Boolean InvConfigStatus;// 收票是否启用
    private Boolean IssConfigStatus;// 开票是否启用
    private String issAppId;// 开票appId
    private String issAppSecret;// 开票appSecret
    private String invAppId;// 收票appId
    private String invAppSecret;// 收票appSecret
    private String invAccountId;// 收票accountId
    private String invTenantId;// 收票tenantid
    private String issAccountId;// 开票accountId
    private String issTenantId;// 开票tenantid
    /**
     * Compared with the value of fpy_radiogroupfield1; ISS_AWS below is compared with
     * fpy_radiogroupfield.
     */
    private static final String INV_AWS = "invAws";// 收票aws
    private static final String ISS_AWS = "issAws";// 开票aws
    private String awsIssUrl;// 开票aws url
    private String awsInvUrl;// 收票aws url

    private Map<String, String> encyptMap;

    private static final String USER_TYPE = "Mobile";
    private static final String LANGUAGE = "zh_CN";

    @Override
    public void registerListener(EventObject e) {
        // Sends clicks on items of the fpy_toolbarap toolbar to itemClick, which dispatches on the
        // item key.
        addItemClickListeners("fpy_toolbarap");

    }
    @Override
    public void afterCreateNewData(EventObject e) {
        IPageCache page = this.getPageCache();
        // The channel and status values set between beginInit and endInit are initial values, not
        // user edits; loadPage and the secret masking below run after endInit.
        this.getModel().beginInit();
        // 初始化的开票配置选项
        if(StringUtils.isNotBlank(ConfigHelper.getValue("eafc_iss_config"))){
            this.getModel().setValue("fpy_radiogroupfield",ConfigHelper.getValue("eafc_iss_config"));

        };

        // 初始化的收票配置选项
        if(StringUtils.isNotBlank(ConfigHelper.getValue("eafc_inv_config"))){
            this.getModel().setValue("fpy_radiogroupfield1",ConfigHelper.getValue("eafc_inv_config"));

        };

        // 初始化开票是否启用
        if(StringUtils.isNotBlank(ConfigHelper.getValue("eafc_iss_status"))){
            // Boolean.parseBoolean treats any text other than "true" (ignoring case) as false, so
            // such a value disables every field of the group; a blank value skips this block and
            // leaves the fields enabled.
            boolean status = Boolean.parseBoolean(ConfigHelper.getValue("eafc_iss_status"));
            if(status) {
                this.getModel().setValue("eafc_iss_status", true);
            } else {
                ISS_KEY_Params.forEach(key -> {
                    this.getView().setEnable(false,key);
                });
            }
        }

        // 初始化收票是否启用
        if(StringUtils.isNotBlank(ConfigHelper.getValue("eafc_inv_status"))){
            boolean status = Boolean.parseBoolean(ConfigHelper.getValue("eafc_inv_status"));
            if(status) {
                this.getModel().setValue("eafc_inv_status", true);
            } else {
                INV_KEY_Params.forEach(key -> {
                    this.getView().setEnable(false,key);
                });
            }
        }

        // Uses the stored channel values, which match the radio values just set, so fields are
        // shown or hidden before the stored values are loaded.
        changeFiledByChannel(ConfigHelper.getValue("eafc_iss_config"),ConfigHelper.getValue("eafc_inv_config"));
        this.getModel().endInit();
        // The same help text goes into both groups' labels.
        String msg1 = String.format("1、url正式环境：https://XXXX.kdcloud.com（填写客户登录星瀚开收票的实际公有云地址），测试环境：https://XXXX.test.kdcloud.com（填写客户登录星瀚开收票的实际公有云地址），如果使用代理跳转根据实际情况配置%n");
        String msg2 = String.format("2、如果有host代理，配置代理ip和端口，如：xxx.xxx.xxx.xxx:port%n");
        String msg3 = String.format("3、第三方应用编码、第三方应用密钥需要在星瀚发票云对应的星瀚环境创建（开放平台>第三方应用），苍穹数据中心id（Account id）、租户id（tenantid id）可从金蝶发票云产品授权信息邮件中获取（任意一条授权信息即可）；如未收到授权邮件或其它疑问请联系发票云实施团队。%n");
        String tips = msg1 + msg2 + msg3;
        Label invLabel1 = this.getControl("fpy_labelap2");
        Label invLabel2 = this.getControl("fpy_labelap4");
        invLabel1.setText(tips);
        invLabel2.setText(tips);
        // Must run before the loop below, because the loop replaces the secret values that
        // loadPage put into the model with masked text.
        loadPage();
        List<String> encyptList = Stream.of(
                "eafc_inv_clientsecret",
                "eafc_inv_appsecret",
                "eafc_iss_clientsecret",
                "eafc_iss_appsecret").collect(Collectors.toList());
        // For each stored secret, the raw value goes into the page cache under the field key and
        // the masked value into the model. For example, "abcdefghij" is cached as is and shown as
        // "abc****hij". Saving and testing later read the raw value from the cache.
        for (String key : encyptList) {
            if (StringUtil.isNotEmpty(ConfigHelper.getValue(key))) {
                page.put(key , ConfigHelper.getValue(key));
                this.getModel().setValue(key, encrypt(ConfigHelper.getValue(key)));
            }
        }
    }
    @Override
    public void itemClick(ItemClickEvent evt) {
        // Every branch reads current values through getInvParamValue or getIssParamValue first,
        // because the fields of this plugin hold nothing useful between clicks.
        String itemKey = evt.getItemKey();
        IPageCache page = this.getPageCache();
        switch (itemKey) {
            case "eafc_save":

                getInvParamValue();
                getIssParamValue();
                List<DynamicObject> list = new ArrayList<>();
                // Validation runs only for an enabled group whose channel is the aws one; the
                // first error message stops the whole save, and nothing is deleted or written.
                if (InvConfigStatus) {
                    if (!"invOuter".equals(invChannel) && INV_AWS.equals(invChannel)) {
                        String awsInvErrorTips = getAwsErrorTips(awsInvUrl, invProxy, invClientId, invClientSecret, invEncryptKey);
                        if (StringUtil.isNotEmpty(awsInvErrorTips)) {
                            this.getView().showErrorNotification(awsInvErrorTips);
                            return;
                        }
                    }
                        // All inv keys are written whatever the channel, so fields hidden by the
                        // channel are saved with their current, possibly null, values; the proxy
                        // row is written only when a proxy is set.
                        list.add(createDynamicObject("eafc_inv_url", invUrl));
                        if (StringUtil.isNotEmpty(invProxy)) {
                            list.add(createDynamicObject("eafc_inv_proxy", invProxy));
                        }
                        list.add(createDynamicObject("eafc_inv_appid", invAppId));
                        list.add(createDynamicObject("eafc_inv_appsecret", invAppSecret));
                        list.add(createDynamicObject("eafc_inv_clientid", invClientId));
                        list.add(createDynamicObject("eafc_inv_clientsecret", invClientSecret));
                        list.add(createDynamicObject("eafc_inv_encryptkey", invEncryptKey));
                        list.add(createDynamicObject("eafc_inv_phonenum", invPhoneNum));
                        list.add(createDynamicObject("eafc_aws_inv_url", awsInvUrl));
                        list.add(createDynamicObject("eafc_inv_accountid", invAccountId));
                        list.add(createDynamicObject("eafc_inv_tenantid", invTenantId));
                        // The channel choice is stored under eafc_inv_config, which
                        // afterCreateNewData reads back to restore the radio group.
                        list.add(createDynamicObject("eafc_inv_config", (String) this.getModel().getValue("fpy_radiogroupfield1")));
                }
                if (IssConfigStatus) {
                    if (!"issOuter".equals(issChannel) && ISS_AWS.equals(issChannel)) {
                        String awsIssErrorTips = getAwsErrorTips(awsIssUrl, issProxy, issClientId, issClientSecret, issEncryptKey);
                        if (StringUtil.isNotEmpty(awsIssErrorTips)) {
                            this.getView().showErrorNotification(awsIssErrorTips);
                            return;
                        }
                    }
                        list.add(createDynamicObject("eafc_iss_url", issUrl));
                        if (StringUtil.isNotEmpty(issProxy)) {
                            list.add(createDynamicObject("eafc_iss_proxy", issProxy));
                        }
                        list.add(createDynamicObject("eafc_iss_appid", issAppId));
                        list.add(createDynamicObject("eafc_iss_appsecret", issAppSecret));
                        list.add(createDynamicObject("eafc_iss_accountid", issAccountId));
                        list.add(createDynamicObject("eafc_iss_tenantid", issTenantId));
                        list.add(createDynamicObject("eafc_iss_clientid", issClientId));
                        list.add(createDynamicObject("eafc_iss_clientsecret", issClientSecret));
                        list.add(createDynamicObject("eafc_iss_encryptkey", issEncryptKey));
                        list.add(createDynamicObject("eafc_iss_phonenum", issPhoneNum));
                        list.add(createDynamicObject("eafc_aws_iss_url", awsIssUrl));
                        list.add(createDynamicObject("eafc_iss_config", (String) this.getModel().getValue("fpy_radiogroupfield")));
                        list.add(createDynamicObject("eafc_iss_ginv_bynumcode", issGinvByNumCode));

                }
                // 插入启用状态信息
                list.add(createDynamicObject("eafc_inv_status",String.valueOf(InvConfigStatus)));
                list.add(createDynamicObject("eafc_iss_status",String.valueOf(IssConfigStatus)));
                // eafc_aws_status is "1" when at least one group is both enabled and on its aws
                // channel. For example, inv on invAws and enabled gives "1" even if the iss group
                // is disabled or on issOuter.
                if ((INV_AWS.equals(this.getModel().getValue("fpy_radiogroupfield1")) && (Boolean) this.getModel().getValue("eafc_inv_status")) || (ISS_AWS.equals(this.getModel().getValue("fpy_radiogroupfield")) && (Boolean) this.getModel().getValue("eafc_iss_status"))) {
                    list.add(createDynamicObject("eafc_aws_status", "1"));
                } else {
                    list.add(createDynamicObject("eafc_aws_status", "0"));
                }
                // keyList holds the config keys of every row about to be written, so the delete
                // below clears exactly those keys first.
                List<String> keyList = new ArrayList<>();
                for (DynamicObject dynamicObject : list) {
                    keyList.add(dynamicObject.getString("eafc_configkey"));
                }
                // 代理为空时不保存，仍删除原有的代理
                if (InvConfigStatus) keyList.add("eafc_inv_proxy");
                if (IssConfigStatus) keyList.add("eafc_iss_proxy");
                // Old rows for these keys are deleted before the new rows are inserted, so each
                // key ends up with the freshly built row. Without the delete, each save would add
                // another row per key.
                QFilter qFilter = new QFilter("eafc_configkey", "in", keyList);
                DeleteServiceHelper.delete("eafc_global_params", new QFilter[]{qFilter});
                // save shows the success message; the list always holds at least the two status
                // rows here.
                save(list);
                break;
                case "eafc_inv_test":
                getInvParamValue();
                String invConfigChannel = (String) this.getModel().getValue("fpy_radiogroupfield1");
                if(StringUtils.isBlank(invConfigChannel)){
                    this.getView().showErrorNotification("未配置收票通道！");
                    return;
                }
                // invAws requests a token and reports the HTTP result, invInner needs no test, and
                // invOuter runs the two-step login. Any other channel value shows nothing.
                if (InvConfigStatus){
                    if(invConfigChannel.equals("invAws")){
                        getAwsToken(awsInvUrl,invProxy,invClientId,invClientSecret);
                    }else if(invConfigChannel.equals("invInner")){
                        this.getView().showMessage("共同部署无需测试！");
                    } else if(invConfigChannel.equals("invOuter")){
                        try {
                            // Success requires error_code "0" and success "true" inside the
                            // returned data object. Network errors and responses without a data
                            // object throw, and are caught and reported as a failed connection.
                            JSONObject accessToken = getAccessToken(invUrl, invAppId, invAppSecret, invPhoneNum,invAccountId,invTenantId);
                            if ("0".equals(accessToken.getString("error_code")) && "true".equals(accessToken.getString("success"))){
                                this.getView().showMessage(String.format("连接成功[%1$s] Status[%2$s]", invUrl, accessToken.getString("success")));
                            } else {
                                this.getView().showMessage(String.format("连接失败[%1$s] Status[%2$s]",invUrl,accessToken.getString("success")));
                            }
                        }catch (Exception e){
                            this.getView().showMessage(String.format("连接失败[%1$s] %2$s",invUrl,e.getMessage()));
                        }
                    }
                }
                else {
                    this.getView().showMessage("未启用收票配置！");
                }
                break;
            case "eafc_iss_test":
                getIssParamValue();
                // Same flow as the inv test, but the iss group has only the issAws and issOuter
                // channels.
                String issConfigChannel = (String)this.getModel().getValue("fpy_radiogroupfield");
                if(StringUtils.isBlank(issConfigChannel)){
                    this.getView().showErrorNotification("未配置开票通道！");
                    return;
                }
                if (IssConfigStatus){
                    if(issConfigChannel.equals("issAws")){
                        getAwsToken(awsIssUrl,issProxy,issClientId,issClientSecret);
                    }else if(issConfigChannel.equals("issOuter")){
                        try {
                            JSONObject accessToken = getAccessToken(issUrl, issAppId, issAppSecret, issPhoneNum,issAccountId,issTenantId);
                            if ("0".equals(accessToken.getString("error_code")) && "true".equals(accessToken.getString("success"))){
                                this.getView().showMessage(String.format("连接成功[%1$s] Status[%2$s]", issUrl, accessToken.getString("success")));
                            } else {
                                this.getView().showMessage(String.format("连接失败[%1$s] Status[%2$s]",issUrl,accessToken.getString("success")));
                            }
                        }catch (Exception e){
                            this.getView().showMessage(String.format("连接失败[%1$s] %2$s",issUrl,e.getMessage()));
                        }
                    }
                }
                else {
                    this.getView().showMessage("未启用开票配置！");
                }
                break;
                // These items fall through to default and do nothing.
                case "eafc_exit":
                case "eafc_test":


                default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Runs for any field change, not only status or channel changes, so enablement and
        // visibility are recomputed after every edit.
        super.propertyChanged(e);
        issChannel = (String) this.getModel().getValue("fpy_radiogroupfield");
        invChannel = (String) this.getModel().getValue("fpy_radiogroupfield1");
        // Both statuses are unboxed in the if tests below.
        Boolean issStatus = (Boolean)this.getModel().getValue("eafc_iss_status");
        Boolean invStatus = (Boolean)this.getModel().getValue("eafc_inv_status");

        // 根据状态禁用填选
        if (issStatus){
            ISS_KEY_Params.forEach(key ->{
                this.getView().setEnable(true,key);
            });
        } else {
            ISS_KEY_Params.forEach(key ->{
                this.getView().setEnable(false,key);
            });
        }
        if (invStatus){
            INV_KEY_Params.forEach(key ->{
                this.getView().setEnable(true,key);
            });
        } else {
            INV_KEY_Params.forEach(key ->{
                this.getView().setEnable(false,key);
            });
        }

        // Passes the channel values just read from the model, so a radio group change shows or
        // hides fields at once.
        changeFiledByChannel(issChannel, invChannel);

        // When a user types a secret longer than four characters, the raw text is cached and the
        // model gets the masked form, e.g. "s3cr3tkey" becomes "s3c****key". Setting that masked
        // value fires this handler again, but the "**" check skips it, so the cache keeps the raw
        // text. Values of up to four characters are cached as typed, and encrypt leaves them
        // unchanged anyway. A null new value leaves the cache untouched.
        String name = e.getProperty().getName();
        if ("eafc_inv_appsecret".equals(name) || "eafc_inv_clientsecret".equals(name) || "eafc_iss_appsecret".equals(name) || "eafc_iss_clientsecret".equals(name)){
            ChangeData[] changeData = e.getChangeSet();
            // Only the first change entry is read.
            ChangeData data = changeData[0];
            Object newData = data.getNewValue();
            if (newData != null){
                String val = newData.toString();
                IPageCache page = this.getPageCache();
                if (val.length() > 4 && val.indexOf("**") < 0) {
                    page.put(name, val);
                    this.getModel().setValue(name, encrypt(val));
                } else if(val.length() <= 4){
                    page.put(name, newData.toString());
                }
            }
        }
    }

    /**
     * Secrets come from the page cache, because the model holds only their masked form; a secret
     * that was never loaded or typed reads as null.
     */
    private void getInvParamValue() {
        IPageCache page = this.getPageCache();
        invClientSecret = page.get("eafc_inv_clientsecret");
        invAppSecret = page.get("eafc_inv_appsecret");
        invUrl = (String) this.getModel().getValue("eafc_inv_url");
        invProxy = (String) this.getModel().getValue("eafc_inv_proxy");
        invClientId = (String) this.getModel().getValue("eafc_inv_clientid");
        invEncryptKey = (String) this.getModel().getValue("eafc_inv_encryptkey");
        invPhoneNum = (String) this.getModel().getValue("eafc_inv_phonenum");
        InvConfigStatus = (Boolean)this.getModel().getValue("eafc_inv_status");
        invChannel = (String) this.getModel().getValue("fpy_radiogroupfield1");

        invAppId = (String) this.getModel().getValue("eafc_inv_appid");
        awsInvUrl = (String) this.getModel().getValue("eafc_aws_inv_url");

        invAccountId = (String) this.getModel().getValue("eafc_inv_accountid");
        invTenantId = (String) this.getModel().getValue("eafc_inv_tenantid");
    }

    /**
     * Mirror of getInvParamValue for the iss group; it also reads eafc_iss_ginv_bynumcode.
     */
    private void getIssParamValue() {
        IPageCache page = this.getPageCache();
        issClientSecret = page.get("eafc_iss_clientsecret");
        issAppSecret = page.get("eafc_iss_appsecret");
        issUrl = (String) this.getModel().getValue("eafc_iss_url");
        issProxy = (String) this.getModel().getValue("eafc_iss_proxy");
        issClientId = (String) this.getModel().getValue("eafc_iss_clientid");
        issEncryptKey = (String) this.getModel().getValue("eafc_iss_encryptkey");
        IssConfigStatus = (Boolean)this.getModel().getValue("eafc_iss_status");
        issChannel = (String) this.getModel().getValue("fpy_radiogroupfield");

        issPhoneNum = (String) this.getModel().getValue("eafc_iss_phonenum");
        issAppId = (String) this.getModel().getValue("eafc_iss_appid");

        issAccountId = (String) this.getModel().getValue("eafc_iss_accountid");
        issTenantId = (String) this.getModel().getValue("eafc_iss_tenantid");
        awsIssUrl = (String) this.getModel().getValue("eafc_aws_iss_url");

        issGinvByNumCode = (String) this.getModel().getValue("eafc_iss_ginv_bynumcode");
    }

    /**
     * Returns the message for the first empty value in the order url, proxy, clientId, secret;
     * here a proxy is required. An empty string means all are present.
     */
    private String getErrorTipsInAws(String url, String proxy, String clientId, String clientsecret) {
        if (StringUtil.isEmpty(url)) {
            return "Url不能为空";
        }
        if (StringUtil.isEmpty(proxy)) {
            return "Proxy不能为空";
        }
        if (StringUtil.isEmpty(clientId)) {
            return "ClientId不能为空";
        }
        if (StringUtil.isEmpty(clientsecret)) {
            return "ClientSecret不能为空";
        }
        return "";
    }
    private String getAwsErrorTips(String url, String proxy, String clientId, String clientsecret, String encryptkey) {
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
            if(values.length < 2){
                return "代理配置格式错误";
            }
        }
        return "";
    }
    /**
     * An empty or null list returns without saving or notifying.
     */
    private void save(List<DynamicObject> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
        this.getView().showSuccessNotification("操作成功");
    }
    /**
     * Builds an unsaved eafc_global_params row; the value may be null, as it is for unfilled
     * fields.
     */
    private DynamicObject createDynamicObject(String key, String value) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("eafc_global_params");
        dynamicObject.set("eafc_configkey", key);
        dynamicObject.set("eafc_configvalue", value);
        return dynamicObject;
    }

    /**
     * First POSTs appId, appSecret, accountId and tenantid to /api/getAppToken.do and takes
     * data.app_token from the reply. It then POSTs that token with the phone number as the user,
     * USER_TYPE and LANGUAGE to /api/login.do and returns the reply's data object. A reply without
     * data throws, and the callers catch it.
     */
    private static JSONObject getAccessToken(String baseurl,String appId,String appSecret,String phoneNum,String accountId,String tenantId){
        JSONObject appParams = new JSONObject();
        String appUrl = baseurl + "/api/getAppToken.do";
        appParams.put("appId", appId);
        appParams.put("appSecret", appSecret);
        appParams.put("accountId", accountId);
        appParams.put("tenantid", tenantId);
        // 日志中不输出密钥
        JSONObject appLogParams = new JSONObject();
        // A copy is masked for logging so that the appSecret in appParams, which is sent, stays
        // intact.
        appLogParams.putAll(appParams);
        appLogParams.put("appSecret", "****");
        log.info("getAppToken params :{}", JSON.toJSONString(appLogParams,true));
        String appTokenResult=HttpClientUtil.doPost(appUrl, appParams.toJSONString(), StandardCharsets.UTF_8.name());
        log.info("getAppToken result :{}", appTokenResult);
        JSONObject appTokenResultObject = JSONObject.parseObject(appTokenResult);
        String appToken = appTokenResultObject.getJSONObject("data").getString("app_token");
        JSONObject accessParams = new JSONObject();
        String accessUrl = baseurl + "/api/login.do";
        accessParams.put("user", phoneNum);
        accessParams.put("apptoken", appToken);
        accessParams.put("accountId", accountId);
        accessParams.put("tenantid", tenantId);
        accessParams.put("usertype", USER_TYPE);
        accessParams.put("language", LANGUAGE);
        log.info("getAccessToken params :{}", JSON.toJSONString(accessParams,true));
        String accessTokenResult=HttpClientUtil.doPost(accessUrl, accessParams.toJSONString(), StandardCharsets.UTF_8.name());
        log.info("getAccessToken result :{}", accessTokenResult);
        JSONObject result = JSONObject.parseObject(accessTokenResult);
        return result.getJSONObject("data");
    }

    /**
     * Sends one signed token request and reports the outcome in a message instead of returning it.
     * The sign is the MD5 hex of clientId, clientSecret and the millisecond timestamp joined in
     * that order; for clientId "c1", secret "s1" and timestamp "123" it is md5Hex("c1s1123"). The
     * same timestamp is sent alongside so the server can rebuild the sign.
     */
    private void getAwsToken(String baseurl, String proxy, String clientId, String clientSecret) {
        JSONObject param = new JSONObject();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = DigestUtils.md5Hex(clientId + clientSecret + timestamp);
        String url = baseurl + "/base/oauth/token";
        param.put("client_id", clientId);
        param.put("sign", sign);
        param.put("timestamp", timestamp);
        // HttpClientUtil.getHttpClient receives the proxy text, which may be null or empty when no
        // proxy is set.
        HttpClient client = HttpClientUtil.getHttpClient(proxy);
        HttpPost post = new HttpPost(url);

        CloseableHttpResponse response = null;
        String rs = null;
        try {
            post.setHeader("Content-Type", "application/json");
            post.setHeader("Accept", "application/json");
            org.apache.http.entity.StringEntity httpEntity = new org.apache.http.entity.StringEntity(param.toJSONString(), "UTF-8");
            post.setEntity(httpEntity);
            response = (CloseableHttpResponse) client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                rs = EntityUtils.toString(entity, "UTF-8");
                EntityUtils.consume(entity);
            }
            // Both 200 and 500 are reported as connected, and any other status as failed; the
            // response body is shown either way.
            if (statusCode == 200 || statusCode == 500) {
                this.getView().showMessage(String.format("连接成功[%1$s] statusCode[%2$s]%3$s", url, statusCode, rs));
            } else {
                this.getView().showMessage(String.format("连接失败[%1$s] statusCode[%2$s]%3$s",url,statusCode,rs));
            }
        } catch (Exception e) {
            this.getView().showMessage(String.format("连接失败[%1$s]%2$s",url,e.getMessage()));
        } finally {
            // The response is closed and the request aborted and released whatever happened above;
            // errors during cleanup are ignored.
            try {
                if (response != null)
                    response.close();
            } catch (IOException e) {}
            try {
                post.abort();
                post.releaseConnection();
            } catch (Exception e) {}
        }
    }


    /**
     * Copies each non-blank stored value into the field with the same key; a blank stored value
     * leaves the field as it is.
     */
    private void loadPage() {
        for (String key: INV_KEY_Params) {
            if (StringUtils.isNotBlank(ConfigHelper.getValue(key))){
                this.getModel().setValue(key, ConfigHelper.getValue(key));
            };
        }
        for (String key: ISS_KEY_Params) {
            if (StringUtils.isNotBlank(ConfigHelper.getValue(key))){
                this.getModel().setValue(key, ConfigHelper.getValue(key));
            };
        }
    }

    /**
     * Sets only visibility, not enablement. Each known channel hides the other channel's fields
     * and shows its own, so switching back and forth always restores the right set. invInner hides
     * every inv field and shows none. An unknown or null channel leaves that group's visibility
     * unchanged.
     */
    private void changeFiledByChannel(String issChannel, String invChannel) {
        if ("issAws".equals(issChannel)){
            List<String> hidingList = Stream.of(
                    "eafc_iss_phonenum",
                    "eafc_iss_appid",
                    "eafc_iss_appsecret",
                    "eafc_iss_accountid",
                    "eafc_iss_tenantid",
                    "eafc_iss_url"
            ).collect(Collectors.toList());
            List<String> showingList = Stream.of(
                    "eafc_iss_proxy",
                    "eafc_iss_encryptkey",
                    "eafc_iss_clientid",
                    "eafc_iss_clientsecret",
                    "eafc_aws_iss_url"
            ).collect(Collectors.toList());

            hidingList.forEach(key ->{
                this.getView().setVisible(false,key);
            });
            showingList.forEach(key ->{
                this.getView().setVisible(true,key);
            });



        } else if("issOuter".equals(issChannel)){
            List<String> hidingList = Stream.of(
                    "eafc_iss_proxy",
                    "eafc_iss_encryptkey",
                    "eafc_iss_clientid",
                    "eafc_iss_clientsecret",
                    "eafc_aws_iss_url"
            ).collect(Collectors.toList());
            List<String> showingList = Stream.of(
                    "eafc_iss_phonenum",
                    "eafc_iss_appid",
                    "eafc_iss_appsecret",
                    "eafc_iss_accountid",
                    "eafc_iss_tenantid",
                    "eafc_iss_url"
            ).collect(Collectors.toList());

            hidingList.forEach(key ->{
                this.getView().setVisible(false,key);
            });
            showingList.forEach(key ->{
                this.getView().setVisible(true,key);
            });
        }

        if ("invAws".equals(invChannel)){
            List<String> hidingList = Stream.of(
                    "eafc_inv_phonenum",
                    "eafc_inv_appid",
                    "eafc_inv_appsecret",
                    "eafc_inv_url",
                    "eafc_inv_accountid",
                    "eafc_inv_tenantid"
            ).collect(Collectors.toList());
            List<String> showingList = Stream.of(
                    "eafc_aws_inv_url",
                    "eafc_inv_proxy",
                    "eafc_inv_encryptkey",
                    "eafc_inv_clientid",
                    "eafc_inv_clientsecret"
            ).collect(Collectors.toList());

            hidingList.forEach(key ->{
                this.getView().setVisible(false,key);
            });
            showingList.forEach(key ->{
                this.getView().setVisible(true,key);
            });
        }
        else if("invInner".equals(invChannel)){
            List<String> hidingList = Stream.of(
                    "eafc_inv_url",
                    "eafc_inv_proxy",
                    "eafc_inv_clientid",
                    "eafc_inv_clientsecret",
                    "eafc_inv_encryptkey",
                    "eafc_inv_phonenum",
                    "eafc_inv_appid",
                    "eafc_inv_appsecret",
                    "eafc_aws_inv_url",
                    "eafc_inv_accountid",
                    "eafc_inv_tenantid"
            ).collect(Collectors.toList());

            hidingList.forEach(key ->{
                this.getView().setVisible(false,key);
            });

        }
        else if("invOuter".equals(invChannel)){
            List<String> hidingList = Stream.of(
                    "eafc_inv_proxy",
                    "eafc_inv_encryptkey",
                    "eafc_inv_clientid",
                    "eafc_inv_clientsecret",
                    "eafc_aws_inv_url"
            ).collect(Collectors.toList());
            List<String> showingList = Stream.of(
                    "eafc_inv_url",
                    "eafc_inv_phonenum",
                    "eafc_inv_appid",
                    "eafc_inv_appsecret",
                    "eafc_inv_accountid",
                    "eafc_inv_tenantid"
            ).collect(Collectors.toList());

            hidingList.forEach(key ->{
                this.getView().setVisible(false,key);
            });
            showingList.forEach(key ->{
                this.getView().setVisible(true,key);
            });
        }
    }

    /**
     * Stars out n/4 characters on each side of the middle, from n/2 - n/4 up to n/2 + n/4. For
     * "abcdefghij" (n = 10) that is positions 3 to 6, giving "abc****hij". For n = 3 the span is
     * empty and the string comes back unchanged. Unlike encrypt, the output keeps the input's
     * length.
     */
    public static String obfuscateMiddle(String s) {
        int n = s.length();
        // 如果长度较短，直接返回
        if (n <= 2) return s;

        // 计算要混淆的区间
        int middleLength = n / 4; // 中点两侧各混淆总长度的1/4
        int start = n / 2 - middleLength;
        int end = n / 2 + middleLength;

        // 确保起始位置不小于0且结束位置不超过字符串长度
        if (start < 0) {
            start = 0;
        }
        if (end > n) {
            end = n;
        }

        // 用StringBuilder构建结果字符串
        StringBuilder sb = new StringBuilder(s);
        for (int i = start; i < end; i++) {
            sb.setCharAt(i, '*'); // 替换字符
        }

        return sb.toString();
    }
    /**
     * Copies the current model values into encyptMap; secrets are copied in their masked form,
     * since that is what the model holds.
     */
    private void StringObfuscator() {
        encyptMap = new HashMap<>();
        encyptMap.put("eafc_iss_clientsecret", (String)this.getModel().getValue("eafc_iss_clientsecret"));
        encyptMap.put("eafc_iss_encryptkey", (String)this.getModel().getValue("eafc_iss_encryptkey"));
        encyptMap.put("eafc_iss_appsecret", (String)this.getModel().getValue("eafc_iss_appsecret"));
        encyptMap.put("eafc_inv_clientsecret", (String)this.getModel().getValue("eafc_inv_clientsecret"));
        encyptMap.put("eafc_inv_encryptkey", (String)this.getModel().getValue("eafc_inv_encryptkey"));
        encyptMap.put("eafc_inv_appsecret", (String)this.getModel().getValue("eafc_inv_appsecret"));
    }

    /**
     * Keeps the first and last avg characters, with avg = length/3 capped at 4, and replaces
     * everything between them with exactly four asterisks. For example, length 20 gives avg 4, so
     * 12 middle characters become "****" and the result has 12 characters. Non-strings and strings
     * of four characters or fewer are returned unchanged. For any longer string avg is at least 1,
     * so the replace always runs. The pattern spans the whole string; because '.' does not match
     * line breaks, a string with a line break is returned unchanged.
     */
    public static Object encrypt(Object value) {
        if (value instanceof String) {
            String str = (String) value;
            int length = str.length();
            if (length <= 4) {
                return value;
            }

            int avg = length / 3;
            if (avg > 4) {
                avg = 4;
            }
            if (avg > 0) {
                return str.replaceAll("(.{" + avg + "}).{" + (str.length() - avg * 2) + "}(.{" + avg + "})", "$1" + "****" + "$2");
            }
        }
        return value;
    }
}
