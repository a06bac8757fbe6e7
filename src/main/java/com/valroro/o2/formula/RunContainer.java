/*
 * Maps character offsets onto an element's w:r runs, as for a hyperlink or field result. getRuns
 * builds the run list lazily. insertChild, removeChild and removeRange then change both that list
 * and the element. runAt, splitAt and splitRun turn an offset into a run boundary, which
 * removeRange needs before it cuts out a span.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class RunContainer extends ContentNode {

	public NodeList runs;
	public MutableString relationshipId = null;
	public MutableString anchor = null;
	public MutableString tooltip = null;
	
	public RunContainer(StyleEntry owner) {
		super(owner);
		this.runs = null;
	}
	
	@Override
	public int indexOfChild(ContentNode child) {
		int outIndex = -1;
		if (runs != null) {
			outIndex = ArchiveCodec.indexOfObject(runs, child);
		}
		return outIndex;
	}
	
	/**
	 * outCell must be non-null; it is set to this container only when the revision is found among
	 * the runs.
	 */
	public int locate(RevisionGroup revision, CellHolder outCell) {
		NodeList _runs = getRuns();
		int ix = ArchiveCodec.indexOfRevision(_runs, revision);
		if (ix != -1) {
			outCell.setCell(this);
		}
		return ix;
	}

	public int indexOfRun(Run element) {
		NodeList _runs = getRuns();
		int outIndex = ArchiveCodec.indexOfObject(_runs, element);
		return outIndex;
	}
	
	public int locateRun(Run element, CellHolder outCell) {
		int ix = indexOfRun(element);
		if ((ix != -1) && (outCell != null)) outCell.setCell(this);
		return ix;
	}
	
	public Run getRun(int index) {
		NodeList r = getRuns();
		Run run = (Run)ArchiveCodec.getItem(r, index);
		return run;
	}
	
	/**
	 * Runs cover half-open spans. With lengths 3 and 5, position 4 fails 0+3>4 but passes 3+5>4,
	 * so the result is the second run with offset 3. Positions at or past the total length give
	 * null.
	 */
	public Run runAt(int position, ByteBuf outOffset) {
		// Get a list of runs and find where position falls
		Run outRun = null;
		NodeList r = getRuns();
		int rc = ArchiveCodec.countItems(r);
		int offset = 0;
		int i = 0;
		while (i < rc) {
			Run run = (Run)ArchiveCodec.getItem(r, i);
			int len = run.getLength();
			if ((offset + len) > position) {
				outRun = run;
				if (outOffset != null) outOffset.setValue(offset);
				break;
			}
			offset += len;
			i++;
		}
		return outRun;
	}
	
	/**
	 * The split writes into the run list of the container that locateRun reported. The second half
	 * is the item just after the original, at ix + 1. A run not found here gives null.
	 */
	public Run splitRun(Run element, int position) {
		CellHolder cellHolder = new CellHolder();
		int ix = locateRun(element, cellHolder);
		StyleEntry cell = (StyleEntry)cellHolder.takeCell();
		Run outRun = null;
		if (ix != -1) {
			NodeList n = (cell instanceof Paragraph) ? ((Paragraph)cell).children : ((RunContainer)cell).runs;
			element.splitInto(position, cell, n, true);
			outRun = (Run)ArchiveCodec.getItem(n, ix + 1);
		}
				
		return outRun;
	}
	
	public void removeRange(int position, int length) {
		// Split run at position if necessary
		int pos, idx, rc;
		// Splitting at both ends puts the range on run boundaries so only whole runs are removed;
		// offset 0 is already a boundary.
		if (position > 0) splitAt(position);
		// Split run at position +length if necessary
		splitAt(position +length);
		// Remove runs with the specified range
		rc = ArchiveCodec.sizeOf(this.runs);
		pos = 0;
		idx = 0;
		while (idx < rc) {
			if (length <= 0) break;
			ContentNode run = (ContentNode)ArchiveCodec.getItem(this.runs, idx);
			int runLen = run.getLength();
			// pos advances only past kept runs, so after a removal the next run is tested at the
			// same position. Example: runs 2, 3, 4 and range (2, 3): the first run moves pos to 2.
			// The second run is then removed, and length reaches 0, ending the loop.
			if (pos == position) {
				element.removeChild(run.element);
				ArchiveCodec.removeAt(this.runs, idx--, true);
				length -= runLen;
				rc--;
			} else {
				pos += runLen;
			}
			idx++;
		}
	}
	
	@Override
	public void insertChild(ContentNode child, int index) {

		ArchiveCodec.setOrInsertAt(this.runs, child, index, false);
		child.setOwner(this);
		
		// The XML slot is just after the previous run's element, or 0 for index 0 or when that
		// element is not found; Integer.MAX_VALUE goes to insertAt unchanged.
		int itemIndex = Integer.MAX_VALUE;;
		if (index != Integer.MAX_VALUE) {
			if (index > 0) {
				StyleEntry previousRun = (StyleEntry)ArchiveCodec.getItem(this.runs, index - 1);
				int ix = element.indexOfChild(previousRun.element);
				itemIndex = (ix != -1) ? (ix + 1) : 0;
			} else {
				itemIndex = 0;
			}
		}
		element.insertAt(child.element, itemIndex);
	}
	
	/**
	 * Returns the run starting exactly at offset, splitting the run that contains it when needed.
	 * Example: a run at 3 of length 5 with offset 5 is split 2 into it. Offsets past the end give
	 * null.
	 */
	public Run splitAt(int offset) {
		// Get the run at the specified offset, if any
		Run outRun = null;
		ByteBuf outOffset = new ByteBuf(0);
		Run run = runAt(offset, outOffset);
		if (run != null) {
			if (offset != outOffset.getValue()) {
				run = splitRun(run, offset - outOffset.getValue());
			}
			outRun = run;
		}
		return outRun;
	}
	
	@Override
	public void removeChild(ContentNode child) {
		ArchiveCodec.removeChild(this.runs, child, false);
		element.removeElement(child.element);
	}
	
	public int offsetOf(ContentNode child) {
		NodeList r = getRuns();
		int rc = ArchiveCodec.countItems(r);
		int offset = 0;
		for(int i = 0; i < rc; i++) {
			Run run = (Run)ArchiveCodec.getItem(r, i);
			if (run == child) return offset;
			offset += run.getLength();
		}
		offset = -1;
		return offset;
	}
	
	@Override
	public int getLength() {
		NodeList r = getRuns();
		int rc = ArchiveCodec.countItems(r);
		int length = 0;
		for (int i = 0; i < rc; i++) {
			Run run = (Run)ArchiveCodec.getItem(r,i);
			int len = run.getLength();
			length += len;
		}
		return length;
	}
	
	public int runCount() {
		int count = ArchiveCodec.sizeOf(getRuns());
		return count;
	}

	/** The number of runs, as the converters count a link's or field's result runs. */
	public int getChildTotal() {
		return runCount();
	}

	/** A hyperlink's w:anchor (the bookmark it points at), or null. */
	public MutableString getAnchorTarget() {
		return anchor;
	}

	/** A hyperlink's w:tooltip, or null. */
	public MutableString getTooltip() {
		return tooltip;
	}
	
	/**
	 * Built on the first call only, wrapping each w:r child in a new Run owned by this container;
	 * later calls return the same list.
	 */
	public NodeList getRuns() {
		if (runs == null) {
			runs = ArchiveCodec.createList();
			NodeList runElements = ArchiveCodec.createList();
			element.readElements("w:r", runElements);
			int i = 0;
			int rc = ArchiveCodec.countItems(runElements);
			while (i < rc) {
				Element runElement = (Element)ArchiveCodec.getItem(runElements, i);
				Run r = new Run(this);
				r.element = runElement;
				ArchiveCodec.appendItem(runs, r, false);
				i++;
			}
			ArchiveCodec.releaseChildren(runElements);
			if (runElements != null) {
				runElements.release();
				runElements = null;
			}
		}
		return runs;
	}
	
	@Override
	public void release() {
		ArchiveCodec.releaseChildren(runs);
		if (runs != null) {
			runs.release();
			runs = null;
		}
	}


	/** The content item at offset within the container's runs (see ContentNode.findCursor). */
	@Override
	public ElementCursor findCursor(int offset, ByteBuf start) {
		ByteBuf runStart = new ByteBuf(0);
		Run run = runAt(offset, runStart);
		return findCursorIn(run, runStart.get(), offset, start);
	}
}
