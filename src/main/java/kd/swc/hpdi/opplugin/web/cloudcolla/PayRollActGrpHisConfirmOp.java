/*
 * Before the transaction of a history-confirm operation, the HR policies of the affected pay-roll
 * activity groups are disabled. Each history record's boid is used to read the current version of
 * its group. The non-zero policy ids found there are passed to
 * PayRollActGrpHelper.disableHrPolicys. If the helper reports failure, its message is logged. A
 * KDBizException carrying the helper's default error code then stops the operation.
 */
package kd.swc.hpdi.opplugin.web.cloudcolla;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hpdi.business.cloudcolla.PayRollActGrpHelper;
import kd.swc.hpdi.common.constants.PayRollActGrpConstants;
import kd.swc.hpdi.common.entity.ResponseDTO;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class PayRollActGrpHisConfirmOp extends AbstractOperationServicePlugIn implements PayRollActGrpConstants {

    private static final Log LOGGER = LogFactory.getLog(PayRollActGrpHisConfirmOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The policy fields are loaded with the history records, although the ids used below come
        // from a fresh query.
        e.getFieldKeys().add("policy");
        e.getFieldKeys().add("frpolicy");
    }

    @Override
    public void beforeExecuteOperationTransaction(final BeforeOperationArgs e) {
        final DynamicObject[] historyDatas = e.getDataEntities();
        List<Long> ids = getCurrentPageDynamicObjects(historyDatas);
        if(!CollectionUtils.isEmpty(ids)){
            ResponseDTO<Boolean> response = handlerPolicyData(ids);
            if(!response.isSuccess()){
                LOGGER.error("PayRollActGrpHisConfirmOp操作失败，失败信息:{}" , response.getErrorMsg());
                // Throwing here aborts the operation before its transaction begins. The user sees
                // only the default error code, while the detailed message goes to the log.
                throw new KDBizException(PayRollActGrpHelper.getDefaultErrorCode(), new Object[0]);
            }
        }
    }

    private List<Long> getCurrentPageDynamicObjects(final DynamicObject[] historyDatas) {
        if(historyDatas == null || historyDatas.length < 1){
            // Null is returned for no input, so the caller's emptiness check skips the policy
            // step.
            return null;
        }
        List<Long> payRollActGrpIds = new ArrayList<>();
        for (int i = 0; i < historyDatas.length; i ++){
            DynamicObject hisDatas = historyDatas[i];
            long id = hisDatas.getLong("boid");
            // A non-positive boid is left out, so such a record contributes no policy.
            if(id > 0L){
                payRollActGrpIds.add(id);
            }
        }
        // The entity type of the first record is used for every id, so all records in the batch
        // are read from that one entity.
        SWCDataServiceHelper payRollActGrpOrm = new SWCDataServiceHelper(historyDatas[0].getDynamicObjectType().getName());
        QFilter idFilter = new QFilter("id", "in", payRollActGrpIds);
        // Restricting to the current version means the policy comes from the group's current data,
        // not from the history record being confirmed.
        QFilter currentVersionFilter = BaseDataHisHelper.getHisCurrFilter();
        DynamicObject[] payRollActGrpObjects = payRollActGrpOrm.query("id,name,number,policy",
            new QFilter[]{idFilter, currentVersionFilter});
        List<Long> policyIdList = new ArrayList<>(10);
        for (DynamicObject payRollActGrpObject : payRollActGrpObjects) {
            long policyId = payRollActGrpObject.getLong("policy.id");
            // A zero policy id means no policy is linked, so nothing is sent to be disabled for
            // that group.
            if(policyId != 0L){
                policyIdList.add(policyId);
            }
        }
        return policyIdList;
    }

    private ResponseDTO<Boolean> handlerPolicyData(List<Long> ids) {
        return PayRollActGrpHelper.disableHrPolicys(ids, null);
    }


}
