/*
 * A record atom of type RT_StyleTextProp10Atom holding a list of TextDefaults10Props children.
 * readAtom fills the list, writeAtom writes it back in list order, and getRecordVersion adds the
 * children's sizes to the base value. release frees the children and then the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class TextPropList extends GroupShape {

	public NodeList textProps = null;

	public TextPropList() {
		super((byte) 0, '\0', (char) PptConstants.RecordType.RT_StyleTextProp10Atom.getCode());
		textProps = ArchiveCodec.getDefaultState();
	}

	@Override
	public int getRecordVersion() {
		int returnVal = 0;
		int i = 0;
		int n = 0;
		n = super.getRecordVersion();
		returnVal += n;
		n = ArchiveCodec.countItems((ArrayValue) textProps);
		for ( i = 0; i < n; i++ ) {
			// Returns the base value plus each child's size, so the total changes whenever a child
			// is added or resized.
			returnVal += ((TextDefaults10Props) ArchiveCodec.itemAt2(textProps, i)).size();
		}
		return returnVal;
	}

	@Override
	public boolean readAtom(ByteArrayReader stream, IdCounter state) {
		boolean returnVal = true;
		int start = 0;
		ShapeContext locState = null;
		TextDefaults10Props childPtr = null;
		boolean result = true;
		start = stream.position();
		locState = (ShapeContext) state;
		// Read child entries until the atom's length is consumed or a read fails.
		while (result && stream.position() - start < shapeProps.length) {
			childPtr = new TextDefaults10Props();
			ArchiveCodec.appendItem(textProps, childPtr, false);
			result = result && childPtr.read(stream, locState);
		}
		returnVal = result;
		return returnVal;
	}

	@Override
	public boolean writeAtom(BufferWriter stream, IdCounter state) {
		boolean returnVal = true;
		ShapeContext locState = null;
		int i = 0;
		int n = 0;
		TextDefaults10Props child = null;
		boolean result = true;
		locState = (ShapeContext) state;
		n = ArchiveCodec.countItems((ArrayValue) textProps);
		for ( i = 0; i < n; i++ ) {
			child = (TextDefaults10Props) ArchiveCodec.itemAt2(textProps, i);
			// After the first failed write, && skips writing the remaining children, and false is
			// returned.
			result = result && child.write(stream, locState);
		}
		returnVal = result;
		return returnVal;
	}

	@Override
	public void release() {
		ArchiveCodec.releaseChildren(textProps);
		if ( textProps != null ) {
			textProps.dispose();
			textProps = null;
		}
	}
}
