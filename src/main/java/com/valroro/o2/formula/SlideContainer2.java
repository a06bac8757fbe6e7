/*
 * Reads, sizes, writes and frees a slide's fixed children on top of StringRecord2. load uses one
 * reused BlankRecord as a look-ahead header: a child is taken only if the header's type matches at
 * its turn, then the next header is read into the same object. An int flag, 1 or 0, records
 * success; once it is 0 the remaining readAtom, load and header reads are skipped, and save uses
 * the same flag to stop writing. The linked slide's slideId serves as the count of LinkedShapeAtom
 * timings that follow it. It is read on load and recomputed on save, and applyBuildTo forwards a
 * shape to the time node container.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Per-slide container with children in one fixed order: text master styles, comments, linked slide
 * with its timings, slide flags, slide time, an RT_Unknown4125 record, hash code, time node
 * container, build list. These are followed by the generic child records that readRange and needsWrite handle.
 */
class SlideContainer2 extends StringRecord2 {

	public NodeList slideTextMasterStyles;
	public NodeList slideComments;
	public LinkedSlideAtom linkedSlide;
	/**
	 * Null unless a linked slide header carried a positive slideId. It then holds up to that many
	 * LinkedShapeAtom children in stream order, ending early if a read fails.
	 */
	public NodeList linkedSlideTimings;
	public SlideFlags10Atom slideFlags;
	public SlideTime10Atom slideTime;
	public HashCodeAtom hashCode;
	public TimeNodeContainer timeNodeContainer;
	public BuildList buildList;

	public SlideContainer2() {
		// The two repeating-group lists exist from construction, so load can append to them and
		// recordSize and save can count them directly.
		this.slideTextMasterStyles = ArchiveCodec.getDefaultState();
		this.slideComments = ArchiveCodec.getDefaultState();
		this.linkedSlide = null;
		this.linkedSlideTimings = null;
		this.slideFlags = null;
		this.slideTime = null;
		this.hashCode = null;
		this.timeNodeContainer = null;
		this.buildList = null;
	}

	/**
	 * Example: text master styles reporting 20 and 30, one comment reporting 40, and a linked
	 * slide reporting 12 with two timings of 8 each give 50 + 40 + 12 + 16 = 118. The optional
	 * atoms and getAtomType() are added after that.
	 */
	@Override
	public int recordSize() {
		// The sum starts at zero, not at super.recordSize(), and adds getAtomType() last.
		int i = 0;
		int j = 0;
		int k = ArchiveCodec.countItems((ArrayValue) this.slideTextMasterStyles);
		for (int m = 0; m < k; m++) {
			TextMasterStyle10Atom localTextMasterStyle10Atom = (TextMasterStyle10Atom) ArchiveCodec
					.itemAt2(this.slideTextMasterStyles, m);
			i += localTextMasterStyle10Atom.getRecordVersion();
		}
		int m = 0;
		k = ArchiveCodec.countItems((ArrayValue) this.slideComments);
		for (int n = 0; n < k; n++) {
			Comment10Container localComment10Container = (Comment10Container) ArchiveCodec
					.itemAt2(this.slideComments, n);
			m += localComment10Container.getRecordVersion();
		}
		j += i + m;
		if (this.linkedSlide != null) {
			j += this.linkedSlide.getRecordVersion();
			// Timings are counted only together with their linked slide, matching save, which
			// writes them only inside the linkedSlide branch.
			if (this.linkedSlideTimings != null) {
				i = 0;
				k = ArchiveCodec.countItems((ArrayValue) this.linkedSlideTimings);
				for (m = 0; m < k; m++) {
					LinkedShapeAtom localLinkedShapeAtom = (LinkedShapeAtom) ArchiveCodec
							.itemAt2(this.linkedSlideTimings, m);
					i += localLinkedShapeAtom.getRecordVersion();
				}
				j += i;
			}
		}
		if (this.slideFlags != null) {
			j += this.slideFlags.getRecordVersion();
		}
		if (this.slideTime != null) {
			j += this.slideTime.getRecordVersion();
		}
		if (this.hashCode != null) {
			j += this.hashCode.getRecordVersion();
		}
		if (this.timeNodeContainer != null) {
			j += this.timeNodeContainer.getRecordVersion();
		}
		if (this.buildList != null) {
			j += this.buildList.recordSize();
		}
		return j + getAtomType();
	}

