// Stand-in for the Kingdee Cosmic platform: sends control properties to the client.
package kd.bos.form;

public interface IClientViewProxy {
    void setFieldProperty(String key, String property, Object value);
}
