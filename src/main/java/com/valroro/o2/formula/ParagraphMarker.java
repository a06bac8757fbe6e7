/*
 * Layout node that marks a paragraph end. It adds a carriage return to the text, plus a line feed
 * unless the flag is set. It also holds an optional Paragraph3 that is copied with the node, and
 * its length is its depth.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.TextBuilder;

class ParagraphMarker extends Paragraph2
{

    public ParagraphMarker()
    {
        // New markers start selected, with no content and depth 0.
        selected = true;
        content2 = null;
        depth = 0;
    }

    public Paragraph3 content2 = null;
    public CharacterProps startMarker = null;
    public CharacterProps endMarker = null;
    public int depth = 0;
    
    @Override
    public LayoutNode2 newInstance()
    {
        return new ParagraphMarker();
    }

    @Override
    public void collectInto(TextBuilder builder, boolean flag)
    {
        super.collectInto(builder, flag);
        if (builder == null)
            builder = new TextBuilder();
        // The carriage return always follows whatever the super call wrote. The line feed comes
        // after it only when flag is false.
        ArchiveCodec.appendChar(builder, (char)0xd);
        if (!flag)
        {
            if (builder == null)
                builder = new TextBuilder();
            ArchiveCodec.appendChar(builder, (char)0xa);            
        }
    }

    @Override
    public void copyStateTo(LayoutNode2 bx, FlagSet kd)
    {
        super.copyStateTo(bx, kd);
        ParagraphMarker m = (ParagraphMarker) bx;
        // The target gets the object returned by content2.getParentNode() rather than sharing
        // content2, and that object is attached to the target node.
        m.content2 = content2 == null ? null : (Paragraph3)content2.getParentNode();
        if (m.content2 != null)
            ((FlaggedExpression)m.content2).attachTo(bx);
        ((ParagraphMarker)bx).depth = depth;
    }

    @Override
    public void dispose()
    {
        // Only content2 is released; startMarker and endMarker are not.
        if (content2 != null)
        {
            content2.release();
            content2 = null;
        }
    }

    @Override
    public int computeLength()
    {
        // The length equals depth, so depth 3 gives 3.
        return depth;
    }

}
