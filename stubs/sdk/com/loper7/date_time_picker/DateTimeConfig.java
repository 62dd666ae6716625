/*
 * Stand-in for the loper7 date-time-picker's com.loper7.date_time_picker.DateTimeConfig (not served
 * by any registry); not the library. The field types that CardDatePickerDialog.Builder.setDisplayType takes.
 */
package com.loper7.date_time_picker;

/**
 * 日期时间字段类型。
 */
public final class DateTimeConfig {
    public static final int YEAR = 0;
    public static final int MONTH = 1;
    public static final int DAY = 2;
    public static final int HOUR = 3;
    public static final int MIN = 4;
    public static final int SECOND = 5;

    private DateTimeConfig() {
    }
}
