/*
 * Turns the rows of the business-data maintenance screen into stored entries of the report bill.
 * A screen row holds the employee and, under each business item's number, that item's value; its
 * stored entry holds the bill, the item group, the employee and one detail row {bizitem, value}
 * per item that the screen row fills. The entries are saved and deleted through their own
 * operations.
 */
package kd.swc.hpdi.business.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * @Description 业务数据提报申请单分录帮助类
 */
public class BizDataBillEntryHelper {

    /**
     * 处理分录：没有已存分录时新建，并带上申请单、业务项目组和员工
     * @param billId 提报申请单ID
     * @param bizItemGroupId 业务项目组ID
     * @param row 界面分录行
     * @param dbEntry 已存分录，可为空
     * @return 待保存的分录
     */
    public static DynamicObject dealEntry(Long billId, Long bizItemGroupId, DynamicObject row, DynamicObject dbEntry) {
        if (dbEntry == null) {
            dbEntry = HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.generateEmptyDynamicObject();
            dbEntry.set("id", row.getLong("id"));
        }
        dbEntry.set("bizdatabillid", billId);
        dbEntry.set("bizitemgroupid", bizItemGroupId);
        dbEntry.set("employee", row.get("employee"));
        return dbEntry;
    }

    /**
     * 按业务项目组重建分录的明细：界面分录行填写了值的每个业务项目一行
     * @param row 界面分录行
     * @param dbEntry 待保存的分录
     * @param bizItemGroup 业务项目组
     */
    public static void dealDetail(DynamicObject row, DynamicObject dbEntry, DynamicObject bizItemGroup) {
        DynamicObjectCollection details = dbEntry.getDynamicObjectCollection("detailentry");
        details.clear();
        for (DynamicObject groupEntry : bizItemGroup.getDynamicObjectCollection("entryentity")) {
            DynamicObject bizItem = groupEntry.getDynamicObject("bizitem");
            Object value = row.get(bizItem.getString("number"));
            if (value != null) {
                DynamicObject detail = new DynamicObject(EntityMetadataCache.getDataEntityType(
                        HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.getEntityName() + ".detailentry"));
                detail.set("bizitem", bizItem);
                detail.set("value", value);
                details.add(detail);
            }
        }
    }

    /**
     * 执行分录的操作
     */
    public static OperationResult invokeOperation(String operationKey, OperateOption option, DynamicObject[] entries) {
        return OperationServiceHelper.executeOperate(operationKey,
                HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.getEntityName(), entries, option);
    }

    /**
     * 以默认参数执行分录的操作
     */
    public static OperationResult invokeOperation(String operationKey, DynamicObject[] entries) {
        return invokeOperation(operationKey, OperateOption.create(), entries);
    }
}
