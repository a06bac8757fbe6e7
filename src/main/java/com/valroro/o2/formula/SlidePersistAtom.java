package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SlidePersistAtom extends GroupShape
{
    /**
     * The record is five 32-bit ints in this read and write order.
     */
    public int persistId = 0;
    public boolean hasFlag = false;
    public int cacheIndex = 0;

    public SlidePersistAtom ()
    {
        super ((byte)0, (char)0, (char) PptConstants.RecordType.RT_SlidePersistAtom.getCode ());
        persistId = 0;
        hasFlag = false;
        cacheIndex = 0;
    }

    @Override
    public boolean readAtom (ByteArrayReader reader, IdCounter ids)
    {
        boolean res = true;
        // Always returns true; no read result is checked.
        persistId = ArchiveCodec.readInt (reader);
        // Only bit 4 of this word is kept. It is written back as 4 or 0, so other bits are lost on
        // a round trip.
        hasFlag = (4 & ArchiveCodec.readInt (reader)) != 0;
        // Skipped on read and written back as 0.
        ArchiveCodec.readInt (reader);
        cacheIndex = ArchiveCodec.readInt (reader);
        ArchiveCodec.readInt (reader);
        return res;
    }

    @Override
    public boolean writeAtom (BufferWriter writer, IdCounter ids)
    {
        boolean res = true;
        res = res && ArchiveCodec.writeInt (writer, persistId);
        res = res && ArchiveCodec.writeInt (writer, hasFlag ? 4 : 0);
        res = res && ArchiveCodec.writeInt (writer, 0);
        res = res && ArchiveCodec.writeInt (writer, cacheIndex);
        res = res && ArchiveCodec.writeInt (writer, 0);
        return res;
    }

    /**
     * Points the renderer at the page this atom names: the persist object stored under persistId
     * in the context of the renderer's writer becomes its bodyElement (a slide or master) or its
     * paragraphElement (a notes page). Nothing changes when the writer holds no such object.
     */
    public void bind (DocumentTextRenderer renderer)
    {
        GroupShape page = renderer.context instanceof SlideTextWriter
                ? ShapeUtils3.findPersistObject ((ShapeContext) ((SlideTextWriter) renderer.context).context, persistId)
                : null;
        if (page instanceof SlideContainerBase)
            renderer.bodyElement = (SlideContainerBase) page;
        else if (page instanceof NotesContainer)
            renderer.paragraphElement = (NotesContainer) page;
    }

    @Override
    public void dispose ()
    {
    }
}
