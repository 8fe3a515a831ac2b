// Stand-in for the Kingdee Cosmic platform: how org tree nodes are captioned; the format here is the name.
package kd.bos.org.utils;

public class OrgTreeUtils {
    public static String getOrgTreeNodeFormat() {
        return "name";
    }

    public static String formatOrgTreeNodeName(String number, String name, String format) {
        return name;
    }
}
