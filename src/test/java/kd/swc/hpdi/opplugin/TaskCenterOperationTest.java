/*
 * Tests of the collaboration task operations, run as the platform joins them through
 * metadata.properties: the checks of executetask on hpdi_taskcenter, save of hpdi_taskcenter with
 * the immediate execution of its tasks, and createtask of hpdi_msgreceivecenter, which makes and
 * saves the tasks of a received message.
 */
package kd.swc.hpdi.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.OperationResult;
import kd.bos.orm.DataStore;

/**
 * Tasks default to org 100 and enable "1"; apps(id) gives one app reference whose id and number
 * follow the given id.
 */
class TaskCenterOperationTest extends OperationTestBase {
    private static final String TC = "hpdi_taskcenter", BILL = "hpdi_summaryvbill", GRP = "hpdi_payrollactgrp",
            MSG = "hpdi_msgreceivecenter";

    private static DynamicObject org(long id) {
        return row("bos_org", id);
    }

    private static DynamicObject task(long id, Object... f) {
        return with(row(TC, id, "org", org(100), "enable", "1"), f);
    }

    private static DynamicObjectCollection apps(long id) {
        return rows(row("bos_app_multi", 0, "fbasedataid", row("bos_app", id, "number", "APP" + id), "fbasedataid_id", id));
    }

    /** Entries of (rule id, execute status) pairs; each rule is a hpdi_payrollactgrp named R<id>. */
    private static DynamicObjectCollection entries(Object... ruleStatus) {
        // Each pair gives one entry row; the rule is a group row with id rule and name R<rule>.
        DynamicObjectCollection c = new DynamicObjectCollection();
        for (int i = 0; i < ruleStatus.length; i += 2) {
            long rule = ((Number) ruleStatus[i]).longValue();
            c.add(row(TC + ".entryentity", 0, "collarule", row(GRP, rule, "name", "R" + rule),
                    "collaruleclass", GRP, "taskexecutestatusent", ruleStatus[i + 1]));
        }
        return c;
    }

    /**
     * A rule defaults to current, enabled, audited, incoming (flowtype 1), org 100, app 7 and one
     * entry on rule 71; pairs in f overwrite these.
     */
    private static DynamicObject rule(long id, String sub, Object... f) {
        return with(row("hpdi_taskrule", id, "number", "R" + id, "iscurrentversion", Boolean.TRUE, "enable", "1",
                "status", "C", "msgsubscriber", row("hpdi_msgsubscriber", 90, "number", sub), "createorg", org(100),
                "flowtype", "1", "collaapp", apps(7), "entryentity", entries(71, "A")), f);
    }

