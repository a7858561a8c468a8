/*
 * Checks a business-data report bill that the maintenance screen saves before it submits it and
 * makes it take effect: the bill must be in status A (saved) or D (to resubmit), and it must hold
 * data, either stored entries or rows on the screen.
 */
package kd.swc.hpdi.opplugin.validator.bizdata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hpdi.common.constants.BizDataBillConstants;
import kd.swc.hpdi.opplugin.HPDIResMgrOpPlugin;

/**
 * @Description 业务数据提报申请单保存校验
 */
public class BizDataBillSaveValidator extends AbstractValidator implements BizDataBillConstants {

    @Override
    public void validate() {
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject bizDataBill = extendedDataEntity.getDataEntity();
            String billStatus = bizDataBill.getString("billstatus");
            if (!BILL_STATUS_TEMPSAVE.equals(billStatus) && !BILL_STATUS_RESUBMIT.equals(billStatus)) {
                addErrorMessage(extendedDataEntity, HPDIResMgrOpPlugin.getMsgOfCanBeSubmittedAndEffertForStorage());
            }
            if (bizDataBill.getDynamicObjectCollection("entryentity").isEmpty()
                    && HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.query("id",
                    new QFilter("bizdatabillid", "=", bizDataBill.getLong("id")).toArray()).length == 0) {
                addErrorMessage(extendedDataEntity, HPDIResMgrOpPlugin.getMsgOfPleaseAddBizData());
            }
        }
    }
}
