/*
 * Converts a parsed time constant into a time of day on 1899-12-31, and passes a format type to
 * the ValueWriter received as dfb. The type is chosen from the matched rule and the hour. The rule
 * name of parseNode's last child decides which children are read: the hour always at index 0, the
 * minute at 2, the second at 4, and an AM/PM marker at 5, 3 or 1. An hour above 12 combined with a
 * marker rejects the input with null before anything is written.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;

class TimeFormatParser extends ActionFactory {
    public TimeFormatParser() {
    }

    @Override
    public BaseValue createMatcher(MutableString format, ParseNode parseNode, DateFormatBase dfb) {
        ValueWriter writer;
        MutableString patternName;
        boolean saw24HourTime;
        boolean saw24HourTime_Seconds;
        boolean saw12HourTime;
        boolean saw12HourTime_Seconds;
        ParseNode match;
        ParseNode h;
        MutableString hourText;
        int hour;
        boolean padded;
        ParseNode min;
        int minute;
        ParseNode sec;
        int second;
        ParseNode ap;
        MutableString val;
        MutableString uapptxt;
        DateTimeValue time;
        Constants.TimeFormatType type;

		// dfb must be a ValueWriter; any other DateFormatBase makes this cast throw.
		writer = (ValueWriter)dfb;
        minute = 0;
        second = 0;

		match = (ParseNode)ArchiveCodec.lastEntry(parseNode.children);
        patternName = match.rule.name;

		saw24HourTime=ArchiveCodec.equalsText(patternName, "TIME_HMSAMPM_CONST");
        saw24HourTime_Seconds=ArchiveCodec.equalsText(patternName, "TIME_HMS_CONST");
        saw12HourTime=ArchiveCodec.equalsText(patternName, "TIME_HMAMPM_CONST");
        saw12HourTime_Seconds=ArchiveCodec.equalsText(patternName, "TIME_HM_CONST");
        boolean saw12HourTime_Minutes = ArchiveCodec.equalsText(patternName, "TIME_HAMPM_CONST");
        boolean saw24HourTime_Minutes=ArchiveCodec.equalsText(patternName, "TIME_H_CONST");

		h=(ParseNode)ArchiveCodec.itemAt2(match.children,0);
        hourText=h.extractText(format);
        hour=hourText.toInt();
        // A leading '0' in the hour text is remembered for the seconds format choice below.
        padded = ArchiveCodec.charAt2(hourText, 0)=='0';
        if(hourText!=null) hourText.release();

		// an hour above 12 is not valid together with AM/PM
		if((saw24HourTime || saw12HourTime || saw12HourTime_Minutes) && hour>12) {
            return null;
        }

        // Only these four flags read a minute; the others keep the 0 set above.
        if(saw24HourTime || saw24HourTime_Seconds || saw12HourTime || saw12HourTime_Seconds) {
            min=(ParseNode)ArchiveCodec.itemAt2(match.children,2);
            val=min.extractText(format);
            minute=val.toInt();
            if(val!=null) val.release();
        }

		if(saw24HourTime || saw24HourTime_Seconds) {
            sec = (ParseNode)ArchiveCodec.itemAt2(match.children,4);
            val = sec.extractText(format);
            second=val.toInt();
            if(val!=null) val.release();
        }

        if(saw24HourTime || saw12HourTime || saw12HourTime_Minutes) {
            ap = (ParseNode)ArchiveCodec.itemAt2(match.children,saw24HourTime?5:saw12HourTime?3:1);
            uapptxt=ap.extractText(format);
            val=ArchiveCodec.normalizeText(uapptxt);
            if(uapptxt!=null) uapptxt.release();
            // Example: 12 AM becomes 0, 12 PM becomes 12 and 3 PM becomes 15; any marker other
            // than PM after normalizeText leaves the reduced hour.
            hour=hour%12;
            if(ArchiveCodec.equalsString(val,"PM")) hour+=12;
            if(val!=null) val.release();
        }

		time=ArchiveCodec.makeDate(1899,12,31,hour,minute,second,true);
        type=Constants.TimeFormatType._tft_locale_specific_hm;
        // Without a marker the hour is not bounded, so an hour-only value of 30 gives _tft_hhhh.
        if(saw24HourTime_Minutes) { // hours only
            type=hour>23?Constants.TimeFormatType._tft_hhhh:Constants.TimeFormatType._tft_hh;
        } else if(saw12HourTime_Seconds) { // hours and minutes
            // Hours from 0 to 12 keep the locale-specific default.
            if(hour>23) {
                type=Constants.TimeFormatType._tft_hhhh_mm_;
            } else if(hour>12) {
                type=Constants.TimeFormatType._tft_hh_mm_;
            }
        } else if(saw24HourTime_Seconds) { // hours, minutes and seconds
            if(hour>23) {
                type=Constants.TimeFormatType._tft_hhhh_mm_ss_;
            } else if(hour<=12 && !padded) {
                type=Constants.TimeFormatType._tft_h_mm_ss_;
            } else {
                type=Constants.TimeFormatType._tft_hh_mm_ss_;
            }
        } else if(saw24HourTime) {
            type=Constants.TimeFormatType._tft_hh_mm_ss_am_pm_;
        } else if(saw12HourTime) {
            type=Constants.TimeFormatType._tft_hh_mm_am_pm_;
        } else if(saw12HourTime_Minutes) {
            type=Constants.TimeFormatType._tft_hh_mm_am_pm_;
        }
        // The format is written only on success, just before the time is returned.
        writer.write(ArchiveCodec.formatTimeType(type));
        return time;
    }
}
