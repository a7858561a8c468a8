/*
 * Stand-in for the platform's sharding hint condition: does nothing.
 */
package kd.bos.xdb.hint;

import kd.bos.xdb.sharding.sql.FilterType;

public class HintCondition {

    public HintCondition(String field, FilterType filterType, Object value) {
    }
}
