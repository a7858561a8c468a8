/*
 * Lets a summary verify bill create a collaboration task only when it is approved (billstatus C)
 * and has no enabled task already.
 */
package kd.swc.hpdi.opplugin.validator.verify;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @desc:核定单生成协作任务校验
 */
public class SummaryVerifyBillCreateTaskValidator extends AbstractValidator {

    /**
     * Checks each bill of the batch on its own, with no early exit between the two checks, so an
     * unapproved bill that also has an enabled task gets two messages: first the approval one,
     * then the task one.
     */
    @Override
    public void validate() {
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // Only status C passes; A, B or a missing status all get the first message.
            if (!"C".equals(dataEntity.getString("billstatus"))) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("只有审批通过的核定单才能生成协作任务。",
                        "SummaryVerifyBillCreateTaskValidator_0", "swc-hpdi-opplugin", new Object[0]));
            }
            // Blocks only when a task is linked (id not 0) and its enable is "1"; a bill whose
            // linked task has enable "0" passes, so it can make a new task.
            if (dataEntity.getLong("taskcenter.id") != 0L && "1".equals(dataEntity.getString("taskcenter.enable"))) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("该核定单已生成协作任务，不能重复生成。",
                        "SummaryVerifyBillCreateTaskValidator_1", "swc-hpdi-opplugin", new Object[0]));
            }
        }
    }
}
