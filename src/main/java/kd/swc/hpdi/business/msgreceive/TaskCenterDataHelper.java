/*
 * Reads the collaboration tasks of one task-centre entity.
 */
package kd.swc.hpdi.business.msgreceive;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

/**
 * @Description 协作任务数据帮助类
 */
public class TaskCenterDataHelper {

    /**
     * The helper is bound to the entity name passed to the constructor, so one instance reads only
     * that task-centre entity.
     */
    private final SWCDataServiceHelper taskCenterHelper;

    public TaskCenterDataHelper(String entityName) {
        this.taskCenterHelper = new SWCDataServiceHelper(entityName);
    }

    /**
     * 查询消息接收记录生成的协作任务
     * @param msgReceiveIds 消息接收记录ID
     * @return 协作任务
     */
    public DynamicObject[] getTaskCenterByMsgReceiveIds(List<Long> msgReceiveIds) {
        // The query selects the properties that SWCHisBaseDataHelper lists for the entity and
        // keeps the tasks whose orgmsgrecvcenter id is in the list. That is the link that
        // TaskCenterCreateAsyncHelper sets on each task.
        return taskCenterHelper.query(SWCHisBaseDataHelper.getSelectProperties(taskCenterHelper.getEntityName()),
                new QFilter("orgmsgrecvcenter.id", "in", msgReceiveIds).toArray());
    }
}
