package kd.eafc.common.service;

/**
 * 自定义编码规则(档号、题名等)服务
 */
public interface ICustomArcMetaGen {

    /**
     * 修复编码规则的流水号
     *
     * @param numTreeNumbers 规则分类(eafc_custom_numtree)编码，如SYS_001
     */
    void requireSerial(String[] numTreeNumbers);
}
