/*
 * Lets a business-data report bill be submitted only from status A (saved) or D (to resubmit).
 */
package kd.swc.hpdi.opplugin.validator.bizdata;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hpdi.common.constants.BizDataBillConstants;
import kd.swc.hpdi.opplugin.HPDIResMgrOpPlugin;

/**
 * @Description 业务数据提报申请单提交校验
 */
public class BizDataBillSubmitValidator extends AbstractValidator implements BizDataBillConstants {

    @Override
    public void validate() {
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            String billStatus = extendedDataEntity.getDataEntity().getString("billstatus");
            if (!BILL_STATUS_TEMPSAVE.equals(billStatus) && !BILL_STATUS_RESUBMIT.equals(billStatus)) {
                addErrorMessage(extendedDataEntity, HPDIResMgrOpPlugin.getMsgOfCanBeSubmittedForStorage());
            }
        }
    }
}
