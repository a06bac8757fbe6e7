/*
 * Holds an agile encryption descriptor as an XML tree parsed from the bytes that follow the base
 * binary record, and answers key-derivation queries from that tree. readFrom reads the base
 * record, reads and drops one further value, copies every remaining byte into encryptedData and
 * parses them into descriptor2. writeTo emits the base record, the value 64 and the XML
 * declaration. The getters walk descriptor2: the first keyData child gives the sizes and the key
 * salt, and keyEncryptors, keyEncryptor, p:encryptedKey give the salt, verifier, spin count, hash
 * algorithm and encrypted key. Each getter dereferences descriptor2, so readFrom or prepare must
 * have set it first.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Base64Codec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.EntityCodec;
import com.valroro.o2.formula.datetime.XmlConstants;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.StringEncoding;

/**
 * Specialized encryption descriptor that stores agile metadata.
 */
class AgileEncryptionInfo extends BaseEncryptionInfo {
    /**
     * Count of bytes copied into encryptedData by readFrom, which is everything left in the reader
     * after the value it drops; prepare decodes exactly this many bytes.
     */
    public int saltLength;
    /**
     * Raw XML bytes kept after readFrom, so prepare can parse them again when descriptor2 is null.
     */
    public byte[] encryptedData;
    /**
     * Parsed XML tree; it stays null until readFrom or prepare parses encryptedData, and dealloc
     * releases it and sets it back to null.
     */
    public XmlDeclaration descriptor2;


  /** Creates an instance with empty payloads. */
  public AgileEncryptionInfo() {
        this.saltLength = 0;
        this.encryptedData = null;
        this.descriptor2 = null;
    }

  /** Returns the block size attribute from the contained key data. */
  public int getBlockSize() {
        return this.getIntAttribute("blockSize");
    }

  /** Reads an integer attribute from the underlying XML structure. */
  public int getIntAttribute(String name) {
        int value = 0;
        // Only the first keyData child is consulted; when it is absent, nothing is read and 0 is
        // returned.
        Element node = this.descriptor2.standaloneAttrs.getChild("keyData", 0);
        if (node != null) {
            CellHolder vt = new CellHolder();
            node.readAttribute(name, vt);
            // The attribute text is detached from the holder, so both the text and the holder are
            // released here once the integer has been taken.
            MutableString text = vt.detachAsText();
            value = text.toInt();
            if (text != null) {
                text.release();
            }

            if (vt != null) {
                vt.release();
            }
        }


    return value;
    }

  /** Sets HMAC key and value material inside the XML structure. */
  public boolean setHmacKey(MutableString data, MutableString wraped) {
        boolean done = false;
        // The HMAC pair goes on the first dataIntegrity child; without that child nothing is
        // written and false is returned.
        Element node = this.descriptor2.standaloneAttrs.getChild("dataIntegrity", 0);
        if (node != null) {
            // The values are stored exactly as given; no Base64 encoding happens in this method.
            node.setAttribute("encryptedHmacKey", data);
            node.findAttribute("encryptedHmacKey");
            node.setAttribute("encryptedHmacValue", wraped);
            node.findAttribute("encryptedHmacValue");
            done = true;
        }


    return done;
    }

  /** Reads encryption descriptor metadata and payload from a byte array. */
  @Override
  public boolean readFrom(ByteArrayReader reader) {
        // The base binary record comes first. Each later step is chained with &&, so one failure
        // makes the whole read return false, though the XML is still parsed.
        boolean a = super.readFrom(reader);
        // One value between the base record and the XML is read and discarded, only to move the
        // reader forward.
        ArchiveCodec.getRowCount(reader);
        // Everything from the current position to the end is the XML payload; for example, length
        // 1000 at position 8 gives 992 bytes.
        this.saltLength = reader.getLength() - reader.getPosition();
        this.encryptedData = new byte[this.saltLength];
        // Once an earlier step has failed, the && skips this read and leaves encryptedData
        // zero-filled.
        a = a && ArchiveCodec.readBytesRange(reader, this.encryptedData, 0, this.saltLength, true);
        // The bytes are decoded with the NSASCII string encoding before parsing, and the decoded
        // string is released once descriptor2 has been built.
        MutableString s = ArchiveCodec.decodeBytes(this.encryptedData, 0, this.saltLength, StringEncoding.NSASCIIStringEncoding);
        this.descriptor2 = EntityCodec.parse(s, false, false);
        if (s != null) {
            s.release();
        }

        return a;
    }

