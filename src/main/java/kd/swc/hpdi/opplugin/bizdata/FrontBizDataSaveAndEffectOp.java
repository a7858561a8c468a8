/*
 * Carries out "submit and take effect" on business-data report bills from the maintenance screen.
 * Before the transaction, beginOperationTransaction reads the "isSubmitAndEffectSuccess" option.
 * When that option is "false" it empties the entity list; otherwise it marks each bill as status
 * "C" with the current audit date, both in memory and in the stored bill rows. After the
 * transaction, afterExecuteOperationTransaction hands each bill to BizDataHelper.submissionDo,
 * then to transSalary: an asynchronous, batched push of the bill's business data to payroll, with
 * each batch committed in its own transaction.
 */
package kd.swc.hpdi.opplugin.bizdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.bizdata.enums.OperateStep;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hpdi.business.service.AddTransSalaryService;
import kd.swc.hpdi.business.service.UpdateTransSalaryService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;
import kd.swc.hsbp.common.util.SWCArrayUtils;

/**
 * 提报业务数据 - 业务数据维护界面处理 - 提交并生效
 */
public class FrontBizDataSaveAndEffectOp extends AbstractOperationServicePlugIn{
    private static final Log logger = LogFactory.getLog(FrontBizDataSaveAndEffectOp.class);
    private Map<DynamicObject,List<DynamicObject>> objsMap = new HashMap<>(16);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Widens the loaded field list with the fields BizDataHelper needs, so later steps can
        // read them from the entities.
        List<String> fieldKeys = e.getFieldKeys();
        BizDataHelper.addFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // 成功提交后再处理审批状态字段
        String isSubmitAndEffectSuccess = this.getOption().getVariableValue("isSubmitAndEffectSuccess","true");
        if ("false".equals(isSubmitAndEffectSuccess)) {
            // Replacing the entities with an empty array leaves nothing for the later stages of
            // the operation, including afterExecuteOperationTransaction, to process.
            args.setDataEntities(new DynamicObject[0]);
            return;
        }

        DynamicObject[] dataEntities = args.getDataEntities();
        if (null == dataEntities) return;

        List<Long> pkIdList = new ArrayList<>(dataEntities.length);
        // One timestamp is shared by every bill in the batch, so all of them get the same audit
        // date.
        Date currentDate = new Date();
        for (DynamicObject dataEntity : dataEntities) {
            pkIdList.add(dataEntity.getLong("id"));
            // Setting the fields on the operation's own entities keeps them consistent with the
            // stored rows updated below.
            dataEntity.set("billstatus", "C");
            dataEntity.set("auditdate", currentDate);
        }
        SWCDataServiceHelper bizDataBillHelper = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER;
        QFilter filter = new QFilter("id", "in", pkIdList);
        // Reloads only id, billstatus and auditdate from storage, so the update writes just these
        // two fields.
        DynamicObject[] bizDataBillArr = bizDataBillHelper.query("id,billstatus,auditdate", new QFilter[]{filter});
        for (DynamicObject bizDataBillDy : bizDataBillArr) {
            bizDataBillDy.set("billstatus", "C");
            bizDataBillDy.set("auditdate", currentDate);
        }
        // If none of the ids is found in storage, the update is skipped.
        if (SWCArrayUtils.isEmpty(bizDataBillArr)) return;
        bizDataBillHelper.update(bizDataBillArr);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {

    }

    /**
     * 保存并生效后处理业务数据
     * @param args
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Each bill is handled separately, with one log line per bill number before submissionDo
        // and transSalary run.
        for (DynamicObject dataEntity : dataEntities) {
            logger.info("FrontBizDataSaveAndEffectOp-endOperationTransaction billNo is:{}",dataEntity.getString("billno"));
            BizDataHelper.submissionDo(dataEntity);
            transSalary(dataEntity);
        }
    }
    /**
     * 通过applyno过滤查询提报数据记录
     * 异步 + 分批处理，每批开启新的事务
     * @param dataEntity
     */
    private void transSalary(DynamicObject dataEntity) {
        // The work runs on the business-data thread pool, so the calling thread returns before any
        // data is pushed, and exceptions stay inside the task.
        SWCThreadPoolFactory.getBizdataSyncThreadpool().execute(() -> {
            String applyno = dataEntity.getString("billno");
            QFilter applynoFilter = new QFilter("applyno", "=", applyno);
            SWCDataServiceHelper bizdataHelper = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER;
            // The first query loads only ids, which keeps it light; full rows are loaded per batch
            // below.
            DynamicObject[] entryEntityIdArr = bizdataHelper.query("id,bizdatarecord.id", applynoFilter.toArray());
            logger.info("FrontBizDataSaveAndEffectOp-afterExecuteOperationTransaction-transSalary billNo is:{} objs.size:{}",
                    dataEntity.getString("billno"), entryEntityIdArr.length);

            // splitBizData splits the id rows into batches, and each batch is then loaded and
            // pushed separately.
            List<List<DynamicObject>> idParts = BizDataHelper.splitBizData(Arrays.asList(entryEntityIdArr));
            for (List<DynamicObject> idsTemp : idParts) {
                List<Long> ids = idsTemp.stream().map(ent -> ent.getLong("id")).collect(Collectors.toList());
                QFilter idFilter = new QFilter("id", "in", ids);
                // Loads every selectable property of the business-data entity, but only for the
                // ids in the current batch.
                DynamicObject[] objArr = bizdataHelper.query(SWCHisBaseDataHelper.getSelectProperties(bizdataHelper.getEntityName()), idFilter.toArray());

                List<DynamicObject> objsBatch = Arrays.asList(objArr);
                // TX.requiresNew gives each batch its own transaction, so a failure rolls back
                // only that batch.
                TXHandle txHandle = TX.requiresNew();
                try {
                    logger.info("FrontBizDataSaveAndEffectOp-afterExecuteOperationTransaction-transSalary-begin " +
                                    "billNo is:{} objsBatch.size:{}",
                            dataEntity.getString("billno"), objsBatch.size());
                    // Bill type "2" sends the batch through UpdateTransSalaryService; any other
                    // type goes through AddTransSalaryService. Either way the batch is committed.
                    if ("2".equals(dataEntity.getString("billtype"))) {
                        // 批量更新业务数据推送算薪
                        BizDataHelper.getTransSalaryService(UpdateTransSalaryService.class)
                                .transSalary(objsBatch, OperateStep.AUTO_TRANS_SALARY.getCode());
                        logger.info("FrontBizDataSaveAndEffectOp (UpdateTransSalaryService.class).transSalary() execution is completed");
                    } else {
                        // 批量新增业务数据推送算薪
                        BizDataHelper.getTransSalaryService(AddTransSalaryService.class).transSalary(objsBatch, OperateStep.AUTO_TRANS_SALARY.getCode());
                    }
                    // 提交此次事务
                    txHandle.commit();
                    logger.info("FrontBizDataSaveAndEffectOp-afterExecuteOperationTransaction-transSalary-end " +
                                    "billNo is:{} objsBatch.size:{}",
                            dataEntity.getString("billno"), objsBatch.size());
                } catch (Exception exception) {
                    // 标记事务回滚
                    txHandle.markRollback();
                    logger.error("FrontBizDataSaveAndEffectOp-afterExecuteOperationTransaction-error...", exception);
                } finally {
                    // 释放事务
                    txHandle.close();
                }
            }
        });
    }

}