	/**
	 * Passes the shape to the time node container's acceptVisitor when one is present; without it
	 * the call does nothing.
	 */
	@Override
	public void applyBuildTo(ShapeContainer shape) {
		if (this.timeNodeContainer != null)
			this.timeNodeContainer.acceptVisitor(shape);
	}

	/**
	 * Unlike DocumentContainer.load, the repeating loops here also test loaded in their condition,
	 * so a failure ends them at once. Single-child branches still create the child when the type
	 * matches, but skip its reads once loaded is 0.
	 */
	@Override
	public boolean load(ByteArrayReader reader, IdCounter context) {
		boolean result = true;
		reader.getPosition();
		ShapeContext shapeContext = (ShapeContext) context;
		boolean started = super.load(reader, shapeContext)
				&& this.header.read(reader);
		// This is the position just after this container's header. readRange receives it
		// together with the header's recordLength.
		int startPosition = reader.getPosition();
		BlankRecord localBlankRecord = new BlankRecord();
		int loaded;
		if (started && (localBlankRecord.read(reader))) {
			loaded = 1;
		} else {
			loaded = 0;
		}
		while ((loaded != 0) && localBlankRecord.recordType == (char) PptConstants.RecordType.RT_TextMasterStyle10Atom
				.getCode()) {
			TextMasterStyle10Atom localTextMasterStyle10Atom = new TextMasterStyle10Atom();
			ArchiveCodec.appendItem(
					this.slideTextMasterStyles, localTextMasterStyle10Atom,
					false);
			localTextMasterStyle10Atom.setContext(localBlankRecord);
			if ((loaded != 0)
					&& (localTextMasterStyle10Atom.readAtom(reader, shapeContext))) {
				loaded = 1;
			} else {
				loaded = 0;
			}
			if ((loaded != 0) && (localBlankRecord.read(reader))) {
				loaded = 1;
			} else {
				loaded = 0;
			}
		}
		while ((loaded != 0) && localBlankRecord.recordType == (char) PptConstants.RecordType.RT_Comment10
				.getCode()) {
			Comment10Container localComment10Container = new Comment10Container();
			ArchiveCodec.appendItem(this.slideComments,
					localComment10Container, false);
			localComment10Container.setContext(localBlankRecord);
			if ((loaded != 0) && (localComment10Container.readAtom(reader, shapeContext))) {
				loaded = 1;
			} else {
				loaded = 0;
			}
			if ((loaded != 0) && (localBlankRecord.read(reader))) {
				loaded = 1;
			} else {
				loaded = 0;
			}
		}
		if (localBlankRecord.recordType == (char) PptConstants.RecordType.RT_LinkedSlide10Atom
				.getCode()) {
			this.linkedSlide = new LinkedSlideAtom();
			this.linkedSlide.setContext(localBlankRecord);
			if ((loaded != 0) && this.linkedSlide.readAtom(reader, shapeContext)
					&& (localBlankRecord.read(reader))) {
				loaded = 1;
			} else {
				loaded = 0;
			}
			// slideId is taken as the number of LinkedShapeAtom records that follow, each followed
			// by the next header. Example: slideId 3 reads three atoms, while 0 or a negative
			// value reads none and leaves linkedSlideTimings null.
			if (this.linkedSlide.slideId > 0) {
				this.linkedSlideTimings = ArchiveCodec.getDefaultState();
				for (int j = 0; (loaded != 0) && (j < this.linkedSlide.slideId); j++) {
					LinkedShapeAtom localLinkedShapeAtom = new LinkedShapeAtom();
					ArchiveCodec.appendItem(this.linkedSlideTimings,
							localLinkedShapeAtom, false);
					localLinkedShapeAtom.setContext(localBlankRecord);
					if ((loaded != 0) && localLinkedShapeAtom.readAtom(reader,
							shapeContext)
							&& (localBlankRecord.read(reader))) {
						loaded = 1;
					} else {
						loaded = 0;
					}
				}
			}
		}
		if (localBlankRecord.recordType == (char) PptConstants.RecordType.RT_SlideFlags10Atom
				.getCode()) {
			this.slideFlags = new SlideFlags10Atom();
			this.slideFlags.setContext(localBlankRecord);
			if ((loaded != 0) && this.slideFlags.readAtom(reader, shapeContext)
					&& (localBlankRecord.read(reader))) {
				loaded = 1;
			} else {
				loaded = 0;
			}
		}
		if (localBlankRecord.recordType == (char) PptConstants.RecordType.RT_SlideTime10Atom
				.getCode()) {
			this.slideTime = new SlideTime10Atom();
			this.slideTime.setContext(localBlankRecord);
			if ((loaded != 0) && this.slideTime.readAtom(reader, shapeContext)
					&& (localBlankRecord.read(reader))) {
				loaded = 1;
			} else {
				loaded = 0;
			}
		}
		// No field keeps this record, so recordSize and save do not include it.
		if (localBlankRecord.recordType == (char) PptConstants.RecordType.RT_Unknown4125
				.getCode()) {
			// the record body is skipped unread
			reader.skip(localBlankRecord.length);
			if ((loaded != 0) && (localBlankRecord.read(reader))) {
				loaded = 1;
			} else {
				loaded = 0;
			}
		}
		if (localBlankRecord.recordType == (char) PptConstants.RecordType.RT_HashCodeAtom
				.getCode()) {
			this.hashCode = new HashCodeAtom();
			this.hashCode.setContext(localBlankRecord);
			if ((loaded != 0) && this.hashCode.readAtom(reader, shapeContext)
					&& (localBlankRecord.read(reader))) {
				loaded = 1;
			} else {
				loaded = 0;
			}
		}
		if (localBlankRecord.recordType == (char) PptConstants.RecordType.RT_TimeExtTimeNodeContainer
				.getCode()) {
			this.timeNodeContainer = new TimeNodeContainer();
			this.timeNodeContainer.setContext(localBlankRecord);
			if ((loaded != 0) && this.timeNodeContainer.readAtom(reader,
					shapeContext)
					&& (localBlankRecord.read(reader))) {
				loaded = 1;
			} else {
				loaded = 0;
			}
		}
		// BuildList is loaded through setHeader and load, so it is sized with recordSize() and
		// written with save(), unlike the readAtom children here.
		if (localBlankRecord.recordType == (char) PptConstants.RecordType.RT_BuildList
				.getCode()) {
			this.buildList = new BuildList();

			this.buildList.setHeader(localBlankRecord);
			if ((loaded != 0) && this.buildList.load(reader, shapeContext)
					&& (localBlankRecord.read(reader))) {
				loaded = 1;
			} else {
				loaded = 0;
			}
		}
		// the last header read belongs to no child, so step back over it
		reader.rewind(BlankRecord.headerSize());
		if (localBlankRecord != null)
			localBlankRecord.dispose();
		// readRange runs only if every child loaded, with the reader back at the first
		// unmatched header. A failure in either makes load return false.
		return (loaded == 0) || (!readRange(reader, shapeContext, startPosition, this.header.length))
				? false : result;
	}

