/*
 * Freeform shape variant whose copies keep the same owner and geometry and whose drawing is built
 * under the name "ellipse". It adds no fields of its own, so the base class does all attribute
 * copying.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

public class EllipseShape extends FreeformShape {
   @Override
   public EngineObject copy() {
      return new EllipseShape(this.owner, this.geometry);
   }

   @Override
   public void copyAttributes(DiagramShape2 shape, int index) {
      super.copyAttributes(shape, index);
      if (shape instanceof EllipseShape) {
      }

   }

   @Override
   public void copyInto(EngineObject source) {
      // The cast means the source must be an EllipseShape or a ClassCastException is thrown;
      // copyOut has the same requirement for its target.
      super.copyInto((EngineObject)(EllipseShape)source);
   }

   @Override
   public void copyOut(EngineObject target) {
      super.copyOut((EngineObject)(EllipseShape)target);
   }

   @Override
   public void setVisible(boolean isVisible) {
      this.drawing = this.toDrawing(new MutableString("ellipse"), isVisible);
   }

   @Override
   public void release() {
   }

   public EllipseShape(BaseValue engine, MutableString name) {
      super(engine, name);
   }
}
