/*
 * Validates that, in each activity group's entry rows, every payroll activity needing field
 * mapping has a mapping scheme for each required entity. For every data entity, a helper first
 * maps activity ids to whether mapping is required. Only those rows are checked further. For a
 * row, the activity's trigger entries are resolved against hsbs_triggercolla, and the entity
 * numbers of triggers flagged as must-map are collected. These are compared against all entity
 * numbers chosen in the row's sub-entries. Missing ones are reported by display name in one fatal
 * error per row.
 */
package kd.swc.hpdi.opplugin.validator.cloudcolla;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hpdi.business.cloudcolla.HPDICloudCollaHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 校验核算活动组分录中需要字段映射的协作活动是否已选择字段映射方案
 *
 */
@Deprecated
public class PayRollActGrpFieldMapValidator extends AbstractValidator {
    private static final Log LOGGER = LogFactory.getLog(PayRollActGrpFieldMapValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            checkIfFieldMapNotChoose(extendedDataEntity);
        }
    }

    /**
     * When the helper returns an empty map, no activity in this group requires mapping, so every
     * row is skipped without any query.
     */
    private void checkIfFieldMapNotChoose(ExtendedDataEntity extendedDataEntity) {
        DynamicObject payRollGrpDyObj = extendedDataEntity.getDataEntity();
        DynamicObjectCollection entryEntities = payRollGrpDyObj.getDynamicObjectCollection("entryentity");
        Map<String, Boolean> payRollActIsMustFieldMapRel = HPDICloudCollaHelper.getInstance().getPayRollActGrpIsMustFieldMap(entryEntities);
        if (!CollectionUtils.isEmpty(payRollActIsMustFieldMapRel)){
            for (DynamicObject entryEntity : entryEntities) {
                validateFieldMapNotChoose(payRollActIsMustFieldMapRel, extendedDataEntity, entryEntity);
            }
        }
    }

    private void validateFieldMapNotChoose(Map<String, Boolean> payRollActIsMustFieldMapRel, ExtendedDataEntity extendedDataEntity,
                                           DynamicObject entryEntity) {
        //该协作活动无需字段映射时，直接跳过
        DynamicObject payRollActDyobj = entryEntity.getDynamicObject("payrollact");
        // Lookup is by the activity id as a string; an id absent from the map defaults to false
        // and is treated as not requiring mapping.
        if (!payRollActIsMustFieldMapRel.getOrDefault(payRollActDyobj.getString("id"), false)){
            return;
        }
        //根据触发器信息表，查询出来必填字段映射方案 所涉及到的 表名称

        SWCDataServiceHelper triggerCollaOrm = new SWCDataServiceHelper("hsbs_triggercolla");
        // The triggers come from the activity object's own entryentity rows, not from the group's
        // rows; an activity with no trigger rows has nothing required.
        DynamicObjectCollection triggerList = payRollActDyobj.getDynamicObjectCollection("entryentity");
        if(CollectionUtils.isEmpty(triggerList)){
            return;
        }
        // Repeated trigger ids only repeat values in the "in" filter, so the query still returns
        // each trigger once.
        List<Long> triggerIds = triggerList.stream().map(tr -> tr.getDynamicObject("triggercolla").getLong("id")).collect(Collectors.toList());

        // Only ismustfieldmapping and entityobject are selected, which is enough for reading
        // entityobject.number below.
        DynamicObject[] triggerObjs = triggerCollaOrm.query("ismustfieldmapping,entityobject", new QFilter[]{new QFilter("id", "in", triggerIds)});
        if(null == triggerObjs ||  triggerObjs.length == 0){
            return;
        }

        List<String> mustMappedField = new ArrayList<>();
        for (int i = 0; i < triggerObjs.length; i++) {
            // Only the exact string "1" marks a trigger as required; any other value, including
            // null, leaves its entity out of the check.
            if ("1".equals(triggerObjs[i].getString("ismustfieldmapping"))) {
                mustMappedField.add(triggerObjs[i].getString("entityobject.number"));
            }
        }

        // Mapped entity numbers from all sub-entry rows of this entry are pooled, so an entity
        // chosen in any one sub-entry satisfies the requirement.
        List<String> isMappedField = new ArrayList<>(10);
        DynamicObjectCollection fieldMapEntryEntity = entryEntity.getDynamicObjectCollection("subentryentity");
        if (!CollectionUtils.isEmpty(fieldMapEntryEntity)) {
            List<DynamicObjectCollection> collect = fieldMapEntryEntity.stream().map(fieldEntry -> fieldEntry.getDynamicObjectCollection("actgfieldmapobj")).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(collect)){
                for (DynamicObjectCollection row : collect) {
                    if(CollectionUtils.isEmpty(row)){
                        continue;
                    }
                    // Each element of the multi-value field actgfieldmapobj contributes the number
                    // of its referenced base data through fbasedataid.number.
                    isMappedField.addAll(row.stream().map(objs -> objs.getString("fbasedataid.number")).collect(Collectors.toList()));
                }
            }

        }
        List<String> msgStr = new ArrayList<>(10);
        for (String field : mustMappedField) {
            if(!isMappedField.contains(field)){
                // The required entity number is used directly as the metadata key to get the
                // display name shown to the user.
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(field);
                msgStr.add(dataEntityType.getDisplayName().toString());
            }
        }
        if(!CollectionUtils.isEmpty(msgStr)){
            // With missing entities named A and B, the join gives A”、“B, and since the template
            // already quotes {1}, the message reads “A”、“B”.
            String join = String.join("”、“", msgStr);
            addFatalErrorMessage(extendedDataEntity, MessageFormat.format(ResManager
                            .loadKDString("字段取值设置面板的“{0}”中的“{1}”未选择字段映射方案，无法保存。",
                                    "PayRollActGrpValidator_1", "swc-hpdi-opplugin"),
                    payRollActDyobj.getString("name"), join));
        }
    }
}
