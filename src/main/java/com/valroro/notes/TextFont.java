package com.valroro.notes;

import com.valroro.text.MutableString;
import com.valroro.o2.formula.Geometry.Metrics;
import com.valroro.layout.TextRenderer;

/**
 * Font metrics backed by a TextRenderer that the constructor configures once from the given
 * string, size and two style bits. The same renderer also measures and draws text for
 * AndroidCanvasRenderer.
 */
class TextFont extends Metrics {
  String text;
  float size;

  private TextRenderer measurer;

  /**
   * text must not be null; bits 2 and 1 of style are passed to setFontStyle as two separate flags.
   */
  public TextFont(MutableString text, float size, int style) {
    this.text = text.toString();
    this.size = size;
    measurer = new TextRenderer();
    measurer.setFontStyle(this.text, ((style & 2) != 0),
        ((style & 1) != 0), size);
  }

  @Override
  public float getAscent() {
    // Returns the renderer's ascent with its sign flipped.
    return -measurer.getAscent();
  }

  @Override
  public float getDescent() {
    // The descent reported here is the renderer's line gap.
    return measurer.getLineGap();
  }

  public TextRenderer getMeasurer() {
    return this.measurer;
  }

  @Override
  public String toString() {
    return "[" + text + " size=" + size + "]";
  }
}
