/*
 * Builds an Android Path from O2 path commands by passing each call on to it. The renderer later
 * takes the Path back through getPath to fill, stroke or clip it.
 */
package com.valroro.notes;

import android.graphics.Path;
import android.graphics.RectF;

import com.valroro.o2.formula.Geometry.Path2;
import com.valroro.o2.formula.Geometry.Rect2;

class PathBuilder extends Path2 {

  public Path path;

  public Path getPath() {
    return path;
  }

  public PathBuilder() {
    path = new Path();
  }

  @Override
  public void moveTo(float x, float y) {
    path.moveTo(x, y);

  }

  @Override
  public void lineTo(float x, float y) {
    path.lineTo(x, y);
  }

  @Override
  public void cubicTo(float fc, float fd, float fe, float ff, float fg, float fh) {
    path.cubicTo(fc, fd, fe, ff, fg, fh);

  }

  @Override
  public void quadTo(float f1, float f2, float f3, float f4) {
    path.quadTo(f1, f2, f3, f4);
  }

  @Override
  public boolean isEmpty() {
    return path.isEmpty();
  }

  /**
   * Right and bottom are added to left and top as width and height; clockwise picks CW, otherwise
   * CCW.
   */
  @Override
  public void addRect(Rect2 rect, boolean clockwise) {
    Path.Direction dir = Path.Direction.CCW;
    if (clockwise) {
      dir = Path.Direction.CW;
    } 
    path.addRect(rect.getLeft(), rect.getTop(), (rect.getLeft() + rect.getRight()),
        (rect.getTop() + rect.getBottom()), dir);
  }

  @Override
  public void addOval(Rect2 rect, boolean clockwise) {
    Path.Direction direction = Path.Direction.CCW;
    if (clockwise) {
      direction = Path.Direction.CW;
    } 
    RectF rectF = new RectF(rect.getLeft(), rect.getTop(), rect.getLeft() + rect.getRight(), rect.getTop() + rect.getBottom());
    path.addOval(rectF, direction);
  }

  /**
   * The square around the circle is centred on (cx, cy) with side 2*radius. The converted endAngle
   * is passed as the sweep, measured from the start angle. Path.arcTo adds a line from the current
   * point to the start of the arc if they differ.
   */
  @Override
  public void arcTo(float cx, float cy, float radius, float startAngle, float endAngle) {
    // Radians to degrees.
    float startAngleDeg = startAngle * 57.29578f;
    float endAngleDeg = 57.29578f * endAngle;
    // A sweep of 2π radians (360 degrees) is clamped to 359.99, so the arc stays just short of a
    // full turn.
    if(endAngleDeg >= 360.0f) {
      endAngleDeg = 359.99f;
    }
    
    float right = cx + radius;
    float bottom = cy + radius;
    float left = cx - radius;
    float top = cy - radius;

    RectF rectF = new RectF(left,top,right,bottom);

    path.arcTo(rectF, startAngleDeg, endAngleDeg);
  }

  @Override
  public void close() {
    path.close();
  }

}
