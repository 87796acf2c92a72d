/*
 * Change source of a charge record, each constant carrying the string stored in changesource;
 * MANUAL_ENTRY stores "1".
 */
package kd.hrmp.hrpi.common.enums;

/**
 * @description 负责人变动来源
 */
public enum ChangeSourceEnum {
    MANUAL_ENTRY("1");

    private final String value;

    ChangeSourceEnum(String value) {
        this.value = value;
    }

    /**
     * @return 存储的值
     */
    public String getValue() {
        return value;
    }
}
