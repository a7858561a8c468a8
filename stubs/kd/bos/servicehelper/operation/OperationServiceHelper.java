/*
 * Stand-in for the platform's operation helper: the same as OperationServiceImpl, for the entity
 * named.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        return new OperationServiceImpl().invokeOperation(operationKey, entityNumber, dataEntities, option);
    }
}
