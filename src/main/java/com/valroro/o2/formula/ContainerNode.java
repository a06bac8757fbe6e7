/*
 * Subclass of ContainerNode2 that lazily creates its inherited fillStyle and colorStyle on first
 * request and passes a visitor to the fill style when one exists.
 */
package com.valroro.o2.formula;

class ContainerNode extends ContainerNode2 {

   // Construction & destruction
   public ContainerNode() {
   }

   // Operations
   public void setChild (CellFormatVisitor visitor) {
      // The cast needs fillStyle to be a ShapeGroup2, which is the type ensureFillStyle creates;
      // with no fill style the visitor is not called.
      if (fillStyle != null) {
         ((ShapeGroup2) fillStyle).accept(visitor);
      }
   }

   @Override
   public ShapeGroup3 ensureFillStyle () {
      // Creates the fill style only once, so repeated calls return the same object.
      if (fillStyle == null) {
         fillStyle = new ShapeGroup2();
      }

      return fillStyle;
   }

   @Override
   public EscherSpContainer ensureColorStyle () {
      if (colorStyle == null) {
         colorStyle = new DrawnShape();
      }

      return colorStyle;
   }
}
