package com.valroro.wordprocessor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * A transparent layer under the page content of a {@link CoreTextPageView}: it draws the
 * page's header and footer, and holds the frames placed behind the text.
 */
final class PageShadowView extends View {

  private final CoreTextPageView renderer;

  PageShadowView(Context context, CoreTextPageView renderer) {
    super(context);
    this.renderer = renderer;
    // Transparent, so the page background shows around the header and footer.
    setBackgroundColor(Color.TRANSPARENT);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    renderer.drawHeaderFooter(canvas);
  }
}
