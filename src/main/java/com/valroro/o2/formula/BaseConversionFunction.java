/*
 * Converts numbers between binary, octal, decimal and hexadecimal for spreadsheet formulas.
 * Negative values use ten-digit two's complement, so binary covers -512..511, octal -2^29..2^29-1
 * and hex -2^39..2^39-1. resolveType checks the single argument in advance and reports text,
 * number or error. evaluateNumber handles the *2dec ids, and evaluateText handles the rest by
 * parsing through binaryToInt, octalToInt or hexToLong and formatting through intToBinary,
 * intToOctal or longToHex. Failures are recorded on a shared ErrorState, which callers check with
 * hasError before each next step, and temporary strings are released once their text is taken.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.CellEnums.Options;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.Point2;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class BaseConversionFunction extends FunctionBase
{
	/**
	 * Parses up to ten binary digits into a signed int, with character 0 as the most significant.
	 * If isBinaryString fails, it returns 0 with the error set. Example: 1111111101 gives -512 for
	 * the leading 1 plus 509 for the other nine digits, so -3. A zero-length string passes the
	 * check and yields 0.
	 */
	public int binaryToInt(MutableString binaryString, ErrorState error)
	{
		int number = 0;
		if (isBinaryString(binaryString, error))
		{
			int count=ArchiveCodec.lengthOf2(binaryString);
			int power=1;
			// Walks from the last character back to the first, doubling power each step so the
			// rightmost digit weighs 1.
			for (int i=count;--i>=0;)
			{
				if (ArchiveCodec.charAt2(binaryString,i)=='1')
				{
					// a leading 1 in a 10-digit value is the two's complement sign bit
					if (i==0 && count==10) number-=512;
					else number+=power;
				}
				power*=2;
			}
		}
		return number;
	}

	/**
	 * Formats num as binary and sets invalid number outside -512..511; the holder's text is
	 * returned even then. A negative num is shifted to 512+num, its digits are produced least
	 * significant first, zeros pad it to nine digits, and a final 1 is added as the sign digit.
	 * Example: -3 becomes 509, whose nine digits are 111111101, so no padding is needed and the
	 * sign gives 1111111101.
	 */
	public MutableString intToBinary(int num, ErrorState error)
	{
		CellHolder binaryString=new CellHolder();
		if (num>=-512 && num<=511)
		{
			int value=(num<0) ? (512+num) : num;
			if (value>0) {
				do{
					if ((value%2)==1) ArchiveCodec.appendChar2(binaryString,'1');
					else ArchiveCodec.appendChar2(binaryString,'0');
					value>>=1;
				} while (value>0);
			} else{
				// Zero still needs one digit; for num=-512 this 0 is followed by eight pad zeros
				// and the sign 1, giving 1000000000.
				ArchiveCodec.appendChar(binaryString,'0');
			}
			if (num<0){
				// The pad count leaves room for the sign digit, so the result is exactly ten
				// digits.
				int padCount=10-ArchiveCodec.lengthOf2(binaryString.getAsText())-1;
				for (int i=0;i<padCount;i++) ArchiveCodec.appendChar2(binaryString,'0');
				ArchiveCodec.appendChar2(binaryString,'1');
			}
		} else{
			error.setInvalidNumber();
		}
		MutableString result=binaryString.getAsText();
		// The text is fetched before the holder is released; evaluateText later releases the
		// returned string.
		if (binaryString!=null) binaryString.release();binaryString=null;
		return result;
	}

	/**
	 * Formats num as hex within -549755813888..549755813887 (±2^39) and writes negatives as
	 * ten-digit two's complement. A negative num is offset by 2^39, so its tenth digit lacks the
	 * top bit until 8 is ORed into it. Example: -1 becomes 2^39-1, which gives nine F digits and a
	 * tenth digit 7|8, so FFFFFFFFFF.
	 */
	public MutableString longToHex(long num, ErrorState error)
	{
		CellHolder resultString=new CellHolder();
		if (num>=-549755813888L && num<=549755813887L)
		{
			long value=(num<0) ? (549755813888L+num) : num;
			if (value>0) {
				do {
					int digit=(int)(value&0xF);
					// When nine digits already exist, the digit being produced is the tenth, which
					// carries the sign bit for negatives.
					if (num<0 && ArchiveCodec.lengthOf2(resultString.getAsText())==9) digit|=8;
					char c;
					if (digit<10){
						digit+='0';c=(char)digit;
					} else{
						// Adding 'A' and then subtracting 10 maps 10..15 to A..F.
						digit+='A';c=(char)(digit-10);
					}
					ArchiveCodec.appendChar2(resultString,c);
					value>>=4;
				} while (value>0);
			} else{
				ArchiveCodec.appendChar(resultString,'0');
			}
			if (num<0){
				int mLenght=ArchiveCodec.lengthOf2(resultString.getAsText());
				// A short negative result is zero-padded to nine digits and closed with 8, the
				// sign digit with no other bits set; -2^39 therefore gives 8000000000.
				if (mLenght<10){
					int padCount=10-mLenght-1;
					for (int i=0;i<padCount;i++) ArchiveCodec.appendChar2(resultString,'0');
					ArchiveCodec.appendChar2(resultString,'8');
				}
			}
		} else{
			error.setInvalidNumber();
		}
		MutableString result=resultString.getAsText();
		if (resultString!=null) resultString.release();resultString=null;
		return result;
	}

	/**
	 * Writes the decimal digits of value, least significant first, and always at least one digit.
	 * It is called only for values above Integer.MAX_VALUE, where an int cast would clamp to
	 * Integer.MAX_VALUE.
	 */
	private MutableString longToDigits(long value)
	{
		CellHolder digits=new CellHolder();
		do {
			ArchiveCodec.appendChar2(digits,(char)('0'+(int)(value%10L)));
			value/=10L;
		} while (value>0);
		MutableString result=digits.getAsText();
		digits.release();
		return result;
	}

	public BaseConversionFunction(FunctionId afunctionId,MutableString aName)
	{
		// Registers the function in the base-conversion group and sets the inherited cacheable
		// flag on every instance.
		super(FunctionGroup._fng_base_conversion,afunctionId,aName, CellType._ct_invalid, DataType._dt_general,1,1,null);
		cacheable=true;
	}

	@Override
	public FunctionBase copy()
	{
		// The copy carries only the function id and name; the constructor sets everything else
		// again.
		return new BaseConversionFunction(functionId,name);
	}

	/**
	 * Predicts the result type without producing output: text by default, number for bin2dec,
	 * hex2dec and oct2dec, and error value when the argument would fail. Only the argument at
	 * index 0 is read.
	 */
	@Override
	public CellType resolveType(EvalContext rInfo, ArrayValue argValue, NodeList rptxn, Options mode, ErrorState error)
	{
		CellType rc=CellType._ct_text;
		Expression rObj=(Expression)ArchiveCodec.itemAt2(argValue,0);
		// A range of more than one cell is an error; a single cell is replaced by that cell's
		// node, or by null when the cell entry is missing.
		if (rObj instanceof RangeReference)
		{
			if (((RangeReference)rObj).getCellCount(rInfo)>1)
			{
				rc=CellType._ct_error_value;
			}else{
				FormulaCell3 cellItem=((RangeReference)rObj).getCellEntry(0,0,rInfo,error);
				if (cellItem!=null)
				{
					rObj=cellItem.getNode(rptxn);
				} else{
					rObj=null;
				}
			}
		}
		if (rc!=CellType._ct_error_value)
		{
			CellType type=WorksheetFunctions.typeOfValue(rObj,rInfo,rptxn);
			// Logical and error arguments are rejected for every function id.
			if (type==CellType._ct_logical || type==CellType._ct_error_value)
			{
				rc=CellType._ct_error_value;
			} else{
				if (rObj!=null)
				{
					// A binary argument is read as a number whose decimal digits must each be 0 or
					// 1, so 1021 fails because of the 2; negative and fractional numbers are
					// rejected as well.
					if (functionId==FunctionId._fn_bin2dec || functionId==FunctionId._fn_bin2oct || functionId==FunctionId._fn_bin2hex) {
						if (!WorksheetFunctions.evaluateBoolean(rObj,rInfo,true,rptxn,error))
						{
							rc=CellType._ct_error_value;
						} else{
							double numValue=WorksheetFunctions.doubleValueOf(rObj,rInfo,rptxn,error);
							if (numValue<0)
							{
								rc=CellType._ct_error_value;
							} else if (ArchiveCodec.countDecimals(numValue)>0){
								rc=CellType._ct_error_value;
							} else if (!isBinaryNumber(numValue,null))
							{
								rc=CellType._ct_error_value;
							}
						}
					} else if (functionId==FunctionId._fn_dec2bin || functionId==FunctionId._fn_dec2oct || functionId==FunctionId._fn_dec2hex)
					{
						if (!WorksheetFunctions.evaluateBoolean(rObj,rInfo,true,rptxn,error))
						{
							rc=CellType._ct_error_value;
						}
					} else if (functionId==FunctionId._fn_oct2dec || functionId==FunctionId._fn_oct2bin || functionId==FunctionId._fn_oct2hex)
					{
						if (!WorksheetFunctions.evaluateBoolean(rObj,rInfo,true,rptxn,error))
						{
							rc=CellType._ct_error_value;
						} else{
							double numValue=WorksheetFunctions.doubleValueOf(rObj,rInfo,rptxn,error);
							if (numValue<0)
							{
								rc=CellType._ct_error_value;
							} else if (ArchiveCodec.countDecimals(numValue)>0)
							{
								rc=CellType._ct_error_value;
							} else if (!isOctalNumber(numValue,null))
							{
								rc=CellType._ct_error_value;
							}
						}
					} else if (functionId==FunctionId._fn_hex2bin || functionId==FunctionId._fn_hex2dec || functionId==FunctionId._fn_hex2oct)
					{
						// A text hex argument is parsed so that hex2oct and hex2bin can reject
						// values above their largest positive results, 536870911 and 511. A
						// ten-digit hex with the sign bit parses as negative and passes these
						// checks.
						if (type==CellType._ct_text)
						{
							MutableString hexString=rObj.getTextValue(rInfo,rptxn,error);
							if (!isHexString(hexString,null))
							{
								rc=CellType._ct_error_value;
							} else{
								long hexValue=hexToLong(hexString,error);
								if (functionId==FunctionId._fn_hex2oct)
								{
									if (hexValue>536870911L) rc=CellType._ct_error_value;
								} else if (functionId==FunctionId._fn_hex2bin)
								{
									if (hexValue>511L) rc=CellType._ct_error_value;
								}
							}
							if (hexString!=null) hexString.release();;hexString=null;
						} else{
							// A numeric hex argument is checked only for being non-negative and
							// whole.
							double numValue=WorksheetFunctions.doubleValueOf(rObj,rInfo,rptxn,error);
							if (numValue<0)
							{
								rc=CellType._ct_error_value;
							} else if (ArchiveCodec.countDecimals(numValue)>0)
							{
								rc=CellType._ct_error_value;
							}
						}
					}
				}
			}
			// The *2dec functions return numbers; all others keep the text type.
			if (rc!=CellType._ct_error_value)
			{
				switch (functionId)
				{
				case _fn_bin2dec:
				case _fn_hex2dec:
				case _fn_oct2dec:
					rc=CellType._ct_number;
				}
			}
		}
		return rc;
	}

	/**
	 * Decodes the argument for bin2dec, hex2dec and oct2dec. A numeric argument is truncated to
	 * a whole number and turned into text, so its decimal digits are read as binary, octal or hex digits.
	 */
	@Override
	public void evaluateNumber(EvalContext rInfo, Expression rObj, MutableDouble resultVal, int calc_result, int minStringLen, ArgList formatSettings, NodeList rptxn, ErrorState error)
	{
		double rvalue=0.0D;
		Expression argObj=WorksheetFunctions.dereference(rObj,rInfo);
		CellType type=argObj.getType(rInfo,rptxn);
		MutableString sValue=null;
		if (type==CellType._ct_text)
		{
			sValue=WorksheetFunctions.textValueOf(argObj,rInfo,TriState._invalid_bool,rptxn,error);
		} else{
			double dblValue=WorksheetFunctions.doubleValueOf(argObj,rInfo,rptxn,error);
			// Values above Integer.MAX_VALUE go through longToDigits because an int cast would
			// clamp them; 7777777777 read for oct2dec needs all ten digits kept.
			sValue=(dblValue>Integer.MAX_VALUE) ? longToDigits((long)dblValue) : ArchiveCodec.fromRange((int)dblValue,0);
		}
		// Decoding runs only when reading the argument raised no error; otherwise resultVal is
		// left untouched.
		if (error==null || !error.hasError())
		{
			switch (functionId)
			{
			case _fn_bin2dec:
				rvalue=binaryToInt(sValue,error);
				break;
			case _fn_hex2dec:
				rvalue=hexToLong(sValue,error);
				break;
			case _fn_oct2dec:
				rvalue=octalToInt(sValue,error);
			}
			if (resultVal!=null) resultVal.setValue(rvalue);
		}
		if (sValue!=null) sValue.release();;sValue=null;
	}

	@Override
	public void evaluateText(EvalContext rInfo, Expression rObj, FormatSpec chSet, TextBuilder out, int calc_result, int minStringLen, ArgList formatSettings, NodeList rptxn, ErrorState error)
	{
		MutableString result=null;
		Expression rValue=WorksheetFunctions.dereference(rObj,rInfo);
		long tValue;
		double dblValue;
		MutableString sValue;
		switch (functionId)
		{
		case _fn_dec2bin:
		case _fn_dec2hex:
		case _fn_dec2oct:
			dblValue=WorksheetFunctions.doubleValueOf(rValue,rInfo,rptxn,error);
			// The cast truncates toward zero, so 5.9 becomes 5 and -3.7 becomes -3.
			tValue=(long)dblValue;
			if (error==null || !error.hasError())
			{
				switch (functionId)
				{
				case _fn_dec2bin:
					// The range is checked before the int cast, so an out-of-range long cannot
					// wrap into a valid int. dec2hex needs no check here because longToHex checks
					// its own wider range.
					if (tValue<-512L || tValue>511L) error.setInvalidNumber();
					else result=intToBinary((int)tValue,error);
					break;
				case _fn_dec2hex:
					result=longToHex(tValue,error);
					break;
				case _fn_dec2oct:
					if (tValue<-536870912L || tValue>536870911L) error.setInvalidNumber();
					else result=intToOctal((int)tValue,error);
				}
			}
			break;
		case _fn_hex2bin:
		case _fn_bin2hex:
		case _fn_hex2oct:
		case _fn_oct2hex:
		case _fn_bin2oct:
		case _fn_oct2bin:
			// As in evaluateNumber, numeric input is truncated to a whole number and read as digit text.
			CellType type=rValue.getType(rInfo,rptxn);
			if (type==CellType._ct_text) {
				sValue=WorksheetFunctions.textValueOf(rValue,rInfo,TriState._invalid_bool,rptxn,error);
			}else{
				dblValue=WorksheetFunctions.doubleValueOf(rValue,rInfo,rptxn,error);
				sValue=(dblValue>Integer.MAX_VALUE) ? longToDigits((long)dblValue) : ArchiveCodec.fromRange((int)dblValue,0);
			}
			if (error==null || !error.hasError())
			{
				switch (functionId)
				{
					case _fn_hex2bin:
						result=hexToBinary(sValue,error);
						break;
					case _fn_bin2hex:
						result=binaryToHex(sValue,error);
						break;
					case _fn_hex2oct:
						result=hexToOctal(sValue,error);
						break;
					case _fn_oct2hex:
						result=octalToHex(sValue,error);
						break;
					case _fn_bin2oct:
						result=binaryToOctal(sValue,error);
						break;
					case _fn_oct2bin:
						result=octalToBinary(sValue,error);
				}
			}
			if (sValue!=null) sValue.release();;sValue=null;
			break;
		}
		// Nothing is written on error, but result is still released below.
		if (error==null || !error.hasError())
		{
			ArchiveCodec.writeValue(out,result);
		}
		if (result!=null) result.release();;result=null;
	}

	/**
	 * Chooses the error code reported when the function fails. An array range or a logical
	 * argument gives invalid value, and an error argument passes its own error through. Otherwise
	 * the dec2* ids give invalid value and all other ids give invalid number.
	 */
	@Override
	public void evaluateResult(EvalContext rInfo, Expression rObj, Point2 transitionResult, int calc_result, int minStringLen, ArgList formatSettings, NodeList rptxn, ErrorState error)
	{
		WseResult rc=WseResult._wse_no_error;
		if (WorksheetFunctions.isArrayRange(rObj,rInfo))
		{
			rc=WseResult._wse_invalid_value;
		} else{
			Expression argObj=WorksheetFunctions.dereference(rObj,rInfo);
			CellType type=WorksheetFunctions.typeOfValue(argObj,rInfo,rptxn);
			if (type==CellType._ct_error_value)
			{
				rc=argObj.getError(rInfo,rptxn);
			} else if (type==CellType._ct_logical) {
				rc=WseResult._wse_invalid_value;
			} else{
				if (functionId==FunctionId._fn_dec2bin || functionId==FunctionId._fn_dec2oct || functionId==FunctionId._fn_dec2hex) {
					rc=WseResult._wse_invalid_value;
				} else if (functionId==FunctionId._fn_bin2dec || functionId==FunctionId._fn_bin2oct || functionId==FunctionId._fn_bin2hex)
				{
					rc=WseResult._wse_invalid_number;
				} else{
					rc=WseResult._wse_invalid_number;
				}
			}
		}
		// The code is stored only if a result holder was passed.
		if (transitionResult!=null) transitionResult.setResult(rc);
	}

	/**
	 * Checks that each decimal digit of num is 0 or 1, for num up to 10^10. Each round truncates
	 * num to a long, tests the last digit and divides by ten. Example: 1011 passes, while 1021
	 * stops at 102, whose last digit is 2. Zero skips the loop and passes.
	 */
	public boolean isBinaryNumber(double num, ErrorState error)
	{
		boolean result=false;
		if (num<=MathUtil.power(10,10)) {
			while (num>0){
				long temp=(long)num;
				if ((int)(temp%10L)>=2) return result;
				num/=10.0D;
			}
			result=true;
		}
		return result;
	}

	/**
	 * Accepts at most ten characters, each 0 or 1; anything else sets invalid number on errorCode
	 * and returns false.
	 */
	public boolean isBinaryString(MutableString binaryString, ErrorState errorCode)
	{
		boolean result=false;
		int count=ArchiveCodec.lengthOf2(binaryString);
		if (count<=10)
		{
			for (int i=0;i<count;i++)
			{
				char ch=ArchiveCodec.charAt2(binaryString,i);
				if (ch!='0' && ch!='1')
				{
					errorCode.setInvalidNumber();
					return result;
				}
			}
			result=true;
		} else errorCode.setInvalidNumber();
		return result;
	}

	public MutableString binaryToOctal(MutableString binaryString, ErrorState error)
	{
		int num=binaryToInt(binaryString,error);
		// Both steps share one error; the formatter runs only if parsing set none.
		return (error==null || !error.hasError()) ? intToOctal(num,error) : null;
	}

	/**
	 * Parses up to ten octal digits into a signed int, with character 0 as the most significant.
	 * In a ten-digit value the leading digit's low two bits weigh 8^9 and its bit 4 subtracts
	 * 2^29. Example: 7777777777 gives 3*134217728 + 134217727 - 536870912 = -1.
	 */
	public int octalToInt(MutableString octalString, ErrorState error)
	{
		int number=0;
		if (isOctalString(octalString,error))
		{
			int count=ArchiveCodec.lengthOf2(octalString);
			int power=1;
			for (int i=count;--i>=0;)
			{
				int srcChar=ArchiveCodec.charAt2(octalString,i)-'0';
				// in a 10-digit value the leading digit's bit 4 is the sign bit
				if (i==0 && count==10)
				{
					number+=(srcChar&3)*power;
					if ((srcChar&4)==4) number-=536870912;
				} else number+=srcChar*power;
				power*=8;
			}
		}
		return number;
	}

	/**
	 * Accepts at most ten characters in 0..7 and sets invalid number on errorCode otherwise.
	 */
	public boolean isOctalString(MutableString octalString, ErrorState errorCode)
	{
		boolean result=false;
		int count=ArchiveCodec.lengthOf2(octalString);
		if (count<=10)
		{
			for (int i=0;i<count;i++)
			{
				char ch=ArchiveCodec.charAt2(octalString,i);
				if (ch<'0' || ch>'7')
				{
					errorCode.setInvalidNumber();
					return result;
				}
			}
			result=true;
		} else errorCode.setInvalidNumber();
		return result;
	}

	public MutableString binaryToHex(MutableString binaryString, ErrorState error)
	{
		int integer=binaryToInt(binaryString,error);
		// The int widens to long, so a negative binary such as 1111111111 (-1) comes out as
		// FFFFFFFFFF.
		return (error==null || !error.hasError()) ? longToHex(integer,error) : null;
	}

	public MutableString octalToBinary(MutableString octalString, ErrorState error)
	{
		int integer=octalToInt(octalString,error);
		return (error==null || !error.hasError()) ? intToBinary(integer,error) : null;
	}

	public MutableString octalToHex(MutableString octalString, ErrorState error)
	{
		int integer=octalToInt(octalString,error);
		return (error==null || !error.hasError()) ? longToHex(integer,error) : null;
	}

	/**
	 * Uses the same digit walk as isBinaryNumber, but each decimal digit must be below 8.
	 */
	public boolean isOctalNumber(double num, ErrorState error)
	{
		boolean result=false;
		if (num<=MathUtil.power(10,10)) {
			while (num>0){
				long temp=(long)num;
				if ((int)(temp%10L)>=8) return result;
				num/=10.0D;
			}
			result=true;
		}
		return result;
	}

	/**
	 * Formats num as octal within -2^29..2^29-1 and writes negatives as ten-digit two's
	 * complement. A negative num is offset by 2^29, and its tenth digit gets bit 4 ORed in; a
	 * shorter result is padded with zeros to nine digits and closed with 4. Example: -1 gives
	 * 2^29-1, which is nine 7s and a tenth digit 3|4, so 7777777777.
	 */
	public MutableString intToOctal(int num, ErrorState error)
	{
		CellHolder resultString=new CellHolder();
		if (num>=-536870912 && num<=536870911)
		{
			int value=(num<0) ? (536870912+num) : num;
			if (value>0) {
				do {
					int digit=value&7;
					if (num<0 && ArchiveCodec.lengthOf2(resultString.getAsText())==9) digit|=4;
					digit+='0';
					char ch=(char)digit;
					ArchiveCodec.appendChar2(resultString,ch);
					value>>=3;
				} while (value>0);
			} else{
				ArchiveCodec.appendChar(resultString,'0');
			}
			if (num<0) {
				int mLenght=ArchiveCodec.lengthOf2(resultString.getAsText());
				if (mLenght<10) {
					int padCount=10-mLenght-1;
					for (int i=0;i<padCount;i++) {
						ArchiveCodec.appendChar2(resultString,'0');
					}
					ArchiveCodec.appendChar2(resultString,'4');
				}
			}
		}else{
			error.setInvalidNumber();
		}
		MutableString result=resultString.getAsText();
		if (resultString!=null) resultString.release();;resultString=null;
		return result;
	}

	/**
	 * The range is checked on the signed long before narrowing. Example: FFFFFFFE00 parses to -512
	 * and becomes 1000000000, while 200 (512) is rejected.
	 */
	public MutableString hexToBinary(MutableString hexString, ErrorState error)
	{
		long integer=hexToLong(hexString,error);
		MutableString result=null;
		if (error==null || !error.hasError())
		{
			if (integer>=-512L && integer<=511L) result=intToBinary((int)integer,error);
			else error.setInvalidNumber();
		}
		return result;
	}

	/**
	 * Keeps any hex whose signed value fits the octal range before narrowing to int.
	 */
	public MutableString hexToOctal(MutableString hexString, ErrorState error)
	{
		long integer=hexToLong(hexString,error);
		MutableString result=null;
		if (error==null || !error.hasError())
		{
			if (integer>=-536870912L && integer<=536870911L) result=intToOctal((int)integer,error);
			else error.setInvalidNumber();
		}
		return result;
	}

	/**
	 * Accepts up to ten hex digits in either case. Unlike the binary and octal checks it tolerates
	 * a null error, which lets resolveType call it with null.
	 */
	public boolean isHexString(MutableString hexString, ErrorState error)
	{
		boolean result=false;
		int count=ArchiveCodec.lengthOf2(hexString);
		if (count<=10)
		{
			result=true;
			for (int i=0;i<count;i++)
			{
				char ch=ArchiveCodec.charAt2(hexString,i);
				if ((ch<'0' || ch>'9') && (ch<'a' || ch>'f') && (ch<'A' || ch>'F'))
				{
					result=false;
					break;
				}
			}
		}
		if (!result && error!=null) error.setInvalidNumber();
		return result;
	}

	/**
	 * Parses up to ten hex digits into a signed long, using long powers because 16^9 exceeds int.
	 * The leading digit of a ten-digit value adds its low three bits times 16^9 and subtracts 2^39
	 * if its bit 8 is set, so FFFFFFFFFF gives -1.
	 */
	public long hexToLong(MutableString hexString, ErrorState error)
	{
		long number=0L;
		if (isHexString(hexString,error))
		{
			int count=ArchiveCodec.lengthOf2(hexString);
			long power=1L;
			for (int i=count; --i >= 0;)
			{
				int srcChar=ArchiveCodec.charAt2(hexString,i);
				if ('0'<=srcChar && srcChar<='9') srcChar-='0';
				else if ('a'<=srcChar && srcChar<='f') srcChar=(srcChar-'a')+10;
				else srcChar=(srcChar-'A')+10;
				// in a 10-digit value the leading digit's bit 8 is the sign bit
				if (i==0 && count==10)
				{
					number+=(srcChar&7)*power;
					if ((srcChar&8)==8) number-=549755813888L;
				} else number+=srcChar*power;
				power <<= 4;
			}
		}
		return number;
	}
}
