/*
 * Stand-in for the platform's entity type: the row type with a display name. This stand-in has
 * no extended entities and no apps, so the extend name is empty and the app id is null.
 */
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.LocaleString;

public class MainEntityType extends DynamicObjectType {
    private final LocaleString displayName;

    public MainEntityType(String name, String displayName, Map<String, String> properties) {
        super(name, properties);
        this.displayName = new LocaleString(displayName);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getExtendName() {
        return "";
    }

    public String getAppId() {
        return null;
    }
}
