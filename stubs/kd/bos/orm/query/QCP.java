/* Stand-in for the host platform: the compare codes of a query filter. */
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String in = "in";
    public static final String not_in = "not in";
    public static final String less_equals = "<=";
    public static final String large_equals = ">=";
}
