package com.valroro.wordprocessor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.valroro.notes.TextEditorView;
import com.valroro.notes.TextShapeView;

/**
 * A transparent view that draws the page content of a
 * {@link CoreTextPageView}.
 */
final class OverlayView extends View {

  private final CoreTextPageView renderer;

  OverlayView(Context context, CoreTextPageView renderer) {
    super(context);
    this.renderer = renderer;
    // Transparent, so only the page content drawn here covers the views below.
    setBackgroundColor(Color.TRANSPARENT);
  }

  /**
   * Draws the page content, clipped to the bounds of the notes view when its
   * text shape delegate asks for it.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    if (renderer.scrollView instanceof TextEditorView) {
      TextEditorView jotView = (TextEditorView) renderer.scrollView;
      // With clampTop set, content is clipped to the notes view's size. The save/restore pair
      // keeps the clip from affecting later drawing.
      if (((TextShapeView) jotView.getShapeTextViewDelegate()).clampTop) {
        int state = canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(0, 0, jotView.getWidth(), jotView.getHeight());
        renderer.drawContent(canvas);
        canvas.restoreToCount(state);
      } else {
        renderer.drawContent(canvas);
      }
    } else {
      renderer.drawContent(canvas);
    }
  }
}
