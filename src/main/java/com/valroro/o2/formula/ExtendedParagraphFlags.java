/*
 * Extends the paragraph flag record with one more packed flag char, four chars and nine ints,
 * handled by readFlagsExt and writeFlagsExt. Both methods first run the ParagraphFlags read or
 * write. Next comes one int that is read and dropped on input and written as zero on output, then
 * the packed char, the four chars and the ints. The byte layout depends on the two methods staying
 * in step field by field, so a change to one must be matched in the other.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ExtendedParagraphFlags extends ParagraphFlags
{
	public 	boolean 			 	keepNextExt;
	public  boolean			keepLinesExt;
	public  boolean			widowExt;
	public  boolean			autoSpaceExt;
	public  boolean			snapExt;
	public  boolean			contextualExt;
	public  boolean			mirrorExt;
	public  boolean			suppressExt;
	/**
	 * Three-bit value from 0 to 7, packed into bits 8 to 10 of the flag char; larger values lose
	 * their high bits on write.
	 */
	public  byte			outlineExt;
	public  boolean			frameOverlap;
	public  boolean			autoTabs;
	public  boolean			kinsokuExt;
	public  boolean			bit14;
	public  boolean			sectionBreak;
	/**
	 * Four chars that are read and written as they are, right after the packed flag char.
	 */
	public  char			firstChar;
	public  char			secondChar;
	public  char			thirdChar;
	public  char			fourthChar;
	/**
	 * Nine ints read and written in declaration order, from spaceBefore to lineSpacingRule;
	 * changing that order changes the record layout.
	 */
	public  int		spaceBefore;
	public  int		spaceAfter;
	public  int		indentLeft;
	public  int		indentRight;
	public  int		indentFirst;
	public  int		indentHanging;
	public  int		tabStops;
	public  int		lineSpacing;
	public  int		lineSpacingRule;


	public					ExtendedParagraphFlags ( )
	{
		keepNextExt = false;
		keepLinesExt = false;
		widowExt = false;
		autoSpaceExt = false;
		snapExt = false;
		contextualExt = false;
		mirrorExt = false;
		suppressExt = false;
		outlineExt = 0;
		frameOverlap = false;
		autoTabs = false;
		kinsokuExt = false;
		bit14 = false;
		sectionBreak = false;
		firstChar = 0;
		secondChar = 0;
		thirdChar = 0;
		fourthChar = 0;
		spaceBefore = 0;
		spaceAfter = 0;
		indentLeft = 0;
		indentRight = 0;
		indentFirst = 0;
		indentHanging = 0;
		tabStops = 0;
		lineSpacing = 0;
		lineSpacingRule = 0;
	}

	/**
	 * Returns only the outcome of the ParagraphFlags read; the reads that follow report no failure
	 * of their own, so true does not confirm this block.
	 */
	public boolean			readFlagsExt (ByteArrayReader  input )
	{
		boolean			result = false;
		char szData = 0;

		result = super.readFlags (input );

		// The value read here is not used.
		ArchiveCodec.getRowCount ( input );
	
		// Packed char: bits 0 to 7 and 11 to 15 are single flags and bits 8 to 10 hold outlineExt.
		// For 0x0581, keepNextExt and suppressExt are set, outlineExt is 0x500 >>> 8 = 5, and
		// frameOverlap is clear.
		szData = ArchiveCodec.readChar2 (input );

		keepNextExt = ( szData & 0x01 ) != 0 ? true : false;
		keepLinesExt = ( szData & 0x02 ) != 0 ? true : false;
		widowExt = ( szData & 0x04 ) != 0 ? true : false;
		autoSpaceExt = ( szData & 0x08 ) != 0 ? true : false;
		snapExt = ( szData & 0x10 ) != 0 ? true : false;
		contextualExt = ( szData & 0x20 ) != 0 ? true : false;
		mirrorExt = ( szData & 0x40 ) != 0 ? true : false;
		suppressExt = ( szData & 0x80 ) != 0 ? true : false;
		outlineExt = (byte) (( szData & 0x700 ) >>> 8);
		frameOverlap = ( szData & 0x800 ) != 0 ? true : false;
		autoTabs = ( szData & 0x1000 ) != 0 ? true : false;
		kinsokuExt = ( szData & 0x2000 ) != 0 ? true : false;
		bit14 = ( szData & 0x4000 ) != 0 ? true : false;
		sectionBreak = ( szData & 0x8000 ) != 0 ? true : false;

		firstChar = ArchiveCodec.readChar2 (input );
		secondChar = ArchiveCodec.readChar2 (input );
		thirdChar = ArchiveCodec.readChar2 (input );
		fourthChar = ArchiveCodec.readChar2 (input );

		spaceBefore = ArchiveCodec.getRowCount ( input );
		spaceAfter = ArchiveCodec.getRowCount ( input );
		indentLeft = ArchiveCodec.getRowCount ( input );
		indentRight = ArchiveCodec.getRowCount ( input );
		indentFirst = ArchiveCodec.getRowCount ( input );
		indentHanging = ArchiveCodec.getRowCount ( input );
		tabStops = ArchiveCodec.getRowCount ( input );
		lineSpacing = ArchiveCodec.getRowCount ( input );
		lineSpacingRule = ArchiveCodec.getRowCount ( input );

		return result;
	}

	/**
	 * Each write runs only while status is still true, because the status == false test
	 * short-circuits; after the first failure nothing more is written and false is returned.
	 */
	public boolean			writeFlagsExt  (BufferWriter     output )
	{  
		boolean 		 status = true; 
	  
		boolean				 result = false;
		char				 szData = 0;

		// The zero written here fills the slot of the int that readFlagsExt reads and drops, which
		// keeps reading and writing aligned; it is skipped if writeFlags failed.
		result = writeFlags (output );
		szData = 0;
		if (result == false || ArchiveCodec.groupSubstring (output, szData ) == false)
			status = false;

		szData = 0;
		if ( keepNextExt )
			szData |= 0x01;

		if ( keepLinesExt )
			szData |= 0x02;

		if ( widowExt )
			szData |= 0x04;

		if ( autoSpaceExt )
			szData |= 0x08;

		if ( snapExt )
			szData |= 0x10;

		if ( contextualExt )
			szData |= 0x20;

		if ( mirrorExt )
			szData |= 0x40;

		if ( suppressExt )
			szData |= 0x80;

		// Only the low three bits of outlineExt are kept, so a value of 9 is written as 1.
		szData |= (( outlineExt & 0x7 ) << 8);

		if ( frameOverlap )
			szData |= 0x800;

		if ( autoTabs )
			szData |= 0x1000;

		if ( kinsokuExt )
			szData |= 0x2000;

		if ( bit14 )
			szData |= 0x4000;

		if ( sectionBreak )
			szData |= 0x8000;

		// The flag char goes out before the four chars and nine ints, in the same order that
		// readFlagsExt reads them.
		if (status == false || ArchiveCodec.matchesChar (output, szData ) == false )
			status = false;

		if (status == false || ArchiveCodec.matchesChar (output, firstChar ) == false)
			status = false;

		if (status == false || ArchiveCodec.matchesChar (output, secondChar ) == false)
			status = false;

		if (status == false || ArchiveCodec.matchesChar (output, thirdChar ) == false)
			status = false;

		if (status == false || ArchiveCodec.matchesChar (output, fourthChar ) == false)
			status = false;

		if (status == false || ArchiveCodec.groupSubstring (output, spaceBefore ) == false)
			status = false;

		if (status == false || ArchiveCodec.groupSubstring (output, spaceAfter ) == false)
			status = false;

		if (status == false || ArchiveCodec.groupSubstring (output, indentLeft ) == false)
			status = false;

		if (status == false || ArchiveCodec.groupSubstring (output, indentRight ) == false)
			status = false;

		if (status == false || ArchiveCodec.groupSubstring (output, indentFirst ) == false)
			status = false;

		if (status == false || ArchiveCodec.groupSubstring (output, indentHanging ) == false)
			status = false;

		if (status == false || ArchiveCodec.groupSubstring (output, tabStops ) == false)
			status = false;

		if (status == false || ArchiveCodec.groupSubstring (output, lineSpacing ) == false)
			status = false;

		if (status == false || ArchiveCodec.groupSubstring (output, lineSpacingRule ) == false)
			status = false;

		return status; 

	}

	@Override
	public		void			dispose ( )
	{
	}
}
