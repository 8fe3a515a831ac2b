package kd.eafc.common.constant.custom.cache;

/**
 * 缓存键常量
 */
public class CacheTypeConstant {

    /** 本地缓存：组织档案与BOS组织映射 */
    public static final String EAFC_LOCAL_SYSET_ORGMAPP_CACHE = "eafc_local_syset_orgmapp_cache";
}
