/*
 * Holds a list of ColorPair entries, each a fill colour, a line colour and a weight. It copies
 * them to and from a byte array where the entries are packed back to back, each at the fixed size
 * given by ColorPair.newlineChar.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class IntCharPairList
extends BaseValue
{
    public NodeList list = null;

    public IntCharPairList()
    {
        this.list = ArchiveCodec.getDefaultState();
    }

    public char getCharCount()
    {
        char charCount = 0;
        // The byte size is the entry count times the fixed entry size.
        charCount += ArchiveCodec.countItems2((ArrayValue) this.list) * ColorPair.newlineChar();
        return charCount;
    }

    public void add(int fillColor, int lineColor, char weight)
    {
        ColorPair colorPair = new ColorPair();
        colorPair.fillColor = fillColor;
        colorPair.lineColor = lineColor;
        colorPair.weight = weight;
        ArchiveCodec.appendItem(list, colorPair, false);
    }

    public void write(byte[] bytes)
    {
        int itemCount = ArchiveCodec.countItems((ArrayValue) this.list);
        int index = 0;
        for(int iItem = 0; iItem < itemCount; iItem++)
        {
            ColorPair colorPair = (ColorPair) ArchiveCodec.itemAt2(this.list, iItem);
            // Each writeTo returns the offset after its entry, where the next entry starts.
            index = colorPair.writeTo(bytes, index);
        }
    }

    public void read(byte[] bytes, int size)
    {
        // Integer division drops a trailing partial entry, so only whole entries are read.
        int colorPairCount = size / ColorPair.newlineChar();
        int index = 0;
        for(int iColorPair = 0; iColorPair < colorPairCount; iColorPair++)
        {
            ColorPair colorPair = new ColorPair();
            index = colorPair.readFrom(bytes, index);
            ArchiveCodec.appendItem(list, colorPair, false);
        }
    }

    @Override
    public void dispose()
    {
        ArchiveCodec.releaseChildren(list);

        if(null != list)
        {
            list.release();
            list = null;
        }
    }
}
