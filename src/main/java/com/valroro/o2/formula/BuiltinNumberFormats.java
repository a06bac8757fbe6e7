package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.o2.formula.datetime.FormatTypes;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.Constants.CurrencyType;
import com.valroro.datetime.Constants.DefaultDatePattern;
import com.valroro.datetime.Constants.DefaultTimePattern;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.BoolHolder;
import com.valroro.datetime.Constants;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;
import com.valroro.text.NodeList;

// Maps built-in number format codes and their arguments to format ids.
public class BuiltinNumberFormats extends BaseValue {
    /**
     * Id 49 is the id getBuiltinFormatId gives the text code "@", and configureFormat maps 0x31,
     * the same number, to the text data type.
     */
    public static int getTextFormatId() { return 49; }

    /**
     * Only no currency or currency_english_us with 0 or 2 decimals has a built-in accounting id
     * (41/43 and 42/44); every other pair returns -1 and puts a code built by accountingFormat
     * into cell. For example precision 1 with currency_none returns -1 and cell receives the
     * one-decimal accounting code.
     */
    public static int getCurrencyFormatId(int precision, FormatTypes.CurrencyType symbol,
                                          CellHolder cell) {
        // The locale-specific choice is swapped for the currency ArchiveCodec reports before the
        // table below is consulted, so a locale whose currency is currency_english_us still
        // reaches ids 42 and 44, and the fallback code names a concrete currency.
        if(symbol == FormatTypes.CurrencyType.currency_locale_specific) {
            symbol = ArchiveCodec.getCurrency();
        }
        int formatId = -1;
        // Only the currency_none and currency_english_us rows exist; any other symbol skips both
        // and reaches the fallback with formatId still -1.
        if(symbol == FormatTypes.CurrencyType.currency_none) {
            if(precision == 0) {
                formatId = 41;
            }
            else if(precision == 2) {
                formatId = 43;
            }
        }
        else if(symbol == FormatTypes.CurrencyType.currency_english_us) {
            if(precision == 0) {
                formatId = 42;
            }
            else if(precision == 2) {
                formatId = 44;
            }
        }
        // -1 doubles as the signal that cell now holds the code the caller must store as a custom
        // format; when an id is returned cell is left untouched.
        if(formatId == -1) {
            MutableString pattern = accountingFormat(precision, symbol);
            cell.setCell(pattern);
        }
        return formatId;
    }

    /**
     * Returns 9 for 0 decimals and 10 for 2; any other precision returns -1 and writes "0." plus
     * one '0' per decimal and a '%' into cell, so precision 3 gives "0.000%" and precision 1 gives
     * "0.0%".
     */
    public static int getPercentFormatId(int precision, CellHolder cell) {
        int formatId = -1;
        if(precision == 0) {
            formatId = 9;
        }
        else if(precision == 2) {
            formatId = 10;
        }
        else {
            // The null checks before each append start a fresh builder if makeKeyFromString hands
            // back null, so every append below has a builder to write to.
            TextBuilder pattern = ArchiveCodec.makeKeyFromString("0.", false);
            for(int i = 0; i < precision; i++) {
                if(pattern == null) { pattern = new TextBuilder(); }
                ArchiveCodec.appendChar(pattern, '0');
            }
            if(pattern == null) { pattern = new TextBuilder(); }
            ArchiveCodec.appendChar(pattern, '%');
            cell.setCell(pattern);
        }
        return formatId;
    }

    /**
     * Ids 5 to 8 are built-in only for the locale-specific currency with thousands grouping, 0 or
     * 2 decimals and a brackets or red-brackets negative style: 0 decimals gives 5 (brackets) or 6
     * (red brackets), 2 decimals gives 7 or 8. Every other combination returns -1 and cell gets a
     * code from numberFormatWithCurrency.
     */
    public static int getLocaleCurrencyNegativeFormatId(int precision, boolean thousandSep,
                                                        NumberFormatOptions.NegativeStyle style,
                                                        FormatTypes.CurrencyType symbol,
                                                        CellHolder cell) {
        int formatId = -1;
        if(symbol == FormatTypes.CurrencyType.currency_locale_specific && thousandSep) {
            if(precision == 0) {
                if(style == NumberFormatOptions.NegativeStyle._nfns_red_brackets) {
                    formatId = 6;
                }
                else if(style == NumberFormatOptions.NegativeStyle._nfns_brackets) {
                    formatId = 5;
                }
            }
            else if(precision == 2) {
                if(style == NumberFormatOptions.NegativeStyle._nfns_red_brackets) {
                    formatId = 8;
                }
                else if(style == NumberFormatOptions.NegativeStyle._nfns_brackets) {
                    formatId = 7;
                }
            }
        }
        // The locale-specific choice is resolved only here, for the generated code; the id test
        // above compares against currency_locale_specific itself, so naming the locale's concrete
        // currency explicitly never yields ids 5 to 8.
        if(formatId == -1) {
            MutableString pattern = numberFormatWithCurrency(precision, thousandSep, style,
                    symbol == FormatTypes.CurrencyType.currency_locale_specific
                            ? ArchiveCodec.getCurrency() : symbol);
            cell.setCell(pattern);
        }
        return formatId;
    }

    /**
     * Maps decimals, grouping and negative style to ids 1 to 4 and 37 to 40: without grouping only
     * the minus style is built-in (1 for 0 decimals, 2 for 2), with grouping minus gives 3/4,
     * brackets 37/39 and red brackets 38/40. Any other combination returns -1 after writing a
     * numberFormat code into cell, e.g. 1 decimal with grouping and minus style gives "#,##0.0".
     */
    public static int getNegativeNumberFormatId(int precision, boolean thousandSep,
                                                NumberFormatOptions.NegativeStyle style, CellHolder cell) {
        int formatId = -1;
        // Precision values other than 0 and 2 skip both branches and fall through to a generated
        // code.
        if(precision == 0) {
            if(thousandSep) {
                if(style == NumberFormatOptions.NegativeStyle._nfns_minus) {
                    formatId = 3;
                }
                else if(style == NumberFormatOptions.NegativeStyle._nfns_brackets) {
                    formatId = 37;
                }
                else if(style == NumberFormatOptions.NegativeStyle._nfns_red_brackets) {
                    formatId = 38;
                }
            }
            else {
                if(style == NumberFormatOptions.NegativeStyle._nfns_minus) {
                    formatId = 1;
                }
            }
        }
        else if(precision == 2) {
            if(thousandSep) {
                if(style == NumberFormatOptions.NegativeStyle._nfns_minus) {
                    formatId = 4;
                }
                else if(style == NumberFormatOptions.NegativeStyle._nfns_brackets) {
                    formatId = 39;
                }
                else if(style == NumberFormatOptions.NegativeStyle._nfns_red_brackets) {
                    formatId = 40;
                }
            }
            else {
                if(style == NumberFormatOptions.NegativeStyle._nfns_minus) {
                    formatId = 2;
                }
            }
        }
        if(formatId == -1) {
            MutableString pattern = numberFormat(precision, thousandSep, style);
            cell.setCell(pattern);
        }
        return formatId;
    }

    /**
     * Compares code against the fixed code strings of the built-in ids, then against the locale
     * patterns for ids 14, 15, 16 and 22, and returns -1 when nothing matches. Some ids accept
     * more than one spelling: two accounting variants give 43 and three give 44.
     */
    public static int getBuiltinFormatId(MutableString code) {
        // The initial 43 never survives: every branch below assigns format, with -1 as the final
        // fallback.
        int format = 43;
        // isEmptyString is tested first so an empty code is id 0, like "General", instead of
        // reaching the locale date comparisons.
        if(ArchiveCodec.isEmptyString(code) || ArchiveCodec.equalsText(code, "General")) {
            format = 0;
        }
        else if(ArchiveCodec.equalsText(code, "0")) {
            format = 1;
        }
        else if(ArchiveCodec.equalsText(code, "0.00")) {
            format = 2;
        }
        else if(ArchiveCodec.equalsText(code, "#,##0")) {
            format = 3;
        }
        else if(ArchiveCodec.equalsText(code, "#,##0.00")) {
            format = 4;
        }
        else if(ArchiveCodec.equalsText(code, "$#,##0_);($#,##0)")) {
            format = 5;
        }
        else if(ArchiveCodec.equalsText(code, "$#,##0_);[Red]($#,##0)")) {
            format = 6;
        }
        else if(ArchiveCodec.equalsText(code, "$#,##0.00_);($#,##0.00)")) {
            format = 7;
        }
        else if(ArchiveCodec.equalsText(code, "$#,##0.00_);[Red]($#,##0.00)")) {
            format = 8;
        }
        else if(ArchiveCodec.equalsText(code, "0%")) {
            format = 9;
        }
        else if(ArchiveCodec.equalsText(code, "0.00%")) {
            format = 10;
        }
        else if(ArchiveCodec.equalsText(code, "0.00E+00")) {
            format = 11;
        }
        else if(ArchiveCodec.equalsText(code, "# ?/?")) {
            format = 12;
        }
        else if(ArchiveCodec.equalsText(code, "# ??/??")) {
            format = 13;
        }
        else if(ArchiveCodec.equalsText(code, "mmm-yy")) {
            format = 17;
        }
        else if(ArchiveCodec.equalsText(code, "h:mm AM/PM")) {
            format = 18;
        }
        else if(ArchiveCodec.equalsText(code, "h:mm:ss AM/PM")) {
            format = 19;
        }
        else if(ArchiveCodec.equalsText(code, "hh:mm")) {
            format = 20;
        }
        else if(ArchiveCodec.equalsText(code, "hh:mm:ss")) {
            format = 21;
        }
        else if(ArchiveCodec.equalsText(code, "#,##0_);(#,##0)")) {
            format = 37;
        }
        else if(ArchiveCodec.equalsText(code, "#,##0_);[Red](#,##0)")) {
            format = 38;
        }
        else if(ArchiveCodec.equalsText(code, "#,##0.00_);(#,##0.00)")) {
            format = 39;
        }
        else if(ArchiveCodec.equalsText(code, "#,##0.00_);[Red](#,##0.00)")) {
            format = 40;
        }
        else if(ArchiveCodec.equalsText(code, "_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)")) {
            format = 41;
        }
        else if(ArchiveCodec.equalsText(code, "_($* #,##0_);_($* (#,##0);_($* \"-\"_);_(@_)")) {
            format = 42;
        }
        else if(ArchiveCodec.equalsText(code, "_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)")) {
            format = 43;
        }
        else if(ArchiveCodec.equalsText(code, "_(* #,##0.00_);_(* \\(#,##0.00\\);_(* \"-\"??_);_(@_)")) {
            // The same accounting code with backslash-escaped brackets in the negative section is
            // also id 43, so both spellings read back as the same built-in.
            format = 43;
        }
        else if(ArchiveCodec.equalsText(code, "_($* #,##0.00_);_($* (#,##0.00);_($* \"-\"??_);_(@_)")) {
            // Id 44 accepts the unquoted "$" form and two forms with the symbol in double quotes,
            // one of them with an extra "_)" after the positive digits.
            format = 44;
        }
        else if(ArchiveCodec.equalsText(code, "_(\"$\"* #,##0.00_);_(\"$\"* \\(#,##0.00\\);_(\"$\"* \"-\"??_);_(@_)")) {
            format = 44;
        }
        else if(ArchiveCodec.equalsText(code, "_(\"$\"* #,##0.00_)_);_(\"$\"* \\(#,##0.00\\);_(\"$\"* \"-\"??_);_(@_)")) {
            format = 44;
        }
        else if(ArchiveCodec.equalsText(code, "mm:ss")) {
            format = 45;
        }
        else if(ArchiveCodec.equalsText(code, "[h]:mm:ss")) {
            format = 46;
        }
        else if(ArchiveCodec.equalsText(code, "mm:ss.0")) {
            format = 47;
        }
        else if(ArchiveCodec.equalsText(code, "##0.0E+0")) {
            format = 48;
        }
        else if(ArchiveCodec.equalsText(code, "@")) {
            format = 49;
        }
        else {
            // Ids 14, 15 and 16 have no fixed code: each is compared with the current ArchiveCodec
            // pattern after dateFormatTokens turns its placeholders into plain tokens, so the same
            // code can match under one setting and not under another.
            MutableString defaultValue = ArchiveCodec.getShortDatePattern();
            MutableString mDMYFormat = dateFormatTokens(defaultValue);
            if(ArchiveCodec.isEqualValue(code, mDMYFormat)) {
                format = 14;
            }
            else {
                MutableString mDMYFormat2 = dateFormatTokens(ArchiveCodec.getShortDateFormat());
                if(ArchiveCodec.isEqualValue(code, mDMYFormat2)) {
                    format = 15;
                }
                else {
                    MutableString mDMFormat = dateFormatTokens(ArchiveCodec.getDayMonthFormat());
                    if(ArchiveCodec.isEqualValue(code, mDMFormat)) {
                        format = 16;
                    }
                    else {
                        // locale short date combined with the locale hour-minute time
                        MutableString mTimeFormat = ArchiveCodec.buildDateTimeFormat(
                                FormatTypes.DefaultDatePattern._dft_locale_specific_short,
                                FormatTypes.DefaultTimePattern._tft_locale_specific_hm);
                        MutableString mTimeFormatValue = dateFormatTokens(mTimeFormat);
                        // Only the tokenized form is compared with code; the raw combined pattern
                        // is released here and the tokenized one after the comparison.
                        if(mTimeFormat != null) { mTimeFormat.release(); }
                        if(ArchiveCodec.isEqualValue(code, mTimeFormatValue)) {
                            format = 22;
                        }
                        else {
                            // No built-in id fits; indexOrReport treats this -1 as a custom code
                            // and hands the text back to its caller.
                            format = -1;
                        }
                        // The temporaries are released innermost first as each nested else closes,
                        // so every pattern built on the path taken is released once.
                        if(mTimeFormatValue != null) { mTimeFormatValue.release(); }
                    }
                    if(mDMFormat != null) { mDMFormat.release(); }
                }
                if(mDMYFormat2 != null) { mDMYFormat2.release(); }
            }
            if(mDMYFormat != null) { mDMYFormat.release(); }
        }
        return format;
    }

    /**
     * Detects which default date pattern code names and maps the four that have ids: locale short
     * 14, locale day-month-year 15, locale day-month 16 and the mmm-yy dash pattern 17. A null
     * code counts as the locale short pattern and returns 14 without consulting detectDatePattern.
     */
    public static int getDateFormatIdFor(MutableString code, CellHolder cell) {
        FormatTypes.DefaultDatePattern datePattern = FormatTypes.DefaultDatePattern._dft_locale_specific_short;
        if(code != null) {
            datePattern = ArchiveCodec.detectDatePattern(code, false);
        }
        int format;
        switch(datePattern) {
            case _dft_locale_specific_short:
                format = 14;
                break;
            case _dft_locale_specific_dmy_:
                format = 15;
                break;
            case _dft_locale_specific_dm_:
                format = 16;
                break;
            case _dft_mmm_yy_dash_:
                format = 17;
                break;
            // Any other detected pattern has no built-in id; cell receives the tokenized code
            // instead.
            default:
                format = -1;
                break;
        }
        // For an empty code the tokenized locale short pattern is stored instead, so an empty code
        // still yields a usable date code in cell.
        if(format == -1) {
            MutableString dateFormatValue = dateFormatTokens(
                    ArchiveCodec.isEmptyString(code) ? ArchiveCodec.getShortDatePattern() : code);
            cell.setCell(dateFormatValue);
        }
        return format;
    }

    /**
     * Only the up-to-one-digit and up-to-two-digit fraction kinds have ids, 12 and 13, the ids of
     * "# ?/?" and "# ??/??" in getBuiltinFormatId; other kinds return -1 and cell is left as it
     * is.
     */
    public static int getFractionFormatId(NumberFormatOptions.ColumnRef decimals, CellHolder cell) {
        int format = -1;
        if(decimals == NumberFormatOptions.ColumnRef._ft_up_to_one_digit) {
            format = 12;
        }
        else if(decimals == NumberFormatOptions.ColumnRef._ft_up_to_two_digit) {
            format = 13;
        }
        return format;
    }


	
	/**
	 * Get the format code for the specified index
	 */
	public static MutableString builtinFormat(int index){
		// Determine format
	    MutableString pattern = null;
		// Inverse of getBuiltinFormatId for the ids it lists: fixed codes are wrapped directly,
		// while ids 5 to 8, 14 to 16 and 22 are built from the current currency and date patterns,
		// so their text varies with ArchiveCodec's settings. Indices without a case, including 0
		// and 0x17 to 0x24, leave pattern null.
		switch (index){
			// Numbers
		case 0x01:     // "0"
			// Fixed codes use the same literals that getBuiltinFormatId compares against.
			pattern = ArchiveCodec.wrapString("0",false,TriState._invalid_bool);
			break;
		case 0x02:      // "0.00"
			pattern = ArchiveCodec.wrapString("0.00",false,TriState._invalid_bool);
			break;
		case 0x03:      // "#,##0"
			pattern = ArchiveCodec.wrapString("#,##0",false,TriState._invalid_bool);
			break;
		case 0x04:      // "#,##0.00"
			pattern = ArchiveCodec.wrapString("#,##0.00",false,TriState._invalid_bool);
			break;
		case 0x05:
			// Ids 5 to 8 pair 0 or 2 decimals with brackets or red brackets, each with grouping
			// and the currency ArchiveCodec reports, mirroring the table in
			// getLocaleCurrencyNegativeFormatId.
			pattern = numberFormatWithCurrency(0,true,ValueTypes.NegativeStyle._nfns_brackets,ArchiveCodec.getCurrency());	        		    
		    break;
		case 0x06:
			pattern = numberFormatWithCurrency(0,true,ValueTypes.NegativeStyle._nfns_red_brackets,ArchiveCodec.getCurrency());
		    break;
		case 0x07:
			pattern = numberFormatWithCurrency(2,true,ValueTypes.NegativeStyle._nfns_brackets,ArchiveCodec.getCurrency());	        		    		        		    
		    break;
		case 0x08:
			pattern = numberFormatWithCurrency(2,true,ValueTypes.NegativeStyle._nfns_red_brackets,ArchiveCodec.getCurrency());
		    break;
			
			// Percent
		case 0x09:    // "0%"
			pattern = ArchiveCodec.wrapString("0%",false,TriState._invalid_bool);        		    		        		    
		    break;
		case 0x0a:    // "0.00%"
			pattern = ArchiveCodec.wrapString("0.00%",false,TriState._invalid_bool);        		    
		    break;
			
			// Scientific
		case 0x0b:    // 0.00E+00
			pattern = ArchiveCodec.wrapString("0.00E+00",false,TriState._invalid_bool);
		    break;
			
			// Fractions
		case 0x0c:        	
			pattern = ArchiveCodec.wrapString("# ?/?",false,TriState._invalid_bool);
		    break;
		case 0x0d:        	
			pattern = ArchiveCodec.wrapString("# ??/??",false,TriState._invalid_bool);
		    break;
			
		case 0x0e:        	
			      	// Ids 14 to 16 tokenize the same three ArchiveCodec patterns, in the same
			      	// order, that getBuiltinFormatId compares against.
			      	pattern = dateFormatTokens(ArchiveCodec.getShortDatePattern());        		    
		    	break;
			
		case 0x0f:        	
	         	pattern = dateFormatTokens(ArchiveCodec.getShortDateFormat());	        		    
		    	break;
			
		case 0x10:        	
	         	pattern = dateFormatTokens(ArchiveCodec.getDayMonthFormat());	        		    
		    	break;
			
			// MMM-YY
		case 0x11:
			pattern = ArchiveCodec.wrapString("mmm-yy",false,TriState._invalid_bool);        		    
		    break;
			
			// Time
		case 0x12:        	
			pattern = ArchiveCodec.wrapString("h:mm AM/PM",false,TriState._invalid_bool);        		    
		    break;
		case 0x13:      	
			pattern = ArchiveCodec.wrapString("h:mm:ss AM/PM",false,TriState._invalid_bool);        		    
		    break;
		case 0x14:      	
			pattern = ArchiveCodec.wrapString("hh:mm",false,TriState._invalid_bool);        		    
		    break;
		case 0x15:          	
			pattern = ArchiveCodec.wrapString("hh:mm:ss",false,TriState._invalid_bool);        		    
		    break;
		case 0x16:          	
			// The combined pattern is tokenized before the raw builder is released, as in
			// getBuiltinFormatId for id 22.
			MutableString dateTimeFormat = ArchiveCodec.buildDateTimeFormat(DefaultDatePattern._dft_locale_specific_short, DefaultTimePattern._tft_locale_specific_hm);
			pattern = dateFormatTokens(dateTimeFormat);
			if (dateTimeFormat != null) dateTimeFormat.release();
		    break;
			
		// Ids 37 to 40 are the grouped number codes with bracketed negatives, the ids
		// getNegativeNumberFormatId assigns to grouping with brackets or red brackets.
		case 0x25:          	
			pattern = ArchiveCodec.wrapString("#,##0_);(#,##0)",false,TriState._invalid_bool);        		    
		    break;
		case 0x26:          	
			pattern = ArchiveCodec.wrapString("#,##0_);[Red](#,##0)",false,TriState._invalid_bool);        		    
		    break;
		case 0x27:          	
			pattern = ArchiveCodec.wrapString("#,##0.00_);(#,##0.00)",false,TriState._invalid_bool);        		    
		    break;
		case 0x28:          	
			pattern = ArchiveCodec.wrapString("#,##0.00_);[Red](#,##0.00)",false,TriState._invalid_bool);        		    
		    break;
		// Ids 41 to 44 are the four-section accounting codes; the text used for each is the first
		// spelling getBuiltinFormatId accepts for that id.
		case 0x29:          	
			pattern = ArchiveCodec.wrapString("_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)",false,TriState._invalid_bool);
		    break;
		case 0x2a:
			pattern = ArchiveCodec.wrapString("_($* #,##0_);_($* (#,##0);_($* \"-\"_);_(@_)",false,TriState._invalid_bool);
		    break;
		case 0x2b:          	
			pattern = ArchiveCodec.wrapString("_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)",false,TriState._invalid_bool);
		    break;
		case 0x2c:          	
			pattern = ArchiveCodec.wrapString("_($* #,##0.00_);_($* (#,##0.00);_($* \"-\"??_);_(@_)",false,TriState._invalid_bool);
		    break;
		case 0x2d:          	
			pattern = ArchiveCodec.wrapString("mm:ss",false,TriState._invalid_bool);        		    
		    break;
		case 0x2e:          	
			pattern = ArchiveCodec.wrapString("[h]:mm:ss",false,TriState._invalid_bool);        		    
		    break;
		case 0x2f:          	
			pattern = ArchiveCodec.wrapString("mm:ss.0",false,TriState._invalid_bool);        		    
		    break;
		case 0x30:          	
			pattern = ArchiveCodec.wrapString("##0.0E+0",false,TriState._invalid_bool);        		    
		    break;
		case 0x31:          	
			pattern = ArchiveCodec.wrapString("@",false,TriState._invalid_bool);        		    
		    break;
		}
		return pattern;
	}
	
