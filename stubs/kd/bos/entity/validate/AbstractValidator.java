/* Stand-in for the host platform: the base of a validator, given its entities by the host. */
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {
    private ExtendedDataEntity[] dataEntities;
    private OperateOption option;
    private ValidateResult validateResult;

    /** Called by the host before validate. */
    public void init(ExtendedDataEntity[] dataEntities, OperateOption option, ValidateResult validateResult) {
        this.dataEntities = dataEntities;
        this.option = option;
        this.validateResult = validateResult;
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateResult.getAllErrorInfo().add(new OperateErrorInfo(message));
    }
}
