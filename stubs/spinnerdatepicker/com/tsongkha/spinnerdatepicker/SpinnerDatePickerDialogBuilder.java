/*
 * Stand-in for the spinner date-picker library, which no registry serves: written from the app's
 * calls. Builds a DatePickerDialog that starts on 1 January 1990.
 */
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

public class SpinnerDatePickerDialogBuilder {

    private Context context;
    private DatePickerDialog.OnDateSetListener callback;

    public SpinnerDatePickerDialogBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
        return this;
    }

    public DatePickerDialog build() {
        return new DatePickerDialog(context, callback, 1990, 0, 1);
    }
}
