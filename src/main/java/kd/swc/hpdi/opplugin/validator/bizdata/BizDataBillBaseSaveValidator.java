/*
 * Checks the rows of a business-data report bill before they are saved: each business item of the
 * bill's item group that a row fills must be enabled. The message names the row by its screen
 * sequence number (seq) and the item.
 */
package kd.swc.hpdi.opplugin.validator.bizdata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hpdi.opplugin.HPDIResMgrOpPlugin;

/**
 * @Description 业务数据提报申请单保存基础校验
 */
public class BizDataBillBaseSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject bizDataBill = extendedDataEntity.getDataEntity();
            DynamicObjectCollection groupEntries = bizDataBill.getDynamicObjectCollection("bizitemgroup.entryentity");
            DynamicObjectCollection rows = bizDataBill.getDynamicObjectCollection("entryentity");
            for (DynamicObject row : rows) {
                for (DynamicObject groupEntry : groupEntries) {
                    DynamicObject bizItem = groupEntry.getDynamicObject("bizitem");
                    // 只校验该行填写了值的业务项目
                    if (row.get(bizItem.getString("number")) != null && !"1".equals(bizItem.getString("enable"))) {
                        addErrorMessage(extendedDataEntity, HPDIResMgrOpPlugin.getMsgOfBizItemNotValid(row.getInt("seq"), bizItem.getString("name")));
                    }
                }
            }
        }
    }
}
