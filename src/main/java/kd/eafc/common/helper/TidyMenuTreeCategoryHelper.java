/*
 * Builds tidy menu tree tabs for a business type when the helper was created with the PRE_ARCHIVE
 * category. getPreArchiveEnumByBusNum queries business types by number and turns each row into a
 * tab with a fixed tab page key. getPreArchiveEnumByTabKeyBusNum runs the same query again and
 * returns the first tab whose key matches.
 */
package kd.eafc.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.eafc.common.dto.tree.TidyMenuTreeCategoryDto;
import kd.eafc.common.util.StringUtil;

/**
 * 整理菜单树的分类页签：预归档(PRE_ARCHIVE)时每个业务类型(eafc_business_type)一个页签，
 * 打开业务类型的单据(eafc_billid)列表，停用的业务类型页签不可见
 */
public class TidyMenuTreeCategoryHelper {

    /** 预归档 */
    private static final String PRE_ARCHIVE = "PRE_ARCHIVE";

    /** 预归档页签所在的页签页 */
    private static final String PRE_ARCHIVE_TAB_KEY = "eafc_tabpageap";

    /** 页签类别 */
    private final List<String> categoryTypes;

    /**
     * @param categoryTypes 页签类别，如PRE_ARCHIVE
     */
    public TidyMenuTreeCategoryHelper(String[] categoryTypes) {
        // Arrays.asList gives a fixed-size view backed by the caller's array, so later changes to
        // that array change which categories are enabled.
        this.categoryTypes = categoryTypes == null ? new ArrayList<>() : Arrays.asList(categoryTypes);
    }

    /**
     * 业务类型的预归档页签
     *
     * @param busNum 业务类型编码
     */
    public List<TidyMenuTreeCategoryDto> getPreArchiveEnumByBusNum(String busNum) {
        List<TidyMenuTreeCategoryDto> list = new ArrayList<>();
        // No query runs when PRE_ARCHIVE is absent or the code is blank, and an empty list is
        // returned.
        if (!categoryTypes.contains(PRE_ARCHIVE) || StringUtil.isBlank(busNum)) {
            return list;
        }
        for (DynamicObject row : QueryServiceHelper.query("eafc_business_type", "number,name,enable,eafc_billid",
                new QFilter("number", "=", busNum).toArray())) {
            // Every tab gets the same tab key, so the tab key lookup returns either the first
            // row's tab or null; visible is false only when enable is "0", so a blank enable still
            // shows the tab.
            list.add(new TidyMenuTreeCategoryDto(row.getString("name"), busNum, PRE_ARCHIVE_TAB_KEY,
                    row.getString("eafc_billid"), !"0".equals(row.getString("enable"))));
        }
        return list;
    }

    /**
     * 业务类型在指定页签的预归档页签，没有时返回null
     */
    public TidyMenuTreeCategoryDto getPreArchiveEnumByTabKeyBusNum(String tabKey, String busNum) {
        for (TidyMenuTreeCategoryDto dto : getPreArchiveEnumByBusNum(busNum)) {
            if (StringUtil.equals(tabKey, dto.getTabKey())) {
                return dto;
            }
        }
        return null;
    }
}
