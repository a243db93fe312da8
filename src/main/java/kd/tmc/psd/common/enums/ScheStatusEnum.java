/*
 * Schedule bills move from the noschedule value to the yetschedule value, which are stored in
 * schedulstatus.
 */
package kd.tmc.psd.common.enums;

/**
 * 排程状态
 */
public enum ScheStatusEnum {
    NOSCHEDULE("noschedule"),
    YETSCHEDULE("yetschedule");

    private final String value;

    ScheStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
