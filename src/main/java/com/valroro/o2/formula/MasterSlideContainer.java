package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.NodeList;

class MasterSlideContainer extends SlideContainerBase {
	public NodeList colorSchemes = null;
	public NodeList textStyles = null;
	public OArtTextStylesAtom oArtTextStyles = null;
	public SlideShowSlideInfoAtom slideShowInfo = null;
	public HeadersFootersContainer2 headersFooters = null;
	public PlaceholderRecord nameString = null;
	public ProgTagsContainer progTags = null;
	public NodeList roundTripRecords = null;
	public DefaultTextRecord titleString = null;

	public MasterSlideContainer() {
		super((char)PptConstants.RecordType.RT_MainMaster.getCode());
		colorSchemes = ArchiveCodec.getDefaultState();
		textStyles = ArchiveCodec.getDefaultState();
		oArtTextStyles = null;
		slideShowInfo = null;
		headersFooters = null;
		nameString = null;
		progTags = null;
		roundTripRecords = ArchiveCodec.getDefaultState();
		titleString = null;
	}

	/** The master style for a text type named in TextEnums; the record stores the PPT code. */
	public TextMasterStyleAtom getStyle(PptConstants.TextType type) {
		return findTextStyle(PptConstants.TextType.valueOf(type.name()));
	}

	public TextMasterStyleAtom findTextStyle(PptConstants.TextType type) {
		int count = ArchiveCodec.countItems(textStyles);
		for (int index = 0; index < count; ++index) {
			TextMasterStyleAtom textStyle = (TextMasterStyleAtom)ArchiveCodec.itemAt(textStyles, index);
			if (PptConstants.TextType.fromCode(textStyle.shapeProps.instance) == type) return textStyle;
		}
		return null;
	}

	@Override public void visit(ShapeContainer visitor) {
		super.visit(visitor);

		int colorCount = ArchiveCodec.countItems(colorSchemes);
		for (int index = 0; index < colorCount; ++index) {
			ColorSchemeRecord colorScheme = (ColorSchemeRecord)ArchiveCodec.itemAt(colorSchemes, index);
			colorScheme.acceptVisitor(visitor);
		}

		int textCount = ArchiveCodec.countItems(textStyles);
		for (int index = 0; index < textCount; ++index) {
			TextMasterStyleAtom textStyle = (TextMasterStyleAtom)ArchiveCodec.itemAt(textStyles, index);
			textStyle.acceptVisitor(visitor);
		}

		if (oArtTextStyles != null) oArtTextStyles.acceptVisitor(visitor);
		if (slideShowInfo != null) slideShowInfo.acceptVisitor(visitor);
		if (headersFooters != null) headersFooters.acceptVisitor(visitor);
		slideTimeline.acceptVisitor(visitor);
		slideProgTagsRef.acceptVisitor(visitor);
		if (nameString != null) nameString.acceptVisitor(visitor);
		if (progTags != null) progTags.acceptVisitor(visitor);

		int rtCount = ArchiveCodec.countItems(roundTripRecords);
		for (int index = 0; index < rtCount; ++index) {
			((MasterAtomFactory)ArchiveCodec.itemAt(roundTripRecords, index)).acceptVisitor(visitor);
		}

		if (titleString != null) titleString.acceptVisitor(visitor);
	}

