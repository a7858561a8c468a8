/*
 * Policy steps of task rules: the policies that rules link to, and disabling them the way the
 * pay-roll activity groups do.
 */
package kd.swc.hpdi.business.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.swc.hpdi.business.cloudcolla.PayRollActGrpHelper;
import kd.swc.hpdi.common.entity.ResponseDTO;

/**
 * @Description 任务规则帮助类
 */
public class TaskRuleHelper {

    /**
     * 获取任务规则关联的管控策略ID，未关联的不计
     * @param taskRules 任务规则
     * @return 管控策略ID
     */
    public static List<Long> getAllPolicyIds(DynamicObject[] taskRules) {
        List<Long> policyIds = new ArrayList<>(10);
        for (DynamicObject taskRule : taskRules) {
            long policyId = taskRule.getLong("policy.id");
            if (policyId != 0L) {
                policyIds.add(policyId);
            }
        }
        return policyIds;
    }

    public static ResponseDTO<Boolean> disableHrPolicys(List<Long> ids, OperateOption option) {
        return PayRollActGrpHelper.disableHrPolicys(ids, option);
    }

    public static ErrorCode getDefaultErrorCode() {
        return PayRollActGrpHelper.getDefaultErrorCode();
    }
}
