/*
 * After task rules pass an operation, other rules that clash with them are disabled. A clash means
 * a rule with the same creating organisation and message subscriber that is audited (status "C"),
 * enabled, the current version and of another business object. Data-entity values are gathered
 * into id sets and used to query the stored rules. Matches are grouped under an "org#subscriber"
 * key. Each processed entity then looks up its own key, and every rule found is passed to the
 * "disable" operation.
 */
package kd.swc.hpdi.opplugin.web.basedata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 任务规则互斥插件.
 * 操作完成后,禁用同一创建组织、同一消息订阅下其他已审核且启用的当前版本任务规则.
 */

public class TaskRuleDataStatusMutexOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // These fields are read after the transaction to build the keys and the boid exclusion
        // set.
        List<String> fields = e.getFieldKeys();
        // 创建组织
        fields.add("createorg");
        // 消息订阅
        fields.add("msgsubscriber");
        // 是否启用
        fields.add("enable");
        // 版本身份标识
        fields.add("boid");
        // 状态
        fields.add("status");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        Set<Long> boIds = new HashSet<>(dataEntities.length);
        Set<Long> createIds = new HashSet<>(dataEntities.length);
        Set<Long> msgSubscriberIds = new HashSet<>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            // Only audited entities feed the query sets. The lookup further down still walks every
            // entity in the batch.
            if ("C".equalsIgnoreCase(dataEntity.getString("status"))) {
                // A rule's own boid is collected so the query excludes every version of the rules
                // being processed. Without it they would disable themselves.
                boIds.add(dataEntity.getLong("boid"));
                createIds.add(dataEntity.getLong("createorg.id"));
                msgSubscriberIds.add(dataEntity.getLong("msgsubscriber.id"));
            }
        }
        Map<String, Set<DynamicObject>> dataMap = getDataBaseDatas(dataEntities, boIds, createIds, msgSubscriberIds);
        if (dataMap == null || dataMap.isEmpty()) {
            return;
        }

        Set<DynamicObject> targetObjects = getNeedDisableDynamicObjects(dataEntities, dataMap);
        if (targetObjects == null || targetObjects.isEmpty()) {
            return;
        }
        OperationServiceImpl operationService = new OperationServiceImpl();
        // "disable" is invoked with no operate option on every matched rule at once. Because the
        // targets are gathered in a set, a rule matched by several entities is passed only once.
        operationService.invokeOperation("disable", targetObjects.toArray(new DynamicObject[0]), null);

    }

    private Set<DynamicObject> getNeedDisableDynamicObjects(DynamicObject[] dataEntities, Map<String, Set<DynamicObject>> dataMap) {
        Set<DynamicObject> targetObjects = new HashSet<>(16);
        for (DynamicObject dataEntity : dataEntities) {
            long dataCreateId = dataEntity.getLong("createorg.id");
            long dataMsgSubscriberId = dataEntity.getLong("msgsubscriber.id");
            // A zero id means the reference is not set, so such an entity cannot clash with
            // anything and is skipped.
            if (dataCreateId == 0L || dataMsgSubscriberId == 0L) {
                continue;
            }
            // For example, createorg 1 and msgsubscriber 5 give the key "1#5". This matches stored
            // rules grouped under the same key.
            String dataKey = this.appendData(String.valueOf(dataCreateId), String.valueOf(dataMsgSubscriberId));
            Set<DynamicObject> modifyObjects = dataMap.get(dataKey);
            if (CollectionUtils.isEmpty(modifyObjects)) {
                continue;
            }
            targetObjects.addAll(modifyObjects);
        }
        return targetObjects;
    }

    private Map<String, Set<DynamicObject>> getDataBaseDatas(DynamicObject[] dataEntities, Set<Long> boIds, Set<Long> createIds, Set<Long> msgSubscriberIds) {
        // The extend name of the operation's entity selects the table to query. When it is empty,
        // "hpdi_taskrule" is used.
        String formId = this.billEntityType.getExtendName();
        if (StringUtils.isEmpty(formId)) {
            formId = "hpdi_taskrule";
        }
        SWCDataServiceHelper taskRuleOrm = new SWCDataServiceHelper(formId);
        QFilter createOrgQFilter = new QFilter("createorg", "in", createIds);
        QFilter statusQFilter = new QFilter("status", "=", "C");
        QFilter msgSubscriberQFilter = new QFilter("msgsubscriber.id", "in", msgSubscriberIds);
        QFilter currentVersionQFilter = BaseDataHisHelper.getHisCurrFilter();
        // The org and subscriber filters are separate "in" lists, so a row may pair an org from
        // one entity with a subscriber from another. The key match in getNeedDisableDynamicObjects
        // narrows this back to exact pairs.
        QFilter boIdQFilter = new QFilter("boid", "not in", boIds);
        QFilter enableQFilter = new QFilter("enable", "=", "1");
        DynamicObject[] dataBaseTaskRules = taskRuleOrm.query("id,boid,createorg,msgsubscriber,enable,status,immediately,disabler,disabledate",
                new QFilter[] { createOrgQFilter, msgSubscriberQFilter, currentVersionQFilter, boIdQFilter, enableQFilter, statusQFilter });
        Map<String, Set<DynamicObject>> dataMap = new HashMap<>(dataEntities.length);
        if (dataBaseTaskRules == null || dataBaseTaskRules.length == 0) {
            // An empty result returns null, not an empty map, and the caller treats both the same.
            return null;
        }
        for (DynamicObject dataBaseTaskRule : dataBaseTaskRules) {
            long createOrgId = dataBaseTaskRule.getLong("createorg.id");
            long msgSubscriberId = dataBaseTaskRule.getLong("msgsubscriber.id");
            // Stored rules with an unset org or subscriber are left out, matching the same skip
            // for entities.
            if (createOrgId == 0L || msgSubscriberId == 0L) {
                continue;
            }
            String key = this.appendData(String.valueOf(createOrgId), String.valueOf(msgSubscriberId));
            // Rules sharing an org and subscriber collect in one set under their joined key.
            Set<DynamicObject> dataValues = dataMap.computeIfAbsent(key, k -> new HashSet<>(16));
            dataValues.add(dataBaseTaskRule);
        }
        return dataMap;
    }

    private String appendData(String... datas) {

        // No arguments produce an empty string. Otherwise the values are joined in order with "#"
        // between them.
        if (datas == null || datas.length == 0) {
            return "";
        }
        return String.join("#", datas);
    }

}
