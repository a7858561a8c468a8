/*
 * Refuses to create tasks again for a received message whose tasks are being created (status A)
 * or have been created (status B).
 */
package kd.swc.hpdi.opplugin.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 消息生成协作任务校验
 */
public class MsgReceiveCenterCreateTaskAddValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            String taskCreateStatus = extendedDataEntity.getDataEntity().getString("taskcreatestatus");
            // A：生成中，B：已生成
            if ("A".equals(taskCreateStatus) || "B".equals(taskCreateStatus)) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("该消息正在生成或已生成协作任务，不能重复生成。",
                        "MsgReceiveCenterCreateTaskAddValidator_0", "swc-hpdi-opplugin", new Object[0]));
            }
        }
    }
}
