/*
 * Selection visitor that builds plain text during a traversal and records where each data cell
 * begins. Text runs add their text, while other containers and the end of a cell or row each add a
 * single space. Each DataCell start appends a ShapeBinding with the current buffer length to sink.
 * collectText returns the text gathered so far.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.TextBuilder;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class TextCollector extends SelectionFilter
{
    public TextBuilder buffer = null;
    public DocumentEditor2 parent = null;
    public NodeList sink = null;

    public TextCollector(DocumentEditor2 parent, NodeList sink)
    {
        this.parent = parent;
        this.sink = sink;
        buffer = new TextBuilder();
    }

    public MutableString collectText()
    {
        return buffer.toText(false);
    }

    @Override
    public void onLineStart(ShapeContainer2 shape, int index)
    {
        if (shape instanceof TextRun2)
        {
            MutableString text = ((TextRun2) shape).getText();
            if (text != null)
                buffer.appendText(text);
        }
        else
        {
            // A container that is not a text run still adds one space.
            buffer.appendString(" ");
        }
    }

    @Override
    public void onRunEnd(LayoutNode2 bx, int i1, int i2, int i3)
    {
        if (bx instanceof CellRecord3 || bx instanceof TableRow2
                || bx instanceof DataCell)
            buffer.appendString(" ");
    }

    @Override
    public void onRunStart(LayoutNode2 bx, int i1, int i2, int i3)
    {
        if (bx instanceof DataCell)
        {
            // The binding stores the offset at which the cell's text will start; with "ab"
            // collected so far it is 2.
            int position = buffer.length();
            ShapeBinding binding = new ShapeBinding(position, parent,
                    (DataCell) bx);
            ArchiveCodec.appendItem(sink, binding, false);
        }
    }

    @Override
    public void dispose()
    {
        // Only the buffer is released; parent and sink are not released here.
        if (buffer != null)
        {
            buffer.release();
            buffer = null;
        }
    }
}
