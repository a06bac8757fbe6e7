/*
 * Keeps the palette's colours in items: readAndMatch fills it from a record, matchText writes it
 * back in the same layout, measure gives its byte size, and onAttached copies another palette's
 * colours.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Body of the palette record (0x92): a 2-byte colour count, then that many ColorStub entries.
 * Entry i is palette index i + 8; without this record WorkbookBuilder uses the built-in colours.
 */
class PaletteRecord extends Node {
	public PaletteRecord() {
		super();
		this.items = ArchiveCodec.getDefaultState();
	}

	/**
	 * For example, 3 colours measure 2 + 4 * 3 = 14 bytes.
	 */
	@Override
	public int measure(CharValue anchor) {
		// Two bytes for the count, then 4 bytes per colour.
		return 2 + 4 * ArchiveCodec.getItemCount((ArrayValue) this.items);
	}

	@Override
	public void onAttached(Node model) {
		super.onAttached(model);
		PaletteRecord palette = (PaletteRecord) model;
		int count = ArchiveCodec.getItemCount((ArrayValue) palette.items);
		for (int i = 0; i < count; i++) {
			// Each colour is copied, so both palettes hold their own entries; they go after any
			// colours this one already has.
			ColorStub color = (ColorStub) ((ColorStub) ArchiveCodec.itemAt(palette.items, i)).copy();
			ArchiveCodec.appendItem(this.items, color, false);
		}
	}

	@Override
	public boolean readAndMatch(CharValue owner, RecordReader data, int id) {
		boolean result = true;
		// The count is read as an unsigned 16-bit value, so it can be 0 to 65535.
		char count = ArchiveCodec.charOf(data);
		for (char i = 0x0000; i < count; i++) {
			ColorStub color = new ColorStub();
			ArchiveCodec.appendItem(this.items, color, false);
			// Once a read fails, && skips readFrom for the later entries, but they are still
			// appended unread.
			result = result && color.readFrom(data);
		}
		return result;
	}

	@Override
	public boolean matchText(CharValue owner, BiffWriter data) {
		// Casting the count to char keeps only its low 16 bits.
		boolean result = ArchiveCodec.writeCharPair(data, (char) ArchiveCodec.getItemCount((ArrayValue) this.items));
		int count = ArchiveCodec.getItemCount((ArrayValue) this.items);
		for (int i = 0; i < count; i++) {
			ColorStub color = (ColorStub) ArchiveCodec.itemAt(this.items, i);
			result = result && color.write(data);
		}
		return result;
	}

	@Override
	public Node newInstance() {
		return new PaletteRecord();
	}

	@Override
	public void dispose() {
		// The children are released first, then the list itself is disposed.
		ArchiveCodec.releaseChildren(this.items);
		if (this.items != null) {
			this.items.dispose();
			this.items = null;
		}
	}

	public NodeList items;
}
