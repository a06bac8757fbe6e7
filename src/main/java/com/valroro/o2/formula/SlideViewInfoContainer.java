/*
 * Parses a slide view info group: a fixed leading atom, an optional view-info atom, then a run of
 * guide atoms. Reading reads each next header ahead and rewinds the one that ends the run. Writing
 * follows the same order, with the optional parts going through writeAtomOptional.
 */
package com.valroro.o2.formula;

class SlideViewInfoContainer extends GroupShape {
	public SlideViewInfoAtom viewInfoData = null;
	public ViewInfoAtom2 viewInfoAtom = null;
	public com.valroro.text.NodeList guides = null;

	public SlideViewInfoContainer() {
		super((byte) 15, (char) 1, (char) PptConstants.RecordType.RT_SlideViewInfo.getCode());
		viewInfoData = new SlideViewInfoAtom();
		viewInfoAtom = null;
		guides = com.valroro.datetime.ArchiveCodec.getDefaultState();
	}

	@Override
	public boolean readAtom(com.valroro.datetime.ByteArrayReader reader, IdCounter recordContext) {
		boolean result = true;
		ShapeContext dstream = (ShapeContext) recordContext;
		result = result && viewInfoData.readAtom(reader, dstream);
		BlankRecord header = new BlankRecord();
		result = result && header.read(reader);
		// The view-info atom is recognised only directly after the leading atom; one appearing
		// after a guide is not read here.
		if (header.recordType == (char) PptConstants.RecordType.RT_ViewInfoAtom.getCode()) {
			viewInfoAtom = new ViewInfoAtom2();
			viewInfoAtom.setContext(header);
			result = result && viewInfoAtom.readAtom(reader, dstream);
			result = result && header.read(reader);
		}
		int verticalCount = 0;
		int horizontalCount = 0;
		// Guides are read while consecutive headers carry the guide type, and are kept in read
		// order.
		while (result && header.recordType == (char) PptConstants.RecordType.RT_GuideAtom.getCode()) {
			GuideAtom guide = new GuideAtom();
			// Each guide joins the list before its read, so a failed read still leaves it there.
			com.valroro.datetime.ArchiveCodec.addItem(guides, guide, false);
			guide.setContext(header);
			result = result && guide.readAtom(reader, dstream);
			verticalCount += guide.position == 0 ? 1 : 0;
			horizontalCount += guide.position == 1 ? 1 : 0;
			result = result && header.read(reader);
		}
		// the last header read belongs to the following record
		reader.rewind(BlankRecord.headerSize());
		if (header != null) header.release();
		return result;
	}

	@Override
	public boolean writeAtom(com.valroro.datetime.BufferWriter writer, IdCounter recordContext) {
		boolean result = true;
		// The leading atom uses writeAtom while the optional view-info atom and the guides use
		// writeAtomOptional.
		result = result && viewInfoData.writeAtom(writer, recordContext);
		if (viewInfoAtom != null) result = result && viewInfoAtom.writeAtomOptional(writer, recordContext);
		int count = com.valroro.datetime.ArchiveCodec.countItems(guides);
		for (int i = 0; i < count; i++) {
			GuideAtom guide = (GuideAtom) com.valroro.datetime.ArchiveCodec.itemAt(guides, i);
			result = result && guide.writeAtomOptional(writer, recordContext);
		}
		return result;
	}

	@Override
	public void dispose() {
		if (viewInfoData != null) {
			viewInfoData.release();
			viewInfoData = null;
		}
		if (viewInfoAtom != null) {
			viewInfoAtom.release();
			viewInfoAtom = null;
		}
		com.valroro.datetime.ArchiveCodec.releaseChildren(guides);
		if (guides != null) {
			guides.release();
			guides = null;
		}
	}

}
