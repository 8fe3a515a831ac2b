// Stand-in for the Kingdee Cosmic platform: the outcome of an operation; errors mean nothing was written.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private String message = "";
    private final List<IOperateInfo> errors = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public void addErrorInfo(IOperateInfo info) {
        errors.add(info);
        success = false;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
