/*
 * Layout node for one embedded object that counts as a single position in the text. It owns two
 * optional ListLevelState borders and references to a ContentNode and an ElementCursor, taking a
 * reference for each one it stores and releasing them all in dispose. When a border is present,
 * applyLayout adds a ContainerDecor to a list and applyAll applies or reverts one directly. In
 * both, topBorder is used only for HeaderFooterHolder instances and bottomBorder otherwise.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

public class ShapeContainer2 extends LayoutNode2
{
    public ShapeContainer2()
    {
        bottomBorder = null;
        topBorder = null;
        styleRef = null;
        frameRef = null;
    }

    public ListLevelState bottomBorder = null;
    public ListLevelState topBorder = null;

    public ContentNode styleRef = null;
    public ElementCursor frameRef = null;

    @Override
    public BaseValue getHost()
    {
        // Returns the style reference with an extra reference taken, so the caller must release
        // it. Returns null when there is none.
        ContentNode ref = getStyleRef();
        return ref == null ? null : ref.retain();
    }

    @Override
    public LayoutNode2 newInstance()
    {
        // Returns null here; ListItemHandler, for one, returns a new instance of its own type.
        return null;
    }

    @Override
    public void traverse(int i, int i1, int i2, SelectionFilter f)
    {
        // The whole container is reported to the filter as one line start at index i; the other
        // indexes are not used.
        f.onLineStart(this, i);
    }

    @Override
    public void applyLayout(NodeList i, TextRange range)
    {
        super.applyLayout(i, range);
        // Nothing is added unless a border exists and this node overlaps range.
        if ((topBorder != null || bottomBorder != null)
                && overlapsRange(range))
        {
            // The document (getStyle gives its content root, the DocumentEditor2 itself).
            DocumentEditor2 ih = (DocumentEditor2)getStyle();
            // Only a deleted run's placeholder (HeaderFooterHolder) carries a deletion (topBorder).
            if (topBorder != null && this instanceof HeaderFooterHolder)
                ArchiveCodec.appendItem(i, new ContainerDecor(ih, true, topBorder, this), false);
            else if (bottomBorder != null)
                ArchiveCodec.appendItem(i, new ContainerDecor(ih, false, bottomBorder, this), false);
        }
    }

    public void setRefs(ContentNode styleRef, ElementCursor frameRef)
    {
        // Passing the reference already held does nothing, so a held object is never released and
        // then retained. A different value releases the old one and retains the new one, and null
        // clears the field.
        if (this.styleRef != styleRef)
        {
            if (this.styleRef != null)
            {
                this.styleRef.release();
                this.styleRef = null;
            }
            this.styleRef = (ContentNode)(styleRef == null ? null
                    : styleRef.retain());
        }
        if (this.frameRef != frameRef)
        {
            if (this.frameRef != null)
            {
                this.frameRef.release();
                this.frameRef = null;
            }
            this.frameRef = (ElementCursor)(frameRef == null ? null
                    : frameRef.retain());
        }
    }

    @Override
    public void applyAll(DocumentEditor2 list, boolean doQ)
    {
        if (topBorder != null || bottomBorder != null)
        {
            ContainerDecor decor = null;

            // Same choice as applyLayout. A node that is not a HeaderFooterHolder and has only a
            // topBorder gets no decor, so nothing happens.
            if (topBorder != null && this instanceof HeaderFooterHolder)
                decor = new ContainerDecor(list, true, topBorder, this);
            else if (bottomBorder != null)
                decor = new ContainerDecor(list, false, bottomBorder, this);

            if (decor != null)
            {
                // doQ true applies the decoration and false reverts it. Either way, the temporary
                // decor is released afterwards.
                if (doQ)
                    decor.apply();
                else
                    decor.revert();
                if (decor != null)
                    decor.release();
            }
        }
    }

    @Override
    public void copyStateTo(LayoutNode2 target, FlagSet kd)
    {
        super.copyStateTo(target, kd);
        ShapeContainer2 container = (ShapeContainer2) target;
        // The target shares these border objects, each with one more reference, rather than
        // getting copies.
        container.bottomBorder = (ListLevelState)(bottomBorder == null ? null : bottomBorder.retain());
        container.topBorder = (ListLevelState)(topBorder == null ? null : topBorder.retain());
    }

    public ContentNode getStyleRef()
    {
        return styleRef;
    }

    public ElementCursor getFrameRef()
    {
        return frameRef;
    }

    public void ensureBottomBorder()
    {
        // Creates the border on first use and initializes it from the document. Later calls keep
        // the existing one, as ensureTopBorder does too.
        if (bottomBorder == null)
        {
            bottomBorder = new ListLevelState();
            bottomBorder.initFrom(getDocument());
        }
    }

    public void ensureTopBorder()
    {
        if (topBorder == null)
        {
            topBorder = new ListLevelState();
            topBorder.initFrom(getDocument());
        }
    }

    @Override
    public int findChildByOffset(int offset)
    {
        // Adds the node's start, so offset 3 on a node starting at 10 gives 13.
        return (getStart() + offset);
    }

    @Override
    public void dispose()
    {
        if (bottomBorder != null)
        {
            bottomBorder.release();
            bottomBorder = null;
        }
        if (topBorder != null)
        {
            topBorder.release();
            topBorder = null;
        }
        if (styleRef != null)
        {
            styleRef.release();
            styleRef = null;
        }
        if (frameRef != null)
        {
            frameRef.release();
            frameRef = null;
        }
    }

    @Override
    public int computeLength()
    {
        // Both length and span are 1, so the container takes one position in the text.
        return 1;
    }

    @Override
    public int getSpan()
    {
        return 1;
    }
}
