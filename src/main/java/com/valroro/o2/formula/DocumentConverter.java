package com.valroro.o2.formula;

import com.valroro.o2.formula.AnimationTypes.NumberFormat2;
import com.valroro.o2.formula.AnimationTypes.ValueKind;
import com.valroro.text.MutableString;

/**
 * Conversions between the binary Word (DOC) document content and the document model.
 */
public class DocumentConverter
{
	/**
	 * Maps a stored shading pattern code (the ipat of a Shd or Shd80 operand) to its pattern.
	 * Codes 0 to 25 are clear, solid, the plain percentages 5 to 90, then the dark and the thin
	 * stripes and crosses; the fractional percentages from 0x23 on map to the patterns that have
	 * a name (12.5% to pct12, 37.5% to pct37, 62.5% to pct62, 87.5% to pct87). 0xFFFF and any
	 * code without a pattern give nil.
	 */
	public static ValueKind patternFromCode(char code)
	{
		switch (code)
		{
			case 0x00: return ValueKind._dspt_clear;
			case 0x01: return ValueKind._dspt_solid;
			case 0x02: return ValueKind._dspt_pct5;
			case 0x03: return ValueKind._dspt_pct10;
			case 0x04: return ValueKind._dspt_pct20;
			case 0x05: return ValueKind._dspt_pct25;
			case 0x06: return ValueKind._dspt_pct30;
			case 0x07: return ValueKind._dspt_pct40;
			case 0x08: return ValueKind._dspt_pct50;
			case 0x09: return ValueKind._dspt_pct60;
			case 0x0A: return ValueKind._dspt_pct70;
			case 0x0B: return ValueKind._dspt_pct75;
			case 0x0C: return ValueKind._dspt_pct80;
			case 0x0D: return ValueKind._dspt_pct90;
			case 0x0E: return ValueKind._dspt_horzStripe;
			case 0x0F: return ValueKind._dspt_vertStripe;
			case 0x10: return ValueKind._dspt_reverseDiagStripe;
			case 0x11: return ValueKind._dspt_diagStripe;
			case 0x12: return ValueKind._dspt_horzCross;
			case 0x13: return ValueKind._dspt_diagCross;
			case 0x14: return ValueKind._dspt_thinHorzStripe;
			case 0x15: return ValueKind._dspt_thinVertStripe;
			case 0x16: return ValueKind._dspt_thinReverseDiagStripe;
			case 0x17: return ValueKind._dspt_thinDiagStripe;
			case 0x18: return ValueKind._dspt_thinHorzCross;
			case 0x19: return ValueKind._dspt_thinDiagCross;
			case 0x25: return ValueKind._dspt_pct12;
			case 0x26: return ValueKind._dspt_pct15;
			case 0x2B: return ValueKind._dspt_pct35;
			case 0x2C: return ValueKind._dspt_pct37;
			case 0x2E: return ValueKind._dspt_pct45;
			case 0x31: return ValueKind._dspt_pct55;
			case 0x33: return ValueKind._dspt_pct62;
			case 0x34: return ValueKind._dspt_pct65;
			case 0x39: return ValueKind._dspt_pct85;
			case 0x3A: return ValueKind._dspt_pct87;
			case 0x3C: return ValueKind._dspt_pct95;
			default: return ValueKind._dspt_nil;
		}
	}

