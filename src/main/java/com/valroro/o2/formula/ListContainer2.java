/*
 * Wraps a TextShape created in the constructor and forwards measuring, range checks, reading and
 * text matching to it. release clears the drawing, after which these forwarding calls have nothing
 * to reach.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ListContainer2 extends Node {
   public char marker;
   protected TextShape drawing;

   @Override
   public int measure(CharValue s) {
      return this.getDrawing().measure(s);
   }

   public TextShape getDrawing() {
      return this.drawing;
   }

   @Override
   public boolean canAccept(TextRange2 cr) {
      // A disabled range is always accepted; only enabled ranges are checked by the drawing.
      return cr.getEnabled() ? this.getDrawing().canAccept(cr) : true;
   }

   @Override
   public boolean readAndMatch(CharValue s, RecordReader data, int prefixLength) {
      return this.getDrawing().readFields(s, data);
   }

   @Override
   public boolean matchText(CharValue s, BiffWriter writer) {
      return this.getDrawing().matchText(s, writer);
   }

   public void releaseDrawing() {
      this.drawing = null;
   }

   @Override
   public void release() {
      this.releaseDrawing();
   }

   public ListContainer2() {
      this.marker = 0;
      this.drawing = new TextShape();
   }
}
