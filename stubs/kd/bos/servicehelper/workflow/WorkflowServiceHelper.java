/*
 * Stand-in for the platform's workflow prediction: the predicted path of an entity's bills is the
 * stored wf_node rows (entitynumber, nodeid) of that entity, in id order, one map {nodeId} each.
 */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class WorkflowServiceHelper {

    public static List<Map<String, Object>> getAddressAndPreCompute(String operationKey, String entityNumber, String billId) {
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (DynamicObject node : DataStore.query("wf_node", new QFilter("entitynumber", "=", entityNumber).toArray())) {
            Map<String, Object> nodeMap = new HashMap<>();
            nodeMap.put("nodeId", node.get("nodeid"));
            nodes.add(nodeMap);
        }
        return nodes;
    }
}
