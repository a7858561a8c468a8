/*
 * Stand-in for the salary base layer's history helper: the fields that a query of an entity selects.
 */
package kd.swc.hsbp.business.servicehelper;

import kd.bos.entity.EntityMetadataCache;

public class SWCHisBaseDataHelper {

    public static String getSelectProperties(String entityName) {
        return String.join(",", EntityMetadataCache.getDataEntityType(entityName).getProperties().keySet());
    }
}
