/*
 * Lays out styled text into a rectangular area and paints it on an Android Canvas. appendText cuts
 * the source string into TextRun objects at line-break chances, style toggles, bidi run edges and
 * whitespace, measuring each with the shared TextRenderer. layout then fills lines from the top of
 * bounds downward, splits any line that meets an exclusion rectangle into a parent line with child
 * lines, and empties the run list. draw walks the lines and their runs, painting highlight,
 * shadow, text, underline, strikethrough and optional marks. Calls must come in the order
 * appendText, setExclusions, layout, then draw or the range and rect queries, because
 * intersectsExclusion reads the exclusion list.
 */
package com.valroro.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.GradientUtils;
import com.valroro.iphone.OffsetPoint;
import com.valroro.o2.formula.AnimationTypes;
import com.valroro.o2.formula.EffectTarget;
import com.valroro.o2.formula.GradientFill;

import java.text.Bidi;
import java.text.BreakIterator;
import java.util.ArrayList;

public class TextFlow {
    StyledText text;
    /**
     * Runs built by appendText that are waiting to be placed; layout clears this list when it
     * finishes.
     */
    ArrayList<TextRun> runs = new ArrayList();
    /**
     * Placed lines in layout order; the child lines of a split row are stored as separate entries
     * directly after their parent.
     */
    ArrayList<ParagraphLayout> lines = new ArrayList();
    /**
     * Area the text flows into, taken from the path in the constructor; collectRects reports line
     * offsets relative to its top-left corner.
     */
    public BoundedRect bounds = new BoundedRect();
    /**
     * Null until setExclusions is first called.
     */
    ArrayList<BoundedRect> exclusions;
    /**
     * Top edge for the next line while layout runs.
     */
    float cursorY;
    /**
     * Scratch list that layout reuses for the free pieces of a line that meets an exclusion.
     */
    private ArrayList<BoundedRect> segments = new ArrayList();

    public TextFlow(StyledText text, int offset, int length, Path path) {
        this.text = text;
        // Only the bounding box of the path is kept, so any path shape is treated as its enclosing
        // rectangle.
        path.computeBounds(this.bounds, false);
    }

    /**
     * Builds the gradient rect over the line's content: it starts at the zoomed left edge of the
     * line, spans the zoomed content width, and runs from the renderer's ascent above the given
     * baseline for getLineGap in height, so the helper must already hold the run's zoomed font.
     */
    public static Shader createShader(float zoom, TextRenderer helper, ParagraphLayout line, GradientFill gradientFill, float baselineOffsetY) {
        float runLeft = line.frame.left * zoom;
        float width = line.getContentWidth() * zoom;
        float contentHeight = helper.getLineGap();
        float top = helper.getAscent() + baselineOffsetY;
        ExtRectF gradientRect = ExtRectF.createRect(runLeft, top, width, contentHeight);
        return GradientUtils.createShader(gradientFill, gradientRect);
    }

    /**
     * Walks back past child lines to the nearest top-level line and returns null when there is
     * none; a child line therefore resolves to the parent it was split from, because layout adds a
     * parent directly before its children.
     */
    private ParagraphLayout findPreviousLine(ParagraphLayout line) {
        int index = this.lines.indexOf(line);

        ParagraphLayout result;
        do {
            --index;
            if (index < 0) {
                return null;
            }

            result = this.lines.get(index);
        } while(result.child);

        return result;
    }

    private ParagraphLayout createLine(BoundedRect lineRect, ArrayList<TextRun> runs, int firstRunIndex, boolean lastSegment) {
        // The paragraph format comes from the text position of the first run, or is null when
        // firstRunIndex is past the end of runs.
        ParagraphFormat pf = firstRunIndex < runs.size() ? this.text.markerAt(runs.get(firstRunIndex).start) : null;
        ParagraphLayout line = new ParagraphLayout(lineRect);
        // The line's rtl flag is taken from justifyLastLine, which computeLineBounds and
        // appendText also read as the direction setting.
        line.rtl = pf != null && pf.justifyLastLine;
        line.fillLine(runs, firstRunIndex, pf, this, lastSegment);
        return line;
    }

