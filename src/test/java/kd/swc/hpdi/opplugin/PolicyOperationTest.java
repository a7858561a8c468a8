/*
 * Task rules, pay-roll activity groups and their policies, run through the operations that
 * metadata.properties binds: audit of a task rule disables the other audited current rule of the
 * same org and subscriber; confirmchange disables the policies of the current versions and fails
 * as a whole when one is missing; save of a group needs every must-map entity of its activities
 * mapped.
 */
package kd.swc.hpdi.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;

/**
 * Only rows passed to store() exist before an operation; rows passed to run() are the ones the
 * operation acts on and saves.
 */
class PolicyOperationTest extends OperationTestBase {

    private static final String RULE = "hpdi_taskrule";
    private static final String POLICY = "hpdi_policy";
    private static final String GRP = "hpdi_payrollactgrp";

    /**
     * A rule is by default audited (C), enabled and current, with boid equal to id; pairs in more
     * overwrite these defaults.
     */
    private static DynamicObject rule(long id, long org, long sub, Object... more) {
        return with(row(RULE, id, "boid", id, "createorg", row("bos_org", org),
                "msgsubscriber", row("hpdi_msgsubscriber", sub), "status", "C", "enable", "1", "iscurrentversion", Boolean.TRUE), more);
    }

    private static String enable(String entity, long id) {
        return stored(entity, id).getString("enable");
    }

    @Test
    void auditDisablesTheOtherAuditedCurrentRuleOfSameOrgAndSubscriber() {
        // Rule 2 shares org 100 and subscriber 5 with rule 1 and is expected to be disabled; rule
        // 3 differs in org and rule 4 in subscriber, so both stay enabled.
        store(rule(2, 100, 5));
        store(rule(3, 101, 5));
        store(rule(4, 100, 6));
        // Rule 1 is passed unaudited (A), and audit stores it as C.
        OperationResult result = run("audit", RULE, null, rule(1, 100, 5, "status", "A"));
        assertTrue(result.isSuccess(), result.getAllErrorInfo().toString());
        assertEquals("C", stored(RULE, 1).getString("status"));
        assertEquals("1", enable(RULE, 1));
        assertEquals("0", enable(RULE, 2));
        assertEquals("1", enable(RULE, 3));
        assertEquals("1", enable(RULE, 4));
    }

    @Test
    void auditMatchesExactOrgSubscriberPairsOfAuditedCurrentRulesOnly() {
        store(rule(3, 100, 6));
        store(rule(4, 101, 6));
        // Rules 5 and 6 match the pair (100, 5) but are not current or not audited, so they are
        // left enabled.
        store(rule(5, 100, 5, "iscurrentversion", Boolean.FALSE));
        store(rule(6, 100, 5, "status", "A"));
        // Rules 1 (100, 5) and 2 (101, 6) are audited together; each stored rule is compared with
        // each audited pair.
        assertTrue(run("audit", RULE, null, rule(1, 100, 5), rule(2, 101, 6)).isSuccess());
        assertEquals("1", enable(RULE, 1));
        assertEquals("1", enable(RULE, 2));
        // org 100 and subscriber 6 each come from a different audited rule: no clash
        assertEquals("1", enable(RULE, 3));
        // Rule 4 has exactly rule 2's pair (101, 6), so it is disabled.
        assertEquals("0", enable(RULE, 4));
        assertEquals("1", enable(RULE, 5));
        assertEquals("1", enable(RULE, 6));
    }

    /**
     * Each policy is stored enabled, so a "0" later can only come from the operation.
     */
    private static void policies(long... ids) {
        for (long id : ids) {
            store(row(POLICY, id, "enable", "1"));
        }
    }

    /** The current version (id = boid) with a policy, and a history row pointing to it. */
    private static DynamicObject history(String entity, long boid, Long policy, Long histPolicy) {
        // The current version is stored at id boid; the history row at boid + 10 is only returned,
        // so it exists in the store only once the operation saves it.
        store(row(entity, boid, "boid", boid, "iscurrentversion", Boolean.TRUE,
                "policy", policy == null ? null : row(POLICY, policy)));
        return row(entity, boid + 10, "boid", boid, "iscurrentversion", Boolean.FALSE,
                "policy", histPolicy == null ? null : row(POLICY, histPolicy));
    }

    /**
     * The same disabling holds for task rules and for activity groups.
     */
    @ParameterizedTest
    @ValueSource(strings = {RULE, GRP})
    void confirmChangeDisablesThePoliciesOfTheCurrentVersions(String entity) {
        policies(500, 501, 502, 503);
        DynamicObject notCurrent = history(entity, 4, 503L, null);
        // Overwrites id 4 with a row that is no longer current, so the history row's boid points
        // to a non-current version and policy 503 stays enabled.
        store(row(entity, 4, "boid", 4L, "iscurrentversion", Boolean.FALSE, "policy", row(POLICY, 503)));
        OperationResult result = run("confirmchange", entity, null,
                history(entity, 1, 500L, 501L), history(entity, 2, null, null), history(entity, 3, 502L, 502L), notCurrent);
        assertTrue(result.isSuccess(), result.getAllErrorInfo().toString());
        assertEquals("0", enable(POLICY, 500));
        assertEquals("1", enable(POLICY, 501));
        assertEquals("0", enable(POLICY, 502));
        assertEquals("1", enable(POLICY, 503));
        // History row 11 is saved by the operation.
        assertNotNull(stored(entity, 11));
    }

