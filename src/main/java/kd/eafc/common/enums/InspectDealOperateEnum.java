/*
 * Maps each inspection item code to the guidance text shown to users and to the handling
 * operations they may run. getOperateEnum scans the registered constants by code and falls back to
 * OTHER, whose empty guidance and empty operation list leave nothing to offer.
 */
package kd.eafc.common.enums;

import kd.eafc.common.constant.collect.InspectConstant;

/**
 * 四性检测项的处理方式及可用处理操作
 * <p>编码：JS/GD(标准)+性质(1真实性、2完整性、3可用性、4安全性)_检测项[_子项]；
 * operate为逗号分隔的处理操作(见InspectConstant.DEAL_OPERATE_*)</p>
 */
public enum InspectDealOperateEnum {
    JS1_1("JS1_1", "元数据项长度不符合要求，请修改后复检", InspectConstant.DEAL_OPERATE_HANDLE_EDIT),
    JS1_2("JS1_2", "元数据项类型或格式不符合要求，请修改后复检", InspectConstant.DEAL_OPERATE_HANDLE_EDIT),
    JS1_3("JS1_3", "元数据项值不在值域范围内，请修改后复检", InspectConstant.DEAL_OPERATE_HANDLE_EDIT),
    JS1_4("JS1_4", "元数据项包含特殊字符，请修改后复检", InspectConstant.DEAL_OPERATE_HANDLE_EDIT),
    /**
     * An empty operate string offers no handling operation; the guidance asks for removal and
     * recollection instead.
     */
    JS1_8_0("JS1_8_0", "元数据重复，请核对并删除重复数据后重新采集", ""),
    JS1_8_1("JS1_8_1", "内容文件重复，请核对并删除重复文件后重新采集", ""),
    /**
     * The only item here with two operations, joined by a comma as the class's code format
     * describes.
     */
    JS2_4("JS2_4", "必填著录项缺失，请补录后复检",
            InspectConstant.DEAL_OPERATE_HANDLE_EDIT + "," + InspectConstant.DEAL_OPERATE_HANDLE_ADD),
    JS2_7_0("JS2_7_0", "未关联记账凭证，请进行相关匹配", InspectConstant.DEAL_OPERATE_RELATED_MATCH),
    JS2_7_1("JS2_7_1", "缺少附件，请补充附件后复检", InspectConstant.DEAL_OPERATE_HANDLE_ADD),
    JS2_8_0("JS2_8_0", "凭证与业务单据关联不完整，请进行相关匹配", InspectConstant.DEAL_OPERATE_RELATED_MATCH),
    JS2_8_1("JS2_8_1", "凭证与发票关联不完整，请进行相关匹配", InspectConstant.DEAL_OPERATE_RELATED_MATCH),
    JS3_4("JS3_4", "内容文件格式不符合归档要求，请转换格式后重新上传", InspectConstant.DEAL_OPERATE_HANDLE_EDIT),
    JS4_1("JS4_1", "内容文件存在安全风险，请处理后重新采集", ""),
    GD3_4_0("GD3_4_0", "内容文件格式不符合归档要求，请转换格式后重新上传", InspectConstant.DEAL_OPERATE_HANDLE_EDIT),
    GD3_4_1("GD3_4_1", "内容文件不可读，请重新上传", InspectConstant.DEAL_OPERATE_HANDLE_EDIT),
    /** 未登记的检测项：无处理方式及操作 */
    OTHER("", "", "");

    private final String code;
    private final String dealStep;
    private final String operate;

    InspectDealOperateEnum(String code, String dealStep, String operate) {
        this.code = code;
        this.dealStep = dealStep;
        this.operate = operate;
    }

    public String getDealStep() {
        return dealStep;
    }

    public String getOperate() {
        return operate;
    }

    /**
     * 按检测项编码取处理方式，未登记的返回OTHER
     */
    public static InspectDealOperateEnum getOperateEnum(String code) {
        for (InspectDealOperateEnum item : values()) {
            // A null code matches nothing and yields OTHER, because equals is called on the stored
            // code; OTHER itself is never matched by code, only returned as the fallback.
            if (item != OTHER && item.code.equals(code)) {
                return item;
            }
        }
        return OTHER;
    }
}
