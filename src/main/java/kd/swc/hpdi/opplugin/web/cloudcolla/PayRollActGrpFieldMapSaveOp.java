/*
 * Registers PayRollActGrpFieldMapValidator on the field-mapping save operation, so each record is
 * checked by that validator before it is saved.
 */
package kd.swc.hpdi.opplugin.web.cloudcolla;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.swc.hpdi.opplugin.validator.cloudcolla.PayRollActGrpFieldMapValidator;

/**
 * 字段映射-保存
 */
@Deprecated
public class PayRollActGrpFieldMapSaveOp extends AbstractOperationServicePlugIn {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		// 数据校验
		e.addValidator(new PayRollActGrpFieldMapValidator());
	}

}
