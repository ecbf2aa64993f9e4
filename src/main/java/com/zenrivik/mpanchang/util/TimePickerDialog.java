package com.zenrivik.mpanchang.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog around {@link TimePicker} (hours, minutes and seconds). OK reports the picked time to
 * the listener; Cancel closes the dialog without a report.
 */
public class TimePickerDialog extends AlertDialog {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int second);
    }

    /**
     * theme is a style resource or one of the AlertDialog.THEME_* constants.
     */
    public TimePickerDialog(Context context, int theme, final OnTimeSetListener listener,
                            int hourOfDay, int minute, int second, boolean is24HourView) {
        super(context, theme);
        final TimePicker picker = new TimePicker(getContext(), hourOfDay, minute, second, is24HourView);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onTimeSet(picker, picker.getHour(), picker.getMinute(), picker.getSecond());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
