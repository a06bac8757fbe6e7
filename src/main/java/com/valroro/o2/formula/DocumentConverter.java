package com.valroro.o2.formula;

import com.valroro.o2.formula.AnimationTypes.ValueKind;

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
}
