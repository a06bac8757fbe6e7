package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

/**
 * Base class that holds the binary encryption descriptor.
 */
class BaseEncryptionInfo extends BaseValue {
    public CharPairRecord2 descriptor;


  /** Creates a base encryption descriptor. */
  public BaseEncryptionInfo() {
        // Created up front so readFrom and writeTo have a descriptor before dealloc.
        this.descriptor = new CharPairRecord2();
    }

  /** Reads descriptor metadata from a packed byte array. */
  public boolean readFrom(ByteArrayReader reader) {
        // Subclasses call this first, so the descriptor is always the first data in the stream.
        return this.descriptor.readPair(reader);
    }

  /** Serializes descriptor metadata into the supplied buffer. */
  public boolean writeTo(BufferWriter writer) {
        return this.descriptor.writePair(writer);
    }

  /** Default salt retrieval that returns null; subclasses override. */
  public byte[] getSalt(ByteBuf salt) {
        // Callers must handle null, since only subclasses supply real values.
        return null;
    }

  /** Default verifier hash input retrieval that returns null. */
  public byte[] getVerifierHashInput() {
        return null;
    }

  /** Default verifier hash value retrieval that returns null. */
  public byte[] getVerifierHashValue() {
        return null;
    }

  /** Returns the spin count associated with the encryption scheme. */
  public int getSpinCount() {
        // 0 here, whereas the agile info reports 100000 by default and the standard one 50000.
        return 0;
    }

  /** The key length in bits; 0 here, subclasses read it from their descriptor. */
  public int getKeyBits() {
        return 0;
    }

  /** Returns the hash algorithm identifier. */
  public MutableString getHashAlgorithm() {
        return null;
    }

  /** Releases descriptor resources. */
  @Override
  public void dealloc() {
        if (this.descriptor != null) {
            this.descriptor.release();
            this.descriptor = null;
        }

    }
}
