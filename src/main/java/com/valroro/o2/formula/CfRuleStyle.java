package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * Fixed-size rule record: style, operator, priority and format, always in that order on both read
 * and write.
 */
class CfRuleStyle extends Node {
   protected char style = 0;
   protected byte operator = 0;
   protected byte priority = 0;
   protected char format = 0;
   
   public CfRuleStyle() {
      super();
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
    * Reads the four fields in the order matches writes them. Always returns true, since no read
    * result is checked.
    */
   public boolean read(RecordReader source) {
      char chdata = 0;

      // the style of the rule
      chdata = ArchiveCodec.charOf(source);
      this.setStyle(chdata);
      
      // the operator in the condition
      this.setOperator(ArchiveCodec.readByte(source));
      
      // the priority of this condition
      this.setPriority(ArchiveCodec.readByte(source));
      
      // the format code of this condition
      chdata = ArchiveCodec.charOf(source);
      this.setFormat(chdata);
      
      return true;
   }
   
   /**
    * Writes the fields in read order. The && chain stops at the first write that fails and returns
    * false.
    */
   public boolean write(BiffWriter target) {
      return 
         ArchiveCodec.writeCharPair(target, this.getStyle()) &&
         ArchiveCodec.writeByte(target, this.getOperator()) &&
         ArchiveCodec.writeByte(target, this.getPriority()) &&
         ArchiveCodec.writeCharPair(target, this.getFormat());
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
    * Sets the format for the rule.
    * @param format The format for the rule.
    */
   public void setFormat(char format) {
      this.format = format;
   }
   
   /**
    * Gets the priority for the rule.
    * @return The priority.
    */
   public byte getPriority() {
      return priority;
   }
   
   /**
    * Gets the format for the rule.
    * @return The format.
    */
   public char getFormat() {
      return format;
   }
   
   @Override
   public int getLength() {
      // Two char fields at 2 each plus two byte fields at 1 each, 6 in all; keep in step with read
      // and matches.
      return 2 + 2 + 1 + 1;
   }
}
