/*
 * Stand-in for the salary base layer's data helper of one entity, on the in-memory store. The
 * field list of a query is not narrowed: whole rows come back.
 */
package kd.swc.hsbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class SWCDataServiceHelper {
    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return DataStore.query(entityName, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return DataStore.load(entityName, pks);
    }

    public void update(DynamicObject[] rows) {
        DataStore.save(rows);
    }

    public void save(DynamicObject[] rows) {
        DataStore.save(rows);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }
}