	/**
	 * Builds a reference without '$' markers
	 */
	public static MutableString currencyFormat(int format, int precision){
		// Delegates with both '$' flags off, so the result is just the column name for precision
		// followed by the text for format.
		return currencyFormat(format, precision, false, false);
	}
	
	/**
	 * Returns a single reference, or two references joined by ':' when they differ
	 */
	public static MutableString ratioFormat(int formattype1, int precision1, int formattype2, int precision2){    	
	    // When both ends are identical the single reference is returned without a ':' part;
	    // otherwise both halves are built with all '$' flags off.
	    return ((formattype1 == formattype2 && precision1 == precision2) ?
	    		currencyFormat(formattype1, precision1, false, false):
	    		ratioFormat(formattype1, precision1, formattype2, precision2, false, false, false, false));
	}
			
	
	/**
	 * Returns two references joined by ':'
	 */
	public static MutableString ratioFormat(int formattype1, int precision1, int formattype2, int precision2, 
			boolean currencyOnLeft1, boolean currencySpaceLeft1, 
			boolean currencyOnLeft2, boolean currencySpaceLeft2){    	
	    // Each half is built by currencyFormat and released as soon as it has been appended, so
	    // only sb and the final text stay alive; sb itself is released once its text has been
	    // taken.
	    CellHolder sb = new CellHolder();
	    MutableString cf = currencyFormat(formattype1,precision1,currencyOnLeft1,currencySpaceLeft1);
	    ArchiveCodec.appendValue2(sb,cf);
	    if (cf != null) cf.release();
	    // The ':' goes between the two halves only; no '$' is added around it.
	    ArchiveCodec.appendValue2(sb,new MutableString(":"));
	    cf = currencyFormat(formattype2,precision2,currencyOnLeft2,currencySpaceLeft2);
	    ArchiveCodec.appendValue2(sb,cf);
	    if (cf != null) cf.release();
	    MutableString result = sb.getAsText();
	    if (sb != null) sb.release();
	    return result;
	}
	
	/**
	 * Builds a reference from the column name for precision and the text for
	 * currencyType, each preceded by '$' when its flag is set
	 */
	public static MutableString currencyFormat(int currencyType, int precision, boolean leftAlign, boolean addSpace){
    	// Output order is: '$' if addSpace, the column letters from toColumnName(precision), '$'
    	// if leftAlign, then indexToText(currencyType). With both flags set and precision 27 the
    	// first part is "$AB$", followed by the text for currencyType.
    	CellHolder tb = new CellHolder();
        
        if (addSpace) ArchiveCodec.appendText(tb,"$");
        MutableString columnName = toColumnName(precision);
        ArchiveCodec.appendValue2(tb,columnName);
        if (columnName != null) columnName.release();
        if (leftAlign) ArchiveCodec.appendText(tb,"$");
        MutableString text = indexToText(currencyType);
	    ArchiveCodec.appendValue2(tb,text);
	    if (text != null) text.release();
	    MutableString result = tb.getAsText();
	    if (tb != null) tb.release();       	
	    return result;
	}
	
	/**
	 * Returns an accounting format for representing monetary values
	 */
	public static MutableString accountingFormat(int decimals, CurrencyType currencyType){
        // Builds the four-section accounting code: positive, negative, zero and text. Each of the
        // first three starts with "_(" and gets the currency symbol either before the number, with
        // an optional space, or after the closing padding, as the two flags from symbolFor say.
        // For a prefix symbol S without space and 2 decimals the result is _(S* #,##0.00_);_(S*
        // (#,##0.00);_(S* "-"??_);_(@_).
        TextBuilder signedFormat = ArchiveCodec.createTextBuilder();
        TextBuilder negativeFormat = ArchiveCodec.createTextBuilder();
	    TextBuilder zeroFormat = ArchiveCodec.createTextBuilder();
	    ArchiveCodec.writeText(signedFormat,"_(");
	    ArchiveCodec.writeText(negativeFormat,"_(");
	    ArchiveCodec.writeText(zeroFormat,"_(");
	    MutableString currencyString = currencySymbol(currencyType);
	    BoolHolder leftJustify1 = new BoolHolder(false);
	    BoolHolder leftJustify2 = new BoolHolder(false);
	    // symbolFor is called again here for its two out-flags: when the first is set the symbol
	    // is put before the number, and when the second is set a space separates symbol and
	    // number.
	    ArchiveCodec.symbolFor(currencyType, leftJustify1, leftJustify2);
	    // The prefix branch skips currency_none; the suffix branch further down only runs when the
	    // first flag is false.
	    if (currencyType!= CurrencyType.currency_none && 
	    		leftJustify1.getValue() == true){	        		
	        // The null checks re-create a builder only if createTextBuilder returned null, so the
	        // appends below have a target.
	        if (signedFormat == null) signedFormat = new TextBuilder();
	        ArchiveCodec.appendIfNotNull(signedFormat, currencyString);
	        if (negativeFormat == null) negativeFormat = new TextBuilder();
	        ArchiveCodec.appendIfNotNull(negativeFormat, currencyString);
	        if (zeroFormat == null) zeroFormat = new TextBuilder();
	        ArchiveCodec.appendIfNotNull(zeroFormat, currencyString);
	        if (leftJustify2.getValue() == true){
	        	if (signedFormat == null) signedFormat = new TextBuilder();
		        ArchiveCodec.appendChar(signedFormat,' ');
	        	if (negativeFormat == null) negativeFormat = new TextBuilder();
		        ArchiveCodec.appendChar(negativeFormat,' ');
	        	if (zeroFormat == null) zeroFormat = new TextBuilder();
		        ArchiveCodec.appendChar(zeroFormat,' ');	        	
	        }
	    }
	    ArchiveCodec.writeText(signedFormat,"* #,##0");
	    ArchiveCodec.writeText(negativeFormat,"* (#,##0");
	    ArchiveCodec.writeText(zeroFormat,"* \"-\"");
	    // Decimals add '.' and a '0' per place to the positive and negative sections, but only a
	    // '?' per place and no '.' to the zero section, so 2 decimals turn the dash section into
	    // "-"??.
	    if (decimals > 0){
	    	if (signedFormat == null) signedFormat = new TextBuilder();
	        ArchiveCodec.appendChar(signedFormat,'.');
	    	if (negativeFormat == null) negativeFormat = new TextBuilder();
	        ArchiveCodec.appendChar(negativeFormat,'.');
	        for (int i = 0; i < decimals; i++){
	        	if (signedFormat == null) signedFormat = new TextBuilder();
	            ArchiveCodec.appendChar(signedFormat,'0');
	        	if (negativeFormat == null) negativeFormat = new TextBuilder();
	            ArchiveCodec.appendChar(negativeFormat,'0');
	        	if (zeroFormat == null) zeroFormat = new TextBuilder();
	            ArchiveCodec.appendChar(zeroFormat,'?');
	        }
	    }
	    // The positive and zero sections end with "_)" padding while the negative one closes its
	    // bracket with a real ')', which keeps the digits of all three sections in line.
	    ArchiveCodec.writeText(signedFormat,"_)");
	    ArchiveCodec.writeText(negativeFormat,")");
	    ArchiveCodec.writeText(zeroFormat,"_)");	    
	    // Suffix placement: the optional space comes first and then the symbol, after the closing
	    // part of each section.
	    if (leftJustify1.getValue() == false){
	    	if (leftJustify2.getValue() == true){
	        	if (signedFormat == null) signedFormat = new TextBuilder();
		        ArchiveCodec.appendChar(signedFormat,' ');
	        	if (negativeFormat == null) negativeFormat = new TextBuilder();
		        ArchiveCodec.appendChar(negativeFormat,' ');
	        	if (zeroFormat == null) zeroFormat = new TextBuilder();
		        ArchiveCodec.appendChar(zeroFormat,' ');	        	
	        }
	        if (signedFormat == null) signedFormat = new TextBuilder();
	        ArchiveCodec.appendIfNotNull(signedFormat, currencyString);
	        if (negativeFormat == null) negativeFormat = new TextBuilder();
	        ArchiveCodec.appendIfNotNull(negativeFormat, currencyString);
	        if (zeroFormat == null) zeroFormat = new TextBuilder();
	        ArchiveCodec.appendIfNotNull(zeroFormat, currencyString);	        	
	    }
	    // The result starts from the positive section and gets ';', the negative section, ';', the
	    // zero section and the shared text section appended in that order.
	    TextBuilder result = ArchiveCodec.makeKeyOrNull((MutableString) signedFormat, false);
	    if (result == null) result = new TextBuilder();
	    ArchiveCodec.appendChar(result,';');
	    if (result == null) result = new TextBuilder();
	    ArchiveCodec.appendIfNotNull(result, negativeFormat);
	    if (result == null) result = new TextBuilder();
	    ArchiveCodec.appendChar(result,';');
	    if (result == null) result = new TextBuilder();
	    ArchiveCodec.appendIfNotNull(result, zeroFormat);
	    if (result == null) result = new TextBuilder();
	    // The fourth section, "_(@_)", pads text entries on both sides the same way as the numeric
	    // sections.
	    ArchiveCodec.appendIfNotNull(result, new MutableString(";_(@_)"));
	    // Only the three section builders are released; result goes to the caller.
	    if (signedFormat != null) signedFormat.release();
	    if (negativeFormat != null) negativeFormat.release();
	    if (zeroFormat != null) zeroFormat.release();
	    return result;
	}
	
	/**
	 * Convert a column index to an Excel-specific column name
	 */
	/** The symbol of a currency, e.g. "$" for currency_english_us. */
	public static MutableString currencySymbol(CurrencyType currencyType) {
		// Passing null for both flag holders means no placement flags come back here; only the
		// returned symbol text is used.
		return ArchiveCodec.symbolFor(currencyType, null, null);
	}

	/**
	 * The currency a format code shows: the symbol of a "[$sym-locale]" section, or else the first
	 * known currency sign outside quotes; currency_invalid when there is none.
	 */
	public static CurrencyType DetectCurrencyType(MutableString format) {
		// A null format is treated as empty and yields currency_invalid. Only the first "[$" is
		// checked, and only the one character after it: for "[$X-..." the lookup gets X. If that
		// is not a known sign, the whole text is scanned and the first character
		// currencyFromSymbol recognizes wins.
		String f = format != null ? format.toString() : "";
		int open = f.indexOf("[$");
		// open + 2 < length guards the charAt for a code that ends right after "[$".
		if (open >= 0 && open + 2 < f.length()) {
			CurrencyType t = ArchiveCodec.currencyFromSymbol(f.charAt(open + 2), false);
			if (t != CurrencyType.currency_invalid) {
				return t;
			}
		}
		// quoted flips on each double quote, so characters between a pair of quotes are never
		// looked up; a symbol written as a quoted literal is skipped by this scan.
		boolean quoted = false;
		for (int i = 0; i < f.length(); i++) {
			char c = f.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (!quoted) {
				CurrencyType t = ArchiveCodec.currencyFromSymbol(c, false);
				if (t != CurrencyType.currency_invalid) {
					return t;
				}
			}
		}
		return CurrencyType.currency_invalid;
	}

	/**
	 * Builds letters from columnIndex with base-26 arithmetic, appending each one to sb, and adds
	 * '$' after the letters when absolute is set.
	 */
	public static MutableString columnName(int columnIndex, boolean absolute){    		        	
    	CellHolder sb = new CellHolder();
	    // 65 is the code of 'A', so a remainder of 0 gives 'A' and 25 gives 'Z'.
	    ArchiveCodec.appendChar2(sb,(char)((columnIndex%26)+65));
	    columnIndex = columnIndex/26;
	    // We still have some stuff to add
	    while (columnIndex > 0){
	        // The decrement before the next division makes each higher letter run from 'A' for 1
	        // to 'Z' for 26.
	        ArchiveCodec.appendChar2(sb,(char)(((columnIndex-1)%26)+65));
	        columnIndex--;
	        columnIndex /= 26;
	    }   
	    if (absolute) ArchiveCodec.appendChar2(sb,'$');
        MutableString result = sb.getAsText();
        if (sb != null) sb.release();
        return result;
	}
		
	
	/**
	 * Get a format string for the specified number of decimal places and
	 * use of thousands group separator. Negative numbers are shown
	 * according to the given style
	 */
	public static MutableString numberFormat(int decimals, boolean useThousandsGroup, ValueTypes.NegativeStyle negativeStyle){
    	// Builds the integer and decimal part first, adds grouping by prepending, then appends a
    	// negative section when the style is not plain minus. For 2 decimals, grouping and
    	// brackets, "0.00" becomes "#,##0.00", the positive side gains "_)" and the result is
    	// #,##0.00_);\(#,##0.00\); red brackets give #,##0.00_);[Red]\(#,##0.00\).
    	com.valroro.datetime.TextBuilder sb = new com.valroro.datetime.TextBuilder();
        sb.appendChar('0');
        if (decimals > 0){
        	sb.appendChar('.');
        	for (int i = 0; i < decimals; i++){
        		sb.appendChar('0');
        	}
        }
        // Prepending "##", then ',', then '#' in that order puts "#,##" in front, e.g. "0" becomes
        // "#,##0".
        if (useThousandsGroup){
        	sb.prependString("##");
        	sb.prependChar(',');
        	sb.prependChar('#');
        }
        // The minus style needs no second section because a code with one section shows a leading
        // minus for negatives.
        if (negativeStyle != ValueTypes.NegativeStyle._nfns_minus){
    	    com.valroro.datetime.TextBuilder s2 = new com.valroro.datetime.TextBuilder();
            // s2 copies the positive section before "_)" is appended to sb, so the negative
            // section gets brackets instead of the padding.
            s2.appendText(sb.toText(false));
            if (negativeStyle == ValueTypes.NegativeStyle._nfns_brackets ||
                negativeStyle == ValueTypes.NegativeStyle._nfns_red_brackets){
            	// "_)" pads the positive section by the width of a ')' so its digits line up with
            	// bracketed negatives.
            	sb.appendString("_)");
            	s2.prependString("\\(");
                s2.appendString("\\)");
            }
            // The plain red style gets neither brackets nor padding: 0 decimals without grouping
            // give "0;[Red]0".
            if (negativeStyle == ValueTypes.NegativeStyle._nfns_red ||
                negativeStyle == ValueTypes.NegativeStyle._nfns_red_brackets){
            	// [Red] goes before the opening bracket, as in "[Red]\(0\)".
            	s2.prependString("[Red]");
            }
            sb.appendString(";");
            sb.appendText(s2.toText(false));
            if (s2 != null) s2.release();
        }
        MutableString result = sb.toText(true);
        if (sb != null) sb.release();
        return result;
	}
	
	
	/**
	 * Returns a number format carrying the symbol of the given currency
	 */
	public static MutableString numberFormatWithCurrency(int decimals, boolean useThousandsGroup, 
			ValueTypes.NegativeStyle negativeStyle, CurrencyType currencyType){ 		
		// Same steps as numberFormat, with the currency symbol placed before the negative section
		// is derived: before the number when the first symbolFor flag is set (space after it if
		// the second is set), after it otherwise (space before it). With a prefix symbol S, 0
		// decimals, grouping and brackets the result is S#,##0_);\(S#,##0\).
		com.valroro.datetime.TextBuilder sb = new com.valroro.datetime.TextBuilder();
        sb.appendChar('0');
        if (decimals > 0){
        	sb.appendChar('.');
        	for (int i = 0; i < decimals; i++){
        		sb.appendChar('0');
        	}
        }
        if (useThousandsGroup){
        	sb.prependString("##");
        	sb.prependChar(',');
        	sb.prependChar('#');
        }            
        MutableString currencyString = currencySymbol(currencyType);
	    BoolHolder leftJustify1 = new BoolHolder(false);
	    BoolHolder leftJustify2 = new BoolHolder(false);
	    ArchiveCodec.symbolFor(currencyType, leftJustify1, leftJustify2);
	    if (leftJustify1.getValue() == true){	        		
	    	if (leftJustify2.getValue() == true){
	        	// Prepending the space before the symbol leaves the order symbol, space, number.
	        	sb.prependChar(' ');
	        }
	    	sb.prependText(currencyString);
	    }
	    else{	        		
	    	if (leftJustify2.getValue() == true){
	        	sb.appendChar(' ');
	        }
	    	sb.appendText(currencyString);
	    }	        
	    
        if (negativeStyle != ValueTypes.NegativeStyle._nfns_minus){
    	    com.valroro.datetime.TextBuilder s2 = new com.valroro.datetime.TextBuilder();
            // s2 starts from the positive side including the currency symbol, so the symbol
            // appears inside the brackets of the negative section.
            s2.appendText(sb.toText(false));
            if (negativeStyle == ValueTypes.NegativeStyle._nfns_brackets ||
                negativeStyle == ValueTypes.NegativeStyle._nfns_red_brackets){
            	sb.appendString("_)");
            	s2.prependString("\\(");
                s2.appendString("\\)");
            }
            if (negativeStyle == ValueTypes.NegativeStyle._nfns_red ||
                negativeStyle == ValueTypes.NegativeStyle._nfns_red_brackets){
            	s2.prependString("[Red]");
            }
            sb.appendString(";");
            sb.appendText(s2.toText(false));
            if (s2 != null) s2.release();
        }
        // The returned text comes from copy() on the builder's text, taken before sb is released;
        // a null text gives a null result.
        MutableString zeroFormat = null;
        if (sb.toText(false) != null){
        	zeroFormat = sb.toText(false).copy();
        }else{
        	zeroFormat = null;
        }
        MutableString result = zeroFormat;
        if (sb != null) sb.release();
        return result;
	}	
	

// Maps a currency type to its number format string.

