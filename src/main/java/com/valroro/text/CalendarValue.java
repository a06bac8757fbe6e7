package com.valroro.text;

import java.util.Calendar;

public class CalendarValue extends BaseValue {

    private TimeZoneInfo zone = null;

    public CalendarValue()
    {
        super();
        this.zone = null;
    }

    public static CalendarValue create()
    {
        return new CalendarValue();
    }

    public DateTimeValue toDate(FieldBlock unpacked)
    {
        Calendar calendar = Calendar.getInstance();
        // toDate needs a zone set. fromDate falls back to the default zone when none is set.
        calendar.setTimeZone(this.zone.zone);
        // clear() zeroes the milliseconds, so the result falls on a whole second.
        calendar.clear();
        // FieldBlock months run 1-12, Calendar months 0-11.
        calendar.set(unpacked.year, unpacked.month - 1, unpacked.day, unpacked.hour, unpacked.minute, unpacked.second);
        return new DateTimeValue(calendar.getTime());
    }

    public FieldBlock fromDate(int dateFormat, DateTimeValue date)
    {
        FieldBlock unpacked = new FieldBlock();
        Calendar calendar = Calendar.getInstance();

        if (this.zone != null)
            calendar.setTimeZone(this.zone.zone);
        calendar.setTime(date.date);

        unpacked.year = calendar.get(Calendar.YEAR);
        unpacked.month = calendar.get(Calendar.MONTH) + 1;
        unpacked.day = calendar.get(Calendar.DAY_OF_MONTH);
        unpacked.hour = calendar.get(Calendar.HOUR_OF_DAY);
        unpacked.minute = calendar.get(Calendar.MINUTE);
        unpacked.second = calendar.get(Calendar.SECOND);
        unpacked.weekDay = calendar.get(Calendar.DAY_OF_WEEK);

        if ((dateFormat & 64) != 0)
        {
            // Day of year is read before the calendar moves to 1 January. Weeks start on Sunday:
            // if 1 January is a Wednesday (4), 5 January gives 5 + 4 - 2 = 7, which is week 2.
            int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            int diff = dayOfYear + calendar.get(Calendar.DAY_OF_WEEK) - 1 - 1;
            unpacked.weekOfYear = diff / 7 + 1;
        }

        return unpacked;
    }

    public void setZone(TimeZoneInfo zone)
    {
        this.zone = zone;
    }

    public CalendarValue reset()
    {
        super.clear();
        return this;
    }

    @Override
    public BaseValue clear()
    {
        return this.reset();
    }

}
