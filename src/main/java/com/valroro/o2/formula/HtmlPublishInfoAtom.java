package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.HtmlExportType;
import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 *
 * Contains additional information about the html
 */
class HtmlPublishInfoAtom extends GroupShape {
	/**
	 * width
	 */
	public int width;
	/**
	 * height
	 */
	public int height;
	/**
	 * export type
	 */
	public HtmlExportType exportVersion;
	/**
	 * Option bit 0.
	 */
	public boolean useLongFilenames;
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
	public boolean useNotes;	
	
	/**
	 * Creates a new instance of HtmlPublishInfoAtom.
	 */
	public HtmlPublishInfoAtom() {
		super((byte)0, (char)0, (char)RecordType.RT_HtmlPublishInfoAtom.getCode());
		width = 0;
		height = 0;
		// These defaults hold until readAtom fills the fields: zero size and every option flag
		// false.
		exportVersion = HtmlExportType.HTML_EXPORTVersion3;
		useLongFilenames = false;
		useSlideGraphics = false;
		useFrames = false;
		useNotes = false;
	}	

    /**
     * Read a html publish info atom item from the supplied reader
     * @param reader the reader to read from
     * @param context the context to associate with this item
     * @return true if successful
     */
	@Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
        //Read the width
        this.width = ArchiveCodec.countGroups(reader);
        //Read the height
        this.height = ArchiveCodec.countGroups(reader);        
        //Read the export version of the html
        this.exportVersion = HtmlExportType.fromCode(ArchiveCodec.readByte(reader) & 0xFF);
        //Read the options.
        char opt = ArchiveCodec.readChar2(reader);
        //Parse bits 0 to 3
        this.useLongFilenames = ((opt & 0x1) != 0);
        // The read order is: width, height, 1-byte export version, 2-byte options, 2 skipped
        // bytes. Only bits 0 to 3 of the options are kept, and writeAtom writes every other bit as
        // 0.
        this.useSlideGraphics = ((opt & 0x2) != 0);
        this.useFrames = ((opt & 0x4) != 0);
        this.useNotes = ((opt & 0x8) != 0);
        //Skip 2 bytes
        reader.skip(2);
      
        // The result is always true, whatever values were read.
        return true;
    }

    /**
     * Writes the current html publish info atom item to the supplied writer
     * @param writer the writer to write the current item to.
     * @param context the context to associate with this item
     * @return true if successful
     */
	@Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
		//Write this record
		boolean result = ((ArchiveCodec.sliceValue(writer, this.width))
				   && (ArchiveCodec.sliceValue(writer, this.height)));
		//write the html export type
		result = ((result ? true : false) && (ArchiveCodec.writeByte(writer, (byte)this.exportVersion.getCode()) ? true : false));
		//Pack bits 0 to 3
		char opt = (char)((this.useLongFilenames ? 0x1 : 0)
                    | (this.useSlideGraphics ? 0x2 : 0)
                    | (this.useFrames ? 0x4 : 0) | (this.useNotes ? 0x8 : 0));
		//write the options
		result = ((result ? true : false)
				  && (ArchiveCodec.writeChar(writer, opt)));
		//Write padding (2 bytes)
		result = ((result ? true : false)
				  && (ArchiveCodec.writeChar(writer, (char)0)));
		
		// Options example: useFrames and useNotes set give 0x4 | 0x8 = 0x0C. The last zero char
		// fills the 2 bytes that readAtom skips. Writing stops after the first failed write.
		return result;
    }

	@Override
	public void dispose() {
	}	
}
