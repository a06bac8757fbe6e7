package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.o2.formula.datetime.TextbufferAdapter;
import com.valroro.datetime.CurrencyType;
import com.valroro.datetime.DefaultDatePattern;
import com.valroro.datetime.DefaultTimePattern;
import com.valroro.datetime.TriState;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

/**
 * Static helpers that build number-format code strings. Each returned string belongs to the
 * caller, and temporaries are released as soon as their text has been appended.
 */
public class BuiltinNumberFormats extends BaseValue {	
	
	/**
	 * Get the format code for the specified index
	 */
	public static MutableString builtinFormat(int index){
		// Determine format
	    MutableString pattern = null;
		switch (index){
			// Numbers
		case 0x01:     // "0"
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
			// Cases 0x05 to 0x08 use ArchiveCodec.getCurrency() at call time, so their text is not
			// fixed like the literal cases.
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
			      	pattern = dateFormatTokens(ArchiveCodec.getBlankValue());        		    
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
			// This temporary is released only after dateFormatTokens has produced the pattern from
			// it.
			MutableString dateTimeFormat = ArchiveCodec.buildDateTimeFormat(DefaultDatePattern._dft_locale_specific_short, DefaultTimePattern._tft_locale_specific_hm);
			pattern = dateFormatTokens(dateTimeFormat);
			if (dateTimeFormat != null) dateTimeFormat.release();
		    break;
			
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
		return currencyFormat(format, precision, false, false);
	}
	
	/**
	 * Returns a single reference, or two references joined by ':' when they differ
	 */
	public static MutableString ratioFormat(int formattype1, int precision1, int formattype2, int precision2){    	
	    // Equal type and precision give a single reference with no ':' separator.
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
	    // Each part is released right after it is appended, so only the builder holds text until
	    // getAsText.
	    CellHolder sb = new CellHolder();
	    MutableString cf = currencyFormat(formattype1,precision1,currencyOnLeft1,currencySpaceLeft1);
	    ArchiveCodec.appendValue2(sb,cf);
	    if (cf != null) cf.release();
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
    	// With both flags set the result is "$", then the column part, then "$", then the
    	// currencyType part. addSpace controls the first '$' and leftAlign the second.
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
        // Builds four ';'-separated sections: positive, negative, zero and text. The three numeric
        // sections are built together so their padding and symbol position stay the same.
        TextBuilder signedFormat = ArchiveCodec.createTextBuilder();
        TextBuilder negativeFormat = ArchiveCodec.createTextBuilder();
	    TextBuilder zeroFormat = ArchiveCodec.createTextBuilder();
	    ArchiveCodec.writeText(signedFormat,"_(");
	    ArchiveCodec.writeText(negativeFormat,"_(");
	    ArchiveCodec.writeText(zeroFormat,"_(");
	    MutableString currencyString = currencySymbol(currencyType);
	    BoolHolder leftJustify1 = new BoolHolder(false);
	    BoolHolder leftJustify2 = new BoolHolder(false);
	    ArchiveCodec.symbolFor(currencyType, leftJustify1, leftJustify2);
	    // When leftJustify1 is true and currencyType is not currency_none, the symbol goes before
	    // the number. When leftJustify1 is false it goes after, and currency_none is not checked
	    // on that path.
	    if (currencyType!= CurrencyType.currency_none && 
	    		leftJustify1.getValue() == true){	        		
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
	    // For symbol S placed left with no space and decimals 2, the result is _(S*
	    // #,##0.00_);_(S* (#,##0.00);_(S* "-"??_);_(@_).
	    ArchiveCodec.writeText(signedFormat,"* #,##0");
	    ArchiveCodec.writeText(negativeFormat,"* (#,##0");
	    ArchiveCodec.writeText(zeroFormat,"* \"-\"");
	    // Only the positive and negative sections get '.' and '0' digits. The zero section gets
	    // one '?' per decimal and no '.', so the dash lines up with the digits. Zero or negative
	    // decimals add nothing.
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
	    ArchiveCodec.writeText(signedFormat,"_)");
	    // The negative section ends with ")" instead of "_)" because its closing bracket takes the
	    // padding slot that "_)" reserves in the other sections.
	    ArchiveCodec.writeText(negativeFormat,")");
	    ArchiveCodec.writeText(zeroFormat,"_)");	    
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
	    ArchiveCodec.appendIfNotNull(result, new MutableString(";_(@_)"));
	    // The sections are released only after all of them have been joined into result.
	    if (signedFormat != null) signedFormat.release();
	    if (negativeFormat != null) negativeFormat.release();
	    if (zeroFormat != null) zeroFormat.release();
	    return result;
	}
	
	/**
	 * Convert a column index to an Excel-specific column name
	 */
	public static MutableString columnName(int columnIndex, boolean absolute){    		        	
    	// This is bijective base 26: 0 gives A, 25 gives Z, 26 gives AA, 701 gives ZZ and 702
    	// gives AAA. The first letter computed is the rightmost one. columnIndex must be
    	// non-negative, because a negative remainder gives a character below 'A'.
    	CellHolder sb = new CellHolder();
	    ArchiveCodec.appendChar2(sb,(char)((columnIndex%26)+65));
	    columnIndex = columnIndex/26;
	    // We still have some stuff to add
	    while (columnIndex > 0){
	        ArchiveCodec.appendChar2(sb,(char)(((columnIndex-1)%26)+65));
	        // The decrement before dividing is needed because this system has no zero digit.
	        // Without it, 26 would come out as BA instead of AA.
	        columnIndex--;
	        columnIndex /= 26;
	    }   
	    // '$' is added after all the letters.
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
    	TextbufferAdapter sb = new TextbufferAdapter();
        // Starts from "0", adds '.' plus one '0' per decimal, and adds nothing when decimals is 0
        // or less.
        sb.appendChar('0');
        if (decimals > 0){
        	sb.appendChar('.');
        	for (int i = 0; i < decimals; i++){
        		sb.appendChar('0');
        	}
        }
        if (useThousandsGroup){
        	// The prepends run in reverse order, so "##", then ',', then '#' give "#,##" in front.
        	// For decimals 2 this gives "#,##0.00".
        	sb.prependString("##");
        	sb.prependChar(',');
        	sb.prependChar('#');
        }
        // _nfns_minus leaves a single section. Every other style adds a second, negative section.
        if (negativeStyle != ValueTypes.NegativeStyle._nfns_minus){
    	    TextbufferAdapter s2 = new TextbufferAdapter();
            // s2 copies the positive section before "_)" is added, so the negative section does
            // not get that padding.
            s2.appendText(sb.toText(false));
            if (negativeStyle == ValueTypes.NegativeStyle._nfns_brackets ||
                negativeStyle == ValueTypes.NegativeStyle._nfns_red_brackets){
            	// "_)" pads positives by the width of ')' so they line up with bracketed
            	// negatives. For decimals 2, thousands grouping and _nfns_red_brackets, the result
            	// is #,##0.00_);[Red]\(#,##0.00\).
            	sb.appendString("_)");
            	// The brackets are escaped so they are printed as literals.
            	s2.prependString("\\(");
                s2.appendString("\\)");
            }
            if (negativeStyle == ValueTypes.NegativeStyle._nfns_red ||
                negativeStyle == ValueTypes.NegativeStyle._nfns_red_brackets){
            	// "[Red]" is prepended after the bracket, so it comes first in the section.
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
		TextbufferAdapter sb = new TextbufferAdapter();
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
        // The symbol is placed before the number's decimal and negative handling, so both sections
        // carry it.
        MutableString currencyString = currencySymbol(currencyType);
	    BoolHolder leftJustify1 = new BoolHolder(false);
	    BoolHolder leftJustify2 = new BoolHolder(false);
	    ArchiveCodec.symbolFor(currencyType, leftJustify1, leftJustify2);
	    // leftJustify1 puts the symbol before the number and otherwise after it. leftJustify2 puts
	    // one space between symbol and number on either side.
	    if (leftJustify1.getValue() == true){	        		
	    	if (leftJustify2.getValue() == true){
	        	// The space is prepended before the symbol, so it ends up between the symbol and
	        	// the digits.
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
    	    TextbufferAdapter s2 = new TextbufferAdapter();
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
        MutableString zeroFormat = null;
        // The text is copied before sb is released, so the returned string does not depend on the
        // buffer.
        if (sb.toText(false) != null){
        	zeroFormat = (MutableString)sb.toText(false).copy();
        }else{
        	zeroFormat = null;
        }
        MutableString result = zeroFormat;
        if (sb != null) sb.release();
        return result;
	}	
	
}
