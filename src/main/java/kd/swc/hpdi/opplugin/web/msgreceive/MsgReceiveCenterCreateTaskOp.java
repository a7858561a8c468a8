/*
 * Processes message-receive records in one operation. It loads the fields the task creation needs,
 * adds a validator, and resets each record's task status and error text inside the transaction.
 * After the transaction it starts one asynchronous task creation per record through
 * TaskCenterCreateAsyncHelper. The operation returns only after it has waited on those futures.
 */
package kd.swc.hpdi.opplugin.web.msgreceive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hpdi.business.msgreceive.TaskCenterCreateAsyncHelper;
import kd.swc.hpdi.common.entity.CollaResultEntity;
import kd.swc.hpdi.opplugin.validator.MsgReceiveCenterCreateTaskAddValidator;

public class MsgReceiveCenterCreateTaskOp extends AbstractOperationServicePlugIn {
    private static final Log LOGGER = LogFactory.getLog(MsgReceiveCenterCreateTaskOp.class);
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Only fields added here are loaded on the data entities that reach the later hooks and
        // the async helper, so a field the helper reads must be listed.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("taskcreatestatus");
        fieldKeys.add("number");
        fieldKeys.add("msgfailmsg");
        fieldKeys.add("msgcloud");
        fieldKeys.add("msgapp");
        fieldKeys.add("msgbusinesstype");
        fieldKeys.add("msgaction");
        fieldKeys.add("sendtime");
        fieldKeys.add("sender");
        fieldKeys.add("msgsubno");
        fieldKeys.add("errormsg");
        fieldKeys.add("msgcenterbo");
        fieldKeys.add("msgcontent");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args){
        args.addValidator(new MsgReceiveCenterCreateTaskAddValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] entities = e.getDataEntities();
        for(DynamicObject entity:entities){
            // Every record starts over at status A with an empty error text, so a record run again
            // does not keep the message from an earlier attempt.
            entity.set("taskcreatestatus", "A");
            entity.set("errormsg", "");
        }
    }


    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] msgDatas = e.getDataEntities();
        // Each record is paired with its own future, so the wait below covers every task started
        // in the loop above.
        Map<DynamicObject, Future<CollaResultEntity<String>>> resultMap = new HashMap<>(msgDatas.length);
        for(DynamicObject msgData : msgDatas) {
            Future<CollaResultEntity<String>> result =
                    TaskCenterCreateAsyncHelper.getInstance().createTaskByMsg(msgData);
            resultMap.put(msgData, result);
        }

        // The futures are awaited in map order and their results are discarded. A task that threw
        // is logged and the wait goes on with the next one; an interrupt keeps its flag and ends
        // the wait. The operation finishes normally either way.
        for(Map.Entry<DynamicObject, Future<CollaResultEntity<String>>> entry : resultMap.entrySet()) {
            try {
                // 会等待线程全部返回
                entry.getValue().get();
            } catch (InterruptedException | ExecutionException ex) {
                LOGGER.error("[colla]MsgReceiveCenterCreateTaskOp afterExecuteOperationTransaction error", ex);
                if (ex instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

}
