package com.valroro.o2.formula;

import com.valroro.datetime.Constants;
import com.valroro.datetime.SheetObject;
import com.valroro.text.BytesValue;

/**
 * Turns a blip record (PropertyRecord: an OfficeArt BLIP, its kind in the record type) into the
 * picture it holds, as a shape's picture keeps one (SheetObject: the kind and the image bytes).
 */
class PropertyConverter {

	/**
	 * The picture of the record: the bitmap kinds (PNG, JPEG, DIB, TIFF) give their bytes after
	 * the id and the tag byte. A record read as a plain PropertyRecord takes one id only, so for a
	 * variant instance (odd: a second 16-byte id follows the first) its data still starts with the
	 * rest of that id and the tag, 16 bytes, which are skipped. A metafile (EMF, WMF, PICT) holds its
	 * metafile header and compressed data instead, and any other record no picture: null.
	 */
	public static SheetObject convert(PropertyRecord record) {
		Constants.BlipKind kind;
		switch (record.header.recordType) {
		case (char) 0xF01D:
		case (char) 0xF02A:
			kind = Constants.BlipKind._it_jpeg;
			break;
		case (char) 0xF01E:
			kind = Constants.BlipKind._it_png;
			break;
		case (char) 0xF01F:
			kind = Constants.BlipKind._it_dib;
			break;
		case (char) 0xF029:
			kind = Constants.BlipKind._it_tiff;
			break;
		default:
			return null;
		}
		if (record.textData == null)
			return null;
		byte[] bytes = record.textData.getData();
		int length = record.textData.size();
		int skip = !record.isVariant() && (record.header.instance & 1) != 0 ? 16 : 0;
		if (length < skip)
			return null;
		SheetObject picture = new SheetObject();
		picture.type = kind;
		BytesValue data = BytesValue.create().setDataCopy(java.util.Arrays.copyOfRange(bytes, skip, length), length - skip);
		picture.setFormula(data);
		data.release();
		return picture;
	}
}
