package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Data bar rule: a header followed by its DataBarEntry list, which the rule owns and disposes in
 * release.
 */
class DataBarRule4 extends Node {
   protected char style = 0;
   protected byte operator = 0;
   protected byte priority = 0;
   protected byte limit = 0;
   
   /** 
    * Array of DataBarEntry
    */
   protected NodeList entries = null;

   public DataBarRule4() {
      super();
      
      entries = ArchiveCodec.getDefaultState();
   }
   
   /**
    * Gets the style from the rule.
    * @return The style.
    */
   public char getStyle() {
      return style;
   }
   
   /**
    * Sets the operator for the rule.
    * @param operator The operator for the rule.
    */
   public void setOperator(byte operator) {
      this.operator = operator;
   }
   
   /**
    * Sets the style for the rule.
    * @param style The style for the rule.
    */
   public void setStyle(char style) {
      this.style = style;
   }
   
   /**
    * Replaces existing entries with those read. Stops at the first entry that fails and returns
    * false; earlier entries stay in the list.
    */
   public boolean read(RecordReader source) {
      byte entryCount = 0;
      boolean success = true;
      char chdata = 0;
      NodeList entryList = null;
      DataBarEntry dataNode = null;
      
      entryList = this.getEntries();
      // Clearing first keeps a repeat read from appending to old entries.
      ArchiveCodec.releaseChildren(entryList);
      
      // the style of the rule
      chdata = ArchiveCodec.charOf(source);
      this.setStyle(chdata);
      
      // the operator in the condition
      this.setOperator(ArchiveCodec.readByte(source));
      
      // the number of data bar entries
      entryCount = ArchiveCodec.readByte(source);
      
      // the priority of this condition
      this.setPriority(ArchiveCodec.readByte(source));
      
      // the limit of the data bar
      this.setLimit(ArchiveCodec.readByte(source));
      
      // The count is a signed byte, so only 0 to 127 entries are read; a stored count above 127
      // reads as negative and no entries are read.
      for (byte i = 0; success && i < entryCount; ++i) {
         dataNode = new DataBarEntry();
         success = dataNode.read(source);
         if (success)
            ArchiveCodec.appendItem(entryList, dataNode, true);
         
         // release everything allocated in this pass
         if (dataNode != null) {
            dataNode.dispose();
            dataNode = null;
         }
      }
      
      return success;
   }
   
   /**
    * Header order differs from CfRuleBlock: the count comes before priority, and the limit
    * follows. The count is cast to a byte, so at most 127 entries survive a read back.
    */
   public boolean write(BiffWriter target) {
      boolean result = true;
      int entryCount = 0;
      NodeList entryList = null;
      
      entryList = this.getEntries();
      entryCount = ArchiveCodec.countItems2((ArrayValue)entryList);
      
      // If any header write fails, no entries are written and false is returned.
      if (
         ArchiveCodec.writeCharPair(target, this.getStyle()) &&
         ArchiveCodec.writeByte(target, this.getOperator()) &&
         ArchiveCodec.writeByte(target, (byte)entryCount) &&
         ArchiveCodec.writeByte(target, this.getPriority()) &&
         ArchiveCodec.writeByte(target, this.getLimit())) {
         // write the data bar entries
         for (int i = 0; result && i < entryCount; ++i) {
            DataBarEntry dataNode = (DataBarEntry)ArchiveCodec.itemAt2(entryList, i);
            result = dataNode.write(target);
         }
      }
      else
         result = false;
    
      return result;
   }
   
   /**
    * Every entry gets the same bounds, format type and priority. Always returns true.
    */
   public boolean apply(TextRange2 bounds, char formatType, char priority) {
      NodeList entryList = this.getEntries();
      int itemCount = ArchiveCodec.countItems2((ArrayValue)entryList);
      for (int i = 0; i < itemCount; ++i) {
         DataBarEntry entry = (DataBarEntry)ArchiveCodec.itemAt2(entryList, i);
         entry.apply(bounds, formatType, priority);
      }
      return true;
   }
   
   /**
    * Gets the operator for the rule.
    * @return The operator for the rule.
    */
   public byte getOperator() {
      return operator;
   }
   
   /**
    * Sets the priority for the rule.
    * @param priority The priority for the rule.
    */
   public void setPriority(byte priority) {
      this.priority = priority;
   }
   
   /**
    * Sets the limit for the data bar.
    * @param value The limit of the data bar.
    */
   public void setLimit(byte value) {
      this.limit = value;
   }
   
   /**
    * Gets the priority for the rule.
    * @return The priority.
    */
   public byte getPriority() {
      return priority;
   }
   
   /**
    * Gets the limit of this data bar.
    * @return The limit of the data bar.
    */
   public byte getLimit() {
      return limit;
   }

   @Override
   public int getLength() {
      NodeList entryList = null;
      DataBarEntry dataNode = null;
      
      // Header: 2 for the style and 1 each for operator, count, priority and limit, 6 in all.
      int result = 2 + 1 + 1 + 1 + 1;
      entryList = this.getEntries();
      int itemCount = ArchiveCodec.countItems2((ArrayValue)entryList);
      for (int i = 0; i < itemCount; ++i) {
         dataNode = (DataBarEntry)ArchiveCodec.itemAt2(entryList, i);
         result += dataNode.getLength();
      }
      
      return result;
   }
   
   /**
    * Gets the array of data bar entries associated with this rule.
    * Each entry is a DataBarEntry instance.
    * @return An array of DataBarEntry items.
    */
   public NodeList getEntries() {
      return entries;
   }
   
   /**
    * Disposes the entries, then the list; entries is null afterwards.
    */
   @Override
   public void release() {
      ArchiveCodec.releaseChildren(entries);
      if (entries != null) {
         entries.dispose();
         entries = null;
      }
   }

}