    @Test
    void executeTaskGivesEachCheckItsMessageAndRunsTheTasksThatPass() {
        // Task 9 is an outgoing (flowtype 2) task of centre 500 and app 7, not yet done (A), so it
        // blocks task 1, which is incoming on the same centre and app.
        store(task(9, "number", "OUT9", "flowtype", "2", "orgmsgrecvcenter", row(MSG, 500), "collaapp", apps(7),
                "taskexecutestatus", "A"));
        // Task 10 is outgoing on centre 700 and app 9 but done (D), so it does not block task 7.
        store(task(10, "flowtype", "2", "orgmsgrecvcenter", row(MSG, 700), "collaapp", apps(9), "taskexecutestatus", "D"));
        // Bill VB50 is outgoing on centre 600 and app 8 and still B, so it blocks task 2.
        store(row(BILL, 50, "billno", "VB50", "flowtype", "2", "billstatus", "B", "orgmsgrecvcenter", row(MSG, 600),
                "verifyapp", apps(8)));
        // VB51 is A; task 3 names it directly through sumverifybillid.
        store(row(BILL, 51, "billno", "VB51", "billstatus", "A"));
        store(row(BILL, 52, "billno", "VB52", "flowtype", "2", "billstatus", "C", "orgmsgrecvcenter", row(MSG, 700),
                "verifyapp", apps(9)));
        // Group 70 was created by org 200 while tasks are of org 100, so an entry using rule 70
        // that is not done gets the policy message.
        store(row(GRP, 70, "createorg", org(200), "boid", 70L));
        store(row(GRP, 71, "createorg", org(100), "boid", 71L));

        OperationResult result = run("executetask", TC, null,
                task(1, "flowtype", "1", "orgmsgrecvcenter", row(MSG, 500), "collaapp", apps(7)),
                task(2, "flowtype", "1", "orgmsgrecvcenter", row(MSG, 600), "collaapp", apps(8)),
                task(3, "sumverifybillid", 51L),
                task(4, "enable", "0"),
                task(5, "entryentity", entries(71, "C")),
                task(6, "entryentity", entries(70, "A")),
                // passes: its outgoing task is done, its bills approved, its unusable rule's entry done
                task(7, "flowtype", "1", "orgmsgrecvcenter", row(MSG, 700), "collaapp", apps(9), "sumverifybillid", 52L,
                        "entryentity", entries(71, "A", 70, "D")),
                // passes: a task whose execution is done is not checked against its rules
                task(8, "taskexecutestatus", "D", "entryentity", entries(70, "A")),
                // passes: a rule class written in capitals names the same usable rule
                task(11, "entryentity", rows(row(TC + ".entryentity", 0, "collarule", row(GRP, 71, "name", "R71"),
                        "collaruleclass", GRP.toUpperCase(), "taskexecutestatusent", "A"))));

        // One message per failing task, in the order of tasks 1 to 6.
        assertEquals(Arrays.asList(
                "当前协作任务依赖流动类型为流出的协作任务“OUT9”，请先执行该任务。",
                "当前协作任务依赖流动类型为流出的薪酬核定单“VB50”，请先审批该核定单。",
                "核定单“VB51”未审批通过。",
                "任务已废弃，无法执行。",
                "该任务中存在“执行中”的协作规则，请等待执行完成后再试。",
                "核算活动组“R70”的管控策略发生变更，请检查协作任务编排的配置。"), result.getAllErrorInfo());
        assertFalse(result.isSuccess());
        // Only the three tasks that pass every check succeed.
        assertEquals(Arrays.asList(7L, 8L, 11L), result.getSuccessPkIds());
    }

    @Test
    void anUnapprovedOutgoingBillBlocksEveryTaskOfItsCentreAndAppAndNoOther() {
        // VB50 blocks centre 500 with app 7; VB51 blocks centre 8204 with app 1.
        store(row(BILL, 50, "billno", "VB50", "flowtype", "2", "billstatus", "B", "orgmsgrecvcenter", row(MSG, 500),
                "verifyapp", apps(7)));
        store(row(BILL, 51, "billno", "VB51", "flowtype", "2", "billstatus", "B", "orgmsgrecvcenter", row(MSG, 8204),
                "verifyapp", apps(1)));
        OperationResult result = run("executetask", TC, null,
                task(1, "flowtype", "1", "orgmsgrecvcenter", row(MSG, 500), "collaapp", apps(7)),
                task(2, "flowtype", "1", "orgmsgrecvcenter", row(MSG, 500), "collaapp", apps(7), "org", org(200)),
                task(3, "flowtype", "1", "orgmsgrecvcenter", row(MSG, 820), "collaapp", apps(41)),
                task(4, "flowtype", "1", "orgmsgrecvcenter", row(MSG, 8204), "collaapp", apps(1)));
        // Centre 820 with app 41 and centre 8204 with app 1 give the same digits, 82041, if the
        // ids are run together; task 3 passes while task 4 is blocked, so the centre and app are
        // matched as separate values.
        assertEquals(Collections.singletonList(3L), result.getSuccessPkIds());
        assertEquals(Arrays.asList("当前协作任务依赖流动类型为流出的薪酬核定单“VB50”，请先审批该核定单。",
                "当前协作任务依赖流动类型为流出的薪酬核定单“VB50”，请先审批该核定单。",
                "当前协作任务依赖流动类型为流出的薪酬核定单“VB51”，请先审批该核定单。"), result.getAllErrorInfo());
    }

