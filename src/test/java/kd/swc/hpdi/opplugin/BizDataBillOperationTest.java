/*
 * The business-data report bill's operations run as the platform runs them: save from the
 * maintenance screen (rows from the app cache become stored entries), submit, and submit-and-take-
 * effect (the bill's business data is made and pushed).
 */
package kd.swc.hpdi.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.bizdata.enums.OperateStep;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.DynamicObjectCompressUtil;

/**
 * Only rows handed to store() exist before an operation runs, because OperationTestBase clears the
 * store before each test; rows passed to run() are the ones the operation acts on.
 */
class BizDataBillOperationTest extends OperationTestBase {

    private static final String BILL = "hpdi_bizdatabill";
    /**
     * Entries are separate stored rows tied to their bill through bizdatabillid, not a collection
     * on the bill, so they are read back by id or by that link.
     */
    private static final String ENTRY = "hpdi_bizdatabillent";

    /**
     * Static, so the store clear does not reset it; ids keep rising across tests, and the billno
     * BDB-<id> stays unique within a run.
     */
    private static long nextBillId = 1L;

    /** A stored bill whose item group holds BASE (enabled) and BONUS (enable as given). */
    private static DynamicObject bill(String billStatus, String bonusEnable) {
        // Item group 5 holds items 11 (BASE) and 12 (BONUS); the save test reads 5 back as
        // bizitemgroupid, and the submit-effect test refers to the items by these ids.
        DynamicObject group = row("hsbs_bizitemgroup", 5L, "entryentity", rows(
                row("g", 0L, "bizitem", row("hsbs_bizitem", 11L, "number", "BASE", "name", "基本工资", "enable", "1")),
                row("g", 0L, "bizitem", row("hsbs_bizitem", 12L, "number", "BONUS", "name", "绩效奖金", "enable", bonusEnable))));
        // Post-increment: the first bill of a run gets id 1 and the counter moves to 2.
        long id = nextBillId++;
        // Billtype "1" is the default; the submit-effect test overrides it with "2" for its second
        // bill.
        return store(row(BILL, id, "billno", "BDB-" + id, "billstatus", billStatus, "billtype", "1", "bizitemgroup", group));
    }

    /** Puts the screen rows into the bill's app cache as the maintenance screen leaves them. */
    private static void changed(DynamicObject bill, DynamicObject... screenRows) {
        // The cache key ends with the bill's primary key, so each bill has its own cache and the
        // rows of two bills don't mix.
        ISWCAppCache cache = SWCAppCache.get("hpdi_bizdatabill_entry_changed_" + bill.getPkValue());
        // The id set is replaced rather than merged, so a second call for the same bill drops the
        // ids of the first.
        cache.put("changed_entry_id_collection", new HashSet<>());
        for (DynamicObject screenRow : screenRows) {
            // Each row is recorded twice: its id in the shared set, and the row itself, compressed
            // to Base64, under its id as a string key; the save test expects both to turn into
            // stored entries.
            cache.get("changed_entry_id_collection", HashSet.class).add(screenRow.getLong("id"));
            cache.put(screenRow.getString("id"), DynamicObjectCompressUtil.compressToBase64(screenRow));
        }
    }

    /**
     * Screen rows carry item values under item numbers (BASE, BONUS) as field pairs, not under
     * item ids; seq is the row number the error messages quote.
     */
    private static DynamicObject screenRow(int seq, long id, Object... values) {
        return with(row("screen", id, "seq", seq), values);
    }

    private static DynamicObject[] entries(DynamicObject bill) {
        // Returns only the entries whose bizdatabillid equals this bill's key.
        return DataStore.query(ENTRY, new QFilter("bizdatabillid", "=", bill.getPkValue()).toArray());
    }

