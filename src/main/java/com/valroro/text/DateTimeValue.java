package com.valroro.text;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeValue extends BaseValue
{
    Date date = null;

    public DateTimeValue()
    {
        super();
        this.date = new Date();
    }

    public DateTimeValue(Date date)
    {
        super();
        // Cloned so later changes to the caller's Date don't reach this value.
        this.date = (Date) date.clone();
    }

    public static DateTimeValue now()
    {
        return DateTimeValue.create().reset();
    }

    public static DateTimeValue create()
    {
        return new DateTimeValue();
    }

    public static DateTimeValue current()
    {
        return DateTimeValue.now();
    }

    public static DateTimeValue epoch()
    {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getDefault();
        timeZone.setRawOffset(0);
        calendar.setTimeZone(timeZone);
        // Millisecond 0 is the same instant in every zone, so the zone setup doesn't change the
        // result.
        calendar.setTimeInMillis(0L);
        return new DateTimeValue(calendar.getTime());
    }

    public double secondsSince(DateTimeValue dateValue)
    {
        long right = dateValue.date.getTime();
        // Positive when this date is later; 1500 ms apart gives 1.5.
        return (this.date.getTime() - right) / 1000.0;
    }

    public double secondsUntilNow()
    {
        long now = System.currentTimeMillis();
        // Positive when this date is still in the future.
        return (this.date.getTime() - now) / 1000.0;
    }

    /**
     * Sets this value to baseValue plus the given number of seconds.
     */
    public DateTimeValue addSeconds(double diff, DateTimeValue baseValue)
    {
        TimeZone timeZone = TimeZone.getDefault();
        timeZone.setRawOffset(0);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeZone(timeZone);
        calendar.setTime(baseValue.date);

        // Calendar.add takes an int, so larger amounts go in as minutes plus the leftover seconds,
        // or as rounded hours. For example, 3e9 s adds 50,000,000 minutes and 0 s.
        if (diff <= 2147483647.0)
        {
            calendar.add(Calendar.SECOND, (int) MathUtil.round(diff));
        }
        else
        {
            double minutes = diff / 60.0;
            if (minutes <= 2147483647.0)
            {
                calendar.add(Calendar.MINUTE, (int) minutes);
                calendar.add(Calendar.SECOND, (int) (diff % 60.0));
            }
            else
            {
                calendar.add(Calendar.HOUR_OF_DAY, (int) MathUtil.round(minutes / 60.0));
            }
        }

        this.date = calendar.getTime();
        return this;
    }

    public boolean equalsDate(DateTimeValue date)
    {
        return this.date.compareTo(date.date) == 0;
    }

    public int compareDate(DateTimeValue date) {
        int comparison = this.date.compareTo(date.date);
        if (comparison < 0) comparison = -1; else if (comparison > 0) comparison = 1;
        return comparison;
    }

    @Override
    public BaseValue clear() {
        return this.reset();
    }

    public DateTimeValue reset() {
        super.clear();
        return this;
    }

}
