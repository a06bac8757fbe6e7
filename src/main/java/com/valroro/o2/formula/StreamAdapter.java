/*
 * Byte transformer that connects a CryptoSession to the key material of an encryption source.
 * transferBytes copies a byte range, leaving a leading part unwritten that depends on keyLength.
 * readBytes derives key bytes from a password in one of two ways, depending on the source's type.
 */
package com.valroro.o2.formula;

class StreamAdapter extends com.valroro.datetime.ByteTransformer {
   public CryptoSession delegate = null;
   public com.valroro.text.BaseValue source = null;

   public StreamAdapter (CryptoSession delegate, com.valroro.text.BaseValue source) {
      this.delegate = delegate;
      this.source = source;
   }

   @Override
   public void transferBytes (byte[] encBuffer, int offset, int length, byte[] outData, int destPos, byte[] keyData, int posOfs, int keyLength) {
      // Number of leading bytes that are left untouched
      int initializeCount = 0;
      // With keyLength 0, length 100 and posOfs 0, bytes 68 to 99 of keyData go to outData
      // starting at destPos plus 68; any keyLength other than 0 or 1 copies the whole range.
      if (keyLength == 0) {
         initializeCount = 68;
      } else if (keyLength == 1) {
         // Reads the header size from the delegate's sheet state, so delegate must be non-null for
         // this case.
         initializeCount = delegate.sheetState.headerSize;
      }

      com.valroro.datetime.ByteArrays.copy(keyData, posOfs + initializeCount, outData, destPos + initializeCount, length - initializeCount);
   }

   @Override
   public byte[] readBytes (com.valroro.text.MutableString password, int ofs, com.valroro.text.ByteBuf transform) {
      byte[] keyData = null;

      // An RC4EncryptionInfo source uses its hashInfo salt with OfficeCrypt.deriveBlockKey; any
      // other source is cast to EncryptionVerifier2, so it must be one.
      if (source instanceof RC4EncryptionInfo) {
         com.valroro.text.ByteBuf blockKeyTransform = new com.valroro.text.ByteBuf(20);
         keyData = OfficeCrypt.deriveBlockKey(password, ((RC4EncryptionInfo) source).hashInfo.salt, 16, ofs, blockKeyTransform);

         if (transform != null) {
            // transform only has its length set here, matched to the block key buffer; no key
            // bytes are copied into it.
            transform.setLength(blockKeyTransform.length());
         }
      } else {
         keyData = com.valroro.datetime.ArchiveCodec.deriveKey(password, ((EncryptionVerifier2) source).salt, ofs);

         if (transform != null) {
            transform.setLength(16);
         }
      }

      return keyData;
   }
}
