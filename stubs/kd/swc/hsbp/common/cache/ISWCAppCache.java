/*
 * Stand-in for the salary base layer's application cache of one region.
 */
package kd.swc.hsbp.common.cache;

public interface ISWCAppCache {

    <T> T get(String key, Class<T> type);

    void put(String key, Object value);
}
