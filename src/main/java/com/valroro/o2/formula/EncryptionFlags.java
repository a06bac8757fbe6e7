package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * Bit field of encryption flags.
 */
class EncryptionFlags extends BaseValue {
    public boolean fCryptoAPI;
    public boolean fDocProps;
    public boolean fExternal;
    public boolean fAES;


  /** Creates flags initialized to <code>false</code>. */
  public EncryptionFlags() {
        this.fCryptoAPI = false;
        this.fDocProps = false;
        this.fExternal = false;
        this.fAES = false;
    }

  /** Returns the serialized size in bytes. */
  public int getSize() {
        // Matches the single 4-byte value that readFrom and writeTo use.
        return 4;
    }

  /** Reads flags from the given reader. */
  public boolean readFrom(ByteArrayReader reader) {
        int flags = ArchiveCodec.getRowCount(reader);

        // Only bits with values 4, 8, 16 and 32 are kept. Example: 36 sets fCryptoAPI and fAES;
        // other bits are dropped and are written back as zero.
        this.fCryptoAPI = (flags & 4) != 0;
        this.fDocProps = (flags & 8) != 0;
        this.fExternal = (flags & 16) != 0;
        this.fAES = (flags & 32) != 0;

        // Always succeeds, so a bad flags value is not rejected here.
        return true;
    }

  /** Writes the flags into the given writer. */
  public boolean writeTo(BufferWriter w) {
        int flags = 0;
        flags |= this.fCryptoAPI ? 4 : 0;
        flags |= this.fDocProps ? 8 : 0;
        flags |= this.fExternal ? 16 : 0;
        flags |= this.fAES ? 32 : 0;
        return ArchiveCodec.groupSubstring(w, flags);
    }

  /** Releases resources. */
  @Override
  public void dealloc() {
    }
}
