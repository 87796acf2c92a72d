/* Stand-in for the host platform: org permissions, from the org ids a caller granted a user; a user with no grant has all orgs. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    private static final Map<Long, List<Long>> GRANTS = new HashMap<>();

    public static void grant(long userId, List<Long> orgIds) {
        GRANTS.put(userId, orgIds);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
                                                  String permItemId, boolean includeSub) {
        List<Long> orgIds = GRANTS.get(userId);
        return new HasPermOrgResult(orgIds == null, orgIds == null ? new ArrayList<>() : orgIds);
    }
}