	public static MutableString patternFor( Constants.CurrencyType type ) {

		// Returns the currency part of a format code for type: a bracketed "[$symbol-id]" or
		// "[$CODE]" section, or for three types a plain quoted symbol. Types without a case and
		// the five grouped near the end return null, so callers must handle a missing pattern.
		MutableString answer;		

		//
		// the locale specific type resolves to the current currency type
		//
		Constants.CurrencyType currencyType = ArchiveCodec.getCurrency();

		// currency_locale_specific is replaced by the current currency, which also makes the
		// equality tests in the english_us, english_uk and euro_prefix cases true, so those return
		// the quoted symbol.
		if( type == Constants.CurrencyType.currency_locale_specific ) {

			type = currencyType;
		}

		// Types with an id give "[$symbol-id]", the three-letter code types give "[$CODE]" with no
		// id, and some give only "[$-id]" with no symbol.
		switch( type ) {

			case currency_assamese	 : {

				answer = new MutableString( "[$\u20B9-44D]" );
				break;
			}
			case currency_bengali_india : {

				answer = new MutableString( "[$\u099F\u09BE-445]" );
				break;
			}
			case currency_english_india : {

				answer = new MutableString( "[$\u20B9-4009]" );
				break;
			}
			case currency_gujarati : {

				answer = new MutableString( "[$\u20B9-447]" );
				break;
			}
			case currency_hindi : {

				answer = new MutableString( "[$\u20B9-439]" );
				break;
			}
			case currency_kannada : {

				answer = new MutableString( "[$\u20B9-44B]" );
				break;
			}
			case currency_konkani : {

				answer = new MutableString( "[$\u20B9-457]" );
				break;
			}
			case currency_malayalam : {

				answer = new MutableString( "[$\u20B9-44C]" );
				break;
			}
			case currency_marathi : {

				answer = new MutableString( "[$\u20B9-44E]" );
				break;
			}
			case currency_oriya : {

				answer = new MutableString( "[$\u20B9-448]" );
				break;
			}
			case currency_punjabi : {

				answer = new MutableString( "[$\u0A30\u0A41-446]" );
				break;
			}
			case currency_sanskrit : {

				answer = new MutableString( "[$\u20B9-44F]" );
				break;
			}
			case currency_tamil : {

				answer = new MutableString( "[$\u20B9-449]" );
				break;
			}
			case currency_telugu : {

				answer = new MutableString( "[$\u20B9-44A]" );
				break;
			}
			case currency_nepali_india : {

				answer = new MutableString( "[$\u20B9-861]" );
				break;
			}
			case currency_manipuri : {

				answer = new MutableString( "[$\u20B9-458]" );
				break;
			}
			case currency_sindhi_devanagari : {

				answer = new MutableString( "[$\u20B9-459]" );
				break;
			}
			case currency_turkish : {

				answer = new MutableString( "[$\u20BA-41F]" );
				break;
			}
			case currency_turkish_latin : {

				answer = new MutableString( "[$TL-41F]" );
				break;
			}
			case currency_mapudungun : { // MAPUDUNGUN_CHILE

				answer = new MutableString( "[$$-47A]" );
				break;
			}
			case currency_quechua_ecuador : {

				answer = new MutableString( "[$$-86B]" );
				break;
			}
			case currency_spanish_argentina  : {

				answer = new MutableString( "[$$-2C0A]" );
				break;
			}
			case currency_spanish_chile: { 

				answer = new MutableString( "[$$-340A]" );
				break;
			}
			case currency_spanish_colombia  : {

				answer = new MutableString( "[$$-240A]" );
				break;
			}
			case currency_spanish_ecuador  : {

				answer = new MutableString( "[$$-300A]" );
				break;
			}
			case currency_spanish_puerto_rico  : {

				answer = new MutableString( "[$$-500A]" );
				break;
			}
			case currency_cherokee_cherokee  : {

				answer = new MutableString( "[$$-45C]" );
				break;
			}
			case currency_chinese_singapore  : {

				answer = new MutableString( "[$$-1004]" );
				break;
			}
			case currency_english_australia  : {

				answer = new MutableString( "[$$-C09]" );
				break;
			}
			case currency_english_canada  : {

				answer = new MutableString( "[$$-1009]" );
				break;
			}
			case currency_english_caribbean  : {

				answer = new MutableString( "[$$-2409]" );
				break;
			}
			case currency_english_new_zealand  : {

				answer = new MutableString( "[$$-1409]" );
				break;
			}
			case currency_english_singapore  : {

				answer = new MutableString( "[$$-4809]" );
				break;
			}
			case currency_english_us  : {

				// When the requested currency is also the one ArchiveCodec reports, the symbol is
				// written as a quoted literal; otherwise the bracketed form with its id keeps the
				// currency explicit.
				if ( currencyType == type ) {

					answer = new MutableString( "\"$\"" );
				}
				else {

					answer = new MutableString( "[$$-409]" );
				}
				break;
			}
			case currency_inuktitut_latin  : {

				answer = new MutableString( "[$$-85D]" );
				break;
			}
			case currency_inuktitut_syllabics  : {

				answer = new MutableString( "[$$-45D]" );
				break;
			}
			case currency_latin  : {

				answer = new MutableString( "[$$-476]" );
				break;
			}
			case currency_malay_brunei_darussalam  : {

				answer = new MutableString( "[$$-83E]" );
				break;
			}
			case currency_maori  : {

				answer = new MutableString( "[$$-481]" );
				break;
			}
			case currency_mohawk  : {

				answer = new MutableString( "[$$-47C]" );
				break;
			}
			case currency_papiamentu  : {

				answer = new MutableString( "[$$-479]" );
				break;
			}
			case currency_spanish_elsalvador  : {

				answer = new MutableString( "[$$-440A]" );
				break;
			}
			case currency_spanish_mexico  : {

				answer = new MutableString( "[$$-80A]" );
				break;
			}
			case currency_spanish_united_states  : {

				answer = new MutableString( "[$$-540A]" );
				break;
			}
			case currency_french_canada  : {

				answer = new MutableString( "[$$-C0C]" );
				break;
			}
			case currency_quechua_bolivia  : {

				answer = new MutableString( "[$$b-46B]" );
				break;
			}
			case currency_spanish_bolivia  : {

				answer = new MutableString( "[$$b-400A]" );
				break;
			}
			case currency_spanish_uruguay  : {

				answer = new MutableString( "[$$U-380A]" );
				break;
			}
			case currency_english_uk  : {

				// Same rule as currency_english_us: the quoted symbol only when this is the
				// current currency.
				if ( currencyType == type ) {

					answer = new MutableString( "\"\u00A3\"" );
				}
				else {
					answer = new MutableString( "[$\u00A3-809]" );
				}
				break;
			}
			case currency_scottish_gaelic_uk  : {

				answer = new MutableString( "[$-491]" );
				break;
			}
			case currency_welsh  : {

				answer = new MutableString( "[$-452]" );
				break;
			}
			case currency_japanese  : {

				answer = new MutableString( "[$\u00A5-411]" );
				break;
			}
			case currency_chinese_prc  : {

				answer = new MutableString( "[$\u00A5-804]" );
				break;
			}
			case currency_mongolian_traditional_mongolian_prc  : {

				answer = new MutableString( "[$\u00A5-850]" );
				break;
			}
			case currency_tibetan_prc  : {

				answer = new MutableString( "[$\u00A5-451]" );
				break;
			}
			case currency_uyghur_prc  : {

				answer = new MutableString( "[$\u00A5-480]" );
				break;
			}
			case currency_yi_prc  : {

				answer = new MutableString( "[$\u00A5-478]" );
				break;
			}
			case currency_lao  : {

				answer = new MutableString( "[$\u20AD-454]" );
				break;
			}
			case currency_edo  : {

				answer = new MutableString( "[$\u20A6-466]" );
				break;
			}
			case currency_fulah_nigeria  : {

				answer = new MutableString( "[$\u20A6-467]" );
				break;
			}
			case currency_ibibio_nigeria  : {

				answer = new MutableString( "[$\u20A6-469]" );
				break;
			}
			case currency_kanuri  : {

				answer = new MutableString( "[$\u20A6-471]" );
				break;
			}
			case currency_korean  : {

				answer = new MutableString( "[$\u20A9-412]" );
				break;
			}
			case currency_mongolian_cyrillic  : {

				answer = new MutableString( "[$\u20AE-450]" );
				break;
			}
			case currency_dutch_belgium  : {

				answer = new MutableString( "[$\u20AC-813]" );
				break;
			}
			case currency_dutch_netherlands  : {

				answer = new MutableString( "[$\u20AC-413]" );
				break;
			}
			case currency_euro_prefix  : {

				// Same rule again: the quoted symbol only when currency_euro_prefix is the current
				// currency, the bracketed form with its id otherwise.
				if ( currencyType == type ) {

					answer = new MutableString( "\"\u20AC\"" );
				}
				else {
					answer = new MutableString( "[$\u20AC-2]" );
				}
				break;
			}
			case currency_french_belgium  : {

				answer = new MutableString( "[$\u20AC-80C]" );
				break;
			}
			case currency_frisian  : {

				answer = new MutableString( "[$-462]" );
				break;
			}
			case currency_german_austria  : {

				answer = new MutableString( "[$-C07]" );
				break;
			}
			case currency_italian_italy  : {

				answer = new MutableString( "[$\u20AC-410]" );
				break;
			}
			case currency_latvian  : {

				answer = new MutableString( "[$-426]" );
				break;
			}
			case currency_english_ireland  : {

				answer = new MutableString( "[$-1809]" );
				break;
			}
			case currency_irish  : {

				answer = new MutableString( "[$-83C]" );
				break;
			}
			case currency_maltese  : {

				answer = new MutableString( "[$-43A]" );
				break;
			}
			case currency_alsatian  : {

				answer = new MutableString( "[$-484]" );
				break;
			}
			case currency_basque  : {

				answer = new MutableString( "[$\u20AC-42D]" );
				break;
			}
			case currency_breton  : {

				answer = new MutableString( "[$-47E]" );
				break;
			}
			case currency_catalan  : {

				answer = new MutableString( "[$-403]" );
				break;
			}
			case currency_corsican  : {

				answer = new MutableString( "[$-483]" );
				break;
			}
			case currency_estonian  : {

				answer = new MutableString( "[$-425]" );
				break;
			}
			case currency_euro_suffix  : {

				answer = new MutableString( "[$\u20AC-1]" );
				break;
			}
			case currency_finnish  : {

				answer = new MutableString( "[$\u20AC-40B]" );
				break;
			}
			case currency_french_france  : {

				answer = new MutableString( "[$\u20AC-40C]" );
				break;
			}
			case currency_french_luxembourg  : {

				answer = new MutableString( "[$-140C]" );
				break;
			}
			case currency_french_monaco  : {

				answer = new MutableString( "[$-180C]" );
				break;
			}
			case currency_galician  : {

				answer = new MutableString( "[$-456]" );
				break;
			}
			case currency_german_germany  : {

				answer = new MutableString( "[$\u20AC-407]" );
				break;
			}
			case currency_german_luxembourg  : {

				answer = new MutableString( "[$-1007]" );
				break;
			}
			case currency_greek  : {

				answer = new MutableString( "[$\u20AC-408]" );
				break;
			}
			case currency_lower_sorbian  : {

				answer = new MutableString( "[$-82E]" );
				break;
			}
			case currency_luxembourgish  : {

				answer = new MutableString( "[$-46E]" );
				break;
			}
			case currency_occitan  : {

				answer = new MutableString( "[$-482]" );
				break;
			}
			case currency_portuguese_portugal  : {

				answer = new MutableString( "[$\u20AC-816]" );
				break;
			}
			case currency_sami_inari_finland  : {

				answer = new MutableString( "[$-243B]" );
				break;
			}
			case currency_sami_northern_finland  : {

				answer = new MutableString( "[$-C3B]" );
				break;
			}
			case currency_sami_skolt_finland  : {

				answer = new MutableString( "[$-203B]" );
				break;
			}
			case currency_serbian_cyrillic_montenegro  : {

				answer = new MutableString( "[$-301A]" );
				break;
			}
			case currency_serbian_latin_montenegro  : {

				answer = new MutableString( "[$-2C1A]" );
				break;
			}
			case currency_slovak  : {

				answer = new MutableString( "[$\u20AC-41B]" );
				break;
			}
			case currency_slovenian  : {

				answer = new MutableString( "[$-424]" );
				break;
			}

			case currency_spanish_spain  : {

				answer = new MutableString( "[$\u20AC-C0A]" );
				break;
			}
			case currency_spanish_spain_traditional_sort  : {

				answer = new MutableString( "[$-40A]" );
				break;
			}
			case currency_swedish_finland  : {

				answer = new MutableString( "[$-81D]" );
				break;
			}
			case currency_upper_sorbian  : {

				answer = new MutableString( "[$-42E]" );
				break;
			}
			case currency_valencian  : {

				answer = new MutableString( "[$-803]" );
				break;
			}
			case currency_thai  : {

				answer = new MutableString( "[$\u0E3F-41E]" );
				break;
			}
			case currency_spanish_costa_rica  : {

				answer = new MutableString( "[$\u20A1-140A]" );
				break;
			}
			case currency_bengali_bangladesh  : {

				answer = new MutableString( "[$\u09F3-845]" );
				break;
			}
			case currency_khmer  : {

				answer = new MutableString( "[$\u17DB-453]" );
				break;
			}
			case currency_dari_afghanistan  : {

				answer = new MutableString( "[$\u060B-48C]" );
				break;
			}
			case currency_pashto  : {

				answer = new MutableString( "[$\u060B-463]" );
				break;
			}
			case currency_guarani  : {

				answer = new MutableString( "[$\u20B2-474]" );
				break;
			}
			case currency_ukrainian  : {

				answer = new MutableString( "[$\u20B4-422]" );
				break;
			}
			case currency_hebrew : {

				answer = new MutableString( "[$\u20AA-40D]" );
				break;
			}
			case currency_vietnamese : {

				answer = new MutableString( "[$\u20AB-42A]" );
				break;
			}
			case currency_spanish_panama : {

				answer = new MutableString( "[$B/.-180A]" );
				break;
			}
			case currency_oromo : {

				answer = new MutableString( "[$Br-472]" );
				break;
			}
			case currency_tigrigna_ethiopia: {

				answer = new MutableString( "[$Br-473]" );
				break;
			}
			case currency_spanish_venezuela: {

				answer = new MutableString( "[$Bs. F.-200A]" );
				break;
			}

			case currency_english_belize: {

				answer = new MutableString( "[$BZ$-2809]" );
				break;
			}
			case currency_spannish_nicaragua: {

				answer = new MutableString( "[$C$-4C0A]" );
				break;
			}
			case currency_german_liechtenstein: {

				answer = new MutableString( "[$CHF-1407]" );
				break;
			}
			case currency_serbian_latin_former: {

				answer = new MutableString( "[$Din.-81A]" );
				break;
			}
			case currency_serbian_latin: {

				answer = new MutableString( "[$Din.-241A]" );
				break;
			}
			case currency_tamazight_latin: {

				answer = new MutableString( "[$DZD-85F]" );
				break;
			}

			case currency_amharic: {

				answer = new MutableString( "[$ETB-45E]" );
				break;
			}
			case currency_german_switzerland: {

				answer = new MutableString( "[$Fr.-807]" );
				break;
			}
			case currency_french_switzerland: {

				answer = new MutableString( "[$fr.-100C]" );
				break;
			}
			case currency_italian_switzerland: {

				answer = new MutableString( "[$fr.-810]" );
				break;
			}
			case currency_romansh: {

				answer = new MutableString( "[$fr.-417]" );
				break;
			}

			case currency_hungarian: {

				answer = new MutableString( "[$Ft-40E]" );
				break;
			}
			case currency_spanish_paraguay: {

				answer = new MutableString( "[$\u20B2-3C0A]" );
				break;
			}
			case currency_chinese_hong_kong: {

				answer = new MutableString( "[$HK$-C04]" );
				break;
			}

			case currency_english_jamaica: {

				answer = new MutableString( "[$J$-2009]" );
				break;
			}
			case currency_burmese: {

				answer = new MutableString( "[$K-455]" );
				break;
			}
			case currency_czech : {

				answer = new MutableString( "[$K\u010D-405]" );
				break;
			}

			case currency_bosnian_latin: {

				answer = new MutableString( "[$KM-141A]" );
				break;
			}
			case currency_croatian_bosnia_and_herzegovina: {

				answer = new MutableString( "[$KM-101A]" );
				break;
			}
			case currency_serbian_latin_bosnia_and_herzegovina: {

				answer = new MutableString( "[$KM-181A]" );
				break;
			}
			case currency_croatian_croatia: {

				answer = new MutableString( "[$kn-41A]" );
				break;
			}
			case currency_norwegian_bokmal: {

				answer = new MutableString( "[$kr-414]" );
				break;
			}
			case currency_norwegian_nynorsk: {

				answer = new MutableString( "[$kr-814]" );
				break;
			}
			case currency_SAMI_LULE_NORWAY: {

				answer = new MutableString( "[$kr-103B]" );
				break;
			}
			case currency_SAMI_NORTHERN_NORWAY: {

				answer = new MutableString( "[$kr-43B]" );
				break;
			}
			case currency_SAMI_SOUTHERN_NORWAY: {

				answer = new MutableString( "[$kr-183B]" );
				break;
			}
			case currency_SAMI_LULE_SWEDEN: {

				answer = new MutableString( "[$kr-143B]" );
				break;
			}
			case currency_SAMI_NORTHERN_SWEDEN: {

				answer = new MutableString( "[$kr-83B]" );
				break;
			}
			case currency_SAMI_SOUTHERN_SWEDEN: {

				answer = new MutableString( "[$kr-1C3B]" );
				break;
			}
			case currency_SWEDISH_SWEDEN: {

				answer = new MutableString( "[$kr-41D]" );
				break;
			}
			case currency_DANISH: {

				answer = new MutableString( "[$kr.-406]" );
				break;
			}
			case currency_FAROESE: {

				answer = new MutableString( "[$kr.-438]" );
				break;
			}
			case currency_GREENLANDIC: {

				answer = new MutableString( "[$kr.-46F]" );
				break;
			}
			case currency_ICELANDIC: {

				answer = new MutableString( "[$kr.-40F]" );
				break;
			}
			case currency_SPANISH_HONDURAS	 : {

				answer = new MutableString( "[$L.-480A]" );
				break;
			}
			case currency_GEORGIAN: {

				answer = new MutableString( "[$Lari-437]" );
				break;
			}
			case currency_ROMANIAN: {

				answer = new MutableString( "[$lei-418]" );
				break;
			}
			case currency_ROMANIAN_MOLDOVA: {

				answer = new MutableString( "[$L-818]" );
				break;
			}
			case currency_ALBANIAN : {

				answer = new MutableString( "[$Lek-41C]" );
				break;
			}
			case currency_LITHUANIAN: {

				answer = new MutableString( "[$Lt-427]" );
				break;
			}
			case currency_TURKMEN: {

				answer = new MutableString( "[$m.-442]" );
				break;
			}

			case currency_AZERI_LATIN: {

				answer = new MutableString( "[$man.-42C]" );
				break;
			}
			case currency_CHINESE_MACAO_SAR: {

				answer = new MutableString( "[$MOP-1404]" );
				break;
			}
			case currency_HAUSA : {

				answer = new MutableString( "[$N-468]" );
				break;
			}
			case currency_IGBO: {

				answer = new MutableString( "[$N-470]" );
				break;
			}
			case currency_YORUBA: {

				answer = new MutableString( "[$N-46A]" );
				break;
			}
			case currency_TIGRIGNA_ERITREA: {

				answer = new MutableString( "[$ERN-873]" );
				break;
			}
			case currency_CHINESE_TAIWAN	: {

				answer = new MutableString( "[$NT$-404]" );
				break;
			}
			case currency_SETSWANA_BOTSWANA: {

				answer = new MutableString( "[$P-832]" );
				break;
			}
			case currency_ENGLISH_PHILIPPINES	: {

				answer = new MutableString( "[$Php-3409]" );
				break;
			}
			case currency_FILIPINO: {

				answer = new MutableString( "[$PhP-464]" );
				break;
			}
			case currency_KICHE: {

				answer = new MutableString( "[$Q-486]" );
				break;
			}
			case currency_SPANISH_QUATEMALA  : {

				answer = new MutableString( "[$Q-100A]" );
				break;
			}
			case currency_AFRIKAANS: {

				answer = new MutableString( "[$R-436]" );
				break;
			}
			case currency_ENGLISH_SOUTH_AFRICA : {

				answer = new MutableString( "[$R-1C09]" );
				break;
			}
			case currency_ISIXHOSA : {

				answer = new MutableString( "[$R-434]" );
				break;
			}
			case currency_ISIZULU : {

				answer = new MutableString( "[$R-435]" );
				break;
			}
			case currency_SESOTHO_SOUTH_AFRICA : {

				answer = new MutableString( "[$R-430]" );
				break;
			}
			case currency_SESOTHO_SA_LEBOA : {

				answer = new MutableString( "[$R-46C]" );
				break;
			}
			case currency_SETSWANA_SOUTH_AFRICA : {

				answer = new MutableString( "[$R-432]" );
				break;
			}
			case currency_XITSONGA : {

				answer = new MutableString( "[$R-431]" );
				break;
			}
			case currency_VENDA : {

				answer = new MutableString( "[$R-433]" );
				break;
			}
			case currency_PORTUGUESE	: { 

				answer = new MutableString( "[$R$-416]" );
				break;
			}
			case currency_SPANISH_DOMINICAN_REPUBLIC	: { // RD$-1C0A 

				answer = new MutableString( "[$RD$-1C0A]" );
				break;
			}
			case currency_ENGLISH_MALAYSIA	: {

				answer = new MutableString( "[$RM-4409]" );
				break;
			}
			case currency_MALAY_MALAYSIA : {

				answer = new MutableString( "[$RM-43E]" );
				break;
			}
			case currency_INDONESIAN: {

				answer = new MutableString( "[$Rp-421]" );
				break;
			}
			case currency_PUNJABI_PAKISTAN: {

				answer = new MutableString( "[$Rs-846]" );
				break;
			}
			case currency_SINDHI_ARABIC: {

				answer = new MutableString( "[$Rs-859]" );
				break;
			}
			case currency_TAMIL_SRI_LANKA: {

				answer = new MutableString( "[$Rs.-4009]" );
				break;
			}
			case currency_URDU: {

				answer = new MutableString( "[$Rs-420]" );
				break;
			}
			case currency_KINYARWANDA: {

				answer = new MutableString( "[$RWF-487]" );
				break;
			}
			case currency_SOMALI : {

				answer = new MutableString( "[$S-477]" );
				break;
			}

			case currency_KISWAHILI : {

				answer = new MutableString( "[$S-441]" );
				break;
			}
			case currency_QUECHUA_PERU : {

				answer = new MutableString( "[$S/.-C6B]" );
				break;
			}
			case currency_SPANISH_PERU : {

				answer = new MutableString( "[$S/.-280A]" );
				break;
			}
			case currency_UZBEK_LATIN : {

				answer = new MutableString( "[$so'm-443]" );
				break;
			}

			case currency_ENGLISH_TRINIDAD_AND_TOBAGO : { 

				answer = new MutableString( "[$TT$-2C09]" );
				break;
			}

			case currency_WOLOF : {

				answer = new MutableString( "[$XOF-488]" );
				break;
			}
			case currency_FULAH_LATIN_SENEGAL : {

				answer = new MutableString( "[$XOF-867]" );
				break;
			}

			case currency_ENGLISH_ZIMBABWE : {

				answer = new MutableString( "[$Z$-3009]" );
				break;
			}
			case currency_POLISH: {

				answer = new MutableString( "[$z\u0142-415]" );
				break;
			}

			case currency_MACEDONIAN_FYROM : {

				answer = new MutableString( "[$\u0434\u0435\u043D.-42F]" );
				break;
			}

			case currency_SERBIAN_CYRILLIC_FORMER: {

				answer = new MutableString( "[$\u0414\u0438\u043D.-C1A]" );
				break;
			}

			case currency_SERBIAN_CYRILLIC: {

				answer = new MutableString( "[$\u0414\u0438\u043D.-281A]" );
				break;
			}

			case currency_BOSNIAN_CYRILLIC: {

				answer = new MutableString( "[$KM-201A]" );
				break;
			}

			case currency_SERBIAN_CYRILLIC_BOSNIA_AND_HERZEGOVINA: {

				answer = new MutableString( "[$KM-1C1A]" );
				break;
			}

			case currency_BULGARIAN : {

				answer = new MutableString( "[$\u043B\u0432.-402]" );
				break;
			}

			case currency_RUSSIAN_MOLDOVA : {

				answer = new MutableString( "[$\u043B\u0435\u0438-819]" );
				break;
			}

			case currency_AZERI_CYRILLIC : {

				answer = new MutableString( "[$\u043C\u0430\u043D.-82C]" );
				break;
			}

			case currency_BASHKIR : {

				answer = new MutableString( "[$\u04BB.-46D]" );
				break;
			}

			case currency_BELARUSIAN : {

				answer = new MutableString( "[$\u0440.-423]" );
				break;
			}

			case currency_TATAR : {

				answer = new MutableString( "[$\u0440.-444]" );
				break;
			}

			case currency_RUSSIAN : {

				answer = new MutableString( "[$\u0440.-419]" );
				break;
			}

			case currency_SAKHA : {

				answer = new MutableString( "[$\u0441.-485]" );
				break;
			}
			case currency_KYRGYZ : {

				answer = new MutableString( "[$\u0441\u043E\u043C-440]" );
				break;
			}

			case currency_UZBEK_CYRILLIC : {

				answer = new MutableString( "[$c\u045E\u043C-843]" );
				break;
			}
			case currency_KAZAKH: {

				answer = new MutableString( "[$\u20B8-43F]" );
				break;
			}
			case currency_TAJIK : {

				answer = new MutableString( "[$\u0442.\u0440.-428]" );
				break;
			}
			case currency_ARMENIAN: {

				answer = new MutableString( "[$\u0564\u0580.-42B]" );
				break;
			}

			case currency_ARABIC_EGYPT: {

				answer = new MutableString( "[$\u062C.\u0645.\u200F-C01]" );
				break;
			}
			case currency_ARABIC_JORDAN: {

				answer = new MutableString( "[$\u062F.\u0627.-2C01]" );
				break;
			}
			case currency_ARABIC_UAE: {

				answer = new MutableString( "[$\u062F.\u0625.\u200F-3801]" );
				break;
			}
			case currency_ARABIC_BAHRAIN: {

				answer = new MutableString( "[$\u062F.\u0628.-3C01]" );
				break;
			}
			case currency_ARABIC_TUNISIA: {

				answer = new MutableString( "[$\u062F.\u062A.\u200F-1C01]" );
				break;
			}
			case currency_ARABIC_ALGERIA: {

				answer = new MutableString( "[$\u062F.\u062C.\u200F-1401]" );
				break;
			}
			case currency_ARABIC_IRAQ: {

				answer = new MutableString( "[$\u062F.\u0639.\u200F-801]" );
				break;
			}
			case currency_CENTRAL_KURDISH_IRAQ: {

				answer = new MutableString( "[$\u062F.\u0639.-492]" );
				break;
			}

			case currency_ARABIC_KUWAIT: {

				answer = new MutableString( "[$\u062F.\u0643.-3401]" );
				break;
			}
			case currency_ARABIC_LIBYA: {

				answer = new MutableString( "[$\u062F.\u0644.-1001]" );
				break;
			}
			case currency_ARABIC_MOROCCO: {

				answer = new MutableString( "[$\u062F.\u0645.-1801]" );
				break;
			}
			case currency_ARABIC_SAUDI_ARABIA: {

				answer = new MutableString( "[$\u0631.\u0633.\u200F-401]" );
				break;
			}

			case currency_ARABIC_OMAN: {

				answer = new MutableString( "[$\u0631.\u0639.-2001]" );
				break;
			}
			case currency_ARABIC_QATAR: {

				answer = new MutableString( "[$\u0631.\u0642.\u200F-4001]" );
				break;
			}
			case currency_ARABIC_YEMEN: {

				answer = new MutableString( "[$\u0631.\u064A.-2401]" );
				break;
			}

			case currency_PERSIAN : {

				answer = new MutableString( "[$\u0631\u064A\u0627\u0644-429]" );
				break;
			}

			case currency_ARABIC_SYRIA: {

				answer = new MutableString( "[$\u0644.\u0633.-2801]" );
				break;
			}
			case currency_SYRIAC: {

				answer = new MutableString( "[$\u0644.\u0633.-45A]" );
				break;
			}

			case currency_ARABIC_LEBANON: {

				answer = new MutableString( "[$\u0644.\u0644.-3001]" );
				break;
			}
			case currency_DIVEHI: {

				answer = new MutableString( "[$.\u0783-465]" );
				break;
			}
			case currency_NEPALI: {

				answer = new MutableString( "[$\u0930\u0941-461]" );
				break;
			}
			case currency_SINHALA: {

				answer = new MutableString( "[$\u0DBB\u0DD4.-45B]" );
				break;
			}
			case currency_TAMAZIGHT_TIFINAGH_MOROCCO: {

				answer = new MutableString( "[$\u2D37\u2D54-105F]" );
				break;
			}
			// From here the three-letter code types emit "[$" plus the code and ']' with no id
			// suffix, e.g. currency_USD gives "[$USD]".
			case currency_ADP : {

				answer = new MutableString( "[$ADP]" );
				break;
			}
			case currency_AED : {

				answer = new MutableString( "[$AED]" );
				break;
			}
			case currency_AFA : {

				answer = new MutableString( "[$AFA]" );
				break;
			}
			case currency_AFN : {

				answer = new MutableString( "[$AFN]" );
				break;
			}
			case currency_ALL : {

				answer = new MutableString( "[$ALL]" );
				break;
			}
			case currency_AMD : {

				answer = new MutableString( "[$AMD]" );
				break;
			}
			case currency_ANG : {

				answer = new MutableString( "[$ANG]" );
				break;
			}
			case currency_AOA : {

				answer = new MutableString( "[$AOA]" );
				break;
			}
			case currency_ARS : {

				answer = new MutableString( "[$ARS]" );
				break;
			}
			case currency_ATS : {

				answer = new MutableString( "[$ATS]" );
				break;
			}
			case currency_AUD : {

				answer = new MutableString( "[$AUD]" );
				break;
			}
			case currency_AWG : {

				answer = new MutableString( "[$AWG]" );
				break;
			}
			case currency_AZM : {

				answer = new MutableString( "[$AZM]" );
				break;
			}
			case currency_AZN : {

				answer = new MutableString( "[$AZN]" );
				break;
			}
			case currency_BAM : {

				answer = new MutableString( "[$BAM]" );
				break;
			}
			case currency_BBD : {

				answer = new MutableString( "[$BBD]" );
				break;
			}
			case currency_BDT : {

				answer = new MutableString( "[$BDT]" );
				break;
			}
			case currency_BEF : {

				answer = new MutableString( "[$BEF]" );
				break;
			}
			case currency_BGL : { 

				answer = new MutableString( "[$BGL]" );
				break;
			}
			case currency_BGN : {

				answer = new MutableString( "[$BGN]" );
				break;
			}
			case currency_BHD : {

				answer = new MutableString( "[$BHD]" );
				break;
			}
			case currency_BIF : {

				answer = new MutableString( "[$BIF]" );
				break;
			}
			case currency_BMD : {

				answer = new MutableString( "[$BMD]" );
				break;
			}
			case currency_BND : {

				answer = new MutableString( "[$BND]" );
				break;
			}
			case currency_BOB : {

				answer = new MutableString( "[$BOB]" );
				break;
			}
			case currency_BOV : {

				answer = new MutableString( "[$BOV]" );
				break;
			}
			case currency_BRL : {

				answer = new MutableString( "[$BRL]" );
				break;
			}
			case currency_BSD : {

				answer = new MutableString( "[$BSD]" );
				break;
			}
			case currency_BTN : {

				answer = new MutableString( "[$BTN]" );
				break;
			}
			case currency_BWP : {

				answer = new MutableString( "[$BWP]" );
				break;
			}
			case currency_BYB : {

				answer = new MutableString( "[$BYB]" );
				break;
			}
			case currency_BYR : {

				answer = new MutableString( "[$BYR]" );
				break;
			}
			case currency_BZD : {

				answer = new MutableString( "[$BZD]" );
				break;
			}
			case currency_CAD : {

				answer = new MutableString( "[$CAD]" );
				break;
			}
			case currency_CDF : {

				answer = new MutableString( "[$CDF]" );
				break;
			}
			case currency_CHE : {

				answer = new MutableString( "[$CHE]" );
				break;
			}
			case currency_CHF : {

				answer = new MutableString( "[$CHF]" );
				break;
			}
			case currency_CHW : {

				answer = new MutableString( "[$CHW]" );
				break;
			}
			case currency_CLF : {

				answer = new MutableString( "[$CLF]" );
				break;
			}
			case currency_CLP : {

				answer = new MutableString( "[$CLP]" );
				break;
			}
			case currency_CNY : {

				answer = new MutableString( "[$CNY]" );
				break;
			}
			case currency_COP : {

				answer = new MutableString( "[$COP]" );
				break;
			}
			case currency_COU : {

				answer = new MutableString( "[$COU]" );
				break;
			}
			case currency_CRC : {

				answer = new MutableString( "[$CRC]" );
				break;
			}
			case currency_CSD : {

				answer = new MutableString( "[$CSD]" );
				break;
			}
			case currency_CUC : {

				answer = new MutableString( "[$CUC]" );
				break;
			}
			case currency_CUP : {

				answer = new MutableString( "[$CUP]" );
				break;
			}
			case currency_CVE : {

				answer = new MutableString( "[$CVE]" );
				break;
			}
			case currency_CYP : {

				answer = new MutableString( "[$CYP]" );
				break;
			}
			case currency_CZK : {

				answer = new MutableString( "[$CZK]" );
				break;
			}
			case currency_DEM : {

				answer = new MutableString( "[$DEM]" );
				break;
			}
			case currency_DJF : {

				answer = new MutableString( "[$DJF]" );
				break;
			}
			case currency_DKK : {

				answer = new MutableString( "[$DKK]" );
				break;
			}
			case currency_DOP : {

				answer = new MutableString( "[$DOP]" );
				break;
			}
			case currency_DZD : {

				answer = new MutableString( "[$DZD]" );
				break;
			}
			case currency_ECS : {

				answer = new MutableString( "[$ECS]" );
				break;
			}
			case currency_ECV : {

				answer = new MutableString( "[$ECV]" );
				break;
			}
			case currency_EEK : {

				answer = new MutableString( "[$EEK]" );
				break;
			}
			case currency_EGP : {

				answer = new MutableString( "[$EGP]" );
				break;
			}
			case currency_ERN : {

				answer = new MutableString( "[$ERN]" );
				break;
			}
			case currency_ESP : {

				answer = new MutableString( "[$ESP]" );
				break;
			}
			case currency_ETB : {

				answer = new MutableString( "[$ETB]" );
				break;
			}
			case currency_EUR : {

				answer = new MutableString( "[$EUR]" );
				break;
			}
			case currency_FIM : {

				answer = new MutableString( "[$FIM]" );
				break;
			}
			case currency_FJD : {

				answer = new MutableString( "[$FJD]" );
				break;
			}
			case currency_FKP : {

				answer = new MutableString( "[$FKP]" );
				break;
			}
			case currency_FRF : {

				answer = new MutableString( "[$FRF]" );
				break;
			}
			case currency_GBP : {

				answer = new MutableString( "[$GBP]" );
				break;
			}
			case currency_GEL : {

				answer = new MutableString( "[$GEL]" );
				break;
			}
			case currency_GHC : {

				answer = new MutableString( "[$GHC]" );
				break;
			}
			case currency_GHS : {

				answer = new MutableString( "[$GHS]" );
				break;
			}
			case currency_GIP : {

				answer = new MutableString( "[$GIP]" );
				break;
			}
			case currency_GMD : {

				answer = new MutableString( "[$GMD]" );
				break;
			}
			case currency_GNF : {

				answer = new MutableString( "[$GNF]" );
				break;
			}
			case currency_GRD : {

				answer = new MutableString( "[$GRD]" );
				break;
			}
			case currency_GTQ : {

				answer = new MutableString( "[$GTQ]" );
				break;
			}
			case currency_GYD : {

				answer = new MutableString( "[$GYD]" );
				break;
			}
			case currency_HKD : {

				answer = new MutableString( "[$HKD]" );
				break;
			}
			case currency_HNL : {

				answer = new MutableString( "[$HNL]" );
				break;
			}
			case currency_HRK : {

				answer = new MutableString( "[$HRK]" );
				break;
			}
			case currency_HTG : {

				answer = new MutableString( "[$HTG]" );
				break;
			}
			case currency_HUF : {

				answer = new MutableString( "[$HUF]" );
				break;
			}
			case currency_IDR : {

				answer = new MutableString( "[$IDR]" );
				break;
			}
			case currency_IEP : {

				answer = new MutableString( "[$IEP]" );
				break;
			}
			case currency_ILS : {

				answer = new MutableString( "[$ILS]" );
				break;
			}
			case currency_INR : {

				answer = new MutableString( "[$INR]" );
				break;
			}
			case currency_IQD : {

				answer = new MutableString( "[$IQD]" );
				break;
			}
			case currency_IRR : {

				answer = new MutableString( "[$IRR]" );
				break;
			}
			case currency_ISK : {

				answer = new MutableString( "[$ISK]" );
				break;
			}
			case currency_ITL : {

				answer = new MutableString( "[$ITL]" );
				break;
			}
			case currency_JMD : {

				answer = new MutableString( "[$JMD]" );
				break;
			}
			case currency_JOD : {

				answer = new MutableString( "[$JOD]" );
				break;
			}
			case currency_JPY : {

				answer = new MutableString( "[$JPY]" );
				break;
			}
			case currency_KAF : {

				answer = new MutableString( "[$KAF]" );
				break;
			}
			case currency_KES : {

				answer = new MutableString( "[$KES]" );
				break;
			}
			case currency_KGS : {

				answer = new MutableString( "[$KGS]" );
				break;
			}
			case currency_KHR : {

				answer = new MutableString( "[$KHR]" );
				break;
			}
			case currency_KMF : {

				answer = new MutableString( "[$KMF]" );
				break;
			}
			case currency_KPW : {

				answer = new MutableString( "[$KPW]" );
				break;
			}
			case currency_KRW : {

				answer = new MutableString( "[$KRW]" );
				break;
			}
			case currency_KWD : {

				answer = new MutableString( "[$KWD]" );
				break;
			}
			case currency_KYD : {

				answer = new MutableString( "[$KYD]" );
				break;
			}
			case currency_KZT : {

				answer = new MutableString( "[$KZT]" );
				break;
			}
			case currency_LAK : {

				answer = new MutableString( "[$LAK]" );
				break;
			}
			case currency_LBP : {

				answer = new MutableString( "[$LBP]" );
				break;
			}
			case currency_LKR : {

				answer = new MutableString( "[$LKR]" );
				break;
			}
			case currency_LRD : {

				answer = new MutableString( "[$LRD]" );
				break;
			}
			case currency_LSL : {

				answer = new MutableString( "[$LSL]" );
				break;
			}
			case currency_LTL : {

				answer = new MutableString( "[$LTL]" );
				break;
			}
			case currency_LUF : {

				answer = new MutableString( "[$LUF]" );
				break;
			}
			case currency_LVL : {

				answer = new MutableString( "[$LVL]" );
				break;
			}
			case currency_LYD : {

				answer = new MutableString( "[$LYD]" );
				break;
			}
			case currency_MAD : {

				answer = new MutableString( "[$MAD]" );
				break;
			}
			case currency_MDL : {

				answer = new MutableString( "[$MDL]" );
				break;
			}
			case currency_MGA : {

				answer = new MutableString( "[$MGA]" );
				break;
			}
			case currency_MGF : {

				answer = new MutableString( "[$MGF]" );
				break;
			}
			case currency_MKD : {

				answer = new MutableString( "[$MKD]" );
				break;
			}
			case currency_MMK : {

				answer = new MutableString( "[$MMK]" );
				break;
			}
			case currency_MNT : {

				answer = new MutableString( "[$MNT]" );
				break;
			}
			case currency_MOP : {

				answer = new MutableString( "[$MOP]" );
				break;
			}
			case currency_MRO : {

				answer = new MutableString( "[$MRO]" );
				break;
			}
			case currency_MTL : {

				answer = new MutableString( "[$MTL]" );
				break;
			}
			case currency_MUR : {

				answer = new MutableString( "[$MUR]" );
				break;
			}
			case currency_MVR : {

				answer = new MutableString( "[$MVR]" );
				break;
			}
			case currency_MWK : {

				answer = new MutableString( "[$MWK]" );
				break;
			}
			case currency_MXN : {

				answer = new MutableString( "[$MXN]" );
				break;
			}
			case currency_MXV : {

				answer = new MutableString( "[$MXV]" );
				break;
			}
			case currency_MYR : {

				answer = new MutableString( "[$MYR]" );
				break;
			}
			case currency_MZM : {

				answer = new MutableString( "[$MZM]" );
				break;
			}
			case currency_MZN : {

				answer = new MutableString( "[$MZN]" );
				break;
			}
			case currency_NAD : {

				answer = new MutableString( "[$NAD]" );
				break;
			}
			case currency_NGN : {

				answer = new MutableString( "[$NGN]" );
				break;
			}
			case currency_NIO : {

				answer = new MutableString( "[$NIO]" );
				break;
			}
			case currency_NLG : {

				answer = new MutableString( "[$NLG]" );
				break;
			}
			case currency_NOK : {

				answer = new MutableString( "[$NOK]" );
				break;
			}
			case currency_NPR : {

				answer = new MutableString( "[$NPR]" );
				break;
			}
			case currency_NTD : {

				answer = new MutableString( "[$NTD]" );
				break;
			}
			case currency_NZD : {

				answer = new MutableString( "[$NZD]" );
				break;
			}
			case currency_OMR : {

				answer = new MutableString( "[$OMR]" );
				break;
			}
			case currency_PAB : {

				answer = new MutableString( "[$PAB]" );
				break;
			}
			case currency_PEN : {

				answer = new MutableString( "[$PEN]" );
				break;
			}
			case currency_PGK : {

				answer = new MutableString( "[$PGK]" );
				break;
			}
			case currency_PHP : {

				answer = new MutableString( "[$PHP]" );
				break;
			}
			case currency_PKR : {

				answer = new MutableString( "[$PKR]" );
				break;
			}
			case currency_PLN : {

				answer = new MutableString( "[$PLN]" );
				break;
			}
			case currency_PTE : {

				answer = new MutableString( "[$PTE]" );
				break;
			}
			case currency_PYG : {

				answer = new MutableString( "[$PYG]" );
				break;
			}
			case currency_QAR : {

				answer = new MutableString( "[$QAR]" );
				break;
			}
			case currency_ROL : {

				answer = new MutableString( "[$ROL]" );
				break;
			}
			case currency_RON : {

				answer = new MutableString( "[$RON]" );
				break;
			}
			case currency_RSD : {

				answer = new MutableString( "[$RSD]" );
				break;
			}
			case currency_RUB : {

				answer = new MutableString( "[$RUB]" );
				break;
			}
			case currency_RUR : {

				answer = new MutableString( "[$RUR]" );
				break;
			}
			case currency_RWF : {

				answer = new MutableString( "[$RWF]" );
				break;
			}
			case currency_SAR : {

				answer = new MutableString( "[$SAR]" );
				break;
			}
			case currency_SBD : {

				answer = new MutableString( "[$SBD]" );
				break;
			}
			case currency_SCR : {

				answer = new MutableString( "[$SCR]" );
				break;
			}
			case currency_SDD : {

				answer = new MutableString( "[$SDD]" );
				break;
			}
			case currency_SDG : {

				answer = new MutableString( "[$SDG]" );
				break;
			}
			case currency_SDP : {

				answer = new MutableString( "[$SDP]" );
				break;
			}
			case currency_SEK : {

				answer = new MutableString( "[$SEK]" );
				break;
			}
			case currency_SGD : {

				answer = new MutableString( "[$SGD]" );
				break;
			}
			case currency_SHP : {

				answer = new MutableString( "[$SHP]" );
				break;
			}
			case currency_SIT : {

				answer = new MutableString( "[$SIT]" );
				break;
			}
			case currency_SKK : {

				answer = new MutableString( "[$SKK]" );
				break;
			}
			case currency_SLL : {

				answer = new MutableString( "[$SLL]" );
				break;
			}
			case currency_SOS : {

				answer = new MutableString( "[$SOS]" );
				break;
			}
			case currency_SPL : {

				answer = new MutableString( "[$SPL]" );
				break;
			}
			case currency_SRD : {

				answer = new MutableString( "[$SRD]" );
				break;
			}
			case currency_SRG : {

				answer = new MutableString( "[$SRG]" );
				break;
			}
			case currency_STD : {

				answer = new MutableString( "[$STD]" );
				break;
			}
			case currency_SVC : {

				answer = new MutableString( "[$SVC]" );
				break;
			}
			case currency_SYP : {

				answer = new MutableString( "[$SYP]" );
				break;
			}
			case currency_SZL : {

				answer = new MutableString( "[$SZL]" );
				break;
			}
			case currency_THB : {

				answer = new MutableString( "[$THB]" );
				break;
			}
			case currency_TJR : {

				answer = new MutableString( "[$TJR]" );
				break;
			}
			case currency_TJS : {

				answer = new MutableString( "[$TJS]" );
				break;
			}
			case currency_TMM : {

				answer = new MutableString( "[$TMM]" );
				break;
			}
			case currency_TMT : {

				answer = new MutableString( "[$TMT]" );
				break;
			}
			case currency_TND : {

				answer = new MutableString( "[$TND]" );
				break;
			}
			case currency_TOP : {

				answer = new MutableString( "[$TOP]" );
				break;
			}
			case currency_TRL : {

				answer = new MutableString( "[$TRL]" );
				break;
			}
			case currency_TRY : {

				answer = new MutableString( "[$TRY]" );
				break;
			}
			case currency_TTD : {

				answer = new MutableString( "[$TTD]" );
				break;
			}
			case currency_TWD : {

				answer = new MutableString( "[$TWD]" );
				break;
			}
			case currency_TZS : {

				answer = new MutableString( "[$TZS]" );
				break;
			}
			case currency_UAH : {

				answer = new MutableString( "[$UAH]" );
				break;
			}
			case currency_UGX : {

				answer = new MutableString( "[$UGX]" );
				break;
			}
			case currency_USD : { 

				answer = new MutableString( "[$USD]" );
				break;
			}
			case currency_USN : {

				answer = new MutableString( "[$USN]" );
				break;
			}
			case currency_USS : {

				answer = new MutableString( "[$USS]" );
				break;
			}
			case currency_UYI : {

				answer = new MutableString( "[$UYI]" );
				break;
			}
			case currency_UYU : {

				answer = new MutableString( "[$UYU]" );
				break;
			}
			case currency_UZS : {

				answer = new MutableString( "[$UZS]" );
				break;
			}
			case currency_VEB : {

				answer = new MutableString( "[$VEB]" );
				break;
			}
			case currency_VEF : {

				answer = new MutableString( "[$VEF]" );
				break;
			}
			case currency_VND : {

				answer = new MutableString( "[$VND]" );
				break;
			}
			case currency_VUV : {

				answer = new MutableString( "[$VUV]" );
				break;
			}
			case currency_WST : {

				answer = new MutableString( "[$WST]" );
				break;
			}
			case currency_XAF : {

				answer = new MutableString( "[$XAF]" );
				break;
			}
			case currency_XAG : {

				answer = new MutableString( "[$XAG]" );
				break;
			}
			case currency_XAU : {

				answer = new MutableString( "[$XAU]" );
				break;
			}
			case currency_XB5 : {

				answer = new MutableString( "[$XB5]" );
				break;
			}
			case currency_XBA : {

				answer = new MutableString( "[$XBA]" );
				break;
			}
			case currency_XBB : {

				answer = new MutableString( "[$XBB]" );
				break;
			}
			case currency_XBC : {

				answer = new MutableString( "[$XBC]" );
				break;
			}
			case currency_XBD : {

				answer = new MutableString( "[$XBD]" );
				break;
			}
			case currency_XCD : {

				answer = new MutableString( "[$XCD]" );
				break;
			}
			case currency_XDR : {

				answer = new MutableString( "[$XDR]" );
				break;
			}
			case currency_XFO : {

				answer = new MutableString( "[$XFO]" );
				break;
			}
			case currency_XFU : {

				answer = new MutableString( "[$XFU]" );
				break;
			}
			case currency_XOF : {

				answer = new MutableString( "[$XOF]" );
				break;
			}
			case currency_XPD : {

				answer = new MutableString( "[$XPD]" );
				break;
			}
			case currency_XPF : {

				answer = new MutableString( "[$XPF]" );
				break;
			}
			case currency_XPT : {

				answer = new MutableString( "[$XPT]" );
				break;
			}
			case currency_XTS : {

				answer = new MutableString( "[$XTS]" );
				break;
			}
			case currency_XXX : {

				answer = new MutableString( "[$XXX]" );
				break;
			}
			case currency_YER : {

				answer = new MutableString( "[$YER]" );
				break;
			}
			case currency_YUM : {

				answer = new MutableString( "[$YUM]" );
				break;
			}
			case currency_ZAR : {

				answer = new MutableString( "[$ZAR]" );
				break;
			}
			case currency_ZMK : {

				answer = new MutableString( "[$ZMK]" );
				break;
			}
			case currency_ZMW : {

				answer = new MutableString( "[$ZMW]" );
				break;
			}
			case currency_ZWD : {

				answer = new MutableString( "[$ZWD]" );
				break;
			}
			case currency_ZWL : {

				answer = new MutableString( "[$ZWL]" );
				break;
			}
			case currency_ZWN : {

				answer = new MutableString( "[$ZWN]" );
				break;
			}
			case currency_ZWR : {

				answer = new MutableString( "[$ZWR]" );
				break;
			}

			case currency_albanian_plural : {

				answer = new MutableString( "[$Lekë-41C]" );
				break;
			}
			case currency_haiti: {

				answer = new MutableString( "[$G-3C0C]" );
				break;
			}

			case currency_kenya: {

				answer = new MutableString( "[$Ksh-441]" );
				break;
			}
			// These five fall through to a shared null result, the same as the default below.
			case currency_hawii:

			case currency_SETSWANA:
			case currency_SUTU_SOUTH_AFRICA:
			case currency_TSONGA:
			case currency_SWAHILI: {

				answer = null;
				break;
			}
			default: {

				// Any type without a case, such as currency_none, returns null.
				answer = null;
				break;
			}
		}

		return ( answer );
	}

// Parses number format codes into a condition and configures the built-in number format ids.

