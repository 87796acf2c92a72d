/* Stand-in for the host platform: the app cache, kept in memory, one region a name. */
package kd.hr.hbp.common.cache;

import java.util.HashMap;
import java.util.Map;

public class HRAppCache {
    private static final Map<String, IHRAppCache> REGIONS = new HashMap<>();

    public static IHRAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, key -> new Region());
    }

    private static class Region implements IHRAppCache {
        private final Map<String, Object> values = new HashMap<>();

        public void put(String key, Object value) {
            values.put(key, value);
        }

        public Object get(String key) {
            return values.get(key);
        }

        public void remove(String key) {
            values.remove(key);
        }
    }
}
