/*
 * Holds two nested marker interfaces and three shared SHORT-style formats for date-time, date and
 * time. The formats are built once, at class load, from the default locale. ViewModels uses this
 * interface as the type bound for view models.
 */
package com.bradarex.mvvm;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Marker for view models; also holds the shared date formats.
 */
public interface DateFormats {

	public interface Formattable extends FormatMarker{}
	public interface FormatMarker{}

    /**
     * A null default locale picks the factory overload that takes no locale.
     */
    public static final DateFormat dateTimeFormat =  Locale.getDefault() == null ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT) : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
	public static final DateFormat dateFormat = Locale.getDefault() == null ? DateFormat.getDateInstance(DateFormat.SHORT) : DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

    public static final DateFormat timeFormat = Locale.getDefault() == null ? DateFormat.getTimeInstance(DateFormat.SHORT) : DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    



}
