/*
 * Holds per-slide show settings: a slide id, a transition duration, layout and master bytes, seven
 * flags packed in one char, and a sound id followed by three padding bytes. readAtom and writeAtom
 * process these fields in the same order, and readAtom always returns true.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SlideShowSlideInfoAtom extends GroupShape {

	public int slideId = 0;
	public int transitionDuration = 0;
	public byte layoutType = 0;
	public byte masterId = 0;
	public boolean hidden = false;
	public boolean playMedia = false;
	public boolean loop = false;
	public boolean autoAdvance = false;
	public boolean soundFlag = false;
	public boolean useTiming = false;
	public boolean hasNotes = false;
	public byte soundId = 0;

	public SlideShowSlideInfoAtom() {
		super((byte) 0, '\0', (char) PptConstants.RecordType.RT_SlideShowSlideInfoAtom.getCode());
		slideId = 0;
		transitionDuration = 0;
		layoutType = 0;
		masterId = 0;
		hidden = false;
		playMedia = false;
		loop = false;
		autoAdvance = false;
		soundFlag = false;
		useTiming = false;
		hasNotes = false;
		soundId = 0;
	}

	@Override
	public int getRecordVersion() {
		// The constants sum to 16, added to the base value.
		return super.getRecordVersion() + 4 + 4 + 1 + 1 + 2 + 1 + 1 + 1 + 1;
	}

	@Override
	public void visit(ShapeContainer visitor) {
		super.visit(visitor);
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter idCounter) {

		boolean b = true;
		slideId = ArchiveCodec.readInt(reader);
		// Read as unsigned, so transitionDuration stays within 0 to 65535.
		transitionDuration = ArchiveCodec.readUnsignedShort(reader);
		layoutType = ArchiveCodec.readByte(reader);
		masterId = ArchiveCodec.readByte(reader);
		// Flags sit on every other bit from 1 to 4096; flags 4161 (4096+64+1) sets hidden,
		// autoAdvance and hasNotes, and all other bits are dropped.
		char flags = ArchiveCodec.readChar(reader);
		hidden = ((flags & 1) != 0);
		playMedia = ((flags & 4) != 0);
		loop = ((flags & 16) != 0);
		autoAdvance = ((flags & 64) != 0);
		soundFlag = ((flags & 256) != 0);
		useTiming = ((flags & 1024) != 0);
		hasNotes = ((flags & 4096) != 0);
		soundId = ArchiveCodec.readByte(reader);
		// The three skipped bytes match the three zero bytes writeAtom writes after soundId.
		reader.skip(3);

		return b;
	}

	@Override
	public boolean writeAtom(final BufferWriter writer, IdCounter idCounter) {
		boolean b = ArchiveCodec.sliceValue(writer, slideId);

		b = b && ArchiveCodec.groupSubstring(writer, transitionDuration);
		b = b && ArchiveCodec.writeByte(writer, layoutType);
		b = b && ArchiveCodec.writeByte(writer, masterId);
		// Uses the same bit values readAtom tests, so the seven known flags come back unchanged
		// after a read and write.
		char flags = (char) ((hidden ? 1 : 0) | (playMedia ? 4 : 0) | (loop ? 16 : 0) | (autoAdvance ? 64 : 0)
				| (soundFlag ? 256 : 0) | (useTiming ? 1024 : 0) | (hasNotes ? 4096 : 0));
		b = b && ArchiveCodec.writeChar(writer, flags);
		b = b && ArchiveCodec.writeByte(writer, soundId);
		b = b && ArchiveCodec.writeByte(writer, (byte) 0);
		b = b && ArchiveCodec.writeByte(writer, (byte) 0);
		b = b && ArchiveCodec.writeByte(writer, (byte) 0);

		return b;
	}

	@Override
	public void dispose() {

	}
}
