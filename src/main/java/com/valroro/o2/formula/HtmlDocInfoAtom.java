package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.ColorSchemeOption;
import com.valroro.o2.formula.PptConstants.HtmlExportType;
import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.o2.formula.DisplayOptions.ScreenSize;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * This class represents the html document info atom.
 *
 */
class HtmlDocInfoAtom extends GroupShape {
	/**
	 * The slide count.
	 */
	public int slideCount;
	/**
	 * The browser colors.
	 */
	public ColorSchemeOption browserColors;
	/**
	 * The screen size.
	 */
	public ScreenSize screenSize;
	/**
	 * The export version.
	 */
	public HtmlExportType exportVersion;
	/**
	 * Option bit 0.
	 */
	public boolean outlineView;
	/**
	 * Option bit 1.
	 */
	public boolean useSlideGraphics;
	/**
	 * Option bit 2.
	 */
	public boolean useFrames;
	/**
	 * Option bit 3.
	 */
	public boolean hideNotes;
	/**
	 * Option bit 4.
	 */
	public boolean showNavBar;
	/**
	 * Option bit 5.
	 */
	public boolean useSlideNumbers;
	/**
	 * Option bit 6.
	 */
	public boolean useDateStamp;	
	
	/**
	 * Create a new instance.
	 */
	public HtmlDocInfoAtom() {
		// These defaults hold until readAtom fills the fields: zero slides and every option flag
		// false.
		super((byte)0, (char)0, (char)RecordType.RT_HtmlDocInfo9Atom.getCode());
		slideCount = 0;
		browserColors = ColorSchemeOption.MSOWOPTBrowserColors;
		screenSize = ScreenSize.MSOWOPTScreenSize544x376;
		exportVersion = HtmlExportType.HTML_EXPORTVersion3;
		outlineView = false;
		useSlideGraphics = false;
		useFrames = false;
		hideNotes = false;
		showNavBar = false;
		useSlideNumbers = false;
		useDateStamp = false;
	}	

	/**
	 * Read the record.
	 * @param reader source to read
	 * @param context current context
	 * @return true on success; otherwise, false.
	 */
	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter context) {
		//Skip 4 bytes
		reader.skip(4);
		
		//Read the slide count
		this.slideCount = ArchiveCodec.getRowCount(reader);
		//Get browser colors
		this.browserColors = ColorSchemeOption.fromCode(ArchiveCodec.shortOf(reader));
		//Get screen size
		this.screenSize = ScreenSize.fromValue(ArchiveCodec.readByte(reader) & 0xFF);
		//Skip 1 byte
		reader.skip(1);
		//Read the export type
		this.exportVersion = HtmlExportType.fromCode(ArchiveCodec.readByte(reader) & 0xFF);
		//Read the options into a single byte
		byte options = ArchiveCodec.readByte(reader); 
        //Parse bits 0 to 6
		this.outlineView = ((options & 0x1) != 0);
		// The read order is: 4 skipped bytes, slide count, 2-byte browser colors, 1-byte screen
		// size, 1 skipped byte, 1-byte export version, option byte, 2 skipped bytes. writeAtom
		// writes the same order with zeros in the skipped places. The & 0xFF turns a signed byte
		// into 0 to 255 before the lookup.
		this.useSlideGraphics = ((options & 0x2) != 0);
		this.useFrames = ((options & 0x4) != 0); 
		this.hideNotes = ((options & 0x8) != 0);
		this.showNavBar = ((options & 0x10) != 0);
		this.useSlideNumbers = ((options & 0x20) != 0);
		// Bit 7 of the option byte is never read, and writeAtom always writes it as 0.
		this.useDateStamp = ((options & 0x40) != 0); 
        //Skip 2 bytes
		reader.skip(2);
		
		// The result is always true, whatever values were read.
		return true;
	}

	/**
	 * Write the record.
	 * @param writer target to write
	 * @param context current context
	 * @return true on success; otherwise, false.
	 */
	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter context) {
		//The 4 skipped bytes are written as zero
		boolean result = (ArchiveCodec.groupSubstring(writer, 0)
			   && (ArchiveCodec.groupSubstring(writer, slideCount)));
		
		//Write the browser colors, the screen size, a zero byte and the export version
		result = ((result ? true : false)
                && (ArchiveCodec.writeShort(writer, (short)this.browserColors.getCode()) ? true : false)
                && (ArchiveCodec.writeByte(writer, (byte)this.screenSize.getValue()) ? true : false)
                && (ArchiveCodec.writeByte(writer, (byte)0) ? true : false)
                && (ArchiveCodec.writeByte(writer, (byte)this.exportVersion.getCode()) ? true : false));
		
		//Pack bits 0 to 6
		byte options = (byte)((this.outlineView ? 0x1 : 0)
				| (this.useSlideGraphics ? 0x2 : 0)
				| (this.useFrames ? 0x4 : 0) 
				| (this.hideNotes ? 0x8 : 0) 
				| (this.showNavBar ? 0x10 : 0) 
				| (this.useSlideNumbers ? 0x20 : 0) 
				| (this.useDateStamp ? 0x40 : 0));
		// Option byte example: outlineView and showNavBar set give 0x01 | 0x10 = 0x11. The final
		// zero short fills the 2 bytes that readAtom skips. Each write runs only while the earlier
		// ones have succeeded.
		result = ((result ? true : false) 
                && (ArchiveCodec.writeByte(writer, options) ? true : false)) 
                && (ArchiveCodec.writeShort(writer, (short)0) ? true : false);
		
		return result;
	}

	@Override
	public void dispose() {
	}
}
