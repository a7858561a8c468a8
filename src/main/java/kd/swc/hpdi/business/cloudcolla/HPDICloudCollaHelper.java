/*
 * Cloud-collaboration lookups. For the entries of a pay-roll activity group it tells, per payroll
 * activity id, whether any of the activity's triggers must be field-mapped (ismustfieldmapping
 * "1" in hsbs_triggercolla); the triggers of all entries are read in one query.
 */
package kd.swc.hpdi.business.cloudcolla;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @Description 云协作帮助类
 */
public class HPDICloudCollaHelper {

    private static final HPDICloudCollaHelper INSTANCE = new HPDICloudCollaHelper();

    public static HPDICloudCollaHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 核算活动组分录中的协作活动是否需要字段映射
     * @param entryEntities 核算活动组分录
     * @return 协作活动ID -> 是否需要字段映射
     */
    public Map<String, Boolean> getPayRollActGrpIsMustFieldMap(DynamicObjectCollection entryEntities) {
        Set<Long> triggerIds = new HashSet<>(16);
        for (DynamicObject entryEntity : entryEntities) {
            for (DynamicObject trigger : entryEntity.getDynamicObjectCollection("payrollact.entryentity")) {
                triggerIds.add(trigger.getLong("triggercolla.id"));
            }
        }
        Set<Long> mustMapTriggerIds = new HashSet<>(16);
        DynamicObject[] triggerObjs = new SWCDataServiceHelper("hsbs_triggercolla").query("id",
                new QFilter[]{new QFilter("id", "in", triggerIds), new QFilter("ismustfieldmapping", "=", "1")});
        for (DynamicObject triggerObj : triggerObjs) {
            mustMapTriggerIds.add(triggerObj.getLong("id"));
        }
        Map<String, Boolean> result = new HashMap<>(16);
        for (DynamicObject entryEntity : entryEntities) {
            boolean isMustFieldMap = entryEntity.getDynamicObjectCollection("payrollact.entryentity").stream()
                    .anyMatch(trigger -> mustMapTriggerIds.contains(trigger.getLong("triggercolla.id")));
            result.put(entryEntity.getString("payrollact.id"), isMustFieldMap);
        }
        return result;
    }
}