    @Test
    void saveSetsStatusCAndExecutesOnlyTheImmediateTasks() {
        // Both tasks enter with status A; only task 1's rule is set to run immediately.
        OperationResult result = run("save", TC, null,
                task(1, "status", "A", "taskrule", row("hpdi_taskrule", 11, "immediately", Boolean.TRUE)),
                task(2, "status", "A", "taskrule", row("hpdi_taskrule", 12, "immediately", Boolean.FALSE)));
        assertTrue(result.isSuccess());
        assertEquals("C", stored(TC, 1).getString("status"));
        assertEquals("C", stored(TC, 2).getString("status"));
        // The journal records operation key, entity, ids and a flag per call: one save of both
        // tasks, then executetask for task 1 only.
        assertEquals(Arrays.asList("save hpdi_taskcenter [1, 2] true", "executetask hpdi_taskcenter [1] true"),
                DataStore.getJournal());
    }

    @Test
    void createTaskMakesOneTaskPerMatchingRuleAndMarksTheMessage() {
        // Only rule 11 is current, enabled, audited and on subscriber SUB1; rules 12 to 14 each
        // break one of these, and 15 has another subscriber.
        store(rule(11, "SUB1"));
        store(rule(12, "SUB1", "iscurrentversion", Boolean.FALSE));
        store(rule(13, "SUB1", "enable", "0"));
        store(rule(14, "SUB1", "status", "A"));
        store(rule(15, "SUB2"));
        OperationResult result = run("createtask", MSG, null,
                row(MSG, 1, "number", "M1", "msgsubno", "SUB1"),
                row(MSG, 2, "number", "M2", "msgsubno", "SUB9"),
                store(row(MSG, 3, "number", "M3", "msgsubno", "SUB1", "taskcreatestatus", "B")));

        assertEquals(Collections.singletonList("该消息正在生成或已生成协作任务，不能重复生成。"), result.getAllErrorInfo());
        // Message 2 counts as a success even though no task is made for it.
        assertEquals(Arrays.asList(1L, 2L), result.getSuccessPkIds());
        DynamicObject[] tasks = DataStore.query(TC, null);
        assertEquals(1, tasks.length);
        DynamicObject t = tasks[0];
        // The task takes its rule (11), its centre from the message (1), its org from the rule's
        // createorg (100) and its entry rules from the rule's entries (71).
        assertEquals(Arrays.asList(11L, 1L, 100L, 71L), Arrays.asList(t.getLong("taskrule.id"),
                t.getLong("orgmsgrecvcenter.id"), t.getLong("org.id"),
                t.getDynamicObjectCollection("entryentity").get(0).getLong("collarule.id")));
        // The number joins the message number and the rule number with an underscore, M1 and R11
        // giving M1_R11; the task is saved at status C.
        assertEquals("M1_R11 C", t.getString("number") + " " + t.getString("status"));
        assertEquals("B", stored(MSG, 1).getString("taskcreatestatus"));
        // A message with no usable rule is marked C and gets the error text naming its subscriber.
        assertEquals("C", stored(MSG, 2).getString("taskcreatestatus"));
        assertEquals("消息订阅“SUB9”没有可用的任务规则，无法生成协作任务。", stored(MSG, 2).getString("errormsg"));
        assertEquals("B", stored(MSG, 3).getString("taskcreatestatus"));
        // One save covers the task made for message 1; the createtask entry lists all three
        // messages, including the refused one.
        assertEquals(Arrays.asList("save hpdi_taskcenter [" + t.getPkValue() + "] true",
                "createtask hpdi_msgreceivecenter [1, 2, 3] false"), DataStore.getJournal());
    }
}
