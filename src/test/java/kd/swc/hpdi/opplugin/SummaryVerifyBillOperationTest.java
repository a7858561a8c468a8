/*
 * The summary verify bill's operations run as the platform runs them: create task (approved bills
 * without an enabled task, and with currbizappid hpdi none that the shared service centre holds),
 * save and submit (refused while the centre handles the bill or, on submit, would route it there),
 * and discard.
 */
package kd.swc.hpdi.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;

/**
 * Bills passed to run() are unstored unless a test stores them, so a refused bill reads back as
 * null.
 */
class SummaryVerifyBillOperationTest extends OperationTestBase {
    private static final String BILL = "hpdi_summaryvbill";
    private static final String NOT_APPROVED = "只有审批通过的核定单才能生成协作任务。";
    private static final String HAS_TASK = "该核定单已生成协作任务，不能重复生成。";
    private static final String IN_SSC = "操作失败，该任务已进入HR共享中心处理，如有需要请联系HR共享中心管理员。";
    private static final String TO_SSC = "该任务根据流程预测会进入HR共享中心处理，不支持该操作，如有需要请联系HR共享中心管理员。";

    /**
     * billstatus is set after the field pairs, so a status inside fields would be overwritten.
     */
    private static DynamicObject bill(long id, String status, Object... fields) {
        DynamicObject bill = row(BILL, id, fields);
        bill.set("billstatus", status);
        return bill;
    }

    /**
     * An ssc_task is tied to a bill through billid and entitynumber; pooltype is the value the
     * refusals depend on.
     */
    private static void sscTask(long id, long billId, String poolType) {
        store(row("ssc_task", id, "billid", billId, "entitynumber", BILL, "pooltype", poolType));
    }

    private static void wfNode(long id, Object nodeId) {
        store(row("wf_node", id, "entitynumber", BILL, "nodeid", nodeId));
    }

    private static OperateOption hpdi() {
        return option("currbizappid", "hpdi");
    }

    /**
     * No messages means success is expected; otherwise failure, with exactly these messages in
     * this order.
     */
    private static void assertOutcome(OperationResult result, String... messages) {
        assertEquals(messages.length == 0, result.isSuccess());
        assertEquals(Arrays.asList(messages), result.getAllErrorInfo());
    }

    @Test
    void createTaskPassesApprovedBillsOnlyWithoutEnabledTask() {
        DynamicObject enabled = row("hpdi_taskcenter", 50, "enable", "1");
        DynamicObject disabled = row("hpdi_taskcenter", 51, "enable", "0");
        // Bill 1 passes; 2 is B; 3 has an enabled task; 4 has a disabled task and passes; 5 is A
        // with an enabled task, so it gets both messages, in the validator's order.
        OperationResult result = run("createtask", BILL, null, bill(1, "C"), bill(2, "B"),
                bill(3, "C", "taskcenter", enabled), bill(4, "C", "taskcenter", disabled),
                bill(5, "A", "taskcenter", enabled));

        assertOutcome(result, NOT_APPROVED, HAS_TASK, NOT_APPROVED, HAS_TASK);
        assertEquals(Arrays.asList(1L, 4L), result.getSuccessPkIds());
        assertEquals("C", stored(BILL, 1).getString("billstatus"));
        // Bill 4 keeps its disabled task 51 through the save.
        assertEquals(51L, stored(BILL, 4).getLong("taskcenter.id"));
        assertNull(stored(BILL, 2));
        assertNull(stored(BILL, 3));
        assertNull(stored(BILL, 5));
    }

    @Test
    void createTaskRefusesBillsHeldBySscOnlyForHpdiApps() {
        // Bill 1 is held in pool 2.
        sscTask(900, 1, "2");

        OperationResult result = run("createtask", BILL, hpdi(), bill(1, "C"), bill(2, "C"));
        assertOutcome(result, IN_SSC);
        assertEquals(Collections.singletonList(2L), result.getSuccessPkIds());
        assertNull(stored(BILL, 1));

        // With this other currbizappid value bill 1 is still refused, while with hrpi it passes.
        assertOutcome(run("createtask", BILL, option("currbizappid", "0NXW1VOPH+QV"), bill(1, "C")), IN_SSC);
        assertOutcome(run("createtask", BILL, option("currbizappid", "hrpi"), bill(1, "C")));
        // With no option at all, a bill held in pool 1 passes.
        sscTask(901, 3, "1");
        assertOutcome(run("createtask", BILL, null, bill(3, "C")));
        assertEquals("C", stored(BILL, 3).getString("billstatus"));
    }

    @Test
    void saveRefusesBillsWithSscTaskOutsidePoolTwo() {
        // Bill 1 is in pool 1, bill 2 in pool 2, bill 3 in pool 2 and in a pool left null, bill 4
        // has no task.
        sscTask(900, 1, "1");
        sscTask(901, 2, "2");
        sscTask(902, 3, "2");
        sscTask(903, 3, null);
        // A node that would route to the centre is present, yet bill 4 still saves, so save does
        // not look at nodes.
        wfNode(800, "SSCApprove");

        OperationResult result = run("save", BILL, hpdi(), bill(1, "A"), bill(2, "A"), bill(3, "A"), bill(4, "A"));
        // Bills 1 and 3 are refused: a task outside pool 2, a null pool included, blocks the save
        // even when another task of the bill is in pool 2.
        assertOutcome(result, IN_SSC, IN_SSC);
        assertEquals(Arrays.asList(2L, 4L), result.getSuccessPkIds());
        assertEquals("A", stored(BILL, 2).getString("billstatus"));
        assertNull(stored(BILL, 1));
        assertNull(stored(BILL, 3));

        // Without currbizappid the same bill 1 saves.
        assertOutcome(run("save", BILL, null, bill(1, "A")));
        assertEquals("A", stored(BILL, 1).getString("billstatus"));
    }

    @Test
    void submitRefusesBillsHeldByOrRoutedToSsc() {
        sscTask(900, 1, "1");
        sscTask(901, 2, "2");
        // Node audit1 does not route to the centre, so only existing tasks count in this first
        // run.
        wfNode(800, "audit1");

        OperationResult result = run("submit", BILL, hpdi(), bill(1, "A"), bill(2, "A"));
        // Bill 1 in pool 1 is refused; bill 2 in pool 2 is submitted to B.
        assertOutcome(result, IN_SSC);
        assertEquals("B", stored(BILL, 2).getString("billstatus"));
        assertNull(stored(BILL, 1));

        wfNode(801, null);
        // A node whose id contains SSCApprove inside a longer name, next to a node with a null id,
        // makes the check expect routing.
        wfNode(802, "xxSSCApprove1");
        // Bill 3 gets the routing message, and bill 1 keeps only its held message, not both.
        assertOutcome(run("submit", BILL, hpdi(), bill(3, "A"), bill(1, "A")), TO_SSC, IN_SSC);
        assertNull(stored(BILL, 3));
        // Without currbizappid bill 3 is submitted.
        assertOutcome(run("submit", BILL, null, bill(3, "A")));
        assertEquals("B", stored(BILL, 3).getString("billstatus"));
    }

    @Test
    void discardStoresBillAsDiscarded() {
        store(bill(1, "C"));
        // Discard stores the bill with status F, starting from an approved bill.
        OperationResult result = run("discard", BILL, null, bill(1, "C"));
        assertTrue(result.isSuccess());
        assertEquals("F", stored(BILL, 1).getString("billstatus"));
        assertEquals(Collections.singletonList(1L), result.getSuccessPkIds());
    }
}
