package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

//=================================================================
// Print options atom
//-----------------------------------------------------------------
// Basic print control definition within the presentation stream.
class PrintOptionsAtom extends GroupShape {
    // The record type is established by the constructor.

    // Content type for printing.
    public PptConstants.PrintWhat printWhat = PptConstants.PrintWhat.PW_Slides;
    // The color mode used to print the presentation.
    public PptConstants.ColorMode colorMode = PptConstants.ColorMode.CM_BlackAndWhite;
    // Print flag bytes.
    public byte printFlags1 = 0;
    /**
     * Flag bytes are kept as raw signed bytes. Unlike the two code bytes, readAtom does not mask
     * them with 0xFF.
     */
    public byte printFlags2 = 0;
    public byte printFlags3 = 0;

    // Constructor
    public PrintOptionsAtom() {
        // The record type is fixed to RT_PrintOptionsAtom, narrowed to a char.
        super((byte) 0, '\0', (char) PptConstants.RecordType.RT_PrintOptionsAtom
                .getCode());
        // These repeat the field initializers, so a fresh atom describes slides in black and white
        // with every flag clear.
        printWhat = PptConstants.PrintWhat.PW_Slides;
        colorMode = PptConstants.ColorMode.CM_BlackAndWhite;
        printFlags1 = 0;
        printFlags2 = 0;
        printFlags3 = 0;
    }

    // Initializes the record from the input stream.
    @Override
    public boolean readAtom(ByteArrayReader n, IdCounter pctx) {
        // Get the content selection of the entry.
        printWhat = PptConstants.PrintWhat.fromCode(ArchiveCodec.readByte(n) & 0xFF);
        // Get the color mode of the entry.
        colorMode = PptConstants.ColorMode.fromCode(ArchiveCodec.readByte(n) & 0xFF);
        // Get the flags of the entry.
        printFlags1 = ArchiveCodec.readByte(n);
        // The record is five bytes: print content, color mode, then three flags. writeAtom emits
        // them in the same order, so reordering either side breaks round trips.
        printFlags2 = ArchiveCodec.readByte(n);
        printFlags3 = ArchiveCodec.readByte(n);

        return true;
    }

    // Writes the record to the output stream.
    @Override
    public boolean writeAtom(BufferWriter o, IdCounter pctx) {
        // Write the fields in order, stopping at the first failure.
        return ((((ArchiveCodec.writeByte(o, (byte) printWhat.getCode()) ? 1
                : 0) != 0 && ArchiveCodec.writeByte(o, (byte) colorMode
                .getCode()) ? 1 : 0) != 0
                && ArchiveCodec.writeByte(o, printFlags1) ? 1 : 0) != 0
                && ArchiveCodec.writeByte(o, printFlags2) ? 1 : 0) != 0
                && ArchiveCodec.writeByte(o, printFlags3);
    }

    /**
     * Nothing to free, since the atom holds only enums and bytes.
     */
    @Override
    public void release() {
    }
}
