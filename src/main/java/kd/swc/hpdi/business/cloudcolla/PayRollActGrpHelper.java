/*
 * Disables the HR policies of pay-roll activity groups and task rules. Every policy asked for must
 * exist; the first missing one fails the answer and nothing is disabled. Otherwise the policies go
 * through their "disable" operation, and the answer is that operation's success.
 */
package kd.swc.hpdi.business.cloudcolla;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.swc.hpdi.common.constants.PayRollActGrpConstants;
import kd.swc.hpdi.common.entity.ResponseDTO;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @Description 核算活动组帮助类
 */
public class PayRollActGrpHelper implements PayRollActGrpConstants {

    /**
     * 禁用HR管控策略
     * @param ids 管控策略ID
     * @param option 操作参数
     * @return 是否禁用成功
     */
    public static ResponseDTO<Boolean> disableHrPolicys(List<Long> ids, OperateOption option) {
        DynamicObject[] policies = new SWCDataServiceHelper(HR_POLICY_ENTITY).loadDynamicObjectArray(ids.toArray());
        Set<Long> foundIds = Arrays.stream(policies).map(policy -> policy.getLong("id")).collect(Collectors.toSet());
        for (Long id : ids) {
            if (!foundIds.contains(id)) {
                return ResponseDTO.fail(ResManager.loadKDString("HR管控策略“{0}”不存在。", "PayRollActGrpHelper_0",
                        "swc-hpdi-business", String.valueOf(id)));
            }
        }
        OperationResult result = OperationServiceHelper.executeOperate("disable", HR_POLICY_ENTITY, policies, option);
        return result.isSuccess() ? ResponseDTO.success() : ResponseDTO.fail(String.join("\n", result.getAllErrorInfo()));
    }

    /**
     * 禁用HR管控策略失败的错误码
     */
    public static ErrorCode getDefaultErrorCode() {
        return new ErrorCode("hpdi.disableHrPolicysError", ResManager.loadKDString("禁用HR管控策略失败。", "PayRollActGrpHelper_1",
                "swc-hpdi-business", new Object[0]));
    }
}
