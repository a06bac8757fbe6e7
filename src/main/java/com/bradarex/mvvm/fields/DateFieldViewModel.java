/*
 * A date or date-time field whose value is a Date in the inherited holder. Date and time pickers
 * write separately through setDate and setTime. Each keeps the other half from the current value,
 * or from now when the holder is empty, via getCalendar. isIncludeTime decides the input type, and
 * getValueText renders the value with the shared dateTimeFormat pattern.
 */
package com.bradarex.mvvm.fields;

import com.pelvaro.binding.observable.validation.RequiredValueRule;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.fields.model.DateTimeField;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFieldViewModel extends AbstractFieldViewModel<Date, DateTimeField> {

    /**
     * The pattern gives month and day without zero padding, a four-digit year, and a 12-hour clock
     * with an AM/PM marker.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("M/d/yyyy h:mm a");

    public DateFieldViewModel(DateTimeField model) {
        super(model);

        if (model.isRequired()) {
            String errorTextFormat = ServiceLocator2.getResources().getString(Resources2.Strings.strValueRequired);
            valueHolder.addRule(new RequiredValueRule(errorTextFormat));
        }
    }

    public boolean isIncludeTime() {
        return model.isIncludeTime();
    }

    /** True for a date-only field, which shows no time. */
    public boolean loadInitialValue() {
        return !isIncludeTime();
    }

    @Override
    public int getInputType() {
        return isIncludeTime()?
                4 :
                5;
    }

    @Override
    public String getName() {
        return model.getName();
    }


    public String getDateText() {
        return formatDate(valueHolder.getValue());
    }

    public String formatDate(Date date) {
        return date != null ? DateFormats.timeFormat.format(date) : "";
    }

    public String getTimeText() {
        return formatTime(valueHolder.getValue());
    }

    @Override
    public String getValueText() {
        return valueHolder.isEmpty() ? null : dateTimeFormat.format(valueHolder.getValue());
    }

    private String formatTime(Date date) {
        return date != null ? DateFormats.dateFormat.format(date) : "";
    }

    public void setTime(int hour, int minute) {
        // Year, month and day come from the current value; seconds and milliseconds are those of
        // the moment of the call, since the new Calendar never has them set.
        Calendar c = getCalendar();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.MONTH, c.get(Calendar.MONTH));
        calendar.set(Calendar.DATE, c.get(Calendar.DATE));
        calendar.set(Calendar.YEAR, c.get(Calendar.YEAR));

        valueHolder.trySet(calendar.getTime());
    }

    public void setDate(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        Calendar m = getCalendar();
        // month is zero-based as in Calendar; hour and minute are kept from the current value.
        calendar.set(year, month, dayOfMonth, m.get(Calendar.HOUR_OF_DAY), m.get(Calendar.MINUTE));

        valueHolder.trySet(calendar.getTime());
    }

    public Calendar getCalendar() {
        Calendar c = Calendar.getInstance();

        // An empty holder yields the current time, so a first pick starts from now.
        if(!valueHolder.isEmpty()){
            c.setTime(valueHolder.getValue());
        }

        return c;
    }
}
