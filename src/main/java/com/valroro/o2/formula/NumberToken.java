package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.InputReader;
import com.valroro.o2.formula.support.ParserConstants;
import com.valroro.datetime.FormulaNode;

class NumberToken extends FormulaNode
{

	// fields
	public char decimalSeparator = 0;
	public boolean signAllowed = false;
	public boolean integerOnly = false;

	// constructors
	public NumberToken(MutableString name, boolean useDefaultSeparator, boolean signAllowed, boolean integerOnly)
	{
		super(name);
		// The shared separator from ArchiveCodec is used only when asked; otherwise a period is
		// the decimal separator.
		this.decimalSeparator = useDefaultSeparator ? ArchiveCodec.decimalSeparator : '.';
		this.signAllowed = signAllowed;
		this.integerOnly = integerOnly;
	}

	@Override
	public boolean matchesCell(FormulaExpression expression)
	{
		InputReader reader = expression.sheetRef;
		int savedPosition = 0;
		boolean result = false;
		char ch = 0;
		int tokenStart = 0;

		// The start position is kept so a failed match leaves the reader where it was.
		savedPosition = reader.getPosition();
		//  get initial char.
		if (expression.shared)
			ch = reader.readSkippingSpace();
		else
			ch = reader.readChar();

		// match sign if any.
		tokenStart = reader.getPosition() - 1;
		// The token start is taken before the sign, so an allowed sign is part of the token;
		// spaces after it are skipped.
		if (this.signAllowed && (ch == '+' || ch == '-'))
		{
			// take another char
			ch = reader.readSkippingSpace();
		}

		// first char should now be a digit or decSep.  pre-check.
		if (Character.isDigit(ch) || ((!this.integerOnly) && ch == this.decimalSeparator))
		{
			// if a digit, increment till a nondigit
			if (Character.isDigit(ch))
			{
				// Digits are consumed until a non-digit, which has been read as well.
				do
				{
					ch = reader.readChar();
				}
				while (Character.isDigit(ch));
			}

			// if allow decSep and decSep matches, get all following digits
			if (!this.integerOnly && ch == this.decimalSeparator)
			{
				// The separator needs no digits after it, so "12." matches, as does a separator
				// with no digits around it.
				do
				{
					ch = reader.readChar();
				}
				while (Character.isDigit(ch));
			}

			// if result not string then unread char if necessary.
			if (expression.valueType != ParserConstants.TriState._true)
			{
				// Unless valueType is _true, the terminating character is stepped back and any
				// number prefix matches; with _true the reader must be at its end, so "12a" fails.
				reader.unread();
				result = true;
			}
			else
			{
				// if result is string then only have a number if > eof
				if (reader.isAtEnd())
					result = true;
				else
					result = false;
			}

		}

		// rewind if necessary.
		if (result)
		{
			expression.rootToken.start = tokenStart;
			expression.rootToken.end = reader.getPosition();
		}
		else
		{
			// On failure the reader returns to where matching began, so another token can try the
			// same text.
			reader.setPosition(savedPosition);
		}

		return result;
	}
}
