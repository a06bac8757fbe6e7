/*
 * Carries an enabled flag, true after construction, and empty hooks for line and run events;
 * isBreakAllowed decides by node type whether a break may fall at a node.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class SelectionFilter extends BaseValue
{
    public boolean enabled;

    public SelectionFilter()
    {
        enabled = false;
        enabled = true;
    }

    public void onLineStart(ShapeContainer2 shapecontainer2, int i)
    {
    }

    public void onRunEnd(LayoutNode2 layoutnode2, int i, int j, int k)
    {
    }

    public void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    public boolean isBreakAllowed(LayoutNode2 layoutnode2, int i, int j)
    {
        // Table rows, CellRecord3 and DocumentEditor3 nodes always allow a break. DataCell and
        // SectionPage nodes allow one only when i is below j - 1: i=3 with j=5 allows a break, but
        // i=4 with j=5 does not.
        return (layoutnode2 instanceof TableRow2) || (layoutnode2 instanceof CellRecord3) || ((layoutnode2 instanceof DataCell) && i < j - 1) || ((layoutnode2 instanceof SectionPage) && i < j - 1) || (layoutnode2 instanceof DocumentEditor3);
    }

    public void onRunStart(LayoutNode2 layoutnode2, int i, int j, int k)
    {
    }
}
