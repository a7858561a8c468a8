/*
 * Checks whether the selected collaboration task records may run the execute operation, and adds
 * an error message to each record that fails a check. validate first runs every batch query once
 * for all selected records: dependent outgoing tasks, dependent unapproved bills of type
 * "hpdi_summaryvbill", the related bill of each record, and the collaboration rules still visible
 * to each organisation. It then walks the records in order and checks each one against those
 * shared lookups. A record can collect several messages, because no check stops the others from
 * running.
 */
package kd.swc.hpdi.opplugin.validator.basedate;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.swc.hpdi.business.msgreceive.TaskCenterDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 执行协作任务校验
 */
public class TaskCenterExecuteTaskValidator extends AbstractValidator {

    /**
     * Runs the four lookups before the loop, so each query runs once per operation rather than
     * once per record; the per-record checks only read these maps.
     */
    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        Map<Long, Map<String, List<DynamicObject>>> dependency = getMsgDependencyData(extendedDataEntities);
        Map<Long, Set<DynamicObject>> dependencyBill = getDependencyBillData(extendedDataEntities);
        Map<Long, DynamicObject> relBill = getRelatedBillList(extendedDataEntities);
        // 查询本次操作的协作任务下使用到的算薪核算组，用对应的组织和id映射。则这次操作的组织ID，算薪核算组ID，和协作规则明细里的算薪核算组必定在此结果集中
        Table<String, Long, Set<Long>> usedCollaRuleTable = getUsedCollaRuleTableByOrgId(extendedDataEntities);

        // No check returns early, so one record may report dependency, bill, status and rule
        // errors together.
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject taskCenterObj = extendedDataEntity.getDataEntity();
            // 校验是否存在依赖数据
            validateDependencyData(extendedDataEntity, dependency);

            validateDependencyBillData(extendedDataEntity, dependencyBill);

            // 校验关联核定单是否审批通过
            validateRelBill(extendedDataEntity, relBill);