    private BoundedRect computeLineBounds(float cursorStart, boolean firstLine, ParagraphFormat pf) {
        BoundedRect loc = new BoundedRect(this.bounds);
        loc.top = cursorStart;
        if (pf != null) {
            if (pf.justifyLastLine) {
                loc.right -= firstLine ? pf.firstLineIndent : pf.leftIndent;
                loc.left += pf.rightIndent;
            } else {
                loc.left += firstLine ? pf.firstLineIndent : pf.leftIndent;
                loc.right -= pf.rightIndent;
            }
        }

        return loc;
    }

    public static ArrayList<ParagraphLayout> getLines(TextFlow flow) {
        return getLines(flow, true);
    }

    public static ArrayList<ParagraphLayout> getLines(TextFlow flow, boolean includeOverflow) {
        ArrayList result;
        if (includeOverflow) {
            // The flow's live list is returned, so changing it changes the flow.
            result = flow.lines;
        } else {
            result = new ArrayList();
            int size = flow.lines.size();

            for(int i = 0; i < size; ++i) {
                ParagraphLayout line = flow.lines.get(i);
                // Child segments are left out, leaving one entry per laid-out row.
                if (!line.isChild()) {
                    result.add(line);
                }
            }
        }

        return result;
    }

    private static void drawStrikethrough(Canvas canvas, TextRun run, TextStyle style, float zoom, float runLeft, float baselineY, int overrideColor) {
        // addRun stores the run's ascent in the left edge and its descent in the right edge.
        float ascent = run.getLeftEdge() * zoom;
        float descent = run.getRightEdge() * zoom;
        float width = run.getAdvance() * zoom;
        // Superscript and subscript glyphs are drawn at 0.65 of their size, so the metrics shrink
        // to match.
        if (style.scriptStyle != AnimationTypes.ScriptStyle._dsss_normal) {
            ascent *= 0.65F;
            descent *= 0.65F;
        }

        // Example at zoom 1 with ascent -20 and descent 5: lineY is the baseline minus 5, and
        // thickness is max(1, 25 * 0.04) = 1.
        float lineY = baselineY + 0.25F * ascent;
        float thickness = GraphicsUtils.maxFloat(1.0F, (descent - ascent) * 0.04F);
        Paint linePaint = GraphicsUtils.getStrokePaint(overrideColor, thickness);
        if (style.strikethrough == 1) {
            canvas.drawLine(runLeft, lineY, runLeft + width, lineY, linePaint);
        } else if (style.strikethrough == 2) {
            float deltaY = thickness * 1.1F;
            canvas.drawLine(runLeft, lineY - deltaY, runLeft + width, lineY - deltaY, linePaint);
            canvas.drawLine(runLeft, lineY + deltaY, runLeft + width, lineY + deltaY, linePaint);
        }

    }

