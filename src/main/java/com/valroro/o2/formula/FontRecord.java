package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Font record.
 */
public class FontRecord extends BaseValue {
	
   /** Font Index */
   public char fontCode;

   /** Character Color */
   public char colorCode;

   /** BitFlag for font record */
   public byte flags;

   /** Font Style Data */
   public byte style;

   /** Font Size */
   public int size;

   /** Raw Bytes */
   public byte[] data;
   
   /** Script Type (Super or Sub Script). */
   public char script;
   
   /**
    * Constructor.
    */
   public FontRecord() {
		   // Every field starts at zero and data starts null.
		   this.fontCode = '\0'; 
		   this.colorCode = '\0';
		   this.flags = 0;
		   this.style = 0;
		   this.size = 0;
		   data = null;
		   this.script = '\0';
   }

	/*
	 * Reset contents
	 */
	public void reset() {
		// Only data is dropped; the other fields keep their values.
		data = null;
	}
}
