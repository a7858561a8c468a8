/*
 * Shared steps of the business-data report bill's operations: the fields they load, the entry
 * count kept on the bill, and what an effective bill produces. When a bill takes effect, each
 * detail row of its stored entries becomes one business-data row (applyno = the bill number); the
 * operation then pushes those rows to payroll in batches (splitBizData, getTransSalaryService).
 */
package kd.swc.hpdi.business.helper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;

/**
 * @Description 业务数据提报申请单帮助类
 */
public class BizDataHelper {

    /**
     * 每批推送算薪的业务数据条数
     */
    private static final int BATCH_SIZE = 1000;

    /**
     * 添加提报申请单操作需要的字段
     * @param fieldKeys 操作加载的字段
     */
    public static void addFieldKeys(List<String> fieldKeys) {
        fieldKeys.add("billno");
        fieldKeys.add("billstatus");
        fieldKeys.add("billtype");
        fieldKeys.add("auditdate");
        fieldKeys.add("bizitemgroup");
        fieldKeys.add("entryentity");
    }

    /**
     * 分录变更后，刷新提报申请单的分录条数
     * @param bizDataBill 提报申请单
     * @param entryIds 保存或删除的分录ID
     */
    public static void refreshRelationDataPart(DynamicObject bizDataBill, List<Long> entryIds) {
        if (CollectionUtils.isEmpty(entryIds)) {
            return;
        }
        long billId = bizDataBill.getLong("id");
        int entryCount = queryBillEntries(billId).length;
        bizDataBill.set("entrycount", entryCount);
        DynamicObject[] dbBills = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.query("id,entrycount",
                new QFilter("id", "=", billId).toArray());
        for (DynamicObject dbBill : dbBills) {
            dbBill.set("entrycount", entryCount);
        }
        HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.update(dbBills);
    }

    /**
     * 提报申请单生效：按分录明细生成并保存业务数据
     * @param bizDataBill 提报申请单
     */
    public static void submissionDo(DynamicObject bizDataBill) {
        List<DynamicObject> bizDatas = new ArrayList<>(10);
        for (DynamicObject entry : queryBillEntries(bizDataBill.getLong("id"))) {
            for (DynamicObject detail : entry.getDynamicObjectCollection("detailentry")) {
                DynamicObject bizData = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.generateEmptyDynamicObject();
                bizData.set("employee", entry.get("employee"));
                bizData.set("bizitem", detail.get("bizitem"));
                bizData.set("value", detail.get("value"));
                bizData.set("applyno", bizDataBill.getString("billno"));
                bizDatas.add(bizData);
            }
        }
        if (bizDatas.isEmpty()) {
            return;
        }
        HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.save(bizDatas.toArray(new DynamicObject[0]));
    }

    /**
     * 业务数据分批，每批1000条
     */
    public static List<List<DynamicObject>> splitBizData(List<DynamicObject> bizDatas) {
        return Lists.partition(bizDatas, BATCH_SIZE);
    }

    /**
     * 获取推送算薪服务
     */
    public static <T> T getTransSalaryService(Class<T> serviceClass) {
        try {
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DynamicObject[] queryBillEntries(long billId) {
        return HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.query("id,employee,detailentry",
                new QFilter("bizdatabillid", "=", billId).toArray());
    }
}