	/**
	 * Maps a stored number format code (the nfc of a list level) to its format. The codes follow
	 * the Office number formats: 0 decimal, 1 and 2 upper and lower roman, 3 and 4 upper and lower
	 * letter, 0x17 bullet, up to 0x3B upper Russian; 0xFF is none. A code without a format gives
	 * decimal.
	 */
	public static NumberFormat2 numberFormatFromCode(byte code)
	{
		switch (code & 0xFF)
		{
			case 0x00: return NumberFormat2._dlt_decimal;
			case 0x01: return NumberFormat2._dlt_upperRoman;
			case 0x02: return NumberFormat2._dlt_lowerRoman;
			case 0x03: return NumberFormat2._dlt_upperLetter;
			case 0x04: return NumberFormat2._dlt_lowerLetter;
			case 0x05: return NumberFormat2._dlt_ordinal;
			case 0x06: return NumberFormat2._dlt_cardinalText;
			case 0x07: return NumberFormat2._dlt_ordinalText;
			case 0x08: return NumberFormat2._dlt_hex;
			case 0x09: return NumberFormat2._dlt_chicago;
			case 0x0A: return NumberFormat2._dlt_ideographDigital;
			case 0x0B: return NumberFormat2._dlt_japaneseCounting;
			case 0x0C: return NumberFormat2._dlt_aiueo;
			case 0x0D: return NumberFormat2._dlt_iroha;
			case 0x0E: return NumberFormat2._dlt_decimalFullWidth;
			case 0x0F: return NumberFormat2._dlt_decimalHalfWidth;
			case 0x10: return NumberFormat2._dlt_japaneseLegal;
			case 0x11: return NumberFormat2._dlt_japaneseDigitalTenThousand;
			case 0x12: return NumberFormat2._dlt_decimalEnclosedCircle;
			case 0x13: return NumberFormat2._dlt_decimalFullWidth2;
			case 0x14: return NumberFormat2._dlt_aiueoFullWidth;
			case 0x15: return NumberFormat2._dlt_irohaFullWidth;
			case 0x16: return NumberFormat2._dlt_decimalZero;
			case 0x17: return NumberFormat2._dlt_bullet;
			case 0x18: return NumberFormat2._dlt_ganada;
			case 0x19: return NumberFormat2._dlt_chosung;
			case 0x1A: return NumberFormat2._dlt_decimalEnclosedFullstop;
			case 0x1B: return NumberFormat2._dlt_decimalEnclosedParen;
			case 0x1C: return NumberFormat2._dlt_decimalEnclosedCircleChinese;
			case 0x1D: return NumberFormat2._dlt_ideographEnclosedCircle;
			case 0x1E: return NumberFormat2._dlt_ideographTraditional;
			case 0x1F: return NumberFormat2._dlt_ideographZodiac;
			case 0x20: return NumberFormat2._dlt_ideographZodiacTraditional;
			case 0x21: return NumberFormat2._dlt_taiwaneseCounting;
			case 0x22: return NumberFormat2._dlt_ideographLegalTraditional;
			case 0x23: return NumberFormat2._dlt_taiwaneseCountingThousand;
			case 0x24: return NumberFormat2._dlt_taiwaneseDigital;
			case 0x25: return NumberFormat2._dlt_chineseCounting;
			case 0x26: return NumberFormat2._dlt_chineseLegalSimplified;
			case 0x27: return NumberFormat2._dlt_chineseCountingThousand;
			case 0x29: return NumberFormat2._dlt_koreanDigital;
			case 0x2A: return NumberFormat2._dlt_koreanCounting;
			case 0x2B: return NumberFormat2._dlt_koreanLegal;
			case 0x2C: return NumberFormat2._dlt_koreanDigital2;
			case 0x2D: return NumberFormat2._dlt_hebrew1;
			case 0x2E: return NumberFormat2._dlt_arabicAlpha;
			case 0x2F: return NumberFormat2._dlt_hebrew2;
			case 0x30: return NumberFormat2._dlt_arabicAbjad;
			case 0x31: return NumberFormat2._dlt_hindiVowels;
			case 0x32: return NumberFormat2._dlt_hindiConsonants;
			case 0x33: return NumberFormat2._dlt_hindiNumbers;
			case 0x34: return NumberFormat2._dlt_hindiCounting;
			case 0x35: return NumberFormat2._dlt_thaiLetters;
			case 0x36: return NumberFormat2._dlt_thaiNumbers;
			case 0x37: return NumberFormat2._dlt_thaiCounting;
			case 0x38: return NumberFormat2._dlt_vietnameseCounting;
			case 0x39: return NumberFormat2._dlt_numberInDash;
			case 0x3A: return NumberFormat2._dlt_russianLower;
			case 0x3B: return NumberFormat2._dlt_russianUpper;
			case 0xFF: return NumberFormat2._dlt_none;
			default: return NumberFormat2._dlt_decimal;
		}
	}

	/** Maps the stored alignment of a list level's number (jc: 0 left, 1 centred, 2 right). */
	public static AnimationTypes.Alignment alignmentFromCode(byte code)
	{
		switch (code)
		{
			case 1: return AnimationTypes.Alignment._na_center;
			case 2: return AnimationTypes.Alignment._na_right;
			case 3: return AnimationTypes.Alignment._na_both;
			default: return AnimationTypes.Alignment._na_left;
		}
	}

	/**
	 * The number text of a list level in the model's form: the stored text holds the level whose
	 * number goes in a place as a character 0 to 8, the model writes it as %1 to %9 (so the
	 * characters 0, '.', 1 give "%1.%2"). The caller releases the result.
	 */
	public static MutableString formatText(CharStringValue text)
	{
		StringBuilder formatted = new StringBuilder();
		for (int i = 0; i < text.charCount; i++)
		{
			char c = text.chars[i];
			if (c < 9)
				formatted.append('%').append((char)('1' + c));
			else
				formatted.append(c);
		}
		return new MutableString(formatted.toString());
	}
}