    @Test
    void confirmChangeOfTaskRulesFailsAndDisablesNothingWhenAPolicyIsMissing() {
        policies(500);
        // Policy 599 was never stored, so the second rule's current policy is missing.
        OperationResult result = run("confirmchange", RULE, null, history(RULE, 1, 500L, 500L), history(RULE, 2, 599L, null));
        assertFalse(result.isSuccess());
        assertEquals(Collections.singletonList("禁用HR管控策略失败。"), result.getAllErrorInfo());
        // Policy 500 of the first rule is also left enabled and row 11 is not saved: one missing
        // policy fails the whole batch.
        assertEquals("1", enable(POLICY, 500));
        assertNull(stored(RULE, 11));
    }

    /**
     * ismustfieldmapping "1" makes the trigger's entity one that must be mapped; the entity object
     * shares the trigger's id.
     */
    private static void trigger(long id, String must, String entityNumber) {
        store(row("hsbs_triggercolla", id, "ismustfieldmapping", must, "entityobject", row("bos_entityobject", id, "number", entityNumber)));
    }

    /** A group entry whose activity has the given triggers. */
    private static DynamicObject entry(long actId, String name, long... triggers) {
        DynamicObject act = row("hsbs_payrollact", actId, "name", name);
        for (long t : triggers) {
            // Each trigger id serves both as the activity entry's id and as the triggercolla
            // reference, which points to the stored trigger by id only.
            act.getDynamicObjectCollection("entryentity").add(row("hsbs_payrollact.entryentity", t, "triggercolla", row("hsbs_triggercolla", t)));
        }
        return row(GRP + ".entryentity", actId, "payrollact", act);
    }

    /** Adds a sub-entry row mapping the given entities. */
    private static void map(DynamicObject entry, String... numbers) {
        // Each call adds another sub-entry, so an entry can hold several mapping rows.
        DynamicObject sub = row(GRP + ".subentryentity", 0, "actgfieldmapobj", rows());
        for (String number : numbers) {
            sub.getDynamicObjectCollection("actgfieldmapobj").add(row("actgfieldmapobj", 0, "fbasedataid", row("bos_entityobject", 0, "number", number)));
        }
        entry.getDynamicObjectCollection("subentryentity").add(sub);
    }

    private static String msg(String act, String names) {
        return "字段取值设置面板的“" + act + "”中的“" + names + "”未选择字段映射方案，无法保存。";
    }

    @Test
    void saveOfGroupNeedsTheMustMapEntityOfItsActivityMapped() {
        trigger(30, "1", "hpdi_bizdata");
        DynamicObject entry = entry(7, "薪资核算", 30);
        // A fresh group row is built for each run; the failed save stores nothing.
        OperationResult result = run("save", GRP, null, row(GRP, 1, "entryentity", rows(entry)));
        assertFalse(result.isSuccess());
        assertEquals(Collections.singletonList(msg("薪资核算", "业务数据")), result.getAllErrorInfo());
        assertNull(stored(GRP, 1));

        map(entry, "hpdi_bizdata");
        result = run("save", GRP, null, row(GRP, 1, "entryentity", rows(entry)));
        assertTrue(result.isSuccess(), result.getAllErrorInfo().toString());
        assertNotNull(stored(GRP, 1));
    }

    @Test
    void saveNamesEveryUnmappedMustMapEntityAndPoolsTheSubEntries() {
        trigger(30, "1", "hpdi_bizdata");
        trigger(31, "1", "hpdi_bizdatabill");
        trigger(32, "0", "hpdi_taskcenter");
        // Activity 7 has must-map triggers 30 and 31 and optional 32; activity 8 has only 32, so
        // it never needs a mapping.
        DynamicObject needs = entry(7, "薪资核算", 30, 31, 32);
        DynamicObject free = entry(8, "社保核算", 32);
        OperationResult result = run("save", GRP, null, row(GRP, 1, "entryentity", rows(needs, free)));
        // Both unmapped entities go into one message, in trigger order, joined by the quote marks
        // and separator.
        assertEquals(Collections.singletonList(msg("薪资核算", "业务数据”、“业务数据提报申请单")), result.getAllErrorInfo());

        // Maps only the bill entity, so just the business-data entity is still named.
        map(needs, "hpdi_bizdatabill");
        result = run("save", GRP, null, row(GRP, 1, "entryentity", rows(needs, free)));
        assertEquals(Collections.singletonList(msg("薪资核算", "业务数据")), result.getAllErrorInfo());

        // A second sub-entry maps the rest; the save passes only if mappings from both sub-entries
        // count, and the extra optional mapping does no harm.
        map(needs, "hpdi_taskcenter", "hpdi_bizdata");
        assertTrue(run("save", GRP, null, row(GRP, 1, "entryentity", rows(needs, free))).isSuccess());
        assertNotNull(stored(GRP, 1));
    }
}
