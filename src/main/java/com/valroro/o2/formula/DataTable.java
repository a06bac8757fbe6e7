/*
 * Wraps an XML element and lazily turns its "inputCells" children into SheetRef objects, which
 * pruneInputs refreshes against a row and column shift. getInputCells builds the cells list on
 * first use, and pruneInputs and release share it. Removals go to both the list and the XML, so
 * the two stay in step.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.Element;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.PathPattern;

class DataTable extends BaseValue
{
    public Element element;
    public NodeList cells;

    public Element getElement()
    {
        return element;
    }

    /**
     * Drops input references that refresh leaves with no valid range (refresh itself reports only
     * whether the text changed), from both the XML and the
     * list. Walks backwards so removals skip nothing. Returns false only when something was
     * removed and no inputs remain.
     */
    public boolean pruneInputs(int left, int top, int right, int bottom, int deltaRows, int deltaCols)
    {
        // Called for its side effect: it builds cells on first use, so the loop below never reads
        // a null list.
        getInputCells();
        boolean removed = false;
        int i = ArchiveCodec.size(cells);
        while (i-- != 0)
        {
            SheetRef ref = (SheetRef) ArchiveCodec.get(cells, i);
            ref.refresh(left, top, right, bottom, deltaRows, deltaCols, true, null);
            if (ref.getResolver() == null || !ref.getResolver().hasTokens())
            {
                Element removeChild = ref.getNode();
                // The XML child is removed as well as the list entry, so a pruned reference leaves
                // no node behind in the document.
                element.removeChild(removeChild);
                ArchiveCodec.removeAt(cells, i, true);
                removed = true;
            }
        }
        return !removed || ArchiveCodec.size(cells) != 0;
    }

    public NodeList getInputCells()
    {
        if (cells == null)
        {
            // The list is built only once, so children added to element later are not picked up
            // while cells is non-null.
            cells = ArchiveCodec.newList();
            NodeList childList = element.getChildren();
            for (int i = 0, childCount = ArchiveCodec.size(childList); i < childCount; ++i)
            {
                final Element child = (Element) ArchiveCodec.get(childList, i);
                if (((PathPattern) child).hasName("inputCells"))
                {
                    SheetRef ref = new SheetRef(child, new MutableString("r"));
                    ArchiveCodec.add(cells, ref, false);
                }
            }
        }
        return cells;
    }

    public DataTable(Element element)
    {
        this.element = null;
        cells = null;
        this.element = element;
        cells = null;
    }

    @Override
    public void release()
    {
        // Items are released before the list itself, and cells is cleared so that a later
        // getInputCells rebuilds it.
        ArchiveCodec.releaseItems(cells);
        if (cells != null)
        {
            cells.decRef();
            cells = null;
        }
    }
}
