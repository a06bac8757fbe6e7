package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

//=================================================================
// CString Atom
//-----------------------------------------------------------------
// String (unicode, NULL terminated) storage for identity, shape and text atoms.
class CStringAtom extends GroupShape {
    // Text stored as unicode data.
    public UnicodeText text = null;

    // Constructor specifying the record type and instance values.
    /** For a string whose header is read first and handed over through setContext. */
    public CStringAtom() {
        this((byte) 0, (char) 0);
    }

    public CStringAtom(byte counter, char instance) {
        super(counter, instance, (char) PptConstants.RecordType.RT_CString.getCode());
        // The text exists from construction, so readAtom and writeAtom find it until release.
        text = new UnicodeText();
    }

    // Gets the byte size of the record, including the outer header.
    @Override
    public int getRecordVersion() {
        // getBaseIndex already includes the text's byte size, so the text bytes are counted
        // through that call.
        return super.getRecordVersion() + getBaseIndex();
    }

    // Override to read the extended atom value from the stream.
    @Override
    public boolean readAtom(ByteArrayReader n, IdCounter pctx) {
        // Load the content of the atom into the text object.
        return text.readFrom(n, (char) (shapeProps.length / 2));
    }

    // Override to format the text to the stream.
    @Override
    public boolean writeAtom(BufferWriter o, IdCounter pctx) {
        // Save the text to the stream without the NULL termination.
        return text.writeText(o);
    }

    // Gets the index within the parent atom where the attached
    // value is located.
    @Override
    public int getBaseIndex() {
        // The attached value starts after the text, at 2 bytes per character: 4 characters move
        // the index by 8.
        return super.getBaseIndex() + text.getByteSize();
    }

    @Override
    public void release() {
        // The null check and reset make a repeated release do nothing.
        if (text != null) {
            text.dispose();
            text = null;
        }
    }
}
