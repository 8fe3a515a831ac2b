/*
 * Serializable node of a menu tree. id and code are fixed when the node is created, while title
 * and the business-type fields are set afterwards. Child nodes are attached through addChild. The
 * children list starts empty rather than null, so callers can iterate it without a null check.
 */
package kd.eafc.syset.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 整理菜单树节点，序列化后发送给前端树控件
 */
public class TidyMenuTreeMenuDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 节点id */
    private String id;

    /** 分类编码 */
    private String code;

    /** 显示标题 */
    private String title;

    /** 分类类型 */
    private String busType;

    /** 业务类型编码 */
    private String busNum;

    /** 业务类型id */
    private Long busId;

    /**
     * getChildren returns this live list, so adding to the returned list changes the node
     * directly.
     */
    private List<TidyMenuTreeMenuDto> children = new ArrayList<>();

    public TidyMenuTreeMenuDto(String id, String code) {
        this.id = id;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getBusNum() {
        return busNum;
    }

    public void setBusNum(String busNum) {
        this.busNum = busNum;
    }

    public Long getBusId() {
        return busId;
    }

    public void setBusId(Long busId) {
        this.busId = busId;
    }

    public List<TidyMenuTreeMenuDto> getChildren() {
        return children;
    }

    public void addChild(TidyMenuTreeMenuDto child) {
        this.children.add(child);
    }
}
