// Stand-in for the Kingdee Cosmic platform: an operation invoked on a form.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate {
    private final String operateKey;
    private final String type;
    private final OperateOption option = OperateOption.create();

    public FormOperate(String operateKey, String type) {
        this.operateKey = operateKey;
        this.type = type;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }

    public OperateOption getOption() {
        return option;
    }

    @Override
    public String toString() {
        return operateKey;
    }
}
