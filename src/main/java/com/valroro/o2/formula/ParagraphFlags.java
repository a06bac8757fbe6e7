/*
 * Binary paragraph flag record built on the FullFrame fields. readFlags and writeFlags first
 * handle the base fields, then two bytes, a char, two packed 16-bit words, the tab data in tabs,
 * another char and a third packed word. Booleans map to single bits and small numbers to bit
 * ranges. Each write rebuilds the words from the fields in the same order the read takes them
 * apart. ExtendedParagraphFlags adds its own block after this one.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ParagraphFlags extends FullFrame
{
	public  byte			firstByte;
	public  byte			secondByte;
	public  char			dropCapChar;
	public  boolean			keepNext;
	public  boolean			keepLines;
	public  boolean			pageBreakBefore;
	public  boolean			widowControl;
	public  boolean			suppressLineNumbers;
	public  boolean			suppressAutoHyphens;
	public  boolean			kinsoku;
	public  boolean			wordWrap;
	/**
	 * Four-bit value from 0 to 15, stored in bits 12 to 15 of the first packed word.
	 */
	public  byte			outlineLevel;
	public  boolean			bidi;
	public  boolean			contextualSpacing;
	/**
	 * Ten-bit value from 0 to 1023, stored in bits 2 to 11 of the second packed word.
	 */
	public  char			numberingId;
	public  boolean			mirrorIndents;
	public  boolean			snapToGrid;
	public  boolean			adjustRightIndent;
	/**
	 * Created in the constructor and released by dispose; its loadFlags and saveFlags handle the
	 * tab data between the second packed word and spacingChar.
	 */
	public 	CellStyleFlags			tabs;
	public  char			spacingChar;
	public  boolean			autoSpaceDE;
	public  boolean			autoSpaceDN;
	public  boolean			overflowPunct;
	public  boolean			topLinePunct;
	public  boolean			lineBreakPunct;
	public  boolean			noLineNumbers;
	public  boolean			textboxTight;
	public  boolean			divIdFlag;
	public  boolean			cnfStyleFlag;
	public  boolean			suppressOverlap;

	public					ParagraphFlags ( )
	{
		firstByte = 0;
		secondByte = 0;
		dropCapChar = 0;
		keepNext = false;
		keepLines = false;
		pageBreakBefore = false;
		widowControl = false;
		suppressLineNumbers = false;
		suppressAutoHyphens = false;
		kinsoku = false;
		wordWrap = false;
		outlineLevel = 0;
		bidi = false;
		contextualSpacing = false;
		numberingId = 0;
		mirrorIndents = false;
		snapToGrid = false;
		adjustRightIndent = false;
		spacingChar = 0;
		autoSpaceDE = false;
		autoSpaceDN = false;
		overflowPunct = false;
		topLinePunct = false;
		lineBreakPunct = false;
		noLineNumbers = false;
		textboxTight = false;
		divIdFlag = false;
		cnfStyleFlag = false;
		suppressOverlap = false;

		tabs = new CellStyleFlags ( );
	}

	/**
	 * Returns false when the base field read or the tab load fails; the plain byte and char reads
	 * do not affect the result.
	 */
	public boolean			readFlags (ByteArrayReader  input )
	{ 
		boolean 	 status = true; 
		boolean 		result = false;
		char 	packedA = 0;
		char	packedB = 0; 

		result = super.readFields (input );
		firstByte = ArchiveCodec.readByte (input ); 
		secondByte = ArchiveCodec.readByte (input ); 
		dropCapChar = ArchiveCodec.readChar2 (input );
		// First packed word: bits 0 to 3 and 8 to 11 are flags, bits 4 to 7 are not read, and bits
		// 12 to 15 hold outlineLevel. For 0x3209, keepNext, widowControl and suppressAutoHyphens
		// are set and outlineLevel is 3.
		packedA = ArchiveCodec.readChar2 (input );

		keepNext = ( packedA & 0x01 ) != 0;
		keepLines = ( packedA & 0x02 ) != 0;
		pageBreakBefore = ( packedA & 0x04 ) != 0;
		widowControl = ( packedA & 0x08 ) != 0;
		suppressLineNumbers = ( packedA & 0x100 ) != 0;
		suppressAutoHyphens = ( packedA & 0x200 ) != 0;
		kinsoku = ( packedA & 0x400 ) != 0;
		wordWrap = ( packedA & 0x800 ) != 0;
		outlineLevel = (byte) (( packedA & 0xF000 ) >>> 12);

		// Second packed word, example 0x0015: bidi is set, contextualSpacing is clear, and
		// numberingId is 0x14 >>> 2 = 5.
		packedB = ArchiveCodec.readChar2 (input );

		bidi = ( packedB & 0x01 ) != 0;
		contextualSpacing = ( packedB & 0x02 ) != 0;
		numberingId = (char) (( packedB & 0x0FFC ) >>> 2);
		mirrorIndents = ( packedB & 0x1000 ) != 0;
		snapToGrid = ( packedB & 0x2000 ) != 0;
		adjustRightIndent = ( packedB & 0x4000 ) != 0;

		// Tab data is loaded even when the base fields failed, so the later fields stay in order.
		if ( tabs.loadFlags (input ) == false || result == false )
			status = false;

		spacingChar = ArchiveCodec.readChar2( input );
		// packedB is reused for the third word, whose flags sit at bits 0, 4, 6, 7, 9, 10 and 12
		// to 15.
		packedB = ArchiveCodec.readChar2 (input );
		autoSpaceDE = ( packedB & 0x01 ) != 0;
		autoSpaceDN = ( packedB & 0x10 ) != 0;
		overflowPunct = ( packedB & 0x40 ) != 0;
		topLinePunct = ( packedB & 0x80 ) != 0;
		lineBreakPunct = ( packedB & 0x200 ) != 0;
		noLineNumbers = ( packedB & 0x400 ) != 0;
		textboxTight = ( packedB & 0x1000 ) != 0;
		divIdFlag = ( packedB & 0x2000 ) != 0;
		cnfStyleFlag = ( packedB & 0x4000 ) != 0;
		suppressOverlap = ( packedB & 0x8000 ) != 0;

		return status;
	} 

	/**
	 * Writes in the same order as readFlags. Once one step fails, the status == false test
	 * short-circuits, so no later step writes anything and false is returned.
	 */
	public boolean			writeFlags (BufferWriter    output )
	{ 
		boolean 		 status = true;  
		boolean 		result = false;
		char 	packedA = 0;
		char 	packedB = 0;

		result = writeFields ( output );
		if (result == false || ArchiveCodec.matchesByte (output, firstByte ) == false)
			status = false;

		if (status == false || ArchiveCodec.matchesByte (output, secondByte ) == false)
			status = false;

		if (status == false || ArchiveCodec.matchesChar (output, dropCapChar ) == false)
			status = false;

		packedA = 0;

		if ( keepNext )
			packedA |= 0x01;

		if ( keepLines )
			packedA |= 0x02;

		if ( pageBreakBefore )
			packedA |= 0x04;

		if ( widowControl )
			packedA |= 0x08;

		if ( suppressLineNumbers )
			packedA |= 0x100;

		if ( suppressAutoHyphens )
			packedA |= 0x200;

		if ( kinsoku )
			packedA |= 0x400;

		if ( wordWrap )
			packedA |= 0x800;

		// Only the low four bits of outlineLevel are written, so a value of 17 becomes 1.
		packedA |= (( outlineLevel & 0xF ) << 12);
		if (status == false || ArchiveCodec.matchesChar (output, packedA ) == false )
			status = false;

		packedB = 0;
		if ( bidi )
			packedB |= 0x01;

		if ( contextualSpacing )
			packedB |= 0x02;

		// numberingId is masked to ten bits before the shift, so values above 1023 lose their high
		// bits.
		packedB |= (( numberingId & 0x3FF ) << 2);

		if ( mirrorIndents )
			packedB |= 0x1000;

		if ( snapToGrid )
			packedB |= 0x2000;

		if ( adjustRightIndent )
			packedB |= 0x4000;

		if (status == false || ArchiveCodec.matchesChar (output, packedB ) == false)
			status = false;

		if (status == false || tabs.saveFlags (output ) == false)
			status = false;

		if (status == false || ArchiveCodec.matchesChar (output, spacingChar ) == false)
			status = false;

		packedB = 0;
		if ( autoSpaceDE )
			packedB |= 0x01;

		if ( autoSpaceDN )
			packedB |= 0x10;

		if ( overflowPunct )
			packedB |= 0x40;

		if ( topLinePunct )
			packedB |= 0x80;

		if ( lineBreakPunct )
			packedB |= 0x200;

		if ( noLineNumbers )
			packedB |= 0x400;

		if ( textboxTight )
			packedB |= 0x1000;

		if ( divIdFlag )
			packedB |= 0x2000;

		if ( cnfStyleFlag )
			packedB |= 0x4000;

		if ( suppressOverlap )
			packedB |= 0x8000; 

		if ( status == false || ArchiveCodec.matchesChar (output, packedB ) == false )
			status = false;

		return status; 
	}

	/**
	 * tabs is set to null after release, so a repeated dispose skips it.
	 */
	@Override
	public		void			dispose ( )
	{
		if ( tabs != null )
		{
			tabs.release ( );
			tabs	 = null;
		}
	}
}
