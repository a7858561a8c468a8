/*
 * The steps recorded on a business-data row when it is handed on to payroll.
 */
package kd.swc.hpdi.business.bizdata.enums;

/**
 * @Description 业务数据操作步骤
 */
public enum OperateStep {

    /**
     * 自动推送算薪
     */
    AUTO_TRANS_SALARY("1");

    private final String code;

    OperateStep(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
