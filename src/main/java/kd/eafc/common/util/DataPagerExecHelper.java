/*
 * Reads an entity's rows in pages and passes each page to an IDataPagerExec callback. The
 * callback's count is asked first, and a non-positive count stops the read before any query. All
 * matching primary keys are then fetched in the requested order and cut into pageSize slices. For
 * each slice, one DataSet is queried with an id "in" filter and handed to pageDataSet. The DataSet
 * is closed as soon as the callback returns, so the callback must finish with it before returning.
 */
package kd.eafc.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.eafc.common.interfaces.IDataPagerExec;

/**
 * 分页执行：按页读取数据并逐页回调
 *
 * @param <T> 每页数据的类型
 */
public class DataPagerExecHelper<T> {

    private final int pageSize;
    private final Map<String, Object> params;

    /**
     * @param pageSize 每页条数
     * @param params   回调参数
     */
    public DataPagerExecHelper(int pageSize, Map<String, Object> params) {
        // A zero or negative page size falls back to 1000 rows per page, so the paging loop always
        // moves forward.
        this.pageSize = pageSize <= 0 ? 1000 : pageSize;
        this.params = params;
    }

    /**
     * 按主键分页查询实体数据，每页以DataSet回调
     *
     * @param exec    分页回调
     * @param entity  实体标识
     * @param fields  查询字段
     * @param filters 过滤条件
     * @param orderBy 排序，为空时按id
     */
    @SuppressWarnings("unchecked")
    public void execOrmPager(IDataPagerExec<T> exec, String entity, String fields, QFilter[] filters, String orderBy) {
        // A null count does not stop the read; only a count of zero or less returns early, before
        // any query runs.
        Integer count = exec.count(params);
        if (count != null && count <= 0) {
            return;
        }
        String order = StringUtil.isBlank(orderBy) ? "id" : orderBy;
        // The keys come back already sorted by the same order used for each page query, so rows
        // keep that order within each page and across pages.
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys(entity, filters, order, -1);
        for (int start = 0; start < ids.size(); start += pageSize) {
            // Example with pageSize 1000 and 2500 keys: the slices are 0–999, 1000–1999 and
            // 2000–2499. The ArrayList copy separates each slice from the full key list, which
            // subList only views.
            List<Object> pageIds = new ArrayList<>(ids.subList(start, Math.min(start + pageSize, ids.size())));
            QFilter[] pageFilters = new QFilter[] {new QFilter("id", "in", pageIds)};
            // Try-with-resources closes the DataSet after pageDataSet returns, so a callback that
            // keeps it for later will find it closed.
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(DataPagerExecHelper.class.getName(), entity, fields,
                    pageFilters, order)) {
                exec.pageDataSet((T) dataSet, params);
            }
        }
    }
}
