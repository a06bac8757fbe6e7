package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 *
 * Contains the grid spacing
 */
class GridSpacingAtom extends GroupShape {
	/**
	 * horizontal spacing
	 */
	public int spacingX;
	/**
	 * vertical spacing
	 */
	public int spacingY;
	
	/**
	 * Creates a new instance of GridSpacingAtom.
	 */
	public GridSpacingAtom() {
		super((byte)0, (char)0, (char)RecordType.RT_GridSpacing10Atom.getCode());
		spacingX = 0;
		spacingY = 0;
	}		
	
    /**
     * Read this GridSpacingAtom from the supplied reader.
     * @param reader the reader to read from
     * @param context the context to associate with this atom
     * @return true if the read was successful
     */
	@Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
    	// spacingX is read before spacingY, the same order writeAtom writes them. Swapping either
    	// side swaps the two values on a round trip.
    	spacingX = ArchiveCodec.countGroups(reader);
    	spacingY = ArchiveCodec.countGroups(reader);
        return true;
    }
	
    /**
     * Write this GridSpacingAtom to the supplied writer.
     * @param writer the writer to write to
     * @param context the context to associate with this atom
     * @return true if the write was successful
     */
	@Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
    	// Stops after the first failed write, so spacingY is not written if spacingX fails.
    	return ArchiveCodec.sliceValue(writer, spacingX)
    			&& ArchiveCodec.sliceValue(writer, spacingY);
    }

    /**
     * Clean up this GridSpacingAtom item.
     */
	@Override
    public void dispose() {
    }
}