    // Parse a number format string.
    public static FormatCondition parseFormatCode(MutableString code, ValueTypes.ConditionOp defaultOp) {
        // Splits a leading "[color]" and optional "[condition]" off code, finds the text operator
        // and a "[$...]" section, and returns a FormatCondition with the remaining code, color,
        // operator and threshold. Without a leading bracket, or with one that is neither a color
        // nor a condition, the whole code is kept and color stays -256.
        ByteBuf colorVal = null;
        MutableDouble condVal = null;
        MutableString formatStr = null;
        MutableString colorStr = null;
        MutableString condStr = null;
        MutableString afterColor = null;

        double numValue = 0;
        // -256 is the no-color value; DetectFormatDataType compares rule colors against the same
        // value.
        int color = -256;
        ValueTypes.ConditionOp condOp = defaultOp;

        // Check for [color]; [optional condition]; rest
        if (ArchiveCodec.charAt(code, 0) == '[') {
            // pos is the first ']' in code, which splits the opening bracket from the rest, so for
            // "[Red][>0]0" the first part is "[Red]" and the rest starts at "[>0]".
            int pos = ArchiveCodec.indexOfChar(code, ']');
            if (pos != -1) {
                // colorVal and condVal are created only here, where a bracket exists to fill them.
                colorVal = new ByteBuf(0);
                condVal = new MutableDouble(0.0);
                // cond is passed to parseCondition, which reports the operator to it through
                // onOperator, and cond.get() is read afterwards.
                ValueTypes.ConditionListener cond = new ValueTypes.ConditionListener(ValueTypes.ConditionOp._nfo_none);

                colorStr = ArchiveCodec.groupSubstring(code, pos + 1);
                afterColor = ArchiveCodec.charValueAt(code, pos + 1);

                // A color must come first; only after one is found is a second bracket tried as a
                // condition, so "[>0][Red]0" is read with the condition in the first slot and
                // "[Red]0" left as the code.
                if (parseColor(colorStr, colorVal)) {
                    color = colorVal.get();

                    // Check for [condition]
                    if (ArchiveCodec.charAt(afterColor, 0) == '[') {
                        pos = ArchiveCodec.indexOfChar(afterColor, ']');
                        if (pos != -1) {
                            condStr = ArchiveCodec.groupSubstring(afterColor, pos + 1);
                            // If the second bracket is not a valid condition, afterColor is kept
                            // whole, so the bracket stays in the returned code.
                            if (parseCondition(condStr, condVal, cond)) {
                                numValue = condVal.get();
                                condOp = cond.get();
                                // After a valid condition only the text following its ']' is kept
                                // as the format code.
                                formatStr = ArchiveCodec.charValueAt(afterColor, pos + 1);
                            } else {
                                formatStr = ((afterColor == null) ? null : afterColor.copy());
                            }
                            if (condStr != null) condStr.release();
                        } else {
                            // A second '[' without a closing ']' is left as part of the code.
                            formatStr = ((afterColor == null) ? null : afterColor.copy());
                        }
                    } else {
                        formatStr = ((afterColor == null) ? null : afterColor.copy());
                    }
                } else if (parseCondition(colorStr, condVal, cond)) {
                    // Treat as condition, not color
                    formatStr = ((afterColor == null) ? null : afterColor.copy());
                    // A condition in the first bracket means no color was given, so color keeps
                    // the no-color value.
                    color = -256;
                    numValue = condVal.get();
                    condOp = cond.get();
                } else {
                    // Neither a color nor a condition: keep the whole code
                    formatStr = ((code == null) ? null : code.copy());
                }
                // Both scratch strings are released once formatStr has been taken from them.
                if (afterColor != null) afterColor.release();
                if (colorStr != null) colorStr.release();
            } else {
                // A '[' with no ']' anywhere leaves the code whole.
                formatStr = ((code == null) ? null : code.copy());
            }
        } else {
            formatStr = ((code == null) ? null : code.copy());
        }

        // Scan the format string: skip escapes and quoted text, find a [$...] bracket and date/time chars
        int hasDateTimeChars = 0;
        // The scan below works on formatStr only, after any color and condition brackets are gone.
        int dollarBracketStart = -1;
        int dollarBracketEnd = -1;
        int len = ArchiveCodec.lengthOf2(formatStr);
        int i = 0;

        // First pass: determine condOp and check for date chars
        ValueTypes.ConditionOp newOp = condOp;
        // One pass records three things: whether '@' appears outside quotes and escapes, where the
        // first "[$...]" section starts and ends, and whether any date or time letter or other '['
        // appears.
        while (i < len) {
            char ch = ArchiveCodec.charAt(formatStr, i);
            // A backslash, '*' or '_' takes the next character with it: the extra i++ here and the
            // one at the loop end skip both, so "_)" or "\m" never count as date letters.
            if (ch == '\\' || ch == '*' || ch == '_') {
                i++;
            } else if (ch == '"') {
                // Quoted text is skipped up to the closing quote, which the loop-end i++ then
                // steps over; an unclosed quote runs to the end of the code.
                i++;
                while (i < len && ArchiveCodec.charAt2(formatStr, i) != '"') {
                    i++;
                }
            } else if (ch == '@') {
                // '@' outside quotes switches the operator to text even if a condition bracket set
                // another one.
                newOp = ValueTypes.ConditionOp._nfo_text;
            } else {
                // Only the first "[$" section is recorded; its contents, such as currency letters,
                // are skipped so they cannot be taken for date codes. If no ']' follows,
                // dollarBracketEnd stays -1 and the section is ignored later.
                if (dollarBracketStart == -1 && ch == '[' && i + 1 < len && ArchiveCodec.charAt(formatStr, i + 1) == '$') {
                    // Skip to the closing bracket; its contents are not date/time codes
                    int j = i + 1;
                    // dollarBracketStart is set as soon as "[$" is seen, so a later "[$" is
                    // treated as an ordinary '[' by the test below.
                    dollarBracketStart = i;
                    while (++j < len) {
                        ch = ArchiveCodec.charAt(formatStr, j);
                        if (ch == ']') {
                            dollarBracketEnd = j;
                            break;
                        }
                    }
                    // i lands on the ']' (or at len), and ch still holds the last character read,
                    // so the test below sees ']' rather than the opening '['.
                    i = j;
                }
                // Any '[' outside a recorded "[$" section counts as well, e.g. the "[h]" of
                // elapsed hours.
                if (ch == '[' || ch == 'm' || ch == 'M' || ch == 'd' || ch == 'D' || ch == 'y' || ch == 'Y' || ch == 's' || ch == 'S') {
                    hasDateTimeChars = 1;
                }
            }
            i++;
        }
        // The '@' result overrides the operator taken from the condition bracket or defaultOp.
        condOp = newOp;

        // Process [$...] bracket expressions
        if (dollarBracketStart != -1 && dollarBracketEnd != -1) {
            // Without date or time codes the "[$...]" section is read as a currency, e.g.
            // "[$$-409]#,##0" becomes the quoted symbol of currency_english_us followed by
            // "#,##0". A section detectCurrency does not recognize is left in place.
            if (hasDateTimeChars == 0) {
                // No date/time format codes → treat [$...] as currency
                MutableString curStr = ArchiveCodec.substring(formatStr, dollarBracketStart,
                        dollarBracketEnd - dollarBracketStart + 1);
                Constants.CurrencyType currency = detectCurrency(curStr);
                if (currency != Constants.CurrencyType.currency_invalid) {
                    // A locale-specific result is resolved to the current currency so symbolFor
                    // gets a concrete type; the flag holders are throwaway because only the symbol
                    // text is needed.
                    if (currency == Constants.CurrencyType.currency_locale_specific)
                        currency = ArchiveCodec.getCurrency();
                    MutableString curCode = ArchiveCodec.symbolFor(currency,
                            new BoolHolder(false), new BoolHolder(false));
                    TextBuilder buf = ArchiveCodec.newStringBuilder();
                    ArchiveCodec.appendChar(buf, '"');
                    ArchiveCodec.appendIfNotNull(buf, curCode);
                    ArchiveCodec.appendChar(buf, '"');
                    // applyValues builds the modified code from formatStr, the bracket text curStr
                    // and the quoted symbol; the old formatStr and the buffer are released and the
                    // modified code takes over.
                    MutableString modified = ArchiveCodec.applyValues(formatStr, curStr, buf, false);
                    if (formatStr != null) formatStr.release();
                    if (buf != null) buf.release();
                    formatStr = modified;
                }
                // curStr is released whether or not a currency was recognized.
                if (curStr != null) curStr.release();
            } else if (dollarBracketStart == 0 && len > 3 &&
                    ArchiveCodec.charAt2(formatStr, 1) == '$' &&
                    ArchiveCodec.charAt2(formatStr, 2) == '-') {
                // Check for country ID
                if (ArchiveCodec.lastIndexOfText(formatStr, "[$-F800]") != -1) {
                    // A "[$-F800]" marker anywhere discards the whole code in favour of the locale
                    // long date pattern with its braces stripped, so a "{dd}" placeholder becomes
                    // "dd".
                    if (formatStr != null) formatStr.release();
                    MutableString pattern = ArchiveCodec.buildDateFormat(
                            Constants.DefaultDatePattern._dft_locale_specific_long);
                    com.valroro.datetime.TextBuilder tb = new com.valroro.datetime.TextBuilder();
                    int ln = ArchiveCodec.lengthOf2(pattern);
                    // Characters are copied one by one, dropping only '{' and '}'.
                    for (int k = 0; k < ln; k++) {
                        char ch = ArchiveCodec.charAt2(pattern, k);
                        if (ch != '{' && ch != '}')
                            tb.appendChar(ch);
                    }
                    if (pattern != null) pattern.release();
                    formatStr = tb.toText(true);
                    if (tb != null) tb.release();
                } else {
                    // Other date codes that open with a "[$-...]" bracket just lose that bracket:
                    // "[$-409]d/m/yyyy" becomes "d/m/yyyy".
                    MutableString rest = ArchiveCodec.charValueAt(formatStr, dollarBracketEnd + 1);
                    if (formatStr != null) formatStr.release();
                    formatStr = rest;
                }
            }
        }

        // condOp is the '@'-adjusted operator, and numValue is 0 when no condition was parsed.
        return new FormatCondition(formatStr, color, condOp, numValue);
    }

