/*
 * Stand-in for the platform's call to another cloud's service. Only the shared service centre's
 * task query is served, answered from the stored ssc_task rows (billid, entitynumber, pooltype);
 * any other service throws.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Unlike the platform, which dispatches the call to the named service of another cloud, this stub
 * answers from the in-memory store; a bill with no matching ssc_task rows gets an empty taskList,
 * and each task map holds only poolType.
 */
public class DispatchServiceHelper {

    @SuppressWarnings("unchecked")
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        if (!"ssc".equals(cloudId) || !"task".equals(appId) || !"ITaskService".equals(serviceName)
                || !"taskQueryByBillId".equals(methodName)) {
            throw new UnsupportedOperationException(cloudId + "." + appId + "." + serviceName + "." + methodName);
        }
        List<Map<String, Object>> billTaskMapList = new ArrayList<>();
        for (Map<String, Object> bill : (List<Map<String, Object>>) ((Map<String, Object>) params[0]).get("list")) {
            List<Map<String, Object>> taskList = new ArrayList<>();
            for (DynamicObject task : DataStore.query("ssc_task", new QFilter[]{new QFilter("billid", "=", bill.get("billId")),
                    new QFilter("entitynumber", "=", bill.get("entityNumber"))})) {
                Map<String, Object> taskMap = new HashMap<>();
                taskMap.put("poolType", task.getString("pooltype"));
                taskList.add(taskMap);
            }
            Map<String, Object> billTaskMap = new HashMap<>();
            billTaskMap.put("billId", bill.get("billId"));
            billTaskMap.put("taskList", taskList);
            billTaskMapList.add(billTaskMap);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("billTaskMapList", billTaskMapList);
        Map<String, Object> result = new HashMap<>();
        result.put("success", "true");
        result.put("data", data);
        return result;
    }
}
