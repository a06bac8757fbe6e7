/*
 * Tests whether a cell meets an IconSetRule2 condition. It evaluates the condition with positions
 * taken relative to the top-left corner of the rule's data ranges. Without a condition, no cell
 * matches.
 */
package com.valroro.o2.formula;

import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;

class IconSetRenderer extends RuleEvaluator {
    protected EvalContext area;
    protected int minX;
    protected int minY;

    {
        area = null;
        minX = 0;
        minY = 0;
    } 

    public IconSetRenderer(IconSetRule2 owner) {
        super(owner);
        area = null;
        minX = 0;
        minY = 0;
    }

    @Override
    public boolean matches(SheetModel sheet, int x, int y) {
        IconSetRule2 rule = (IconSetRule2)getOwner();
        NodeList cells = rule.getDataValues();

        // The origin and EvalContext are computed on the first call and reused until dispose, so
        // later changes to the data ranges do not move the origin. Regions at (3,5) and (2,7) give
        // origin (2,5), and cell (4,6) is then evaluated at offset (2,1).
        if (area == null) {
            boolean state = false;
            int count = ArchiveCodec.countItems(cells);
            for (int i = 0; i < count; ++i) {
                RangeRef region = (RangeRef)ArchiveCodec.itemAt2(cells, i);
                if (region == null) 
                    continue;
                if (!state) {
                    minX = region.getLeft();
                    minY = region.getTop();
                    state = true;
                } else {
                    int left = region.getLeft();
                    int top = region.getTop();
                    if (minX > left) 
                        minX = left;
                    if (minY > top)
                        minY = top;
                }
            }
            area = new EvalContext(sheet, x - minX, y - minY, minX, minY);
        } else {
            area.col = (x - minX);
            area.row = (y - minY);
        }

        Expression condition = rule.getCondition();
        if (condition != null) {
            // The cache is cleared for each cell so that a result from the previous position is
            // not reused. Only a BooleanFormat carrying true counts as a match.
            condition.clearCache();
            CopyableValue out = condition.resolveRefs(area, cells, null);
            Expression scalar = WorksheetFunctions.dereference(out, area);
            boolean result = false;
            if (scalar instanceof BooleanFormat)
                result = ((BooleanFormat)scalar).getFlag();
            if (out != null)
                out.release();
            return result;
        } else
            return false;
    }

    @Override
    public void dispose() {
        if (area != null) {
            area.release();
            area = null;
        }
    }
}