    // Configure format properties for a builtin format.
    public static ValueTypes.DataType configureFormat(
            int builtinId,
            ByteBuf decimalPlaces,
            BoolHolder numberGrouping,
            ValueTypes.NegativeStyleSetter negativeStyle,
            Constants.CurrencyHolder currency,
            CellHolder dateTimeFormat,
            ValueTypes.FormatFlagsSetter fractionDigits) {
        // Fills the out-holders with the fixed settings of a built-in id and returns its data
        // type. Every holder is set even for an unknown id, which returns _dt_invalid with the
        // defaults below; dateTimeFormat is the only holder not null-checked, so callers must pass
        // one.
        ValueTypes.DataType dataType = ValueTypes.DataType._dt_invalid;

        // Default values
        int decPlaces = -1;
        boolean useGrouping = false;
        // Defaults: -1 decimals, no grouping, minus style, invalid currency, up-to-two-digit
        // fractions and no date or time pattern; each case overrides only what it sets.
        ValueTypes.NegativeStyle negStyle = ValueTypes.NegativeStyle._nfns_minus;
        Constants.CurrencyType cur = Constants.CurrencyType.currency_invalid;
        ValueTypes.ColumnRef fracDigits = ValueTypes.ColumnRef._ft_up_to_two_digit;
        MutableString dtFormat = null;

        // Ids are grouped by data type rather than in numeric order.
        switch (builtinId) {
            case 0:
                dataType = ValueTypes.DataType._dt_general;
                break;

            // Plain number ids 1 to 4 use the minus style and differ only in decimals (0 or 2) and
            // grouping (on for 3 and 4).
            case 1:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 0;
                negStyle = ValueTypes.NegativeStyle._nfns_minus;
                break;
            case 3:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 0;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_minus;
                break;
            case 2:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 2;
                negStyle = ValueTypes.NegativeStyle._nfns_minus;
                break;
            case 4:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 2;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_minus;
                break;

            // Ids 37 to 40 add brackets or red brackets on top of grouping, mirroring
            // getNegativeNumberFormatId.
            case 37:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 0;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                break;
            case 38:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 0;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_red_brackets;
                break;
            case 39:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 2;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                break;
            case 40:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 2;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_red_brackets;
                break;

            // Currency ids 5 to 8 use the locale-specific currency; DetectFormatDataType may
            // replace it with a currency found in the code.
            case 5:
                dataType = ValueTypes.DataType._dt_currency;
                decPlaces = 0;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                cur = Constants.CurrencyType.currency_locale_specific;
                break;
            case 6:
                dataType = ValueTypes.DataType._dt_currency;
                decPlaces = 0;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_red_brackets;
                cur = Constants.CurrencyType.currency_locale_specific;
                break;
            case 7:
                dataType = ValueTypes.DataType._dt_currency;
                decPlaces = 2;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                cur = Constants.CurrencyType.currency_locale_specific;
                break;
            case 8:
                dataType = ValueTypes.DataType._dt_currency;
                decPlaces = 2;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_red_brackets;
                cur = Constants.CurrencyType.currency_locale_specific;
                break;

            // Accounting ids: 41 and 43 carry no currency, 42 the locale-specific one and 44
            // currency_english_us; all four use grouping and brackets.
            case 41:
                dataType = ValueTypes.DataType._dt_accounting;
                decPlaces = 0;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                cur = Constants.CurrencyType.currency_none;
                break;
            case 42:
                dataType = ValueTypes.DataType._dt_accounting;
                decPlaces = 0;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                cur = Constants.CurrencyType.currency_locale_specific;
                break;
            case 43:
                dataType = ValueTypes.DataType._dt_accounting;
                decPlaces = 2;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                cur = Constants.CurrencyType.currency_none;
                break;
            case 44:
                dataType = ValueTypes.DataType._dt_accounting;
                decPlaces = 2;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                cur = Constants.CurrencyType.currency_english_us;
                break;

            // Percent and scientific ids set only the type and decimals; grouping stays off.
            case 10:
                dataType = ValueTypes.DataType._dt_percentage;
                decPlaces = 2;
                break;

            case 11:
                dataType = ValueTypes.DataType._dt_scientific;
                decPlaces = 2;
                break;
            case 48:
                dataType = ValueTypes.DataType._dt_scientific;
                decPlaces = 1;
                break;

            // Fraction ids set only the digit kind; decimals stay -1.
            case 12:
                dataType = ValueTypes.DataType._dt_fraction;
                fracDigits = ValueTypes.ColumnRef._ft_up_to_one_digit;
                break;
            case 13:
                dataType = ValueTypes.DataType._dt_fraction;
                fracDigits = ValueTypes.ColumnRef._ft_up_to_two_digit;
                break;

            // Date and time ids take a pattern from ArchiveCodec with braced placeholders, the
            // form dateFormatTokens converts.
            case 14:
                dataType = ValueTypes.DataType._dt_date;
                dtFormat = ArchiveCodec.buildDateFormat(
                        Constants.DefaultDatePattern._dft_locale_specific_short);
                break;
            case 15:
                dataType = ValueTypes.DataType._dt_date;
                dtFormat = ArchiveCodec.buildDateFormat(
                        Constants.DefaultDatePattern._dft_locale_specific_dmy_);
                break;
            case 16:
                dataType = ValueTypes.DataType._dt_date;
                dtFormat = ArchiveCodec.buildDateFormat(
                        Constants.DefaultDatePattern._dft_locale_specific_dm_);
                break;
            case 17:
                dataType = ValueTypes.DataType._dt_date;
                dtFormat = ArchiveCodec.buildDateFormat(
                        Constants.DefaultDatePattern._dft_mmm_yy_dash_);
                break;

            case 18:
                dataType = ValueTypes.DataType._dt_time;
                dtFormat = ArchiveCodec.buildTimeFormat(
                        Constants.DefaultTimePattern._tft_h_mm_am_pm_);
                break;
            case 19:
                dataType = ValueTypes.DataType._dt_time;
                dtFormat = ArchiveCodec.buildTimeFormat(
                        Constants.DefaultTimePattern._tft_h_mm_ss_am_pm_);
                break;
            case 20:
                dataType = ValueTypes.DataType._dt_time;
                dtFormat = ArchiveCodec.buildTimeFormat(
                        Constants.DefaultTimePattern._tft_hh_mm_);
                break;
            case 21:
                dataType = ValueTypes.DataType._dt_time;
                dtFormat = ArchiveCodec.buildTimeFormat(
                        Constants.DefaultTimePattern._tft_hh_mm_ss_);
                break;
            // Ids 45 and 47 use literal braced patterns instead of an ArchiveCodec default.
            case 45:
                dataType = ValueTypes.DataType._dt_time;
                dtFormat = ArchiveCodec.wrapString("{mm}:{ss}",
                        false, Constants.TriState._invalid_bool);
                break;
            case 46:
                dataType = ValueTypes.DataType._dt_time;
                dtFormat = ArchiveCodec.buildTimeFormat(
                        Constants.DefaultTimePattern._tft_hhhh_mm_ss_);
                break;
            case 47:
                dataType = ValueTypes.DataType._dt_time;
                dtFormat = ArchiveCodec.wrapString("{mm}:{ss}.0",
                        false, Constants.TriState._invalid_bool);
                break;

            // Id 22 combines date and time but is reported as _dt_date with the combined pattern.
            case 22:
                dataType = ValueTypes.DataType._dt_date;
                dtFormat = ArchiveCodec.buildDateTimeFormat(
                        Constants.DefaultDatePattern._dft_locale_specific_short,
                        Constants.DefaultTimePattern._tft_locale_specific_hm);
                break;

            // 0x31 is id 49, the "@" text format; it needs no other settings.
            case 0x31:
                dataType = ValueTypes.DataType._dt_text;
                break;

            default:
                break;
        }

        // Populate output parameters
        if (decimalPlaces != null) decimalPlaces.set(decPlaces);
        if (numberGrouping != null) numberGrouping.set(useGrouping);
        if (negativeStyle != null) negativeStyle.set(negStyle);
        if (currency != null) currency.set(cur);
        // Unlike the other holders this one is set without a null check.
        dateTimeFormat.set(dtFormat);
        if (fractionDigits != null) fractionDigits.set(fracDigits);

        return dataType;
    }


// Built-in number formats. Classifies a format code string into a data type and fills the output
// holders with the detected currency, negative style, decimals, thousands flag and date or time pattern.

