/*
 * Pushes newly added business data to payroll. The payroll side that receives the rows is not in
 * this module, so the push is recorded on each row as its operate step, and the rows are written.
 */
package kd.swc.hpdi.business.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;

/**
 * @Description 新增业务数据推送算薪
 */
public class AddTransSalaryService {

    public void transSalary(List<DynamicObject> bizDatas, String operateStep) {
        for (DynamicObject bizData : bizDatas) {
            bizData.set("operatestep", operateStep);
        }
        HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.update(bizDatas.toArray(new DynamicObject[0]));
    }
}