    /**
     * Draws only the underline of one run, after working out the vertical extent the underline
     * should cover.
     */
    private void drawRun(Canvas canvas, TextRenderer helper, ParagraphLayout line, int runIndex, float zoom, float runLeft, float baselineY, int overrideColor) {
        TextRun run = line.runs.get(runIndex);
        TextStyle style = run.span;
        boolean emptyDelegate = style.isDelegateEmpty();
        // Runs with an empty delegate use the metrics stored by addRun; other runs are measured
        // again through the renderer.
        float asc = run.getLeftEdge();
        float desc = run.getRightEdge();
        if (!emptyDelegate) {
            helper.applyRun(style, style.fontSize);
            asc = helper.getAscent();
            desc = helper.getDescent();
        }

        float stride;
        // A subscript run shrinks to 0.65 and moves its baseline down by the space freed below it.
        if (emptyDelegate && style.isSubscript()) {
            stride = desc * 0.65F;
            baselineY += (run.getRightEdge() - stride) * zoom;
            asc *= 0.65F;
            desc = stride;
        } else if (emptyDelegate && style.isSuperscript() && style.underline == AnimationTypes.UnderlineStyle._dus_words) {
            stride = asc * 0.65F;
            baselineY += (run.getLeftEdge() - stride) * zoom;
            asc = stride;
            desc *= 0.65F;
        } else {
            // Widen the metrics over the neighbouring runs up to the next subscript run
            boolean standardHeight = !style.isSuperscript();

            TextRun r;
            for(int i = runIndex - 1; i >= 0; --i) {
                r = line.runs.get(i);
                if (r.span.isDelegateEmpty()) {
                    if (r.span.isSubscript()) {
                        break;
                    }

                    if (!r.span.isSuperscript()) {
                        standardHeight = true;
                    }

                    asc = Math.min(asc, r.getLeftEdge());
                    desc = Math.max(desc, r.getRightEdge());
                } else {
                    standardHeight = true;
                    // Measuring a neighbour leaves the renderer set to that neighbour's font.
                    helper.applyRun(r.span, r.span.fontSize);
                    asc = Math.min(asc, helper.getAscent());
                    desc = Math.max(desc, helper.getDescent());
                }
            }

            int size = line.runs.size();

            for(int i = runIndex + 1; i < size; ++i) {
                r = line.runs.get(i);
                if (r.span.isDelegateEmpty()) {
                    if (r.span.isSubscript()) {
                        break;
                    }

                    if (!r.span.isSuperscript()) {
                        standardHeight = true;
                    }

                    asc = Math.min(asc, r.getLeftEdge());
                    desc = Math.max(desc, r.getRightEdge());
                } else {
                    standardHeight = true;
                    helper.applyRun(r.span, r.span.fontSize);
                    asc = Math.min(asc, helper.getAscent());
                    desc = Math.max(desc, helper.getDescent());
                }
            }

            if (!standardHeight) {
                asc *= 0.65F;
                baselineY += (run.getLeftEdge() - asc) * zoom;
                desc *= 0.65F;
            }
        }

        helper.setColor(overrideColor);
        String measureText = null;
        // Word underlining needs the run's own text and the zoomed font so the renderer can find
        // the words; other styles pass null text.
        if (style.underline == AnimationTypes.UnderlineStyle._dus_words) {
            measureText = this.text.getText().substring(run.start, run.start + run.length);
            helper.applyRun(style, zoom * style.fontSize);
        }

        // asc and desc are scaled here, while runLeft and baselineY already arrive zoomed from
        // drawRunText.
        helper.drawUnderline(measureText, style.underline, run.getAdvance() * zoom, asc * zoom, desc * zoom, runLeft, baselineY, canvas);
    }

    private void drawShadow(Canvas canvas, TextRenderer helper, ParagraphLayout line, TextRun run, int runIndex, float runLeft, float top, float zoom) {
        TextStyle style = run.span;
        EffectTarget shadow = style.shadow;
        // The distance scales with font size over 72: a distance of 6 at 24 pt gives an offset of
        // 2. The direction is negated before cos and sin are taken.
        double distance = (float)(shadow.getDistance() * style.fontSize / 72.0);
        double angle = Math.toRadians(-shadow.getDirection());
        float dx = (float)(Math.cos(angle) * distance);
        float dy = (float)(distance * Math.sin(angle));
        float blur = (float)(shadow.getBlurRadius() / 3.0);
        int shadowColor = shadow.getColor().toArgb();
        // Each blurred copy gets a fifth of the shadow's alpha.
        int alpha = Color.alpha(shadowColor) / 5;
        if (blur != 0.0F && alpha != 0) {
            // Approximate the blur by drawing faded copies around the offset
            shadowColor = shadowColor & 16777215 | alpha << 24;
            // Offsets stay in layout units because drawRunText applies zoom; showMarks is false,
            // so shadow copies never draw the tab arrow.
            this.drawRunText(canvas, helper, line, run, runIndex, runLeft + dx, top + dy, zoom, shadowColor, false);
            this.drawRunText(canvas, helper, line, run, runIndex, runLeft + dx, top + dy - blur, zoom, shadowColor, false);
            this.drawRunText(canvas, helper, line, run, runIndex, runLeft + dx, top + dy + blur, zoom, shadowColor, false);
            this.drawRunText(canvas, helper, line, run, runIndex, runLeft + dx - blur, top + dy, zoom, shadowColor, false);
            this.drawRunText(canvas, helper, line, run, runIndex, runLeft + dx + blur, top + dy, zoom, shadowColor, false);
        } else if (shadowColor != 0) {
            this.drawRunText(canvas, helper, line, run, runIndex, runLeft + dx, top + dy, zoom, shadowColor, false);
        }

    }