    public static ValueTypes.DataType DetectFormatDataType(
        MutableString format_code,
        int format_id,
        CellHolder ss,
        ByteBuf decimal_places,
        BoolHolder use_thousand_separator,
        ValueTypes.NegativeStyleSetter neg_style,
        Constants.CurrencyHolder currency_id,
        ValueTypes.FormatFlagsSetter format_flags,
        CellHolder ss_override)  {
        // Works in stages: id 0 returns _dt_general at once without touching any holder; a known
        // id takes its settings from configureFormat; an unknown id becomes _dt_custom and is then
        // tried, while it stays custom, as a number, currency or percent shape, a date or time
        // shape, a scientific shape and finally plain "@" text. For every non-zero id the parsed
        // rules are stored in ss.
        ValueTypes.DataType dt = ValueTypes.DataType._dt_general;

        if (format_id != 0) {
            // ss_override receives the date or time pattern from configureFormat; the later stages
            // may overwrite it.
            dt = configureFormat(format_id, decimal_places, use_thousand_separator, neg_style, currency_id, ss_override, format_flags);

            // An id configureFormat has no case for, such as 23 or anything above 49, becomes
            // _dt_custom and goes through the detection stages below.
            if (dt == ValueTypes.DataType._dt_invalid) {
                dt = ValueTypes.DataType._dt_custom;
            } else if (dt == ValueTypes.DataType._dt_currency || dt == ValueTypes.DataType._dt_accounting) {
                // For a known currency or accounting id, a currency that DetectCurrencyType finds
                // in format_code replaces the id's default.
                Constants.CurrencyType detected_currency = DetectCurrencyType(format_code);
                if (detected_currency != Constants.CurrencyType.currency_invalid && currency_id != null) {
                    currency_id.setCurrency(detected_currency);
                }
            }

            // The rules are built from format_code even for known ids, and ss gets them before any
            // detection, so ss holds them whichever stage decides the type.
            ConditionalNumberFormat builtin_cn_format = new ConditionalNumberFormat(format_code);
            builtin_cn_format.rebuildRules();

            ss.setCell(builtin_cn_format);

            // First stage: a number format with an optional currency prefix or suffix, optional
            // "#,##" grouping, optional '%', zero-only decimals, and a second section that is a
            // red copy or a bracketed copy of the first. It runs only for one or two sections and
            // an uncolored first section.
            if (dt == ValueTypes.DataType._dt_custom && (builtin_cn_format.getRuleCount() == 1 || builtin_cn_format.getRuleCount() == 2)) {
                // Only the first section is analyzed here; the second, if any, is consulted later
                // for the negative style.
                FormatCondition first_rule = builtin_cn_format.getRule(0);
                
                if (first_rule.getColor() == -256) {
                    MutableString first_rule_style = first_rule.getStyle();
                    int first_rule_style_length = ArchiveCodec.lengthOf2(first_rule_style);
                    int ctype_start = 0;
                    // ctype_start and ctype_end mark the numeric core inside the first section;
                    // both narrow as prefixes and suffixes are recognized below.
                    int ctype_end = first_rule_style_length > 0 ? first_rule_style_length - 1 : 0;
                    Constants.CurrencyType currency_type = Constants.CurrencyType.currency_invalid;
                    // _nfns_invalid means no negative style decided yet; only a decided style lets
                    // this stage change dt.
                    ValueTypes.NegativeStyle neg_stype = ValueTypes.NegativeStyle._nfns_invalid;

                    // format supposedly starts with currency type
                    if (first_rule_style_length > 0
                        && ArchiveCodec.charAt2(first_rule_style, 0) != '0'
                        && ArchiveCodec.charAt2(first_rule_style, 0) != '#') {
                        currency_type = DetectCurrencyType(first_rule_style);
                        if (currency_type != Constants.CurrencyType.currency_invalid) {
                            // With a currency found, ctype_start advances to the first '0' or '#',
                            // skipping the symbol text, e.g. "S#,##0" leaves ctype_start at 1.
                            for (; ctype_start < first_rule_style_length && ArchiveCodec.charAt2(first_rule_style,ctype_start) != '0' && ArchiveCodec.charAt2(first_rule_style, ctype_start) != '#'; ++ctype_start) {
                            }
                        }
                    }

                    // format may end with "_)" padding that matches the bracketed negative part
                    boolean ends_with_brackets = false;
                    // Only with two sections can a trailing "_)" belong to a bracketed negative;
                    // trimming it moves ctype_end back two places, so "#,##0_)" ends at the '0' at
                    // index 4.
                    if (ctype_end > 2
                        && builtin_cn_format.getRuleCount() == 2
                        && ArchiveCodec.charAt2(first_rule_style, ctype_end) == ')'
                        && ArchiveCodec.charAt2(first_rule_style, ctype_end - 1) == '_') {
                        --ctype_end;
                        --ctype_end;
                        ends_with_brackets = true;
                    }

                    // format may also end with currency type
                    if (currency_type == Constants.CurrencyType.currency_invalid
                        && first_rule_style_length > 0 && ArchiveCodec.charAt2(first_rule_style, ctype_end) != '0') {
                        // A currency at the end is only looked for when none was found at the
                        // front, and ctype_end then walks back to the last '0', skipping the
                        // symbol.
                        currency_type = DetectCurrencyType(first_rule_style);
                        if (currency_type != Constants.CurrencyType.currency_invalid) {
                            for (; ctype_end > 0 && ArchiveCodec.charAt2(first_rule_style, ctype_end) != '0'
                                ; --ctype_end) { // move back until we find last 0 digit
                            }
                        }
                    }
                    
                    // format may now use comma as thousands separator
                    boolean contains_thousand_separator = false;
                    // More than four characters must remain from ctype_start so the four-character
                    // "#,##" check and the digit after it are in range.
                    if (first_rule_style_length - ctype_start > 4
                        && isDigitGroupingPattern(first_rule_style, ctype_start)) {
                        contains_thousand_separator = true;
                        // Skipping the four grouping characters puts ctype_start on the first
                        // digit of the core.
                        ctype_start += 4;
                    }

                    // may even use percentage indicator at the end
                    boolean is_percentage = false;
                    // Percent only counts for a single section without grouping; the '%' is
                    // trimmed so the decimal check sees plain digits.
                    if (!contains_thousand_separator
                        && ctype_end > 0 && builtin_cn_format.getRuleCount() == 1
                        && ArchiveCodec.charAt2(first_rule_style, ctype_end) == '%') {
                        --ctype_end;
                        is_percentage = true;
                    }

                    // let's now search for decimal points and see if we get a match
                    int decimal_points = 0;
                    // Decimals are counted only for a core of the form 0 or 0.00…0; anything else,
                    // such as "#0" or "0.#", gives -1, and -1 keeps any negative style from being
                    // chosen.
                    if (ctype_start < first_rule_style_length
                        && ArchiveCodec.charAt2(first_rule_style, ctype_start) == '0') {
                        // A single '0' core, e.g. "#,##0" once grouping is skipped, has no
                        // decimals.
                        if (ctype_start == ctype_end) { // proud owner of an integer results
                            decimal_points = 0;
                        } else if (ctype_start < first_rule_style_length - 2 && ArchiveCodec.charAt2(first_rule_style, ctype_start + 1) == '.') {
                            int pos_start = ctype_start + 2; // skip .
                            int pos = ctype_start + 2;
                            while (pos <= ctype_end) {
                                if (ArchiveCodec.charAt2(first_rule_style, pos) != '0') break;
                                ++pos;
                            }
                            if (pos > ctype_end) { // left with a string of zeros up till position ctype_end including ctype_end
                                // Worked example "#,##0.00": grouping moves ctype_start to 4,
                                // pos_start is 6, the zeros run through ctype_end 7, so
                                // decimal_points = 7 + 1 - 6 = 2.
                                decimal_points =  ctype_end + 1 - pos_start;
                            } else {
                                decimal_points =  -1; // invalid format
                            }
                        } else {
                            decimal_points =  -1; // invalid format
                        }
                    } else {
                        decimal_points =  -1; // invalid format
                    }

                    // check if red_brackets/brackets format is used for negative values
                    if (builtin_cn_format.getRuleCount() == 1) {
                        // A single section with a valid core is the plain minus style.
                        if (decimal_points != -1) { // default minus sign is used
                            neg_stype = ValueTypes.NegativeStyle._nfns_minus;
                        }
                    } else if (decimal_points != -1) {
                        // With two sections the second rule's style and color decide between red,
                        // brackets and red brackets.
                        FormatCondition second_rule = builtin_cn_format.getRule(1);
                        MutableString second_rule_style = second_rule.getStyle();
                        int second_rule_style_length = ArchiveCodec.lengthOf2(second_rule_style);

                        // Red variant: the same text in both sections, the second colored with the
                        // value this code treats as red, and no "_)" trimmed from the first.
                        if (second_rule.getColor() == -16776961
                            && ArchiveCodec.isEqualValue(first_rule_style, second_rule_style)
                            && !ends_with_brackets) { // red version of default format
                            neg_stype = ValueTypes.NegativeStyle._nfns_red;
                        } else if ((ends_with_brackets && second_rule_style_length == first_rule_style_length + 2)
                            || (!ends_with_brackets && second_rule_style_length == first_rule_style_length + 4)) {
                            int pos = 0;
                            // Escaped brackets: the second section is "\(" plus the first without
                            // its "_)" plus "\)", so it is 2 longer than the first when "_)" was
                            // trimmed and 4 longer otherwise. For "#,##0_)" and "\(#,##0\)" the
                            // loop compares indexes 2 to 6 of the second with 0 to 4 of the first,
                            // then finds "\)" at 7 and 8.
                            if (ArchiveCodec.charAt2(second_rule_style, 0) == '\\'
                                && ArchiveCodec.charAt2(second_rule_style, 1) == '(') {
                                pos = 2; // shift iterator past first 2 chars
                                // check if format string matches pattern
                                boolean is_copy = true;
                                // The copy loop stops two before the end so the closing "\)" can
                                // be checked separately.
                                for (; pos < second_rule_style_length - 2; ++pos) {
                                    if (ArchiveCodec.charAt2(second_rule_style, pos) != ArchiveCodec.charAt2(first_rule_style, pos - 2)) {
                                        is_copy = false;
                                        break;
                                    }
                                }

                                // The copy must be exact and followed by "\)" for a bracket style
                                // to be chosen.
                                if (is_copy
                                    && ArchiveCodec.charAt2(second_rule_style, pos) == '\\'
                                    && ArchiveCodec.charAt2(second_rule_style, pos + 1) == ')') {
                                    // The second section's color picks plain or red brackets; any
                                    // other color leaves the style undecided.
                                    if (second_rule.getColor() == -256) {
                                        neg_stype = ValueTypes.NegativeStyle._nfns_brackets;
                                    } else if (second_rule.getColor() == -16776961) {
                                        neg_stype = ValueTypes.NegativeStyle._nfns_red_brackets;
                                    }
                                }
                            }
                        } else if ((ends_with_brackets && second_rule_style_length == first_rule_style_length)
                            || (!ends_with_brackets && second_rule_style_length == first_rule_style_length + 2)) {
                            int pos = 0;
                            // Plain brackets: the second section is "(" plus the core plus ")",
                            // the same length as the first when "_)" was trimmed, else 2 longer;
                            // "#,##0_)" with "(#,##0)" compares indexes 1 to 5 against 0 to 4 and
                            // finds ')' at 6.
                            if (ArchiveCodec.charAt2(second_rule_style, 0) == '(') {
                                ++pos; // shift iterator past first char
                                // check if format string matches pattern
                                boolean is_copy = true;
                                // Here the loop stops one before the end, leaving the single ')'
                                // for the check below.
                                for (; pos < second_rule_style_length - 1; ++pos) {
                                    if (ArchiveCodec.charAt2(second_rule_style, pos) != ArchiveCodec.charAt2(first_rule_style, pos - 1)) {
                                        is_copy = false;
                                        break;
                                    }
                                }

                                if (is_copy && ArchiveCodec.charAt2(second_rule_style, pos) == ')') {
                                    if (second_rule.getColor() == -256) {
                                        neg_stype = ValueTypes.NegativeStyle._nfns_brackets;
                                    } else if (second_rule.getColor() == -16776961) {
                                        neg_stype = ValueTypes.NegativeStyle._nfns_red_brackets;
                                    }
                                }
                            }
                        }
                    }

                    // Only a decided style commits the result: a currency found earlier makes it
                    // _dt_currency, a '%' makes it _dt_percentage, else _dt_number, and the
                    // holders get the style, decimals and grouping. Otherwise dt stays _dt_custom
                    // for the next stages.
                    if (neg_stype != ValueTypes.NegativeStyle._nfns_invalid) {
                        if (currency_type != Constants.CurrencyType.currency_invalid) {
                            dt = ValueTypes.DataType._dt_currency;
                            if (currency_id != null) {
                                // The detected currency, prefix or suffix, overrides the
                                // currency_invalid default configureFormat wrote for a custom id.
                                currency_id.setCurrency(currency_type);
                            }
                        } else if (is_percentage) {
                            dt = ValueTypes.DataType._dt_percentage;
                        } else {
                            dt = ValueTypes.DataType._dt_number;
                        }
                        if (neg_style != null) {
                            neg_style.setNegativeStyle(neg_stype);
                        }
                        if (decimal_places != null) {
                            decimal_places.setValue(decimal_points);
                        }
                        if (use_thousand_separator != null) {
                            use_thousand_separator.setValue(contains_thousand_separator);
                        }
                    }
                }
            }
            
            // Second stage, dates and times: allowed for a single uncolored section, or two when
            // the second is exactly "@".
            if (dt == ValueTypes.DataType._dt_custom && (builtin_cn_format.getRuleCount() == 1 || builtin_cn_format.getRuleCount() == 2)) {
                FormatCondition first_rule = builtin_cn_format.getRule(0);
                
                if ((builtin_cn_format.getRuleCount() == 2 ? ArchiveCodec.equalsText(builtin_cn_format.getRule(1).getStyle(), "@") : true)
                    && first_rule.getColor() == -256) {
                    MutableString first_rule_style = first_rule.getStyle();

                    // The two US short forms are matched as whole codes before the substring tests
                    // below.
                    if (ArchiveCodec.equalsText(first_rule_style, "m/d/yy")) {
                        dt = ValueTypes.DataType._dt_date;
                        // The exact US form gets its pattern directly; no further date or time
                        // checks run for it.
                        ss_override.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_m_d_yy_));
                    } else if (ArchiveCodec.equalsText(first_rule_style, "m/d/yyyy")) {
                        dt = ValueTypes.DataType._dt_date;
                        ss_override.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_m_d_yyyy_));
                    } else {
                        // Substring flags for the tests below: has_m means "mmm" is present and
                        // has_mm means "mmmm", and "h:m" is found inside "hh:m" as well, so has_sm
                        // is true whenever has_hm is. "[h]:m" contains neither, giving has_hmm
                        // alone.
                        boolean has_y = ArchiveCodec.lastIndexOfText(first_rule_style, "yy") != -1;
                        boolean has_m  = ArchiveCodec.lastIndexOfText(first_rule_style, "mmm") != -1;
                        boolean has_mm = ArchiveCodec.lastIndexOfText(first_rule_style, "mmmm") != -1;
                        boolean has_ddd = ArchiveCodec.lastIndexOfText(first_rule_style, "ddd") != -1;
                        boolean has_dddd = ArchiveCodec.lastIndexOfText(first_rule_style, "dddd") != -1;
                        boolean has_dd = ArchiveCodec.lastIndexOfText(first_rule_style, "dd") != -1;
                        boolean has_md = ArchiveCodec.lastIndexOfText(first_rule_style, "m/d") != -1;
                        boolean has_dm = ArchiveCodec.lastIndexOfText(first_rule_style, "d/m") != -1;
                        boolean has_hm = ArchiveCodec.lastIndexOfText(first_rule_style, "hh:m") != -1;
                        boolean has_sm = ArchiveCodec.lastIndexOfText(first_rule_style, "h:m") != -1;
                        boolean has_hmm = ArchiveCodec.lastIndexOfText(first_rule_style, "[h]:m") != -1;
                        boolean has_ms = ArchiveCodec.lastIndexOfText(first_rule_style, "m:s") != -1;
                        boolean has_t_t = ArchiveCodec.lastIndexOfText(first_rule_style, "tt") != -1
                            || ArchiveCodec.lastIndexOfText(first_rule_style, "AM/PM") != -1;

                        // ss_date and ss_time collect the date and time parts separately so they
                        // can be joined or used alone at the end.
                        CellHolder ss_date = new CellHolder();
                        CellHolder ss_time = new CellHolder();

                        boolean has_date = false;
                        boolean has_time = false;

                        // A year, a three-letter month, "dd", "ddd", or an "m/d" or "d/m" run
                        // marks a date; a single 'd' or 'm' without one of these does not.
                        if (has_y || has_m || has_ddd || has_dd || has_md || has_dm) {
                            has_date = true;
                            MutableString pattern_date_builtin_locale_specific_short = ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_locale_specific_short);
                            MutableString pattern_date_builtin_locale_specific_long = ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_locale_specific_long);

                            // try to match some of the handled locale specific formats
                            MutableString tmp_pattern_date_builtin_locale_specific_short = dateFormatTokens(pattern_date_builtin_locale_specific_short);
                            MutableString tmp_pattern_date_builtin_locale_specific_long = dateFormatTokens(pattern_date_builtin_locale_specific_long);

