package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BytesValue;

/*
 * Represents a generic list of properties.
 */
class PropertyRecord extends EscherRecord {
    public SixteenByteBlock properties = null; //the primary table of properties
    public SixteenByteBlock secondaryProperties = null; //an optional table of properties
    public byte blipIndex = 0; //the blip's index
    public EscherBseRecord complexData = null; //optional complex data
    public BytesValue textData = null; //the remaining data of the record
    public boolean hasBlipIndex = false; //whether the property record includes a blip index value
    public boolean hasComplexData = false; //whether the property record includes complex data
    public BlipStoreEntry blip = null;

    public PropertyRecord() {
        properties = new SixteenByteBlock();
        secondaryProperties = null;
        // The index starts at -1. Because hasBlipIndex is true, one index byte is read and written
        // unless a subclass clears the flag.
        blipIndex = (byte)-1;
        complexData = null;
        textData = null;
        hasBlipIndex = true;
        hasComplexData = false;
        blip = null;
    }


    //returns the size, in bytes, of the property record's content
    @Override
    public int getContentSize() {
        // Layout is a 16-byte block, a second one for variants, an optional index byte, optional
        // complex data, then textData. textData is null until a read sets it. Example: a
        // non-variant record with an index and 5 text bytes gives 16 + 1 + 5 = 22.
        int result = super.getContentSize() + SixteenByteBlock.getBlockSize();
        if (isVariant()) {
            result += SixteenByteBlock.getBlockSize();
        }
        if (hasBlipIndex) {
            result += 1;
        }
        if (hasComplexData && complexData != null) {
            result += complexData.getDataSize();
        }
        return result + (textData != null ? textData.size() : 0);
    }

    //loads the property record from a byte array
    @Override
    public boolean readContent(ByteArrayReader source) {
        boolean result = super.readContent(source);
        int start = source.getPosition();
        result = result && properties.read(source);

        if (isVariant()) {
            // The second block is created only by a read. Writing a variant needs it set first.
            secondaryProperties = new SixteenByteBlock();
            result = result && secondaryProperties.read(source);
        }

        if (hasBlipIndex) {
            blipIndex = ArchiveCodec.readByte(source);
        }

        // When the flag is set, complex data is always read, but the size and the write also
        // require it to be non-null.
        if (hasComplexData) {
            complexData = new EscherBseRecord();
            result = result && complexData.readFrom(source);
        }

        // Whatever remains of header.length becomes textData. Example: a size of 30 with one block
        // and an index byte leaves 13. If the fixed parts overran the size, the read fails and no
        // text bytes are taken.
        int used = source.getPosition() - start;
        int remaining = header.length - used;
        if (remaining < 0) {
            result = false;
            remaining = 0;
        }
        textData = ArchiveCodec.readBytes(source, remaining, true);
        return result;
    }

    //writes the property record to a byte array
    @Override
    public boolean writeContent(BufferWriter destination) {
        boolean result = super.writeContent(destination) && properties.write(destination);

        if (isVariant()) {
            result = result && secondaryProperties.write(destination);
        }

        if (hasBlipIndex) {
            result = result && ArchiveCodec.matchesByte(destination, blipIndex);
        }

        if (hasComplexData && complexData != null) {
            result = result && complexData.writeTo(destination);
        }

        result = result && ArchiveCodec.matchesBytes(destination, textData);
        return result;
    }

    //reports whether the property table is a variant, and thus has two
    //sixteen-byte blocks at the start
    public boolean isVariant() {
        // The base record is never a variant. Subclasses decide this from the header instance.
        return false;
    }
    
    @Override
    public void dispose() {
        // Each part is released and then set to null.
        if (properties != null) {
            properties.release();
            properties = null;
        }
        if (secondaryProperties != null) {
            secondaryProperties.release();
            secondaryProperties = null;
        }
        if (complexData != null) {
            complexData.release();
            complexData = null;
        }       
        if (textData != null) {
            textData.release();
            textData = null;
        }
    }
}
