// Stand-in for the Kingdee Cosmic platform: how org tree nodes are captioned (number, name or number+name).
package kd.bos.org.utils;

public class OrgTreeUtils {
    public static String getOrgTreeNodeFormat() {
        return "name";
    }

    public static String formatOrgTreeNodeName(String number, String name, String format) {
        if ("number".equals(format)) {
            return number;
        }
        return "number+name".equals(format) ? number + " " + name : name;
    }
}
