/*
 * Stand-in for the platform's operation result: success, the pks of the rows that went through,
 * and every message: each validation message, and the error that ended the operation.
 */
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.List;

public class OperationResult implements IOperationResult {
    private boolean success = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> allErrorInfo = new ArrayList<>();

    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<String> getAllErrorInfo() {
        return allErrorInfo;
    }
}
