/*
 * Holds a verifier block made of a two-char header followed by three 16-byte arrays, and reads or
 * writes them in that fixed order. readVerifier fills the arrays from a reader and checkVerifier
 * sends the header and arrays to a writer, so both must keep the same sequence. onRelease releases
 * the header and drops all four references.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class EncryptionVerifier2 extends BaseValue {
	
    public CharPairRecord2 header = null;
    public byte[] salt = null;
    public byte[] encryptedVerifier = null;
    public byte[] verifierHash = null;
    
    public EncryptionVerifier2() {
        header = new CharPairRecord2();
        header.firstChar = (char) 0x01;
        header.secondChar = (char) 0x01;
        salt = null;
        encryptedVerifier = null;
        verifierHash = null;
    }
    
    public int getSize() {
    	// Header size plus 48 bytes, one 16 for each array.
    	return header.serializedSize() + 16 + 16 + 16;    	
    }
    
    public boolean readVerifier(ByteArrayReader dis) {
        boolean result = header.readPair(dis);
        // Each array is allocated before its read, so after an earlier failure the && skips the
        // read but the array still exists, left as zeros.
        salt = new byte[16];
        result = result && ArchiveCodec.readBytesRange(dis, salt, 0, 16, true);
        encryptedVerifier = new byte[16];
        result = result && ArchiveCodec.readBytesRange(dis, encryptedVerifier, 0, 16, true);
        verifierHash = new byte[16];
        result = result && ArchiveCodec.readBytesRange(dis, verifierHash, 0, 16, true);
        return result;
      }
      
      public boolean checkVerifier(BufferWriter dos) {
          boolean result =  header.writePair(dos);
          result = result && ArchiveCodec.verifyBytes(dos, salt, 0, 16);
          result = result && ArchiveCodec.verifyBytes(dos, encryptedVerifier, 0, 16);
          result = result && ArchiveCodec.verifyBytes(dos, verifierHash, 0, 16);
          return result;
        }
        
        
    @Override
    public void onRelease() {
        if (header != null) {
        	header.release();
        	header = null;
        }
        
        salt = null;
        encryptedVerifier = null;
        verifierHash = null;

    }
    
}
