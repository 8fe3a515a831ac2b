package kd.eafc.common.constant.collect;

/**
 * 四性检测常量
 */
public class InspectConstant {

    /** 处理操作：相关匹配 */
    public static final String DEAL_OPERATE_RELATED_MATCH = "related_match";

    /** 处理操作：手工修改 */
    public static final String DEAL_OPERATE_HANDLE_EDIT = "handle_edit";

    /** 处理操作：手工补录 */
    public static final String DEAL_OPERATE_HANDLE_ADD = "handle_add";
}
