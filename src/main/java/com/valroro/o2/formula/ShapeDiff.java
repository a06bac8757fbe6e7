/*
 * Reads and writes a shape diff record in two stages. First comes the base holder's part, then a
 * packed flag word mapped onto the flagBit fields, then up to five optional child diffs in a fixed
 * order. readAtomChecked reads diff headers ahead through one DocDiffRecord and builds a child
 * only when its kind matches the pending header; the unmatched header is pushed back to the
 * reader. writeAtomOptional mirrors this by writing the flag word and then each non-null child in
 * the same order. release disposes of the children and clears them.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ShapeDiff extends DiffDocumentHolder
{
	/**
	 * Each flagBitN field mirrors bit N of the flag word. Bit 8 has no field, so like reserved
	 * bits 19 and 21 it is dropped on read and written as zero.
	 */
	public boolean flagBit0 = false;
	public boolean flagBit1 = false;
	public boolean flagBit2 = false;
	public boolean flagBit3 = false;
	public boolean flagBit4 = false;
	public boolean flagBit5 = false;
	public boolean flagBit6 = false;
	public boolean flagBit7 = false;
	public boolean flagBit9 = false;
	public boolean flagBit10 = false;
	public boolean flagBit11 = false;
	public boolean flagBit12 = false;
	public boolean flagBit13 = false;
	public boolean flagBit14 = false;
	public boolean flagBit15 = false;
	public boolean flagBit16 = false;
	public boolean flagBit17 = false;
	public boolean flagBit18 = false;
	/*
	(bit range 19..19) reserved
	*/
	public boolean flagBit20 = false;
	/*
	(bit range 21..21) reserved
	*/
	public boolean flagBit22 = false;

	/**
	 * A child diff stays null unless its header was seen on read, and only non-null children are
	 * written.
	 */
	public FlaggedAtom textDiff = null;	// Diff_TextDiff
	public BooleanFlagRecord recolorInfoDiff = null;	// Diff_RecolorInfoDiff
	public SelectionFilter2 externalObjectDiff = null;	// Diff_ExternalObjectDiff
	/**
	 * Two fields share the interactive-info kind: the first such header fills interactiveInfoDiff,
	 * and a directly following second one fills secondInteractiveInfoDiff.
	 */
	public BooleanRecord interactiveInfoDiff = null;	// Diff_InteractiveInfoDiff
	public BooleanRecord secondInteractiveInfoDiff = null;	// Diff_InteractiveInfoDiff

	public ShapeDiff()
	{
		flagBit0 = false;
		flagBit1 = false;
		flagBit2 = false;
		flagBit3 = false;
		flagBit4 = false;
		flagBit5 = false;
		flagBit6 = false;
		flagBit7 = false;
		flagBit9 = false;
		flagBit10 = false;
		flagBit11 = false;
		flagBit12 = false;
		flagBit13 = false;
		flagBit14 = false;
		flagBit15 = false;
		flagBit16 = false;
		flagBit17 = false;
		flagBit18 = false;
		flagBit20 = false;
		flagBit22 = false;
		textDiff = null;	// Diff_TextDiff
		recolorInfoDiff = null;	// Diff_RecolorInfoDiff
		externalObjectDiff = null;	// Diff_ExternalObjectDiff
		interactiveInfoDiff = null;	// Diff_InteractiveInfoDiff
		secondInteractiveInfoDiff = null;	// Diff_InteractiveInfoDiff
	}

	/**
	 * Returns false without setting any field when the base part fails. Otherwise the result is
	 * false if any header or child body read fails.
	 */
	@Override
	public boolean readAtomChecked(ByteArrayReader reader, IdCounter docIdCounter)
	{
		boolean readStatus = false;
		boolean atomStatus = super.readAtomChecked(reader, docIdCounter);
		if (atomStatus == true)
		{
			readStatus = atomStatus;
			// The value read here is the packed flag word; for example, j = 0x100005 sets
			// flagBit0, flagBit2 and flagBit20 and clears the rest.
			int j = ArchiveCodec.getRowCount(reader);
			flagBit0 = ((j & (1 << 0)) != 0);
			flagBit1 = ((j & (1 << 1)) != 0);
			flagBit2 = ((j & (1 << 2)) != 0);
			flagBit3 = ((j & (1 << 3)) != 0);
			flagBit4 = ((j & (1 << 4)) != 0);
			flagBit5 = ((j & (1 << 5)) != 0);
			flagBit6 = ((j & (1 << 6)) != 0);
			flagBit7 = ((j & (1 << 7)) != 0);
			flagBit9 = ((j & (1 << 9)) != 0);
			flagBit10 = ((j & (1 << 10)) != 0);
			flagBit11 = ((j & (1 << 11)) != 0);
			flagBit12 = ((j & (1 << 12)) != 0);
			flagBit13 = ((j & (1 << 13)) != 0);
			flagBit14 = ((j & (1 << 14)) != 0);
			flagBit15 = ((j & (1 << 15)) != 0);
			flagBit16 = ((j & (1 << 16)) != 0);
			flagBit17 = ((j & (1 << 17)) != 0);
			flagBit18 = ((j & (1 << 18)) != 0);
			flagBit20 = ((j & (1 << 20)) != 0);
			flagBit22 = ((j & (1 << 22)) != 0);
			/*
			Optional diffs follow in a fixed order. A diff header is read ahead; each diff is read only
			when the pending header names its kind, after which the next header is read.
			*/
			final DocDiffRecord diffReader = new DocDiffRecord();
			if (atomStatus == false || diffReader.readAtomChecked(reader, docIdCounter) == false)
				readStatus = false;
			// Example: a text diff header followed by a recolor diff header fills textDiff,
			// advances to the recolor header, fills recolorInfoDiff, and leaves the header after
			// it pending. Once readStatus is false, a matching child is still created with its
			// header, but its body and the next header are not read.
			if (diffReader.diffKind == PptConstants.DiffType.Diff_TextDiff)
			{
				textDiff = new FlaggedAtom();
				textDiff.setDiff(diffReader);
				if (readStatus == false || !textDiff.readAtom(reader, docIdCounter) || diffReader.readAtomChecked(reader, docIdCounter) == false)
					readStatus = false;
			}
			if (diffReader.diffKind == PptConstants.DiffType.Diff_RecolorInfoDiff)
			{
				recolorInfoDiff = new BooleanFlagRecord();
				recolorInfoDiff.setDiff(diffReader);
				if (readStatus == false || !recolorInfoDiff.readAtom(reader, docIdCounter) || diffReader.readAtomChecked(reader, docIdCounter) == false)
					readStatus = false;
			}
			if (diffReader.diffKind == PptConstants.DiffType.Diff_ExternalObjectDiff)
			{
				externalObjectDiff = new SelectionFilter2();
				externalObjectDiff.setDiff(diffReader);
				if (readStatus == false || !externalObjectDiff.readAtom(reader, docIdCounter) || diffReader.readAtomChecked(reader, docIdCounter) == false)
					readStatus = false;
			}
			if (diffReader.diffKind == PptConstants.DiffType.Diff_InteractiveInfoDiff)
			{
				interactiveInfoDiff = new BooleanRecord();
				interactiveInfoDiff.setDiff(diffReader);
				if (readStatus == false || !interactiveInfoDiff.readAtom(reader, docIdCounter) || diffReader.readAtomChecked(reader, docIdCounter) == false)
					readStatus = false;
			}
			// This block is reached with an interactive-info kind only if the header read after
			// interactiveInfoDiff's body names that kind again.
			if (diffReader.diffKind == PptConstants.DiffType.Diff_InteractiveInfoDiff)
			{
				secondInteractiveInfoDiff = new BooleanRecord();
				secondInteractiveInfoDiff.setDiff(diffReader);
				if (readStatus == false || !secondInteractiveInfoDiff.readAtom(reader, docIdCounter) || diffReader.readAtomChecked(reader, docIdCounter) == false)
					readStatus = false;
			}
			// The header read ahead belongs to the next record; hand it back to the reader.
			reader.pushBack(diffReader.docDiff);
			// The look-ahead record is disposed of only after its header has been handed back.
			if (diffReader != null)
				diffReader.dispose();
		}
		return readStatus;
	}

	/**
	 * Returns false when the base part fails. Otherwise it returns false once the flag word or any
	 * present child fails to write, and after that no later child is written.
	 */
	@Override
	public boolean writeAtomOptional(BufferWriter writer, IdCounter docIdCounter)
	{
		boolean writeStatus = false;
		boolean atomStatus = super.writeAtomOptional(writer, docIdCounter);
		if (atomStatus == true)
		{
			writeStatus = atomStatus;
			// Each set flag ORs in its bit; with only flagBit0 and flagBit20 set, j = 1 + 1048576
			// = 1048577.
			int j = 0;
			j |= (flagBit0) ? (1 << 0) : 0;
			j |= (flagBit1) ? (1 << 1) : 0;
			j |= (flagBit2) ? (1 << 2) : 0;
			j |= (flagBit3) ? (1 << 3) : 0;
			j |= (flagBit4) ? (1 << 4) : 0;
			j |= (flagBit5) ? (1 << 5) : 0;
			j |= (flagBit6) ? (1 << 6) : 0;
			j |= (flagBit7) ? (1 << 7) : 0;
			j |= (flagBit9) ? (1 << 9) : 0;
			j |= (flagBit10) ? (1 << 10) : 0;
			j |= (flagBit11) ? (1 << 11) : 0;
			j |= (flagBit12) ? (1 << 12) : 0;
			j |= (flagBit13) ? (1 << 13) : 0;
			j |= (flagBit14) ? (1 << 14) : 0;
			j |= (flagBit15) ? (1 << 15) : 0;
			j |= (flagBit16) ? (1 << 16) : 0;
			j |= (flagBit17) ? (1 << 17) : 0;
			j |= (flagBit18) ? (1 << 18) : 0;
			/*
			(bit range 19..19) reserved
			*/
			j |= (flagBit20) ? (1 << 20) : 0;
			/*
			(bit range 21..21) reserved
			*/
			j |= (flagBit22) ? (1 << 22) : 0;
			if (atomStatus == false || ArchiveCodec.groupSubstring(writer, j) == false)
				writeStatus = false;
			// Children are written in the same order readAtomChecked tests for them. A different
			// order would leave later children unread, because each read step checks the current
			// header against a single kind.
			if (textDiff != null && (writeStatus == false || textDiff.writeAtomOptional(writer, docIdCounter) == false))
				writeStatus = false;
			if (recolorInfoDiff != null && (writeStatus == false || recolorInfoDiff.writeAtomOptional(writer, docIdCounter) == false))
				writeStatus = false;
			if (externalObjectDiff != null && (writeStatus == false || externalObjectDiff.writeAtomOptional(writer, docIdCounter) == false))
				writeStatus = false;
			if (interactiveInfoDiff != null && (writeStatus == false || interactiveInfoDiff.writeAtomOptional(writer, docIdCounter) == false))
				writeStatus = false;
			if (secondInteractiveInfoDiff != null && (writeStatus == false || secondInteractiveInfoDiff.writeAtomOptional(writer, docIdCounter) == false))
				writeStatus = false;
		}
		return writeStatus;
	}

	/**
	 * Each child is disposed of and then set to null, so a second call to release does nothing.
	 */
	@Override
	public void release()
	{
		if (textDiff != null)
		{
			textDiff.dispose();
			textDiff = null;
		}
		if (recolorInfoDiff != null)
		{
			recolorInfoDiff.dispose();
			recolorInfoDiff = null;
		}
		if (externalObjectDiff != null)
		{
			externalObjectDiff.dispose();
			externalObjectDiff = null;
		}
		if (interactiveInfoDiff != null)
		{
			interactiveInfoDiff.dispose();
			interactiveInfoDiff = null;
		}
		if (secondInteractiveInfoDiff != null)
		{
			secondInteractiveInfoDiff.dispose();
			secondInteractiveInfoDiff = null;
		}
	}
}
