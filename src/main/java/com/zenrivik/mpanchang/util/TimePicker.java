/*
 * Builds one horizontal row of NumberPicker wheels from the given start values; the getters read
 * whatever each wheel shows at the moment, so a caller reads them when the user confirms.
 */
package com.zenrivik.mpanchang.util;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * A time picker with seconds: three wheels for hour (0-23), minute and second. In the 12-hour
 * view the hour wheel shows 12, 1 ... 11 with AM or PM; the value is still 0-23.
 */
public class TimePicker extends LinearLayout {

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;

    public TimePicker(Context context, int hour, int minute, int second, boolean is24HourView) {
        super(context);
        setOrientation(HORIZONTAL);
        hourPicker = addWheel(context, 23, hour);
        minutePicker = addWheel(context, 59, minute);
        secondPicker = addWheel(context, 59, second);
        if (!is24HourView) {
            // Set after addWheel, so this formatter replaces the two-digit one on the hour wheel:
            // 0 shows "12 AM", 13 shows "1 PM".
            hourPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return (value % 12 == 0 ? 12 : value % 12) + (value < 12 ? " AM" : " PM");
                }
            });
        }
    }

    private NumberPicker addWheel(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        // The range is set before the value, so the start value is taken within 0 to max.
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                return AppUtils.toTwoDigits(v);
            }
        });
        // Wheels are added in call order, so hour, minute and second run left to right.
        addView(picker);
        return picker;
    }

    public int getHour() {
        return hourPicker.getValue();
    }

    public int getMinute() {
        return minutePicker.getValue();
    }

    public int getSecond() {
        return secondPicker.getValue();
    }
}
