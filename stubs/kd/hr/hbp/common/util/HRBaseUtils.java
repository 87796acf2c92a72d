/* Stand-in for the host platform: the end date of a record that has no end. */
package kd.hr.hbp.common.util;

import java.util.Date;
import java.util.GregorianCalendar;

public class HRBaseUtils {
    public static Date getMaxEndDate() {
        return new GregorianCalendar(2999, 11, 31).getTime();
    }
}
