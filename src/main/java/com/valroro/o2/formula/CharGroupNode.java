/*
 * Stores a char count followed by a list of StyleProperty children. readFrom takes four chars from
 * the reader, keeps the fourth as value, and then reads that many children. isValid emits the
 * constants 0, 0xffff and 0, then value, then each child's validate output. onAttached builds a
 * deep copy by calling newInstance and onAttached on every child. canAttach compares value and
 * then compares the children pair by pair.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class CharGroupNode extends Node
{
    protected char value = 0;

    /**
     * This list is owned by the node: dispose releases its items and then the list itself, and
     * leaves the field null.
     */
    protected NodeList children = ArchiveCodec.getDefaultState();

    public CharGroupNode()
    {
    }

    public char getValue()
    {
        return value;
    }

    public void setValue(char v)
    {
        value = v;
    }

    @Override
    public void onAttached(Node otherRef) {
        super.onAttached(otherRef);
        
        CharGroupNode other = (CharGroupNode)otherRef;

        setValue(other.getValue());
        
        // Source children are never appended themselves. Each one gets a fresh instance from its
        // newInstance, which onAttached then fills. Children already in this list stay, and the
        // copies are appended after them.
        int nsubrecords = ArchiveCodec.countItems((ArrayValue)other.getChildren());
        for (int i = 0; i < nsubrecords; i++) {
            StyleProperty node = (StyleProperty)ArchiveCodec.itemAt2(other.getChildren(), i);
            StyleProperty attached = (StyleProperty)node.newInstance();
            attached.onAttached(node);
            
            ArchiveCodec.appendItem(getChildren(), attached, false);
        }
    }

    public boolean readFrom(RecordReader reader) {
        // The first three values are skipped; the fourth is the entry count
        ArchiveCodec.charOf(reader);
        ArchiveCodec.charOf(reader);
        ArchiveCodec.charOf(reader);
        
        setValue(ArchiveCodec.charOf(reader));
        
        // Existing children are released before reading, so calling readFrom a second time
        // replaces the list rather than adding to it.
        ArchiveCodec.releaseChildren(getChildren());

        // Because value is a char, the loop reads between 0 and 65535 entries. For example, a
        // fourth value of 3 reads three StyleProperty records.
        for (int i = 0; i < getValue(); i++)
        {
            StyleProperty node = new StyleProperty();

            node.read(reader);

            ArchiveCodec.appendItem(getChildren(), node, false);
        }
        
        return true;
    }

    public boolean isValid(BiffWriter writer) {
        boolean result =
        ArchiveCodec.writeCharPair(writer, (char)0) &&
        ArchiveCodec.writeCharPair(writer, (char)0xffff) &&
        ArchiveCodec.writeCharPair(writer, (char)0) &&
        ArchiveCodec.writeCharPair(writer, getValue());
        
        int nsubrecords = ArchiveCodec.countItems((ArrayValue)getChildren());
        // Because of &&, once any write returns false the remaining children's validate calls are
        // skipped.
        for (int i = 0; i < nsubrecords; i++) {
            StyleProperty node = (StyleProperty)ArchiveCodec.itemAt2(getChildren(), i);
            
            result = result && node.validate(writer);            
        }
        
        return result;
    }

    public NodeList getChildren() {
        return children;
    }

    @Override
    public boolean canAttach(Node otherRef) {
        CharGroupNode other = (CharGroupNode)otherRef;

        // The cast above throws ClassCastException for a non-CharGroupNode argument. Children are
        // compared by position, with the other group's child checking this group's child at the
        // same index.
        if (getValue() != other.getValue()) {
            return false;
        }

        int nsubrecordsm = ArchiveCodec.countItems((ArrayValue)other.getChildren());
        for (int i = 0; i < nsubrecordsm; i++) {
            StyleProperty nodem = (StyleProperty)ArchiveCodec.itemAt2(other.getChildren(), i);

            StyleProperty noden = (StyleProperty)ArchiveCodec.itemAt2(getChildren(), i);
            
            if (nodem.canAttach(noden) == false) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Node newInstance() {
        return new CharGroupNode();
    }

    @Override
    public int getLength() {
        // Four 2-byte leading values
        int result = 8;
        
        // For example, with two children of length 6 the result is 8 + 6 + 6 = 20.
        int nsubrecords = ArchiveCodec.countItems((ArrayValue)getChildren());
        for (int i = 0; i < nsubrecords; i++) {
            StyleProperty node = (StyleProperty)ArchiveCodec.itemAt2(getChildren(), i);
            
            result = result + node.getLength();
        }
        
        return result;
    }

    @Override
    public void dispose() {
        // Children are released before the list itself. Afterwards getChildren returns null.
        ArchiveCodec.releaseChildren(children);
        
        if (children != null) {
            children.release();
        }
        
        children = null;
    }

}
