/*
 * Creates the collaboration tasks of a received message, on its own pool of daemon threads. The
 * task rules that serve the message are the audited, enabled, current rules whose message
 * subscriber has the message's subscription number. Each rule gives one task, which is saved
 * through the task centre's own save operation. The message then records the outcome: "B" when
 * the tasks were created, "C" with the reason when there is no rule or the save failed.
 */
package kd.swc.hpdi.business.msgreceive;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.swc.hpdi.common.entity.CollaResultEntity;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @Description 根据消息异步生成协作任务
 */
public class TaskCenterCreateAsyncHelper {

    /**
     * There is one shared instance, so every caller uses the same thread pool.
     */
    private static final TaskCenterCreateAsyncHelper INSTANCE = new TaskCenterCreateAsyncHelper();

    private static final String TASK_CENTER_ENTITY = "hpdi_taskcenter";

    /**
     * At most four tasks are created at once, and further messages wait in the pool's queue. The
     * threads are daemons, so pending work does not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "colla-task-create");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskCenterCreateAsyncHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 根据消息生成协作任务
     * @param msg 消息接收记录
     * @return 生成结果
     */
    public Future<CollaResultEntity<String>> createTaskByMsg(DynamicObject msg) {
        // The call returns at once. The message object is changed and updated later, on a pool
        // thread. Any exception from createTask comes out of Future.get wrapped in an
        // ExecutionException.
        return executor.submit(() -> createTask(msg));
    }

    /**
     * The method has two ways to fail: no matching rule, or a failed save. Both only set errorMsg,
     * and every path then writes the status back to the message.
     */
    private CollaResultEntity<String> createTask(DynamicObject msg) {
        // 当前版本、已启用、已审核且消息订阅匹配的任务规则
        DynamicObject[] taskRules = new SWCDataServiceHelper("hpdi_taskrule").query("id,number,createorg,flowtype,collaapp,entryentity",
                new QFilter[]{BaseDataHisHelper.getHisCurrFilter(), new QFilter("enable", "=", "1"), new QFilter("status", "=", "C"),
                        new QFilter("msgsubscriber.number", "=", msg.getString("msgsubno"))});
        // A null errorMsg stands for success all the way to the returned result.
        String errorMsg = null;
        if (taskRules.length == 0) {
            errorMsg = ResManager.loadKDString("消息订阅“{0}”没有可用的任务规则，无法生成协作任务。", "TaskCenterCreateAsyncHelper_0",
                    "swc-hpdi-business", msg.getString("msgsubno"));
        } else {
            // Each rule gives one task, and all the tasks go through a single save call, so they
            // succeed or fail together as one operation. The errors of a failed save are joined
            // with newlines.
            DynamicObject[] taskCenters = Arrays.stream(taskRules).map(rule -> buildTaskCenter(msg, rule)).toArray(DynamicObject[]::new);
            OperationResult result = OperationServiceHelper.executeOperate("save", TASK_CENTER_ENTITY, taskCenters, OperateOption.create());
            if (!result.isSuccess()) {
                errorMsg = String.join("\n", result.getAllErrorInfo());
            }
        }
        // The status is B on success and C on failure. errormsg is written only on failure, so on
        // success any value it already held stays.
        msg.set("taskcreatestatus", errorMsg == null ? "B" : "C");
        if (errorMsg != null) {
            msg.set("errormsg", errorMsg);
        }
        // The helper is built from the message's own entity name, so the update goes to whatever
        // entity the message came from.
        new SWCDataServiceHelper(msg.getDataEntityType().getName()).update(new DynamicObject[]{msg});
        return new CollaResultEntity<>(errorMsg == null, errorMsg);
    }

    private DynamicObject buildTaskCenter(DynamicObject msg, DynamicObject taskRule) {
        DynamicObject taskCenter = new SWCDataServiceHelper(TASK_CENTER_ENTITY).generateEmptyDynamicObject();
        // The number joins the two numbers with an underscore: message M1 and rule R2 give
        // "M1_R2".
        taskCenter.set("number", msg.getString("number") + "_" + taskRule.getString("number"));
        taskCenter.set("org", taskRule.get("createorg"));
        taskCenter.set("taskrule", taskRule);
        taskCenter.set("orgmsgrecvcenter", msg);
        taskCenter.set("flowtype", taskRule.get("flowtype"));
        taskCenter.set("collaapp", taskRule.get("collaapp"));
        taskCenter.set("enable", "1");
        // The task and each of its entries start with execute status A.
        taskCenter.set("taskexecutestatus", "A");
        DynamicObjectCollection taskEntries = taskCenter.getDynamicObjectCollection("entryentity");
        // Each rule entry gives one task entry, which copies the rule's collarule and
        // collaruleclass.
        for (DynamicObject ruleEntry : taskRule.getDynamicObjectCollection("entryentity")) {
            DynamicObject taskEntry = new DynamicObject(EntityMetadataCache.getDataEntityType(TASK_CENTER_ENTITY + ".entryentity"));
            taskEntry.set("collarule", ruleEntry.get("collarule"));
            taskEntry.set("collaruleclass", ruleEntry.get("collaruleclass"));
            taskEntry.set("taskexecutestatusent", "A");
            taskEntries.add(taskEntry);
        }
        return taskCenter;
    }
}
