/* Stand-in for the host platform: date patterns. */
package kd.hr.hbp.common.util;

public enum DatePattern {
    YYYY_MM_DD("yyyy-MM-dd");

    private final String value;

    DatePattern(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
