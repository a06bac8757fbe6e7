/*
 * Shows a labelled date and an optional time from a DateFieldViewModel and lets the user change
 * them through picker dialogs. bind stores the model and fills the views. Tapping the date or time
 * text opens a dialog fragment seeded from model.getCalendar() through a Bundle. Its listener
 * writes the chosen values back into the model and refreshes the tapped text view. The views
 * looked up in initViews must exist before bind runs, and the constructor calls initViews for that
 * reason; the model field is the shared state every picker callback reads and writes.
 */
package com.bradarex.mobile.view.field;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.fields.DateFieldViewModel;

import java.util.Calendar;

/**
 * Use and data bind a DateFieldViewModel to populate this view
 */

public class MetadataDateTimeField extends FieldView<DateFieldViewModel> {

    protected TextView label;
    protected TextView dateTextView;
    protected TextView timeTextView;
    /**
     * Placeholder prompts shown when the model's valueHolder is empty; they are reloaded from
     * resources on every bind.
     */
    protected String selectDateText;
    protected String selectTimeText;

    public MetadataDateTimeField(Context context) {
        super(context);
        initViews();
    }

    @Override
    public void initViews() {
        // The view fills its parent's width and wraps its height. The inflated layout must contain
        // the three ids looked up below, or those fields stay null and bindValues throws on its
        // first setText.
        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.metadata_field_datetime, this);
        label = findViewById(R.id.mdDateTimeLabelTextView);
        dateTextView = findViewById(R.id.mdDateTimeTextView);
        timeTextView = findViewById(R.id.mdTimeTextView);
    }

    @Override
    public void bind(DateFieldViewModel model) {
        // The model must be set before bindValues, which reads it for every text and for the
        // picker seeds.
        this.model = model;
        bindValues();
    }

    private void bindValues() {
        selectDateText = getContext().getString(R.string.strSelectDate);
        selectTimeText = getContext().getString(R.string.strSelectTime);

        label.setText(model.getDisplayText());
        // With a stored value the date view shows model.getTimeText(); with an empty valueHolder
        // it shows the select-date prompt instead.
        if(!model.valueHolder.isEmpty()) {
            dateTextView.setText(model.getTimeText());
        }
        else{
            dateTextView.setText(selectDateText);
        }
        // The listener reads the model field when it runs, not when it is created, so after a
        // later bind the picker reads and writes the new model.
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(MetadataDateTimeField.this);
            }
        });

        // When loadInitialValue() returns true, the time view is hidden and no click listener is
        // attached here, so only the date can be picked.
        if(model.loadInitialValue()) {
            timeTextView.setVisibility(GONE);
        }
        else {
            timeTextView.setVisibility(VISIBLE);
            if (!model.valueHolder.isEmpty()) {
                timeTextView.setText(model.getDateText());
            }
            else{
                timeTextView.setText(selectTimeText);
            }
            timeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker(MetadataDateTimeField.this);
                }
            });
        }
    }

    public void showTimePicker(View v) {
        // UiUtils.getActivity resolves the hosting activity from this view's context, and that
        // activity's fragment manager hosts the dialog.
        Activity activity = UiUtils.getActivity(getContext());
        TimePickerFragment newFragment = new TimePickerFragment();
        // The dialog opens at the model's current time. HOUR_OF_DAY runs from 0 to 23, so 2:30 PM
        // is sent as 14 and 30.
        Calendar cal = model.getCalendar();
        Bundle args = new Bundle();

        args.putInt(TimePickerFragment.HOUR, cal.get(Calendar.HOUR_OF_DAY));
        args.putInt(TimePickerFragment.MINUTE, cal.get(Calendar.MINUTE));
        newFragment.setArguments(args);
        newFragment.setListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Runs after the user confirms. The model is updated first so that getDateText()
                // already reflects the new hour and minute.
                model.setTime(hour, minute);
                timeTextView.setText(model.getDateText());
            }
        });

        newFragment.show(activity.getFragmentManager(), "timePicker");
    }

    public void showDatePicker(View v) {
        Activity activity = UiUtils.getActivity(getContext());
        DatePickerFragment newFragment = new DatePickerFragment();

        Calendar cal = model.getCalendar();
        Bundle args = new Bundle();
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog uses, so March
        // travels as 2 with no conversion in either direction.
        args.putInt(DatePickerFragment.YEAR, cal.get(Calendar.YEAR));
        args.putInt(DatePickerFragment.MONTH, cal.get(Calendar.MONTH));
        args.putInt(DatePickerFragment.DAY, cal.get(Calendar.DAY_OF_MONTH));
        newFragment.setArguments(args);
        newFragment.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The model takes the picker's zero-based month as given, and the date view is
                // refreshed from the model rather than from these arguments.
                model.setDate(year, month, day);
                dateTextView.setText(model.getTimeText());
            }
        });

        newFragment.show(activity.getFragmentManager(), "datePicker");
    }

    /**
     * Builds a DatePickerDialog from the YEAR, MONTH and DAY arguments, falling back to today's
     * value for any key that is absent.
     */
    public static class DatePickerFragment extends AppDialogFragment {
        public static final String YEAR = "DatePickerFragment.YEAR";
        public static final String MONTH = "DatePickerFragment.MONTH";
        public static final String DAY = "DatePickerFragment.DAY";
        /**
         * The caller sets this before show(); it is held on the fragment rather than passed
         * through the arguments Bundle.
         */
        DatePickerDialog.OnDateSetListener listener;

        public void setListener(DatePickerDialog.OnDateSetListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog createDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Each key is read only if present, so null arguments keep today's date, and a Bundle
            // holding only YEAR keeps today's month and day.
            Bundle args = getArguments();
            if(args != null) {
                if(args.containsKey(YEAR)) {
                    year = args.getInt(YEAR);
                }
                if(args.containsKey(MONTH)) {
                    month = args.getInt(MONTH);
                }
                if(args.containsKey(DAY)) {
                    day = args.getInt(DAY);
                }
            }

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), R.style.DatePickerDialog, listener, year, month, day);
        }
    }

    /**
     * Builds a TimePickerDialog from the HOUR and MINUTE arguments, falling back to the current
     * time for any key that is absent.
     */
    public static class TimePickerFragment extends AppDialogFragment {
        public static final String HOUR = "TimePickerFragment.HOUR";
        public static final String MINUTE = "TimePickerFragment.MINUTE";
        TimePickerDialog.OnTimeSetListener listener;
        public void setListener(TimePickerDialog.OnTimeSetListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog createDialog(Bundle savedInstanceState) {
            // Use the current time as the default time in the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // As in the date fragment, each missing key or a null Bundle keeps the current-time
            // default for that part.
            Bundle args = getArguments();
            if (args != null) {
                if (args.containsKey(HOUR)) {
                    hour = args.getInt(HOUR);
                }
                if (args.containsKey(MINUTE)) {
                    minute = args.getInt(MINUTE);
                }
            }

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), R.style.DatePickerDialog, listener, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }
    }
}
