/*
 * Builds a date from a parsed system date constant. createMatcher picks the short or long system
 * pattern from the constant's rule name, and buildDateFormat walks that pattern, reading each
 * placeholder's operand child by position. parseNumber and getFormulaOperand turn an operand into
 * a number or a name. A date is returned only when day, month and year all resolve; otherwise the
 * result is null.
 */
package com.valroro.datetime;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;

/**
 * Action factory that turns a parsed system date constant into a date value.
 * Day, month and year operands are located through the system short or long
 * date pattern, with day and month given as numbers or names.
 */
class NumberFormatParser extends ActionFactory
{

	public NumberFormatParser()
	{
	}

	/**
	 * Concatenates the matched characters of the node's children, descending one level for a child
	 * whose matchedChar is 0, then converts the text to an int. A null node or empty text gives
	 * -1; children '1' and '2' give 12.
	 */
	public int parseNumber(ParseNode node)
	{
		int result = -1;
		if (node != null)
		{
			TextBuilder text = new TextBuilder();
			int children = ArchiveCodec.countItems((ArrayValue)node.children);
			for (int index = 0; index < children; index++)
			{
				ParseNode childNode = (ParseNode)ArchiveCodec.itemAt(node.children, index);
				char glyph = childNode.matchedChar;
				if (glyph != 0)
					text.appendChar(glyph);
				else
				{
					int grandchildren = ArchiveCodec.countItems((ArrayValue)childNode.children);
					for (int j = 0; j < grandchildren; j++)
					{
						ParseNode childNode1 = (ParseNode)ArchiveCodec.itemAt(childNode.children, j);
						text.appendChar(childNode1.matchedChar);
					}

				}
			}

			MutableString mutableString = text.toText(false);
			result = ArchiveCodec.isEmptyString(mutableString) ? -1 : mutableString.toInt();
			if (text != null)
				text.release();
		}
		return result;
	}

	/**
	 * Children of parseNode line up with consumed pattern characters, a whole placeholder counting
	 * as one. For the pattern {dd}/{MM}/{yyyy} the day is child 0, the month child 2 and the year
	 * child 4, with the slashes at 1 and 3.
	 */
	public DateTimeValue buildDateFormat(ParseNode parseNode, MutableString resultString)
	{
		DateTimeValue result = null;
		int yearVal = -1;
		int monthVal = -1;
		int dayVal = -1;
		int operandIdx = 0;
		int index = 0;
		int chLength = ArchiveCodec.lengthOf(resultString);
		// Walks the pattern; "{d..}", "{m..}" and "{y..}" placeholders read the operand
		// at the current position, every other non-space character advances it.
		while (index < chLength)
		{
			char ch = ArchiveCodec.charAt(resultString, index);
			// The pre-increment steps past the brace; a brace at the very end of the pattern is
			// counted like any other character.
			if (ch == '{' && ++index < chLength)
			{
				// Repeated opening braces are skipped until a letter is reached.
				for (ch = ArchiveCodec.charAt(resultString, index); ch == '{' && ++index < chLength; ch = ArchiveCodec.charAt(resultString, index))
				{
				}

				if (ch == 'd' || ch == 'D')
				{
					int digitCount = 1;
					char chNext = ch;
					int nextIndex;
					while (true)
					{
						nextIndex = index + 1;
						if (nextIndex >= chLength)
							break;
						chNext = ArchiveCodec.charAt(resultString, nextIndex);
						if (chNext != 'd' && chNext != 'D')
							break;
						digitCount++;
						index = nextIndex;
					}

					// One or two letters read a numeric day; three or four read a weekday name;
					// five or more end the walk, so any part not yet read leaves the result null.
					if (digitCount < 3)
					{
						ParseNode operand = (ParseNode)ArchiveCodec.itemAt(parseNode.children, operandIdx);
						dayVal = parseNumber(operand);
					} else
					{
						if (digitCount >= 5)
							break;
						ParseNode operand = (ParseNode)ArchiveCodec.itemAt(parseNode.children, operandIdx);
						MutableString formulaOperand = getFormulaOperand(operand);
						if (!ArchiveCodec.isEmptyString(formulaOperand))
							if (digitCount == 3)
								ArchiveCodec.parseWeekdayAbbrev(formulaOperand);
							else
								ArchiveCodec.parseFullWeekday(formulaOperand);
					}
					// A run not closed by '}' ends the walk; otherwise index is left on the brace,
					// which the index++ below steps over and counts as one operand.
					if (chNext != '}')
						break;
					ch = chNext;
					index = nextIndex;
				} else
				if (ch == 'm' || ch == 'M')
				{
					int digitCount = 1;
					char chNext = ch;
					int nextIndex;
					while (true)
					{
						nextIndex = index + 1;
						if (nextIndex >= chLength)
							break;
						chNext = ArchiveCodec.charAt(resultString, nextIndex);
						if (chNext != 'm' && chNext != 'M')
							break;
						digitCount++;
						index = nextIndex;
					}

					// Three letters read an abbreviated month name, four a full one, and five or
					// more end the walk.
					if (digitCount < 3)
					{
						ParseNode operand = (ParseNode)ArchiveCodec.itemAt(parseNode.children, operandIdx);
						monthVal = parseNumber(operand);
					} else
					{
						if (digitCount >= 5)
							break;
						ParseNode operand = (ParseNode)ArchiveCodec.itemAt(parseNode.children, operandIdx);
						MutableString formulaOperand = getFormulaOperand(operand);
						if (!ArchiveCodec.isEmptyString(formulaOperand))
							if (digitCount == 3)
								monthVal = ArchiveCodec.parseMonthAbbrev(formulaOperand);
							else
								monthVal = ArchiveCodec.parseFullMonth(formulaOperand);
					}
					if (chNext != '}')
						break;
					ch = chNext;
					index = nextIndex;
				} else
				if (ch == 'y' || ch == 'Y')
				{
					// The year is read at the first 'y'. As in DatePatterns.appendFormatPattern, the
					// rest of the run and the character after it belong to the same placeholder.
					ParseNode operand = (ParseNode)ArchiveCodec.itemAt(parseNode.children, operandIdx);
					yearVal = parseNumber(operand);
					while (++index < chLength && ((ch = ArchiveCodec.charAt(resultString, index)) == 'y' || ch == 'Y'))
					{
					}
				}
			}
			index++;
			// Spaces do not consume an operand slot.
			if (ch != ' ')
				operandIdx++;
		}
		// Only a complete day, month and year build a date, with hours, minutes and seconds set to
		// zero.
		if (dayVal != -1 && monthVal != -1 && yearVal != -1)
			result = ArchiveCodec.makeDate(yearVal, monthVal, dayVal, 0, 0, 0, true);
		return result;
	}

