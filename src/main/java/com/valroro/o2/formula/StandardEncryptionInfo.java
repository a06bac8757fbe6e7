package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.ByteArrays;
import com.valroro.o2.formula.datetime.XmlConstants;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

/**
 * Standard encryption descriptor focusing on fixed-size payloads.
 */
class StandardEncryptionInfo extends BaseEncryptionInfo {
    public EncryptionFlags flags;
    public int headerFlagsSize;
    public EncryptionHeader header;
    public EncryptionVerifier verifier;

  /** Creates a standard encryption descriptor with default sub-structures. */
  public StandardEncryptionInfo() {
        this.flags = new EncryptionFlags();
        this.headerFlagsSize = 0;
        this.header = new EncryptionHeader();
        this.verifier = new EncryptionVerifier();
    }

  /** Reads standard encryption descriptor and payload from a byte array. */
  @Override
  public boolean readFrom(ByteArrayReader reader) {
        // Read order is descriptor, flags, header size, header, verifier; writeTo must mirror it.
        boolean a = true;
        a = a && super.readFrom(reader);
        a = a && this.flags.readFrom(reader);
        // Each read call is paired with its matching write call: getHeaderCount with charValueAt,
        // getRowCount with groupSubstring, countGroups with sliceValue.
        this.headerFlagsSize = ArchiveCodec.getHeaderCount(reader);
        a = a && this.header.readFrom(reader);
        // The header must be read first, since its algId sets the verifier hash length.
        a = a && this.verifier.readFrom(reader, this.header.algId);


    return a;
    }

  /** Serializes the standard encryption descriptor to a writer. */
  @Override
  public boolean writeTo(BufferWriter writer) {
        boolean a = true;
        a = a && super.writeTo(writer);
        a = a && this.flags.writeTo(writer);
        a = a && ArchiveCodec.charValueAt(writer, this.headerFlagsSize);
        a = a && this.header.writeTo(writer);
        a = a && this.verifier.writeTo(writer, this.header.algId);


        return a;
    }

  /** Returns a copy of the stored salt. */
  @Override
  public byte[] getSalt(ByteBuf salt) {
        // Always 16 bytes; EncryptionVerifier.readFrom forces saltSize to 16, so the two agree.
        byte[] value = new byte[16];
        ByteArrays.copyInto(value, this.verifier.salt, 16);
        if (salt != null) {
            salt.reserve(this.verifier.saltSize);
        }


    return value;
    }

  /** Returns the encrypted verifier input block. */
  @Override
  public byte[] getVerifierHashInput() {
        byte[] value = new byte[16];
        ByteArrays.copyInto(value, this.verifier.encryptedVerifier, 16);
        return value;
    }

  /** Returns the encrypted verifier hash block. */
  @Override
  public byte[] getVerifierHashValue() {
        byte[] value = new byte[32];
        ByteArrays.copyInto(value, this.verifier.encryptedVerifierHash, 32);
        return value;
    }

  /** The key length in bits from the encryption header. */
  @Override
  public int getKeyBits() {
        return this.header.keySizeBits;
    }

  /** Returns the fixed spin count used during key derivation. */
  @Override
  public int getSpinCount() {
        // Fixed value, not read from the stream: standard encryption spins 50,000 times
        // (MS-OFFCRYPTO 2.3.4.7).
        return 50000;
    }

  /** Returns the hash algorithm descriptor for the legacy scheme. */
  @Override
  public MutableString getHashAlgorithm() {
        return ArchiveCodec.wrapString("SHA1", false, XmlConstants.TriState._invalid_bool);
    }

  /** Releases owned resources. */
  @Override
  public void dealloc() {
        if (this.flags != null) {
            this.flags.release();
            this.flags = null;
        }

        if (this.header != null) {
            this.header.release();
            this.header = null;
        }

        if (this.verifier != null) {
            this.verifier.release();
            this.verifier = null;
        }

    }
}
