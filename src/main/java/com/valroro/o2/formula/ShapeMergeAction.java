package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class ShapeMergeAction extends ColumnBlockAction
{
    @Override
    public void dispose()
    {
    }

    @Override
    public boolean undo(
        UndoCookie doc
        ) 
    {
        EditorState ctx = getState();

        boolean wasFlagged =
            ctx.isFlagged();
        int mode =
            ctx.getMode();
        ctx.setFlag(true);

        int pos = columnIndex;

        int nChildren = 
            ArchiveCodec.countItems2(columns.items);
        for(int i = 0; i < nChildren; i++)
        {
            ShapeContainer2 child =
                (ShapeContainer2)ArchiveCodec.itemAt2(
                    columns.items, i); 

            if(columns.reversed)
            {
                ctx.setMode(child.topBorder.value);
                MutableString txt = 
                    ((HeaderFooterHolder)child).getText();
                
                TextCursor start =
                    new TextCursor(editor.layout, pos);
                TextCursor end =
                    new TextCursor(
                        editor.layout, 
                        pos + 
                        ArchiveCodec.lengthOf(
                            txt)
                        );

                NodeList nodes =
                    ArchiveCodec.getDefaultState();
                editor.layout.collectNodes(
                    start,
                    end,
                    nodes);

                int nNodes =
                    ArchiveCodec.countItems(nodes);
                for(int j = 0; j < nNodes; j++)
                {
                    LayoutNode2 child2 =
                        (LayoutNode2)ArchiveCodec.itemAt2(
                            nodes, j); 
                    LayoutNode2 repl = 
                        child2.getReplacedNode();
                    if(
                        (child2 instanceof TextRun2) &&
                        repl != null
                        )
                    {
                        propagateReplaced(
                            child.getNodeId(),
                            repl.getNodeId(),
                            repl,
                            true);

                        ArchiveCodec.setItem(
                            columns.items,
                            repl,
                            i,
                            true);

                        break; 
                    }
                }

                ArchiveCodec.releaseChildren(nodes);
                if(nodes != null)
                    nodes.release();
                if(start != null)
                    start.release();
                if(end != null)
                    end.release();

                continue;
            }

            ctx.setMode(child.bottomBorder.value);

            TextCursor before =
                new TextCursor(editor.layout, pos);
            MutableString text =
                ((TextRun2)child).getText();

            pos += ArchiveCodec.lengthOf(
                text);
            
            TextRun2 merged = 
                editor.layout.insertTextWithOptions(
                    before, text, true);

            propagateReplaced(
                child.getNodeId(),
                merged.getNodeId(),
                merged,
                true);

            if(
                i != 0 &&
                merged == 
                    ArchiveCodec.itemAt2(
                        columns.items, i - 1)
                )
            {
                ArchiveCodec.removeAt(
                    columns.items,
                    i--,
                    true);
                --nChildren;
            }
            else
            {
                ArchiveCodec.setItem(
                    columns.items,
                    merged,
                    i,
                    true);
            }

            if(before != null)
                before.release();
        }

        ctx.setFlag(wasFlagged);
        ctx.setMode(mode);

        return true;
    }

    @Override
    public boolean redo(
        UndoCookie doc
        ) 
    {
        columns.apply();

        return true;
    } 

    public ShapeMergeAction(
        DocumentEditor2 layout,
        ColumnSpan span
        )
    {
        super(layout, span);
    }
}
