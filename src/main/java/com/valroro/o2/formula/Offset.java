package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Offset pair parsed to doubles, taken either from a point's x and y or from a size's width and
 * height.
 */
class Offset extends AnnotatedContent {

   public Offset(PointValues p, Element i) {
      super(i);

      // Set the offset members.
      this.offsetX = NumberParser.parse(p.x);
      this.offsetY = NumberParser.parse(p.y);
   }
   // The flag is not used.
   public Offset(SizeValues s, boolean flag, Element i) {
      super(i);

      // Set the offset members.
      this.offsetX = NumberParser.parse(s.width);
      this.offsetY = NumberParser.parse(s.height);
   }

   /**
    * Only doubles are held, so there is nothing to release.
    */
   @Override
   public void releaseMembers() {
   }

   public double offsetX;
   public double offsetY;
}
