/*
 * Runs before a task-rule operation's transaction and disables the policies linked to the selected
 * rules. The operation rows are history rows, and each row's boid points to a business record. The
 * code queries the current versions of those records and collects their policy ids through
 * TaskRuleHelper. It then disables those policies, and if that fails it throws, which stops the
 * operation.
 */
package kd.swc.hpdi.opplugin.web.msgreceive;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hpdi.business.basedata.TaskRuleHelper;
import kd.swc.hpdi.common.entity.ResponseDTO;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class TaskRuleDisableOtherRuleEnginChangeOp extends AbstractOperationServicePlugIn {

    private static final Log LOGGER = LogFactory.getLog(TaskRuleDisableOtherRuleEnginChangeOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("boid");
        fieldKeys.add("iscurrentversion");
        fieldKeys.add("number");
        fieldKeys.add("name");
        fieldKeys.add("policy");
        fieldKeys.add("enable");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] historyDatas = e.getDataEntities();
        List<Long> ids = getCurrentPageDynamicObjects(historyDatas);
        // A null or empty list, caused by no rows or no policies, skips the disable call entirely.
        if (!CollectionUtils.isEmpty(ids)) {
            ResponseDTO<Boolean> response = handlerPolicyData(ids);

            if (!response.isSuccess()) {
                LOGGER.error("TaskRuleDisableOtherRuleEnginChangeOp error.:{}",response.getErrorMsg());
                // The caller sees only the default error code, while the detailed reason goes to
                // the log.
                throw new KDBizException(TaskRuleHelper.getDefaultErrorCode(), new Object[0]);
            }
        }
    }

    //从历史表单获取当前业务表单数据
    private List<Long> getCurrentPageDynamicObjects(DynamicObject[] historyDatas){
        // The method returns null rather than an empty list here, which the
        // CollectionUtils.isEmpty check in the caller accepts.
        if(historyDatas==null || historyDatas.length==0){
            return null;
        }
        //业务表单主键ID
        List<Long> boIds = new ArrayList<>(10);
        //获取历史表单主键，查询表单数据
        for(int i=0;i<historyDatas.length;i++) {
            DynamicObject hisDatas = historyDatas[i];
            //业务表单主键ID
            long id = hisDatas.getLong("boid");
            // Rows whose boid is 0 are left out. If every row is 0, the query below still runs
            // with an empty id list.
            if(id!=0) {
                boIds.add(id);
            }
        }

        // The form to query is the entity's extend name, with hpdi_taskrule used when that name is
        // empty.
        String formId =  this.billEntityType.getExtendName();
        if(StringUtils.isEmpty(formId)){
            formId = "hpdi_taskrule";
        }

        SWCDataServiceHelper taskRuleOrm
                = new SWCDataServiceHelper(formId);
        QFilter idFilter =  new QFilter("id", "in", boIds);
        //构造当前版本过滤器
        QFilter currentVersionFilter  = BaseDataHisHelper.getHisCurrFilter();
        DynamicObject[] taskRuleObject = taskRuleOrm.query(
                "id,name,number,policy",
                new QFilter[] {idFilter,currentVersionFilter});

        return TaskRuleHelper.getAllPolicyIds(taskRuleObject);
    }


    private ResponseDTO<Boolean> handlerPolicyData(List<Long> ids){
       // The second argument is always null in this plugin.
       return  TaskRuleHelper.disableHrPolicys(ids,null);
    }


}
