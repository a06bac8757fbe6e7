/*
 * Stores one line end's settings for a path shape: whether it is the closed end, an arrow style
 * and two insets. Each apply setter also pushes its value into the owner's ShapeHandler. The
 * closed flag chooses which handler setter receives a value and which path segment computeAngle
 * measures. readFields and validate carry the four fields in the same order: a boolean, a short
 * code and two doubles. copy rebuilds the part on the same owner, and copyTo then fills in the
 * rest.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;

public class LinePointsShape extends ShapePart {
   /**
    * Fixed at construction. It picks between handler setters in the apply methods and between the
    * first and last segment in computeAngle.
    */
   public boolean closed;
   public Constants.ArrowType arrowStyle;
   public double horizontalInset;
   public double verticalInset;

   public Constants.ArrowType getArrowStyle() {
      return this.arrowStyle;
   }

   /**
    * The handler is told first and then the field is stored, so the field is updated even when the
    * owner has no handler. The owner itself must be non-null here, unlike in applyArrowStyle.
    */
   public void applyHorizontalInset(double horizontalInset) {
      DiagramShape2 com = this.owner;
      ShapeHandler crd = com.getHandler();
      if (crd != null) {
         if (this.closed) {
            crd.setHeight(com, horizontalInset);
         } else {
            crd.setLeftInset(com, horizontalInset);
         }
      }

      this.setHorizontalInset(horizontalInset);
   }

   /**
    * Only this setter checks for a missing owner, and only it asks the owner to update its
    * geometry after the handler call.
    */
   public void applyArrowStyle(Constants.ArrowType arrowStyle) {
      if (this.owner != null) {
         DiagramShape2 com = this.owner;
         ShapeHandler crd = com.getHandler();
         if (crd != null) {
            if (this.closed) {
               crd.setFillType(com, arrowStyle);
            } else {
               crd.setWrapType(com, arrowStyle);
            }
         }

         com.updateGeometry();
      }

      this.setArrowStyle(arrowStyle);
   }

   public void applyVerticalInset(double verticalInset) {
      DiagramShape2 com = this.owner;
      ShapeHandler crd = com.getHandler();
      if (crd != null) {
         if (this.closed) {
            crd.setMargin(com, verticalInset);
         } else {
            crd.setRightInset(com, verticalInset);
         }
      }

      this.setVerticalInset(verticalInset);
   }

   /**
    * Copies the arrow style and both insets. closed comes through the constructor.
    */
   public void copyTo(LinePointsShape result) {
      result.arrowStyle = this.arrowStyle;
      result.horizontalInset = this.horizontalInset;
      result.verticalInset = this.verticalInset;
   }

   public double getHorizontalInset() {
      return this.horizontalInset;
   }

   public void setHorizontalInset(double horizontalInset) {
      this.horizontalInset = horizontalInset;
   }

   public void setArrowStyle(Constants.ArrowType arrowStyle) {
      this.arrowStyle = arrowStyle;
   }

   public double getVerticalInset() {
      return this.verticalInset;
   }

   public void setVerticalInset(double verticalInset) {
      this.verticalInset = verticalInset;
   }

   @Override
   public boolean readFields(RecordReader fields, OwnedDirtyFlag deferredBreak) {
      // Reads in the same order validate writes, and the arrow style is mapped from its short code
      // by fromCode. Returns true whatever was read.
      this.closed = ArchiveCodec.readBoolean(fields);
      this.arrowStyle = Constants.ArrowType.fromCode(ArchiveCodec.readShort(fields));
      this.horizontalInset = ArchiveCodec.readDouble(fields);
      this.verticalInset = ArchiveCodec.readDouble(fields);
      return true;
   }

   @Override
   public boolean validate(BiffWriter ole, OwnedDirtyFlag deferredBreak) {
      // Each write runs only if the one before it succeeded, so the first failure ends the record
      // and false is returned.
      if (ArchiveCodec.writeBoolean(ole, this.closed)) {
         if (ArchiveCodec.writeShort(ole, (short)this.arrowStyle.getCode())) {
            if (ArchiveCodec.writeDouble(ole, this.horizontalInset)) {
               return ArchiveCodec.writeDouble(ole, this.verticalInset);
            } else {
               return false;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   // The names the owning line stores its ends through.
   public boolean readFrom(RecordReader reader, OwnedDirtyFlag dirty) {
      return this.readFields(reader, dirty);
   }

   public boolean writeTo(BiffWriter writer, OwnedDirtyFlag dirty) {
      return this.validate(writer, dirty);
   }

   // A boolean, a short and two doubles, as validate writes them.
   public int encodedSize() {
      return 1 + 2 + 8 + 8;
   }

   // Direction in degrees of the first or last path segment, scaled by the shape bounds.
   public double computeAngle() {
      // The owner is cast to PathShape, so the line must belong to one. A missing path, or one
      // with fewer than two points, gives 0.
      PathBuilder gp = ((PathShape)this.owner).getPath();
      if (gp == null) {
         return 0.0D;
      } else {
         int nLevelCount = gp.getPointCount();
         if (nLevelCount < 2) {
            return 0.0D;
         } else {
            double xStart = 0.0D;
            double yStart = 0.0D;
            double xEnd2 = 0.0D;
            double yEnd2 = 0.0D;
            // For the closed end the direction runs from point 1 back to point 0. Point 0's first
            // coordinate is the far end and point 1's first coordinate is the near end, unless
            // point 1 is a move, which leaves the near end at the origin.
            if (this.closed) {
               PathElement pathPointStart = gp.getPoint(0);
               PathElement pathPointEnd = gp.getPoint(1);
               xEnd2 = pathPointStart.x1;
               yEnd2 = pathPointStart.y1;
               switch (pathPointEnd.type) {
                  case _ppt_move_to:
                  default:
                     break;
                  case _ppt_line_to:
                     xStart = pathPointEnd.x1;
                     yStart = pathPointEnd.y1;
                     break;
                  case _ppt_arc_to:
                     xStart = pathPointEnd.x1;
                     yStart = pathPointEnd.y1;
                     break;
                  case _ppt_quad_bez_to:
                     xStart = pathPointEnd.x1;
                     yStart = pathPointEnd.y1;
                     break;
                  case _ppt_cubic_bez_to:
                     xStart = pathPointEnd.x1;
                     yStart = pathPointEnd.y1;
               }
            } else {
               // For the other end the last two points are used. The near end is where the
               // second-to-last element finishes: x1 for moves, lines and arcs, x2 for quadratic
               // curves and x3 for cubic curves.
               PathElement pathPointStart = gp.getPoint(nLevelCount - 2);
               PathElement pathPointEnd = gp.getPoint(nLevelCount - 1);
               EngineTypes.PathPointType start = pathPointStart.type;
               EngineTypes.PathPointType end = pathPointEnd.type;
               switch (start) {
                  case _ppt_line_to:
                  case _ppt_move_to:
                     xStart = pathPointStart.x1;
                     yStart = pathPointStart.y1;
                  default:
                     break;
                  case _ppt_arc_to:
                     xStart = pathPointStart.x1;
                     yStart = pathPointStart.y1;
                     break;
                  case _ppt_quad_bez_to:
                     xStart = pathPointStart.x2;
                     yStart = pathPointStart.y2;
                     break;
                  case _ppt_cubic_bez_to:
                     xStart = pathPointStart.x3;
                     yStart = pathPointStart.y3;
               }

               // For curves the final control point becomes the near end, so the direction follows
               // the curve's tangent at its last point rather than the chord. A line or arc ends
               // at x1, and a final move leaves the far end at the origin.
               switch (end) {
                  case _ppt_line_to:
                     xEnd2 = pathPointEnd.x1;
                     yEnd2 = pathPointEnd.y1;
                  default:
                     break;
                  case _ppt_arc_to:
                     xEnd2 = pathPointEnd.x1;
                     yEnd2 = pathPointEnd.y1;
                     break;
                  case _ppt_quad_bez_to:
                     xStart = pathPointEnd.x1;
                     yStart = pathPointEnd.y1;
                     xEnd2 = pathPointEnd.x2;
                     yEnd2 = pathPointEnd.y2;
                     break;
                  case _ppt_cubic_bez_to:
                     xStart = pathPointEnd.x2;
                     yStart = pathPointEnd.y2;
                     xEnd2 = pathPointEnd.x3;
                     yEnd2 = pathPointEnd.y3;
               }
            }

            MutableDouble xLeft = new MutableDouble(0.0D);
            MutableDouble yTop = new MutableDouble(0.0D);
            MutableDouble xRight = new MutableDouble(0.0D);
            MutableDouble yBottom = new MutableDouble(0.0D);
            ((PathShape)this.owner).getBounds(xLeft, yTop, xRight, yBottom);
            // Point deltas are multiplied by the bounds width and height before the angle is
            // taken.
            double xDif = (xEnd2 - xStart) * (xRight.getValue() - xLeft.getValue());
            double yDif = (yEnd2 - yStart) * (yBottom.getValue() - yTop.getValue());
            // 0 is negative y, 90 positive x, 180 positive y and 270 negative x, so angles run
            // from negative y toward positive x. Both deltas at zero also give 0.
            if (xDif == 0.0D) {
               return yDif > 0.0D ? 180.0D : 0.0D;
            } else if (yDif == 0.0D) {
               return xDif > 0.0D ? 90.0D : 270.0D;
            } else if (xDif > 0.0D && yDif < 0.0D) {
               // Each quadrant adds its arctangent to a quarter-turn base, converting from radians
               // by dividing by 2π and multiplying by 360. xDif 1 and yDif -1 give atan(1) = π/4,
               // so 45 degrees; xDif 1 and yDif 1 give 45 + 90 = 135.
               return MathUtil.atan(xDif / -yDif) / 6.28318530717958D * 360.0D;
            } else if (xDif > 0.0D && yDif > 0.0D) {
               return MathUtil.atan(yDif / xDif) / 6.28318530717958D * 360.0D + 90.0D;
            } else {
               return xDif < 0.0D && yDif > 0.0D ? MathUtil.atan(-xDif / yDif) / 6.28318530717958D * 360.0D + 180.0D : MathUtil.atan(-yDif / -xDif) / 6.28318530717958D * 360.0D + 270.0D;
            }
         }
      }
   }

   @Override
   public ShapePart copy() {
      // The new part is built on the same owner with the same closed flag, which the constructor
      // takes; copyTo supplies the other three fields.
      LinePointsShape result = new LinePointsShape((PathShape)this.owner, this.closed);
      this.copyTo(result);
      return result;
   }

   @Override
   public void release() {
   }

   /**
    * The new part ends with no arrow style and both insets at 0.2.
    */
   public LinePointsShape(DiagramShape2 context, boolean closed) {
      super(context);
      this.closed = false;
      this.arrowStyle = Constants.ArrowType._as_none;
      this.horizontalInset = 0.0D;
      this.verticalInset = 0.0D;
      this.closed = closed;
      this.arrowStyle = Constants.ArrowType._as_none;
      this.horizontalInset = 0.2D;
      this.verticalInset = 0.2D;
   }

   @Override
   public int getShapeType() {
      return 19;
   }
}
