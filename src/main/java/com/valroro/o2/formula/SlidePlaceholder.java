package com.valroro.o2.formula;

/**
 * Links a shape into a placeholder list. It carries a locked flag and an empty flag, which the
 * matching code in SlideHelper rewrites after construction.
 */
public class SlidePlaceholder extends ShapeLink
{
    public boolean locked = false;
    public boolean empty = false;

    public SlidePlaceholder(EngineObject shape, boolean locked, boolean empty)
    {
        super(shape.owner);
        setShape(shape);
        this.locked = locked;
        this.empty = empty;
    }

    /**
     * Takes the document from the parent shape when there is one, which is always the case for a
     * master placeholder; otherwise it uses the shape's own. For a non-master placeholder, the
     * copied text is emptied (its last paragraph mark and formatting stay) and the run left at the
     * start gets the grey prompt colour, which the hint text put there later takes.
     */
    public MarginItem getTextBody()
    {
        DiagramShape2  pShape = (DiagramShape2)shape;
        MarginItem pDoc;
        if (isMasterPlaceholder())
            pDoc = pShape.getParentShape().getDocument(true);
        else
        {
            DiagramShape2 pParent = pShape.getParentShape();
            if (pParent != null)
                pDoc = pParent.getDocument(true);
            else
                pDoc = pShape.getDocument(true);
        }
        MarginItem pNewDoc = (MarginItem)pDoc.cloneRawFor((DiagramShape2)pDoc.owner);
        if (pDoc != null)
            pDoc.release();
        if (!isMasterPlaceholder())
        {
            TextParagraph pPara = pNewDoc.getContent();
            TextCursor pStart = pPara.newCursor();
            TextCursor pEnd = pPara.newCursor();
            // The previous flag value is kept so line 51 can restore it once the style has been
            // applied.
            boolean bFlag = pPara.setFlag(true);
            pEnd.moveToLineEnd();
            pPara.deleteRange(pStart, pEnd);
            TextRun2 pText = pStart.getSection();
            if (pText != null)
            {
                CharacterProps pStyle = new CharacterProps();
                pStyle.setHighlight(-1987474945);
                pText.setStyle(pStyle, false);
                if (pStyle != null)
                    pStyle.release();
            }
            pPara.setFlag(bFlag);
            if (pStart != null)
                pStart.release();
            if (pEnd != null)
                pEnd.release();
        }
        return pNewDoc;
    }

    @Override
    public void dispose()
    {
    }

    public void setEmpty(boolean bEmpty)
    {
        empty = bEmpty;
    }
    /**
     * True only for a placeholder DiagramShape2 whose parent shape exists and is a master.
     */
    public boolean isMasterPlaceholder()
    {
        if (shape.isPlaceholder() && shape instanceof DiagramShape2)
        {
            DiagramShape2 pParent = ((DiagramShape2)shape).getParentShape();
            if (pParent != null)
                return pParent.isMaster();
        }
        return false;
    }
    public boolean isLocked()
    {
        return locked;
    }
    public boolean isEmpty()
    {
        return empty;
    }
    /**
     * False for a link the slide view frames (an empty one), which therefore takes the hint; the
     * frame shows the hint only while the shape's own text is empty.
     */
    public boolean hasText()
    {
        return !empty;
    }
    /**
     * Filled means the linked shape is itself a placeholder. It is independent of the locked and
     * empty flags.
     */
    public boolean isFilled()
    {
        return shape.isPlaceholder();
    }
}
