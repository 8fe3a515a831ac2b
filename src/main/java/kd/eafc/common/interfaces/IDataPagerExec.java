package kd.eafc.common.interfaces;

import java.util.Map;

/**
 * 分页执行回调
 *
 * @param <T> 每页数据的类型
 */
public interface IDataPagerExec<T> {

    /**
     * 处理一页数据
     */
    void pageDataSet(T data, Map<String, Object> params);

    /**
     * 数据总数
     */
    Integer count(Map<String, Object> params);
}