	/**
	 * Writes the fixed children in load's order. Each write is guarded by saved, so the first
	 * failure stops every later child write.
	 */
	@Override
	public boolean save(BufferWriter writer, ShapeContext context) {
		boolean result = true;
		int m = ArchiveCodec.countItems((ArrayValue) this.slideTextMasterStyles);
		int saved = 1;
		for (int k = 0; k < m; k++) {
			TextMasterStyle10Atom localTextMasterStyle10Atom = (TextMasterStyle10Atom) ArchiveCodec
					.itemAt2(this.slideTextMasterStyles, k);
			saved = (saved != 0)
					&& localTextMasterStyle10Atom.writeAtomOptional(writer, context) ? 1
							: 0;
		}
		int k = ArchiveCodec.countItems((ArrayValue) this.slideComments);
		for (int j = 0; j < k; j++) {
			Comment10Container localComment10Container = (Comment10Container) ArchiveCodec
					.itemAt2(this.slideComments, j);
			saved = (saved != 0)
					&& localComment10Container.writeAtomOptional(writer, context) ? 1 : 0;
		}
		if (this.linkedSlide != null) {
			// slideId is reset to the current timing count before the linked slide is written, so
			// the count load reads back matches the timing atoms written after it.
			this.linkedSlide.slideId = ArchiveCodec
					.countItems((ArrayValue) this.linkedSlideTimings);
			if ((saved != 0) && this.linkedSlide.writeAtomOptional(writer, context)) {
				saved = 1;
			} else {
				saved = 0;
			}
			if (this.linkedSlideTimings != null) {
				int j = ArchiveCodec.countItems((ArrayValue) this.linkedSlideTimings);
				for (k = 0; k < j; k++) {
					LinkedShapeAtom localLinkedShapeAtom = (LinkedShapeAtom) ArchiveCodec
							.itemAt2(this.linkedSlideTimings, k);
					saved = (saved != 0)
							&& localLinkedShapeAtom.writeAtomOptional(writer, context) ? 1
									: 0;
				}
			}
		}
		if (this.slideFlags != null) {
			if ((saved != 0) && this.slideFlags.writeAtomOptional(writer, context)) {
				saved = 1;
			} else {
				saved = 0;
			}
		}
		if (this.slideTime != null) {
			if ((saved != 0) && this.slideTime.writeAtomOptional(writer, context)) {
				saved = 1;
			} else {
				saved = 0;
			}
		}
		if (this.hashCode != null) {
			if ((saved != 0) && this.hashCode.writeAtomOptional(writer, context)) {
				saved = 1;
			} else {
				saved = 0;
			}
		}
		if (this.timeNodeContainer != null) {
			if ((saved != 0) && this.timeNodeContainer.writeAtomOptional(writer, context)) {
				saved = 1;
			} else {
				saved = 0;
			}
		}
		if (this.buildList != null) {
			if ((saved != 0) && this.buildList.save(writer, context)) {
				saved = 1;
			} else {
				saved = 0;
			}
		}
		// needsWrite runs only when every child was saved, and is written after all of them.
		return (saved == 0) || (!needsWrite(writer, context)) ? false : result;
	}

