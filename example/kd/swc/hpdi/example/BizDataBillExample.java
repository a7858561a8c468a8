/*
 * The start of the module: this example plays the platform's part for one business-data report
 * bill. It stores a bill (status A, an item group of two enabled items) whose maintenance screen
 * left two changed rows in the app cache, runs "save" and then "submiteffect" on it through
 * OperationServiceHelper.executeOperate, and prints the stored entries with their detail rows,
 * the bill's status and the business data made.
 */
package kd.swc.hpdi.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.DynamicObjectCompressUtil;

public class BizDataBillExample {

    /**
     * Order matters: the bill is stored before its primary key names the app cache, and the cache
     * is filled before "save" runs so the operation can find the changed rows; "submiteffect" then
     * runs on the same bill object.
     */
    public static void main(String[] args) {
        // The item numbers BASE and BONUS must equal the field keys that screenRow sets, because
        // BizDataBillEntryHelper.dealDetail looks up each row value by the item's number and skips
        // items whose value is null.
        DynamicObject bizItemGroup = row("hsbs_bizitemgroup", 1L);
        bizItemGroup.getDynamicObjectCollection("entryentity").add(groupEntry(11L, "BASE", "基本工资"));
        bizItemGroup.getDynamicObjectCollection("entryentity").add(groupEntry(12L, "BONUS", "绩效奖金"));

        DynamicObject bill = row("hpdi_bizdatabill", 0L);
        bill.set("billno", "BDB-0001");
        // Status A is one of the two statuses that BizDataBillSaveValidator and
        // BizDataBillSubmitValidator accept; any other status would make both operations fail.
        bill.set("billstatus", "A");
        bill.set("billtype", "1");
        // The whole group object is set, not just its id, so that BizDataBillBaseSaveValidator can
        // read bizitemgroup.entryentity and each item's enable flag.
        bill.set("bizitemgroup", bizItemGroup);
        HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.save(new DynamicObject[]{bill});

        // What the maintenance screen leaves behind: the ids of the changed rows and each row compressed.
        ISWCAppCache appCache = SWCAppCache.get("hpdi_bizdatabill_entry_changed_" + bill.getPkValue());
        // The set holds the row ids. Each id's string form ("9001", "9002") is then the cache key
        // of that row's compressed copy.
        appCache.put("changed_entry_id_collection", new HashSet<>(Arrays.asList(9001L, 9002L)));
        appCache.put("9001", DynamicObjectCompressUtil.compressToBase64(screenRow(1, 9001L, "张三", "8000", "1500")));
        appCache.put("9002", DynamicObjectCompressUtil.compressToBase64(screenRow(2, 9002L, "李四", "9500", "2000")));

        // Each result prints as the operation key, its success flag and all of its error messages.
        print("save", OperationServiceHelper.executeOperate("save", "hpdi_bizdatabill", new DynamicObject[]{bill}, null));
        print("submiteffect", OperationServiceHelper.executeOperate("submiteffect", "hpdi_bizdatabill", new DynamicObject[]{bill}, null));

        // The entries are found by bizdatabillid, the same filter that BizDataHelper uses to count
        // them and to build business data from them.
        QFilter billFilter = new QFilter("bizdatabillid", "=", bill.getPkValue());
        for (DynamicObject entry : HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.query("id,employee,detailentry", billFilter.toArray())) {
            // Each line is "entry", the entry id, the employee name and then one name=value pair
            // per detail row. A new entry takes its screen row's id in dealEntry, so it shows 9001
            // or 9002.
            StringBuilder line = new StringBuilder("entry ").append(entry.getPkValue()).append(' ').append(entry.getString("employee.name"));
            for (DynamicObject detail : entry.getDynamicObjectCollection("detailentry")) {
                line.append(' ').append(detail.getString("bizitem.name")).append('=').append(detail.getString("value"));
            }
            System.out.println(line);
        }
        // The bill is loaded again so that entrycount shows what
        // BizDataHelper.refreshRelationDataPart wrote, which is the number of stored entries.
        DynamicObject storedBill = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.loadDynamicObjectArray(new Object[]{bill.getPkValue()})[0];
        System.out.println("bill " + storedBill.getString("billno") + " billstatus " + storedBill.getString("billstatus")
                + " entrycount " + storedBill.getString("entrycount"));
        // Business data is matched on applyno, which submissionDo fills with the bill number.
        // operatestep is written by AddTransSalaryService.transSalary.
        for (DynamicObject bizData : HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.query("id,applyno,employee,bizitem,value,operatestep",
                new QFilter("applyno", "=", bill.getString("billno")).toArray())) {
            System.out.println("bizdata applyno " + bizData.getString("applyno") + ' ' + bizData.getString("employee.name") + ' '
                    + bizData.getString("bizitem.name") + '=' + bizData.getString("value") + " operatestep " + bizData.getString("operatestep"));
        }
    }

    private static void print(String operationKey, OperationResult result) {
        System.out.println(operationKey + ": success " + result.isSuccess() + " " + result.getAllErrorInfo());
    }

    /**
     * Every test object is built from its entity's metadata with only an explicit id. The bill and
     * the group entry use 0.
     */
    private static DynamicObject row(String entityName, long id) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
        row.set("id", id);
        return row;
    }

    private static DynamicObject groupEntry(long itemId, String number, String name) {
        DynamicObject bizItem = row("hsbs_bizitem", itemId);
        bizItem.set("number", number);
        bizItem.set("name", name);
        // Enable "1" is the value that BizDataBillBaseSaveValidator requires for every filled
        // item.
        bizItem.set("enable", "1");
        DynamicObject groupEntry = row("hsbs_bizitemgroup.entryentity", 0L);
        groupEntry.set("bizitem", bizItem);
        return groupEntry;
    }

    private static DynamicObject screenRow(int seq, long entryId, String employeeName, String base, String bonus) {
        // The employee id is derived from the entry id: 9001 - 8000 gives 1001, and 9002 gives
        // 1002.
        DynamicObject employee = row("hrpi_employee", entryId - 8000L);
        employee.set("name", employeeName);
        DynamicObject screenRow = row("hpdi_bizdatabill.entryentity", entryId);
        screenRow.set("seq", seq);
        screenRow.set("employee", employee);
        // The amounts are parsed exactly from strings, so "8000" becomes BigDecimal 8000 under the
        // field key BASE.
        screenRow.set("BASE", new BigDecimal(base));
        screenRow.set("BONUS", new BigDecimal(bonus));
        return screenRow;
    }
}
