/*
 * Dialog fragment that shows a holo-light DatePickerDialog opened on today's date and forwards the
 * user's choice to its host activity. The host must implement DatePickerDialog.OnDateSetListener,
 * or onAttach throws. The listener is held from attach until detach, and onDateSet passes the date
 * on only while it is set, logging in either case.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private TimeHelper mTimeHelper;
    private DatePickerDialog.OnDateSetListener mListener;
    private Context context;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        mTimeHelper = new TimeHelper();

        // The fragment itself is the dialog's listener, so each choice goes through onDateSet
        // below before it reaches the host.
        DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, this, year, month, day);
        return pickerDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof DatePickerDialog.OnDateSetListener)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        this.mListener = (DatePickerDialog.OnDateSetListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so a date set after detaching is only logged.
        this.mListener = null;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // mTimeHelper is created in onCreateDialog, which runs before the dialog can report a
        // date.
        Log.d("Date", "Date String " + mTimeHelper.getFormattedDate(year, month, day));

        if (mListener != null) {
            Log.d("Date", "Date Listener is not null !");
            mListener.onDateSet(view, year, month, day);
        } else {
            Log.d("Date", "Date Listener is null !");
        }
    }

}
