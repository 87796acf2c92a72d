/* Stand-in for the host platform: copies one data entity's properties onto another. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {
    /** Copies every property but id. */
    public static void copy(DynamicObject from, DynamicObject to) {
        from.getValues().forEach((name, value) -> {
            if (!"id".equals(name)) {
                to.set(name, value);
            }
        });
    }
}
