/*
 * Reads and writes the header fields of standard encryption in one fixed order: flags, a skipped
 * 4-byte word, algorithm id, hash id, key size in bits, provider type, two more skipped 4-byte
 * words, then the provider name as characters ending in a zero character. getSize counts the same
 * layout at two bytes per name character, and dealloc releases the flags and name the header owns.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

/**
 * Binary descriptor capturing header metadata for standard encryption.
 */
class EncryptionHeader extends BaseValue {
    public EncryptionFlags flags;
    public int reserved;
    public int algId;
    public int algHashId;
    public int keySizeBits;
    public int providerType;
    public MutableString providerName;


  /** Creates a default header with placeholder values. */
  public EncryptionHeader() {
        this.flags = new EncryptionFlags();
        this.algId = 0;
        this.algHashId = 0;
        this.keySizeBits = 0;
        this.providerType = 0;
        this.providerName = null;
    }

  /** Returns the serialized size in bytes. */
  public int getSize() {
        short s = 0;
        // The fixed part is 4 bytes of flags plus seven 4-byte fields, 32 bytes in all. The name
        // and its terminator follow at 2 bytes per character, so an 8-character name adds 18
        // bytes, for 50 in total.
        int size = s + this.flags.getSize();
        size += 4;
        size += 4;
        size += 4;
        size += 4;
        size += 4;
        size += 4;
        size += 4;
        size += (ArchiveCodec.lengthOf(this.providerName) + 1) * 2;
        return size;
    }

  /** Reads header attributes from a packed byte array. */
  public boolean readFrom(ByteArrayReader reader) {
        boolean a = this.flags.readFrom(reader);
        // The 4-byte word after the flags is skipped rather than stored.
        reader.skip(4);
        this.algId = ArchiveCodec.countGroups(reader);
        this.algHashId = ArchiveCodec.countGroups(reader);
        // The key size uses getHeaderCount while the ids use countGroups; writeTo mirrors these
        // with charValueAt and sliceValue, so each read and write pair must stay matched.
        this.keySizeBits = ArchiveCodec.getHeaderCount(reader);
        this.providerType = ArchiveCodec.getRowCount(reader);
        reader.skip(4);
        reader.skip(4);
        // Any name from an earlier read is released before a new builder is made, so readFrom can
        // run again on the same header.
        if (this.providerName != null) {
            this.providerName.release();
            this.providerName = null;
        }

        this.providerName = ArchiveCodec.newStringBuilder();

        // Provider name is a zero-terminated sequence of characters
        for(char ch = ArchiveCodec.readChar(reader); ch != 0; ch = ArchiveCodec.readChar(reader)) {
            // The terminating zero ends the loop without being appended.
            ArchiveCodec.appendChar((TextBuilder)this.providerName, ch);
        }


        return a;
    }

  /** Serializes the header attributes to the supplied buffer. */
  public boolean writeTo(BufferWriter writer) {
        boolean a = this.flags.writeTo(writer);
        // Padding fills the 4-byte word that readFrom skips, keeping the write order aligned with
        // the read order.
        writer.writePadding(4);
        a = a && ArchiveCodec.sliceValue(writer, this.algId);
        a = a && ArchiveCodec.sliceValue(writer, this.algHashId);
        a = a && ArchiveCodec.charValueAt(writer, this.keySizeBits);
        a = a && ArchiveCodec.groupSubstring(writer, this.providerType);
        writer.writePadding(4);
        writer.writePadding(4);

        // Each name character is written, then one zero character that readFrom stops on; after
        // any failed write, the && chain skips the rest.
        for(int i = 0; i < ArchiveCodec.lengthOf(this.providerName); ++i) {
            char ch = ArchiveCodec.charAt2(this.providerName, i);
            a = a && ArchiveCodec.indexOfChar(writer, ch);
        }

        return a && ArchiveCodec.indexOfChar(writer, (char)0);
    }

  /** Releases owned resources. */
  @Override
  public void dealloc() {
        if (this.flags != null) {
            this.flags.release();
            this.flags = null;
        }

        if (this.providerName != null) {
            this.providerName.release();
            this.providerName = null;
        }

    }
}
