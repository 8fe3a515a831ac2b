/*
 * Carries one map between the entry names and their child table names, which is read when matching
 * parameters across several entries. Being Serializable lets it be cached as a whole.
 */
package kd.eafc.syset.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TidyMenuSwitchCacheDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 分录映射关系:key=分录name,value=子表name
     * 用于多分录设置参数的匹配关系
     */
    private Map<String, List<String>> filterContainerBillLinkMapping = new HashMap<>();

    public Map<String, List<String>> getFilterContainerBillLinkMapping() {
        return filterContainerBillLinkMapping;
    }

    /**
     * Replaces the stored map reference outright, so passing null makes the getter return null.
     */
    public void setFilterContainerBillLinkMapping(Map<String, List<String>> filterContainerBillLinkMapping) {
        this.filterContainerBillLinkMapping = filterContainerBillLinkMapping;
    }
}
