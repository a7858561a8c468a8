/*
 * Handles task creation from summary verify bills. It loads the verify app, the task-center
 * reference with its enable flag, the colla task fields and the bill and audit statuses.
 * SummaryVerifyBillCreateTaskValidator is always added. When currbizappid equals hpdi or the other
 * listed id, SummaryVerifyBillDonesscValidator is registered ahead of it. The transaction hooks
 * add no behaviour of their own.
 */
package kd.swc.hpdi.opplugin.web.verifybill;

import java.util.List;

import kd.bos.dataentity.RefObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.swc.hpdi.opplugin.validator.verify.SummaryVerifyBillCreateTaskValidator;
import kd.swc.hpdi.opplugin.validator.verify.SummaryVerifyBillDonesscValidator;

public class SummaryVerifyBillCreateTaskOp extends AbstractOperationServicePlugIn
{
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e)
    {
        super.onPreparePropertys(e);
        final List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("verifyapp");
        fieldKeys.add("taskcenter");
        // The dotted key loads the enable property of the referenced task center, so validators
        // can read it without a separate query.
        fieldKeys.add("taskcenter.enable");
        fieldKeys.add("collatask");
        fieldKeys.add("collataskclass");
        fieldKeys.add("verifyapp");
        fieldKeys.add("billstatus");
        fieldKeys.add("auditstatus");
    }
    
    @Override
    public void onAddValidators(final AddValidatorsEventArgs args)
    {
        super.onAddValidators(args);
        final RefObject<String> refObject = new RefObject<String>();
        // When the variable is missing or holds any other value, only the create-task validator is
        // registered.
        if (this.getOption().tryGetVariableValue("currbizappid", refObject) && ("hpdi".equals(refObject.getValue()) || "0NXW1VOPH+QV".equals(refObject.getValue())))
        {
            args.addValidator(new SummaryVerifyBillDonesscValidator());
        }
        args.addValidator(new SummaryVerifyBillCreateTaskValidator());
    }
    
    @Override
    public void beforeExecuteOperationTransaction(final BeforeOperationArgs e)
    {
        super.beforeExecuteOperationTransaction(e);
    }
    
    @Override
    public void endOperationTransaction(final EndOperationTransactionArgs args)
    {
    }
}
