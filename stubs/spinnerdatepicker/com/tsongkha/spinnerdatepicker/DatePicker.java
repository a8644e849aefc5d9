/*
 * Stand-in for the spinner date-picker library, which no registry serves: written from the app's
 * calls. A row of three spinners (day, month, year); month is 0-based like java.util.Calendar.
 */
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends LinearLayout {

    private final NumberPicker daySpinner;
    private final NumberPicker monthSpinner;
    private final NumberPicker yearSpinner;

    public DatePicker(Context context, int year, int monthOfYear, int dayOfMonth) {
        super(context);
        setOrientation(HORIZONTAL);
        daySpinner = spinner(context, 1, 31, dayOfMonth);
        monthSpinner = spinner(context, 1, 12, monthOfYear + 1);
        yearSpinner = spinner(context, 1900, Calendar.getInstance().get(Calendar.YEAR), year);
        // The last day follows the month and year, e.g. 29 for February of a leap year.
        NumberPicker.OnValueChangeListener limitDays = (picker, oldValue, newValue) -> daySpinner.setMaxValue(
                new GregorianCalendar(getYear(), getMonth(), 1).getActualMaximum(Calendar.DAY_OF_MONTH));
        monthSpinner.setOnValueChangedListener(limitDays);
        yearSpinner.setOnValueChangedListener(limitDays);
        limitDays.onValueChange(null, 0, 0);
    }

    private NumberPicker spinner(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public int getYear() {
        return yearSpinner.getValue();
    }

    public int getMonth() {
        return monthSpinner.getValue() - 1;
    }

    public int getDayOfMonth() {
        return daySpinner.getValue();
    }
}
