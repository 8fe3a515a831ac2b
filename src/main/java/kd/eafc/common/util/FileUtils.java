/*
 * Finds a file on the classpath from a directory and a file name, and returns its URL as text.
 * When the file is absent it logs the path and returns null.
 */
package kd.eafc.common.util;

import java.net.URL;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 文件工具
 */
public class FileUtils {

    private static final Log log = LogFactory.getLog(FileUtils.class);

    private FileUtils() {
    }

    /**
     * 取随应用发布的模板文件(src/main/resources下)的地址
     *
     * @param owner    调用者，用其类加载器查找资源
     * @param dir      资源目录，如 eafc_syset/images
     * @param fileName 文件名
     * @return 资源地址，找不到时返回null
     */
    public static String getTemplateUrl(Object owner, String dir, String fileName) {
        // For example, dir "/eafc_syset/images/" and fileName "a.png" give
        // "eafc_syset/images/a.png". ClassLoader.getResource expects no leading slash, which is
        // why the dir is trimmed. A blank dir uses the file name alone.
        String path = StringUtil.isBlank(dir) ? fileName : trimSlash(dir) + "/" + fileName;
        // The owner's class loader finds resources packaged with the caller's classes; a null
        // owner falls back to this class's loader.
        ClassLoader loader = owner == null ? FileUtils.class.getClassLoader() : owner.getClass().getClassLoader();
        URL url = loader.getResource(path);
        if (url == null) {
            log.info("模板文件不存在：{}", path);
            return null;
        }
        return url.toExternalForm();
    }

    private static String trimSlash(String dir) {
        String path = dir;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }
}
