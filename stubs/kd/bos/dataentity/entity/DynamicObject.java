/*
 * Stand-in for the platform's data row: a map of property to value that belongs to one entity.
 * Reads take a dotted path ("org.id" is the id of the object in "org"); an unset value reads as
 * null, 0 or false, and an unset collection reads as a new empty one that is kept.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;

    // The entity name is kept rather than the type object, so a row survives serialization.
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.entityName = type.getName();
    }

    public MainEntityType getDataEntityType() {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    public MainEntityType getDynamicObjectType() {
        return getDataEntityType();
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object ref = values.get(path.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(path.substring(dot + 1)) : null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : "1".equals(value) || "true".equals(value);
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        int dot = path.lastIndexOf('.');
        DynamicObject owner = dot < 0 ? this : getDynamicObject(path.substring(0, dot));
        if (owner == null) {
            return new DynamicObjectCollection();
        }
        String name = path.substring(dot + 1);
        DynamicObjectCollection rows = (DynamicObjectCollection) owner.values.get(name);
        if (rows == null) {
            rows = new DynamicObjectCollection();
            owner.values.put(name, rows);
        }
        return rows;
    }
}
