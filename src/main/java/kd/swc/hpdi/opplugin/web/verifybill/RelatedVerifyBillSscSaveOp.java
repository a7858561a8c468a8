/*
 * Adds SummaryVerifyBillOnsscValidator to this save only when the option variable currbizappid
 * equals hpdi or the other listed id.
 */
package kd.swc.hpdi.opplugin.web.verifybill;

import kd.bos.dataentity.RefObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.swc.hpdi.opplugin.validator.verify.SummaryVerifyBillOnsscValidator;

public class RelatedVerifyBillSscSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        RefObject<String> refObject = new RefObject<>();
        // An absent variable makes tryGetVariableValue return false, so the validator is skipped.
        if (this.getOption().tryGetVariableValue("currbizappid", refObject)
                && ("hpdi".equals(refObject.getValue()) || "0NXW1VOPH+QV".equals(refObject.getValue()))) {
            args.addValidator(new SummaryVerifyBillOnsscValidator());
        }

    }
}
