// Stand-in for the Kingdee Cosmic platform: a custom (front-end) control; keeps the data sent to it.
package kd.bos.ext.form.control;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.control.Control;

public class CustomControl extends Control {
    private JSONObject data;

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