	/**
	 * Frees the fixed children and lists, running releaseChildren on each list's items before
	 * disposing the list, and leaves every field null.
	 */
	@Override
	public void release() {
		ArchiveCodec.releaseChildren(this.slideTextMasterStyles);
		if (this.slideTextMasterStyles != null) {
			this.slideTextMasterStyles.dispose();
			this.slideTextMasterStyles = null;
		}
		ArchiveCodec.releaseChildren(this.slideComments);
		if (this.slideComments != null) {
			this.slideComments.dispose();
			this.slideComments = null;
		}
		if (this.linkedSlide != null) {
			this.linkedSlide.dispose();
			this.linkedSlide = null;
		}
		ArchiveCodec.releaseChildren(this.linkedSlideTimings);
		if (this.linkedSlideTimings != null) {
			this.linkedSlideTimings.dispose();
			this.linkedSlideTimings = null;
		}
		if (this.slideFlags != null) {
			this.slideFlags.dispose();
			this.slideFlags = null;
		}
		if (this.slideTime != null) {
			this.slideTime.dispose();
			this.slideTime = null;
		}
		if (this.hashCode != null) {
			this.hashCode.dispose();
			this.hashCode = null;
		}
		if (this.timeNodeContainer != null) {
			this.timeNodeContainer.dispose();
			this.timeNodeContainer = null;
		}
		if (this.buildList != null) {
			this.buildList.dispose();
			this.buildList = null;
		}
	}
}