	/**
	 * Only the last child is examined, and its rule operand names the constant. The short constant
	 * walks the string from getShortDatePattern. Any other constant gives null.
	 */
	@Override
	public BaseValue createMatcher(MutableString operand, ParseNode parseNode, DateFormatBase dateFormatBase)
	{
		DateTimeValue dateTimeValue = null;
		// Only the last child carries the constant, and its rule's name selects the pattern.
		ParseNode lastOperand = (ParseNode)ArchiveCodec.lastEntry(parseNode.children);
		boolean isShortDateFormatConstant = ArchiveCodec.equalsText(lastOperand.rule.name, "SYSTEM_DATE_SHORT_CONST");
		boolean isLongDateFormatConstant = ArchiveCodec.equalsText(lastOperand.rule.name, "SYSTEM_DATE_LONG_CONST");
		if (isShortDateFormatConstant)
		{
			MutableString shortDatePattern = ArchiveCodec.getShortDatePattern();
			dateTimeValue = buildDateFormat(lastOperand, shortDatePattern);
		} else
		if (isLongDateFormatConstant)
		{
			// The long constant is walked the same way, using the long system pattern.
			MutableString longDatePattern = ArchiveCodec.getLongDatePattern();
			dateTimeValue = buildDateFormat(lastOperand, longDatePattern);
		}
		return dateTimeValue;
	}

	/**
	 * Returns the literal text of the operand's first child when that child's rule is a
	 * LiteralMatcher, and null otherwise or for a null node; named months and weekdays are read
	 * from this text.
	 */
	public MutableString getFormulaOperand(ParseNode parseNode)
	{
		MutableString result = null;
		if (parseNode != null)
		{
			ParseNode literalMatcherNode = (ParseNode)ArchiveCodec.itemAt(parseNode.children, 0);
			FormulaNode literalMatcher = literalMatcherNode.rule;
			if (literalMatcher instanceof LiteralMatcher)
				result = ((LiteralMatcher)literalMatcher).text;
		}
		return result;
	}
}
