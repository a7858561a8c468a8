/*
 * Shared steps of the operation tests: an empty store before each test, rows made from field
 * pairs, and operations run through OperationServiceHelper.executeOperate as the platform does.
 */
package kd.swc.hpdi.opplugin;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.OperationResult;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public abstract class OperationTestBase {

    @BeforeEach
    void clearStore() {
        DataStore.clear();
    }

    /** A row of the entity with the given id and field pairs (name, value, name, value, ...). */
    protected static DynamicObject row(String entity, long id, Object... fields) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        row.set("id", id);
        return with(row, fields);
    }

    /** Sets the field pairs (name, value, ...) on the row. */
    protected static DynamicObject with(DynamicObject row, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            row.set((String) fields[i], fields[i + 1]);
        }
        return row;
    }

    protected static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        Collections.addAll(collection, rows);
        return collection;
    }

    protected static DynamicObject store(DynamicObject row) {
        DataStore.save(new DynamicObject[]{row});
        return row;
    }

    protected static DynamicObject stored(String entity, long id) {
        DynamicObject[] found = DataStore.load(entity, new Object[]{id});
        return found.length == 0 ? null : found[0];
    }

    protected static OperateOption option(String... nameValues) {
        OperateOption option = OperateOption.create();
        for (int i = 0; i < nameValues.length; i += 2) {
            option.setVariableValue(nameValues[i], nameValues[i + 1]);
        }
        return option;
    }

    protected static OperationResult run(String key, String entity, OperateOption option, DynamicObject... rows) {
        return OperationServiceHelper.executeOperate(key, entity, rows, option);
    }
}
