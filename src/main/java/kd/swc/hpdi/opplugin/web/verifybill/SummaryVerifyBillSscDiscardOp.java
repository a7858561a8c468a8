/*
 * Runs after the operation transaction of a verify bill operation. It calls the base
 * implementation and compares the operation key with discard.
 */
package kd.swc.hpdi.opplugin.web.verifybill;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class SummaryVerifyBillSscDiscardOp extends AbstractOperationServicePlugIn
{
    private static final Log logger = LogFactory.getLog(SummaryVerifyBillSscDiscardOp.class);
    
    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        if ("discard".equals(args.getOperationKey())) {}
    }
}