  /** Serializes the agile encryption descriptor into the supplied buffer. */
  @Override
  public boolean writeTo(BufferWriter writer) {
        boolean a = super.writeTo(writer);
        // The value 64 fills the slot that readFrom drops; the returned flag covers only the base
        // record and this value, and the XML is written even after a failure.
        a = a && ArchiveCodec.groupSubstring(writer, 64);
        this.descriptor2.writeDeclaration(writer, XmlConstants.TriState._false);
        return a;
    }

  /** Retrieves the salt bytes used for key derivation. */
  @Override
  public byte[] getSalt(ByteBuf salt) {
        byte[] value = null;
        Element pNode = this.getKeyEncryptor();
        if (pNode != null) {
            CellHolder vt = new CellHolder();
            pNode.readAttribute("saltSize", vt);
            MutableString text = vt.detachAsText();
            // saltSize falls back to 16 when the attribute text is empty; for example,
            // saltSize="32" gives 32.
            int size = 16;
            if (!ArchiveCodec.isEmptyString(text)) {
                size = text.toInt();
            }
            if (text != null) {
                text.release();
            }

            // The holder is reused for the second attribute, because its first text has already
            // been detached and released.
            pNode.readAttribute("saltValue", vt);
            text = vt.detachAsText();
            if (!ArchiveCodec.isEmptyString(text)) {
                // The salt is the Base64-decoded saltValue. saltSize only reserves room in the
                // caller's buffer and is not compared with the decoded length.
                value = Base64Codec.decodeBase64(text, new ByteBuf(0));
                if (salt != null) {
                    // The caller's buffer is sized only when a saltValue was found; an empty value
                    // leaves it untouched, and null is returned.
                    salt.reserve(size);
                }
            }

            if (text != null) {
                text.release();
            }

            if (vt != null) {
                vt.release();
            }
        }


    return value;
    }

  /**
   * Makes the descriptor ready to be read: the XML payload kept by readFrom is parsed again when
   * the descriptor is not there.
   */
  public void prepare() {
        // Parsing happens only when no tree exists and raw bytes remain, so a second call, or a
        // call after dealloc (which clears encryptedData), does nothing.
        if (this.descriptor2 == null && this.encryptedData != null) {
            MutableString s = ArchiveCodec.decodeBytes(this.encryptedData, 0, this.saltLength, StringEncoding.NSASCIIStringEncoding);
            this.descriptor2 = EntityCodec.parse(s, false, false);
            if (s != null) {
                s.release();
            }
        }
    }

  /** Returns the hash size attribute present in the agile descriptor. */
  public int getHashSize() {
        return this.getIntAttribute("hashSize");
    }

  /** Returns the salt size attribute present in the agile descriptor. */
  public int getSaltSize() {
        return this.getIntAttribute("saltSize");
    }

  /** Returns the key bit-length declared in the descriptor. */
  public int getKeyBits() {
        return this.getIntAttribute("keyBits");
    }

  /** Returns the key salt component parsed from the descriptor. */
  public byte[] getKeySalt() {
        byte[] value = null;
        // Unlike getSalt, this reads the first keyData child instead of the encrypted key node.
        // The saltSize text is parsed but does not affect the result.
        Element node = this.descriptor2.standaloneAttrs.getChild("keyData", 0);
        if (node != null) {
            CellHolder vt = new CellHolder();
            node.readAttribute("saltSize", vt);
            MutableString text = vt.detachAsText();
            if (!ArchiveCodec.isEmptyString(text)) {
                text.toInt();
            }
            if (text != null) {
                text.release();
            }

            node.readAttribute("saltValue", vt);
            text = vt.detachAsText();
            if (!ArchiveCodec.isEmptyString(text)) {
                value = Base64Codec.decodeBase64(text, new ByteBuf(0));
            }

            if (text != null) {
                text.release();
            }

            if (vt != null) {
                vt.release();
            }
        }


    return value;
    }

