/*
 * Backs a settings form for an image-service connection whose values are kept as key/value rows in
 * eafc_global_params. On a new form, afterCreateNewData loads those rows into the model and shows
 * the client secret and encrypt key masked, keeping their plain values in the page cache.
 * propertyChanged keeps that cache up to date as the user types. Toolbar clicks in itemClick then
 * validate the fields and, by button, rewrite the stored rows, change only the status row, or send
 * a signed token request to test the connection. Every save clears the config cache for the same
 * key set.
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
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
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
import kd.eafc.common.constant.syset.EafcInvsmAwsConstant;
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
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class ImageClientFormPlugin extends AbstractFormPlugin {

    /**
     * The seven config keys this form owns. Saving deletes every row whose key is in this list
     * before inserting new ones, and the same list is passed to ConfigHelper.removeCache.
     */
    private final static List<String> KEY_LIST = Stream.of("eafc_image_url","eafc_image_proxy","eafc_image_clientid",
            "eafc_image_clientsecret","eafc_image_encryptkey","eafc_image_status","eafc_receive_box").collect(Collectors.toList());
    @Override
    public void registerListener(EventObject e) {
        // Routes clicks on the toolbar's buttons to itemClick.
        this.addItemClickListeners("eafc_toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // An empty filter array loads every row of eafc_global_params, not only the keys in
        // KEY_LIST; rows with no matching control are skipped further down.
        DynamicObject[] collection = BusinessDataServiceHelper.load("eafc_global_params",
                "eafc_configkey,eafc_configvalue", new QFilter[0]);
        IPageCache page = this.getPageCache();
        // Values are filled between beginInit and endInit so they load as initial data rather than
        // as user edits.
        getModel().beginInit();
        for (DynamicObject conifg :collection) {
            String key = conifg.getString("eafc_configkey");
            String value = conifg.getString("eafc_configvalue");
            // A missing stored url is replaced by a default test url. This runs even when the form
            // has no control for the key.
            if (value == null && "eafc_image_url".equals(key)){
                this.getModel().setValue("eafc_image_url","https://api-sit.piaozone.com/test");
            }
            Control control = getControl(key);
            if (control != null && value != null) {
                // The model gets only the masked text for these two keys, so the page cache is the
                // one place that holds the real values for later saves and tests.
                if ("eafc_image_clientsecret".equals(key) ||"eafc_image_encryptkey".equals(key)) {
                    page.put(key , value);
                    this.getModel().setValue(key , encrypt(value));
                } else {
                    this.getModel().setValue(key , value);
                }
            }
        }

        getModel().endInit();

        // Builds the multi-line help text shown in the label; each line ends in a newline.
        String s1 =  String.format("1、未启用配置，档案系统将默认取星瀚影像系统归档数据\n");
        String s2 =  String.format("2、公有云url%1$s：https://api.piaozone.com，%2$s：https://api-sit.piaozone.com/test，%3$s\n","正式环境","测试环境","如果使用代理跳转根据实际情况配置");
        String s3 =  String.format("3、%s：xxx.xxx.xxx.xxx:port\n","如果有host代理，配置代理ip和端口，如");
        String s4 =  String.format("4、Clenit Id 、Clenit Secret、EncryptKey可从金蝶发票云产品授权信息邮件中获取（任意一条授权信息即可）；如未收到授权邮件或其它疑问请联系发票云实施团队。%s","\n");
        String s5 =  String.format("5、若为私有化部署，则url为部署影像系统的ip或域名:端口%s","\n");
        String tips = s1 + s2 + s3 + s4 + s5;
        Label label = getControl("eafc_labelap");
        label.setText(tips);

        // The stored status decides whether the fields start editable. A status equal to STOP
        // locks the fields and exposes the receive box.
        String awsStatus = (String) this.getModel().getValue("eafc_image_status");
        if (awsStatus.equals(EafcInvsmAwsConstant.AwsStatus.STOP.getValue())) {
            enable(false);
        } else {
            enable(true);
        }
    };

    /**
     * 启用/停用所有字段，接收箱字段的状态与之相反
     * @param isActive 是否启用
     */
    private void enable(Boolean isActive) {
        // Walks every property of the form's entity type, so a newly added field is locked or
        // unlocked with the rest.
        MainEntityType entityType = getModel().getDataEntityType();
        for(IDataEntityProperty property: entityType.getProperties()){
            getView().setEnable(isActive, property.getName());
        }
        // The receive box does the opposite of the other fields: when they are enabled it is
        // hidden and disabled.
        getView().setVisible(!isActive,"eafc_receive_box");
        getView().setEnable(!isActive,"eafc_receive_box");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        IPageCache page = this.getPageCache();
        if ("eafc_save".equals(key)) {
            String url = (String) this.getModel().getValue("eafc_image_url");
            String proxy = (String) this.getModel().getValue("eafc_image_proxy");
            String clientId = (String) this.getModel().getValue("eafc_image_clientid");
            String status = (String) this.getModel().getValue("eafc_image_status");
            // Secret and key are read from the page cache, not the model, because the model holds
            // the masked text such as "abc****hij".
            String clientsecret = page.get("eafc_image_clientsecret");
            String encryptkey = page.get("eafc_image_encryptkey");

            String notice = getErrorTips(url, proxy, clientId, clientsecret, encryptkey);
            String receiveBox = getModel().getValue("eafc_receive_box").toString();
            if (StringUtils.isNotEmpty(notice)) {
                this.getView().showErrorNotification(notice);
                return ;
            }
            // Old rows are deleted only after validation passes. Proxy is saved only when
            // non-empty, so clearing it in the form leaves no proxy row behind.
            QFilter filter = new QFilter("eafc_configkey", "in", KEY_LIST);
            DeleteServiceHelper.delete("eafc_global_params", new QFilter[] {filter});
            List<DynamicObject> list = new ArrayList<>(8);
            list.add(createDynamicObject("eafc_image_url", url));
            if (StringUtil.isNotEmpty(proxy)) {
                list.add(createDynamicObject("eafc_image_proxy", proxy));
            }
            list.add(createDynamicObject("eafc_image_clientid", clientId));
            list.add(createDynamicObject("eafc_image_clientsecret", clientsecret));
            list.add(createDynamicObject("eafc_image_encryptkey", encryptkey));
            list.add(createDynamicObject("eafc_image_status", status));
            list.add(createDynamicObject("eafc_receive_box", receiveBox));
            save(list);
        } else if("eafc_test".equals(key)){
            String url = (String) this.getModel().getValue("eafc_image_url");
            String proxy = (String) this.getModel().getValue("eafc_image_proxy");
            // 代理不为空，校验代理地址和端口的正确性
            if (StringUtil.isNotEmpty(proxy)) {
                // This check only needs a colon to be present, so "host:" passes here, while
                // getErrorTips rejects it when saving.
                int lastIndex = proxy.trim().lastIndexOf(':');
                if (lastIndex == -1) {
                    this.getView().showErrorNotification("代理配置格式错误");
                    return ;
                }
            }
            String clientId = (String) this.getModel().getValue("eafc_image_clientid");
            String clientsecret = page.get("eafc_image_clientsecret");
            // The encrypt key is not checked or sent for a test; only url, proxy, id and secret
            // are used.
            getAccessToken(url, proxy, clientId, clientsecret);
        } else if ("eafc_active".equals(key)) {
            String url = (String) this.getModel().getValue("eafc_image_url");
            String proxy = (String) this.getModel().getValue("eafc_image_proxy");
            String clientId = (String) this.getModel().getValue("eafc_image_clientid");
            String clientsecret = page.get("eafc_image_clientsecret");
            String encryptkey = page.get("eafc_image_encryptkey");

            String notice = getErrorTips(url, proxy, clientId, clientsecret, encryptkey);
            if (StringUtils.isNotEmpty(notice)) {
                this.getView().showErrorNotification(notice);
                return ;
            }
            // Activating rewrites only the status row and keeps the other stored rows; the full
            // validation still runs first.
            QFilter filter = new QFilter("eafc_configkey", "=", "eafc_image_status");
            DeleteServiceHelper.delete("eafc_global_params", new QFilter[] {filter});
            List<DynamicObject> list = new ArrayList<>(1);
            list.add(createDynamicObject("eafc_image_status", EafcInvsmAwsConstant.AwsStatus.ACTIVE.getValue()));
            save(list);
            // The model is updated after the save so the form's status matches the stored one
            // before the fields are unlocked.
            this.getModel().setValue("eafc_image_status", EafcInvsmAwsConstant.AwsStatus.ACTIVE.getValue());
            enable(true);
        } else if ("eafc_stop".equals(key)) {
            String url = (String) this.getModel().getValue("eafc_image_url");
            String proxy = (String) this.getModel().getValue("eafc_image_proxy");
            String clientId = (String) this.getModel().getValue("eafc_image_clientid");
            String clientsecret = page.get("eafc_image_clientsecret");
            String encryptkey = page.get("eafc_image_encryptkey");
            String notice = getErrorTips(url, proxy, clientId, clientsecret, encryptkey);
            if (StringUtils.isNotEmpty(notice)) {
                this.getView().showErrorNotification(notice);
                return ;
            }
            QFilter filter = new QFilter("eafc_configkey", "=", "eafc_image_status");
            DeleteServiceHelper.delete("eafc_global_params", new QFilter[] {filter});
            List<DynamicObject> list = new ArrayList<>(1);
            list.add(createDynamicObject("eafc_image_status", EafcInvsmAwsConstant.AwsStatus.STOP.getValue()));
            save(list);
            // Mirrors activation: the status row becomes STOP, then all fields are locked.
            this.getModel().setValue("eafc_image_status", EafcInvsmAwsConstant.AwsStatus.STOP.getValue());

            enable(false);
        }
    }

    /**
     * Returns the first failing message in the order url, client id, secret, encrypt key, proxy,
     * or an empty string when all pass.
     */
    private String getErrorTips(String url, String proxy, String clientId, String clientsecret, String encryptkey) {
        if (StringUtil.isEmpty(url)){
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
        // 代理不为空，校验代理地址和端口的正确性
        if (StringUtil.isNotEmpty(proxy)) {
            String[] values = proxy.trim().split(":");
            if (values.length < 2) {
                return "代理配置格式错误";
            }
        }
        return "";
    }

    private void save(List<DynamicObject> list) {
        // An empty list saves nothing and shows no success notice.
        if (CollectionUtils.isEmpty(list)) {
            return ;
        }
        SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
        // 清理配置缓存，使新配置立即生效
        ConfigHelper.removeCache(KEY_LIST);
        this.getView().showSuccessNotification("操作成功");
    }

    /**
     * Builds one unsaved eafc_global_params row holding a key and its value; save persists it.
     */
    private DynamicObject createDynamicObject(String key, String value) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("eafc_global_params");
        dynamicObject.set("eafc_configkey" , key);
        dynamicObject.set("eafc_configvalue" , value);
        return dynamicObject;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the two masked fields are handled here. Setting the masked text in the model raises
        // this event again with a value containing "**", which the checks below ignore, so the
        // plain value cached first is kept.
        if ("eafc_image_clientsecret".equals(name) || "eafc_image_encryptkey".equals(name)) {
            ChangeData[] changeData = e.getChangeSet();
            // Only the first change in the change set is read.
            ChangeData data = changeData[0];
            Object newData = data.getNewValue();
            if( newData != null) {
                String val = newData.toString();
                IPageCache page = this.getPageCache();
                // Example: typing "abcdefghij" caches it and shows "abc****hij". A value of four
                // or fewer characters is cached as is and is not masked.
                if (val.length() > 4 && val.indexOf("**") < 0) {
                    page.put(name,val);
                    this.getModel().setValue(name,encrypt(val));
                } else if (val.length() <= 4) {
                    page.put(name, newData.toString());
                }
            }
        }
    }

    public void getAccessToken(String baseurl, String proxy, String clientId,
                               String clientSecret){
        JSONObject param = new JSONObject();
        String timestamp = String.valueOf(System.currentTimeMillis());
        //组装sign
        String sign = DigestUtils.md5Hex(clientId + clientSecret + timestamp);
        String url = baseurl + "/archivebase/scan/login/token";
        param.put("clientId", clientId);
        param.put("sign", sign);
        param.put("timestamp", timestamp);
        // The source, user name and phone number are fixed values sent with every test request.
        param.put("fsource",  1);
        param.put("fuserName",  "admin");
        param.put("fphoneNumber",  "admin");
        // The proxy string is passed to HttpClientUtil as is; an empty proxy is not removed before
        // this call.
        HttpClient client = HttpClientUtil.getHttpClient(proxy);
        HttpPost post = new HttpPost(url);
        CloseableHttpResponse response = null;
        String rs = null;
        try{
            post.setHeader("Content-Type", "application/json");
            post.setHeader("Accept", "application/json");
            StringEntity httpEntity = new StringEntity(param.toJSONString(), "UTF-8");
            post.setEntity(httpEntity);
            response = (CloseableHttpResponse)client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                rs = EntityUtils.toString(entity, "UTF-8");
                // The body is read into rs before consume releases the entity, so the message can
                // show it.
                EntityUtils.consume(entity);
            }
            // Both 200 and 500 are reported as a successful connection; any other code is reported
            // as a failure, with the url, code and response body.
            if(statusCode == 200 || statusCode == 500){
                this.getView().showMessage(String.format("连接成功[%1$s] statusCode[%2$s]%3$s",url,statusCode,rs));
            }else{
                this.getView().showMessage(String.format("连接失败[%1$s] statusCode[%2$s]%3$s",url,statusCode,rs));
            }
        }catch(Exception e){
            // Any exception, including a bad url or a network error, is shown as a failure message
            // with the url instead of being thrown.
            this.getView().showMessage(String.format("连接失败[%1$s]%2$s",url,e.getMessage()));
        }finally{
            // The response is closed, then the request is aborted and its connection released;
            // errors from this cleanup are ignored.
            try {
                if (response != null) {
                    response.close();
                }
            }catch (IOException ignored){

            }
            try{
                post.abort();
                post.releaseConnection();
            }catch(Exception exception){
            }
        };
    }

    /** 加密策略：脱敏模式
     *  1、长度小于等于4字符的原样返回；
     *  2、大于4个字符长度展示3部分：头部、尾部为展示部分，中间为`*`号。
     * @param value 加密前数据
     * @return 加密后数据
     */
    public static Object encrypt(Object value){
        // Non-String values, including null, are returned unchanged.
        if(value instanceof  String){
            String str  = (String)value;
            int length = str.length();
            // 长度小于等于4字符的明文不做处理
            if (length > 4) {
                // Each end keeps a third of the length, capped at four characters. Length 5 keeps
                // one on each side, "abcde" becomes "a****e"; length 20 keeps four on each side.
                int avg = length/3;
                if (avg > 4) {
                    avg =4;
                }
                if (avg > 0) {
                    // The pattern matches the whole string exactly once, and the middle is always
                    // replaced by four stars whatever its length.
                    return str.replaceAll("(.{" + avg + "}).{" + (str.length() - avg * 2) + "}(.{" + avg + "})", "$1****$2");
                }
            }
        }
        return value;
    }
}
