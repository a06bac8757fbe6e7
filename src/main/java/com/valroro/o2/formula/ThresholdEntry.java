package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * A threshold value followed by its colour marker rule, in that order on read and write.
 */
class ThresholdEntry extends Node {
   protected double threshold = 0;
   protected ColorFormatRule marker = null;
   
   public ThresholdEntry() {
      super();
      
      marker = new ColorFormatRule();
   }
   
   /**
    * Gets the value associated with this threshold.
    * @return The value associated with this threshold.
    */
   public double getThreshold() {
      return threshold;
   }
   
   /**
    * Sets the value associated with this threshold.
    * @param value The threshold value.
    */
   public void setThreshold(double value) {
      threshold = value;
   }
   
   public boolean read(RecordReader source) {
      // The threshold is set before the marker is read, so it stays set even when the marker read
      // fails.
      this.setThreshold(ArchiveCodec.readDouble(source));
      return this.getMarker().readFrom(source);
   }
   
   public boolean matches(BiffWriter target) {
      return 
         ArchiveCodec.writeDouble(target, this.getThreshold()) &&
         this.getMarker().write(target);
   }
   
   /**
    * Gets the marker rule associated with the threshold value.
    * @return The marker rule associated with the threshold value.
    */
   public ColorFormatRule getMarker() {
      return marker;
   }
   
   /**
    * Clears the marker.
    */
   public void clearMarker() {
      marker = null;
   }
   
   @Override
   public int getLength() {
      // Marker length plus 8 bytes for the double threshold.
      return this.getMarker().getLength() + (Long.SIZE / Byte.SIZE);
   }
   
   /**
    * Release resources associated with the instance.
    */
   @Override
   public void release() {
      // The marker is null afterwards, so getLength and matches then throw NullPointerException.
      clearMarker();
   }
}
