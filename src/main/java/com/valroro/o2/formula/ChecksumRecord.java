/*
 * Holds a list of TagValue children stored as a length-prefixed block; in version 1 a stored
 * checksum word follows the length word. computeChecksum returns the full byte size of that block,
 * validate writes the length word, the checksum word in version 1, and then each child through
 * matches. read walks children until the length word's byte budget is used up, so read and
 * validate must agree on the same version.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class ChecksumRecord extends BaseValue
{

    public char checksum;
    public NodeList children;

    public ChecksumRecord()
    {
        checksum = 0;
        children = ArchiveCodec.getDefaultState();
    }

    public char computeChecksum(int binaryVersion)
    {
        // Starts with the fixed words before the children: 4 bytes (length plus checksum) in
        // version 1, 2 bytes (length only) otherwise; for version 1 with children of 6 and 8 bytes
        // the result is 18.
        char checksum = (char) (binaryVersion != 1 ? 2 : 4);
        int count = ArchiveCodec.countItems((ArrayValue) children);
        for (int i = 0; i < count; i++)
        {
            TagValue child = (TagValue) ArchiveCodec.itemAt2(children, i);
            checksum = (char) (checksum + child.encodedSize());
        }

        return checksum;
    }

    public boolean read(ByteArrayReader reader, int binaryVersion)
    {
        // The stored word counts bytes after itself, so for the example above it reads 16;
        // subtracting 2 for the checksum word and then 6 and 8 brings it to 0 and ends the loop.
        char bytesLeft = (char) ArchiveCodec.readWord(reader);

        if (binaryVersion == 1)
        {
            checksum = (char) ArchiveCodec.readWord(reader);
            bytesLeft -= 2;
        }
        while (bytesLeft > 0)
        {
            TagValue child;
            child = new TagValue();
            char childBytesRead = child.readFrom(reader);

            ArchiveCodec.addItem(children, child, false);
            bytesLeft -= childBytesRead;
        }

        return true;
    }

    public boolean validate(BufferWriter reader, int binaryVersion)
    {
        boolean noErrors = true;
        // Subtracts the 2-byte length word itself, so the written value matches what read expects
        // to count down.
        noErrors = noErrors && ArchiveCodec.writeWord(reader, (char) (computeChecksum(binaryVersion) - 2));
        if (binaryVersion == 1)
        {
            noErrors = noErrors && ArchiveCodec.writeWord(reader, checksum);
        }

        int count = ArchiveCodec.countItems((ArrayValue) children);
        for (int i = 0; i < count; i++)
        {
            TagValue child = (TagValue) ArchiveCodec.itemAt2(children, i);
            noErrors = noErrors && child.matches(reader);
        }

        return noErrors;
    }

    public void dispose()
    {
        ArchiveCodec.releaseChildren(children);
        if (children != null)
        {
            children.release();
            children = null;
        }
    }


}
