/*
 * Pushes changed business data to payroll. It records the push the same way as the push of added
 * data, since the payroll side that tells the two apart is not in this module.
 */
package kd.swc.hpdi.business.service;

/**
 * @Description 更新业务数据推送算薪
 */
public class UpdateTransSalaryService extends AddTransSalaryService {
}