    /**
     * Entry 70 is stored and changed, 71 is stored and named for deletion, 72 is new and only
     * cached, so the test covers update, delete and insert in one save.
     */
    @Test
    void saveStoresChangedRowsDeletesNamedEntriesAndCountsEntries() {
        DynamicObject bill = bill("A", "1");
        store(row(ENTRY, 70L, "bizdatabillid", bill.getPkValue()));
        store(row(ENTRY, 71L, "bizdatabillid", bill.getPkValue()));
        // Row 70 gives both items and row 72 only BASE, so the detail counts checked below are 2
        // and 1.
        changed(bill, screenRow(1, 70L, "employee", row("hrpi_employee", 1L), "BASE", new BigDecimal("8000"), "BONUS", new BigDecimal("500")),
                screenRow(2, 72L, "employee", row("hrpi_employee", 2L), "BASE", new BigDecimal("9000")));

        // deleteentryids is passed as a string of ids, here only "71".
        OperationResult result = run("save", BILL, option("deleteentryids", "71"), bill);

        assertTrue(result.isSuccess(), result.getAllErrorInfo().toString());
        assertNull(stored(ENTRY, 71L));
        DynamicObject entry = stored(ENTRY, 70L);
        assertEquals(1L, entry.getLong("employee.id"));
        assertEquals(5L, entry.getLong("bizitemgroupid"));
        assertEquals(2, entry.getDynamicObjectCollection("detailentry").size());
        // Detail rows follow the group's item order, so index 1 is BONUS.
        assertEquals("BONUS", entry.getDynamicObjectCollection("detailentry").get(1).getString("bizitem.number"));
        // The BigDecimal 500 reads back as the string "500", with no scale digits.
        assertEquals("500", entry.getDynamicObjectCollection("detailentry").get(1).getString("value"));
        assertEquals(1, stored(ENTRY, 72L).getDynamicObjectCollection("detailentry").size());
        // Entries 70 and 72 remain after 71 is deleted, which gives the entry count of 2.
        assertEquals(2L, stored(BILL, bill.getLong("id")).getLong("entrycount"));
    }

    /**
     * Three bills fail for three different reasons in one run, and the messages come back in the
     * order of the bills.
     */
    @Test
    void saveRefusesDisabledItemsBillsPastSubmitAndBillsWithoutData() {
        // BONUS is disabled ("0") on this bill only, so its BONUS row fails while its BASE row
        // alone would not.
        DynamicObject disabledItem = bill("A", "0");
        // 5010 is visited first: the row named is the screen row's own seq, in plain digits
        changed(disabledItem, screenRow(1234, 5001L, "BONUS", BigDecimal.ONE), screenRow(1235, 5010L, "BASE", BigDecimal.ONE));
        // Status B is past the point where save is allowed, even though this bill has a valid
        // cached row.
        DynamicObject submitted = bill("B", "1");
        changed(submitted, screenRow(1, 82L, "BASE", BigDecimal.ONE));
        // Status D with no cached rows and no stored entries gets the message that comes third in
        // the expected list.
        DynamicObject empty = bill("D", "1");

        OperationResult result = run("save", BILL, null, disabledItem, submitted, empty);

        assertFalse(result.isSuccess());
        assertEquals(Arrays.asList("“业务数据”第1234行，业务项目“绩效奖金”不是有效状态。",
                HPDIResMgrOpPlugin.getMsgOfCanBeSubmittedAndEffertForStorage(),
                HPDIResMgrOpPlugin.getMsgOfPleaseAddBizData()), result.getAllErrorInfo());
        // Nothing is written for any of the three bills, not even the valid BASE row of the first
        // one.
        assertEquals(0, DataStore.query(ENTRY, null).length);
    }

