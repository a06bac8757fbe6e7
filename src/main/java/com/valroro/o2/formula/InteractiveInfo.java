/*
 * Holds one interactive-info atom: two 32-bit targets, three one-byte enum codes, a flag byte, a
 * link-type byte and three padding bytes. readAtom and writeAtom walk these fields in the same
 * order. The constructor hands the atom's record type to GroupShape and sets every field to its
 * no-action default.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.InteractiveAction;
import com.valroro.o2.formula.PptConstants.InteractiveJump;
import com.valroro.o2.formula.PptConstants.LinkTarget;
import com.valroro.o2.formula.PptConstants.OutlineViewLevel;
import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.ArchiveCodec;

class InteractiveInfo extends GroupShape
{
    public InteractiveInfo()
    {
        super((byte)0, (char)0, (char) RecordType.RT_InteractiveInfoAtom.getCode());
        startTarget = 0;
        endTarget = 0;
        action = InteractiveAction.II_NoAction;
        overlayMode = OutlineViewLevel.OV_Primary;
        jumpMode = InteractiveJump.II_NoJump;
        soundEnabled = false;
        hyperlinkEnabled = false;
        highlightClick = false;
        animateHighlight = false;
        linkType = LinkTarget.LT_NextSlide;
    }

    public int startTarget = 0;
    public int endTarget = 0;
    public InteractiveAction action = InteractiveAction.II_NoAction;
    public OutlineViewLevel overlayMode = OutlineViewLevel.OV_Primary;
    public InteractiveJump jumpMode = InteractiveJump.II_NoJump;
    public boolean soundEnabled = false;
    public boolean hyperlinkEnabled = false;
    public boolean highlightClick = false;
    public boolean animateHighlight = false;
    public LinkTarget linkType = LinkTarget.LT_NextSlide;


    @Override
    public int getSize()
    {
        // two 4-byte ids, five 1-byte fields, flags and three padding bytes
        return super.getSize() + 4 + 4 + 1 + 1 +
                1 + 1 + 1 + 1 + 1 + 1;
    }

    @Override
    public boolean readAtom(ByteArrayReader input, IdCounter ids)
    {
        boolean result = true;
        // Each 32-bit target is read as two unsigned 16-bit halves, low half first. For example,
        // halves 0x0005 then 0x0001 give 0x00010005 = 65541.
        startTarget = ArchiveCodec.readUShort(input) | (ArchiveCodec.readUShort(input) << 16);
        endTarget  = ArchiveCodec.readUShort(input) | (ArchiveCodec.readUShort(input) << 16);
        // Masking with 0xFF turns the signed byte into a code from 0 to 255 before the enum
        // lookup.
        action = InteractiveAction.fromCode(ArchiveCodec.readByteRaw(input) & 0xFF);
        overlayMode = OutlineViewLevel.fromCode(ArchiveCodec.readByteRaw(input) & 0xFF);
        jumpMode = InteractiveJump.fromCode(ArchiveCodec.readByteRaw(input) & 0xFF);
        // The flag bits are 0x1 sound, 0x2 hyperlink, 0x4 highlight click and 0x8 animate
        // highlight. For example, a byte of 0x05 sets soundEnabled and highlightClick.
        byte a = ArchiveCodec.readByteRaw(input);
        soundEnabled = (a & 0x1) != 0;
        hyperlinkEnabled = (a & 0x2) != 0;
        highlightClick = (a & 0x4) != 0;
        animateHighlight = (a & 0x8) != 0;
        linkType = LinkTarget.fromCode(ArchiveCodec.readByteRaw(input) & 0xFF);
        // Skips the three padding bytes that writeAtom emits as zeros.
        input.skip(3);
        // readAtom returns true whatever was read.
        return result;
    }

    @Override
    public boolean writeAtom(BufferWriter output, IdCounter ids)
    {
        boolean result = true;
        // The unsigned shift >>> 16 yields the high half without sign extension, so a negative
        // target splits the same way readAtom rejoins it.
        result = result && ArchiveCodec.writeUShort(output, startTarget & 0xFFFF) && ArchiveCodec.writeUShort(output, startTarget >>> 16);
        result = result && ArchiveCodec.writeUShort(output, endTarget & 0xFFFF) && ArchiveCodec.writeUShort(output, endTarget >>> 16);
        result = result && ArchiveCodec.writeByte(output, (byte)action.getCode());
        result = result && ArchiveCodec.writeByte(output, (byte)overlayMode.getCode());
        result = result && ArchiveCodec.writeByte(output, (byte)jumpMode.getCode());
        // The bits are packed in the same positions that readAtom tests.
        byte a = 0;
        a |= soundEnabled ? 1 : 0;
        a |= hyperlinkEnabled ? 2 : 0;
        a |= highlightClick ? 4 : 0;
        a |= animateHighlight ? 8 : 0;
        // Because each write is chained with &&, the first failing write stops the rest and makes
        // the result false.
        result = result && ArchiveCodec.writeByte(output, a);
        result = result && ArchiveCodec.writeByte(output, (byte) linkType.getCode());
        result = result && ArchiveCodec.writeByte(output, (byte)0);
        result = result && ArchiveCodec.writeByte(output, (byte)0);
        result = result && ArchiveCodec.writeByte(output, (byte)0);
        return result;
    }

    @Override
    public void dispose()
    {

    }
}
