/*
 * Holds the borders of one cell format: left, right, top, bottom, diagonal, horizontal and
 * vertical, plus the diagonalUp and diagonalDown flags. evaluate fills them from evalCache by
 * reading its two attributes and wrapping each named child element in a CellBorder that keeps that
 * element. The getters call ensureEvaluated before reading a field, and the diagonal setters write
 * to evalCache as soon as they run. A second constructor builds the four outer sides from a
 * BorderImport instead of a node. matches compares two sets side by side, and releaseEval frees
 * and clears every side wrapper.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.Constants.TriState;

//| All of the individual borders in a Cell.
//| Each CellBorder object contains a pointer to the underlying element in the DOM,
//| So as long as changes are made and applied immediately the underlying XML document
//| is updated.
class Borders extends FieldCondition
{
    /**
     * reset runs after the super constructor, so every side and both diagonal flags start unset.
     */
    public Borders(ElementNode node) {super(node); reset();}

    /**
     * Maps an index to one side: 1 left, 2 bottom, 3 right, 4 diagonal, 5 vertical, 6 horizontal.
     * 0 and any other value, negatives included, fall through to top, so getBorderByIndex(9,
     * false) behaves like getTop(false). allowEmpty is passed on unchanged.
     */
    public CellBorder getBorderByIndex(int index, boolean allowEmpty)
    {
        CellBorder result = null;
        switch (index)
        {
        case 1:
            result = getLeft(allowEmpty);
            break;
        case 2:
            result = getBottom(allowEmpty);
            break;
        case 3:
            result = getRight(allowEmpty);
            break;
        case 4:
            result = getDiagonal(allowEmpty);
            break;
        case 5:
            result = getVertical(allowEmpty);
            break;
        case 6:
            result = getHorizontal(allowEmpty);
            break;
        default:
            result = getTop(allowEmpty);
            break;
        }

        return result;

    }

    /**
     * Builds borders from imported data with no DOM node. Only top, bottom, right and left are
     * taken from bi, and each is wrapped in a new CellBorder only when bi supplies one. Diagonal,
     * horizontal and vertical stay null after reset.
     */
    public Borders(BorderImport bi, boolean inactive) // for imported border
    {
        reset();
        CellSignature top;
        CellSignature bottom;
        CellSignature right;
        CellSignature left;

        top = bi.getTop();
        if (top != null)
            this.top = new CellBorder(top);
        bottom = bi.getBottom();
        if (bottom != null)
            this.bottom = new CellBorder(bottom);
        right = bi.getRight();
        if (right != null)
            this.right = new CellBorder(right);
        left = bi.getLeft();
        if (left != null)
            this.left = new CellBorder(left);
    }

    // evaluate border settins...
    public CellBorder getLeft(boolean allowEmpty)
    {
        ensureEvaluated();
        // The rule shared by all seven side getters: with allowEmpty true the field is returned as
        // it is, even when null. Otherwise a side counts only if its element has at least one
        // attribute or child, so an element with neither, such as an empty left element, yields
        // null.
        if ((allowEmpty) || ((left != null) && ((left.element.getAttributeCount() != 0) || (left.element.getChildCount() != 0))))
            return left;
        return null;
    }
    public CellBorder getRight(boolean allowEmpty)
    {
        ensureEvaluated();
        if ((allowEmpty) || ((right != null) && ((right.element.getAttributeCount() != 0) || (right.element.getChildCount() != 0))))
            return right;
        return null;
    }
    public CellBorder getTop(boolean allowEmpty)
    {
        ensureEvaluated();
        if ((allowEmpty) || ((top != null) && ((top.element.getAttributeCount() != 0) || (top.element.getChildCount() != 0))))
            return top;
        return null;
    }
    public CellBorder getBottom(boolean allowEmpty)
    {
        ensureEvaluated();
        if ((allowEmpty) || ((bottom != null) && ((bottom.element.getAttributeCount() != 0) || (bottom.element.getChildCount() != 0))))
            return bottom;
        return null;
    }
    public CellBorder getDiagonal(boolean allowEmpty)
    {
        ensureEvaluated();
        if ((allowEmpty) || ((diagonal != null) && ((diagonal.element.getAttributeCount() != 0) || (diagonal.element.getChildCount() != 0))))
            return diagonal;
        return null;
    }
    public CellBorder getHorizontal(boolean allowEmpty)
    {
        ensureEvaluated();
        if ((allowEmpty) || ((horizontal != null) && ((horizontal.element.getAttributeCount() != 0) || (horizontal.element.getChildCount() != 0))))
            return horizontal;
        return null;
    }
    public CellBorder getVertical(boolean allowEmpty)
    {
        ensureEvaluated();
        if ((allowEmpty) || ((vertical != null) && ((vertical.element.getAttributeCount() != 0) || (vertical.element.getChildCount() != 0))))
            return vertical;
        return null;
    }
    // diagonalUp / diagonalDown attributes

    public void setDiagonalUp(TriState val)
    {
        ensureEvaluated();
        diagonalUp = val;

        // _invalid_bool means unset, so the attribute is given a null value instead of a boolean.
        // _true writes true, and every other state, such as _false, writes false. The field is
        // updated before evalCache, so getDiagonalUp reports the new state.
        if (TriState._invalid_bool == diagonalUp)
            evalCache.setAttribute("diagonalUp", (MutableString) null);
        else
        {
            boolean bvalue = (val ==  TriState._true);
            AttributeUtil.setBooleanAttribute(evalCache,"diagonalUp", bvalue);
        }
    }
    public TriState getDiagonalUp() {ensureEvaluated(); return diagonalUp;}

    public void setDiagonalDown(TriState val)
    {
        ensureEvaluated();
        diagonalDown = val;

        // Same rule as setDiagonalUp, applied to the diagonalDown attribute and field.
        if (TriState._invalid_bool == diagonalDown)
            evalCache.setAttribute("diagonalDown", (MutableString) null);
        else
        {
            boolean bvalue = (val ==  TriState._true);
            AttributeUtil.setBooleanAttribute(evalCache,"diagonalDown", bvalue);
        }
    }
    public TriState getDiagonalDown() {ensureEvaluated(); return diagonalDown;}

    /**
     * _invalid_bool marks a flag that holds no value. evaluate overwrites both flags from the
     * attributes.
     */
    public TriState diagonalUp = TriState._invalid_bool;
    public TriState diagonalDown = TriState._invalid_bool;
    /**
     * Each side stays null until evaluate finds a child element with that name or the import
     * constructor supplies it.
     */
    public CellBorder left = null;
    public CellBorder right = null;
    public CellBorder top = null;
    public CellBorder bottom = null;
    public CellBorder diagonal = null;
    public CellBorder horizontal = null;
    public CellBorder vertical = null;

    /**
     * Compares in the order left, right, top, bottom, diagonal, horizontal, vertical. The other
     * set is read with allowEmpty true, so empty sides still take part. When only one side of a
     * pair is non-null, equalsBorder is called on that one with the other as the argument. If b is
     * null, every side of the other set is treated as null.
     */
    public boolean matches(Borders b)
    {
        boolean matchLeft = true;
        boolean matchRight = true;
        boolean matchTop = true;
        boolean matchBottom = true;
        boolean matchDiagonal = true;
        boolean matchHorizontal = true;
        boolean matchVertical = true;

        ensureEvaluated();

        CellBorder left2 = null;
        CellBorder right2 = null;
        CellBorder top2 = null;
        CellBorder bottom2 = null;
        CellBorder diagonal2 = null;
        CellBorder horizontal2 = null;
        CellBorder vertical2 = null;

        if (b != null)
        {
            left2 = b.getLeft(true);
            right2 = b.getRight(true);
            top2 = b.getTop(true);
            bottom2 = b.getBottom(true);
            diagonal2 = b.getDiagonal(true);
            horizontal2 = b.getHorizontal(true);
            vertical2 = b.getVertical(true);
        }

        if (left != null)
            matchLeft = left.equalsBorder(left2);
        else if (left2 != null)
            matchLeft = left2.equalsBorder(left);

        // Each later side is checked only if the one before it matched. A left mismatch leaves
        // matchRight through matchVertical at true without calling equalsBorder, and the final
        // conjunction still returns false because matchLeft is false.
        if (matchLeft)
        {
            if (right != null)
                matchRight = right.equalsBorder(right2);
            else if (right2 != null)
                matchRight = right2.equalsBorder(right);
        }
        if (matchRight)
        {
            if (top != null)
                matchTop = top.equalsBorder(top2);
            else if (top2 != null)
                matchTop = top2.equalsBorder(top);
        }
        if (matchTop)
        {
            if (bottom != null)
                matchBottom = bottom.equalsBorder(bottom2);
            else if (bottom2 != null)
                matchBottom = bottom2.equalsBorder(bottom);
        }
        if (matchBottom)
        {
            if (diagonal != null)
                matchDiagonal = diagonal.equalsBorder(diagonal2);
            else if (diagonal2 != null)
                matchDiagonal = diagonal2.equalsBorder(diagonal);
        }
        if (matchDiagonal)
        {
            if (horizontal != null)
                matchHorizontal = horizontal.equalsBorder(horizontal2);
            else if (horizontal2 != null)
                matchHorizontal = horizontal2.equalsBorder(horizontal);
        }
        if (matchHorizontal)
        {
            if (vertical != null)
                matchVertical = vertical.equalsBorder(vertical2);
            else if (vertical2 != null)
                matchVertical = vertical2.equalsBorder(vertical);
        }
        return matchLeft && matchRight && matchTop && matchBottom && matchHorizontal && matchDiagonal && matchVertical;
    }

    @Override
    public void releaseEval()
    {
        // Each wrapper is released and its field set to null, so the getters return null until
        // evaluate builds it again. diagonalUp and diagonalDown are not changed here.
        if (top != null)
        {
            top.release();
            top = null;
        }
        if (right != null)
        {
            right.release();
            right = null;
        }
        if (bottom != null)
        {
            bottom.release();
            bottom = null;
        }
        if (left != null)
        {
            left.release();
            left = null;
        }
        if (diagonal != null)
        {
            diagonal.release();
            diagonal = null;
        }
        if (horizontal != null)
        {
            horizontal.release();
            horizontal = null;
        }
        if (vertical != null)
        {
            vertical.release();
            vertical = null;
        }
    }

    @Override
    public void evaluate()
    {

        // Both flags are read from evalCache's attributes before the child elements are scanned.
        diagonalUp=AttributeUtil.readTriState(evalCache,"diagonalUp");
        diagonalDown=AttributeUtil.readTriState(evalCache,"diagonalDown");

        ArrayValue children = evalCache.getChildren();
        int count = ArchiveCodec.countItems(children);

        // Children are matched by element name, and any other name is skipped. If the same name
        // appears twice, the later element's wrapper replaces the earlier one in the field.
        for (int i=0; i<count; i++)
        {
            Element node = (Element) ArchiveCodec.itemAt2(children, i);
            if (node.equalsName("left"))
            {
                left = new CellBorder();
                // element is assigned before load is called, so the wrapper is tied to this DOM
                // child when it loads.
                left.element = node;
                left.load();
            }
            else if (node.equalsName("right"))
            {
                right = new CellBorder();
                right.element = node;
                right.load();
            }
            else if (node.equalsName("top"))
            {
                top= new CellBorder();
                top.element = node;
                top.load();
            }
            else if (node.equalsName("bottom"))
            {
                bottom = new CellBorder();
                bottom.element = node;
                bottom.load();
            }
            else if (node.equalsName("diagonal"))
            {
                diagonal= new CellBorder();
                diagonal.element = node;
                diagonal.load();
            }
            else if (node.equalsName("vertical"))
            {
                vertical= new CellBorder();
                vertical.element = node;
                vertical.load();
            }
            else if (node.equalsName("horizontal"))
            {
                horizontal = new CellBorder();
                horizontal.element = node;
                horizontal.load();
            }
        }
    }

    /**
     * Restores the unset state: both flags go to _invalid_bool and all seven sides to null.
     * Existing wrappers are dropped without being released; releaseEval is the method that
     * releases them.
     */
    public void reset()
    {
        diagonalUp =  TriState._invalid_bool;
        diagonalDown =  TriState._invalid_bool;
        left = null;
        right = null;
        top = null;
        bottom = null;
        diagonal = null;
        horizontal = null;
        vertical = null;
    }
}
