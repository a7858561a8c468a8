/*
 * Saves task-center records and then starts the ones whose rule asks for immediate execution.
 * Before the transaction, every record in the batch is set to status "C". After the operation
 * returns successfully, the saved records are read back by their successful primary keys. Those
 * whose task rule has the immediately flag are collected and passed to the "executetask" operation
 * on the same entity. That call runs automatically, with rights and data-permission checks
 * switched off through operation variables.
 */
package kd.swc.hpdi.opplugin.web.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

/**
 * 任务中心-保存
 */
public class TaskCenterSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // These keys are added so the task rule, the status written below and the rule's
        // immediately flag are loaded with the operation's records.
        List<String> fields = e.getFieldKeys();
        // 任务规则
        fields.add("taskrule");
        // 状态
        fields.add("status");
        // 是否立即执行
        fields.add("taskrule.immediately");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);

        DynamicObject[] dataEntities = e.getDataEntities();
        // An empty or missing batch has nothing to mark, so the method leaves the operation
        // unchanged.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        for (DynamicObject data : dataEntities) {
            // Status "C" is forced on every record whatever its previous value, so a save always
            // leaves the record in that state.
            data.set("status", "C");
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
    }

    @Override
    public void onReturnOperation(ReturnOperationArgs e) {
        super.onReturnOperation(e);
        // 保存成功后,立即执行规则为立即执行的任务.
        IOperationResult operationResult = e.getOperationResult();
        // Immediate execution is attempted only when the whole operation reports success.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        // Only records that were actually saved are considered, so ones that failed validation are
        // never executed.
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        if (CollectionUtils.isEmpty(successPkIds)) {
            return;
        }
        String taskCenterClass = this.billEntityType.getName();
        SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper(taskCenterClass);
        // Saved records are re-read from storage so the immediately flag reflects the stored rule
        // rather than the in-memory form data.
        DynamicObject[] taskCenters = swcDataServiceHelper.query(SWCHisBaseDataHelper.getSelectProperties(taskCenterClass),
                new QFilter[] { new QFilter("id", "in", successPkIds) });
        List<DynamicObject> immediatelyTasks = new ArrayList<DynamicObject>(taskCenters.length);
        for (DynamicObject taskCenter : taskCenters) {
            if (taskCenter.getBoolean("taskrule.immediately")) {
                immediatelyTasks.add(taskCenter);
            }
        }
        OperateOption option = OperateOption.create();
        // These variables make "executetask" skip the permission checks and run in automatic mode.
        option.setVariableValue("ishasright", Boolean.toString(true));
        option.setVariableValue("skipCheckDataPermission", Boolean.toString(true));
        option.setVariableValue("taskexecmanner", "auto");
        OperationServiceHelper.executeOperate("executetask", taskCenterClass, immediatelyTasks.toArray(new DynamicObject[0]), option);

    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
    }

}
