// Stand-in for the Kingdee Cosmic platform: the user's language.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US
}
