/*
 * Stand-in for the platform's row type: the entity's name and its declared fields, as read from
 * metadata.properties by EntityMetadataCache.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final Map<String, String> properties;

    public DynamicObjectType(String name, Map<String, String> properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    /** The declared fields, by name. */
    public Map<String, String> getProperties() {
        return properties;
    }
}
