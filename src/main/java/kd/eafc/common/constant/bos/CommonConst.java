package kd.eafc.common.constant.bos;

/**
 * 平台通用常量
 */
public class CommonConst {

    /**
     * 平台根组织id
     */
    public static final Long ROOT_ORG_ID = 100000L;
}