    private void drawRunText(Canvas canvas, TextRenderer helper, ParagraphLayout line, TextRun run, int runIndex, float runLeft, float baselineY, float zoom, int overrideColor, boolean showMarks) {
        TextStyle style = run.span;
        float adjustedBaseline = baselineY;
        // Example with a superscript left edge of -20: the baseline moves by -20 + 13 = -7 units,
        // lifting the smaller glyphs; subscripts move by 0.35 of the right edge instead.
        if (style.scriptStyle != AnimationTypes.ScriptStyle._dsss_normal) {
            float leftEdge = run.getLeftEdge();
            float right = run.getRightEdge();
            if (style.isSuperscript()) {
                adjustedBaseline = baselineY + leftEdge - leftEdge * 0.65F;
            } else {
                adjustedBaseline = baselineY + right - right * 0.65F;
            }
        }

        float scaledLeft = runLeft * zoom;
        float scaledTop = baselineY * zoom;
        float scaledBaseline = adjustedBaseline * zoom;
        // The underline is drawn first, on the unshifted baseline; its colour is the override if
        // one is given, then underlineColor, then textColor.
        if (style.underline != AnimationTypes.UnderlineStyle._dus_none) {
            int lineColor = style.underlineColor != 0 ? style.underlineColor : style.textColor;
            lineColor = overrideColor != 0 ? overrideColor : lineColor;
            this.drawRun(canvas, helper, line, runIndex, zoom, scaledLeft, scaledTop, lineColor);
        }

        int len = run.length;
        // run.text holds the whole source string, so the run's glyphs start at run.start inside
        // it.
        int adjustedPos = run.start;
        String textBlock = run.text;
        int adjustedColor = overrideColor == 0 ? style.textColor : overrideColor;
        // A single-character run holding a space or control character, or carrying a delegate,
        // draws no glyph of its own; tab runs draw their arrow and flag lines here, and a delegate
        // with text draws that text from index 0.
        if (len == 1 && (textBlock.charAt(adjustedPos) <= ' ' || style.runDelegate != null)) {
            len = 0;
            if (run.tab) {
                this.drawRunDecorations(line, run, runLeft, canvas, zoom, adjustedColor, showMarks);
            }

            if (style.runDelegate != null && style.runDelegate.hasText()) {
                textBlock = style.runDelegate.getText();
                len = textBlock.length();
                adjustedPos = 0;
            }
        }

        if (len > 0) {
            helper.setColor(adjustedColor);
            helper.applyRun(style, zoom * style.fontSize);
            // Gradients apply only when no override colour is given, so shadow passes stay flat;
            // the shader is removed after drawing so later runs on the same renderer do not
            // inherit it.
            if (style.gradient != null && overrideColor == 0) {
                Shader fillShader = createShader(zoom, helper, line, style.gradient, scaledBaseline);
                helper.setShader(fillShader);
            }

            if (run.reversed) {
                helper.drawSubstring(textBlock, adjustedPos, adjustedPos + len, scaledLeft, scaledBaseline, canvas);
            } else {
                helper.drawText(textBlock, adjustedPos, adjustedPos + len, scaledLeft, scaledBaseline, canvas);
            }

            if (style.gradient != null && overrideColor == 0) {
                helper.setShader((Shader)null);
            }
        }

        // Strikethrough goes over the glyphs, using the shifted baseline and the text colour.
        if (style.strikethrough > 0) {
            drawStrikethrough(canvas, run, style, zoom, scaledLeft, scaledBaseline, adjustedColor);
        }

    }

    private void drawLineBreakMarker(Canvas canvas, TextRenderer helper, TextRun run, float runLeft, float top, float zoom) {
        // Arrow direction follows the run's direction, and carriage returns use a pilcrow instead
        // of an arrow.
        String marker = run.reversed ? "\u21b3" : "\u21b2";
        if (run.isCarriageReturn()) {
            marker = "\u00b6";
        }

        helper.applyRun(run.span, zoom * run.span.fontSize);
        helper.setColor(-9456421);
        float x = 0.0F;
        // For reversed runs the marker's right edge is placed at runLeft plus the run's advance by
        // subtracting the marker's measured width.
        if (run.reversed) {
            x = helper.measureText(marker);
            runLeft += run.getAdvance();
        }

        helper.drawText(marker, 0, 1, zoom * runLeft - x, top * zoom, canvas);
    }

    public static void collectRects(TextFlow flow, Range range, ArrayList<OffsetPoint> collect) {
        collectRects(flow, range, collect, false);
    }

