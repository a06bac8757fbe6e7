/*
 * Turns a cell's number into a color using its owning ColorScaleRule2. renderCell reads the cell
 * and takes up to three colors from the rule's scale. It then picks a two-stop blend between the
 * thresholds that the owner's applyRule last stored as maximum, midpoint and minimum.
 * interpolateColor does the per-channel arithmetic for that blend.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.datetime.ArchiveCodec;

class ColorScaleRenderer extends CfRuleEvaluator {
    public ColorScaleRenderer(ColorScaleRule2 owner) {
        super(owner);
    }

    /**
     * Clamps value into the range, then blends each of the four bytes independently. With range
     * 0..10, value 5 and channels 0 and 200, the result is (5 * 0 + 5 * 200) / 10 = 100. When
     * minValue equals maxValue there is nothing to blend, and the result is minColor.
     */
    public int interpolateColor(double value, double minValue, double maxValue, 
                                int minColor, int maxColor) {
        if (value < minValue) 
            value = minValue;
        if (value > maxValue) 
            value = maxValue;
        // This check also guards the divisions by maxValue - minValue below.
        if (maxValue == minValue)
            return minColor;

        // Each channel is taken out as an unsigned 0..255 value and weighted by the value's
        // distance from the opposite end of the range.
        double field1 = ((maxValue - value) * (char)((minColor >>> 24) & 255) + 
                         (value - minValue) * (char)((maxColor >>> 24) & 255));
        double field2 = ((maxValue - value) * (char)((minColor >>> 16) & 255) + 
                          (value - minValue) * (char)((maxColor >>> 16) & 255));
        double field3 = ((maxValue - value) * (char)((minColor >>> 8) & 255) + 
                          (value - minValue) * (char)((maxColor >>> 8) & 255));
        double field4 = ((maxValue - value) * (char)(minColor & 255) + 
                          (value - minValue) * (char)(maxColor & 255));
        // Dividing by the range width gives the blended channel, which is rounded and masked to 8
        // bits before it is shifted back into place.
        int p1 = (((((int)MathUtil.round(field1 / (maxValue - minValue))) & 255) & 255) << 24);
        int p2 = (((((int)MathUtil.round(field2 / (maxValue - minValue))) & 255) & 255) << 16);
        int p3 = (((((int)MathUtil.round(field3 / (maxValue - minValue))) & 255) & 255) << 8);
        int p4 = (((int)MathUtil.round(field4 / (maxValue - minValue))) & 255);
        return p4 | p1 | p2 | p3;
    }

    public boolean renderCell(SheetModel sheet, int col, int row, 
                              ByteBuf buffer) {
        boolean result = false;
        
        EvalContext area = new EvalContext(sheet, col, row);
        ErrorState state = new ErrorState();
        FormulaCell3 item = sheet.getCell2(col, row);
        // Empty cells, non-number cells and numbers whose evaluation sets an error all leave
        // result false and write nothing to the buffer.
        if (item != null && item.getValueType() != CellType._ct_empty) {
            // Evaluate
            CellType tp = item.getValueType();
            NodeList parent = ArchiveCodec.getDefaultState();
            if (tp == CellType._ct_number) {
                double cellValue = item.evaluateNumber(state);
                if (!state.hasError()) {
                    // The owner stores the first threshold with setMaximum and the last with
                    // setMinimum, so getMaximum is passed as the start of each range. When the
                    // rule is not inverted, the blend runs from minColor to midColor, which are
                    // the first two colors. When it is inverted, values below the midpoint blend
                    // minColor to midColor and all other values blend midColor to maxColor.
                    // Example: thresholds 0 and 100, cell value 25, and one channel going from 0
                    // to 200 give 50.
                    ColorScaleRule2 rule = (ColorScaleRule2)getOwner();
                    // 0xFFFFFF00 is the fallback for any color the scale does not supply. With
                    // fewer than two color tokens all three colors keep it, and with exactly two
                    // tokens only maxColor does.
                    int minColor = 0xFFFFFF00;
                    int midColor = 0xFFFFFF00;
                    int maxColor = 0xFFFFFF00;

                    // Evaluate color range
                    NodeList tokens = rule.getScale().getRight();
                    if (ArchiveCodec.countItems(tokens) >= 2) {
                        minColor = 
                            sheet.changeListener.resolveColor(
                                (StyleColor)ArchiveCodec.itemAt2(tokens, 0), true);
                        midColor = 
                            sheet.changeListener.resolveColor(
                                (StyleColor)ArchiveCodec.itemAt2(tokens, 1), true);
                        if (ArchiveCodec.countItems(tokens) == 3) {
                            maxColor = 
                                sheet.changeListener.resolveColor(
                                    (StyleColor)ArchiveCodec.itemAt2(tokens, 2), true);
                        }
                    }

                    // Calculate current color
                    int cellColor = rule.isInverted() ? 
                        ((cellValue < rule.getMidpoint()) ? 
                            this.interpolateColor(cellValue, rule.getMaximum(),
                                                  rule.getMidpoint(), minColor, 
                                                  midColor) :
                            this.interpolateColor(cellValue, rule.getMidpoint(),
                                                  rule.getMinimum(), midColor,
                                                  maxColor)
                        ) :
                        this.interpolateColor(cellValue, rule.getMaximum(), 
                                              rule.getMinimum(), minColor, 
                                              midColor);

                    // A null buffer still gives true, so a caller can ask whether a color applies
                    // without receiving it.
                    if (buffer != null) {
                        buffer.write(cellColor);
                    }

                    result = true;
                } 
            }

            // Clean up
            ArchiveCodec.releaseChildren(parent);
            if (parent != null) 
                parent.release();
        }

        if (area != null) 
            area.release();
        if (state != null) 
            state.release();
        
        return result;
    }

    @Override
    public void dispose() {
    }
}
