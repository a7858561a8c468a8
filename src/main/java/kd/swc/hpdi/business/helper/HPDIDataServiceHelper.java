/*
 * The data helpers of the business-data report: the bills, their stored entries, and the business
 * data that an effective bill produces.
 */
package kd.swc.hpdi.business.helper;

import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @Description 提报业务数据的数据服务
 */
public class HPDIDataServiceHelper {

    /**
     * 业务数据提报申请单
     */
    public static final SWCDataServiceHelper HPDI_BIZDATABILL_HELPER = new SWCDataServiceHelper("hpdi_bizdatabill");

    /**
     * 业务数据提报申请单分录
     */
    public static final SWCDataServiceHelper HPDI_BIZDATABILLENT_HELPER = new SWCDataServiceHelper("hpdi_bizdatabillent");

    /**
     * 业务数据
     */
    public static final SWCDataServiceHelper HPDI_BIZDATA_HELPER = new SWCDataServiceHelper("hpdi_bizdata");
}
