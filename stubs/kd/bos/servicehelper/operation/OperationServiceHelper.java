/*
 * Stand-in for the host platform: its part of an operation. It runs a plug-in through its events
 * in the host's order, runs the validators the plug-in added, and saves or deletes the entities
 * in the in-memory store for the keys save and delete.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OperationServiceHelper {

    /** Runs the operation on entities loaded from the store by their ids, with the fields the plug-in prepared. */
    public static List<OperateErrorInfo> executeOperate(AbstractOperationServicePlugIn plugIn, String operationKey,
                                                        String entityName, Object[] pkIds, OperateOption option) {
        return execute(plugIn, operationKey, entityName, null, pkIds, option);
    }

    /** Runs the operation on the given entities; returns the errors, none when it ran. */
    public static List<OperateErrorInfo> executeOperate(AbstractOperationServicePlugIn plugIn, String operationKey,
                                                        String entityName, DynamicObject[] dataEntities, OperateOption option) {
        return execute(plugIn, operationKey, entityName, dataEntities, null, option);
    }

    private static List<OperateErrorInfo> execute(AbstractOperationServicePlugIn plugIn, String operationKey, String entityName,
                                                  DynamicObject[] dataEntities, Object[] pkIds, OperateOption option) {
        HRBaseServiceHelper store = new HRBaseServiceHelper(entityName);
        plugIn.setOption(option);
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        plugIn.onPreparePropertys(prepareArgs);
        if (dataEntities == null) {
            dataEntities = store.query(String.join(",", prepareArgs.getFieldKeys()),
                    new QFilter[]{new QFilter("id", QCP.in, Arrays.asList(pkIds))});
        }
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validatorArgs);
        ExtendedDataEntity[] extendedDataEntities = Arrays.stream(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        List<OperateErrorInfo> errors = new ArrayList<>();
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            validator.init(extendedDataEntities, option, new ValidateResult());
            validator.validate();
            errors.addAll(validator.getValidateResult().getAllErrorInfo());
        }
        if (!errors.isEmpty()) {
            return errors;
        }
        plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(dataEntities));
        BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(operationKey, dataEntities);
        plugIn.beginOperationTransaction(beginArgs);
        if (!beginArgs.isCancelOperation() && "save".equals(operationKey)) {
            store.save(dataEntities);
        } else if (!beginArgs.isCancelOperation() && "delete".equals(operationKey)) {
            List<Object> ids = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.get("id")).collect(Collectors.toList());
            store.deleteByFilter(new QFilter[]{new QFilter("id", QCP.in, ids)});
        }
        plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(dataEntities));
        return errors;
    }
}
