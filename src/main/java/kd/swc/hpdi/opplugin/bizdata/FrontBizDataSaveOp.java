/*
 * Handles the save operation of a business-data report bill from the maintenance screen. In
 * onAddValidators the bill's "entryentity" is first rebuilt from an application cache, so that it
 * holds only the rows changed on the screen. The two save validators are registered after that
 * rebuild. In endOperationTransaction the first bill's changed rows are merged into their stored
 * entry records and saved. Entries listed in the "deleteentryids" option are deleted.
 * BizDataHelper then refreshes the bill's related fields for all saved and deleted entry ids.
 */
package kd.swc.hpdi.opplugin.bizdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.bos.xdb.sharding.sql.FilterType;
import kd.swc.hpdi.business.helper.BizDataBillEntryHelper;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hpdi.common.constants.BizDataBillConstants;
import kd.swc.hpdi.opplugin.validator.bizdata.BizDataBillBaseSaveValidator;
import kd.swc.hpdi.opplugin.validator.bizdata.BizDataBillSaveValidator;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.DynamicObjectCompressUtil;

/**
 * @Description 提报业务数据 - 业务数据维护界面处理 - 保存操作
 */
public class FrontBizDataSaveOp extends AbstractOperationServicePlugIn implements BizDataBillConstants{
    private static Log logger = LogFactory.getLog(FrontBizDataSaveOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e){

        // The rebuild must come before the validators are added, so the validators check only the
        // cached changed rows.
        configChangedEntryData(e);
        e.addValidator(new BizDataBillBaseSaveValidator());
        e.addValidator(new BizDataBillSaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        BizDataHelper.addFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        // The single timestamp only tags all four log lines of one save, so they can be matched in
        // the logs.
        long currTime = System.currentTimeMillis();
        DynamicObject[] dataEntities = args.getDataEntities();
        // Only the first bill of the operation is processed.
        DynamicObject bizDataBill = dataEntities[0];

        logger.info("BizDataBillSaveValidator...begin...{}...dealBizDataBillEntryEntity",currTime);
        // 保存分录数据
        List<DynamicObject> waitSaveEntrys = dealBizDataBillEntryEntity(bizDataBill);
        logger.info("BizDataBillSaveValidator...end.....{}...dealBizDataBillEntryEntity",currTime);


        logger.info("BizDataBillSaveValidator...begin.....{}...refreshRelationData",currTime);
        // 更新分录数据之后，更新提报申请单相关字段
        List<Long> entryIds = waitSaveEntrys.stream().map(dy->dy.getLong("id")).collect(Collectors.toList());
        BizDataHelper.refreshRelationDataPart(bizDataBill,entryIds);
        logger.info("BizDataBillSaveValidator...end.......{}...refreshRelationData",currTime);
    }

    private List<DynamicObject> dealBizDataBillEntryEntity(DynamicObject bizDataBill) {

        // A bill type without an "entryentity" property produces an empty list, so nothing is
        // saved, deleted or refreshed.
        if (!bizDataBill.getDataEntityType().getProperties().containsKey("entryentity")){
            return new ArrayList<>(10);
        }

        DynamicObjectCollection entryentitys = bizDataBill.getDynamicObjectCollection("entryentity");
        if ( null == entryentitys){
            return new ArrayList<>(10);
        }

        List<Long> entryIds = entryentitys.stream().map(entry->entry.getLong("id")).collect(Collectors.toList());

        List<Long> waitDeleteEntryIds = getWaitDeleteEntryIds();
        // Adding the ids to be deleted lets one load fetch both the changed and the deleted stored
        // entries.
        entryIds.addAll(waitDeleteEntryIds);

        DynamicObject[] dbEntrys = new DynamicObject[entryIds.size()];

        // The sharding hint on "fentryid" for table t_hpdi_bizdatabillent applies only to the load
        // inside the try block. It is cleared when the block closes.
        try (ShardingHintContext ctx = ShardingHintContext.createAndSet("t_hpdi_bizdatabillent", new HintCondition("fentryid", FilterType.in_range, entryIds));
        ) {
            dbEntrys = HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.loadDynamicObjectArray(entryIds.toArray(new Long[0]));
        }

        // A duplicate id keeps the later record instead of throwing, as Collectors.toMap would
        // without the merge function.
        Map<Long,DynamicObject> dbEntryMap = Arrays.asList(dbEntrys).stream().collect(Collectors.toMap(entry->entry.getLong("id"),entry->entry,(k1,k2)->k2));

        List<DynamicObject> waitSaveEntrys = new ArrayList<>(10);
        List<DynamicObject> waitDeleteEntrys = new ArrayList<>(10);

        for (DynamicObject entry : entryentitys) {
            Long entryId = entry.getLong("id");
            DynamicObject dbEntry = dbEntryMap.get(entryId);

            // dealEntry receives the stored entry, or null when none was loaded for the id, and
            // returns the record that will be saved.
            dbEntry = BizDataBillEntryHelper.dealEntry(bizDataBill.getLong("id"),bizDataBill.getLong("bizitemgroup.id"),entry,dbEntry);

            // The bill's item group is passed so that dealDetail can fill the entry's detail data
            // from it.
            BizDataBillEntryHelper.dealDetail(entry,dbEntry,bizDataBill.getDynamicObject("bizitemgroup"));

            waitSaveEntrys.add(dbEntry);
        }

        for (Long entryId : waitDeleteEntryIds) {
            DynamicObject dbEntry = dbEntryMap.get(entryId);

            // Ids with no stored entry are skipped, so only records that exist are deleted.
            if ( dbEntry != null){
                waitDeleteEntrys.add(dbEntry);
            }
        }


        OperateOption opOption = OperateOption.create();
        // The delete id list is forwarded unchanged to the entry-level save operation through its
        // own option.
        opOption.setVariableValue("deleteentryids", getOption().getVariableValue("deleteentryids",null));

        BizDataBillEntryHelper.invokeOperation("save", opOption, waitSaveEntrys.toArray(new DynamicObject[0]));
        // The delete runs after the save, with default options.
        BizDataBillEntryHelper.invokeOperation("delete", waitDeleteEntrys.toArray(new DynamicObject[0]));

        waitSaveEntrys.addAll(waitDeleteEntrys);
        return waitSaveEntrys;
    }

    private List<Long> getWaitDeleteEntryIds() {
        List<Long> waitDeleteEntryIds = new ArrayList<>(10);
        String deleteentryidsCache = getOption().getVariableValue("deleteentryids",null);
        if ( deleteentryidsCache != null ) {

            // The option holds comma-separated ids, for example "101,102" gives [101, 102]. A part
            // that is not a number makes Long.parseLong throw NumberFormatException.
            String[] deleteentryidsCacheArr = deleteentryidsCache.split(",");

            for (String id : deleteentryidsCacheArr) {
                waitDeleteEntryIds.add(Long.parseLong(id));
            }
        }
        return waitDeleteEntryIds;
    }

    private void configChangedEntryData(AddValidatorsEventArgs eventArgs){
        if ( null == eventArgs.getDataEntities() ) return;

        List<Long> waitDeleteEntryIds = getWaitDeleteEntryIds();

        for (DynamicObject dy : eventArgs.getDataEntities()) {
            // The cache region is keyed by the bill's primary key; for example, pk 123 gives
            // "hpdi_bizdatabill_entry_changed_123".
            ISWCAppCache appCache = SWCAppCache.get(String.format(Locale.ROOT, "hpdi_bizdatabill_entry_changed_%s",dy.getPkValue()));
            Set<Long> changedEntryIds = appCache.get("changed_entry_id_collection",HashSet.class);
            // With no changed ids the entry collection is emptied, so the validators see no rows
            // and no entries are saved.
            if ( CollectionUtils.isEmpty(changedEntryIds) ) {
                dy.set("entryentity",new DynamicObjectCollection());
                continue;
            }

            final DynamicObjectCollection dyCollection = new DynamicObjectCollection();
            for (Long entryId : changedEntryIds) {
                // A row that is marked for deletion is left out even if it was also changed.
                if (waitDeleteEntryIds.contains(entryId)) continue;
                // Each changed row is cached under its entry id as a Base64-compressed object and
                // is decompressed back into a row here.
                final DynamicObject row = DynamicObjectCompressUtil.decompressFromBase64(appCache.get(String.valueOf(entryId),String.class));
                dyCollection.add(row);
            }
            dy.set("entryentity",dyCollection);
        }
    }
}
