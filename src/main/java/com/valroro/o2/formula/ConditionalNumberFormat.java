/*
 * Keeps a number-format code and the per-section rules parsed from it, and uses those rules to
 * choose a display color and to format numbers or text for a cell. The constructor only retains
 * the source. rebuildRules splits the source into sections and appends one FormatCondition per
 * section; copy and setSource call it. matchColor and formatNumber walk the rules in section order
 * and act on the first one whose condition holds, while formatText looks for a text section.
 * Source and rules are reference-counted, and release drops both.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class ConditionalNumberFormat extends BaseValue
{
	protected MutableString source = null;
	/**
	 * One FormatCondition per section, in section order. When there are exactly four, the one at
	 * index 3 is the text section.
	 */
	protected NodeList rules = null;

	/**
	 * Parses nothing, so rules holds no sections from xxxString until rebuildRules runs; copy
	 * calls it on the new instance for that reason.
	 */
	public ConditionalNumberFormat(MutableString xxxString)
	{
		source = (MutableString)(xxxString != null ? xxxString.retain() : null);
		rules = ArchiveCodec.getDefaultState();
	}

	public int matchColor(FormulaCell3 xxxCell)
	{
		ValueTypes.CellType xxxType = xxxCell.getValueType();
		// A text cell gets the fourth rule's color only when exactly four rules exist. With fewer
		// rules it falls through to the default 0xFFFFFF00 at the end.
		if (xxxType == ValueTypes.CellType._ct_text)
		{
			if (ArchiveCodec.countItems2((ArrayValue)rules) == 4)
			{
				return ((FormatCondition)ArchiveCodec.itemAt2(rules, 3)).getColor();
			}
		}
		else if (xxxType == ValueTypes.CellType._ct_number)
		{
			ErrorState xxxError = new ErrorState();
			double xxxValue = xxxCell.evaluateDouble(xxxError);
			int xxxResult = 0xFFFFFF00;
			int xxxCount = ArchiveCodec.countItems((ArrayValue)rules);
			int xxxIndex = 0;
			// The first matching rule wins. For a three-section code the operators are >, < and
			// none, so a value that fails the first two tests still matches the third, since
			// _nfo_none always matches.
			while (xxxIndex < xxxCount)
			{
				FormatCondition xxxRule = (FormatCondition)ArchiveCodec.itemAt2(rules, xxxIndex);
				if (xxxRule.matches(xxxValue))
				{
					xxxResult = xxxRule.getColor();
					break;
				}
				++xxxIndex;
			}
			if (xxxError != null)
				xxxError.releaseRef();

			return xxxResult;
		}
		return 0xFFFFFF00;
	}

	/**
	 * Returns null when the scan ends without a matching rule and without reaching a text-operator
	 * rule.
	 */
	public MutableString formatNumber(double xxxValue, com.valroro.o2.formula.ColumnWidthSink xxxCellFormatter, ValueTypes.DataType xxxExpMode, ValueTypes.CellType xxxCellType, boolean xxxThousandsSep)
	{
		MutableString xxxResult = null;
		int xxxRuleCount = ArchiveCodec.countItems((ArrayValue)rules);
		int xxxIndex = 0;
		while (xxxIndex < xxxRuleCount)
		{
			FormatCondition xxxRule = (FormatCondition)ArchiveCodec.itemAt2(rules, xxxIndex);
			if (xxxRule.matches(xxxValue))
			{
				MutableString xxxRuleStyle = xxxRule.getStyle();
				if (ArchiveCodec.equalsText(xxxRuleStyle, "General"))
				{
					xxxResult = WorksheetFunctions.formatGeneral(xxxValue, xxxThousandsSep);
				}
				else
				{
					// Only the second section passes false, which is the section that rebuildRules
					// gives the less-than operator when there are three or more sections. Every
					// other index passes true.
					boolean xxxAllowZero = (xxxIndex == 1) ? false : true;
					xxxResult = WorksheetFunctions.formatNumber(xxxValue, xxxRule.getStyle(), xxxThousandsSep, null, xxxCellFormatter, xxxAllowZero);
				}
				break;
			}
			else if (xxxRule.getOperator() == ValueTypes.ConditionOp._nfo_text)
			{
				// A text rule never matches a number, so reaching one before any match ends the
				// scan. The number is then rendered as text and placed into that section's style.
				if (ArchiveCodec.equalsText(xxxRule.getStyle(), "General"))
				{
					xxxResult = WorksheetFunctions.formatGeneral(xxxValue, xxxThousandsSep);
				}
				else
				{
					// For example, 2.5e12 is at least 1e11 and goes through appendScientific,
					// while 12345 goes through appendNumber.
					CellHolder xxxDouble = new CellHolder(ArchiveCodec.newStringBuilder());
					// Very large or very small non-zero values are written in scientific notation
					if (xxxValue != 0 && (xxxValue <= -1e+11 || xxxValue >= 1e+11 || (xxxValue > -1e-9 && xxxValue < 1e-9)))
						ArchiveCodec.appendScientific(xxxDouble.getAsNumber(),
								xxxValue, -5);
					else
						ArchiveCodec.appendNumber(xxxDouble.getAsNumber(),
								xxxValue);
					{
						// takeCell hands over the built string, and its reference is released once
						// substituteText has used it.
						MutableString xxxNumber = (MutableString)(xxxDouble.takeCell());
						xxxResult = WorksheetFunctions.substituteText(xxxNumber, xxxRule.getStyle(), null, xxxCellFormatter);
						if (xxxNumber != null)
							xxxNumber.releaseRef();
					}
				}
				// Stops at the text rule, so rules after it are never examined for this value.
				break;
			}
			++xxxIndex;
		}
		return xxxResult;
	}

	public MutableString formatText(com.valroro.o2.formula.ColumnWidthSink xxxCellFormatter, MutableString xxxString)
	{
		FormatCondition xxxRule = null;
		// With exactly four sections the fourth is used directly; otherwise the first rule with
		// the text operator is searched for.
		if (ArchiveCodec.countItems2((ArrayValue)rules) == 4)
		{
			xxxRule = (FormatCondition)ArchiveCodec.itemAt2(rules, 3);
		}
		if (xxxRule == null)
		{
			int xxxRuleCount = ArchiveCodec.countItems((ArrayValue)rules);
			int xxxIndex = 0;
			while (xxxIndex < xxxRuleCount)
			{
				FormatCondition xxxTestRule = (FormatCondition)ArchiveCodec.itemAt2(rules, xxxIndex);
				if (xxxTestRule.getOperator() == ValueTypes.ConditionOp._nfo_text)
				{
					xxxRule = xxxTestRule;
					break;
				}
				++xxxIndex;
			}
		}
		MutableString xxxResult = null;
		if (xxxRule != null)
		{
			if (ArchiveCodec.equalsText(xxxRule.getStyle(), "General"))
			{
				// Both pass-through branches retain the input, so the caller always receives a
				// reference of its own.
				xxxResult = (MutableString)(xxxString != null ? xxxString.retain() : null);
			}
			else
			{
				xxxResult = WorksheetFunctions.substituteText(xxxString, xxxRule.getStyle(), null, xxxCellFormatter);
			}
		}
		else
		{
			xxxResult = (MutableString)(xxxString != null ? xxxString.retain() : null);
		}
		return xxxResult;
	}

	public FormatCondition getRule(int xxxIndex)
	{
		return (FormatCondition)ArchiveCodec.itemAt2(rules, xxxIndex);
	}

	/**
	 * Creates a copy of this format with its rules rebuilt from a copy of the source.
	 */
	public ConditionalNumberFormat copy()
	{
		MutableString xxxString = ArchiveCodec.copyOrDefault(source, false, Constants.TriState._true);
		ConditionalNumberFormat xxxCopy = new ConditionalNumberFormat(xxxString);
		// The new instance retains the string in its constructor, so the reference from
		// copyOrDefault is dropped here.
		if (xxxString != null)
			xxxString.releaseRef();
		xxxCopy.rebuildRules();
		return xxxCopy;
	}

	public void setSource(MutableString xxxString)
	{
		// The existing rule entries are released before rebuildRules appends the new sections.
		ArchiveCodec.releaseChildren(rules);
		// Passing the current source keeps its reference as is. Releasing it first and then
		// retaining the same object could free it if this held the last reference.
		if (((Object)(xxxString)) != source)
		{
			if (source != null)
			{
				source.releaseRef();
				source = null;
			}
			source = (MutableString)(xxxString != null ? xxxString.retain() : null);
		}
		rebuildRules();
	}

	public boolean hasSameSource(ConditionalNumberFormat xxxOther)
	{
		// Compares by value through isEqualValue. xxxOther must not be null, because its field is
		// read directly.
		return ArchiveCodec.isEqualValue(source, (xxxOther).source);
	}

	public void rebuildRules()
	{
		NodeList xxxParts = ArchiveCodec.getDefaultState();
		BuiltinNumberFormats.splitSections(source, xxxParts);
		int xxxPartCount = ArchiveCodec.countItems2((ArrayValue)xxxParts);
		int xxxPartIndex = 0;
		int xxxCount = ArchiveCodec.countItems((ArrayValue)xxxParts);
		while (xxxPartIndex < xxxCount)
		{
			MutableString xxxPart = (MutableString)ArchiveCodec.itemAt2(xxxParts, xxxPartIndex);
			ValueTypes.ConditionOp xxxOperator = ValueTypes.ConditionOp._nfo_none;
			// Operators by position and count: a single section gets none; "0;-0" gives >= then
			// none; "0;-0;0" gives >, < and none; a fourth section gets text.
			if (xxxPartIndex == 0 && xxxPartCount > 1)
			{
				xxxOperator = xxxPartCount > 2 ? ValueTypes.ConditionOp._nfo_greater_than : ValueTypes.ConditionOp._nfo_greater_than_or_equal;
			}
			else if (xxxPartIndex == 1 && xxxPartCount > 2)
			{
				xxxOperator = ValueTypes.ConditionOp._nfo_less_than;
			}
			else if (xxxPartIndex == 3)
			{
				xxxOperator = ValueTypes.ConditionOp._nfo_text;
			}
			FormatCondition xxxRule = BuiltinNumberFormats.parseFormatCode(xxxPart,
							xxxOperator);
			// Appends to rules without clearing it, which is why setSource releases the entries
			// first.
			ArchiveCodec.appendItem(rules, xxxRule, false);
			++xxxPartIndex;
		}
		ArchiveCodec.releaseChildren(xxxParts);
		if (xxxParts != null)
		{
			xxxParts.releaseRef();
		}
	}



	public int getRuleCount()
	{
		return ArchiveCodec.countItems2((ArrayValue)rules);
	}

	public MutableString getSource()
	{
		return source;
	}

	@Override
	public void release()
	{
		// Both fields are set to null after release, so a second call does nothing more.
		if (source != null)
		{
			source.releaseRef();
			source = null;
		}
		ArchiveCodec.releaseChildren(rules);
		if (rules != null)
		{
			rules.releaseRef();
			rules = null;
		}
		return;
	}

}
