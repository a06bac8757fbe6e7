/*
 * Holds one byte value as a formula node. readFrom and isValid pass it through ArchiveCodec, and
 * onAttached copies it from another node of the same type. canAttach matches two nodes only when
 * the base check passes and the bytes are equal, and getLength reports the single byte.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ByteValueNode extends Node
{
    public byte value = 0;

    public ByteValueNode()
    {
        value = 0;
    }

    @Override
    public void onAttached(Node otherRef) {
        super.onAttached(otherRef);

        // The cast throws ClassCastException when otherRef is not a ByteValueNode, because only
        // canAttach tests the type first.
        ByteValueNode other = (ByteValueNode)otherRef;

        value = other.value;
    }

    public boolean readFrom(RecordReader reader) {
        value = ArchiveCodec.readByte(reader);
        
        return true;
    }

    public boolean isValid(BiffWriter writer) {
        return ArchiveCodec.writeByte(writer, value);
    }

    @Override
    public boolean canAttach(Node otherRef)
    {
        // The base check runs before the type test, so super.canAttach is called even for an
        // argument of another type.
        boolean result = super.canAttach(otherRef);

        // A non-ByteValueNode argument never matches.
        if (!(otherRef instanceof ByteValueNode)) {
            return false;
        }
        ByteValueNode other = (ByteValueNode)otherRef;

        result = result && (value == other.value);

        return result;
    }

    @Override
    public Node newInstance()
    {
        return new ByteValueNode();
    }

    @Override
    public int getLength()
    {
        int result = 1;

        return result;
    }

    @Override
    public void dispose()
    {
    }
}
