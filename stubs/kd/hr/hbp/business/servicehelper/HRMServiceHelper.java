/* Stand-in for the host platform: calls into other HR apps, answered by the handler a caller registered. */
package kd.hr.hbp.business.servicehelper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class HRMServiceHelper {
    private static final Map<String, Function<Object[], Object>> HANDLERS = new HashMap<>();

    public static void register(String app, String service, String method, Function<Object[], Object> handler) {
        HANDLERS.put(app + "/" + service + "/" + method, handler);
    }

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        return HANDLERS.get(app + "/" + service + "/" + method).apply(args);
    }
}
