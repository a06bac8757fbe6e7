/*
 * Shows a shape's single line of text stretched to fill its frame. bindShape reads the text and
 * character style from the margin item that getMarginItem(false) returns, then measures the text
 * at size 100. drawBackground redraws it at that size, scaled so the measured width and the
 * ascent-to-descent height match the frame.
 */
package com.valroro.notes;

import android.content.Context;
import android.graphics.Canvas;

import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.layout.TextRenderer;
import com.valroro.o2.formula.CharacterProps;
import com.valroro.o2.formula.DocumentEditor3;
import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.MarginItem;
import com.valroro.o2.formula.RoundRect;
import com.valroro.o2.formula.TextParagraph;

public class FormattedTextView extends TextShapeView {
    private int textColor;
    private String fontFamily;

    @Override
    public boolean isSpecialStyle() {
        return false;
    }

    private boolean italic;
    private String text;
    private boolean bold;
    private float textWidth;

    @Override
    public void bindShape(EngineObject shape) {
        super.bindShape(shape);
        RoundRect frame = (RoundRect) shape;
        TextParagraph paragraph = null;
        MarginItem block = frame.getMarginItem(false);
        if (block != null) {
            paragraph = block.getContent();
        }
        DocumentEditor3 para = null;
        if (paragraph != null) {
            para = paragraph.getEditor();
        }
        // Any missing link in the chain leaves text null, and drawBackground then draws nothing.
        text = null;
        if (para != null) {
            text = para.getText(true).toString();
            CharacterProps props = paragraph.getStyle().getCharacterProps();
            textColor = props.getTextColor();
            fontFamily = props.getFont().toString();
            italic = props.isItalic();
            bold = props.isBold();
            TextRenderer helper = GraphicsUtils.getHelper();
            helper.setFontStyle(fontFamily, italic, bold, 100.0f);
            textWidth = helper.measureText(text);
        }
    }

    public FormattedTextView(Context context) {
        super(context);
    }

    @Override
    void drawBackground(ExtRectF rect, Canvas canvas) {
        if (text != null) {
            TextRenderer helper = GraphicsUtils.getHelper();
            helper.setFontStyle(fontFamily, italic, bold, 100.0f);
            helper.setColor(textColor);
            // Example: text measured 400 wide, a 200 by 50 frame and 120 from ascent to descent
            // give sx 0.5 and sy about 0.42.
            float sx = rect.width() / this.textWidth;
            float sy = rect.height() / (helper.getDescent() - helper.getAscent());
            canvas.scale(sx, sy);
            // Placing the baseline at minus the ascent puts the text's top edge at y 0 of the
            // scaled canvas.
            helper.drawText(text, 0, text.length(), 0f, -helper.getAscent(), canvas);
        }
    }
}
