/* Stand-in for the host platform: one region of the app cache. */
package kd.hr.hbp.common.cache;

public interface IHRAppCache {
    void put(String key, Object value);

    Object get(String key);

    void remove(String key);
}
