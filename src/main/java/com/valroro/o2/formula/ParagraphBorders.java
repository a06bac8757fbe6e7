/*
 * Holds a paragraph border set: one LexerState created up front, plus a line text and three
 * ChecksumRecord borders that start null and are assigned elsewhere. dispose releases whichever of
 * them are set and nulls each one, so calling it again releases nothing twice.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class ParagraphBorders extends BaseValue
{
	public  LexerState		outerBox;
	public  MutableString	borderLine;
	public  ChecksumRecord	topBorder;
	public  ChecksumRecord	bottomBorder;
	public  ChecksumRecord	verticalBorder;

	public					ParagraphBorders ( )
	{
		outerBox = new LexerState ( );
		borderLine = null;
		topBorder = null;
		bottomBorder = null;
		verticalBorder = null;
	}

	@Override
	public void			dispose ( )
	{
		if ( outerBox != null )
		{
			outerBox.release ( );
			outerBox = null;
		}

		if ( borderLine != null )
		{
			borderLine.release ( );
			borderLine = null;
		}

		if ( topBorder != null )
		{
			topBorder.release ( );
			topBorder = null;
		}

		if ( bottomBorder != null )
		{
			bottomBorder.release ( );
			bottomBorder = null;
		}

		if ( verticalBorder != null )
		{
			verticalBorder.release ( );
			verticalBorder = null;
		}
	}
}