                            // The locale short and long patterns are tokenized only for
                            // comparison; a match stores the braced pattern itself in ss_date.
                            if (ArchiveCodec.isEqualValue(first_rule_style, tmp_pattern_date_builtin_locale_specific_short)) {
                                ss_date.setText(pattern_date_builtin_locale_specific_short);
                                // Clearing the local reference hands ownership of the pattern to
                                // ss_date, so the release at the end of this block skips it.
                                pattern_date_builtin_locale_specific_short = null;
                            } else if (ArchiveCodec.isEqualValue(first_rule_style, tmp_pattern_date_builtin_locale_specific_long)) {
                                ss_date.setText(pattern_date_builtin_locale_specific_long);
                                pattern_date_builtin_locale_specific_long = null;
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "[$-F800]") != -1) {
                                if (!has_dddd && !has_mm) {
                                    ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_locale_specific_short));
                                } else {
                                    ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_locale_specific_long));
                                }
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "dd/mm/yyyy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "dd.mm.yyyy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "dd-mm-yyyy") != -1) {
                                // The substring tests run in a fixed order so longer forms come
                                // first: "dd/mm/yyyy" before "dd/mm/yy", and "mm/dd/yyyy" before
                                // "mm/dd/yy", since each shorter form is a substring of the longer
                                // one.
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_dd_mm_yyyy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "dd/mm/yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "dd.mm.yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "dd-mm-yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_dd_mm_yy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "dd/mmm/yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "dd.mmm.yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "dd-mmm-yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_dd_mm_yy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "d/m/yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "d.m.yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "d-m-yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_d_m_yy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "mm/dd/yyyy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "mm.dd.yyyy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "mm-dd-yyyy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_mm_dd_yyyy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "mm/dd/yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "mm.dd.yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "mm-dd-yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_mm_dd_yy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "m/d/yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "m.d.yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "m-d-yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_m_d_yy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "m/d/yyyy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "m.d.yyyy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "m-d-yyyy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_m_d_yyyy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "yyyy-dd-mm") != -1) {
                                // The year-first forms are told apart by separators and field
                                // order: "yyyy-dd-mm", "yyyy/mm/dd" and "yyyy-mm-dd".
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_yyyy_dd_mm_dash_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "yyyy/mm/dd") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_yyyy_mm_dd_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "yyyy-mm-dd") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_yyyy_mm_dd_dash_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "m/d") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "m.d") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "m-d") != -1) {
                                // Any "m/d", "m.d" or "m-d" left over is the month-day pattern; it
                                // is tested after every full form with a year so those take
                                // precedence.
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_m_d_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "dd mmm yyyy") != -1) {
                                // Named-month forms are tested longest first: "dd mmm yyyy" before
                                // "d mmm yyyy", which it contains.
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_dd_mmmm_yyyy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "d mmm yyyy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_d_mmmm_yyyy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "dd-mmm") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_dd_mmmm_dash_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "d mmm yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_d_mmmm_yy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "dd mmm") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_dd_mmmm_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "d mmmm") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_d_mmmm));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "d mmm") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_d_mmm_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "d-mmm-yyyy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_d_mmm_yyyy_dash_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "d-mmm") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_d_mmm_dash_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "mmm yyyy") != -1) {
                                // Month-year forms: "mmm yyyy" is tested before "mmm yy", which it
                                // contains.
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_mmmm_yyyy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "mmm yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_mmmm_yy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "mmm-yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_mmm_yy_dash_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "ddd") != -1) {
                                // Last resorts: any "ddd" gives the weekday pattern, else any "dd"
                                // the day pattern.
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_ddd_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "dd") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_dd_));
                            }

                            // Only the tokenized copies and the patterns not handed to ss_date are
                            // released here.
                            if (tmp_pattern_date_builtin_locale_specific_short != null) {
                                tmp_pattern_date_builtin_locale_specific_short.release();
                            } 
                            if (tmp_pattern_date_builtin_locale_specific_long != null) {
                                tmp_pattern_date_builtin_locale_specific_long.release();
                            }
                            if (pattern_date_builtin_locale_specific_short != null) {
                                pattern_date_builtin_locale_specific_short.release();
                            }
                            if (pattern_date_builtin_locale_specific_long != null) {
                                pattern_date_builtin_locale_specific_long.release();
                            }
                        }

                        // Time needs "h:m", "[h]:m" or "m:s"; has_hm is not tested here because it
                        // implies has_sm.
                        if (has_sm || has_hmm || has_ms) {
                            has_time = true;
                            MutableString pattern_time_builtin_locale_specific_short = ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_locale_specific_short);
                            MutableString pattern_time_builtin_locale_specific_long = ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_locale_specific_long);

                            // try to match some of the handled locale specific formats
                            MutableString tmp_pattern_time_builtin_locale_specific_short = dateFormatTokens(pattern_time_builtin_locale_specific_short);
                            MutableString tmp_pattern_time_builtin_locale_specific_long = dateFormatTokens(pattern_time_builtin_locale_specific_long);

                            // Locale time patterns are matched as substrings rather than whole
                            // codes, so a date and time code that contains the locale time also
                            // matches.
                            if (ArchiveCodec.lastIndexOfString(first_rule_style, tmp_pattern_time_builtin_locale_specific_short) != -1) {
                                ss_time.setText(pattern_time_builtin_locale_specific_short);
                            } else if (ArchiveCodec.lastIndexOfString(first_rule_style, tmp_pattern_time_builtin_locale_specific_long) != -1) {
                                ss_time.setText(pattern_time_builtin_locale_specific_long);
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "[$-F400]") != -1) {
                                // A "[$-F400]" marker selects the _tft_invalid_ time pattern.
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_invalid_));
                            } else if (has_hm && has_ms && has_t_t) {
                                // From here pairs are tested most specific first: hh with seconds
                                // and AM/PM, then h with seconds and AM/PM, then without seconds,
                                // then 24-hour forms; because has_sm accompanies has_hm, each hh
                                // test has to precede its h twin.
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_hh_mm_ss_am_pm_));
                            } else if (has_sm && has_ms && has_t_t) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_h_mm_ss_am_pm_));
                            } else if (has_hm && has_t_t) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_hh_mm_am_pm_));
                            } else if (has_sm && has_t_t) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_h_mm_am_pm_));
                            } else if (has_hm && has_ms) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_hh_mm_ss_));
                            } else if (has_sm && has_ms) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_h_mm_ss_));
                            } else if (has_hm) {
                                // Without seconds or AM/PM, "hh:m" gives the hh:mm pattern and a
                                // lone "h:m" gives h:mm.
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_hh_mm_));
                            } else if (has_sm) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_h_mm_));
                            } else if (has_hmm && has_ms) {
                                // Elapsed hours are only reached when no "h:m" appeared, which
                                // holds for "[h]:mm" codes.
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_hhhh_mm_ss_));
                            } else if (has_hmm) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_hhhh_mm_));
                            }

                            if (tmp_pattern_time_builtin_locale_specific_short != null) {
                                tmp_pattern_time_builtin_locale_specific_short.release();
                            }
                            if (tmp_pattern_time_builtin_locale_specific_long != null) {
                                tmp_pattern_time_builtin_locale_specific_long.release();
                            }
                        }

                        // Date and time together give _dt_date with the date part, one space and
                        // the time part; the null checks keep appending on a fresh builder if
                        // newStringBuilder returned none.
                        if (has_date && has_time) {
                            dt = ValueTypes.DataType._dt_date; // DateTime

                            TextBuilder sb = ArchiveCodec.newStringBuilder();
                            sb = sb != null ? sb : new TextBuilder();
                            ArchiveCodec.appendIfNotNull(sb, ss_date.getAsText());
                            sb = sb != null ? sb : new TextBuilder();
                            ArchiveCodec.appendChar(sb, ' ');
                            sb = sb != null ? sb : new TextBuilder();
                            ArchiveCodec.appendIfNotNull(sb, ss_time.getAsText());

                            // ss_override takes the builder itself rather than its text.
                            ss_override.setBuilder(sb);
                        } else if (has_date) {
                            dt = ValueTypes.DataType._dt_date;
                            // The text is detached from ss_date before ss_date is cleared and
                            // released below.
                            ss_override.setText(ss_date.detachAsText());
                        } else if (has_time) {
                            dt = ValueTypes.DataType._dt_time;
                            ss_override.setText(ss_time.detachAsText());
                        }

                        // The temporary holders are cleared and released on every path through
                        // this stage.
                        ss_date.clear();
                        if (ss_date != null) {
                            ss_date.release();
                        }

                        ss_time.clear();
                        if (ss_time != null) {
                            ss_time.release();
                        }
                    }
                }
            }

            // Third stage, scientific: a single uncolored section of the form 0E+00 or 0.0…0E+00.
            if (dt == ValueTypes.DataType._dt_custom && builtin_cn_format.getRuleCount() == 1) {
                FormatCondition first_rule = builtin_cn_format.getRule(0);
                
                if (first_rule.getColor() == -256) {
                    MutableString first_rule_style = first_rule.getStyle();
                    int first_rule_style_length = ArchiveCodec.lengthOf2(first_rule_style);

                    // check for scientific patters
                    // 0E+00
                    // 0.0E+00
                    if (first_rule_style_length > 4
                        && ArchiveCodec.charAt2(first_rule_style, 0) == '0'
                        && ArchiveCodec.charAt2(first_rule_style, first_rule_style_length - 1) == '0'
                        && ArchiveCodec.charAt2(first_rule_style, first_rule_style_length - 2) == '0'
                        && ArchiveCodec.charAt2(first_rule_style, first_rule_style_length - 3) == '+'
                        && ArchiveCodec.charAt2(first_rule_style, first_rule_style_length - 4) == 'E') {
                        // Exactly "0E+00" is 5 characters and has no decimals.
                        if (first_rule_style_length == 5) { // 0E+00
                            dt = ValueTypes.DataType._dt_scientific;
                            if (decimal_places != null) {
                                decimal_places.setValue(0);
                            }
                            if (use_thousand_separator != null) {
                                use_thousand_separator.setValue(false);
                            }
                        } else if (first_rule_style_length != 6 && ArchiveCodec.charAt2(first_rule_style, 1) == '.') { // 0.0E+00
                            boolean all_zeros = true;
                            // Length 6 is excluded, so "0.E+00" is not accepted; otherwise every
                            // character between the '.' and the "E+00" must be '0'.
                            for (int i = 2; i < first_rule_style_length - 4; ++i) {
                                if (ArchiveCodec.charAt2(first_rule_style, i) != '0') {
                                    all_zeros = false;
                                    break;
                                }
                            }

                            if (all_zeros) {
                                dt = ValueTypes.DataType._dt_scientific;
                                if (decimal_places != null) {
                                    // Decimals are length minus 6: "0.000E+00" has 9 characters
                                    // and gives 3.
                                    decimal_places.setValue(first_rule_style_length - 6);
                                }
                                if (use_thousand_separator != null) {
                                    use_thousand_separator.setValue(false);
                                }
                            }
                        }
                    }
                }
            }

            // Last stage: a single uncolored "@" section is text.
            if (dt == ValueTypes.DataType._dt_custom && builtin_cn_format.getRuleCount() == 1) {
                FormatCondition first_rule = builtin_cn_format.getRule(0);

                if (first_rule.getColor() == -256
                    && ArchiveCodec.equalsText(first_rule.getStyle(), "@")) {
                    dt = ValueTypes.DataType._dt_text;
                }
            }
        }
        // For id 0 this is _dt_general; otherwise it is the configured type or whatever a stage
        // decided, _dt_custom when none matched.
        return dt;
    }



	// Splits a format into its ';'-separated sections, skipping escaped characters and quoted text
	public static void splitSections(MutableString lpszFormat, NodeList groups) {
		// Splits lpszFormat at each ';' outside double quotes and not after a backslash, adding
		// each section to groups in order. The last section is always added, so "0;" yields "0"
		// and an empty section, and empty input yields one empty section. Quotes and escapes stay
		// in the sections: 0;"a;b" gives "0" and "a;b" with its quotes.
		com.valroro.datetime.TextBuilder ssSection = new com.valroro.datetime.TextBuilder();

		int nLen = ArchiveCodec.lengthOf2(lpszFormat);

		// bInTextSection tracks whether the scan is inside double quotes; escapes and ';' are only
		// special outside them.
		boolean bInTextSection = false;
		for (int i = 0; i < nLen; ++i) {
			char ch = ArchiveCodec.charAt2(lpszFormat, i);
			// A backslash outside quotes copies itself and the next character, so "\;" stays
			// inside the section; a trailing backslash with nothing after it is copied as an
			// ordinary character.
			if (!bInTextSection && ch == '\\' && (i < (nLen - 1))) {
				ssSection.append(ch);
				i++;
				ch = ArchiveCodec.charAt2(lpszFormat, i);
				ssSection.append(ch);
			} else {
				// The quote itself is kept in the section.
				if (ch == '"') {
					ssSection.append(ch);
					bInTextSection = !bInTextSection;
				} else if (!bInTextSection && ch == ';') {
					// Each finished section is appended into a new builder from createBuilder
					// before the working builder is released and replaced.
					TextBuilder ssSectionStr = ArchiveCodec.createBuilder();
					ArchiveCodec.appendAll(ssSectionStr, ssSection.toText(false));
					ArchiveCodec.addItem(groups, ssSectionStr, false);

					if (ssSection != null) ssSection.release();
					ssSection = new com.valroro.datetime.TextBuilder();
				} else {
					ssSection.append(ch);
				}
			}
		}

		{
			TextBuilder ssSectionStr = ArchiveCodec.createBuilder();
			ArchiveCodec.appendAll(ssSectionStr, ssSection.toText(false));
			ArchiveCodec.addItem(groups, ssSectionStr, false);
		}
		if (ssSection != null) ssSection.release();
	}
	
	/**
	 * Appends lpszText to the output string of fmt's editable number format by replacing that
	 * string's text with the concatenation; both the output and lpszText must be non-null.
	 */
	public static void appendText(CellFormat2 fmt, MutableString lpszText) {
		// The output is FormatSpec's; since this edits it, it is reached through the editable
		// number format, and MutableString is edited by replacing its text.
		MutableString output = fmt.getEditableNumberFormat().getOutput();
		output.setString(output.toString() + lpszText.toString());
	}

	/**
	 * Checks for "#,##" starting at nOffset; DetectFormatDataType calls it only when more than
	 * four characters remain from there.
	 */
	public static boolean isDigitGroupingPattern(MutableString str, int nOffset) {
		boolean bRet = false;

		int nPos = nOffset;
		if (ArchiveCodec.charAt2(str, nPos) == '#') {
			nPos++;
			if (ArchiveCodec.charAt2(str, nPos) == ',') {
				nPos++;
				if (ArchiveCodec.charAt2(str, nPos) == '#'
						&& ArchiveCodec.charAt2(str, nPos + 1) == '#') {
					bRet = true;
				}
			}
		}

		return bRet;
	}

	/**
	 * Reads a bracketed condition such as "[>=100]": character 0 is skipped as the '[', the
	 * operator is read from characters 1 and 2, and the value runs from after the operator to the
	 * last character, which is dropped. Returns false without touching fCondition for any other
	 * text, including a single '=' or '!'.
	 */
	public static boolean parseCondition(MutableString str, MutableDouble fCondition, ValueTypes.ConditionListener optListener) {
		int nOffsetCond = 2;
		boolean bFound = false;
		if (ArchiveCodec.charAt2(str, 1) == '>') {
			if (ArchiveCodec.charAt2(str, 2) == '=') {
				if (optListener != null)
					optListener.onOperator(ValueTypes.ConditionOp._nfo_greater_than_or_equal);
				bFound = true;
			} else {
				if (optListener != null)
					optListener.onOperator(ValueTypes.ConditionOp._nfo_greater_than);
				bFound = true;
				// One-character operators start the value one place earlier; with the increment
				// below the value starts at index 2 for '>' and '<' and at 3 for two-character
				// ones, so "[<5]" yields "5]" and then "5".
				nOffsetCond--;
			}
		} else if (ArchiveCodec.charAt2(str, 1) == '<') {
			if (ArchiveCodec.charAt2(str, 2) == '=') {
				if (optListener != null)
					optListener.onOperator(ValueTypes.ConditionOp._nfo_less_than_or_equal);
				bFound = true;
			} else {
				if (optListener != null)
					optListener.onOperator(ValueTypes.ConditionOp._nfo_less_than);
				bFound = true;
				nOffsetCond--;
			}
		} else if (ArchiveCodec.charAt2(str, 1) == '=' && ArchiveCodec.charAt2(str, 2) == '=') {
			if (optListener != null)
				optListener.onOperator(ValueTypes.ConditionOp._nfo_equal);
			bFound = true;
		} else if (ArchiveCodec.charAt2(str, 1) == '!' && ArchiveCodec.charAt2(str, 2) == '=') {
			if (optListener != null)
				optListener.onOperator(ValueTypes.ConditionOp._nfo_not_equal);
			bFound = true;
		} else
			bFound = false;

		if (bFound) {
			nOffsetCond++;

			TextBuilder sTmp = ArchiveCodec.substringFrom(str, nOffsetCond);
			// Drop the last character before reading the value
			ArchiveCodec.removeRange(sTmp, ArchiveCodec.lengthOf2((MutableString) sTmp) - 1, 1);
			// fCondition is optional; the value is parsed either way but only stored when a holder
			// is given.
			if (fCondition != null)
				fCondition.set(sTmp.toDouble());
			if (sTmp != null) sTmp.release();
		}

		return bFound;
	}

	/**
	 * Recognizes eight color names at the start of str and writes the fixed value listed for each
	 * into eColor; only the prefix is checked, so any text after the name's closing bracket is
	 * ignored.
	 */
	public static boolean parseColor(MutableString str, ByteBuf eColor) {
		boolean bRet = true;
		if (ArchiveCodec.startsWithText(str, "[Red]")) {
			if (eColor != null)
				eColor.set(0xFF0000FF);
		} else if (ArchiveCodec.startsWithText(str, "[Blue]")) {
			if (eColor != null)
				eColor.set(0x0000FFFF);
		} else if (ArchiveCodec.startsWithText(str, "[Green]")) {
			if (eColor != null)
				eColor.set(0x00FF00FF);
		} else if (ArchiveCodec.startsWithText(str, "[Magenta]")) {
			if (eColor != null)
				eColor.set(0xFF00FFFF);
		} else if (ArchiveCodec.startsWithText(str, "[Cyan]")) {
			if (eColor != null)
				eColor.set(0x00FFFFFF);
		} else if (ArchiveCodec.startsWithText(str, "[Yellow]")) {
			if (eColor != null)
				eColor.set(0xFFFF00FF);
		} else if (ArchiveCodec.startsWithText(str, "[Black]")) {
			if (eColor != null)
				eColor.set(0x000000FF);
		} else if (ArchiveCodec.startsWithText(str, "[White]")) {
			if (eColor != null)
				eColor.set(0xFFFFFFFF);
		} else
			bRet = false;

		return bRet;
	}

	/**
	 * Reads column letters as a one-based base-26 number and stores it zero-based: "AB" is 1×26+2
	 * = 28, stored as 27. A leading '$' sets bAbsolute; any other non-letter fails. Empty text or
	 * "$" alone returns false, leaving nColumn unchanged.
	 */
	public static boolean parseColumnLetters(MutableString str, ByteBuf nColumn, BoolHolder bAbsolute) {
		boolean bRet = false;

		int nLen = ArchiveCodec.lengthOf2(str);
		// Empty text returns false before bAbsolute is touched.
		if (nLen > 0) {
			if (bAbsolute != null)
				bAbsolute.set(false);

			int nNum = 0;

			for (int i = 0; i < nLen; ++i) {
				char ch = ArchiveCodec.charAt2(str, i);
				// '$' is only special as the first character; anywhere else it fails the parse.
				if (i == 0 && ch == '$') {
					if (bAbsolute != null)
						bAbsolute.set(true);
				} else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
					// Lowercase and uppercase letters count the same, 'a' and 'A' both being 1.
					nNum *= 26;
					if (ch >= 'a' && ch <= 'z') {
						nNum += (ch - 'a') + 1;
						bRet = true;
					} else if (ch >= 'A' && ch <= 'Z') {
						nNum += (ch - 'A') + 1;
						bRet = true;
					} else
						bRet = true;
				} else {
					bRet = false;
					break;
				}
			}

			if (bRet) {
				// Converts the one-based letter count to a zero-based index.
				nNum--;
				if (nColumn != null)
					nColumn.set(nNum);
			}
		}

		return bRet;
	}

	/**
	 * Parses without reporting the '$' flags; throwaway holders receive them.
	 */
	public static boolean parseCellReference(MutableString str, ByteBuf nCol, ByteBuf nRow) {
		return parseCellReferenceFlags(str, nCol, nRow, new BoolHolder(false), new BoolHolder(false));
	}

	/**
	 * Parses a reference like "$B$12": letters for the column, then a row starting with a non-zero
	 * digit, with '$' accepted at any point. A '$' before any letter marks the column absolute,
	 * any later '$' the row. "B12" gives column 1 and row 11; letters after the row, a row
	 * starting with '0' or a missing part fail.
	 */
	public static boolean parseCellReferenceFlags(MutableString str, ByteBuf nCol, ByteBuf nRow, BoolHolder bAbsCol, BoolHolder bAbsRow) {
		boolean bRet = false;

		int nLen = ArchiveCodec.lengthOf2(str);
		// Empty text returns false and writes none of the holders.
		if (nLen > 0) {
			if (bAbsCol != null)
				bAbsCol.set(false);
			if (bAbsRow != null)
				bAbsRow.set(false);

			int nNum = 0;
			int nRowNum = 0;

			// bAlpha is true while letters are read and turns false at the first row digit, after
			// which only digits and '$' are accepted.
			boolean bAlpha = true;
			bRet = true;
			for (int i = 0; i < nLen && bRet; ++i) {
				int ch = ArchiveCodec.charAt2(str, i);
				// nNum == 0 means no letter read yet; a '$' after the first letter, even between
				// letters, marks the row.
				if (ch == '$') {
					if (nNum == 0) {
						if (bAbsCol != null)
							bAbsCol.set(true);
					} else {
						if (bAbsRow != null)
							bAbsRow.set(true);
					}
				} else if (bAlpha) {
					if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
						nNum *= 26;
						if (ch >= 'a' && ch <= 'z') {
							nNum += (ch - 'a') + 1;
						} else if (ch >= 'A' && ch <= 'Z') {
							nNum += (ch - 'A') + 1;
						}
					} else if (Character.isDigit((char) ch) && ch != '0') {
						// A row must start with 1 to 9; "A0" fails here.
						bAlpha = false;
						nRowNum = ch - '0';
					} else
						bRet = false;
				} else {
					// Row digits accumulate in decimal without a range check, so a very long row
					// number wraps in int arithmetic.
					if (Character.isDigit((char) ch)) {
						nRowNum *= 10;
						nRowNum += (ch - '0');
					} else
						bRet = false;
				}
			}

			if (bRet) {
				// Both parts must be present and non-zero before they are made zero-based.
				if (nNum > 0 && nRowNum > 0) {
					nNum--;
					nRowNum--;
				} else
					bRet = false;
			}

			// nCol and nRow are written whenever str is non-empty, including on a false result,
			// with the values reached so far.
			if (nCol != null)
				nCol.set(nNum);
			if (nRow != null)
				nRow.set(nRowNum);
		}

		return bRet;
	}

	/**
	 * One shared holder receives all four '$' flags, which are discarded.
	 */
	public static boolean parseCellRange(MutableString str, ByteBuf nColFirst, ByteBuf nRowFirst, ByteBuf nColLast, ByteBuf nRowLast) {
		BoolHolder bTmp = new BoolHolder(false);
		return parseCellRangeFlags(str, nColFirst, nRowFirst, nColLast, nRowLast, bTmp, bTmp, bTmp, bTmp);
	}

	/**
	 * Parses "first:last" or a single reference; a single one copies its column, row and flags
	 * into the last-side holders, so "B2" gives the range B2:B2.
	 */
	public static boolean parseCellRangeFlags(MutableString str, ByteBuf nColFirst, ByteBuf nRowFirst, ByteBuf nColLast, ByteBuf nRowLast, BoolHolder bAbsColFirst, BoolHolder bAbsRowFirst, BoolHolder bAbsColLast, BoolHolder bAbsRowLast) {
		boolean bRet = true;

		CellHolder sFirst = new CellHolder();
		CellHolder sLast = new CellHolder();
		// Both halves must parse; the first is still written even when the second fails.
		if (ArchiveCodec.splitAt(str, ':', sFirst, sLast)) {
			MutableString sFirstStr = sFirst.detachString();
			MutableString sLastStr = sLast.detachString();

			if (!parseCellReferenceFlags(sFirstStr, nColFirst, nRowFirst, bAbsColFirst, bAbsRowFirst)
			|| !parseCellReferenceFlags(sLastStr, nColLast, nRowLast, bAbsColLast, bAbsRowLast))
				bRet = false;

			if (sFirstStr != null) sFirstStr.release();
			if (sLastStr != null) sLastStr.release();
		} else if (parseCellReferenceFlags(str, nColFirst, nRowFirst, bAbsColFirst, bAbsRowFirst)) {
			// nColFirst, nRowFirst and the first-side flags are read back here, so they must be
			// non-null whenever the matching last-side holders are given.
			if (nColLast != null)
				nColLast.set(nColFirst.get());
			if (nRowLast != null)
				nRowLast.set(nRowFirst.get());

			if (bAbsColLast != null)
				bAbsColLast.set(bAbsColFirst.get());
			if (bAbsRowLast != null)
				bAbsRowLast.set(bAbsRowFirst.get());
		} else
			bRet = false;

		// The halves are cleared and released on every path.
		sFirst.clear();
		if (sFirst != null) sFirst.release();
		sLast.clear();
		if (sLast != null) sLast.release();

		return bRet;
	}

	/**
	 * Precision 2 is id 11 ("0.00E+00"); any other precision returns -1 and writes "0." plus one
	 * '0' per place plus "E+00" into rValue, so 3 gives "0.000E+00" and 0 gives "0.E+00".
	 */
	public static int buildScientificFormat(int precision, CellHolder rValue) {
		// Precision 2 has its own built-in index
		if( precision == 2 )
			return 11;
		
		// Otherwise build "0." followed by one '0' per digit and "E+00"
		TextBuilder s;

		// The null checks start a fresh builder if builderOf returned null, so the zeros and
		// "E+00" have a target.
		s = ArchiveCodec.builderOf("0.", false);
		for (int i = 0; i < precision; i++) {
			if (s == null)
				s = new TextBuilder();

			ArchiveCodec.appendChar(s, '0');
		}
		if (s == null)
			s = new TextBuilder();
		ArchiveCodec.appendString(s, new MutableString("E+00"));

		// rValue is written only on this -1 path; for precision 2 it is left untouched.
		rValue.setValue(s);

		return -1;
	}

	/**
	 * Maps the detected time pattern to ids 18 to 21 or 46; anything else returns -1 and writes
	 * the tokenized input into rOutputFormat, or ArchiveCodec's default text tokenized when the
	 * input is empty.
	 */
	public static int mapTimeFormatCode(MutableString sInputFormat, CellHolder rOutputFormat) {
		int nIndex = -1;
		
		// Five detected patterns have ids: h:mm AM/PM 18, h:mm:ss AM/PM 19, hh:mm 20, hh:mm:ss 21
		// and [h]:mm:ss 46, the codes builtinFormat gives those ids.
		DefaultTimePattern eTimePattern = ArchiveCodec.detectTimePattern(sInputFormat, false);
		switch (eTimePattern) {
		case _tft_h_mm_am_pm_:
			nIndex = 18;
			break;
		case _tft_h_mm_ss_am_pm_:
			nIndex = 19;
			break;
		case _tft_hh_mm_:
			nIndex = 20;
			break;
		case _tft_hh_mm_ss_:
			nIndex = 21;
			break;
		case _tft_hhhh_mm_ss_:
			nIndex = 46;
			break;
		default:
			nIndex = -1;
			break;
		}

		if (nIndex == -1) {
			rOutputFormat.setValue(BuiltinNumberFormats.dateFormatTokens(ArchiveCodec.isEmpty(sInputFormat) ? ArchiveCodec.defaultText() : sInputFormat));
		}
		
		return nIndex;
	}

	/**
	 * Converts a zero-based column index to letters by prepending: the lowest letter is nCell %
	 * 26, then each higher one uses (n - 1) % 26 after dividing by 26. For 27: 'B' (27 % 26 = 1),
	 * then n = 1 gives 'A', so "AB"; 25 gives "Z" and 26 gives "AA".
	 */
	public static MutableString toColumnName(int nCell) {
		CellHolder col = new CellHolder();
		
		ArchiveCodec.prependChar(col, (char)((nCell % 26) + 'A'));

		nCell /= 26;
		// The decrement before each division makes the higher letters run 1 to 26 instead of 0 to
		// 25, which is how "Z" is followed by "AA" without a zero letter.
		while (nCell > 0) {
			ArchiveCodec.prependChar(col, (char)(((nCell - 1) % 26) + 'A'));
			nCell--;
			nCell /= 26;
		}

		MutableString str = col.toMutableString();
		
		if (col != null) col.release();
		
		return str;
	}

	/**
	 * Writes the one-based number nSize + 1 through appendInt, with '$' in front when bShowAsDate
	 * is set; nSize 4 gives the text for 5.
	 */
	public static MutableString buildDigitPlaceholders(int nSize, boolean bShowAsDate) {
		CellHolder dp = new CellHolder();
		
		ArchiveCodec.appendInt(dp, nSize + 1, 0);

		if (bShowAsDate)
			ArchiveCodec.prependChar(dp, '$');
		
		return (MutableString) dp.getValue();
	}


