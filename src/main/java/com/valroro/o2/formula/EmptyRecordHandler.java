/*
 * A do-nothing record: every read, write and query method returns a fixed result without touching
 * the reader, writer or context. A subclass overrides only the steps it needs.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/** Record stub that reads and writes no data of its own. */
class EmptyRecordHandler extends BaseValue {
	public EmptyRecordHandler() { }
	public int getRecordVersion() { return 0; }
	public void setHeaderFields(byte version, char type, char instance) { }
	public void setContext(ShapeGeometry ctx) { }
	public boolean readAtom(ByteArrayReader reader, IdCounter ctx) { return true; }
	public boolean readRange(ByteArrayReader reader, IdCounter ctx, int offset, int totalLength) { return false; }
	public boolean writeAtom(BufferWriter writer, IdCounter ctx) { return true; }
	public ShapeGeometry getContext() { return null; }
	/**
	 * This short-circuits, so readAtom runs only when canRead succeeds. With this class's canRead
	 * returning false, the checked read reports failure here even though readAtom alone would
	 * report success.
	 */
	public boolean readAtomChecked(ByteArrayReader reader, IdCounter ctx) { return (canRead(reader, ctx) && readAtom(reader, ctx)); }
	public boolean writeAtomOptional(BufferWriter writer, IdCounter ctx) { return false; }
	public boolean canRead(ByteArrayReader reader, IdCounter ctx) { return false; }
	public boolean canWrite(BufferWriter writer, IdCounter ctx) { return false; }
	public int getAtomType() { return 0; }
	public boolean needsWrite(BufferWriter writer, IdCounter ctx) { return false; }
	/** Puts the record back to its empty state; this base keeps nothing. */
	public void reset() { }
	@Override public void dispose() { }
}
