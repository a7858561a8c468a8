/*
 * Handles the submit operation of a business-data report bill. It adds the fields that
 * BizDataHelper requires to the loaded properties and registers BizDataBillSubmitValidator. In
 * beginOperationTransaction it finds the bills' entry rows whose data approval status is "1". It
 * then resets their status and approval description to blank so those rows go through approval
 * again.
 */
package kd.swc.hpdi.opplugin.bizdata;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hpdi.common.constants.BizDataBillConstants;
import kd.swc.hpdi.opplugin.validator.bizdata.BizDataBillSubmitValidator;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @Description 业务数据提报申请单的提交操作
 */
public final class BizDataBillSubmitOp extends AbstractOperationServicePlugIn implements BizDataBillConstants{

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // BizDataHelper decides which extra fields are loaded; the transaction step below reads
        // only "id" from the bills.
        BizDataHelper.addFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new BizDataBillSubmitValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {

        DynamicObject[] dataEntities = args.getDataEntities();
        // A null or empty batch leaves every entry row untouched.
        if (dataEntities == null || dataEntities.length == 0)
            return;

        // Collects the bill ids, for example bills 10 and 11 give [10, 11]. The query below
        // matches entry rows through their "bizdatabillid".
        List<Long> billIds = Arrays.stream(dataEntities).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // 提报申请单ID为
        QFilter billIdFilter = new QFilter("bizdatabillid", "in",  billIds);
        // 提报数据的状态是“审批不通过”
        QFilter notPassFilter = new QFilter("dataapprovestatus", "=", "1");

        SWCDataServiceHelper entHelper = HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER;
        // Loads only the three fields it will change or needs for the update, not full entry rows.
        DynamicObject[] entArr = entHelper.query("id,dataapprovestatus,approvedesc", new QFilter[]{billIdFilter, notPassFilter});
        if (entArr == null || entArr.length == 0) {
            // No rejected rows means nothing to reset and no update call.
            return;
        }
        for(DynamicObject ent : entArr) {
            // Both fields are set to a single space, which marks the row as having no approval
            // result yet.
            ent.set("dataapprovestatus", " ");
            ent.set("approvedesc", " ");
        }
        // Writes all reset rows in one batch through the same helper that queried them.
        entHelper.update(entArr);
    }

}
