/*
 * Wraps an RC4EncryptionInfo in a record of type RT_CryptSession10Container. Reading an atom
 * delegates to its readEncryption and writing an atom to its verifyEncryption, and the info is
 * released with the record.
 */
package com.valroro.o2.formula;

import static com.valroro.o2.formula.PptConstants.RecordType.RT_CryptSession10Container;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class FilterMatcher extends GroupShape
{

    public RC4EncryptionInfo matcher = null;
    
    public FilterMatcher() {
        super((byte) 0x0f, (char) 0, (char) RT_CryptSession10Container.getCode());
        matcher = new RC4EncryptionInfo();
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter counter) {
        return matcher.readEncryption(reader);
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter counter) {
        return matcher.verifyEncryption(writer);
    }

    @Override
    public void release() {
        if (matcher != null) {
            matcher.release();
            // Nulling the field makes a repeated release a no-op.
            matcher = null;
        }
    }

}