  /** Returns the key encryptor node within the descriptor. */
  public Element getKeyEncryptor() {
        Element value = null;
        // The path is keyEncryptors, then the first keyEncryptor, then the first p:encryptedKey.
        // Any missing level yields null, and callers then return their defaults (null, or 100000
        // for the spin count).
        Element node = this.descriptor2.standaloneAttrs.getChild("keyEncryptors", 0);
        if (node != null) {
            node = node.getChild("keyEncryptor", 0);

            if (node != null) {
                value = node.getChild("p:encryptedKey", 0);
            }
        }


    return value;
    }

  /** Returns the wrapped verifier hash input. */
  @Override
  public byte[] getVerifierHashInput() {
        byte[] value = null;
        Element node = this.getKeyEncryptor();
        if (node != null) {
            CellHolder vt = new CellHolder();
            // The Base64 text is decoded into a new array; empty text gives null.
            node.readAttribute("encryptedVerifierHashInput", vt);
            MutableString text = vt.detachAsText();
            if (!ArchiveCodec.isEmptyString(text)) {
                value = Base64Codec.decodeBase64(text, new ByteBuf(0));
            }

            if (text != null) {
                text.release();
            }

            if (vt != null) {
                vt.release();
            }
        }


    return value;
    }

  /** Returns the encrypted verifier hash value payload. */
  @Override
  public byte[] getVerifierHashValue() {
        byte[] value = null;
        Element node = this.getKeyEncryptor();
        if (node != null) {
            CellHolder vt = new CellHolder();
            node.readAttribute("encryptedVerifierHashValue", vt);
            MutableString text = vt.detachAsText();
            if (!ArchiveCodec.isEmptyString(text)) {
                value = Base64Codec.decodeBase64(text, new ByteBuf(0));
            }

            if (text != null) {
                text.release();
            }

            if (vt != null) {
                vt.release();
            }
        }


    return value;
    }

  /** Returns the spin count used by the agile KDF. */
  @Override
  public int getSpinCount() {
        // Used when the key node is missing or spinCount is empty; for example, spinCount="50000"
        // gives 50000.
        int value = 100000;
        Element node = this.getKeyEncryptor();
        if (node != null) {
            CellHolder vt = new CellHolder();
            node.readAttribute("spinCount", vt);
            MutableString text = vt.detachAsText();
            if (!ArchiveCodec.isEmptyString(text)) {
                value = text.toInt();
            }

            if (text != null) {
                text.release();
            }

            if (vt != null) {
                vt.release();
            }
        }


    return value;
    }

  /** Returns the hash algorithm declared in the agile descriptor. */
  @Override
  public MutableString getHashAlgorithm() {
        MutableString value = null;
        Element node = this.getKeyEncryptor();
        if (node != null) {
            CellHolder vt = new CellHolder();
            node.readAttribute("hashAlgorithm", vt);
            value = vt.detachAsText();
            if (ArchiveCodec.isEmptyString((value))) {
                // An empty hashAlgorithm falls back to SHA1. Only the holder is released here, so
                // the caller receives the returned string and must release it.
                value = ArchiveCodec.wrapString("SHA1", false, XmlConstants.TriState._invalid_bool);
            }

            if (vt != null) {
                vt.release();
            }
        }


    return value;
    }

  /** Releases agile descriptor resources. */
  @Override
  public void dealloc() {
        this.encryptedData = null;
        if (this.descriptor2 != null) {
            this.descriptor2.release();
            this.descriptor2 = null;
        }

    }

  /** Returns the decoded encrypted key value. */
  public byte[] getEncryptedKeyValue() {
        byte[] value = null;
        Element node = this.getKeyEncryptor();
        if (node != null) {
            CellHolder vt = new CellHolder();
            // Decoded from Base64 in the same way as the verifier fields; empty text gives null.
            node.readAttribute("encryptedKeyValue", vt);
            MutableString text = vt.detachAsText();
            if (!ArchiveCodec.isEmptyString(text)) {
                value = Base64Codec.decodeBase64(text, new ByteBuf(0));
            }

            if (text != null) {
                text.release();
            }

            if (vt != null) {
                vt.release();
            }
        }


    return value;
    }
}