// Holds the method that maps a currency format code, found in a number format string,
// to its matching currency type.
//----------------------------------------------------------------------------
//  Class public methods.
//----------------------------------------------------------------------------
    // detect the currency type from the currency code or symbol in the format
    static public Constants.CurrencyType detectCurrency(MutableString s) {
        // Tests s for known "[$symbol-id]" and "[$CODE]" sections in a fixed order where the first
        // hit wins, then falls back to single characters: three symbols, then any '$', then one
        // more sign placed by position. Returns currency_invalid only when none of these appear.
        Constants.CurrencyType currencyType = Constants.CurrencyType.currency_invalid;
        if (ArchiveCodec.lastIndexOfText(s, "[$$-C09]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_australia;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-1009]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_canada;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-2409]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_caribbean;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-1409]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_new_zealand;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-4809]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_singapore;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-409]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_us;
        } else if ((ArchiveCodec.lastIndexOfText(s, "[$-809]") != -1) ||
                (ArchiveCodec.lastIndexOfText(s, "[$\u00a3-809]") != -1)) {
            // The UK type matches either the bracket without a symbol or the one with a symbol
            // before the same id.
            currencyType = Constants.CurrencyType.currency_english_uk;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-491]") != -1) {
            currencyType = Constants.CurrencyType.currency_scottish_gaelic_uk;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-452]") != -1) {
            currencyType = Constants.CurrencyType.currency_welsh;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u00a5-411]") != -1) {
            currencyType = Constants.CurrencyType.currency_japanese;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u00a5-804]") != -1) {
            currencyType = Constants.CurrencyType.currency_chinese_prc;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-1004]") != -1) {
            currencyType = Constants.CurrencyType.currency_chinese_singapore;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-540A]") != -1) {
            currencyType = Constants.CurrencyType.currency_spanish_united_states;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-C0C]") != -1) {
            currencyType = Constants.CurrencyType.currency_french_canada;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u00a5-411]") != -1) {
            currencyType = Constants.CurrencyType.currency_japanese;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u00a5-804]") != -1) {
            currencyType = Constants.CurrencyType.currency_chinese_prc;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20a9-412]") != -1) {
            currencyType = Constants.CurrencyType.currency_korean;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-47E]") != -1) {
            currencyType = Constants.CurrencyType.currency_breton;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-813]") != -1) {
            currencyType = Constants.CurrencyType.currency_dutch_belgium;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-413]") != -1) {
            currencyType = Constants.CurrencyType.currency_dutch_netherlands;
        } else if ((ArchiveCodec.lastIndexOfText(s, "[$-2]") != -1) ||
                (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-2]") != -1)) {
            // Both euro types accept their bracket with or without a symbol before the id, "-2"
            // for the prefix type and "-1" for the suffix type.
            currencyType = Constants.CurrencyType.currency_euro_prefix;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-80C]") != -1) {
            currencyType = Constants.CurrencyType.currency_french_belgium;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-C07]") != -1) {
            currencyType = Constants.CurrencyType.currency_german_austria;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-408]") != -1) {
            currencyType = Constants.CurrencyType.currency_greek;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-410]") != -1) {
            currencyType = Constants.CurrencyType.currency_italian_italy;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-1809]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_ireland;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-83C]") != -1) {
            currencyType = Constants.CurrencyType.currency_irish;
        } else if ((ArchiveCodec.lastIndexOfText(s, "[$-1]") != -1) ||
                (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-1]") != -1)) {
            currencyType = Constants.CurrencyType.currency_euro_suffix;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-40B]") != -1) {
            currencyType = Constants.CurrencyType.currency_finnish;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-40C]") != -1) {
            currencyType = Constants.CurrencyType.currency_french_france;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-140C]") != -1) {
            currencyType = Constants.CurrencyType.currency_french_luxembourg;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-180C]") != -1) {
            currencyType = Constants.CurrencyType.currency_french_monaco;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-407]") != -1) {
            currencyType = Constants.CurrencyType.currency_german_germany;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-1007]") != -1) {
            currencyType = Constants.CurrencyType.currency_german_luxembourg;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-816]") != -1) {
            currencyType = Constants.CurrencyType.currency_portuguese_portugal;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-C0A]") != -1) {
            currencyType = Constants.CurrencyType.currency_spanish_spain;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-40A]") != -1) {
            currencyType = Constants.CurrencyType.currency_spanish_spain_traditional_sort;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-81D]") != -1) {
            currencyType = Constants.CurrencyType.currency_swedish_finland;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0e3f-41E]") != -1) {
            currencyType = Constants.CurrencyType.currency_thai;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20aa-40D]") != -1) {
            currencyType = Constants.CurrencyType.currency_hebrew;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Fr.-807]") != -1) {
            currencyType = Constants.CurrencyType.currency_german_switzerland;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$fr.-100C]") != -1) {
            currencyType = Constants.CurrencyType.currency_french_switzerland;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$fr.-810]") != -1) {
            currencyType = Constants.CurrencyType.currency_italian_switzerland;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$HK$-C04]") != -1) {
            currencyType = Constants.CurrencyType.currency_chinese_hong_kong;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$kr-414]") != -1) {
            currencyType = Constants.CurrencyType.currency_norwegian_bokmal;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$kr-814]") != -1) {
            currencyType = Constants.CurrencyType.currency_norwegian_nynorsk;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$kr-41D]") != -1) {
            currencyType = Constants.CurrencyType.currency_SWEDISH_SWEDEN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$kr.-406]") != -1) {
            currencyType = Constants.CurrencyType.currency_DANISH;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$NT$-404]") != -1) {
            currencyType = Constants.CurrencyType.currency_CHINESE_TAIWAN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$R-1C09]") != -1) {
            currencyType = Constants.CurrencyType.currency_ENGLISH_SOUTH_AFRICA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$R$-416]") != -1) {
            currencyType = Constants.CurrencyType.currency_PORTUGUESE;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$z\u0142-415]") != -1) {
            currencyType = Constants.CurrencyType.currency_POLISH;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0440.-419]") != -1) {
            currencyType = Constants.CurrencyType.currency_RUSSIAN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20b9-4009]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_india;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$XPT]") != -1) {
            currencyType = Constants.CurrencyType.currency_XPT;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$MAD-380C]") != -1) {
            currencyType = Constants.CurrencyType.currency_MAD;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$CHF-100C]") != -1) {
            currencyType = Constants.CurrencyType.currency_CHF;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$CHF]") != -1) {
            currencyType = Constants.CurrencyType.currency_CHF;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$AUD]") != -1) {
            currencyType = Constants.CurrencyType.currency_AUD;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$b-400A]") != -1) {
            currencyType = Constants.CurrencyType.currency_spanish_bolivia;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$U-380A]") != -1) {
            currencyType = Constants.CurrencyType.currency_spanish_uruguay;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-42D]") != -1) {
            currencyType = Constants.CurrencyType.currency_basque;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-41B]") != -1) {
            currencyType = Constants.CurrencyType.currency_slovak;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20a1-140A]") != -1) {
            currencyType = Constants.CurrencyType.currency_spanish_costa_rica;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u09f3-845]") != -1) {
            currencyType = Constants.CurrencyType.currency_bengali_bangladesh;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u17db-453]") != -1) {
            currencyType = Constants.CurrencyType.currency_khmer;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20b4-422]") != -1) {
            currencyType = Constants.CurrencyType.currency_ukrainian;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ab-42A]") != -1) {
            currencyType = Constants.CurrencyType.currency_vietnamese;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$kr-1C3B]") != -1) {
            currencyType = Constants.CurrencyType.currency_SAMI_SOUTHERN_SWEDEN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Rs.-4009]") != -1) {
            currencyType = Constants.CurrencyType.currency_TAMIL_SRI_LANKA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u060b-48C]") != -1) {
            currencyType = Constants.CurrencyType.currency_dari_afghanistan;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$BZ$-2809]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_belize;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$C$-4C0A]") != -1) {
            currencyType = Constants.CurrencyType.currency_spannish_nicaragua;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Ft-40E]") != -1) {
            currencyType = Constants.CurrencyType.currency_hungarian;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$J$-2009]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_jamaica;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$K\u010d-405]") != -1) {
            currencyType = Constants.CurrencyType.currency_czech;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$kr-103B]") != -1) {
            currencyType = Constants.CurrencyType.currency_SAMI_LULE_NORWAY;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$kr-143B]") != -1) {
            currencyType = Constants.CurrencyType.currency_SAMI_LULE_SWEDEN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Lek-41C]") != -1) {
            currencyType = Constants.CurrencyType.currency_ALBANIAN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Php-3409]") != -1) {
            currencyType = Constants.CurrencyType.currency_ENGLISH_PHILIPPINES;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$RM-4409]") != -1) {
            currencyType = Constants.CurrencyType.currency_ENGLISH_MALAYSIA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Rp-421]") != -1) {
            currencyType = Constants.CurrencyType.currency_INDONESIAN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$TL-41F]") != -1) {
            currencyType = Constants.CurrencyType.currency_turkish_latin;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$TT$-2C09]") != -1) {
            currencyType = Constants.CurrencyType.currency_ENGLISH_TRINIDAD_AND_TOBAGO;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Z$-3009]") != -1) {
            currencyType = Constants.CurrencyType.currency_ENGLISH_ZIMBABWE;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0414\u0438\u043d.-281A]") != -1) {
            currencyType = Constants.CurrencyType.currency_SERBIAN_CYRILLIC;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u043b\u0432.-402]") != -1) {
            currencyType = Constants.CurrencyType.currency_BULGARIAN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u062c.\u0645.\u200f-C01]") != -1) {
            currencyType = Constants.CurrencyType.currency_ARABIC_EGYPT;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u062f.\u0625.\u200f-3801]") != -1) {
            currencyType = Constants.CurrencyType.currency_ARABIC_UAE;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u062f.\u062a.\u200f-1C01]") != -1) {
            currencyType = Constants.CurrencyType.currency_ARABIC_TUNISIA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u062f.\u062c.\u200f-1401]") != -1) {
            currencyType = Constants.CurrencyType.currency_ARABIC_ALGERIA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u062f.\u0639.\u200f-801]") != -1) {
            currencyType = Constants.CurrencyType.currency_ARABIC_IRAQ;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0631.\u0633.\u200f-401]") != -1) {
            currencyType = Constants.CurrencyType.currency_ARABIC_SAUDI_ARABIA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0631.\u0642.\u200f-4001]") != -1) {
            currencyType = Constants.CurrencyType.currency_ARABIC_QATAR;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0930\u0941-461]") != -1) {
            currencyType = Constants.CurrencyType.currency_NEPALI;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u099f\u09be-445]") != -1) {
            currencyType = Constants.CurrencyType.currency_bengali_india;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0a30\u0a41-446]") != -1) {
            currencyType = Constants.CurrencyType.currency_punjabi;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ba-41F]") != -1) {
            currencyType = Constants.CurrencyType.currency_turkish;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-83E]") != -1) {
            currencyType = Constants.CurrencyType.currency_malay_brunei_darussalam;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20a6-468]") != -1) {
            currencyType = Constants.CurrencyType.currency_HAUSA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ad-454]") != -1) {
            currencyType = Constants.CurrencyType.currency_lao;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ae-450]") != -1) {
            currencyType = Constants.CurrencyType.currency_mongolian_cyrillic;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20b1-464]") != -1) {
            currencyType = Constants.CurrencyType.currency_FILIPINO;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20b2-3C0A]") != -1) {
            currencyType = Constants.CurrencyType.currency_spanish_paraguay;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20b8-43F]") != -1) {
            currencyType = Constants.CurrencyType.currency_KAZAKH;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$G-3C0C]") != -1) {
            currencyType = Constants.CurrencyType.currency_haiti;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$HRK-41A]") != -1) {
            currencyType = Constants.CurrencyType.currency_HRK;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$HUF-40E]") != -1) {
            currencyType = Constants.CurrencyType.currency_HUF;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$ISK-40F]") != -1) {
            currencyType = Constants.CurrencyType.currency_ISK;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Ksh-441]") != -1) {
            currencyType = Constants.CurrencyType.currency_kenya;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Lek\u00eb-41C]") != -1) {
            currencyType = Constants.CurrencyType.currency_albanian_plural;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$NZ$-481]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_new_zealand; ///NZ$(new zealand)
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Rp-421]") != -1) {
            currencyType = Constants.CurrencyType.currency_INDONESIAN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$THB-41E]") != -1) {
            currencyType = Constants.CurrencyType.currency_THB;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0dbb\u0dd4.-45B]") != -1) {
            currencyType = Constants.CurrencyType.currency_SINHALA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$GBP]") != -1) {
            currencyType = Constants.CurrencyType.currency_GBP;
        } else if (ArchiveCodec.indexOfChar(s, '\u00a3') != -1) {
            currencyType = Constants.CurrencyType.currency_english_uk;
        } else if (ArchiveCodec.indexOfChar(s, '\u00a5') != -1) {
            currencyType = Constants.CurrencyType.currency_japanese;
        } else if (ArchiveCodec.indexOfChar(s, '\uFFE5') != -1) {
            currencyType = Constants.CurrencyType.currency_chinese_prc;
        } else if (ArchiveCodec.indexOfChar(s, '$') != -1) {
            // Any '$' that no listed code claimed, including one inside an unlisted "[$" bracket,
            // maps to currency_english_us.
            currencyType = Constants.CurrencyType.currency_english_us;
        } else {
            // a euro sign in the first half of the format is a prefix, otherwise a suffix
            int s_len = ArchiveCodec.lengthOf2(s);
            // The position test compares the sign's index with half the length: in a 10-character
            // code an index up to 5 is a prefix and anything later a suffix.
            int position = ArchiveCodec.indexOfChar(s, '\u20ac');
            if (position != -1) {
                if (position <= s_len / 2) {
                    currencyType = Constants.CurrencyType.currency_euro_prefix;
                } else {
                    currencyType = Constants.CurrencyType.currency_euro_suffix;
                }
            }
        }
        return currencyType;
    }


    // Parse "$n" (absolute) or plain "n" into a zero-based index
    public static boolean parseIndex(MutableString text, ByteBuf outIndex, BoolHolder outAbsolute)
    {
        // Reads an optional leading '$' and then decimal digits, storing the value minus one:
        // "$12" gives 11 and sets outAbsolute. Empty text, "$" alone or any other character
        // returns false and leaves outIndex alone. Digits are accumulated in an int without a
        // range check, so very long numbers wrap.
        int textLength = ArchiveCodec.length(text);
        
        if (textLength <= 0)
            return false;
            
        if (outAbsolute != null)
            outAbsolute.set(false);
            
        boolean isValid = false;
        int value = 0;
        
        for (int i = 0; i < textLength; i++)
        {
            char c = ArchiveCodec.rawCharAt(text, i);
            
            // '$' is only accepted as the first character.
            if (i == 0 && c == '$')
            {
                if (outAbsolute != null)
                    outAbsolute.set(true);
            }
            else if (Character.isDigit(c))
            {
                isValid = true;
                value = value * 10 + (c - '0');
            }
            else
            {
                isValid = false;
                break;
            }
        }
        
        if (isValid)
        {
            // The text is one-based and the stored index zero-based.
            value -= 1;
            
            if (outIndex != null)
                outIndex.set(value);
        }
        
        return isValid;
    }
    
    // Look up the id; on -1 a copy of the text is handed to outColumn
    public static int indexOrReport(MutableString text, CellHolder outColumn)
    {
        // Looks the code up with getBuiltinFormatId; on -1 outColumn is given a copy of text (null
        // stays null), on any id it is left as it is.
        int result = getBuiltinFormatId(text);
        
        if (result == -1)
        {
            outColumn.assign((text == null ? null : text.copy()));
        }
        
        return result;
    }
    
    public static MutableString indexToText(int nIndex)
    {
        Object cell;
        var holder = new CellHolder();
        // appendIntPair receives the one-based value nIndex + 1 with 0, and the holder's cell is
        // returned as a MutableString.
        ArchiveCodec.appendIntPair(holder, nIndex + 1, 0);
        cell = holder.takeCell();
        return (MutableString) cell;
    }
    
    // Replace the {d}, {mm}, {yyyy}, ... placeholders with their format codes
    public static MutableString dateFormatTokens(MutableString collectionData)
    {
        // Returns null for null input; otherwise a builder from makeKeyOrNull with each braced
        // placeholder replaced by its format token, so "{dd}/{mm}/{yyyy}" becomes "dd/mm/yyyy" and
        // "{HH}:{MM}" becomes "hh:mm".
        TextBuilder builder = null;
        
        if (collectionData != null) {
            builder = ArchiveCodec.makeKeyOrNull(collectionData, true);
            // The braces keep the replacements apart, so "{d}" cannot match inside "{dd}" and the
            // order of the calls does not change the result.
            ArchiveCodec.appendReplaceStrings(builder, "{d}", "d", false);
            ArchiveCodec.appendReplaceStrings(builder, "{dd}", "dd", false);
            ArchiveCodec.appendReplaceStrings(builder, "{ddd}", "ddd", false);
            ArchiveCodec.appendReplaceStrings(builder, "{dddd}", "dddd", false);
            ArchiveCodec.appendReplaceStrings(builder, "{m}", "m", false);
            ArchiveCodec.appendReplaceStrings(builder, "{mm}", "mm", false);
            ArchiveCodec.appendReplaceStrings(builder, "{mmm}", "mmm", false);
            ArchiveCodec.appendReplaceStrings(builder, "{mmmm}", "mmmm", false);
            ArchiveCodec.appendReplaceStrings(builder, "{yy}", "yy", false);
            ArchiveCodec.appendReplaceStrings(builder, "{yyyy}", "yyyy", false);
            ArchiveCodec.appendReplaceStrings(builder, "{h}", "h", false);
            ArchiveCodec.appendReplaceStrings(builder, "{hh}", "hh", false);
            // Uppercase hour and minute placeholders map to the same lowercase tokens, "{HHHH}" to
            // the elapsed-hours "[h]", and "{tt}" to "AM/PM".
            ArchiveCodec.appendReplaceStrings(builder, "{HH}", "hh", false);
            ArchiveCodec.appendReplaceStrings(builder, "{HHHH}", "[h]", false);
            ArchiveCodec.appendReplaceStrings(builder, "{MM}", "mm", false);
            ArchiveCodec.appendReplaceStrings(builder, "{ss}", "ss", false);
            ArchiveCodec.appendReplaceStrings(builder, "{tt}", "AM/PM", false);
        }
        
        return builder;
    }
    
    // Column letters to a zero-based index (A=0, Z=25, AA=26, etc.)
    public static int letterColumnToIndex(MutableString textBuilder)
    {
        // Reads letters as a base-26 number and returns it zero-based: "A" gives 0, "Z" gives 25
        // and "AA" gives 26. Empty text returns 0 at once.
        if (ArchiveCodec.isEmptyString(textBuilder))
            return 0;
            
        int length = ArchiveCodec.length(textBuilder);
        int sum = 0;
        
        for (int i = 0; i < length; i++)
        {
            int c = ArchiveCodec.rawCharAt(textBuilder, i);
            sum *= 26;
            
            if (c >= 97 && c <= 122)
                sum += c - 97 + 1;
            else if (c >= 65 && c <= 90)
                sum += c - 65 + 1;
            else
                break;
        }
        
        // sum is 0 only for empty text or a leading non-letter; both return 0, the same as "A".
        if (sum > 0)
            sum -= 1;
            
        return sum;
    }
    
    // Numeric value of the text minus one
    public static int zeroBasedIndex(MutableString textBuilder)
    {
        // Returns the number toInt reads from the text, lowered by one only when positive, so "5"
        // gives 4, "1" and "0" both give 0, and empty text gives 0.
        if (ArchiveCodec.isEmptyString(textBuilder))
            return 0;
            
        int value = textBuilder.toInt();
        
        if (value > 0)
            value -= 1;
            
        return value;
    }
    
    // True when the text holds a character not allowed here (letters or '.' first, then letters,
    // digits, '_' or '.'), or reads like a cell reference: one to three letters followed only by digits
    public static boolean isValidName(MutableString nameIndex)
    {
        // Two passes: the first looks for a disallowed character and, if it finds one, the method
        // returns true with isValid untouched. The second counts leading letters; one to three
        // letters followed only by digits, or by nothing, gives true, as for "AB12" and "ab",
        // while "ABCD1", "A1B" and empty text give false.
        boolean hasInvalidChar = false;
        boolean isValid = true;
        int length = ArchiveCodec.length(nameIndex);
        
        int i;
        for (i = 0; i < length; i++)
        {
            char c = ArchiveCodec.rawCharAt(nameIndex, i);
            
            if (i == 0)
            {
                // The first character may only be a letter or '.'; digits and '_' are accepted
                // from the second on.
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '.')
                    continue;
                    
                hasInvalidChar = true;
                break;
            }
            
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && 
                !(c >= '0' && c <= '9') && c != '_' && c != '.')
            {
                hasInvalidChar = true;
                break;
            }
        }
        
        if (!hasInvalidChar)
        {
            // The second pass counts leading letters only; it runs only when every character
            // passed the first check.
            for (i = 0; i < length; i++)
            {
                char c = ArchiveCodec.charAt(nameIndex, i);
                
                if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z'))
                    break;
            }
            
            if (i > 0 && i <= 3)
            {
                while (i < length)
                {
                    // Once a non-digit is seen isValid turns false and the next iteration leaves
                    // the loop.
                    if (isValid)
                        isValid = Character.isDigit(ArchiveCodec.charAt(nameIndex, i));
                    else
                        break;
                        
                    i++;
                }
            }
            else
                isValid = false;
        }
        
        return isValid;
    }
}
