// Stand-in for the Kingdee Cosmic platform: the string cache of one open page.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
