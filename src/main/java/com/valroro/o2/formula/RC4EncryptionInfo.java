package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.o2.formula.datetime.CoreEnums;
import com.valroro.text.BaseValue;

class RC4EncryptionInfo extends BaseValue {


	
    public CharPairRecord2 header = null;
    public EncryptionFlags flags = null;
    public int keySize = 0;
    public EncryptionHeader keyData = null;
    public EncryptionVerifier hashInfo = null;
    
    public RC4EncryptionInfo() {
    	header = new CharPairRecord2();
    	header.firstChar = '\u0004';
    	header.secondChar = '\u0002';
    	flags = new EncryptionFlags();
    	keyData = new EncryptionHeader();
    	keyData.flags.fCryptoAPI = true;
    	keyData.flags.fDocProps = true;
    	keyData.algId = 0x6801;
    	keyData.algHashId = 0x8004;
    	keyData.keySizeBits = 0x80;
    	keyData.providerType = 0x01;
    	keyData.providerName = ArchiveCodec.wrapString("Microsoft Enhanced Cryptographic Provider v1.0", false, CoreEnums.TriState._invalid_bool);
    	keySize = keyData.getSize();
    	flags.fCryptoAPI = keyData.flags.fCryptoAPI;
    	flags.fDocProps = keyData.flags.fDocProps;
    	hashInfo = new EncryptionVerifier();
    	hashInfo.saltSize = 16;
    	hashInfo.verifierHashSize = 0x14;
      }
    
    public boolean readEncryption(ByteArrayReader dis) {
        boolean result = header.readPair(dis);
        result = result && flags.readFrom(dis);
        keySize = ArchiveCodec.getRowCount(dis);
        result = result && keyData.readFrom(dis);
        result = result && hashInfo.readFrom(dis, keyData.algId);
        return result;
      }
      
      public boolean verifyEncryption(BufferWriter dos) {
          boolean result = header.writePair(dos);
          result = result && flags.writeTo(dos);
          result = result && ArchiveCodec.groupSubstring(dos, keySize);
          result = result && keyData.writeTo(dos);
          result = result && hashInfo.writeTo(dos, keyData.algId);
          return result;
        }


    @Override
    public void onRelease() {
        if (header != null) {
        	header.release();
        	header = null;
        }
        if (flags != null) {
            flags.release();
            flags = null;
        }
        if (keyData != null) {
            keyData.release();
            keyData = null;
        }
        if (hashInfo != null) {
            hashInfo.release();
            hashInfo = null;
        }
    }
    
}
