/*
 * Reads, sizes, writes and frees the child records of a document-level container built on
 * StringRecord2. load walks the stream with one reused BlankRecord as a look-ahead header. Each
 * optional child or repeating group is matched by record type in a fixed order, given that header,
 * and read; then the next header is read into the same object. recordSize and save visit the same
 * fields in the same order and skip absent ones, so children are written back in the order load
 * accepts them. release disposes every child, both lists, diffTrees and styleSet, and leaves each
 * field null.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class DocumentContainer extends StringRecord2 {

	/**
	 * Children read through setHeader and load (this one, fontEmbedFlags, docToolbarStates,
	 * photoAlbumInfo) are sized with recordSize() and written with save(). All others go through
	 * setContext, readAtom, getRecordVersion and writeAtomOptional.
	 */
	public FontCollection10Container fontCollection;
	/**
	 * Repeating group holding one TextMasterStyle10Atom per consecutive RT_TextMasterStyle10Atom
	 * header, in stream order.
	 */
	public NodeList textMasterStyles;
	public TextDefaults10Atom textDefaults;
	public GridSpacingAtom gridSpacing;
	/**
	 * Repeating group holding one CommentIndexContainer per consecutive RT_CommentIndex10 header,
	 * in stream order.
	 */
	public NodeList commentIndexes;
	public FontEmbedFlags10Atom fontEmbedFlags;
	/**
	 * Set from an RT_CString header whose instance is 1. secondaryString takes instance 2, and
	 * stringCString takes a CString met later in the sequence.
	 */
	public DefaultToken titleString;
	public DefaultRecordBase secondaryString;
	public PrivacyFlagAtom filterPrivacyFlags;
	public OutlineTextProps10Container outlineTextProps;
	public DocToolbarStates10Atom docToolbarStates;
	public SlideListTable10Container slideListTable;
	/**
	 * Stays null until load meets an RT_DiffTree10 header, unlike the two lists the constructor
	 * creates; recordSize, save and release check it for null.
	 */
	public NodeList diffTrees;
	public RowRecord stringCString;
	public PhotoAlbumInfo10Atom photoAlbumInfo;
	/**
	 * The document's text style set (the environment), for the slide text renderers' document
	 * defaults; ContextRecord sets it on the layout it holds. Not one of the children loaded or
	 * saved here.
	 */
	public EnvironmentContainer styleSet;

	public DocumentContainer() {
		this.fontCollection = null;
		// Both repeating-group lists exist from construction, so load can append to them and
		// recordSize and save can count them without creating them first.
		this.textMasterStyles = ArchiveCodec.getDefaultState();
		this.textDefaults = null;
		this.gridSpacing = null;
		this.commentIndexes = ArchiveCodec.getDefaultState();
		this.fontEmbedFlags = null;
		this.titleString = null;
		this.secondaryString = null;
		this.filterPrivacyFlags = null;
		this.outlineTextProps = null;
		this.docToolbarStates = null;
		this.slideListTable = null;
		this.diffTrees = null;
		this.stringCString = null;
		this.photoAlbumInfo = null;
	}

	/**
	 * Adds to the base size the size each present child reports. Header-loaded children report
	 * through recordSize(), and readAtom children through getRecordVersion(). Example: with only
	 * two text master styles reporting 40 and 24 and a gridSpacing reporting 12, the result is
	 * super.recordSize() + 64 + 12.
	 */
	@Override
	public int recordSize() {
		int i = super.recordSize();
		if (this.fontCollection != null) {
			i += this.fontCollection.recordSize();
		}
		int j = 0;
		int k = ArchiveCodec.countItems((ArrayValue) this.textMasterStyles);
		for (int m = 0; m < k; m++) {
			TextMasterStyle10Atom localTextMasterStyle10Atom = (TextMasterStyle10Atom) ArchiveCodec
					.itemAt2(this.textMasterStyles, m);
			j += localTextMasterStyle10Atom.getRecordVersion();
		}
		i += j;
		if (this.textDefaults != null) {
			i += this.textDefaults.getRecordVersion();
		}
		if (this.gridSpacing != null) {
			i += this.gridSpacing.getRecordVersion();
		}
		j = 0;
		k = ArchiveCodec.countItems((ArrayValue) this.commentIndexes);
		for (int m = 0; m < k; m++) {
			CommentIndexContainer localCommentIndexContainer = (CommentIndexContainer) ArchiveCodec
					.itemAt2(this.commentIndexes, m);
			j += localCommentIndexContainer.getRecordVersion();
		}
		i += j;
		if (this.fontEmbedFlags != null) {
			i += this.fontEmbedFlags.recordSize();
		}
		if (this.titleString != null) {
			i += this.titleString.getRecordVersion();
		}
		if (this.secondaryString != null) {
			i += this.secondaryString.getRecordVersion();
		}
		if (this.filterPrivacyFlags != null) {
			i += this.filterPrivacyFlags.getRecordVersion();
		}
		if (this.outlineTextProps != null) {
			i += this.outlineTextProps.getRecordVersion();
		}
		if (this.docToolbarStates != null) {
			i += this.docToolbarStates.recordSize();
		}
		if (this.slideListTable != null) {
			i += this.slideListTable.getRecordVersion();
		}
		if (this.diffTrees != null) {
			j = 0;
			k = ArchiveCodec.countItems((ArrayValue) this.diffTrees);
			for (int m = 0; m < k; m++) {
				DiffTreeRecord localDiffTreeRecord = (DiffTreeRecord) ArchiveCodec
						.itemAt2(this.diffTrees, m);
				j += localDiffTreeRecord.getRecordVersion();
			}
			i += j;
		}
		if (this.stringCString != null) {
			i += this.stringCString.getRecordVersion();
		}
		if (this.photoAlbumInfo != null) {
			i += this.photoAlbumInfo.recordSize();
		}
		return i;
	}

	/**
	 * Reads the base record and this container's header, then the children in the fixed order. A
	 * child is taken only if the look-ahead header's type matches at its turn, so a record out of
	 * that order matches no later branch and ends the walk. After the first failed read, valid is
	 * false and short-circuiting skips every later body and header read. The result is true only
	 * if every step succeeded.
	 */
	@Override
	public boolean load(ByteArrayReader reader, IdCounter context) {
		boolean result = true;
		reader.getPosition();
		ShapeContext shapeContext = (ShapeContext) context;
		boolean started = super.load(reader, shapeContext)
				&& this.header.read(reader);
		reader.getPosition();
		// The single look-ahead header for the whole walk. Each branch hands it to its child
		// through setContext or setHeader before reading the body, then reads the next header into
		// this same object.
		BlankRecord record = new BlankRecord();
		boolean valid;
		if (started && record.read(reader))
			valid = true;
		else
			valid = false;
		if (record.recordType == (char) PptConstants.RecordType.RT_FontCollection10
				.getCode()) {
			this.fontCollection = new FontCollection10Container();
			this.fontCollection.setHeader(record);
			if (valid && this.fontCollection.load(reader, shapeContext)
					&& record.read(reader))
				valid = true;
			else
				valid = false;
		}
		// Loops while consecutive headers carry this type; each pass appends a new atom, reads its
		// body and then the next header, and a failed read ends the loop with valid false.
		// Example: three such headers in a row give a list of three, and the fourth header read is
		// the one the textDefaults branch tests.
		while (record.recordType == (char) PptConstants.RecordType.RT_TextMasterStyle10Atom
				.getCode()) {
			TextMasterStyle10Atom localTextMasterStyle10Atom = new TextMasterStyle10Atom();
			ArchiveCodec.appendItem(this.textMasterStyles,
					localTextMasterStyle10Atom, false);
			localTextMasterStyle10Atom.setContext(record);
			if (valid && localTextMasterStyle10Atom.readAtom(reader, shapeContext)
					&& record.read(reader))
				valid = true;
			else {
				valid = false;
				break;
			}
		}
		if (record.recordType == (char) PptConstants.RecordType.RT_TextDefaults10Atom
				.getCode()) {
			this.textDefaults = new TextDefaults10Atom();
			this.textDefaults.setContext(record);
			if (valid && this.textDefaults.readAtom(reader, shapeContext)
					&& record.read(reader))
				valid = true;
			else
				valid = false;
		}
		if (record.recordType == (char) PptConstants.RecordType.RT_GridSpacing10Atom
				.getCode()) {
			this.gridSpacing = new GridSpacingAtom();
			this.gridSpacing.setContext(record);
			if (valid && this.gridSpacing.readAtom(reader, shapeContext)
					&& record.read(reader))
				valid = true;
			else
				valid = false;
		}
		while (record.recordType == (char) PptConstants.RecordType.RT_CommentIndex10
				.getCode()) {
			CommentIndexContainer localCommentIndexContainer = new CommentIndexContainer();
			ArchiveCodec.appendItem(this.commentIndexes,
					localCommentIndexContainer, false);
			localCommentIndexContainer.setContext(record);
			if (valid && localCommentIndexContainer.readAtom(reader, shapeContext)
					&& record.read(reader))
				valid = true;
			else {
				valid = false;
				break;
			}
		}
		if (record.recordType == (char) PptConstants.RecordType.RT_FontEmbedFlags10Atom
				.getCode()) {
			this.fontEmbedFlags = new FontEmbedFlags10Atom();
			this.fontEmbedFlags.setHeader(record);
			if (valid && this.fontEmbedFlags.load(reader, shapeContext)
					&& record.read(reader))
				valid = true;
			else
				valid = false;
		}
		// An RT_CString header is routed by instance: 1 fills titleString here and 2 fills
		// secondaryString next. Any other instance passes the following branches untouched and
		// lands in stringCString.
		if ((record.recordType == (char) PptConstants.RecordType.RT_CString.getCode())
				&& (record.instance == 1)) {
			this.titleString = new DefaultToken();
			this.titleString.setContext(record);
			if (valid && this.titleString.readAtom(reader, shapeContext)
					&& record.read(reader))
				valid = true;
			else
				valid = false;
		}
		if ((record.recordType == (char) PptConstants.RecordType.RT_CString.getCode())
				&& (record.instance == 2)) {
			this.secondaryString = new DefaultRecordBase();
			this.secondaryString.setContext(record);
			if (valid && this.secondaryString.readAtom(reader, shapeContext)
					&& record.read(reader))
				valid = true;
			else
				valid = false;
		}
		if (record.recordType == (char) PptConstants.RecordType.RT_FilterPrivacyFlags10Atom
				.getCode()) {
			this.filterPrivacyFlags = new PrivacyFlagAtom();
			this.filterPrivacyFlags.setContext(record);
			if (valid && this.filterPrivacyFlags.readAtom(reader, shapeContext)
					&& record.read(reader))
				valid = true;
			else
				valid = false;
		}
		if (record.recordType == (char) PptConstants.RecordType.RT_OutlineTextProps10
				.getCode()) {
			this.outlineTextProps = new OutlineTextProps10Container();
			this.outlineTextProps.setContext(record);
			if (valid && this.outlineTextProps.readAtom(reader, shapeContext)
					&& record.read(reader))
				valid = true;
			else
				valid = false;
		}
		if (record.recordType == (char) PptConstants.RecordType.RT_DocToolbarStates10Atom
				.getCode()) {
			this.docToolbarStates = new DocToolbarStates10Atom();
			this.docToolbarStates.setHeader(record);
			if (valid && this.docToolbarStates.load(reader, shapeContext)
					&& record.read(reader))
				valid = true;
			else
				valid = false;
		}
		if (record.recordType == (char) PptConstants.RecordType.RT_SlideListTable10
				.getCode()) {
			this.slideListTable = new SlideListTable10Container();
			this.slideListTable.setContext(record);
			if (valid && this.slideListTable.readAtom(reader, shapeContext)
					&& record.read(reader))
				valid = true;
			else
				valid = false;
		}
		if (record.recordType == (char) PptConstants.RecordType.RT_DiffTree10.getCode()) {
			this.diffTrees = ArchiveCodec.getDefaultState();
			while (record.recordType == (char) PptConstants.RecordType.RT_DiffTree10
					.getCode()) {
				DiffTreeRecord localDiffTreeRecord = new DiffTreeRecord();
				ArchiveCodec.appendItem(this.diffTrees, localDiffTreeRecord,
						false);
				localDiffTreeRecord.setContext(record);
				if (valid && localDiffTreeRecord.readAtom(reader, shapeContext)
						&& record.read(reader)) {
					valid = true;
				} else {
					valid = false;
					break;
				}
			}
		}
		// Takes any CString still current at this point, whatever its instance. Example: an
		// instance-1 CString that follows the slide list table, rather than coming right after the
		// font embed flags, is stored here and not in titleString.
		if (record.recordType == (char) PptConstants.RecordType.RT_CString.getCode()) {
			this.stringCString = new RowRecord();
			this.stringCString.setContext(record);
			if (valid && this.stringCString.readAtom(reader, shapeContext)
					&& record.read(reader))
				valid = true;
			else
				valid = false;
		}
		if (record.recordType == (char) PptConstants.RecordType.RT_PhotoAlbumInfo10Atom
				.getCode()) {
			this.photoAlbumInfo = new PhotoAlbumInfo10Atom();
			this.photoAlbumInfo.setHeader(record);
			// The last optional child sets result directly: a failed load or header read makes it
			// false. When no photo album header is present, result takes valid, so either way
			// result is true only if every step succeeded.
			if (!(valid && this.photoAlbumInfo.load(reader, shapeContext))
					|| (!record.read(reader)))
				result = false;
		} else {
			result = valid;
		}
		// the last header read belongs to no child, so step back over it
		reader.rewind(BlankRecord.headerSize());
		if (record != null)
			record.dispose();
		return result;
	}

	/**
	 * Writes the present children in load's order. Each write sits behind ok, so after the first
	 * failure no further child is written and the method returns false. With photoAlbumInfo
	 * absent, the result is ok itself.
	 */
	@Override
	public boolean save(BufferWriter writer, ShapeContext context) {
		boolean result = true;
		boolean ok;
		if (this.fontCollection != null) {
			ok = this.fontCollection.save(writer, context);
		} else {
			ok = true;
		}
		int m = ArchiveCodec.countItems((ArrayValue) this.textMasterStyles);
		for (int i = 0; i < m; i++) {
			TextMasterStyle10Atom localTextMasterStyle10Atom = (TextMasterStyle10Atom) ArchiveCodec
					.itemAt2(this.textMasterStyles, i);
			ok = ok && localTextMasterStyle10Atom.writeAtomOptional(writer, context);
		}
		if (this.textDefaults != null) {
			if (ok && this.textDefaults.writeAtomOptional(writer, context))
				ok = true;
			else {
				ok = false;
			}
		}

		if (this.gridSpacing != null) {
			if (ok && this.gridSpacing.writeAtomOptional(writer, context))
				ok = true;
			else {
				ok = false;
			}
		}
		m = ArchiveCodec.countItems((ArrayValue) this.commentIndexes);
		for (int i = 0; i < m; i++) {
			CommentIndexContainer localCommentIndexContainer = (CommentIndexContainer) ArchiveCodec
					.itemAt2(this.commentIndexes, i);
			ok = ok && localCommentIndexContainer.writeAtomOptional(writer, context);
		}
		if (this.fontEmbedFlags != null) {
			if (ok && this.fontEmbedFlags.save(writer, context))
				ok = true;
			else {
				ok = false;
			}
		}

		if (this.titleString != null) {
			if (ok && this.titleString.writeAtomOptional(writer, context))
				ok = true;
			else {
				ok = false;
			}
		}

		if (this.secondaryString != null) {
			if (ok && this.secondaryString.writeAtomOptional(writer, context))
				ok = true;
			else {
				ok = false;
			}
		}

		if (this.filterPrivacyFlags != null) {
			if (ok && this.filterPrivacyFlags.writeAtomOptional(writer, context))
				ok = true;
			else {
				ok = false;
			}
		}

		if (this.outlineTextProps != null) {
			if (ok && this.outlineTextProps.writeAtomOptional(writer, context))
				ok = true;
			else {
				ok = false;
			}
		}

		if (this.docToolbarStates != null) {
			if (ok && this.docToolbarStates.save(writer, context))
				ok = true;
			else {
				ok = false;
			}
		}

		if (this.slideListTable != null) {
			if (ok && this.slideListTable.writeAtomOptional(writer, context))
				ok = true;
			else {
				ok = false;
			}
		}

		// diffTrees may be null, so it alone among the three lists is guarded before counting.
		if (this.diffTrees != null) {
			m = ArchiveCodec.countItems((ArrayValue) this.diffTrees);
			for (int i = 0; i < m; i++) {
				DiffTreeRecord localDiffTreeRecord = (DiffTreeRecord) ArchiveCodec
						.itemAt2(this.diffTrees, i);
				ok = ok && localDiffTreeRecord.writeAtomOptional(writer, context);
			}
		}
		if (this.stringCString != null) {
			if (ok && this.stringCString.writeAtomOptional(writer, context))
				ok = true;
			else {
				ok = false;
			}
		}

		if (this.photoAlbumInfo != null) {
			if (!ok || !this.photoAlbumInfo.save(writer, context)) {
				result = false;
			}
		} else {
			result = ok;
		}
		return result;
	}

	@Override
	public void release() {
		if (this.fontCollection != null) {
			this.fontCollection.dispose();
			this.fontCollection = null;
		}
		// For each list, releaseChildren runs on its items before the list itself is disposed and
		// cleared.
		ArchiveCodec.releaseChildren(this.textMasterStyles);
		if (this.textMasterStyles != null) {
			this.textMasterStyles.dispose();
			this.textMasterStyles = null;
		}
		if (this.textDefaults != null) {
			this.textDefaults.dispose();
			this.textDefaults = null;
		}
		if (this.gridSpacing != null) {
			this.gridSpacing.dispose();
			this.gridSpacing = null;
		}
		ArchiveCodec.releaseChildren(this.commentIndexes);
		if (this.commentIndexes != null) {
			this.commentIndexes.dispose();
			this.commentIndexes = null;
		}
		if (this.fontEmbedFlags != null) {
			this.fontEmbedFlags.dispose();
			this.fontEmbedFlags = null;
		}
		if (this.titleString != null) {
			this.titleString.dispose();
			this.titleString = null;
		}
		if (this.secondaryString != null) {
			this.secondaryString.dispose();
			this.secondaryString = null;
		}
		if (this.filterPrivacyFlags != null) {
			this.filterPrivacyFlags.dispose();
			this.filterPrivacyFlags = null;
		}
		if (this.outlineTextProps != null) {
			this.outlineTextProps.dispose();
			this.outlineTextProps = null;
		}
		if (this.docToolbarStates != null) {
			this.docToolbarStates.dispose();
			this.docToolbarStates = null;
		}
		if (this.slideListTable != null) {
			this.slideListTable.dispose();
			this.slideListTable = null;
		}
		ArchiveCodec.releaseChildren(this.diffTrees);
		if (this.diffTrees != null) {
			this.diffTrees.dispose();
			this.diffTrees = null;
		}
		if (this.stringCString != null) {
			this.stringCString.dispose();
			this.stringCString = null;
		}
		if (this.photoAlbumInfo != null) {
			this.photoAlbumInfo.dispose();
			this.photoAlbumInfo = null;
		}
		// Although styleSet is assigned from outside rather than loaded, release disposes it along
		// with the children.
		if (this.styleSet != null) {
			this.styleSet.dispose();
			this.styleSet = null;
		}
	}
}
