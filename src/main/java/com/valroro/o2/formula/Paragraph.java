/*
 * Models one paragraph of a WordprocessingML body as a list of child nodes (runs, hyperlinks,
 * fields, insertion and deletion groups, bookmarks and comment markers) kept in step with the
 * paragraph's XML element. Children are read from the element lazily by ensureChildren and
 * appendAllChildren, and a text position is found by summing each child's getDepth in order.
 * Editing methods such as insertText, splitRun, splitInsertionAt, removeRange and the bookmark
 * inserters change the node list and the XML tree together, so the two stay aligned. Paragraph
 * properties are wrapped lazily in pPr by ensureProperties, which immediately runs loadNumbering.
 * The list state fields isListed, numberingOverride, listLevel and numbering are then updated by
 * the list setters, resolveNumbering and resetNumbering.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.IntHolder;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.IntHolder;
import com.valroro.datetime.PathPattern;

class Paragraph extends NodeAdapter {
	/**
	 * Leaves children and pPr null, so the first ensureChildren or ensureProperties call builds
	 * them from the element.
	 */
	public Paragraph(ParagraphContainer container) {
		super(container);
		pPr = null;
		children = null;
		isListed = false;
		numberingOverride = false;
		listLevel = 0;
		numbering = null;
	}
	/**
	 * getChildAtRun splits the run, or the revision group, at offset so that a direct child starts
	 * exactly there; the parent container then splits the paragraph at that child, which may be
	 * null.
	 */
	public Paragraph splitAt(int offset, boolean shouldSplit) {
		ContentNode node = getChildAtRun(offset);
		return parent.splitParagraph(this,node,shouldSplit);
	}
	/**
	 * Walks the parent's children backwards from the sibling just before this one. A Table or
	 * SectionContainerNode stands in for the paragraph it reports, and the first Paragraph met is
	 * returned. If this is the first child, or is not found (index -1), the loop never runs and
	 * the result is null.
	 */
	public Paragraph findParentParagraph() {
		int ind = ArchiveCodec.indexOfNode(parent.children,this);
		while (ind > 0) {
			NodeAdapter node = (NodeAdapter)(ArchiveCodec.itemAt2(parent.children,ind - 1));
			if (node instanceof Table) {
				node = ((Table)node).getParagraph();
			}
			else if (node instanceof SectionContainerNode) {
				node = ((SectionContainerNode)node).childContainer.getParagraph();
			}
			if (node instanceof Paragraph) {
				return (Paragraph)node;
			}

			ind--;
		}
		return null;
	}
	/**
	 * resolveNumbering also rewrites the neighbour's own list fields. When there is no neighbour,
	 * the holders keep whatever their callers gave them.
	 */
	public Paragraph getPreviousList(BoolHolder isListHolder, BoolHolder isBulletHolder) {
		Paragraph parent = findParentParagraph();
		if (parent != null) {
			parent.resolveNumbering(isListHolder,isBulletHolder,null);
		}
		return parent;
	}
	/**
	 * Same as getPreviousList, but for the paragraph the parent reports as following this one.
	 */
	public Paragraph getNextList(BoolHolder isListHolder, BoolHolder isBulletHolder) {
		Paragraph first = findFirstParagraph();
		if (first != null) {
			first.resolveNumbering(isListHolder,isBulletHolder,null);
		}
		return first;
	}
	public Paragraph findFirstParagraph() {
		return getNextParagraph(new ByteBuf(0));
	}
	/**
	 * Zeroes offset first, so the parent's resolveChildFrom starts counting from 0.
	 */
	public Paragraph getNextParagraph(ByteBuf offset) {
		if (offset != null) {
			offset.setValue(0);
		}
		return parent.resolveChildFrom(this,offset);
	}
	/**
	 * The node is inserted into children before getEndOffset runs, so item position+1 is the child
	 * that now follows the bookmark, and the XML element is placed just before that child's
	 * element. Integer.MAX_VALUE appends in both trees.
	 */
	public BookmarkEndCopy addBookmarkEnd(int position, int bookmarkId) {
		BookmarkEndCopy bookmarkEnd = new BookmarkEndCopy(this,bookmarkId);
		if (children == null) {
			children = new NodeList();
		}
		ArchiveCodec.insertNodeAt(children,bookmarkEnd,position,false);
		MutableString nameXml = getLabel();
		int endOffset = getEndOffset(position);
		Element element2 = element.addChild(nameXml,"bookmarkEnd",false,endOffset);
		element2.setAttribute("w:id",bookmarkId);
		bookmarkEnd.element = element2;
		return bookmarkEnd;
	}
	/**
	 * Same placement as addBookmarkEnd; it also writes the bookmark name as w:name.
	 */
	public BookmarkStartCopy addBookmarkStart(int position, int bookmarkId, MutableString name) {
		BookmarkStartCopy bookmarkStart = new BookmarkStartCopy(this,bookmarkId,name);
		if (children == null) {
			children = new NodeList();
		}
		ArchiveCodec.insertNodeAt(children,bookmarkStart,position,false);
		MutableString nameXml = getLabel();
		int endOffset = getEndOffset(position);
		Element element2 = element.addChild(nameXml,"bookmarkStart",false,endOffset);
		element2.setAttribute("w:id",bookmarkId);
		element2.setAttributeText("w:name",name);
		bookmarkStart.element = element2;
		return bookmarkStart;
	}
	public ContentNode findChild(int textOffset, ByteBuf offset) {
		return findChildAfter(textOffset,offset,null,true);
	}
	/** The child at textOffset as findChild finds it; offset receives the child's start. */
	public ContentNode findRun(int textOffset, IntHolder offset) {
		ByteBuf start = new ByteBuf(0);
		ContentNode child = findChild(textOffset,start);
		if (offset != null) {
			offset.set(start.get());
		}
		return child;
	}
	/** The next paragraph (see getNextParagraph); length receives what lies between. */
	public Paragraph splitAtStart(ByteBuf length) {
		return getNextParagraph(length);
	}
	/** The run's index in its container (see findRunIn). */
	public int offsetOfRun(Run run, CellHolder container) {
		return findRunIn(run,container);
	}
	/**
	 * Walks the direct children with a running text offset. A child matches when it starts exactly
	 * at textOffset or covers it. While contentNode is non-null, matches up to and including
	 * contentNode are passed over, so callers can step past zero-length children. Example with
	 * depths [3,0,2] and textOffset 3: the 0-length child at 3 is returned, and with that child as
	 * contentNode the next call returns the third child, with intPtr set to 3.
	 */
	public ContentNode findChildAfter(int textOffset, ByteBuf intPtr, ContentNode contentNode, boolean textLength) {
		ensureChildren();
		int childCount = getChildCount();
		int offset = 0;
		boolean seenAfter = contentNode == null;
		for (int i = 0; i < childCount; i++) {
			ContentNode child = getChild(i);
			int nlen = child.getDepth();
			// comment references are skipped but still advance the offset
			if (!textLength || !(child instanceof CommentRef)) {
				// The equality test lets a zero-length child (depth 0) match at its own offset,
				// which the covering test alone would never do.
				if (offset == textOffset || offset + nlen > textOffset) {
					if (seenAfter) {
						if (intPtr != null) {
							intPtr.setValue(offset);
						}
						return child;
					}
					// Only a matching child can switch seenAfter on, so a contentNode that does
					// not sit at textOffset never lets a later child be returned.
					if (child == contentNode) {
						seenAfter = true;
					}
				}
				else if (offset > textOffset) {
					break;
				}
			}
			// Every child's depth is added, matched or skipped, so offsets stay absolute within
			// the paragraph.
			offset += nlen;
		}
		return null;
	}
	/**
	 * Passing _invalid_bool accepts an insertion or a deletion group; _true accepts only deleted
	 * groups and _false only inserted ones.
	 */
	public RevisionGroup findInsertAt(int offset, ByteBuf start, Constants.TriState deleting) {
		return findInsertAfter(offset,start,null,deleting);
	}
	/**
	 * A non-matching child of zero length, such as a bookmark at the same offset, is stepped over
	 * by searching again after it. A non-matching child that has text ends the search with null.
	 */
	public RevisionGroup findInsertAfter(int offset, ByteBuf start, ContentNode after, Constants.TriState deleting) {
		ContentNode rel = findChildAfter(offset,start,after,true);
		if (rel != null) {
			if ((rel instanceof RevisionGroup) && (deleting == Constants.TriState._invalid_bool || ((RevisionGroup)rel).deleted == (deleting == Constants.TriState._true))) {
				return (RevisionGroup)rel;
			}
			if (rel.getDepth() == 0) {
				return findInsertAfter(offset,start,rel,deleting);
			}
		}
		return null;
	}
	public ContentNode getChild(int index) {
		ensureChildren();
		return (ContentNode)ArchiveCodec.itemAt((ArrayValue)children,index);
	}
	/**
	 * position is relative to the group. If the run found there starts before position, it is
	 * split first so that a run begins exactly at position; for example, a run starting at 2 with
	 * position 5 is split 3 into it.
	 */
	public RevisionGroup splitInsertion(RevisionGroup insertion, int position) {
		insertion.loadChildren();
		ByteBuf offset = new ByteBuf(0);
		Run run = insertion.getRunAt(position,offset);
		if (offset.getValue() < position) {
			run = splitRun(run,position - offset.getValue(),true,true);
		}
		return splitInsertionAt(insertion,run);
	}
	/**
	 * The group is located three ways: its index in its container (this paragraph or an enclosing
	 * group), the run's index inside it, and its XML element's index under its XML parent. Returns
	 * null if either the group or its element cannot be found.
	 */
	public RevisionGroup splitInsertionAt(RevisionGroup insertion, Run runPtr) {
		insertion.loadChildren();
		CellHolder div = new CellHolder();
		int parIndex = indexOfInContainer(insertion,div);
		StyleEntry container = (StyleEntry)div.takeCell();
		if (parIndex != -1) {
			CellHolder parent = new CellHolder();
			int runIndex = insertion.indexOfRunIn(runPtr,parent);
			StyleEntry parentContainer = (StyleEntry)parent.takeCell();
			CellHolder nodeXml = new CellHolder();
			int offset = element.indexOfDescendant(insertion.element,nodeXml);
			Element nodeXml2 = (Element)nodeXml.takeCell();
			if (offset != -1) {
				// The new group keeps the deleted flag, and its element is inserted right after
				// the original, named from the original's getValueText and given deep copies of
				// every attribute.
				RevisionGroup after = new RevisionGroup(container,insertion.deleted);
				MutableString writerAuthor = insertion.element.getValueText();
				after.element = nodeXml2.insertChild(writerAuthor,false,offset + 1);
				if (writerAuthor != null) {
					writerAuthor.release();
				}
				int i;
				int attCnt = ArchiveCodec.countItems((ArrayValue)(insertion.element.attributes));
				for (i = 0; i < attCnt; i++) {
					TextValue np = (TextValue)(((TextValue)(ArchiveCodec.itemAt2(insertion.element.attributes,i))).deepCopy());
					after.element.addAttribute(np);
				}
				// moves every child from runIndex on into the new group
				for (int cnt = ArchiveCodec.countItems2((ArrayValue)insertion.children); runIndex < cnt; cnt--) {
					ContentNode child = (ContentNode)(ArchiveCodec.removeAt(insertion.children,runIndex,false));
					child.owner = after;
					ArchiveCodec.appendNode(after.children,child,false);
					int childIndex = insertion.element.indexOfChild(child.element);
					ArchiveCodec.removeAt(insertion.element.children,childIndex,false);
					after.element.appendChild(child.element,true);
				}
				// The moved children were attached directly, so the new group is flagged as
				// already holding its children.
				after.childrenLoaded = true;
				// The container is a Paragraph or a RevisionGroup, and the new group goes right
				// after the original in that container's list.
				if (container instanceof Paragraph) {
					ArchiveCodec.insertNodeAt(((Paragraph)container).children,after,parIndex + 1,false);
				}
				else {
					ArchiveCodec.insertNodeAt(((RevisionGroup)container).children,after,parIndex + 1,false);
				}
				return after;
			}
		}
		return null;
	}
	/**
	 * Turns a paragraph text offset into a Run, advancing offset to that run's start.
	 */
	public Run findRunAt(int textOffset, ByteBuf offset, ContentNode after) {
		ContentNode child = findChildAfter(textOffset,offset,after,true);
		if (child != null) {
			if (child instanceof Run) {
				return (Run)child;
			}
			// Hyperlinks and non-deleted groups are searched with the position relative to the
			// child's start. For example, a group at 10 searched for 13 asks for 3, and an inner
			// start of 2 leaves offset at 12.
			if (child instanceof RunContainer) {
				ByteBuf textOffset2 = new ByteBuf(0);
				Run run = ((RunContainer)child).runAt(textOffset - offset.getValue(),textOffset2);
				if (offset != null) {
					offset.setValue(offset.getValue() + textOffset2.getValue());
				}
				return run;
			}
			if (child instanceof RevisionGroup) {
				if (!((RevisionGroup)child).deleted) {
					ByteBuf textOffset2 = new ByteBuf(0);
					Run run = ((RevisionGroup)child).getRunAt(textOffset - offset.getValue(),textOffset2);
					if (offset != null) {
						offset.setValue(offset.getValue() + textOffset2.getValue());
					}
					return run;
				}
				// Deleted text holds no reachable run: the search resumes after the group, so a
				// position inside it resolves to a run after the group.
				return findRunAt(textOffset,offset,child);
			}
			// Zero-length children such as bookmarks are stepped over the same way.
			if (child.getDepth() == 0) {
				return findRunAt(textOffset,offset,child);
			}
		}
		return null;
	}
	/**
	 * Returns a run that starts exactly at position, splitting the run found there when position
	 * falls inside it. For example, a run at 4 with position 7 is split 3 in. The two flags go
	 * straight to splitRun.
	 */
	public Run getRunAt(int position, boolean searchAfterChange, boolean searchAfterHyperlink) {
		ByteBuf offset = new ByteBuf(0);
		Run run = findRunAt(position,offset);
		if (run != null) {
		return (position == offset.getValue()?run:splitRun(run,position - offset.getValue(),searchAfterChange,searchAfterHyperlink));
		}
		return null;
	}
	public int getChildCount() {
		ensureChildren();
		return ArchiveCodec.countItems((ArrayValue)children);
	}
	public Run findRun(int position, boolean searchAfterChange, boolean searchAfterHyperlink) {
		return getRunAt(position, searchAfterChange, searchAfterHyperlink);
	}
	/**
	 * runIndex is relative to the run's direct container, and the list the split run joins is
	 * chosen by that container's kind. When searchAfterHyperlink is false, splitInto is always
	 * passed true, and afterwards the found run loses its cached properties and its w:rPr element.
	 * Returns null when the run is not in this paragraph.
	 */
	public Run splitRun(Run run, int offset, boolean inline, boolean searchAfterHyperlink) {
		CellHolder parent = new CellHolder();
		int runIndex = findRunIn(run,parent);
		StyleEntry container = (StyleEntry)(parent.takeCell());
		if (runIndex != -1) {
			NodeList andUs = (container instanceof Paragraph?((Paragraph)container).children:(container instanceof RevisionGroup?((RevisionGroup)container).children:((RunContainer)container).runs));
			Run split = run.splitInto(offset,container,andUs,!searchAfterHyperlink?true:inline);
			if (!searchAfterHyperlink) {
				if (run.properties != null) {
					run.properties.release();
					run.properties = null;
				}
				run.element.removeChild("w:rPr");
			}
			return split;
		}
		return null;
	}
	/**
	 * Searches direct children, then hyperlinks and revision groups. The returned index is within
	 * the direct container written to parent, not within the paragraph, and -1 means the run is
	 * absent.
	 */
	public int findRunIn(Run runPtr, CellHolder parent) {
		ensureChildren();
		int runIndex = -1;
		int childCount = ArchiveCodec.countItems((ArrayValue)children);
		for (int i = 0; i < childCount; i++) {
			ContentNode child = (ContentNode)(ArchiveCodec.itemAt2(children,i));
			if (child == runPtr) {
				if (parent != null) {
					parent.setCell(this);
				}
				return i;
			}
			if (child instanceof RunContainer) {
				runIndex = ((RunContainer)child).locateRun(runPtr,parent);
				if (runIndex != -1) {
					return runIndex;
				}
			}
			else if (child instanceof RevisionGroup) {
				runIndex = ((RevisionGroup)child).indexOfRunIn(runPtr,parent);
				if (runIndex != -1) {
					return runIndex;
				}
			}
		}
		return -1;
	}
	/**
	 * Splits a run, not the paragraph: content from content onward moves, in order, into a new run
	 * placed right after runPtr in both the container's list and the XML tree. The new run's
	 * element copies every attribute of the original. Returns null if the run or its element is
	 * not found.
	 */
	public Run splitParagraphAt(Run runPtr, RunContent content) {
		CellHolder owner = new CellHolder();
		int runIndex = findRunIn(runPtr,owner);
		StyleEntry container = (StyleEntry)(owner.takeCell());
		if (runIndex != -1) {
			int parIndex = ArchiveCodec.indexOfNode(runPtr.children,content);
			CellHolder runXml = new CellHolder();
			int offset = element.indexOfDescendant(runPtr.element,runXml);
			Element runXml2 = (Element)runXml.takeCell();
			if (offset != -1) {
				Run after = new Run(container);
				// The new run gets its run-properties object before any content is moved into it.
				after.ensureRunProperties();
				MutableString writerAuthor = runPtr.element.getValueText();
				after.element = runXml2.insertChild(writerAuthor,false,offset + 1);
				if (writerAuthor != null) {
					writerAuthor.release();
				}
				int i;
				int attCnt = ArchiveCodec.countItems((ArrayValue)(runPtr.element.attributes));
				for (i = 0; i < attCnt; i++) {
					TextValue np = (TextValue)(((TextValue)(ArchiveCodec.itemAt2(runPtr.element.attributes,i))).deepCopy());
					after.element.addAttribute(np);
				}
				// moves every content item from parIndex on into the new run
				for (int cnt = ArchiveCodec.countItems2((ArrayValue)runPtr.children); parIndex < cnt; cnt--) {
					RunContent child = (RunContent)(ArchiveCodec.removeAt(runPtr.children,parIndex,false));
					child.run = after;
					ArchiveCodec.appendNode(after.children,child,false);
					int childIndex = runPtr.element.indexOfChild(child.element);
					ArchiveCodec.removeAt(runPtr.element.children,childIndex,false);
					after.element.appendChild(child.element,true);
				}
				if (container instanceof Paragraph) {
					ArchiveCodec.insertNodeAt(((Paragraph)container).children,after,runIndex + 1,false);
				}
				else if (container instanceof RevisionGroup) {
					ArchiveCodec.insertNodeAt(((RevisionGroup)container).children,after,runIndex + 1,false);
				}
				else {
					ArchiveCodec.insertNodeAt(((RunContainer)container).runs,after,runIndex + 1,false);
				}
				return after;
			}
		}
		return null;
	}
	/**
	 * Inserts text at the given position, reusing the run at that position where possible
	 * and otherwise creating a new run.
	 */
	public RunContent insertText(MutableString text, int position, MutableString author) {
		// author is used only to decide whether a neighbouring insertion group by the same author
		// can take the text; no new revision group is created here.
		int fallbackIndex = Integer.MAX_VALUE;
		boolean insertIntoRun = true;
		int runOffset = 0;
		ByteBuf start = new ByteBuf(0);
		ContentNode target;
		int offsetInRun;
		int childIndex;
		Run run;
		// At the very start there is no preceding character, so the run at 0 is reused if it is a
		// direct Run or sits in a non-deleted group. Otherwise a new run is made at child index 0.
		if (position == 0) {
			ByteBuf childStart = new ByteBuf(0);
			ContentNode child = findChildAfter(position,childStart,null,true);
			if (child instanceof Run) {
				run = (Run)child;
				childIndex = Integer.MAX_VALUE;
			}
			else if (child instanceof RevisionGroup) {
				if (!((RevisionGroup)child).deleted) {
					ByteBuf runStart = new ByteBuf(0);
					run = ((RevisionGroup)child).getRunAt(position - childStart.getValue(),runStart);
					if (run == null) {
						childIndex = 0;
					}
					else {
						childIndex = Integer.MAX_VALUE;
					}
				}
				else {
					childIndex = 0;
					run = null;
				}
			}
			else {
				childIndex = 0;
				run = null;
			}
			target = null;
			offsetInRun = 0;
		}
		else {
			// Otherwise the run holding the character before position is used, so text typed at
			// the end of a run extends that run.
			run = findRunAt(position - 1,start);
			if (run != null) {
				boolean matched;
				if (run.owner == this) {
					offsetInRun = position - start.getValue();
					matched = true;
					target = null;
				}
				else {
					RevisionGroup group;
					// A run inside a live insertion group owned directly by this paragraph is
					// reused only when the author matches; if not, the group becomes target and a
					// new run will follow it.
					if (run.owner instanceof RevisionGroup && !(group = (RevisionGroup)run.owner).deleted && group.owner == this) {
						MutableString groupAuthor = group.getAuthor();
						if (ArchiveCodec.sameText(author,groupAuthor)) {
							offsetInRun = position - start.getValue();
							matched = true;
							target = null;
						}
						else {
							offsetInRun = 0;
							target = group;
							matched = false;
						}
						if (groupAuthor != null) {
							groupAuthor.release();
						}
					}
					else {
						matched = false;
						offsetInRun = 0;
						target = null;
					}
				}
				// With no usable run, childIndex stays Integer.MAX_VALUE, which below means either
				// look again at position or append.
				if (!matched) {
					childIndex = Integer.MAX_VALUE;
					run = null;
				}
				else {
					childIndex = Integer.MAX_VALUE;
				}
			}
			else {
				childIndex = Integer.MAX_VALUE;
				offsetInRun = 0;
				target = null;
			}
		}
		// getChildAtRun may split the run or group at position; the new run then goes at that
		// child's index, ahead of the hyperlink or group text.
		if (run == null && childIndex == Integer.MAX_VALUE) {
			run = findRunAt(position,start);
			if (run != null && run.owner != this) {
				ContentNode child = getChildAtRun(position);
				int index = ArchiveCodec.indexOfNode(children,child);
				childIndex = index != -1 ? index : fallbackIndex;
				run = null;
			}
		}
		if (run == null) {
			if (target != null) {
				insertIntoRun = false;
			}
			else {
				target = run;
				insertIntoRun = false;
			}
		}
		else if (!run.canInsertAt(offsetInRun)) {
			target = run;
			insertIntoRun = false;
		}
		else if (run.getDepth() == offsetInRun && getChild(ArchiveCodec.indexOfNode(children,run) + 1) instanceof BookmarkEndCopy) {
			target = run;
			insertIntoRun = false;
		}
		else {
			target = run;
		}
		// The loop starts after target, or at childIndex when there is no target, and stops at
		// Integer.MAX_VALUE, which createRun treats as append.
		if (!insertIntoRun) {
			// a new run goes after the target and any bookmark ends that follow it
			for (childIndex = (target != null ? ArchiveCodec.indexOfNode(children,target) + 1 : childIndex); childIndex != Integer.MAX_VALUE && getChild(childIndex) instanceof BookmarkEndCopy; childIndex++) {
			}
			run = null;
		}
		else {
			runOffset = offsetInRun;
		}
		// A new run always receives the text at offset 0.
		return (!insertIntoRun ? createRun(childIndex) : run).insertText(text,runOffset);
	}
	/**
	 * Makes position a child boundary and returns the direct child starting there: the split run
	 * itself, or the group split by getSplitRun. Text inside a hyperlink, or no run, gives null.
	 */
	public ContentNode getChildAtRun(int position) {
		Run rp = getRunAt(position, true, true);
		if (rp != null) {
			if (rp.owner == this) {
				return rp;
			}
			else if (rp.owner instanceof RevisionGroup) {
				RevisionGroup rg = getSplitRun(position);
				if (rg.owner == this) {
					return rg;
				}
			}
			else if (rp.owner instanceof RunContainer) {
				return null;
			}
		}
		return null;
	}
	@Override
	public void removeChild(ContentNode child) {
		ArchiveCodec.removeNode(children,child,false);
		this.element.removeChild2(child.element);
	}
	@Override
	public void insertNode(ContentNode child, int index) {
		int elementIndex = Integer.MAX_VALUE;
		ArchiveCodec.insertNodeAt(children,child,index,false);
		child.setOwner(this);
		if (index != Integer.MAX_VALUE) {
			if (index > 0) {
				StyleEntry previous = (StyleEntry)ArchiveCodec.itemAt2(children,index - 1);
				elementIndex = element.indexOfChild(previous.element);
				if (elementIndex != -1) {
					elementIndex++;
				}
				else {
					elementIndex = 0;
				}
			}
			else {
				elementIndex = 0;
			}
		}
		element.insertChildAt(child.element,elementIndex);
	}
	/**
	 * Goes backwards so removals do not shift the children still to be visited; only direct
	 * children are checked.
	 */
	public void removeCommentsById(int id) {
		for (int i = ArchiveCodec.countItems((ArrayValue)(this.children)) - 1; i >= 0; (i)--) {
			ContentNode child = (ContentNode)(ArchiveCodec.itemAt2(this.children,i));
			if (child instanceof CommentRef) {
				if (((CommentRef)child).getId() == id) {
					removeChildNode(child);
				}
			}
		}
	}
	/**
	 * Backwards for the same reason; a start and an end with this id both go.
	 */
	public void removeBookmarkById(int id) {
		for (int i = ArchiveCodec.countItems((ArrayValue)(this.children)) - 1; i >= 0; (i)--) {
			ContentNode child = (ContentNode)(ArchiveCodec.itemAt2(this.children,i));
			if ((child instanceof BookmarkStartCopy && ((BookmarkStartCopy)child).getId() == id)
					|| (child instanceof BookmarkEndCopy && ((BookmarkEndCopy)child).getId() == id)) {
				removeChildNode(child);
			}
		}
	}
	/**
	 * A null list means not yet loaded, and an element-less paragraph gets an empty list.
	 */
	public void ensureChildren() {
		if (children == null) {
			children = ArchiveCodec.getDefaultState();
			if (element != null) {
				appendAllChildren(element);
			}
		}
	}
	/**
	 * Counts runs, not characters: one per direct Run, runCount per hyperlink, and
	 * getVisibleLength per non-deleted group, giving the index space of getRunIndex and
	 * getRunAtIndex. For example, [Run, hyperlink of 2 runs, deleted group, Run] gives 4.
	 */
	public int getRunLength() {
		ensureChildren();
		int textLength = 0;
		int childCount = ArchiveCodec.countItems((ArrayValue)children);
		for (int i = 0; i < childCount; i++) {
			ContentNode child = (ContentNode)(ArchiveCodec.itemAt2(children,i));
			if (child instanceof RunContainer) {
				textLength += ((RunContainer)child).runCount();
			}
			else if (child instanceof RevisionGroup) {
				RevisionGroup grp = (RevisionGroup)child;
				if (!grp.deleted) {
					textLength += grp.getVisibleLength();
				}
			}
			else if (child instanceof Run) {
				textLength++;
			}
		}
		return textLength;
	}
	/**
	 * length is used as an end position: runs are split at textOffset and at length, and props go
	 * to the virtual run indices from the start run up to, but not including, the end run. With no
	 * run at the end, the range runs to getRunLength, and with no start run it begins at 0.
	 */
	public void applyRunProperty(int textOffset, int length, CharacterProps props, boolean overwriteEmpty, boolean forceRemove) {
		int virtualStartIndex = 0;
		Run startRun = getRunAt(textOffset, forceRemove, true);
		Run rp = getRunAt(length, forceRemove, false);
		if (startRun != null) {
			virtualStartIndex = getRunIndex(startRun);
		}
		int virtualEndIndex = (rp != null?getRunIndex(rp):getRunLength());
		for (int i = virtualStartIndex; i < virtualEndIndex; i++) {
			Run run = getRunAtIndex(i);
			if (run != null) {
				run.getProperties().applyStyle(props,overwriteEmpty);
			}
		}
	}
	public int indexOfRun(Run run) {
		return getRunIndex(run);
	}
	/**
	 * The virtual index of run: each direct Run adds 1, each hyperlink its runCount and each live
	 * group its visible length. Deleted groups are searched but add nothing, and -1 means the run
	 * is absent.
	 */
	public int getRunIndex(Run run) {
		ensureChildren();
		int childCount = ArchiveCodec.countItems((ArrayValue)children);
		int runIndex = 0;
		for (int i = 0; i < childCount; i++) {
			ContentNode child = (ContentNode)ArchiveCodec.itemAt2(children,i);
			if (child == run) {
				return runIndex;
			}
			if (child instanceof RunContainer) {
				int index = ((RunContainer)child).indexOfRun(run);
				if (index != -1) {
					return runIndex + index;
				}
				runIndex = ((RunContainer)child).runCount() + runIndex;
			}
			else if (child instanceof RevisionGroup) {
				int index = ((RevisionGroup)child).indexOfRun(run);
				if (index != -1) {
					return runIndex + index;
				}
				if (!((RevisionGroup)child).deleted)
					runIndex = ((RevisionGroup)child).getVisibleLength() + runIndex;
			}
			else {
				runIndex = child instanceof Run ? runIndex + 1 : runIndex;
			}
		}
		return -1;
	}
	/**
	 * Only revision groups and hyperlinks can hold a group, so the Run, OffsetMarker and
	 * CommentRef branches do nothing.
	 */
	public int indexOfInContainer(RevisionGroup child, CellHolder container) {
		ensureChildren();
		int childCount = ArchiveCodec.countItems((ArrayValue)children);
		for (int i = 0; i < childCount; i++) {
			ContentNode c = (ContentNode)ArchiveCodec.itemAt2(children,i);
			if (c == child) {
				container.setCell(this);
				return i;
			}
			if (c instanceof RevisionGroup) {
				int rgi = ((RevisionGroup)c).findContainerOf(child,container);
				if (rgi != -1) {
					return rgi;
				}
			}
			else if (c instanceof RunContainer) {
				int ri = ((RunContainer)c).locate(child,container);
				if (ri != -1) {
					return ri;
				}
			}
			else if (c instanceof Run) {
			}
			else if (c instanceof OffsetMarker) {
			}
			else if (c instanceof CommentRef) {
			}
		}
		return -1;
	}
	/**
	 * Null until ensureChildren loads it.
	 */
	public NodeList children = null;
	/**
	 * Creates a run at a given location
	 * @param index The location of the run
	 * @return The new run object
	 */
	public Run createRun(int index) {
		// Like the bookmark inserters, the node is inserted first, so getEndOffset(index) finds
		// the child after it and the w:r element goes just before that child's element.
		Run nrun = new Run(this);
		if (children == null) {
			children = new NodeList();
		}
		ArchiveCodec.insertNodeAt(children,nrun,index,false);
		MutableString rxml = getLabel();
		int endOffset = getEndOffset(index);
		nrun.element = this.element.addChild(rxml,"r",false,endOffset);
		return nrun;
	}
	public MutableString getStyleRef() {
		return getProperties().getStyleRef();
	}
	/**
	 * The next getProperties call rebuilds pPr from the element and reruns loadNumbering.
	 */
	public void releaseProperties() {
		if (pPr != null) {
			pPr.release();
			pPr = null;
		}
		numbering = null;
	}
	/**
	 * Reverse of getRunIndex, skipping deleted groups. For example, in [Run, hyperlink of 3 runs,
	 * Run], index 2 is the hyperlink's run 1 and index 4 is the last Run; an index past the end
	 * gives null.
	 */
	public Run getRunAtIndex(int index) {
		ensureChildren();
		int runIndex = 0;
		int childCount = ArchiveCodec.countItems((ArrayValue)children);
		for (int i = 0; i < childCount; i++) {
			ContentNode c = (ContentNode)(ArchiveCodec.itemAt2(children,i));
			if (c instanceof RunContainer) {
				RunContainer rc = (RunContainer)c;
				int rcCount = rc.runCount();
				if (index - runIndex < rcCount) {
					Run rslt = rc.getRun(index - runIndex);
					if (rslt != null) {
						return rslt;
					}
				}
				runIndex += rcCount;
			}
			else if (c instanceof RevisionGroup) {
				RevisionGroup rg = (RevisionGroup)c;
				if (!rg.deleted) {
					int rgRunCount = rg.getVisibleLength();
					if (index - runIndex < rgRunCount) {
						Run rslt = rg.getRunAt(index - runIndex);
						if (rslt != null) {
							return rslt;
						}
					}
					runIndex += rgRunCount;
				}
			}
			else if (c instanceof Run) {
				if (runIndex++ == index) {
					return (Run)c;
				}
			}
		}
		return null;
	}
	public void setStyleRef(CharacterProps style, boolean forceAll) {
		ensureProperties();
		pPr.applyCharFormat(style,forceAll);
	}
	public MutableString getNumId() {
		return getProperties().getNumId();
	}
	/**
	 * Sets the style reference to value and writes numbering at listLevel. The id is the numbering
	 * level's start value, or ArchiveCodec.getConstantString(2) when there is no level or its
	 * start value is empty.
	 */
	public void setSpacing(MutableString value) {
		NumberingDoc props = this.getProperties();
		props.setStyleRef(value);
		NumberingProperties numProps = props.getNumberingProperties();
		MutableString listID = ((this.numbering != null && !ArchiveCodec.isEmptyString(this.numbering.getStartValue()))?this.numbering.getStartValue():ArchiveCodec.getConstantString(2));
		numProps.setNumbering(this.listLevel,listID);
	}
	/**
	 * The same level again changes nothing; otherwise the paragraph becomes a ListParagraph list
	 * item.
	 */
	public void setNumbering(NumberingLevel level) {
		if (level != this.numbering) {
			isListed = true;
			this.numbering = level;
			setSpacing(new MutableString("ListParagraph"));
		}
	}
	/**
	 * Builds a new bullet list definition but writes nothing to pPr; callers write it afterwards
	 * through setSpacing.
	 */
	public void applyBulletNumbering() {
		this.numbering = buildNumbering(true);
	}
	/**
	 * Clears any left indentation override from the paragraph
	 */
	public void clearSpacing() {
		NumberingDoc props = this.getProperties();
		props.setLeftValue((MutableString)null);
		props.clearLeftValue((MutableString)null);
	}
	/**
	 * Sets the left indentation of the paragraph
	 * @param indent The indentation from the left
	 */
	public void setLeftIndent(short indent) {
		NumberingDoc props = this.getProperties();
		MutableString rslt = ArchiveCodec.fromRange(indent,0);
		props.setLeftValue(rslt);
		props.clearLeftValue(null);
		if (rslt != null) {
			rslt.release();
		}
	}
	/**
	 * Clears any right indentation override from the paragraph
	 */
	public void clearRightIndent() {
		NumberingDoc props = this.getProperties();
		props.setRightValue((MutableString)null);
	}
	/**
	 * Sets the right indentation of the paragraph
	 * @param indent The indentation from the right
	 */
	public void setRightIndent(short indent) {
		NumberingDoc props = this.getProperties();
		MutableString rslt = ArchiveCodec.fromRange(indent,0);
		props.setRightValue(rslt);
		if (rslt != null) {
			rslt.release();
		}
	}
	/**
	 * Clears the right indentation a range mode set (DocumentEditor.setRangeMode with mode 0, see
	 * setRightIndent).
	 */
	public void removeContent() {
		clearRightIndent();
	}
	/**
	 * The style id of the paragraph mark's run (pPr/rPr/rStyle), or null when it has none.
	 */
	public MutableString getEndName() {
		NumberingDoc props = this.getProperties();
		Element rPr = props.getSectionRef();
		Element style = rPr != null ? rPr.getChild(props.getValue(), "rStyle", 0) : null;
		return style != null ? style.getAttributeValue(props.getValue(), "val") : null;
	}
	/**
	 * If a hanging indentation is set, clears it.
	 */
	public void clearHanging() {
		NumberingDoc props = this.getProperties();
		props.setHangingValue((MutableString)null);
	}
	/**
	 * Sets the hanging indentation of the paragraph
	 * @param indent The hanging indentation
	 */
	public void setHanging(short indent) {
		NumberingDoc props = this.getProperties();
		MutableString rslt = ArchiveCodec.fromRange(indent,0);
		props.setHangingValue(rslt);
		if (rslt != null) {
			rslt.release();
		}
	}
	/**
	 * If a first-line indentation is set, clears it.
	 */
	public void clearFirstLine() {
		NumberingDoc props = this.getProperties();
		props.setHangingOrFirstLine((MutableString)null);
	}
	/**
	 * Sets the first-line indentation for the paragraph
	 * @param indent The first-line indentation
	 */
	public void setFirstLine(short indent) {
		NumberingDoc props = this.getProperties();
		MutableString rslt = ArchiveCodec.fromRange(indent,0);
		props.setHangingOrFirstLine(rslt);
		if (rslt != null) {
			rslt.release();
		}
	}
	public void applyDecimalNumbering() {
		this.numbering = buildNumbering(false);
	}
	/** Clears the paragraph back to the Normal style without numbering (see resetToNormal). */
	public void reset() {
		resetToNormal();
	}
	/** Clears the paragraph's formatting back to the Normal style without numbering (see DocumentEditor.resetParagraphs). */
	public void resetFormatting() {
		resetToNormal();
	}
	/**
	 * Sets the alignment (w:jc) from its binary code, as the DOC format numbers it: 0 left, 1
	 * center, 2 right, 3 both (justified), 4 distribute; another code removes the alignment.
	 */
	public void setAlignment(short value) {
		String[] names = {"left", "center", "right", "both", "distribute"};
		MutableString jc = value >= 0 && value < names.length ? new MutableString(names[value]) : null;
		this.getProperties().setAlignment(jc);
		if (jc != null) {
			jc.release();
		}
	}
	/** Sets the left indentation (see setLeftIndent). */
	public void setIndent(short indent) {
		setLeftIndent(indent);
	}
	/**
	 * Resets the paragraph to "Normal" style (removing numbering)
	 */
	public void resetToNormal() {
		// Changes only pPr; isListed, listLevel and numbering are left as they were, which
		// resetNumbering also resets.
		NumberingDoc props = this.getProperties();
		props.setStyleRef(new MutableString("Normal"));
		NumberingProperties numProps = props.getNumberingProperties();
		numProps.clearNumbering();
	}
	/**
	 * If a spacing after the paragraph is set, clears it.
	 */
	public void clearSpacingAfter() {
		NumberingDoc props = this.getProperties();
		props.setSpacingAfterValue((MutableString)null);
	}
	public void setSpacingAfter(short spacingAfter) {
		NumberingDoc props = this.getProperties();
		MutableString text = ArchiveCodec.fromRange(spacingAfter,0);
		props.setSpacingAfterValue(text);
		if (text != null) {
			text.release();
		}
	}
	/**
	 * Sets the line spacing for a paragraph
	 * @param value The line spacing value
	 * @param rule The rule to use for this spacing
	 */
	public void setLineRule(int value, StyleEnums.LineRule rule) {
		// Any rule other than exact or atLeast gives "auto".
		NumberingDoc props = this.getProperties();
		MutableString text = ArchiveCodec.fromRange(value,0);
		MutableString mode = new MutableString("auto");
		if (rule == StyleEnums.LineRule._dlrt_exact) {
			mode = new MutableString("exact");
		}
		else if (rule == StyleEnums.LineRule._dlrt_atleast) {
			mode = new MutableString("atLeast");
		}
		props.setSpacingValues(text,mode);
		if (text != null) {
			text.release();
		}
	}
	public void applyLineSpacing(int value, StyleEnums.LineRule rule) {
		setLineRule(value, rule);
	}
	public void applyNumberingLevel(NumberingLevel level) {
		setNumbering(level);
	}
	public void applyStyle(MutableString styleId) {
		setStyle(styleId);
	}
	/** Applies a style given by its numeric id (DocumentEditor.setRangeStyle): the w:pStyle value is the id's digits. */
	public void applyValue(short styleId) {
		applyStyle(new MutableString(String.valueOf(styleId)));
	}
	public void removeNumbering() {
		resetToNormal();
	}
	/**
	 * Removes the paragraph's own tab stops (its w:tabs element).
	 */
	public void clearTabs() {
		// The element is removed from pPr's XML and its reference cleared, so a second call does
		// nothing.
		NumberingDoc props = this.getProperties();
		Element tabs = props.getTabsElement();
		if (tabs != null) {
			props.parent.removeChild(tabs);
			props.setTabsElement(null);
		}
	}
	/**
	 * Sets the list level of the paragraph
	 */
	public void setListLevelId(int value) {
		// Only a change of level does work, and only for a list paragraph.
		if (value != listLevel) {
			listLevel = value;
			if (isListed) {
				// With its own numbering level, the paragraph rewrites ListParagraph numbering at
				// the new level and clears its left and right indentation overrides.
				if (numbering != null) {
					setSpacing(new MutableString("ListParagraph"));
					NumberingDoc props = this.getProperties();
					props.setRightValue((MutableString)null);
					props.setLeftValue((MutableString)null);
					props.clearLeftValue((MutableString)null);
				}
				else {
					// With numbering from its style, it looks for a style sharing that numId whose
					// ilvl equals the new level and switches to it; if none exists, only listLevel
					// changes.
					NumberingDoc props = this.getProperties();
					NumberingDefinition2 def2 = getSettingsFor(new ByteBuf(0));
					if (def2 != null) {
						NumberingDoc defProps = def2.getProperties();
						if (defProps != null) {
							NumberingProperties defNum = defProps.getNumberingProperties();
							if (defNum != null) {
								int defNumId = defNum.getNumId();
								Section sect = this.getParent();
								if (sect.headerFooters != null) {
									StylesPart mainDocPart = sect.headerFooters.getStyleSheet();
									int defCount = ArchiveCodec.countItems((ArrayValue)(mainDocPart.styles));
									NumberingDefinition2 found = null;
									for (int ix = 0; ix < defCount; ix++) {
										NumberingDefinition2 numDef = (NumberingDefinition2)(ArchiveCodec.itemAt2(mainDocPart.styles,ix));
										NumberingDoc defaultProps = numDef.getProperties();
										if (defaultProps != null) {
											NumberingProperties defaultNum = defaultProps.getNumberingProperties();
											if (defaultNum != null) {
												if (defaultNum.getNumId() == defNumId && defaultNum.getIlvl() == this.listLevel) {
													found = numDef;
													break;
												}
											}
										}
									}
									if (found != null) {
										props.setStyleRef(found.styleName);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Sets the keep-next flag of the paragraph.
	 * @param value The new value of the flag.
	 */
	public void setKeepNext(boolean value) {
		NumberingDoc props = this.getProperties();
		// _invalid_bool, as used by resetBoolFlag, is the third state of this same setting.
		props.setTriState(value?Constants.TriState._true:Constants.TriState._false);
	}
	/**
	 * Finds an insertion or deletion group at start and, when start falls inside it, splits it so
	 * that the returned group begins at start. For example, a group at 4 with start 6 is split 2
	 * in. Gives null when no group is there.
	 */
	public RevisionGroup getSplitRun(int start) {
		ByteBuf offset = new ByteBuf(0);
				RevisionGroup grp = findInsertAt(start,offset,Constants.TriState._invalid_bool);
				if (grp != null)
				{
					if (start != offset.getValue())
					{
						grp = splitInsertion(grp,start - offset.getValue());
					}
				}
				else
				{
					grp = null;
				}
					return grp;
	}
	public Run runAt(int textOffset, ByteBuf offset) {
		return findRunAt(textOffset,offset);
	}
	public Run findRunAt(int textOffset, ByteBuf offset) {
		return findRunAt(textOffset,offset,null);
	}
	public boolean isEmpty() {
		ensureChildren();
		// True only when there is a first child and its hasBreak reports true; a paragraph with no
		// children gives false.
		return !ArchiveCodec.isZero((ArrayValue)children)?((ContentNode)(ArchiveCodec.firstElement(children))).hasBreak():false;
	}
	public void removeRange(int start, int length) {
		// length is an end position; both ends are split first, so most children lie fully inside
		// or outside the range.
		getRunAt(start,true,true);
		getRunAt(length,true,false);
		int i;
		int position = 0;
		int childCount = ArchiveCodec.countItems2((ArrayValue)children);
		for (i = 0; i < childCount; i++) {
			ContentNode child = (ContentNode)(ArchiveCodec.itemAt2(children,i));
			int childLen = child.getDepth();
				if (position + childLen > start)
				{
					if (position >= length)
					{
						break;
					}
					// Children entirely within [start, length) are removed, and i and childCount
					// step back so the next child is not skipped.
					if (position >= start && position + childLen <= length)
					{
						removeChildNode(child);
						i--;
						childCount--;
					}
					else
					{
						// Partly covered groups and hyperlinks get the overlap relative to their
						// start. For example, a child at 5 of length 6 with range [7, 9) gets tpos
						// 2 and tlen 2.
						int tpos = 0;
						if (start > position)
						{
							tpos = start - position;
						}
						int tlen = childLen;
						if (length <= position + childLen)
						{
							tlen = length - position;
						}
						tlen -= tpos;
						if (child instanceof RevisionGroup)
						{
							((RevisionGroup)child).removeRange(tpos,tlen,null);
						}
						else if (child instanceof RunContainer)
						{
							((RunContainer)child).removeRange(tpos,tlen);
						}
					}
				}
			// Advances even after a removal, so later children are still compared in the original
			// positions.
			position += childLen;
		}
	}
	/**
	 * Only direct children are removed, from both the node list and the XML element; any other
	 * node gives false.
	 */
	public boolean removeChildNode(ContentNode child) {
		int index = ArchiveCodec.indexOfNode(children,child);
		if (index != -1) {
			child.detach();
			element.deleteChild(child.element);
			ArchiveCodec.removeAt(children,index,true);
			return true;
		}
		else {
			return false;
		}
	}
	public NumberingDoc pPr = null;
	public NumberingDoc getProperties() {
		ensureProperties();
		return pPr;
	}
	/**
	 * pPr is assigned before loadNumbering because loadNumbering reads this.pPr and calls
	 * getSettingsFor, which calls getProperties; a null pPr there would start the wrapping again.
	 * It is marked clean because it was just read from the element.
	 */
	public void ensureProperties() {
		if (pPr == null) {
			MutableString nameXml = this.getLabel();
			pPr = new NumberingDoc(this);
			pPr.parent = this.element.getChild(nameXml,"pPr",0);
			pPr.setDirty(false);
			loadNumbering();
		}
	}
	@Override
	public void release() {
		ArchiveCodec.releaseChildren(children);
		if (children != null) {
			children.release();
			children = null;
		}
		if (pPr != null) {
			pPr.release();
			pPr = null;
		}
	}
	/** A paragraph takes up as many text positions as its length, its end position included. */
	@Override
	public int getDepth() {
		return getLength();
	}
	/**
	 * The 1 counts the paragraph end. For example, two runs of 3 and 4 give 8. Every child's depth
	 * is added, comment references included.
	 */
	public int getLength() {
		int length = 1;
		ensureChildren();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			length += getChild(i).getDepth();
		}
		return length;
	}
	/**
	 * Whether the paragraph is treated as a list item.
	 */
	public boolean isListed = false;
	/**
	 * Set when the list level is a bullet (resolveNumbering, setListLevelFlag) and cleared for
	 * numbered lists (setNumberedListLevel).
	 */
	public boolean numberingOverride = false;
	/**
	 * The ilvl the paragraph writes and reads.
	 */
	public int listLevel = 0;
	/**
	 * The numbering level this paragraph shares with others through copyNumbering, or null.
	 */
	public NumberingLevel numbering = null;
	/** The style getSettingsFor resolved, kept after the first lookup. */
	public NumberingDefinition2 cachedStyle = null;
	/** Set once getSettingsFor has looked the style up, even when it found none. */
	public boolean styleResolved = false;
	/**
	 * Removes all numbering information and resets the paragraph to the "Normal" style.
	 */
	public void resetNumbering() {
		// A paragraph that is not a list item is left untouched, including its style.
		if (isListed) {
			isListed = false;
			this.numbering = null;
			this.listLevel = 0;
			resetToNormal();
		}
	}
	public void resetBoolFlag() { 
		NumberingDoc props = getProperties();
		props.setTriState(Constants.TriState._invalid_bool);
	}
	/**
	 * The list flag and level come from the paragraph's own ilvl when one is set, otherwise from
	 * its resolved style's numbering properties. When neither exists, the fields keep their
	 * values.
	 */
	public void loadNumbering() {
		this.numbering = this.pPr.loadNumberingLevel(getParent().headerFooters);
		NumberingProperties numProps = this.pPr.getNumberingProperties();
		if (numProps != null && numProps.getIlvlValue() != null) {
			this.isListed = true;
			this.listLevel = numProps.getIlvl();
		}
		else {
			NumberingDefinition2 def = getSettingsFor(new ByteBuf(0));
			if (def != null) {
				NumberingDoc defProps = def.getProperties();
				if (defProps != null) {
					NumberingProperties defNum = defProps.getNumberingProperties();
					if (defNum != null) {
						this.isListed = true;
						this.listLevel = defNum.getIlvl();
					}
				}
			}
		}
	}
	/**
	 * Makes the paragraph a bulleted list item at the given level.
	 */
	public void setListLevelFlag(int value) {
		// Does nothing when the paragraph is already a bullet item at this level; a level change
		// alone only rewrites the style and numbering.
		if (!isListed || !numberingOverride || this.listLevel != value) {
			MutableString spacing = new MutableString("ListParagraph");
			if (!isListed || !numberingOverride) {
				BoolHolder xnext = new BoolHolder(false);
				BoolHolder nparagraph = new BoolHolder(false);
				BoolHolder nparagraph2 = new BoolHolder(false);
				BoolHolder nparagraph3 = new BoolHolder(false);
				// The holders start false and are set only when a neighbour exists, so a neighbour
				// whose flags are true is never null. The previous bullet list wins over the next,
				// and only then is a new list built.
				Paragraph paragraph = getPreviousList(xnext,nparagraph);
				Paragraph paragraph2 = getNextList(nparagraph2,nparagraph3);
				if (xnext.get() && nparagraph.get()) {
					copyNumbering(paragraph);
					spacing = paragraph.getStyleRef();
				}
				else if (nparagraph2.get() && nparagraph3.get()) {
					copyNumbering(paragraph2);
					spacing = paragraph2.getStyleRef();
				}
				else {
					applyBulletNumbering();
				}
				isListed = true;
				numberingOverride = true;
			}
			this.listLevel = value;
			setSpacing(spacing);
		}
	}
	/**
	 * Makes the paragraph a numbered list item at the given level.
	 */
	public void setNumberedListLevel(int index, int value) {
		// Mirror of setListLevelFlag for numbered lists: it joins a neighbouring non-bullet list
		// or builds a new decimal one. index is not read.
		if (!isListed || numberingOverride || this.listLevel != value) {
			MutableString spacing = new MutableString("ListParagraph");
			if (!isListed || numberingOverride) {
				BoolHolder xnext = new BoolHolder(false);
				BoolHolder nparagraph = new BoolHolder(false);
				BoolHolder nparagraph2 = new BoolHolder(false);
				BoolHolder nparagraph3 = new BoolHolder(false);
				Paragraph paragraph = getPreviousList(xnext,nparagraph);
				Paragraph paragraph2 = getNextList(nparagraph2,nparagraph3);
				if (xnext.get() && !nparagraph.get()) {
					copyNumbering(paragraph);
					spacing = paragraph.getStyleRef();
				}
				else if (nparagraph2.get() && !nparagraph3.get()) {
					copyNumbering(paragraph2);
					spacing = paragraph2.getStyleRef();
				}
				else {
					applyDecimalNumbering();
				}
				isListed = true;
				numberingOverride = false;
			}
			this.listLevel = value;
			setSpacing(spacing);
		}
	}
	public boolean matchesNumbering(NumberingProperties props, DocumentEditor editor) {
		return DrawingXmlUtil.hasNumbering(props,(editor == null?this.getParent().headerFooters:editor));
	}
	/** The paragraph's list level (see getListLevel). */
	public int findLevelIndex(DocumentEditor editor) {
		return getListLevel(editor);
	}
	/**
	 * A paragraph without matching numbering reports level 0.
	 */
	public int getListLevel(DocumentEditor editor) {
		NumberingProperties numProps = getProperties().getNumberingProperties();
		return matchesNumbering(numProps,editor) ? numProps.getIlvl() : 0;
	}
	/**
	 * Determines the numbering of the paragraph from its own properties or, failing that,
	 * from its style chain.
	 */
	public void resolveNumbering(BoolHolder isListHolder, BoolHolder isBulletHolder, DocumentEditor editor) {
		NumberingProperties numProps = getProperties().getNumberingProperties();
		if (!matchesNumbering(numProps,editor)) {
			// Follows getBasedOn up the style chain until a style's numbering matches. If none
			// does, numProps is left at the last properties read.
			for (NumberingDefinition2 style = getSettingsFor(new ByteBuf(0)); style != null; style = style.table.findStyle(style.getBasedOn())) {
				NumberingDoc styleProps = style.getProperties();
				if (styleProps != null) {
					numProps = styleProps.getNumberingProperties();
					if (matchesNumbering(numProps,editor)) {
						break;
					}
				}
			}
		}
		// isListed is always overwritten, but listLevel and numberingOverride change only for a
		// list item. isBulletLevel reads listLevel, so it must be set first.
		isListed = matchesNumbering(numProps,editor);
		if (isListed) {
			listLevel = numProps.getIlvl();
			numberingOverride = isBulletLevel(numProps,editor);
		}
		// The numbering level is looked up only for a non-empty numId; otherwise numbering keeps
		// its old value.
		MutableString numId = numProps.getNumIdValue();
		if (!ArchiveCodec.isEmptyString(numId)) {
			numbering = (editor == null?getParent().headerFooters:editor).getNumbering().findLevel(numId);
		}
		if (isListHolder != null) {
			isListHolder.set(isListed);
		}
		if (isBulletHolder != null) {
			isBulletHolder.set(numberingOverride);
		}
	}
	/**
	 * Resolves the paragraph's style, caching it; the optional flags receive the combined
	 * flags of the paragraph and its table cell.
	 */
	@Override
	public NumberingDefinition2 getSettingsFor(ByteBuf flags) {
		// The style is cached after the first lookup. An explicit style id is looked up by name;
		// without one, the list style is used if the paragraph has matching numbering, else the
		// default style. styleResolved is set even without headerFooters, so the lookup never
		// repeats.
		NumberingDefinition2 style = this.cachedStyle;
		NumberingDoc props = getProperties();
		if (style == null && !styleResolved) {
			Section section = getParent();
			if (section.headerFooters != null) {
				StylesPart styles = section.headerFooters.getStyleSheet();
				MutableString styleRef = props.getStyleRef();
				if (!ArchiveCodec.isEmptyString(styleRef)) {
					style = styles.findStyle(styleRef);
					this.cachedStyle = style;
				}
				else if (!matchesNumbering(props.getNumberingProperties(),null)) {
					style = styles.defaultStyle;
					this.cachedStyle = style;
				}
				else {
					style = styles.listStyle;
					this.cachedStyle = style;
				}
			}
			styleResolved = true;
		}
		// Inside a table cell, a missing style falls back to the table's style on each call; that
		// result is not cached, and the table's flags are discarded.
		if (style == null && parent instanceof CellLayout) {
			ByteBuf cellFlags = new ByteBuf(0);
			style = ((CellLayout)parent).cellLink.table.getSettingsFor(cellFlags);
		}
		// Bits parsed from the paragraph's flags text, then the cell's, then the cell style's are
		// ORed into flags, so bits 1 and 4 from two sources give 5.
		if (flags != null) {
			MutableString text = props.getFlagsText();
			if (flags != null) {
				flags.setValue(flags.getValue() | DrawingXmlUtil.parseBitFlags(text));
			}
			if (text != null) {
				text.release();
			}
			if (parent instanceof CellLayout) {
				CellPropertiesReader cellProps = ((CellLayout)parent).getPropertiesReader();
				if (cellProps != null) {
					MutableString cellText = cellProps.getFlagsText();
					if (flags != null) {
						flags.setValue(flags.getValue() | DrawingXmlUtil.parseBitFlags(cellText));
					}
					if (cellText != null) {
						cellText.release();
					}
					if (((CellLayout)parent).cell.cellStyle != null) {
						MutableString styleText = ((CellLayout)parent).cell.cellStyle.getFlagsText();
						if (flags != null) {
							flags.setValue(flags.getValue() | DrawingXmlUtil.parseBitFlags(styleText));
						}
						if (styleText != null) {
							styleText.release();
						}
					}
				}
			}
		}
		return style;
	}
	/**
	 * Sets the style name for the paragraph.
	 * @param styleName The style's name.
	 */
	public void setStyle(MutableString styleName) {
		ensureProperties();
		pPr.setStyle(styleName);
	}
	public NumberingLevel buildNumbering(boolean bullet) {
		// Allocates the next abstract id and num id from the document's numbering part.
		Document numbering = this.getParent().headerFooters.getNumbering();
		int aid = numbering.nextAbstractId();
		int nid = numbering.nextNumId();
		NumberingLevel level = new NumberingLevel(numbering);
		MutableString tt = ArchiveCodec.fromRange(aid,0);
		MutableString nt = ArchiveCodec.fromRange(nid,0);
		// The level stores the abstract id text as its start value, which setSpacing writes as the
		// paragraph's numbering id, and the num id text as its format, which isBulletLevel uses to
		// find the definition.
		level.setStartValue(tt);
		level.setFormat(nt);
		numbering.addLevel(level);
		NumberingDefinition def = new NumberingDefinition();
		def.setAbstractNumId(tt);
		// Both values go through ArchiveCodec.sliceValue with the %08x pattern; adding
		// Integer.MIN_VALUE sets the top bit of a non-negative aid.
		MutableString p1 = ArchiveCodec.sliceValue(new MutableString("%08x"),Integer.MIN_VALUE + aid);
		MutableString p2 = ArchiveCodec.sliceValue(new MutableString("%08x"),aid + 1);
		CellHolder abstractElement = new CellHolder();
		CellHolder numberingElement = new CellHolder();
		// The builder fills both holders, whose elements become the definition's and the level's
		// nodes.
		if (bullet == true) {
			DrawingXmlUtil.buildBulletNumbering(numbering.xml,tt,nt,p1,p2,abstractElement,numberingElement);
		}
		else {
			DrawingXmlUtil.buildDecimalNumbering(numbering.xml,tt,nt,p1,p2,abstractElement,numberingElement);
		}
		def.setElement((Element)abstractElement.takeCell());
		level.setNode((Element)numberingElement.takeCell());
		if (tt != null) {
			tt.release();
		}
		if (nt != null) {
			nt.release();
		}
		if (p1 != null) {
			p1.release();
		}
		if (p2 != null) {
			p2.release();
		}
		// The level was added earlier with addLevel; the definition joins numbering.definitions
		// last.
		ArchiveCodec.appendNode(numbering.definitions,def,false);
		return level;
	}
	public boolean isBulletLevel(NumberingProperties props, DocumentEditor editor) {
		// Starts as true, so an unknown level, a missing definition or a missing numFmt all count
		// as bullet; only a numFmt whose val is not "bullet" gives false.
		boolean rslt = true;
		MutableString numId = props.getNumIdValue();
		Document numbering = (editor == null?this.getParent().headerFooters:editor).getNumbering();
		NumberingLevel level = numbering.findLevel(numId);
		if (level != null) {
			NumberingDefinition def = numbering.findDefinition(level.getFormat(),true);
			if (def != null) {
				MutableString nameXml = getLabel();
				// Reads the lvl entry for this paragraph's own listLevel.
				Element nodeXml = def.getElement().getChild(nameXml,"lvl",this.listLevel).getChild(nameXml,"numFmt",0);
				if (nodeXml != null) {
					CellHolder nodeXml2 = new CellHolder();
					nodeXml.readAttribute(nameXml,"val",nodeXml2);
					MutableString value = nodeXml2.detachAsText();
					if (!ArchiveCodec.equalsText(value,"bullet")) {
						rslt = false;
					}
					if (value != null) {
						value.release();
					}
					if (nodeXml2 != null) {
						nodeXml2.release();
					}
				}
			}
		}
		return rslt;
	}
	/**
	 * Copies another paragraph's numbering level to this paragraph
	 * @param para The paragraph to copy
	 */
	public void copyNumbering(Paragraph para) {
		// The level object is shared, not copied, so both paragraphs belong to the same list.
		this.numbering = para.numbering;
	}
	public boolean ismodified = false;
	/**
	 * Builds one node per recognised child element, keeping the element in node.element. pPr,
	 * proofErr, smartTag and any other element produce no node.
	 */
	public void appendAllChildren(Element rElement) {
		MutableString label = getLabel();
		NodeList elements = rElement.getChildren();
		CellHolder attribute = new CellHolder();
		int count = ArchiveCodec.countItems((ArrayValue)elements);
		for (int i = 0; i < count; i++) {
			Element child = (Element)(ArchiveCodec.itemAt2(elements,i));
			ContentNode s = null;
			if (((PathPattern)child).matchesPath(label,"r")) {
				s = new Run(this);
			}
			else if (((PathPattern)child).matchesPath(label,"hyperlink")) {
				// A hyperlink keeps its r:id relationship, anchor and tooltip text.
				s = new RunContainer(this);
				RunContainer link = (RunContainer)s;
				child.readRawAttribute("r:id",attribute);
				link.relationshipId = attribute.detachAsText();
				child.readAttribute(label,"anchor",attribute);
				link.anchor = attribute.detachAsText();
				child.readAttribute(label,"tooltip",attribute);
				link.tooltip = attribute.detachAsText();
			}
			else if (((PathPattern)child).matchesPath(label,"fldSimple")) {
				s = new SimpleField(this);
				SimpleField field = (SimpleField)s;
				child.readAttribute(label,"instr",attribute);
				field.instruction = attribute.detachAsText();
			}
			else if (((PathPattern)child).matchesPath(label,"ins")) {
				s = new RevisionGroup(this,false);
			}
			else if (((PathPattern)child).matchesPath(label,"del")) {
				s = new RevisionGroup(this,true);
			}
			else if (((PathPattern)child).matchesPath(label,"commentRangeStart")) {
				s = new OffsetMarker(this,true);
			}
			else if (((PathPattern)child).matchesPath(label,"commentRangeEnd")) {
				s = new OffsetMarker(this,false);
			}
			else if (((PathPattern)child).matchesPath(label,"sdt")) {
				// A content control adds no node of its own: its sdtContent children join this
				// paragraph's list directly, although their elements stay under sdtContent.
				Element content = child.getChild(label,"sdtContent",0);
				if (content != null) {
					appendAllChildren(content);
				}
			}
			else if (((PathPattern)child).matchesPath(label,"bookmarkStart")) {
				int bkid = child.getIntAttribute(label,"id");
				child.readAttribute(label,"name",attribute);
				MutableString bookmarkName = attribute.detachAsText();
				// A bookmark start without a name gets no node.
				if (!ArchiveCodec.isEmptyString(bookmarkName)) {
					s = new BookmarkStartCopy(this,bkid,bookmarkName);
				}
				if (bookmarkName != null) {
					bookmarkName.release();
				}
			}
			else if (((PathPattern)child).matchesPath(label,"bookmarkEnd")) {
				int bkid = child.getIntAttribute(label,"id");
				s = new BookmarkEndCopy(this,bkid);
			}
			else if (!((PathPattern)child).matchesPath(label,"pPr")
					&& !((PathPattern)child).matchesPath(label,"proofErr")
					&& !((PathPattern)child).matchesPath(label,"smartTag")) {
			}
			if (s != null) {
				if (s instanceof OffsetMarker) {
					// For comment range markers, the id attribute is stored in offset.
					int id = child.getIntAttribute(label,"id");
					((OffsetMarker)s).offset = id;
				}
				s.element = child;
				ArchiveCodec.appendNode(children,s,false);
			}
		}
		if (attribute != null) {
			attribute.release();
		}
	}
	@Override
	public int findPosition(ContentNode node) {
		return (children != null?ArchiveCodec.indexOfNode(children,node):-1);
	}
	/**
	 * Gives the text offset of a direct child. For a node nested in a hyperlink, it adds offsetOf
	 * to the hyperlink's start; for one nested in a group, it adds the group's indexOfChild. Gives
	 * -1 when the node is absent.
	 */
	public int positionOf(ContentNode node) {
		ensureChildren();
		int offset = 0;
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ContentNode child = this.getChild(i);
			if (child == node) {
				return offset;
			}
			if (child instanceof RunContainer) {
				int rcOffset = ((RunContainer)child).offsetOf(node);
				if (rcOffset != -1) {
					return rcOffset + offset;
				}
			}
			if (child instanceof RevisionGroup) {
				int index = ((RevisionGroup)child).indexOfChild(node);
				if (index != -1) {
					return index + offset;
				}
			}
			offset += child.getDepth();
		}
		return -1;
	}
	/**
	 * Callers insert the new node at position first, so item position+1 is its next sibling, and
	 * that sibling's element index marks where the new element goes. With Integer.MAX_VALUE, or no
	 * sibling after it, 2147483647 is returned and passed on unchanged.
	 */
	public int getEndOffset(int position) {
		if (position != 2147483647) {
			ContentNode node = (ContentNode)(ArchiveCodec.itemAt((ArrayValue)children,position + 1));
			if (node != null) {
				Element nodeElement = node.element;
				return element.indexOfChild(nodeElement);
			}
		}
		return 2147483647;
	}
}
