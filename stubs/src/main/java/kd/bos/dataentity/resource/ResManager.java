// Stand-in for the Kingdee Cosmic platform: multilingual texts; here the Chinese text itself.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
