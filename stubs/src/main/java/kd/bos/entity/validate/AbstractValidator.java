// Stand-in for the Kingdee Cosmic platform: base of an operation's validators.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {
    private String entityKey;
    private String operateKey;
    private ExtendedDataEntity[] dataEntities;
    private OperateOption option;
    private final List<OperateErrorInfo> errors = new ArrayList<>();

    public abstract void validate();

    /** 平台在执行校验前调用 */
    public void initialize(String entityKey, String operateKey, ExtendedDataEntity[] dataEntities, OperateOption option) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.dataEntities = dataEntities;
        this.option = option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(new OperateErrorInfo(dataEntity.getBillPkId(), message));
    }

    public List<OperateErrorInfo> getErrors() {
        return errors;
    }
}
