package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.core.DictionaryValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.Element;
import com.valroro.o2.formula.xml.StringUtil;
import com.valroro.o2.formula.xml.XmlNode;

class DataTable extends BaseValue
{
    public Element element;
    public NodeList cells;

    public Element getElement()
    {
        return element;
    }

    /**
     * Drops input references that refresh rejects after the block move, from both the XML and the
     * list. Walks backwards so removals skip nothing. Returns false only when something was
     * removed and no inputs remain.
     */
    public boolean pruneInputs(int left, int top, int right, int bottom, int deltaRows, int deltaCols)
    {
        getInputCells();
        boolean removed = false;
        int i = StringUtil.size(cells);
        while (i-- != 0)
        {
            SheetRef ref = (SheetRef) StringUtil.get(cells, i);
            if (!ref.refresh(left, top, right, bottom, deltaRows, deltaCols, true, null))
            {
                Element removeChild = ref.getNode();
                element.removeChild(removeChild);
                StringUtil.removeAt(cells, i, true);
                removed = true;
            }
        }
        return !removed || StringUtil.size(cells) != 0;
    }

    /**
     * Built once from "inputCells" children, each read through its "r" attribute. Later edits must
     * keep this list and the XML in step.
     */
    public DictionaryValue getInputCells()
    {
        if (cells == null)
        {
            cells = StringUtil.newList();
            NodeList childList = element.getChildren();
            for (int i = 0, childCount = StringUtil.size(childList); i < childCount; ++i)
            {
                final Element child = (Element) StringUtil.get(childList, i);
                if (((XmlNode) child).hasName("inputCells"))
                {
                    SheetRef ref = new SheetRef(child, new MutableString("r"));
                    StringUtil.add(cells, ref, false);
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
        StringUtil.releaseItems(cells);
        if (cells != null)
        {
            cells.decRef();
            cells = null;
        }
    }
}
