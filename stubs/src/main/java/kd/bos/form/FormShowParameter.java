// Stand-in for the Kingdee Cosmic platform: what form to show, how, with which custom params.
package kd.bos.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;

public class FormShowParameter implements Serializable {
    private String formId;
    private String pageId;
    private String parentPageId;
    private String caption;
    private boolean showTitle = true;
    private OperationStatus status = OperationStatus.ADDNEW;
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private Map<String, Object> customParams = new HashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = new HashMap<>(customParams);
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public static String toJsonString(FormShowParameter parameter) {
        JSONObject json = new JSONObject();
        json.put("formId", parameter.formId);
        json.put("pageId", parameter.pageId);
        json.put("customParams", parameter.customParams);
        return json.toJSONString();
    }

    public static FormShowParameter fromJsonString(String text) {
        JSONObject json = JSON.parseObject(text);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(json.getString("formId"));
        parameter.setPageId(json.getString("pageId"));
        JSONObject params = json.getJSONObject("customParams");
        if (params != null) {
            parameter.setCustomParams(params);
        }
        return parameter;
    }
}