    public static void collectRects(TextFlow flow, Range range, ArrayList<OffsetPoint> output, boolean includeOverflow) {
        output.clear();
        int size = flow.lines.size();
        ExtRectF f = flow.bounds;

        for(int i = 0; i < size; ++i) {
            if (i >= range.start && i < range.start + range.length) {
                ParagraphLayout line = flow.lines.get(i);
                // Unless overflow is included, a child segment reports the position of its parent
                // line.
                if (line.isChild() && !includeOverflow) {
                    line = flow.findPreviousLine(line);
                }

                // Example: a frame at left 30, top 50 inside bounds at left 10, top 20 yields the
                // offset (20, 30).
                output.add(OffsetPoint.create(line.frame.left - f.left, line.frame.top - f.top));
            }
        }

    }

    private void drawRunDecorations(ParagraphLayout line, TextRun run, float runLeft, Canvas canvas, float zoom, int textColor, boolean showMarks) {
        if (showMarks) {
            // Tab arrow, pointing in the line's direction
            Paint tabPaint = GraphicsUtils.getStrokePaint(-9456421, zoom);
            // The arrow is drawn at frame.top plus half of getWidth; its shaft is 5 units long and
            // ends at center, which is the middle of the run's advance moved right by 2.5 units.
            float midpoint = (line.frame.top + line.getWidth() / 2.0F) * zoom;
            float center = (runLeft + (run.getAdvance() + (float)5) / 2.0F) * zoom;
            float left = center - (float)5 * zoom;
            float tailSize = 2.0F * zoom;
            Path path = GraphicsUtils.getScratchPath();
            path.moveTo(left, midpoint);
            path.lineTo(center, midpoint);
            // On rtl lines the head sits at the left end; its arms reach 1.5 units along the shaft
            // and 2 units above and below it.
            if (line.rtl) {
                path.moveTo(left + 0.3F * (float)5 * zoom, midpoint - tailSize);
                path.lineTo(left, midpoint);
                path.lineTo(left + 0.3F * (float)5 * zoom, midpoint + tailSize);
            } else {
                path.moveTo(center - 0.3F * (float)5 * zoom, midpoint - tailSize);
                path.lineTo(center, midpoint);
                path.lineTo(center - 0.3F * (float)5 * zoom, midpoint + tailSize);
            }

            canvas.drawPath(path, tabPaint);
        }

        // Flag 1 draws a dotted line at the baseline (top minus minX), 2 a dashed line at half of
        // getWidth below the top, 3 a solid line at getWidth below the top, and any other non-zero
        // value a solid line at the frame top.
        if (run.flags != 0) {
            Paint decoration = GraphicsUtils.getStrokePaint(textColor, zoom);
            float vOffset = line.frame.top;
            switch(run.flags) {
                case 1:
                    vOffset += -line.minX;
                    decoration.setPathEffect(new DashPathEffect(new float[]{1.0F * zoom, 2.0F * zoom}, 0.0F));
                    break;
                case 2:
                    vOffset += line.getWidth() / 2.0F;
                    decoration.setPathEffect(new DashPathEffect(new float[]{3.0F * zoom, 2.0F * zoom}, 0.0F));
                    break;
                case 3:
                    vOffset += line.getWidth();
            }

            float yLine = vOffset * zoom;
            // The line is inset 2 units from each end of the run.
            float xStart = 2.0F;
            Path p = GraphicsUtils.getScratchPath();
            GraphicsUtils.moveTo(p, (runLeft + xStart) * zoom, yLine);
            GraphicsUtils.lineTo(p, (runLeft + run.getAdvance() - xStart) * zoom, yLine);
            canvas.drawPath(p, decoration);
            // The dash pattern is cleared so it does not stay on the paint object.
            decoration.setPathEffect(null);
        }

    }

    private boolean canJustify(ParagraphFormat pf) {
        // layout merges adjacent runs only when this returns true, so runs on justified lines stay
        // separate.
        return pf == null || pf.alignment != ParagraphFormat.Alignment._ta_justified;
    }

    private boolean intersectsExclusion(BoundedRect line) {
        // exclusions must be non-null here; the check returns true at the first exclusion that
        // overlaps the line.
        int size = this.exclusions.size();

        for(int i = 0; i < size; ++i) {
            BoundedRect excl = this.exclusions.get(i);
            if (BoundedRect.intersects(excl, line)) {
                return true;
            }
        }

        return false;
    }

