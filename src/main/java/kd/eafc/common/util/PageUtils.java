/*
 * Helpers over a form's page cache. Child page ids are stored under the key EAFC_CHILD_PAGE_ID_
 * plus a page key, so that a later call can find the child page that is already open. The getter
 * drops an id whose page no longer exists. Another helper reads a Base64-serialized object from a
 * page cache with a default. refreshList refreshes a list view when one is given.
 */
package kd.eafc.common.util;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.list.IListView;

/**
 * 页面工具：列表刷新、子页面id缓存、页面缓存读取
 */
public class PageUtils {

    /** 子页面id缓存键前缀 */
    private static final String CHILD_PAGE_ID_CACHE_PREFIX = "EAFC_CHILD_PAGE_ID_";

    private PageUtils() {
    }

    /**
     * 刷新列表
     */
    public static void refreshList(IListView listView) {
        if (listView != null) {
            listView.refresh();
        }
    }

    /**
     * 取缓存的子页面id，子页面仍存在时返回其id，否则清理缓存并返回null
     *
     * @param view    父页面
     * @param pageKey 子页面缓存键
     */
    public static String getChildPageIdCacheIfExist(IFormView view, String pageKey) {
        IPageCache pageCache = view.getPageCache();
        // put, get and remove all add the same prefix, so callers pass only the bare page key.
        String pageId = pageCache.get(CHILD_PAGE_ID_CACHE_PREFIX + pageKey);
        if (StringUtil.isBlank(pageId)) {
            return null;
        }
        // A null from getView means the child page is gone. The stale entry is removed so the next
        // call returns null at once.
        if (view.getView(pageId) == null) {
            pageCache.remove(CHILD_PAGE_ID_CACHE_PREFIX + pageKey);
            return null;
        }
        return pageId;
    }

    /**
     * 缓存子页面id
     *
     * @param view    父页面
     * @param pageId  子页面id
     * @param pageKey 子页面缓存键
     */
    public static void putChildPageIdCache(IFormView view, String pageId, String pageKey) {
        // Overwrites any id already cached under the same key.
        view.getPageCache().put(CHILD_PAGE_ID_CACHE_PREFIX + pageKey, pageId);
    }

    /**
     * 移除子页面id缓存
     */
    public static void removeChildPageCache(IFormView view, String pageKey) {
        view.getPageCache().remove(CHILD_PAGE_ID_CACHE_PREFIX + pageKey);
    }

    /**
     * 读取Base64序列化的页面缓存，没有时返回默认值
     */
    public static Object getPageCacheSerOrElse(IPageCache pageCache, String key, Object defaultValue) {
        String value = pageCache.get(key);
        // A blank value returns the default without trying to deserialize.
        if (StringUtil.isBlank(value)) {
            return defaultValue;
        }
        Object obj = SerializationUtils.deSerializeFromBase64(value);
        // A value that deserializes to null also yields the default.
        return obj == null ? defaultValue : obj;
    }
}
