/*
 * Copies an O2 color list and its stop positions into the parallel int and float arrays that
 * LinearGradient takes, one entry per color.
 */
package com.valroro.notes;

import com.valroro.text.ArrayValue;
import com.valroro.o2.formula.Geometry.Gradient;

class GradientStops extends Gradient {
  int[] colors;
  float[] positions;

  /**
   * Every element must be an RgbaColor. positionsSrc needs at least as many entries as there are
   * colors, and any extra entries are ignored.
   */
  public GradientStops(ArrayValue colorsSrc, float[] positionsSrc) {
    int n = colorsSrc.size();
    colors = new int[n];
    positions = new float[n];
    for (int i = 0; i < n; i++) {
      RgbaColor c = (RgbaColor) colorsSrc.get(i);
      colors[i] = c.getValue();
      positions[i] = positionsSrc[i];

    }
  }

  public int[] getColors() {
    return colors;
  }

  public float[] getPositions() {
    return positions;
  }
}