    private void finishLines() {
        int size = this.lines.size();

        for(int i = 0; i < size; ++i) {
            ParagraphLayout line = this.lines.get(i);
            // Each line gets its final layout from the paragraph format at its first character,
            // and only the last list entry is flagged as the last line, which is why this pass
            // runs once every line is placed.
            line.layout(this.text.markerAt(line.range.start), i == size - 1);
        }

    }

    public ArrayList<BoundedRect> getExclusions() {
        return this.exclusions;
    }

    public StyledText getText() {
        return this.text;
    }

    public void draw(Canvas canvas, float zoom, boolean showMarks) {
        TextRenderer helper = GraphicsUtils.getHelper();
        int size = this.lines.size();

        for(int i = 0; i < size; ++i) {
            ParagraphLayout line = this.lines.get(i);
            float runLeft = line.frame.left;
            // Baseline of the line in layout units: the frame top minus minX.
            float baselineAdjust = line.frame.top - line.minX;
            int runSize = line.runs.size();

            float runWidth;
            for(int j = 0; j < runSize; ++j) {
                TextRun run = line.runs.get(j);
                runWidth = run.getAdvance();
                // Only runs with a positive advance are painted and move runLeft; zero-width runs
                // such as breaks can only produce a marker.
                if (runWidth > 0.0F) {
                    TextStyle style = run.span;
                    // The highlight fills the run's width over the full line height and is painted
                    // before the shadow and text so it sits underneath them.
                    if (Color.alpha(style.textHighlight) != 0) {
                        Paint runPaint = GraphicsUtils.getSolidPaint(style.textHighlight);
                        canvas.drawRect(runLeft * zoom, line.frame.top * zoom, (runLeft + runWidth) * zoom, line.frame.bottom * zoom, runPaint);
                    }

                    if (run.span.shadow != null) {
                        this.drawShadow(canvas, helper, line, run, j, runLeft, baselineAdjust, zoom);
                    }

                    this.drawRunText(canvas, helper, line, run, j, runLeft, baselineAdjust, zoom, 0, showMarks);
                    runLeft += runWidth;
                } else if (showMarks && run.isLineBreak() && i + 1 < size) {
                    this.drawLineBreakMarker(canvas, helper, run, runLeft, baselineAdjust, zoom);
                }
            }
        }

    }

    public void appendText(StyledText srcText) {
        String txt = srcText.getText();
        int size = txt.length();
        if (size > 0) {
            TextStyle currentStyle = new TextStyle();
            // currentStyle starts from the source's initial state and changes as toggles are
            // applied along the string.
            srcText.copyStateTo(currentStyle);
            BreakIterator breaker = GraphicsUtils.getLineBreaker();
            breaker.setText(txt);
            int nextBreak = breaker.first();
            ArrayList<Toggle> toggles = srcText.toggles;
            int toggleSize = srcText.toggles.size();
            int nextToggleOffset = 0;
            ParagraphFormat pf = srcText.markerAt(0);
            // The bidi base direction is right-to-left (1) when the first paragraph has
            // justifyLastLine set, and left-to-right (0) otherwise.
            Bidi bidi = new Bidi(txt, pf != null && pf.justifyLastLine ? 1 : 0);
            int bidiRunIndex = -1;
            int runLimit = 0;
            boolean bidiReversed = false;
            int runStart = 0;
            int pos = 0;
            int toggleIndex = 0;

            while(pos < size) {
                // Example "ab cd" with breaks at 3 and 5 gives three runs: "ab", ending at the
                // space; " " on its own; and "cd", ending at the break. All three are marked to
                // finish a break.
                if (pos == nextBreak) {
                    nextBreak = breaker.next();
                }

                // Apply all style toggles up to the current position
                if (pos == nextToggleOffset) {
                    // Toggles are applied in list order until one lies beyond pos; that one's
                    // position becomes the next stop, or size once the list runs out.
                    while(true) {
                        if (toggleIndex >= toggleSize) {
                            nextToggleOffset = size;
                            break;
                        }

                        Toggle toggle = toggles.get(toggleIndex);
                        if (toggle.position > pos) {
                            nextToggleOffset = toggle.position;
                            break;
                        }

                        currentStyle.applyToggle(toggle);
                        ++toggleIndex;
                    }
                }

                // An odd bidi level marks a right-to-left run.
                if (pos == runLimit) {
                    ++bidiRunIndex;
                    runLimit = bidi.getRunLimit(bidiRunIndex);
                    bidiReversed = (bidi.getRunLevel(bidiRunIndex) & 1) != 0;
                }

                boolean finishBreak = false;

                // A run ends at the next line break, toggle or bidi run edge, or at the first
                // space, control character or U+2028 line separator.
                while(pos < nextBreak && pos < nextToggleOffset && pos < runLimit) {
                    char ch = txt.charAt(pos);
                    if (ch > ' ' && ch != '\u2028') {
                        ++pos;
                        continue;
                    }

                    // Such a character at the start of a run becomes a one-character run, which
                    // then always finishes a break.
                    if (pos == runStart) {
                        ++pos;
                    }

                    finishBreak = true;
                    break;
                }

                if (pos > runStart) {
                    // A run that reaches a line-break chance also finishes a break.
                    if (pos == nextBreak) {
                        finishBreak = true;
                    }

                    // Each run is given currentStyle.copy(), because currentStyle keeps changing
                    // as later toggles are applied.
                    this.addRun(txt, runStart, pos, currentStyle.copy(), finishBreak, bidiReversed, bidiRunIndex);
                    runStart = pos;
                }
            }
        }
    }

