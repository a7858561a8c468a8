/*
 * Blocks operations on bills that the HR shared service centre is handling, and on submit also
 * blocks bills that workflow prediction routes into it. One batched call to the ssc ITaskService
 * taskQueryByBillId service returns tasks per bill. A bill is marked when any of its tasks has a
 * poolType other than "2". Marked bills get a fatal error. For unmarked bills under the submit or
 * submiteffect operation, the workflow path is predicted, and a node whose id contains SSCApprove
 * adds a different fatal error. Exceptions are logged and end the validation quietly.
 */
package kd.swc.hpdi.opplugin.validator.verify;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @desc:单据在HR共享中心存在poolType不为2的任务时不允许操作；提交时若流程预测会进入HR共享中心审批，也不允许操作
 */
public class SummaryVerifyBillOnsscValidator extends AbstractValidator {
    private static final Log logger = LogFactory.getLog(SummaryVerifyBillOnsscValidator.class);

    @Override
    public void validate() {
        // 获取数据包
        ExtendedDataEntity[] dataList = this.getDataEntities();
        // One request map per bill carries billId and entityNumber, as the task query expects.
        List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(11);
        try {
            for (ExtendedDataEntity data : dataList) {
                DynamicObject dataEntity = data.getDataEntity();

                this.getValidateContext().getBillEntityType().getAppId();
                Map<String, Object> paramMap = new HashMap<>(16);
                paramMap.put("billId", dataEntity.getLong("id"));
                paramMap.put("entityNumber", dataEntity.getDynamicObjectType().getName());
                list.add(paramMap);
            }
            Map<String, Object> paramMap = new HashMap<>(16);
            paramMap.put("list", list);
            logger.info("ITaskService#taskQueryByBillId list:{}", list);
            // 接口调用判断
            Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                    "ssc", "task", "ITaskService",
                    "taskQueryByBillId", new Object[]{paramMap});
            logger.info("ITaskService#taskQueryByBillId result:{}", result);

            Map<Long, String> matchMap = new HashMap<>(16);
            if (ObjectUtils.isNotEmpty(result) && result.get("success").equals("true")) {
                Map<String, Object> data = (Map<String, Object>) result.get("data");
                if (ObjectUtils.isNotEmpty(data)) {
                    List<Map<String, Object>> billTaskMapList = (List<Map<String, Object>>) data.get("billTaskMapList");
                    for (Map<String, Object> billTaskMap : billTaskMapList) {
                        List<Map<String, Object>> taskList = (List<Map<String, Object>>) billTaskMap.get("taskList");
                        if (CollectionUtils.isNotEmpty(taskList)) {
                            for (Map<String, Object> task : taskList) {
                                // The comparison is with the String "2", so only a task whose
                                // poolType equals that string is ignored; a task with a missing
                                // poolType marks the bill.
                                if (!"2".equals(task.get("poolType"))) {
                                    matchMap.put((Long) billTaskMap.get("billId"), "1");
                                    // One qualifying task is enough to mark the bill, so the rest
                                    // of its tasks are not examined.
                                    break;
                                }
                            }
                        }

                    }
                }
                logger.info("ITaskService#taskQueryByBillId matchMap:{}", matchMap);

                // This loop sits inside the success branch, so when the call reports no success
                // neither the task check nor the workflow prediction runs for any bill.
                for (ExtendedDataEntity datas : dataList) {
                    DynamicObject dataEntity = datas.getDataEntity();
                    String billIdStr = matchMap.get(dataEntity.getLong("id"));
                    if (StringUtils.isNotEmpty(billIdStr)) {
                        this.addFatalErrorMessage(datas, ResManager.loadKDString("操作失败，该任务已进入HR共享中心处理，如有需要请联系HR共享中心管理员。", "SummaryVerifyBillSaveValidator_1",
                                "swc-hpdi-opplugin"));
                    } else {
                        logger.info("ITaskService#taskQueryByBillId getOperateKey:{}", getOperateKey());
                        if ("submit".equals(getOperateKey()) || "submiteffect".equals(getOperateKey())) {
                            // Prediction always uses the "save" key and the entity number
                            // hpdi_summaryvbill, with the bill id passed as a string.
                            List<Map<String, Object>> workFlows = WorkflowServiceHelper.getAddressAndPreCompute("save",
                                    "hpdi_summaryvbill", dataEntity.getString("id"));
                            logger.info("ITaskService#taskQueryByBillId workFlows:{}", workFlows);
                            if (CollectionUtils.isNotEmpty(workFlows)) {
                                for (Map<String, Object> workFlow : workFlows) {
                                    // Entries with no nodeId are skipped; the rest are compared
                                    // through their string form.
                                    if (null != workFlow.get("nodeId")) {
                                        String nodeId = workFlow.get("nodeId").toString();
                                        logger.info("ITaskService#taskQueryByBillId nodeId:{}", nodeId);
                                        // Matching is by substring, so a node id such as
                                        // xxSSCApprove1 also counts as a shared-centre approval.
                                        if (nodeId.contains("SSCApprove")) {
                                            this.addFatalErrorMessage(datas, ResManager.loadKDString("该任务根据流程预测会进入HR共享中心处理，不支持该操作，如有需要请联系HR共享中心管理员。", "SummaryVerifyBillSaveValidator_2",
                                                    "swc-hpdi-opplugin"));
                                            // Stops after the first matching node so each bill
                                            // gets this error only once.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Errors added before an exception remain, while the remaining bills go unchecked.
            logger.error("SummaryVerifyBillSaveValidator...error...", exception);
        }
    }
}