            // A value of "0" in enable makes the record fail, but the later checks still run, so a
            // disabled task can show more messages.
            if ("0".equals(taskCenterObj.getString("enable"))) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("任务已废弃，无法执行。", "TaskCenterExecuteTaskValidator_2", "swc-hpdi-opplugin", new Object[0]));
            }

            DynamicObjectCollection taskDetailMessages = taskCenterObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject taskDetailMessage : taskDetailMessages) {
                // Each entry whose status is "C" adds the same message, so three such entries give
                // three identical messages.
                if ("C".equals(taskDetailMessage.getString("taskexecutestatusent"))) {
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("该任务中存在“执行中”的协作规则，请等待执行完成后再试。", "TaskCenterExecuteTaskValidator_1", "swc-hpdi-opplugin", new Object[0]));
                }
            }
            //校验协作任务中算薪核算组的管控策略是否存在变更或删除
            validateUsedPayRollActGrp(extendedDataEntity, usedCollaRuleTable);
        }
    }

    /**
     * Flags every entry whose collaboration rule id is missing from the set stored for its rule
     * class and the record's organisation. This runs the same fatal-level check on each entry,
     * with ordinary errors used by the other checks.
     */
    private void validateUsedPayRollActGrp(ExtendedDataEntity extendedDataEntity, Table<String, Long, Set<Long>> usedPayRollActGrp) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        long orgId = dataEntity.getLong("org.id");
        DynamicObjectCollection entryEntities = dataEntity.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(entryEntities)) {
            return;
        }
        // The record-level status is checked first; a record with status "D" skips all of its
        // entries.
        String exeStatus = dataEntity.getString("taskexecutestatus");
        //执行状态为D时无需校验
        if ("D".equalsIgnoreCase(exeStatus)) {
            return;
        }
        // Caches display names per rule class for this one record only, so each class's metadata
        // is read once per record.
        Map<String, String> className = new HashMap<>(16);
        for (DynamicObject entryEntity : entryEntities) {
            String entryStatus = entryEntity.getString("taskexecutestatusent");
            String crClass = entryEntity.getString("collaruleclass");
            //执行状态为D时无需校验
            if ("D".equalsIgnoreCase(entryStatus)) {
                continue;
            }
            // 结果集以小写的class为键
            Set<Long> usedIds = crClass == null ? null : usedPayRollActGrp.get(crClass.toLowerCase(Locale.ROOT), orgId);

            // With no set stored for the class and organisation, the empty set makes every
            // remaining entry of that class fail below.
            if (usedIds == null) {
                usedIds = Collections.emptySet();
            }
            // If no metadata exists for the class, the message falls back to the generic "协作规则"
            // text, so the message can still be built.
            String collaRuleTypeName = className.computeIfAbsent(crClass, item -> {
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(crClass);
                if (dataEntityType == null) {
                    return ResManager.loadKDString("协作规则", "TaskCenterExecuteTaskValidator_8", "swc-hpdi-opplugin", new Object[0]);
                }
                return dataEntityType.getDisplayName().getLocaleValue();
            });
            Long crId = entryEntity.getLong("collarule.id");
            if (!usedIds.contains(crId)) {
                // Both the type name and the rule name go into the message, so the user can find
                // the exact rule in the task layout.
                addFatalErrorMessage(
                        extendedDataEntity,
                        ResManager.loadKDString(
                                "{0}“{1}”的管控策略发生变更，请检查协作任务编排的配置。",
                                "TaskCenterExecuteTaskValidator_7",
                                "swc-hpdi-opplugin",
                                collaRuleTypeName,
                                entryEntity.getString("collarule.name")
                        )
                );
            }

        }
    }

    /**
     * 查询选择行协作任务下使用到的算薪核算组，以对应的组织和id映射所在的集合,第一层对应指定的class，第二层对应组织id，value值为算薪核算组的id集合
     *
     * @param extendedDataEntities 本次操作选择行数据
     * @return 以orgId分组的，组织，算薪核算组id（boid为对象id的字段）
     */
    private Table<String, Long, Set<Long>> getUsedCollaRuleTableByOrgId(ExtendedDataEntity[] extendedDataEntities) {
        // First pass: collects the rule ids of all selected records, grouped by lower-cased rule
        // class. For example, two records with entries (X, 1) and (X, 2) give {x: [1, 2]}.
        Map<String, Set<Long>> crIdMap = new HashMap<>(16);
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObjectCollection entryEntities = dataEntity.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(entryEntities)) {
                continue;
            }
            for (DynamicObject entryEntity : entryEntities) {
                long crId = entryEntity.getLong("collarule.id");
                String crClass = entryEntity.getString("collaruleclass");
                // Entries with no rule id or no class are skipped, so they never reach the base
                // data query.
                if (crId == 0 || SWCStringUtils.isEmpty(crClass)) {
                    continue;
                }
                Set<Long> tempIds = crIdMap.computeIfAbsent(crClass.toLowerCase(Locale.ROOT), item -> new HashSet<>(16));
                tempIds.add(crId);
            }
        }


        // Second pass: for each record's organisation and each class, asks base data which of the
        // collected ids that organisation can use, and keeps their boid values.
        Table<String, Long, Set<Long>> result = HashBasedTable.create();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            long tempOrgId = extendedDataEntity.getDataEntity().getLong("org.id");
            // Every class is queried with the ids from all records, not only those of the current
            // organisation, so with orgs 100 and 200 and {x: [1, 2]} both queries filter on ids 1
            // and 2.
            crIdMap.forEach((crClass, crIdSet) -> {
                Set<Long> existIds = result.get(crClass, tempOrgId);
                // 组织和类型相同的情况下，算薪核算组的结果集只用查询一次
                if (!CollectionUtils.isEmpty(existIds)) {
                    return;
                }
                DynamicObjectCollection payRollActGrps = BaseDataServiceHelper.queryBaseData(
                        crClass,
                        tempOrgId,
                        new QFilter(
                                "id",
                                "in",
                                crIdMap.getOrDefault(crClass, Collections.emptySet())
                        ),
                        "id,boid"
                );
                if (CollectionUtils.isEmpty(payRollActGrps)) {
                    return;
                }

                // The stored set holds boid values from the base data rows, not their id values.
                Set<Long> idSet = payRollActGrps.stream()
                        .map(item -> item.getLong("boid"))
                        .collect(Collectors.toSet());
                result.put(crClass, tempOrgId, idSet);
            });
        }
        return result;
    }

    /**
     * A record whose sumverifybillid has no match in the loaded bills passes this check; this
     * covers an id of 0 and a bill that no longer exists.
     */
    private void validateRelBill(ExtendedDataEntity extendedDataEntity, Map<Long, DynamicObject> relBillMap) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        long relBillId = dataEntity.getLong("sumverifybillid");
        DynamicObject relBill = relBillMap.get(relBillId);

        if (relBill == null) {
            return;
        }
        // Only a bill status of "C" passes; any other status, compared without regard to case,
        // adds an error naming the bill number.
        if (!"C".equalsIgnoreCase(relBill.getString("billstatus"))) {
            addErrorMessage(extendedDataEntity, ResManager.loadKDString("核定单“{0}”未审批通过。", "TaskCenterExecuteTaskValidator_6", "swc-hpdi-opplugin", relBill.getString("billno")));
        }
    }

    private Map<Long, DynamicObject> getRelatedBillList(ExtendedDataEntity[] extendedDataEntities) {
        //查询关联的核定单
        if (extendedDataEntities == null || extendedDataEntities.length == 0) {
            return Collections.emptyMap();
        }
        // Ids of 0 from records with no related bill are kept in the set and simply match nothing.
        Set<Long> relBillId = Arrays.stream(extendedDataEntities)
                .map(item -> item.getDataEntity().getLong("sumverifybillid"))
                .collect(Collectors.toSet());

        // A single query loads the id, status and number of every related bill for the whole
        // batch.
        SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper("hpdi_summaryvbill");
        DynamicObject[] dynamicObjects = swcDataServiceHelper.query(
                "id,billstatus,billno",
                new QFilter[]{new QFilter("id", "in", relBillId)}
        );
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return Collections.emptyMap();
        }
        //id重复时保留第一个
        return Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(
                        item -> item.getLong("id"),
                        Function.identity(),
                        (first, second) -> first
                ));
    }

    /**
     * Adds one error for each dependent bill found for this record's id; a record with no entry in
     * the map passes.
     */
    private void validateDependencyBillData(ExtendedDataEntity extendedDataEntity, Map<Long, Set<DynamicObject>> dependencyBill) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        long taskId = dataEntity.getLong("id");
        Set<DynamicObject> bills = dependencyBill.get(taskId);
        if (CollectionUtils.isEmpty(bills)) {
            return;
        }
        for (DynamicObject bill : bills) {
            addErrorMessage(extendedDataEntity, ResManager.loadKDString("当前协作任务依赖流动类型为流出的薪酬核定单“{0}”，请先审批该核定单。", "TaskCenterExecuteTaskValidator_5", "swc-hpdi-opplugin", bill.getString("billno")));
        }
    }

    /**
     * Builds, for each selected record with flowtype "1" and a message centre set, the bills it
     * depends on. These are bills with flowtype "2" for the same message centre and the same
     * collaboration app, whose status is neither "F" nor "C".
     */
    private Map<Long, Set<DynamicObject>> getDependencyBillData(ExtendedDataEntity[] extendedDataEntities) {
        Map<String, List<DynamicObject>> msgTaskMap = new HashMap<>(16);
        Set<Long> orgmsgrecvcenterIds = new HashSet<>(16);
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            if ("1".equals(dataEntity.getString("flowtype")) && 0 != dataEntity.getLong("orgmsgrecvcenter.id")) {
                DynamicObjectCollection verifyapps = dataEntity.getDynamicObjectCollection("collaapp");
                if (verifyapps != null) {
                    for (DynamicObject verifyapp : verifyapps) {
                        // The key joins the message centre id and the app id with "_"; centre 500
                        // with app "7" gives "500_7". Every record of one centre and app is kept
                        // under that key.
                        String key = dataEntity.getString("orgmsgrecvcenter.id") + "_" + verifyapp.getString("fbasedataid_id");
                        msgTaskMap.computeIfAbsent(key, k -> new ArrayList<>(10)).add(dataEntity);
                        orgmsgrecvcenterIds.add(dataEntity.getLong("orgmsgrecvcenter.id"));
                    }
                }
            }
        }

        QFilter flowTypeQfilter = new QFilter("flowtype", "=", "2");
        QFilter billStatusFilter = new QFilter("billstatus", "not in", new String[]{"F", "C"});
        // If no record qualified, the id set is empty and the query is expected to match no bill,
        // which gives an empty map.
        QFilter idFilter = new QFilter("orgmsgrecvcenter.id", "in", orgmsgrecvcenterIds);
        SWCDataServiceHelper billOrm = new SWCDataServiceHelper("hpdi_summaryvbill");
        DynamicObject[] query = billOrm.query("id,flowtype,billno,billstatus,orgmsgrecvcenter.id,verifyapp", new QFilter[]{flowTypeQfilter, billStatusFilter, idFilter});
        if (query == null || query.length == 0) {
            return Collections.emptyMap();
        }
        Map<Long, Set<DynamicObject>> result = new HashMap<>(query.length);
        for (DynamicObject bill : query) {
            Long msgId = bill.getLong("orgmsgrecvcenter.id");
            DynamicObjectCollection outApps = bill.getDynamicObjectCollection("verifyapp");
            for (DynamicObject outApp : outApps) {
                // The bill side builds the key the same way: centre 500 and app "7" give "500_7"
                // and find the records stored above.
                for (DynamicObject task : msgTaskMap.getOrDefault(msgId + "_" + outApp.getString("fbasedataid_id"), Collections.emptyList())) {
                    Long taskId = task.getLong("id");
                    // A bill is grouped under the id of the record it blocks; the set removes
                    // duplicates when several apps of one bill point to the same record.
                    if (taskId != null && taskId != 0) {
                        Set<DynamicObject> bills = result.computeIfAbsent(taskId, key -> new HashSet<>(10));
                        bills.add(bill);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reports each outgoing task (flowtype "2") under the same message centre that shares an app
     * with this record and has not reached status "D".
     */
    private void validateDependencyData(ExtendedDataEntity extendedDataEntity, Map<Long, Map<String, List<DynamicObject>>> dependencyMap) {
        if (CollectionUtils.isEmpty(dependencyMap)) {
            return;
        }
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        String flowType = dataEntity.getString("flowtype");

        // 跳过流动类型为空、0及2的任务
        if (SWCStringUtils.isEmpty(flowType) || "0".equalsIgnoreCase(flowType) || "2".equalsIgnoreCase(flowType)) {
            return;
        }
        long msgId = dataEntity.getLong("orgmsgrecvcenter.id");
        Map<String, List<DynamicObject>> appAndTask = dependencyMap.get(msgId);
        if (CollectionUtils.isEmpty(appAndTask)) {
            return;
        }
        DynamicObjectCollection collaApp = dataEntity.getDynamicObjectCollection("collaapp");
        Set<String> taskNumberSet = new HashSet<>(16);
        // Apps are matched by number here, while getDependencyBillData matches by id.
        for (DynamicObject app : collaApp) {
            String appNumber = app.getString("fbasedataid.number");
            List<DynamicObject> preTasks = appAndTask.get(appNumber);
            if (CollectionUtils.isEmpty(preTasks)) {
                continue;
            }
            for (DynamicObject preTask : preTasks) {
                // The set of task numbers means a task that shares several apps with this record
                // is reported once.
                if(taskNumberSet.add(preTask.getString("number"))){
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("当前协作任务依赖流动类型为流出的协作任务“{0}”，请先执行该任务。", "TaskCenterExecuteTaskValidator_4", "swc-hpdi-opplugin", preTask.getString("number")));
                }
            }
        }

    }

    /**
     * Groups the message centre's outgoing tasks, excluding those with status "D", by message
     * centre id and then by collaboration app number, for use by validateDependencyData.
     */
    private Map<Long, Map<String, List<DynamicObject>>> getMsgDependencyData(ExtendedDataEntity[] extendedDataEntities) {
        if (extendedDataEntities == null || extendedDataEntities.length == 0) {
            return new HashMap<>(0);
        }
        // The helper is built from the entity type of the first record, so all selected records
        // are expected to share that type.
        TaskCenterDataHelper taskCenterDataHelper = new TaskCenterDataHelper(extendedDataEntities[0].getDataEntity().getDataEntityType().getName());
        // The list may repeat a centre id or hold 0 for records with no centre; every id is passed
        // on to the query.
        List<Long> msgRecieveIds = new ArrayList<>(10);
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            msgRecieveIds.add(dataEntity.getLong("orgmsgrecvcenter.id"));
        }
        if (msgRecieveIds.size() == 0) {
            return Collections.emptyMap();
        }
        DynamicObject[] taskCenters = taskCenterDataHelper.getTaskCenterByMsgReceiveIds(msgRecieveIds);
        if (taskCenters == null || taskCenters.length == 0) {
            return Collections.emptyMap();
        }
        Map<Long, Map<String, List<DynamicObject>>> result = new HashMap<>(16);

        for (DynamicObject taskCenter : taskCenters) {
            Long msgReceiveId = taskCenter.getLong("orgmsgrecvcenter.id");
            String executeStatus = taskCenter.getString("taskexecutestatus");
            if ("D".equals(executeStatus)) {
                continue;
            }
            String flowtype = taskCenter.getString("flowtype");
            if (!"2".equalsIgnoreCase(flowtype)) {
                continue;
            }
            DynamicObjectCollection collaApps = taskCenter.getDynamicObjectCollection("collaapp");

            if (collaApps == null || collaApps.size() == 0) {
                continue;
            }
            // A task with three apps is added to three lists under its centre, so any one shared
            // app is enough to find it.
            for (DynamicObject app : collaApps) {
                Map<String, List<DynamicObject>> typeAndTaskEntry = result.computeIfAbsent(msgReceiveId, key -> Maps.newHashMapWithExpectedSize(16));
                List<DynamicObject> preTaskEntry = typeAndTaskEntry.computeIfAbsent(app.getString("fbasedataid.number"), k -> Lists.newArrayListWithExpectedSize(10));
                preTaskEntry.add(taskCenter);
            }
        }
        return result;
    }
}
