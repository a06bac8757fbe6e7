package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * The drawings of a binary Word document as its writer fills them (PropertyEmitter): the main
 * story's drawing, whose shape group holds the picture frames placed over the text, the blip
 * store holding their pictures (one ChildRecord per BlipStoreEntry, its 1-based position being the
 * frame's pib), and the anchors (FSPA, the PlcSpaMom) that tie each frame to the character
 * position it is anchored at with its bounds in twips, as DocumentContent.readAnchors reads them
 * back. Shape ids come from the counter (IndexCounterNode), starting at 2048.
 */
class DrawingDocument extends IndexCounterNode {
	public ContainerNode2 drawing = null;
	public ContainerRecord blipStore = null;
	public int[] anchorPositions = new int[0];
	public NodeList anchors = null;

	public DrawingDocument() {
		counter = new IdCounter();
		drawing = new ContainerNode2();
		drawing.ensureFillStyle();
		blipStore = new ContainerRecord();
		anchors = ArchiveCodec.getDefaultState();
	}

	@Override
	public ShapeStyle createNode() {
		return new ShapeStyleNode();
	}

	/**
	 * Adds a picture frame anchored at character position position, between left, top and
	 * left + width, top + height (twips), and its picture: the first count bytes of data, of the
	 * kind format, go into a new blip store entry that holder hands out (none when the kind has no
	 * blip: only PNG, JPEG and TIFF are stored, a metafile needs its header first), which the
	 * frame's pib (0x0104) then names. The name goes with the entry. Returns the frame.
	 */
	public EscherSpContainer addPicture(int position, short left, short top, short width, short height,
			Constants.BlipKind format, byte[] data, int count, MutableString name, CellHolder holder) {
		EscherSpContainer sp = ShapeUtils.createShape(drawing, ShapeTypes.ShapeType.msosptPictureFrame, this);
		BlipStoreEntry entry = addBlip(format, data, count, name);
		if (entry != null) {
			ShapeUtils.setPropertyValue(sp, (char) 0x0104, ArchiveCodec.countItems((ArrayValue) blipStore.childRecords));
		}
		holder.setCell(entry);
		OptionsAtom anchor = new OptionsAtom();
		anchor.count = sp.properties.value;
		anchor.trailer.firstRow = left;
		anchor.trailer.firstCol = top;
		anchor.trailer.lastRow = left + width;
		anchor.trailer.lastCol = top + height;
		ArchiveCodec.appendItem(anchors, anchor, false);
		int[] positions = new int[anchorPositions.length + 1];
		System.arraycopy(anchorPositions, 0, positions, 0, anchorPositions.length);
		positions[anchorPositions.length] = position;
		anchorPositions = positions;
		return sp;
	}

	/**
	 * A blip store entry holding the picture (the blip record with the 16-byte MD5 id of the data,
	 * a tag byte of 0xFF and the data), with one reference and no offset in a delay stream, added
	 * to the store; null for a kind without a blip.
	 */
	public BlipStoreEntry addBlip(Constants.BlipKind format, byte[] data, int count, MutableString name) {
		ShapeTypes.BlipType type;
		PropertyRecord blip;
		switch (format) {
		case _it_png: type = ShapeTypes.BlipType.msoblipPNG; blip = new BlipUidRecord(); break;
		case _it_jpeg: type = ShapeTypes.BlipType.msoblipJPEG; blip = new ConnectorRecord(); break;
		case _it_tiff: type = ShapeTypes.BlipType.msoblipTIFF; blip = new SmartArtRecord(); break;
		default: return null;
		}
		byte[] uid = new byte[16];
		try {
			System.arraycopy(java.security.MessageDigest.getInstance("MD5").digest(
					java.util.Arrays.copyOf(data, count)), 0, uid, 0, 16);
		} catch (java.security.NoSuchAlgorithmException e) {
			// the id stays zero
		}
		System.arraycopy(uid, 0, blip.properties.bytes, 0, 16);
		blip.blipIndex = (byte) 0xFF;
		blip.textData = BytesValue.create().setDataCopy(data, count);
		BlipStoreEntry entry = new BlipStoreEntry(type);
		System.arraycopy(uid, 0, entry.blipRecord.bytes, 0, 16);
		entry.dataSize = 1;
		entry.dataOffset = -1;
		entry.extraRecord = blip;
		entry.nameData = name != null ? (MutableString) name.retain() : null;
		ChildRecord wrapper = new ChildRecord();
		wrapper.setChild(entry);
		ArchiveCodec.appendItem(blipStore.childRecords, wrapper, false);
		// the store's instance is its number of entries
		blipStore.header.instance = (char) ArchiveCodec.countItems((ArrayValue) blipStore.childRecords);
		return entry;
	}

	@Override
	public void dispose() {
		if (drawing != null) {
			drawing.release();
			drawing = null;
		}
		if (blipStore != null) {
			blipStore.release();
			blipStore = null;
		}
		ArchiveCodec.releaseChildren(anchors);
		if (anchors != null) {
			anchors.release();
			anchors = null;
		}
		super.dispose();
	}
}
