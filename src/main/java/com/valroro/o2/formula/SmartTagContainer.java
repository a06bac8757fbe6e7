/*
 * Holds two optional children, a smart tag store and outline text properties, and loads, sizes,
 * writes and frees them in that order. load uses one reused BlankRecord as a look-ahead header,
 * matching the store first and the outline properties second, and rewinds the last header read.
 * Its result is true only if every read it attempted succeeded. recordSize counts only the two
 * children, and save writes only them.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SmartTagContainer extends StringRecord2 {

	public SmartTagStoreContainer smartTagStore;
	public OutlineTextProps11Container outlineTextProps;

	public SmartTagContainer() {
		this.smartTagStore = null;
		this.outlineTextProps = null;
	}

	/**
	 * Example: a store reporting 30 and outline properties reporting 18 give 48; with neither
	 * present the size is 0.
	 */
	@Override
	public int recordSize() {
		int i = 0;
		if (this.smartTagStore != null) {
			i = 0 + this.smartTagStore.getRecordVersion();
		}
		if (this.outlineTextProps != null) {
			i += this.outlineTextProps.getRecordVersion();
		}
		return i;
	}

	@Override
	public boolean load(ByteArrayReader reader,
			IdCounter context) {
		boolean result = true;
		ShapeContext shapeContext = (ShapeContext) context;
		boolean started = super.load(reader, shapeContext)
				&& this.header.read(reader);
		BlankRecord localBlankRecord = new BlankRecord();
		boolean loaded;
		if (started && (localBlankRecord.read(reader)))
			loaded = true;
		else {
			loaded = false;
		}
		if (localBlankRecord.recordType == (char) PptConstants.RecordType.RT_SmartTagStore11Container
				.getCode()) {
			this.smartTagStore = new SmartTagStoreContainer();
			this.smartTagStore.setContext(localBlankRecord);
			if (loaded && this.smartTagStore.readAtom(reader,
					shapeContext)
					&& (localBlankRecord.read(reader)))
				loaded = true;
			else
				loaded = false;
		}
		if (localBlankRecord.recordType == (char) PptConstants.RecordType.RT_OutlineTextProps11
				.getCode()) {
			this.outlineTextProps = new OutlineTextProps11Container();
			this.outlineTextProps.setContext(localBlankRecord);
			// The second child sets result directly. When it is absent, result takes loaded, so a
			// store failure still makes load return false.
			if (!(loaded && this.outlineTextProps.readAtom(reader,
					shapeContext))
					|| (!localBlankRecord.read(reader))) {
				result = false;
			}
		} else {
			result = loaded;
		}
		// the last header read belongs to no child, so step back over it
		reader.rewind(BlankRecord.headerSize());
		if (localBlankRecord != null)
			localBlankRecord.dispose();
		return result;
	}

	@Override
	public boolean save(BufferWriter writer, ShapeContext context) {
		boolean result = true;
		boolean saved;
		if (this.smartTagStore != null) {
			if (this.smartTagStore.writeAtomOptional(writer, context))
				saved = true;
			else
				saved = false;
		} else {
			saved = true;
		}
		// Outline properties are written only if the store write, when there was one, succeeded;
		// with no store, saved starts true.
		if (this.outlineTextProps != null) {
			if (!saved || !this.outlineTextProps.writeAtomOptional(writer, context)) {
				result = false;
			}
		} else {
			result = saved;
		}
		return result;
	}

	@Override
	public void release() {
		if (this.smartTagStore != null) {
			this.smartTagStore.dispose();
			this.smartTagStore = null;
		}
		if (this.outlineTextProps != null) {
			this.outlineTextProps.dispose();
			this.outlineTextProps = null;
		}
	}
}
