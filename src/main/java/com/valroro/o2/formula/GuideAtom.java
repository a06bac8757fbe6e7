package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 *
 * Contains a guide with a position and an orientation
 */
class GuideAtom extends GroupShape {
	/**
	 * position
	 */
	public int position;
	/**
	 * orientation
	 */
	public int orientation;
	
	/**
	 * Creates a new instance of GuideAtom.
	 */
	public GuideAtom() {
		super((byte)0, '\u0007', (char)RecordType.RT_GuideAtom.getCode());
		position = 0;
		orientation = 0;
	}		
	
    /**
     * Read this GuideAtom item from the supplied reader.
     * @param reader the reader to read from
     * @param context the context to associate with this GuideAtom
     * @return true if the read was successful
     */
	@Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
    	position = ArchiveCodec.getRowCount(reader);
    	orientation = ArchiveCodec.countGroups(reader);
        return true;
    }
	
    /**
     * Write this GuideAtom item to the supplied writer.
     * @param writer the writer to write to
     * @param context the context to associate with the GuideAtom
     * @return true if the write was successful
     */
	@Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
    	return ArchiveCodec.groupSubstring(writer, position)
    			&& ArchiveCodec.sliceValue(writer, orientation);
    }

    /**
     * Clean up this GuideAtom item.
     */
	@Override
    public void dispose() {
    }
}
