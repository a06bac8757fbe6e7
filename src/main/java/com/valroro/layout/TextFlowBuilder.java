/*
 * Holds a StyledText with an exclusion list and builds TextFlow instances for a path: createLayout
 * makes the flow, feeds it the text, then hands it the exclusions. measure uses this to lay a
 * range out in a rectangle the size of the viewport.
 */
package com.valroro.layout;

import android.graphics.Path;
import android.graphics.RectF;

import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.ScreenSize;

import java.util.ArrayList;

public class TextFlowBuilder {
    StyledText text;
    ArrayList<BoundedRect> exclusions;

    public TextFlowBuilder(StyledText text) {
        this.text = text;
        this.exclusions = new ArrayList();
    }

    public static TextFlowBuilder create(StyledText cachedText) {
        return new TextFlowBuilder(cachedText);
    }

    public static ScreenSize measure(TextFlowBuilder textLayout, Range range, ScreenSize viewport, MeasureOptions options) {
        Path path = new Path();
        RectF mRect = new RectF(0.0F, 0.0F, viewport.width, viewport.height);
        path.addRect(mRect, Path.Direction.CW);
        TextFlow textFlow = textLayout.createLayout(range.start, range.length, path);
        textFlow.layout();
        ArrayList<ParagraphLayout> lines = TextFlow.getLines(textFlow);
        ParagraphLayout line = GraphicsUtils.peekLast(lines);
        // Returns the right and bottom edges of the last line, which may be a child line since
        // overflow lines are included, or 0 by 0 when no line fits.
        return new ScreenSize(line != null ? line.frame.right : 0.0F, line != null ? line.frame.bottom : 0.0F);
    }

    public TextFlow createLayout(int offset, int length, Path path) {
        TextFlow textFlow = new TextFlow(this.text, offset, length, path);
        textFlow.appendText(this.text);
        // The builder's own list is passed, so later setExclusions calls on the flow add to it.
        textFlow.setExclusions(this.exclusions);
        return textFlow;
    }
}