    @Test
    void submitResetsRejectedEntriesAndRefusesEffectiveBills() {
        DynamicObject bill = bill("D", "1");
        // Entry 90 has approve status "1" with a comment; entry 91 has status "2".
        store(row(ENTRY, 90L, "bizdatabillid", bill.getPkValue(), "dataapprovestatus", "1", "approvedesc", "金额有误"));
        store(row(ENTRY, 91L, "bizdatabillid", bill.getPkValue(), "dataapprovestatus", "2", "approvedesc", "通过"));
        DynamicObject effective = bill("C", "1");

        OperationResult result = run("submit", BILL, null, bill, effective);

        // Only the D bill succeeds; the C bill is refused with a single message.
        assertEquals(Arrays.asList(bill.getPkValue()), result.getSuccessPkIds());
        assertEquals(Arrays.asList(HPDIResMgrOpPlugin.getMsgOfCanBeSubmittedForStorage()), result.getAllErrorInfo());
        // D moves to B after submit; the refused bill keeps C.
        assertEquals("B", stored(BILL, bill.getLong("id")).getString("billstatus"));
        assertEquals("C", stored(BILL, effective.getLong("id")).getString("billstatus"));
        // The entry with status "1" gets both its status and its description reset to a single
        // space, not null, while entry 91 with "2" keeps its values.
        assertEquals(" ", stored(ENTRY, 90L).getString("dataapprovestatus"));
        assertEquals(" ", stored(ENTRY, 90L).getString("approvedesc"));
        assertEquals("2", stored(ENTRY, 91L).getString("dataapprovestatus"));
    }

    @Test
    void submitEffectMakesTheBillsBusinessDataUnlessTheSubmitFailed() {
        DynamicObject bill = bill("A", "1");
        // Entry 95 holds two detail rows, item 11 at 8000 and item 12 at 500, so two business-data
        // rows are expected.
        store(row(ENTRY, 95L, "bizdatabillid", bill.getPkValue(), "employee", row("hrpi_employee", 1L), "detailentry", rows(
                row("d", 0L, "bizitem", row("hsbs_bizitem", 11L), "value", new BigDecimal("8000")),
                row("d", 0L, "bizitem", row("hsbs_bizitem", 12L), "value", new BigDecimal("500")))));

        // With isSubmitAndEffectSuccess "false" the bill stays A and no business data is made.
        run("submiteffect", BILL, option("isSubmitAndEffectSuccess", "false"), bill);
        assertEquals("A", stored(BILL, bill.getLong("id")).getString("billstatus"));
        assertEquals(0, DataStore.query("hpdi_bizdata", null).length);

        assertTrue(run("submiteffect", BILL, null, bill).isSuccess());
        DynamicObject storedBill = stored(BILL, bill.getLong("id"));
        assertEquals("C", storedBill.getString("billstatus"));
        assertNotNull(storedBill.get("auditdate"));
        // Business data is found by applyno, which carries the bill's billno, so the rows of each
        // bill can be told apart.
        DynamicObject[] bizDatas = DataStore.query("hpdi_bizdata", new QFilter("applyno", "=", bill.getString("billno")).toArray());
        assertEquals(2, bizDatas.length);
        // Rows come back in detail order: index 0 is item 11, index 1 is item 12.
        assertEquals(1L, bizDatas[0].getLong("employee.id"));
        assertEquals(12L, bizDatas[1].getLong("bizitem.id"));
        assertEquals("500", bizDatas[1].getString("value"));
        assertEquals(OperateStep.AUTO_TRANS_SALARY.getCode(), bizDatas[1].getString("operatestep"));

        // with() changes the new bill's billtype to "2" and store() saves it again under the same
        // id.
        DynamicObject changeBill = store(with(bill("A", "1"), "billtype", "2"));
        // One row past 1000; every one of the 1001 rows must become business data, as checked
        // below.
        DynamicObject[] details = new DynamicObject[1001];
        for (int i = 0; i < details.length; i++) {
            details[i] = row("d", 0L, "bizitem", row("hsbs_bizitem", 11L), "value", BigDecimal.valueOf(i));
        }
        store(row(ENTRY, 96L, "bizdatabillid", changeBill.getPkValue(), "detailentry", rows(details)));
        assertTrue(run("submiteffect", BILL, null, changeBill).isSuccess());
        DynamicObject[] changed = DataStore.query("hpdi_bizdata", new QFilter("applyno", "=", changeBill.getString("billno")).toArray());
        assertEquals(1001, changed.length);
        // The change bill's rows get the same AUTO_TRANS_SALARY step as the first bill's.
        assertTrue(Arrays.stream(changed).allMatch(bizData -> OperateStep.AUTO_TRANS_SALARY.getCode().equals(bizData.getString("operatestep"))));
    }
}
