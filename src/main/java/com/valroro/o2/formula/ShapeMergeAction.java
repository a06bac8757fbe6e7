/*
 * Undoable column operation whose redo calls columns.reapply. Its undo walks columns.items
 * starting at text position columnIndex, either deleting each item's text from the document or
 * inserting it back, and puts the resulting runs into the list. During undo the edit state is
 * forced on and its position is moved for each item, then both are restored. Items are cast to
 * HeaderFooterHolder when columns.reversed is set and to TextRun2 otherwise.
 */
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
        EditState ctx = getEditState();

        // The enabled flag and position are saved so they can be put back after the loop.
        boolean wasFlagged =
            ctx.isEnabled();
        int mode =
            ctx.getPosition();
        ctx.setEnabled(true);

        int pos = columnIndex;

        int nChildren = 
            ArchiveCodec.countItems2(columns.items);
        for(int i = 0; i < nChildren; i++)
        {
            ShapeContainer2 child =
                (ShapeContainer2)ArchiveCodec.itemAt2(
                    columns.items, i); 

            // Reversed case: deletes the item's text starting at pos without advancing pos, so the
            // next item's text is also taken from the same position.
            if(columns.reversed)
            {
                ctx.setPosition(child.topBorder.endIndex);
                MutableString txt = 
                    ((HeaderFooterHolder)child).getText();
                
                TextCursor start =
                    new TextCursor(editor, pos);
                TextCursor end =
                    new TextCursor(
                        editor, 
                        pos + 
                        ArchiveCodec.lengthOf(
                            txt)
                        );

                NodeList nodes =
                    ArchiveCodec.getDefaultState();
                editor.document.deleteRange(
                    start,
                    end,
                    nodes);

                int nNodes =
                    ArchiveCodec.countItems(nodes);
                // Only the first TextRun2 among the removed nodes that has a replaced node is
                // used; its replacement takes the item's slot.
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
                            i,
                            repl.retain());

                        break; 
                    }
                }

                // The removed-node list, its children and both cursors are released before moving
                // on.
                ArchiveCodec.releaseChildren(nodes);
                if(nodes != null)
                    nodes.release();
                if(start != null)
                    start.release();
                if(end != null)
                    end.release();

                continue;
            }

            ctx.setPosition(child.bottomBorder.endIndex);

            TextCursor before =
                new TextCursor(editor, pos);
            MutableString text =
                ((TextRun2)child).getText();

            // The insert uses the cursor made before this step, so starting at 5 with 3 characters
            // of text, this item goes in at 5 and the next one at 8.
            pos += ArchiveCodec.lengthOf(
                text);
            
            TextRun2 merged = 
                editor.insertText(
                    before, text, true, null);

            propagateReplaced(
                child.getNodeId(),
                merged.getNodeId(),
                merged,
                true);

            // When insertText returns the run already held in the previous slot, this slot is
            // removed rather than holding it twice; i steps back and nChildren drops, so two items
            // ending in one run leave one slot.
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
                    i,
                    merged.retain());
            }

            if(before != null)
                before.release();
        }

        ctx.setEnabled(wasFlagged);
        ctx.setPosition(mode);

        return true;
    }

    @Override
    public boolean redo(
        UndoCookie doc
        ) 
    {
        columns.reapply();

        return true;
    } 

    public ShapeMergeAction(
        DocumentEditor2 layout,
        ColumnSpec span
        )
    {
        super(layout, span);
    }
}
