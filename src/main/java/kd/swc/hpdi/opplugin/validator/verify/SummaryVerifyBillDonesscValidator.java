/*
 * Blocks the operation for bills that already have a task in the HR shared service centre. All
 * bills in the batch are sent in one call to the ssc ITaskService taskQueryByBillId service. Every
 * bill whose returned task list is non-empty gets a fatal error. Any exception during the call or
 * parsing is logged and the validation ends without adding further errors.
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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @desc:单据在HR共享中心已存在任务时，不允许进行该操作
 */
public class SummaryVerifyBillDonesscValidator extends AbstractValidator {
    private static final Log logger = LogFactory.getLog(SummaryVerifyBillDonesscValidator.class);
    @Override
    public void validate() {
        // 获取数据包
        ExtendedDataEntity[] dataList = this.getDataEntities();
        // Collects one request map per bill, holding its id under billId and its entity type name
        // under entityNumber.
        List<Map<String,Object>> list = Lists.newArrayListWithExpectedSize(11);
        try {
            for (ExtendedDataEntity data : dataList) {
                DynamicObject dataEntity = data.getDataEntity();

                this.getValidateContext().getBillEntityType().getAppId();
                Map<String,Object> paramMap = new HashMap<>(16);
                paramMap.put("billId",dataEntity.getLong("id"));
                paramMap.put("entityNumber",dataEntity.getDynamicObjectType().getName());
                list.add(paramMap);
            }
            // The whole list is wrapped under the key "list" so a single remote call covers every
            // bill in the batch.
            Map<String,Object> paramMap = new HashMap<>(16);
            paramMap.put("list",list);

            logger.info("ITaskService#taskQueryByBillId list:{}",list);
            // 接口调用判断
            Map<String,Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                    "ssc", "task", "ITaskService",
                    "taskQueryByBillId", new Object[] { paramMap });
            logger.info("ITaskService#taskQueryByBillId result:{}",result);

            Map<Long, String> matchMap = new HashMap<>(16);
            // Success is checked against the string "true"; for any other value matchMap stays
            // empty and no bill is blocked.
            if(ObjectUtils.isNotEmpty(result) && result.get("success").equals("true")){
                Map<String,Object> data = (Map<String, Object>) result.get("data");
                if(ObjectUtils.isNotEmpty(data)){
                    List<Map<String,Object>> billTaskMapList = (List<Map<String, Object>>) data.get("billTaskMapList");
                    for (Map<String, Object> billTaskMap : billTaskMapList) {
                        List<Map<String,Object>> taskList = (List<Map<String, Object>>) billTaskMap.get("taskList");
                        if(CollectionUtils.isNotEmpty(taskList)){
                                // The value "1" only marks the bill; the Long key from the result
                                // must match the Long from getLong("id") for the lookup below to
                                // find it.
                                matchMap.put((Long)billTaskMap.get("billId"),"1");
                        }
                    }
                }
            }
            for (ExtendedDataEntity datas : dataList) {
                DynamicObject dataEntity = datas.getDataEntity();
                // Bills absent from the result get null here, which isNotEmpty rejects, so they
                // pass.
                String billIdStr = matchMap.get(dataEntity.getLong("id"));
                if(StringUtils.isNotEmpty(billIdStr)){
                    this.addFatalErrorMessage(datas,ResManager.loadKDString("操作失败，该任务已进入HR共享中心处理，如有需要请联系HR共享中心管理员。", "SummaryVerifyBillSaveValidator_1",
                            "swc-hpdi-opplugin"));
                }
            }
        } catch (Exception exception) {
            // Errors added before an exception remain, but the bills after that point in the loop
            // are not checked.
            logger.error("SummaryVerifyBillSaveValidator...error...",exception);
        }
    }
}
