/*
 * Holds two 16-bit chars and converts them to and from a byte buffer in little-endian order.
 * Reading and writing both start at the scratch position and leave that position advanced by four
 * bytes.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;

class CharPairRecord3 extends Node {

    public char first;
    public char second;

    public CharPairRecord3 () {
        first = 0;
        second = 0;
    }

    // reads two little-endian chars
    @Override
    public boolean matchBytes (byte [] buffer, ByteBuf scratch)
    {   int nalter = scratch.getPosition();
        // The low byte comes first, so the bytes 0x41, 0x00 give the char 0x0041.
        this.first = (char)((buffer[nalter] & 0xff) + ((buffer[nalter+1] & 0xff) << 8));
        nalter += 2;
        second = (char)((buffer[nalter] & 0xff) + ((buffer[nalter+1] & 0xff) << 8));
        nalter += 2;
        if (scratch != null)
        {   scratch.setPosition(nalter);
        }
        return true;
    }

    // writes two little-endian chars
    @Override
    public boolean matchBytesAlt (byte [] buffer, ByteBuf scratch)
    {   int nalter = scratch.getPosition();
        buffer[nalter] = (byte)(first & 0xFF);
        // Masking and then shifting without sign keeps only the high byte, so 0x0041 writes 0x41
        // followed by 0x00.
        buffer[nalter + 1] = (byte)((first & 0xFF00) >>> 8);
        nalter += 2;
        buffer[nalter] = (byte)(second &  0xFF);
        buffer[nalter + 1] = (byte)((second & 0xFF00) >>> 8);
        nalter += 2;
        if (scratch != null)
        {   scratch.setPosition(nalter);
        }
        return true;
    }

    /**
     * Matches the four bytes that both methods consume: two chars of two bytes each.
     */
    @Override
    public int getLength ()
    {   return 4;
    }

}