    /**
     * The paraLine must have at least one run. The font size of the last run is used, with -minX
     * as the size when that is 0. The mark is drawn after the content, or, on rtl lines, to the
     * left of the line start, moved left by its width. The last paragraph of a table cell
     * (cellEnd) gets the end-of-cell mark instead of the pilcrow.
     */
    public void drawParagraphMark(ParagraphLayout paraLine, float zoom, boolean cellEnd, Canvas canvas) {
        String marker = cellEnd ? "\u00a4" : "\u00b6";
        ArrayList<TextRun> paraLineRuns = paraLine.getRuns();
        TextRun last = paraLineRuns.get(paraLineRuns.size() - 1);
        float markerSize = last.span.fontSize;
        if (markerSize == 0.0F) {
            markerSize = -paraLine.getMinX();
        }

        TextRenderer helper = GraphicsUtils.getHelper();
        helper.setRunFont(last.span, zoom * markerSize);
        helper.setColor(-9456421);
        float lineEdge = 0.0F;
        if (!paraLine.rtl) {
            lineEdge = paraLine.getContentWidth();
        }

        float x = paraLine.getLeft() + lineEdge;
        // Baseline of the line, computed the same way as in draw.
        float y = paraLine.getTop() - paraLine.getMinX();
        float iconAdjust = 0.0F;
        if (paraLine.rtl) {
            iconAdjust = helper.measureText(marker);
        }

        helper.drawText(marker, 0, 1, x * zoom - iconAdjust, y * zoom, canvas);
    }

    protected void addRun(String text, int start, int end, TextStyle style, boolean breakAfter, boolean reversed, int bidiLevel) {
        int length = end - start;
        TextRun newRun = new TextRun(start, length, text, breakAfter, style, reversed, bidiLevel);
        TextRenderer helper = GraphicsUtils.getHelper();
        helper.setRunFont(style, style.fontSize);
        // The base font's ascent and descent are stored as the run's left and right edges, before
        // any script or small-caps adjustment.
        newRun.setLeftEdge(helper.getAscent());
        newRun.setRightEdge(helper.getDescent());
        if (style.runDelegate == null) {
            if (style.scriptStyle != AnimationTypes.ScriptStyle._dsss_normal || style.smallCaps) {
                // Script and small-caps runs apply the adjusted font so the measured width matches
                // what is drawn.
                helper.applyRun(style, style.fontSize);
            }

            boolean measure = true;
            if (breakAfter) {
                // Only the run's first character is checked; break runs that start with a carriage
                // return or U+2028 are not measured.
                char lastChar = text.charAt(start);
                if (lastChar == '\r' || lastChar == '\u2028') {
                    measure = false;
                }
            }

            if (measure) {
                float w = helper.measureText(text, start, end);
                newRun.setAdvance(w);
            }
        } else {
            // Delegate runs take no width.
            newRun.setAdvance(0.0F);
        }

        this.runs.add(newRun);
    }

    public void setExclusions(ArrayList<BoundedRect> exclusions) {
        if (this.exclusions == null) {
            // The first call keeps the caller's list itself, and later calls append to that same
            // list.
            this.exclusions = exclusions;
        } else {
            this.exclusions.addAll(exclusions);
        }

    }

