/*
 * The status values of a business-data report bill that the bill's operations and validators
 * compare with.
 */
package kd.swc.hpdi.common.constants;

/**
 * @Description 业务数据提报申请单常量
 */
public interface BizDataBillConstants {

    /**
     * 审批状态：暂存
     */
    String BILL_STATUS_TEMPSAVE = "A";

    /**
     * 审批状态：待重新提交
     */
    String BILL_STATUS_RESUBMIT = "D";
}
