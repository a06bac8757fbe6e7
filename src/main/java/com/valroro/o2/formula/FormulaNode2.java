/*
 * Represents one serialized formula node that owns a header, a body and a list of SelectionBlock
 * entries. readAndMatch fills the node from a stream and appends each entry it reads to the root
 * list; matchText writes the same fields back, taking the entry count from that list. release
 * drops the header and body and disposes the list.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * Serialized formula node. Its layout is a kind byte, a header, a body, a short length, a char
 * item count and that many SelectionBlock entries. readAndMatch and matchText must keep this order.
 */
class FormulaNode2 extends Node
{
    protected byte kind;
    protected CellRef2 header;
    protected CharIndexRecord body;
    protected short length;
    // list of term items
    protected NodeList root;

    public FormulaNode2()
    {
        super();

        kind = 0;
        header = new CellRef2();
        body = new CharIndexRecord();
        length = 0;
        root = ArchiveCodec.getDefaultState();
    }

    public byte getKind()
    {
        return kind;
    }

    @Override
    public int measure(CharValue level)
    {
        // Size grows with the entry count: 6 per entry plus 9 fixed, so a node with 3 entries
        // measures 27.
        return 6 * ArchiveCodec.countItems2((ArrayValue) getRoot()) + 9;
    }

    public void setKind(final byte p)
    {
        this.kind = p;

    }

    public void setLength(final short s)
    {
        this.length = s;
    }


    @Override
    public boolean canAccept(TextRange2 item)
    {
        return false;
    }

    @Override
    public boolean readAndMatch(CharValue level, RecordReader data, int terminator)
    {
        boolean re = false;
        char i = 0;
        char count = 0;

        byte p = ArchiveCodec.readByte(data);
        this.setKind(p);
        this.getHeader().read(data);
        this.getBody().read(data);

        this.setLength(ArchiveCodec.shortOf(data));

        NodeList m = getRoot();
        // The count is a char, so at most 65535 entries are read; a count of zero leaves the list
        // untouched and the method returns true.
        count = ArchiveCodec.charOf(data);

        re = true;
        i = 0;
        while (re && i < count)
        {
            SelectionBlock item = new SelectionBlock();

            // A failed read ends the loop and that entry is not appended, but entries read before
            // it remain in root and the method returns false.
            re = item.read(data);

            if (re)
            {
                ArchiveCodec.appendItem(m, item, false);
            }

            i++;
        }

        return re;
    }

    @Override
    public boolean matchText(CharValue level, BiffWriter buffer)
    {
        char i = 0;
        char tot = 0;

        boolean re = ArchiveCodec.writeByte(buffer, this.getKind())
                    && this.getHeader().write(buffer)
                    && this.getBody().write(buffer)
                    && ArchiveCodec.writeShort(buffer, this.getLength4());
        NodeList items =  this.getRoot();
        // The count written comes from the live list, not from length or from what was read, so
        // entries appended since readAndMatch are included.
        tot = (char) ArchiveCodec.countItems2((ArrayValue) items);

        re = re && ArchiveCodec.writeCharPair(buffer , tot);
        i = 0;
        while (re && i < tot)
        {
            // Every entry must be a SelectionBlock, or the cast throws ClassCastException.
            SelectionBlock item = (SelectionBlock) (ArchiveCodec.itemAt2(items, i));
            re = item.write(buffer);

            i++;
        }

        return re;
    }

    public CellRef2 getHeader()
    {
        return header;
    }

    public void releaseHeader()
    {
        header = null;
    }

    public CharIndexRecord getBody()
    {
        return body;
    }

    public void releaseBody()
    {
        body = null;
    }

    public short getLength4()
    {
        return length;
    }

    public NodeList getRoot()
    {
        return root;
    }

    @Override
    public void release()
    {
        // Header and body are set to null with no further release, so getHeader and getBody return
        // null afterwards and a later read or write would throw NullPointerException.
        this.releaseHeader();
        this.releaseBody();

        ArchiveCodec.releaseChildren(root);

        if (root != null)
        {
            root.dispose();
            root = null;
        }
    }

};
