package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.BufferWriter;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Represents a sequence of formula nodes.
 *
 */
class SequenceNode extends BaseValue {
    /**
     * Array of formula nodes.
     */
    public NodeList source = null;


    /**
     * Constructor.
     */
    public SequenceNode(NodeList code)
    {
        super();
        source = code;
    }


    /**
     * Getter for source.
     *
     * @return the source
     */
    public NodeList getSource()
    {
        return source;
    }


    /**
     * Computes the sequence value.
     *
     * @param sheet
     *            sheet
     * @param x1
     *            current x coordinate
     * @param y1
     *            current y coordinate
     *
     * @return computed value
     */
    public MutableString evaluate(Worksheet2 sheet, char x1, char y1)
    {
        // A new walker is made over the source list for each call and released after the run. The
        // computed string goes to the caller.
        final BorderWalker logic = new BorderWalker(source);

        MutableString value = logic.run(sheet, x1, y1);

        if (logic != null)
        {
            logic.release();
        }

        return value;
    }

    /**
     * Reads matching sequence of a single cell.
     *
     * @param x
     *            point
     * @param y
     *            point
     *
     * @return true if single-ref
     */
    public boolean readLeafRange(final ByteSink x, final ByteSink y)
    {
        boolean b = false;

        // Only the first node is inspected, and only flags of exactly 0x1 count. Otherwise x and y
        // are left unchanged and false is returned.
        if (!ArchiveCodec.isZero((ArrayValue) source))
        {
            if (((FormulaNode)ArchiveCodec.firstElement(source)).getFlags() == 0x1)
            {
                final MoveAwareOperator op = (MoveAwareOperator) ArchiveCodec.firstElement(source);
                if (x != null)
                {
                    x.set(op.getEndCol());
                }
                if (y != null)
                {
                    y.set(op.getStartCol());
                }

                b = true;
            }
        } else
        {
            b = false;
        }

        return b;
    }


    /**
     * Writes a length placeholder, passes the writer to the children and then
     * fills in the written length.
     *
     * @param iter
     *            iterator
     *
     * @return true if all steps succeeded
     */
    public boolean matchFully(final BiffWriter iter)
    {
        boolean b = false;
        // A placeholder is written at i2, then the children write their output. The length is
        // measured from just after the placeholder, written back at i2, and the position is
        // restored to p2 so later writes append. On failure the placeholder is never overwritten.
        final int i2 = iter.getPosition();

        ArchiveCodec.writeCharToStream(iter, '\0');
        ByteSink len = new ByteSink('\0');

        b = matchChildren(iter, len);

        if (b)
        {
            final int p2 = iter.getPosition();

            // write size
            b = iter.setPosition(i2) && ArchiveCodec.writeCharPair(iter, len.get()) && iter.setPosition(p2);
        }

        return b;
    }


    /**
     * Encodes the parsed formula into a buffer: the token length, the tokens, then their extra
     * data, as matchFully writes them.
     */
    public boolean encode(final BufferWriter writer)
    {
        return matchFully(writer);
    }


    /**
     * Passes the writer to all children nodes in two rounds, storing the length
     * written by the first round.
     *
     * @param iter
     *            iterator
     * @param len
     *            optional size of buffer
     *
     * @return true if match
     */
    public boolean matchChildren(final BiffWriter iter, final ByteSink len)
    {
        boolean b = true;
        // len covers only what the matchesFlags pass wrote. The verifyState pass runs afterwards
        // and is not counted. Each pass stops at the first failing child, and the char cast keeps
        // len modulo 65536.
        final int pos = iter.getPosition();
        final int size = ArchiveCodec.countItems((ArrayValue) source);

        for (int i = 0; i < size; i++)
        {
            b = ((FormulaNode)ArchiveCodec.itemAt2(source, i)).matchesFlags(iter);

            if (!b)
            {
                break;
            }
        }

        if (b)
        {
            if (len != null)
            {
                len.set((char) (iter.getPosition() - pos));
            }

            final int size2 = ArchiveCodec.countItems((ArrayValue) source);

            for (int i = 0; i < size2; i++)
            {
                b = ((FormulaNode)ArchiveCodec.itemAt2(source, i)).verifyState(iter);

                if (!b)
                {
                    break;
                }
            }
        }

        return b;
    }


    /**
     * Applies the range to all children. A child that does not accept it is
     * replaced by a copy at its index.
     *
     * @param range
     *            defines constraints
     * @param tx1
     *            reference point
     * @param ty1
     *            reference point
     *
     * @return true if no errors
     */
    public boolean applyChildren(final TextRange2 range, final char tx1, final char ty1)
    {
        boolean b = true;

        // Every child is tried, even after one fails. Each rejecting child gets a copy at its
        // index and marks the range dirty.
        final int size = ArchiveCodec.countItems((ArrayValue) source);

        for (int i = 0; i < size; i++)
        {
            final FormulaNode node = (FormulaNode)ArchiveCodec.itemAt2(source, i);

            // if one or more fail, return false
            if (!node.acceptsAction(range, tx1, ty1))
            {
                // need to clone
                final FormulaNode newNode = node.copyNode();
                ArchiveCodec.insertAt(source, newNode, i);

                if (newNode != null)
                {
                    newNode.release(); // DEREF
                }

                range.setDirty(true);
                b = false;
            }
        }

        return b;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valroro.text.BaseValue#onRelease()
     */
    @Override
    public void onRelease()
    {
        ArchiveCodec.releaseChildren(source);

        if (source != null)
        {
            source.release();
            source = null;
        }
    }

}
