/*
 * Stand-in for the platform's base-data query by organisation: an organisation may use the base
 * data that it created.
 */
package kd.bos.servicehelper.basedata;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static DynamicObjectCollection queryBaseData(String entityName, long orgId, QFilter filter, String selectFields) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(DataStore.query(entityName, new QFilter[]{filter, new QFilter("createorg", "=", orgId)})));
        return rows;
    }
}
