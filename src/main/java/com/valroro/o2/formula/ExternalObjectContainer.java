/*
 * Wraps one TextPropList child, created in the constructor, on top of StringRecord2. Its size is
 * the base size plus the child's; load reads base, header and child body in turn, and save writes
 * the base and then the child.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ExternalObjectContainer extends StringRecord2 {

	public TextPropList externalObject;

	public ExternalObjectContainer() {
		this.externalObject = null;

		this.externalObject = new TextPropList();
	}

	@Override
	public int recordSize() {
		return super.recordSize() + this.externalObject.getRecordVersion();
	}

	@Override
	public boolean load(ByteArrayReader reader,
			IdCounter context) {

		// The body is read with readAtom right after the header, with no read-ahead, so nothing
		// is rewound.
		ShapeContext shapeContext = (ShapeContext) context;
		return ((super.load(reader, shapeContext)) && (this.header
				.read(reader))) && (this.externalObject.readAtom(reader,
				shapeContext));
	}

	@Override
	public boolean save(BufferWriter writer,
			ShapeContext context) {
		// Each step runs only if the one before succeeded, so a failed base write leaves the child
		// unwritten.
		return (super.save(writer, context))
				&& (this.externalObject.writeAtomOptional(writer,
						context));
	}

	@Override
	public void release() {
		if (this.externalObject != null) {
			this.externalObject.dispose();
			this.externalObject = null;
		}
	}
}