	@Override public boolean readAtom(ByteArrayReader reader, IdCounter ctx) {
		int containerStart = reader.getPosition();
		ShapeContext shapeCtx = (ShapeContext)ctx;
		boolean valid = super.readAtom(reader, shapeCtx);
		BlankRecord header = new BlankRecord();

		while (valid && (reader.getPosition() - containerStart) < shapeProps.length) {
			boolean headerValid = (valid && header.read(reader));
			if (header.recordType == (char)PptConstants.RecordType.RT_ColorSchemeAtom.getCode() && header.instance == '\u0006') {
				ColorSchemeRecord colorScheme = new ColorSchemeRecord();
				colorScheme.setContext(header);
				valid = (headerValid && colorScheme.readAtom(reader, shapeCtx));
				ArchiveCodec.appendItem(colorSchemes, colorScheme, false);
			} else
			if (header.recordType == (char)PptConstants.RecordType.RT_TextMasterStyleAtom.getCode()) {
				TextMasterStyleAtom textStyle = new TextMasterStyleAtom();
				textStyle.setContext(header);
				valid = (headerValid && textStyle.readAtom(reader, shapeCtx));
				ArchiveCodec.appendItem(textStyles, textStyle, false);
			} else
			if (header.recordType == (char)PptConstants.RecordType.RT_RoundTripOArtTextStyles12Atom.getCode()) {
				oArtTextStyles = new OArtTextStylesAtom();
				oArtTextStyles.setContext(header);
				valid = (headerValid && oArtTextStyles.readAtom(reader, shapeCtx));
			} else
			if (header.recordType == (char)PptConstants.RecordType.RT_SlideShowSlideInfoAtom.getCode()) {
				slideShowInfo = new SlideShowSlideInfoAtom();
				slideShowInfo.setContext(header);
				valid = (headerValid && slideShowInfo.readAtom(reader, shapeCtx));
			} else
			if (header.recordType == (char)PptConstants.RecordType.RT_HeadersFooters.getCode()) {
				headersFooters = new HeadersFootersContainer2();
				headersFooters.setContext(header);
				valid = (headerValid && headersFooters.readAtom(reader, shapeCtx));
			} else
			if (header.recordType == (char)PptConstants.RecordType.RT_Drawing.getCode()) {
				slideTimeline.setContext(header);
				valid = (headerValid && slideTimeline.readAtom(reader, shapeCtx));
			} else
			if (header.recordType == (char)PptConstants.RecordType.RT_ColorSchemeAtom.getCode() && header.instance == '\u0001') {
				slideProgTagsRef.setContext(header);
				valid = (headerValid && slideProgTagsRef.readAtom(reader, shapeCtx));
			} else
			if (header.recordType == (char)PptConstants.RecordType.RT_CString.getCode() && header.instance == '\u0003') {
				nameString = new PlaceholderRecord();
				nameString.setContext(header);
				valid = (headerValid && nameString.readAtom(reader, shapeCtx));
			} else
			if (header.recordType == (char)PptConstants.RecordType.RT_ProgTags.getCode()) {
				progTags = new ProgTagsContainer();
				progTags.setContext(header);
				valid = (headerValid && progTags.readAtom(reader, shapeCtx));
			} else
			if (header.recordType == (char)PptConstants.RecordType.RT_RoundTripOriginalMainMasterId12Atom.getCode() ||
					header.recordType == (char)PptConstants.RecordType.RT_RoundTripTheme12Atom.getCode() ||
					header.recordType == (char)PptConstants.RecordType.RT_RoundTripColorMapping12Atom.getCode() ||
					header.recordType == (char)PptConstants.RecordType.RT_RoundTripContentMasterInfo12Atom.getCode() ||
					header.recordType == (char)PptConstants.RecordType.RT_RoundTripOArtTextStyles12Atom.getCode() ||
					header.recordType == (char)PptConstants.RecordType.RT_RoundTripAnimationHashAtom12Atom.getCode() ||
					header.recordType == (char)PptConstants.RecordType.RT_RoundTripAnimationAtom12Atom.getCode() ||
					header.recordType == (char)PptConstants.RecordType.RT_RoundTripCompositeMasterId12Atom.getCode()) {
				MasterAtomFactory atom = new MasterAtomFactory();
				atom.setContext(header);
				valid = (headerValid && atom.readAtom(reader, shapeCtx));
				ArchiveCodec.appendItem(roundTripRecords, atom, false);
			} else
			if (header.recordType == (char)PptConstants.RecordType.RT_CString.getCode() && header.instance == '\u0002') {
				titleString = new DefaultTextRecord();
				titleString.setContext(header);
				valid = (headerValid && titleString.readAtom(reader, shapeCtx));
			} else {
				// Unrecognised records are kept as raw data
				BinaryDataRecord2 extractedRecord = new BinaryDataRecord2(header.version, header.instance, header.recordType);
				extractedRecord.setContext(header);
				valid = (headerValid && extractedRecord.readAtom(reader, shapeCtx));
				children = (children == null ? new NodeList() : children);
				ArchiveCodec.appendItem(children, extractedRecord, false);
			}
		}

		if (header != null) {
			header.release();
		}

		return (valid && readRange(reader, shapeCtx, containerStart, shapeProps.length));
	}

	@Override public boolean writeAtom(BufferWriter writer, IdCounter ctx) {
		boolean valid = super.writeAtom(writer, ctx);

		int colorCount = ArchiveCodec.countItems(colorSchemes);
		for (int index = 0; index < colorCount; ++index) {
			ColorSchemeRecord colorScheme = (ColorSchemeRecord)ArchiveCodec.itemAt(colorSchemes, index);
			valid = valid && colorScheme.writeAtomOptional(writer, ctx);
		}

		int textCount = ArchiveCodec.countItems(textStyles);
		for (int index = 0; index < textCount; ++index) {
			TextMasterStyleAtom textStyle = (TextMasterStyleAtom)ArchiveCodec.itemAt(textStyles, index);
			valid = valid && textStyle.writeAtomOptional(writer, ctx);
		}

		if (oArtTextStyles != null) valid = valid && oArtTextStyles.writeAtomOptional(writer, ctx);
		if (slideShowInfo != null) valid = valid && slideShowInfo.writeAtomOptional(writer, ctx);
		if (headersFooters != null) valid = valid && headersFooters.writeAtomOptional(writer, ctx);
		valid = (valid && slideTimeline.writeAtomOptional(writer, ctx));
		valid = (valid && slideProgTagsRef.writeAtomOptional(writer, ctx));
		if (nameString != null) valid = valid && nameString.writeAtomOptional(writer, ctx);
		if (progTags != null) valid = valid && progTags.writeAtomOptional(writer, ctx);

		int rtCount = ArchiveCodec.countItems(roundTripRecords);
		for (int index = 0; index < rtCount; ++index) {
			MasterAtomFactory atom = (MasterAtomFactory)ArchiveCodec.itemAt(roundTripRecords, index);
			valid = valid && atom.writeAtomOptional(writer, ctx);
		}

		if (titleString != null) valid = valid && titleString.writeAtomOptional(writer, ctx);

		return (valid && needsWrite(writer, ctx));
	}

	@Override public void dispose() {
		ArchiveCodec.releaseChildren(colorSchemes);
		if (colorSchemes != null) {
			colorSchemes.release();
			colorSchemes = null;
		}
		ArchiveCodec.releaseChildren(textStyles);
		if (textStyles != null) {
			textStyles.release();
			textStyles = null;
		}
		if (oArtTextStyles != null) {
			oArtTextStyles.release();
			oArtTextStyles = null;
		}
		if (slideShowInfo != null) {
			slideShowInfo.release();
			slideShowInfo = null;
		}
		if (headersFooters != null) {
			headersFooters.release();
			headersFooters = null;
		}
		if (nameString != null) {
			nameString.release();
			nameString = null;
		}
		if (progTags != null) {
			progTags.release();
			progTags = null;
		}
		ArchiveCodec.releaseChildren(roundTripRecords);
		if (roundTripRecords != null) {
			roundTripRecords.release();
			roundTripRecords = null;
		}
		if (titleString != null) {
			titleString.release();
			titleString = null;
		}
	}
}
