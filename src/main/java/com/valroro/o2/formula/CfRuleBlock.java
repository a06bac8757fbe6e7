package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Rule record with a header, then a variable number of value entries, then threshold entries. The
 * rule owns both lists and releases them in release.
 */
class CfRuleBlock extends Node {
   protected char style = 0;
   protected byte operator = 0;
   protected byte priority = 0;
   
   /** 
    * Array of ValueStyleEntry
    */
   protected NodeList valueEntries = null;
   
   /**
    * Array of ThresholdEntry
    */
   protected NodeList thresholdEntries = null;
   
   public CfRuleBlock() {
      super();
      
      valueEntries = ArchiveCodec.getDefaultState();
      thresholdEntries = ArchiveCodec.getDefaultState();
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
    * Replaces any existing entries with those read from source. Stops at the first entry that
    * fails to read and returns false; entries read before it stay in the lists.
    */
   public boolean read(RecordReader source) {
      byte valueCount = 0;
      byte thresholdCount = 0;
      boolean success = true;
      char chdata = 0;
      NodeList valueList = null;
      NodeList thresholdList = null;
      ValueStyleEntry vstyleNode = null;
      ThresholdEntry thresholdNode = null;
      
      valueList = this.getValueEntries();
      thresholdList = this.getThresholdEntries();
      // Clearing first keeps a second read from appending to the entries of the first.
      ArchiveCodec.releaseChildren(valueList);
      ArchiveCodec.releaseChildren(thresholdList);
      
      // the style of the rule
      chdata = ArchiveCodec.charOf(source);
      this.setStyle(chdata);
      
      // the operator in the condition
      this.setOperator(ArchiveCodec.readByte(source));
      
      // the number of value entries
      valueCount = ArchiveCodec.readByte(source);
      
      // the number of threshold entries
      thresholdCount = ArchiveCodec.readByte(source);
      
      // the priority of this condition
      this.setPriority(ArchiveCodec.readByte(source));
      
      // Value entries come before threshold entries; matches and getLength keep the same order.
      for (byte i = 0; success && i < valueCount; ++i) {
         vstyleNode = new ValueStyleEntry();
         success = vstyleNode.read(source);
         if (success)
            ArchiveCodec.appendItem(valueList, vstyleNode, true);
         
         // release everything allocated in this pass
         if (vstyleNode != null) {
            vstyleNode.dispose();
            vstyleNode = null;
         }
      }
      
      // The success test in the condition skips the threshold entries when a value entry failed.
      for (byte i = 0; success && i < thresholdCount; ++i) {
         thresholdNode = new ThresholdEntry();
         success = thresholdNode.read(source);
         if (success)
            ArchiveCodec.appendItem(thresholdList, thresholdNode, true);
         
         // release everything allocated in this pass
         if (thresholdNode != null) {
            thresholdNode.dispose();
            thresholdNode = null;
         }
      }
      
      return success;
   }
   
   /**
    * Header order must match read: style, operator, value count, threshold count, priority. Each
    * count is cast to a byte, so a list must hold at most 127 entries for read to get it back.
    */
   public boolean write(BiffWriter target) {
      boolean result = true;
      int valueCount = 0;
      int thresholdCount = 0;
      NodeList valueList = null;
      NodeList thresholdList = null;
      
      valueList = this.getValueEntries();
      valueCount = ArchiveCodec.countItems2((ArrayValue)valueList);
      thresholdList = this.getThresholdEntries();
      thresholdCount = ArchiveCodec.countItems2((ArrayValue)thresholdList);
      
      // If any header write fails, no entries are written and false is returned.
      if (
         ArchiveCodec.writeCharPair(target, this.getStyle()) &&
         ArchiveCodec.writeByte(target, this.getOperator()) &&
         ArchiveCodec.writeByte(target, (byte)valueCount) &&
         ArchiveCodec.writeByte(target, (byte)thresholdCount) &&
         ArchiveCodec.writeByte(target, this.getPriority())) {
         // write the value entries
         for (int i = 0; result && i < valueCount; ++i) {
            ValueStyleEntry vstyleNode = (ValueStyleEntry)ArchiveCodec.itemAt2(valueList, i);
            result = vstyleNode.matches(target);
         }
         
         // write the threshold entries
         for (int i = 0; result && i < thresholdCount; ++i) {
            ThresholdEntry thresholdNode = (ThresholdEntry)ArchiveCodec.itemAt2(thresholdList, i);
            result = thresholdNode.matches(target);
         }
      }
      else
         result = false;
    
      return result;
   }
   
   /**
    * Passes the same bounds, format type and priority to every value entry; threshold entries are
    * not touched. Always returns true.
    */
   public boolean apply(TextRange2 bounds, char formatType, char priority) {
      NodeList valueList = this.getValueEntries();
      int itemCount = ArchiveCodec.countItems2((ArrayValue)valueList);
      for (int i = 0; i < itemCount; ++i) {
         ValueStyleEntry vstyleNode = (ValueStyleEntry)ArchiveCodec.itemAt2(valueList, i);
         vstyleNode.apply(bounds, formatType, priority);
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
    * Gets the priority for the rule.
    * @return The priority.
    */
   public byte getPriority() {
      return priority;
   }
   
   /**
    * Get the value entries collection.
    * @return An array of ValueStyleEntry instances.
    */
   public NodeList getValueEntries() {
      return valueEntries;
   }

   @Override
   public int getLength() {
      int result = 0;
      NodeList valueList = null;
      NodeList thresholdList = null;
      ValueStyleEntry vstyleNode = null;
      ThresholdEntry thresholdNode = null;
      
      // Header: 2 for the style and 1 each for operator, both counts and priority, 6 in all.
      result += 2 + 1 + 1 + 1 + 1;
      valueList = this.getValueEntries();
      int itemCount = ArchiveCodec.countItems2((ArrayValue)valueList);
      for (int i = 0; i < itemCount; ++i) {
         vstyleNode = (ValueStyleEntry)ArchiveCodec.itemAt2(valueList, i);
         result += vstyleNode.getLength();
      }
      
      thresholdList = this.getThresholdEntries();
      itemCount = ArchiveCodec.countItems2((ArrayValue)thresholdList);
      for (int i = 0; i < itemCount; ++i) {
         thresholdNode = (ThresholdEntry)ArchiveCodec.itemAt2(thresholdList, i);
         result += thresholdNode.getLength();
      }
      
      return result;
   }
   
   /**
    * Gets the array of threshold entries associated with this rule.
    * Each entry is a ThresholdEntry instance.
    * @return An array of ThresholdEntry items.
    */
   public NodeList getThresholdEntries() {
      return thresholdEntries;
   }
   
   /**
    * Disposes the entries, then the lists; both fields are null afterwards.
    */
   @Override
   public void release() {
      ArchiveCodec.releaseChildren(valueEntries);
      if (valueEntries != null) {
         valueEntries.dispose();
         valueEntries = null;
      }
      
      ArchiveCodec.releaseChildren(thresholdEntries);
      if (thresholdEntries != null) {
         thresholdEntries.dispose();
         thresholdEntries = null;
      }
   }
}
