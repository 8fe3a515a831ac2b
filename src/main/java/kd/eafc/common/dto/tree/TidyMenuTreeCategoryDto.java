/*
 * Carrier for one category tab of the tidy menu tree: its label, category code, tab page key, the
 * bill entity its list opens, and whether it is shown. TidyMenuTreeCategoryHelper builds it, and
 * since there are no setters the values are fixed at construction.
 */
package kd.eafc.common.dto.tree;

import java.io.Serializable;

/**
 * 整理菜单树的分类页签
 */
public class TidyMenuTreeCategoryDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 页签名称 */
    private String name;

    /** 分类编码 */
    private String busNum;

    /** 页签标识 */
    private String tabKey;

    /** 列表单据标识 */
    private String billEntityId;

    /** 是否可见 */
    private boolean visible;

    /**
     * With visible false the tab is kept but hidden rather than left out.
     */
    public TidyMenuTreeCategoryDto(String name, String busNum, String tabKey, String billEntityId, boolean visible) {
        this.name = name;
        this.busNum = busNum;
        this.tabKey = tabKey;
        this.billEntityId = billEntityId;
        this.visible = visible;
    }

    public String getName() {
        return name;
    }

    public String getBusNum() {
        return busNum;
    }

    public String getTabKey() {
        return tabKey;
    }

    public String getBillEntityId() {
        return billEntityId;
    }

    public boolean isVisible() {
        return visible;
    }
}
