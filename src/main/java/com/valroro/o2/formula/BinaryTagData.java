package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * The body of a shape's programmable binary tag named ___PPT9 as the writer makes it
 * (PP9ShapeBinaryTagExtension): the tag name, a CString record whose header is this record's own
 * and whose text is text; the header of the tag's data blob (dataBlob); and inside the blob the
 * style record (styleAtom, RT_StyleTextProp9Atom) with one StyleTextProp9Entry per paragraph run.
 * The lengths of the three headers are worked out when the tag is written.
 */
class BinaryTagData extends StringRecord2 {

	/** The RT_StyleTextProp9Atom record: its header and its entries. */
	static class StyleAtom extends GroupShape {
		public NodeList items = null;

		public StyleAtom() {
			super((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_StyleTextProp9Atom.getCode());
			items = ArchiveCodec.getDefaultState();
		}

		/** Length of the entries, the style record's body. */
		public int bodyLength() {
			int length = 0;
			int count = ArchiveCodec.countItems((ArrayValue) items);
			for (int i = 0; i < count; i++)
				length += ((StyleTextProp9Entry) ArchiveCodec.itemAt2(items, i)).getSize();
			return length;
		}

		@Override
		public boolean writeAtom(BufferWriter writer, IdCounter context) {
			boolean ok = true;
			int count = ArchiveCodec.countItems((ArrayValue) items);
			for (int i = 0; ok && i < count; i++)
				ok = ((StyleTextProp9Entry) ArchiveCodec.itemAt2(items, i)).write(writer);
			return ok;
		}

		@Override
		public void release() {
			ArchiveCodec.releaseChildren(items);
			if (items != null) {
				items.release();
				items = null;
			}
			super.release();
		}
	}

	public BinaryTagDataBlob dataBlob = null;
	public StyleAtom styleAtom = null;

	public BinaryTagData() {
		this.text = new UnicodeText();
		this.dataBlob = new BinaryTagDataBlob();
		this.styleAtom = new StyleAtom();
	}

	/**
	 * The tag name record, then the blob header with the style record inside: the name's length is
	 * its UTF-16 bytes, the style record's its entries, the blob's the style record with its header.
	 */
	@Override
	public boolean writeAtomOptional(BufferWriter writer, IdCounter context) {
		int styleLength = styleAtom.bodyLength();
		shapeProps.length = text.getByteSize();
		styleAtom.shapeProps.length = styleLength;
		dataBlob.shapeProps.length = BlankRecord.headerSize() + styleLength;
		return shapeProps.write(writer) && text.writeText(writer) && dataBlob.shapeProps.write(writer)
				&& styleAtom.shapeProps.write(writer) && styleAtom.writeAtom(writer, context);
	}

	@Override
	public void dispose() {
		if (dataBlob != null) {
			dataBlob.dispose();
			dataBlob = null;
		}
		if (styleAtom != null) {
			styleAtom.release();
			styleAtom = null;
		}
		super.dispose();
	}
}
