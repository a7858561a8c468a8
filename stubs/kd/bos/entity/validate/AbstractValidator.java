/*
 * Stand-in for the platform's validator base: the pipeline hands it the rows, the operation key
 * and the context, then calls validate(); every message it adds makes its row drop out.
 */
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    private ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private ValidateContext validateContext;

    /** Called by the pipeline before validate(). */
    public void initialize(String operateKey, ValidateContext validateContext, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.validateContext = validateContext;
        this.dataEntities = dataEntities;
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        dataEntity.getErrors().add(message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        dataEntity.getErrors().add(message);
    }
}
