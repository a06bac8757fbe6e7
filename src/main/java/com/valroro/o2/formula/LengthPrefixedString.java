package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;
import com.valroro.text.StringEncoding;

/** 
 * String stored as a length byte, a flags byte and the character data
 */
class LengthPrefixedString extends Node {
   
   /** Character count; if unicode is true, the data is twice as long. */
   public byte length;

	/** Whether the data holds two bytes per character */
   public boolean unicode;
   
   /** Line contents */
   public byte[] data;

   /** 
    * Constructor
    */
   public LengthPrefixedString() {
	  length = 0;
	  unicode = false;
      data = null;
   }

   /*
    * Decode the stored bytes as text
    */
   public MutableString decodeText() {
	  // Byte count doubles for unicode. For example, length 5 gives 10 bytes.
	  int bytes = this.unicode ? (length & 0xFF) * 2 : (this.length & 0xFF);

	  return ArchiveCodec.decodeBytes(data, 0, bytes, this.unicode ? StringEncoding.NSUnicodeStringEncoding : StringEncoding.NSASCIIStringEncoding);
   }

   /** 
	* Sets the text; it is always stored as Unicode
	* 
	* @param text
	*            the text to store
	*/
   public void setText(MutableString text) {
	  data = null;

	  // length is a single byte read back as unsigned, so texts of 0-255 characters keep their count.
	  this.length = (byte) ArchiveCodec.lengthOf(text);
	  this.unicode = true;

      data = ArchiveCodec.toUtf16LeBytes(text);
   }

   @Override
   public void onAttached(Node other) {
      super.onAttached(other);

      // other must be a LengthPrefixedString, otherwise the cast throws.
      LengthPrefixedString node = (LengthPrefixedString)other;

      this.length = node.length;
      this.unicode = node.unicode;

      int dataLength = this.unicode ? (this.length & 0xFF) * 2 : (this.length & 0xFF);
      data = new byte[dataLength];
      
      // Copies only the counted bytes into a fresh array, so this node does not share the other
      // node's array.
      ByteArrays.copyInto(data, node.data, dataLength);
    }

	/*
	 * Read from stream: length byte, flags byte and data
	 */
	public boolean readFrom(RecordReader inp) {
		// The length byte is treated as unsigned (0-255) when sizing the data below.
		length = ArchiveCodec.readByte(inp);

		// Only bit 0 of the flags byte is used.
		unicode = (ArchiveCodec.readByte(inp) & 0x1) != 0;
		
		int dataLength = this.unicode ? (this.length & 0xFF) * 2 : (this.length & 0xFF);

		data = new byte[dataLength];
		ArchiveCodec.readBytesRange(inp, this.data, 0, dataLength, true);

		return true;
	}

	/*
	 * Write to stream
	 */
   public boolean writeTo(BiffWriter output) {
      boolean rc = false;
      
      // Each step runs only if the previous write succeeded.
      if ((rc = ArchiveCodec.writeByte(output, this.length))) {
         byte desc = 0;
         
         if (unicode) {
      	   desc |= 0x1 & 0x01;
         }
         if ((rc = ArchiveCodec.writeByte(output, desc))) {
            int dataLength = this.unicode ? (this.length & 0xFF) * 2 : (this.length & 0xFF);
            
            rc = ArchiveCodec.writeFully(output, data, 0, dataLength);
         }
      }

      return rc;
   }

	/*
	 * Compare with another node
	 */
	@Override
	public boolean canAttach(final Node oldnode) {
		boolean res = super.canAttach(oldnode);

		LengthPrefixedString snap = (LengthPrefixedString)oldnode;

		// Compare own property value
		res = res && this.length == snap.length;
		res = res && this.unicode == snap.unicode;

		// Bytes are compared only when length and encoding already match.
		int dataLength = res ? (this.unicode ? (this.length & 0xFF) * 2 : (this.length & 0xFF)) : 0;
		res = res && (ByteArrays.compareRange(this.data, snap.data, dataLength) == 0);

		return res;
	}

	/** Create New Instance
	 * @return Instance of this class
	 */
	@Override
	public Node newInstance() {
		return new LengthPrefixedString();
	}
	
	/* 
    * Get length
    * 
    * data length + 2
    */
	@Override
	public int getLength() {
		int size = this.unicode ? (this.length & 0xFF) * 2 : (this.length & 0xFF);	
		// For example, 3 unicode characters give 6 + 2 = 8.
		size += 2; // length byte + flags byte

		return size;
	}

	/*
	 * Reset Property
	 */
	@Override
	public void reset() {
        data = null;
	}
}
