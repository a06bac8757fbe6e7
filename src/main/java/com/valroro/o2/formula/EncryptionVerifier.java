/*
 * Reads and writes the verifier block of standard encryption: salt size, salt, a 16-byte encrypted
 * verifier, hash size, then the encrypted verifier hash. The hash length is chosen from the algId
 * argument rather than from the stored hash size, so reading and writing need the same algId,
 * which the caller takes from the header.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * Binary verifier data stored alongside standard encryption blobs.
 */
class EncryptionVerifier extends BaseValue {
    public int saltSize;
    public byte[] salt;
    public byte[] encryptedVerifier;
    public int verifierHashSize;
    public byte[] encryptedVerifierHash;


  /** Initializes a verifier with empty buffers. */
  public EncryptionVerifier() {
        this.saltSize = 0;
        this.salt = null;
        this.encryptedVerifier = null;
        this.verifierHashSize = 0;
        this.encryptedVerifierHash = null;
    }

  /** Reads verifier data from a packed byte array. */
  public boolean readFrom(ByteArrayReader reader, int algId) {
        boolean a = true;
        // The start position is kept so the reader can step back when the size field does not hold
        // the expected value.
        int fp = reader.getPosition();
        this.saltSize = ArchiveCodec.getHeaderCount(reader);
        // An unexpected salt size is treated as a missing size field
        if (this.saltSize != 16) {
            // Any value other than 16 rewinds to fp, so those bytes are read again as the start of
            // the salt, with the size forced to 16.
            this.saltSize = 16;
            reader.seek(fp);
        }

        this.salt = new byte[this.saltSize];
        a = a && ArchiveCodec.readBytesRange(reader, this.salt, 0, this.saltSize, true);
        this.encryptedVerifier = new byte[16];
        a = a && ArchiveCodec.readBytesRange(reader, this.encryptedVerifier, 0, 16, true);
        // verifierHashSize is kept only for writing back; the length actually read comes from
        // algId.
        this.verifierHashSize = ArchiveCodec.getHeaderCount(reader);
        // An algId of 26625 selects a 20-byte hash block; any other id selects 32 bytes.
        int size = algId == 26625 ? 20 : 32;
        this.encryptedVerifierHash = new byte[size];
        a = a && ArchiveCodec.readBytesRange(reader, this.encryptedVerifierHash, 0, size, true);
        return a;
    }

  /** Serializes verifier data into the supplied buffer. */
  public boolean writeTo(BufferWriter writer, int algId) {
        boolean a = true;
        // The stored saltSize is written even when readFrom found no size field, so such a block
        // gains one on writing.
        a = a && ArchiveCodec.charValueAt(writer, this.saltSize);
        a = a && ArchiveCodec.writeBytes(writer, this.salt, 0, this.saltSize);
        a = a && ArchiveCodec.writeBytes(writer, this.encryptedVerifier, 0, 16);
        a = a && ArchiveCodec.charValueAt(writer, this.verifierHashSize);
        // This must match the length readFrom used, so the same algId has to be passed.
        int size = algId == 26625 ? 20 : 32;
        a = a && ArchiveCodec.writeBytes(writer, this.encryptedVerifierHash, 0, size);


        return a;
    }

  /** Releases verifier buffers. */
  @Override
  public void dealloc() {
        this.salt = null;
        this.encryptedVerifier = null;
        this.encryptedVerifierHash = null;
    }
}
