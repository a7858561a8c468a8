/*
 * Stand-in for the platform's operation service: runs one operation on rows of one entity as the
 * platform does. The classes bound in metadata.properties are created; plug-in events run in
 * order; the validators drop the rows they give messages to; the operation's standard effect is
 * stored; a KDBizException from a plug-in ends the operation as failed. Each operation that runs
 * goes into the store's journal.
 */
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;

public class OperationServiceImpl {

    public OperationResult invokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        String entity = dataEntities == null || dataEntities.length == 0 ? null : dataEntities[0].getDataEntityType().getName();
        return invokeOperation(operationKey, entity, dataEntities, option);
    }

    public OperationResult invokeOperation(String key, String entity, DynamicObject[] rows, OperateOption option) {
        OperationResult result = new OperationResult();
        if (rows == null || rows.length == 0) {
            return result;
        }
        OperateOption operateOption = option == null ? OperateOption.create() : option;
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        List<AbstractValidator> validators = new ArrayList<>();
        for (String className : EntityMetadataCache.getOperationClasses(entity, key)) {
            Object bound = create(className);
            if (bound instanceof AbstractValidator) {
                validators.add((AbstractValidator) bound);
            } else {
                ((AbstractOperationServicePlugIn) bound).initialize(type, operateOption);
                plugIns.add((AbstractOperationServicePlugIn) bound);
            }
        }
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        // The field keys that plug-ins add in onPreparePropertys are never read, so the rows are
        // used as they were passed in. The platform instead loads those fields for the operation.
        plugIns.forEach(plugIn -> plugIn.onPreparePropertys(prepareArgs));
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs(rows, validators);
        plugIns.forEach(plugIn -> plugIn.onAddValidators(validatorArgs));

        ExtendedDataEntity[] extendedRows = Arrays.stream(rows).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (AbstractValidator validator : validators) {
            validator.initialize(key, new ValidateContext(type), extendedRows);
            validator.validate();
        }
        List<DynamicObject> passed = new ArrayList<>();
        for (ExtendedDataEntity extendedRow : extendedRows) {
            if (extendedRow.getErrors().isEmpty()) {
                passed.add(extendedRow.getDataEntity());
            } else {
                result.getAllErrorInfo().addAll(extendedRow.getErrors());
            }
        }
        result.setSuccess(passed.size() == rows.length);
        if (!passed.isEmpty()) {
            // No transaction is opened around these events. A KDBizException thrown after
            // applyStandardEffect therefore leaves the rows it already saved in the store, whereas
            // the platform rolls the operation's transaction back.
            try {
                execute(key, entity, plugIns, passed.toArray(new DynamicObject[0]), result);
            } catch (KDBizException e) {
                result.setSuccess(false);
                result.getSuccessPkIds().clear();
                result.getAllErrorInfo().add(e.getMessage());
            }
        }
        DataStore.journal(key + " " + entity + " "
                + Arrays.stream(rows).map(DynamicObject::getPkValue).collect(Collectors.toList()) + " " + result.isSuccess());
        ReturnOperationArgs returnArgs = new ReturnOperationArgs(result);
        plugIns.forEach(plugIn -> plugIn.onReturnOperation(returnArgs));
        return result;
    }

    private static void execute(String key, String entity, List<AbstractOperationServicePlugIn> plugIns,
                                DynamicObject[] rows, OperationResult result) {
        BeforeOperationArgs beforeArgs = new BeforeOperationArgs(key, rows);
        plugIns.forEach(plugIn -> plugIn.beforeExecuteOperationTransaction(beforeArgs));
        BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(key, rows);
        plugIns.forEach(plugIn -> plugIn.beginOperationTransaction(beginArgs));
        DynamicObject[] effectRows = beginArgs.getDataEntities();
        applyStandardEffect(key, entity, effectRows);
        EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(key, effectRows);
        plugIns.forEach(plugIn -> plugIn.endOperationTransaction(endArgs));
        AfterOperationArgs afterArgs = new AfterOperationArgs(key, effectRows);
        plugIns.forEach(plugIn -> plugIn.afterExecuteOperationTransaction(afterArgs));
        Arrays.stream(effectRows).forEach(row -> result.getSuccessPkIds().add(row.getPkValue()));
    }

    private static void applyStandardEffect(String key, String entity, DynamicObject[] rows) {
        if ("delete".equals(key)) {
            DataStore.delete(entity, Arrays.stream(rows).map(DynamicObject::getPkValue).toArray());
            return;
        }
        for (DynamicObject row : rows) {
            if ("submit".equals(key)) {
                row.set("billstatus", "B");
            } else if ("audit".equals(key)) {
                row.set("status", "C");
            } else if ("disable".equals(key)) {
                row.set("enable", "0");
                row.set("disabledate", new Date());
            } else if ("discard".equals(key)) {
                row.set("billstatus", "F");
            }
        }
        DataStore.save(rows);
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