    public StyledText getTextSource() {
        return this.text;
    }

    public int layout() {
        this.cursorY = this.bounds.top;
        ParagraphFormat pf = null;
        int iStartRun = 0;
        int numLines = 0;

        while(this.cursorY < this.bounds.bottom && iStartRun < this.runs.size()) {
            // A new paragraph starts at the first run or after a carriage-return run; pf is then
            // kept for every later line of that paragraph.
            boolean paraStart = iStartRun == 0 || this.runs.get(iStartRun - 1).isCarriageReturn();
            if (paraStart) {
                pf = this.text.markerAt(this.runs.get(iStartRun).start);
            }

            BoundedRect loc = this.computeLineBounds(this.cursorY, paraStart, pf);
            ParagraphLayout line = this.createLine(loc, this.runs, iStartRun, true);
            float lineHeight = line.frame.height();
            float advance;
            // Example: bounds 0 to 100 with 30-unit lines place lines at 0, 30 and 60; at 90 the
            // line does not fit, the cursor moves to 120 and the loop ends, returning 3.
            if (this.cursorY + lineHeight <= this.bounds.bottom) {
                if (this.intersectsExclusion(line.frame)) {
                    advance = 0.0F;
                    // Split the line into the segments left free by the exclusions
                    RectUtils.subtractRects(this.segments, line.frame, this.exclusions);
                    // The parent line and each child share the row, so the cursor advances by the
                    // tallest of them.
                    int size = this.segments.size();
                    if (size > 0) {
                        // On rtl lines the segments are filled right to left.
                        if (line.rtl) {
                            GraphicsUtils.reverseList(this.segments);
                        }

                        boolean linePushed = false;
                        ParagraphLayout splitted = null;

                        for(int i = 0; i < size; ++i) {
                            BoundedRect segment = this.segments.get(i);
                            // Only the last segment, and only when no earlier segment took text,
                            // is filled as the final segment.
                            boolean lastSegment = splitted == null && i == size - 1;
                            ParagraphLayout subline = this.createLine(segment, this.runs, iStartRun, lastSegment);
                            // A segment that takes no runs is dropped; if the row ends with
                            // nothing placed, the cursor moves a full line height past the
                            // obstacle.
                            if (subline.range.length > 0) {
                                if (splitted == null) {
                                    splitted = subline;
                                } else {
                                    splitted.addChild(subline);
                                }

                                iStartRun += subline.runs.size();
                                if (this.canJustify(pf)) {
                                    subline.mergeAdjacentRuns();
                                }

                                advance = GraphicsUtils.maxFloat(advance, subline.frame.height());
                                this.lines.add(subline);
                                linePushed = true;
                            } else if (!linePushed && i == size - 1) {
                                this.cursorY += lineHeight;
                            }
                        }

                        if (splitted != null) {
                            // A split row counts as one line no matter how many children it has.
                            ++numLines;
                        }
                    } else {
                        // The exclusions cover the whole line, so the row is skipped.
                        this.cursorY += lineHeight;
                    }
                } else {
                    iStartRun += line.runs.size();
                    if (this.canJustify(pf)) {
                        line.mergeAdjacentRuns();
                    }

                    this.lines.add(line);
                    ++numLines;
                    advance = lineHeight;
                }
            } else {
                // A line that does not fit moves the cursor below bounds, which ends the loop.
                advance = lineHeight;
            }

            this.cursorY += advance;
        }

        this.finishLines();
        // The runs are used up, so calling layout again without appendText adds no lines.
        this.runs.clear();
        return numLines;
    }

    /**
     * Lays out the lines (see layout()).
     */
    public int computeLines() {
        return layout();
    }

    /**
     * The text range that fitted into the lines (see getVisibleRange()).
     */
    public Range getFittedRange() {
        return getVisibleRange();
    }

    public Range getVisibleRange() {
        Range visibleRange = null;
        // The range runs from 0 to the end of the last line's text, which may belong to a child
        // line; with no lines it is (-1, 0).
        ParagraphLayout lastLine = GraphicsUtils.peekLast(this.lines);
        if (lastLine != null) {
            visibleRange = Range.create(0, lastLine.range.start + lastLine.range.length);
        } else {
            visibleRange = Range.create(-1, 0);
        }

        return visibleRange;
    }
}
