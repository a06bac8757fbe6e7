/*
 * Keeps a lazily built model list of block children (paragraphs, tables, content-control
 * containers and bookmark markers) in step with the child elements of an XML container element.
 * ensureLoaded turns each XML child into a model node through addElement, and most other methods
 * call it first. Edits such as splitting, merging, inserting and removing change both the model
 * list and the XML tree, so both reflect the change. Navigation methods walk the model list,
 * descending into tables and cells, to find paragraphs and to sum character counts.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.CellHolder;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Block-level container whose model list children mirrors the child elements of element. The list
 * is built lazily by ensureLoaded, and most mutators change both the list and the XML.
 */
class ParagraphContainer extends StyleEntry {
	/**
	 * Model nodes for the XML children; null until ensureLoaded runs, and set back to null by
	 * release so the next ensureLoaded rebuilds it.
	 */
	public NodeList children;

	public ParagraphContainer() {
		children = null;
	}

	@Override
	public void release() {
		ArchiveCodec.releaseChildren(children);
		if (children != null) {
			children.release();
			children = null;
		}
	}

	/**
	 * Splits para at runLink: every XML child from runLink's element onward and every model node
	 * from runLink onward move into a new w:p inserted right after para, which is returned. With
	 * runLink null, the last run is split at its full length to get the split point; if para is
	 * empty or does not end in a run, nothing moves. Returns null when para is not a child here.
	 */
	public Paragraph splitParagraph(Paragraph para, ContentNode runLink,
			boolean bClear) {
		ensureLoaded();

		Paragraph newPara;
		int nParaIndex;
		nParaIndex = ArchiveCodec.indexOfObject(children, para);
		if (nParaIndex == -1) {
			newPara = null;
			return newPara;
		} else {
			// Position of para among the XML children, which can differ from nParaIndex because
			// addElement makes no model node for some XML children.
			int nChildIndex = ArchiveCodec.indexOfObject(
					element.children, para.element);
			int nChildCount = ArchiveCodec.countItems2(para.children);
			newPara = new Paragraph(this);
			newPara.children = newPara.children != null ? newPara.children
					: new NodeList();
			newPara.element = element.addChild("w:p", false,
					nChildIndex + 1);
			newPara.element.children = newPara.element.children != null ? newPara.element.children
					: new NodeList();
			if (runLink == null) {
				if (!ArchiveCodec.isZero(para.children)) {
					ContentNode node = (ContentNode) ArchiveCodec.itemAt2
							(para.children,
							ArchiveCodec.countItems2(para.children) - 1);
					if (node instanceof Run) {
						runLink = para.splitRun(((Run) node),
								((Run) node).getLength(), bClear, true);
						// nChildCount was taken before splitRun, so it is raised by one; the model
						// move loop below uses it as the end of para's list.
						++nChildCount;
					}
				}
			}
			if (runLink != null) {
				int nChildCount2 = ArchiveCodec.countItems2(para.element.children);
				int nRunIndex = ArchiveCodec.indexOfObject(para.children, runLink);
				int nChildIndex2 = (
						para).element.indexOfChild(runLink.element);
				// Always reads slot nChildIndex2 because each removal shifts the rest down; with 5
				// children and the run at 3, items 3 and then 4 move, in order.
				for (int i = (nChildIndex2); i < nChildCount2; ++i) {
					Element run = (Element)
							ArchiveCodec.itemAt2
							(para.element.children, nChildIndex2);
					ArchiveCodec.appendItem(newPara.element.children, run, true);
					ArchiveCodec.removeAt(para.element.children,
							nChildIndex2, true);
				}
				// Same shift-down pattern on the model list; each moved node is repointed to
				// newPara.
				for (int i = nRunIndex; i < nChildCount; ++i) {
					ContentNode node = (ContentNode)
							ArchiveCodec.itemAt2(para.children, nRunIndex);
					ArchiveCodec.appendItem(newPara.children, node, true);
					node.paragraph = newPara;
					ArchiveCodec.removeAt(para.children, nRunIndex, true);
				}
			}
			NumberingDoc paraProps = para.getProperties();
			// Properties and the list fields are copied only when para's properties report
			// hasParent; otherwise newPara gets none of them.
			if (paraProps.hasParent()) {
				BoolHolder bHasKeepNext = new BoolHolder(false);
				NumberingDoc newProps = newPara.getProperties();
				newProps.onBeforeSet();
				newProps.setStyle(paraProps.getStyleId());
				newProps.setAlignment(paraProps.getAlignment());
				newProps.setHangingIndent(paraProps.getHangingIndent());
				newProps.setFirstLineIndent(paraProps.getFirstLineIndent());
				newProps.setLeftIndent(paraProps.getLeftIndent());
				newProps.setRightIndent(paraProps.getRightIndent());
				newProps.setSpacingBefore(paraProps.getSpacingBefore());
				newProps.setSpacingAfter(paraProps.getSpacingAfter());
				newProps.setLineSpacingValues(paraProps.getLineSpacingValue(), paraProps.getLineRuleValue());
				// When bHasKeepNext comes back false, the flag is set to the invalid tri-state
				// rather than to false.
				boolean enabled = paraProps.getKeepNext(bHasKeepNext);
				newProps.setKeepNext(bHasKeepNext.get() ? (enabled ?
						Constants.TriState._true : Constants.TriState._false) :
						Constants.TriState._invalid_bool);
				newProps.setBidi(paraProps.getBidi());
				newProps.copyFrom(paraProps);
				SectionProperties sectProps =
						paraProps.getSectionProperties();
				// Section properties are moved, not copied: para's properties drop them, and their
				// element leaves the old parent and is appended under the new one, so they end up
				// on the second half.
				if (sectProps.hasParent()) {
					newProps.setSectionProperties(sectProps);
					paraProps.setSectionProperties(null);
					sectProps.parentNode = newProps;
					int nIndex = (
							paraProps).parent.indexOfChild(sectProps.parent);
					ArchiveCodec.removeAt((
							paraProps).parent.children, nIndex, false);
					newProps.parent.children = newProps.parent.children != null ?
							newProps.parent.children : new NodeList();
					ArchiveCodec.appendItem(newProps.parent.children,
							sectProps.parent, false);
				}
				NumberingProperties props =
						paraProps.getNumbering();
				// Numbering is rebuilt as w:ilvl and w:numId children, each with a w:val holding
				// the source value.
				if (props.hasParent()) {
					NumberingProperties newProps2 = newProps.getNumbering();
					newProps2.onBeforeSet();
					MutableString buffer = props.getIlvlValue();
					newProps2.setIlvlValueNode(buffer,
							newProps2.parent.addChildAttribute
							("w:ilvl", "w:val", buffer));
					buffer = props.getNumIdValue();
					newProps2.setNumIdValueNode(buffer,
							newProps2.parent.addChildAttribute
							("w:numId", "w:val", buffer));
				}
				newPara.isListed = para.isListed;
				newPara.numberingOverride = para.numberingOverride;
				newPara.listLevel = para.listLevel;
				newPara.numbering = para.numbering;
			}
			// Places newPara right after para in the model, matching the XML insert at nChildIndex
			// + 1.
			ArchiveCodec.setOrInsertAt(children, newPara, nParaIndex + 1,
					false);
		}
		return newPara;
	}

	/**
	 * Joins the paragraph that follows para onto para, after first pulling any bookmark markers
	 * between them into para. With bClear false, para takes the next paragraph's w:pPr element and
	 * a copy of its properties; with bClear true, para keeps its own and the next w:pPr is
	 * dropped. The next paragraph leaves both the XML and the model, and editor.replaceCell is
	 * told of the swap. Returns false when para is not a child or no paragraph follows.
	 */
	public boolean mergeNextParagraph(DocumentEditor editor, Paragraph para,
			boolean bClear) {
		boolean result;
		result = true;
		ensureLoaded();
		int nParaIndex;
		NodeAdapter node;
		nParaIndex = ArchiveCodec.indexOfObject(children, para);
		if (nParaIndex == -1) {
			result = false;
			return result;
		} else {
			node = (NodeAdapter)
					ArchiveCodec.itemAt(children, nParaIndex + 1);
			// Bookmarks between the two paragraphs move into the first one
			while (node instanceof IndexedNode) {
				// Start and end markers are copied into para's model list with their existing
				// element; an indexed node of any other type is only removed.
				if (node instanceof ValueNode) {
					ValueNode link = ((ValueNode) node);
					BookmarkStartCopy mark = new
							BookmarkStartCopy(para,
							link.getIndex(),
							link.getValue());
					mark.element = link.element;
					ArchiveCodec.appendItem(para.children, mark,
							false);
				} else if (node instanceof PlainIndexNode) {
					PlainIndexNode link = ((PlainIndexNode) node);
					BookmarkEndCopy mark = new BookmarkEndCopy(para,
							link.getIndex());
					mark.element = link.element;
					ArchiveCodec.appendItem(para.children, mark,
							false);
				}
				// Removal shifts the following child into nParaIndex + 1, so the loop reads that
				// slot again.
				removeChild(node);
				node = (NodeAdapter)
						ArchiveCodec.itemAt(children, nParaIndex + 1);
			}
			if (node instanceof Paragraph) {
				Paragraph next = (Paragraph) node;
				Element pPr;
				// Without bClear, para's own w:pPr is taken out here so the next paragraph's w:pPr
				// can be put at index 0 below.
				if (!bClear) {
					pPr = para.element.getChild("w:pPr",
							0);
					if (pPr != null) {
						para.element.removeChild(pPr);
					}
					para.element.children =
							para.element.children != null ?
									para.element.children :
									new NodeList();
				}
				int nCount = ArchiveCodec.countItems(next.element.children);
				boolean bAppended = false;
				int i = 0;
				Element location;
				for (; i < nCount; ++i) {
					location = (Element)
							ArchiveCodec.itemAt2(next.element.children, i);
					if (location.equalsName("w:pPr")) {
						if (!bClear) {
							ArchiveCodec.setOrInsertAt(para.
									element.children, location, 0, true);
						}
					} else {
						// With bClear, para's XML child list is made non-null once, before the
						// first child is appended; without bClear that was done above.
						if (bClear && !bAppended) {
							para.element.children =
									para.element.children != null ?
											para.element.children :
											new NodeList();
							bAppended = true;
						}
						ArchiveCodec.appendItem(para.element.children,
								location, true);
					}
				}
				// The next paragraph's XML element is detached from this container only after its
				// children have moved into para.
				location = next.element;
				this.element.removeChild(location);
				nCount = ArchiveCodec.countItems(next.children);
				int j = 0;
				// Content nodes are repointed to para before being appended to its model list.
				for (; j < nCount; ++j) {
					((ContentNode)
							ArchiveCodec.itemAt2(next.children, j)).paragraph = para;
				}
				ArchiveCodec.appendAll(para.children, next.children, true);
				if (!bClear) {
					para.releaseProperties();
					// para takes a copy of the next paragraph's properties and becomes their
					// owner; null when the next paragraph had none.
					para.pPr = ((NumberingDoc) (next.pPr == null ?
							null
							: next.pPr.copy()));
					if (para.pPr != null) {
						para.pPr.setOwner
								((para));
					}
				}
				editor.replaceCell(next, (para));
				// The bookmark loop left the merged paragraph at nParaIndex + 1, so that slot is
				// dropped from the model.
				ArchiveCodec.removeAt(children, nParaIndex + 1, true);
				return result;
			}
			return false;
		}
	}

	@Override
	public Paragraph resolveChildFrom(StyleEntry link, ByteBuf ctx) {
		boolean bIsBeforeStartPoint = link == null;
		Paragraph result = null;
		int i = 0;
		NodeAdapter child;
		int nCount = ArchiveCodec.countItems2(children);
		while (true) {
			if (i < nCount && result == null) {
				child = (NodeAdapter) ArchiveCodec.itemAt2(children, i);
				if (bIsBeforeStartPoint) {
					if (child instanceof Paragraph) {
						result = (Paragraph) child;
					} else {
						result = child.resolveChildFrom(null, ctx);
					}
				} else {
					if (child == link) {
						bIsBeforeStartPoint = true;
					}
				}
				++i;
			} else {
				if (result == null) {
					return resolveChild(ctx);
				} else {
					return result;
				}
			}
		}
	}

	/**
	 * Returns the position of link, or of the first ancestor held directly here, climbing from a
	 * node whose parent is a CellLayout to that layout's cellLink node. Gives -1 once a parent is
	 * not a CellLayout or has no cellLink.
	 */
	public int findIndexInAncestors(NodeAdapter link) {
		int nIndex = -1;
		while (nIndex == -1 && link != null) {
			NodeAdapter parent;
			nIndex = indexOf(link);
			if (nIndex == -1) {
				if (link.parent instanceof CellLayout) {
					parent = ((CellLayout) link.parent).cellLink != null ?
							((CellLayout) link.parent).cellLink.node : null;
				} else {
					parent = null;
				}
				link = parent;
			}
		}
		return nIndex;
	}

	/**
	 * nIndex addresses both the model list and the XML children, so the two must line up at that
	 * point; the XML element is p with getLabel() as its prefix.
	 */
	public Paragraph insertParagraph(int nIndex) {
		Paragraph para = new Paragraph(this);
		ensureLoaded();
		ArchiveCodec.setOrInsertAt(children, para, nIndex, false);
		para.element = element.addChild(getLabel(), "p",
				false, nIndex);
		return para;
	}

	/**
	 * Returns true for p, tbl, sdt, bookmarkStart and bookmarkEnd under the container's label,
	 * even when no node is made, and false for anything else, which stays out of the model. An sdt
	 * becomes a SectionContainerNode whose inner container is bound to its sdtContent element and
	 * loaded at once when that exists.
	 */
	public boolean addElement(Element child) {
		boolean bResult;
		Element elem;
		MutableString label = getLabel();
		CellHolder valueHolder = new CellHolder();
		if (!child.matchesPath(label, "p") &&
				!child.matchesPath(label, "tbl") &&
				!child.matchesPath(label, "sdt") &&
				!child.matchesPath(label, "bookmarkStart") &&
				!child.matchesPath(label, "bookmarkEnd")) {
			bResult = false;
		} else {
			NodeAdapter node =null;
			SectionContainerNode cNode;
			if (child.matchesPath(label, "p")) {
				node = new Paragraph(this);
			} else if (child.matchesPath(label, "tbl")) {
				node = new Table(this);
			} else if (child.matchesPath(label, "sdt")) {
				cNode = new SectionContainerNode(this);
				node = cNode;
				elem = child.getChild(label, "sdtContent", 0);
				cNode.childContainer.element = elem;
				if (cNode.childContainer.element != null) {
					cNode.childContainer.ensureLoaded();
				}
			} else if (child.matchesPath(label, "bookmarkStart")) {
				int nIndex = child
						.getAttributeIndex(label, "id");
				child.readAttribute(label, "name", valueHolder);
				MutableString name = valueHolder.detachAsText();
				// The detached name string is released after the node is built, whether or not one
				// was.
				if (!ArchiveCodec.isEmptyString(name)) {
					node = new ValueNode(this, nIndex, name);
				}
				if (name != null) {
					name.release();
				}
			} else if (child.matchesPath(label, "bookmarkEnd")) {
				int nIndex = child
						.getAttributeIndex(label, "id");
				node = new PlainIndexNode(this, nIndex);
			}
			// A bookmark start without a name yields no node
			if (node != null) {
				node.element = child;
				ArchiveCodec.appendItem(children, node, false);
			}
			bResult = true;
		}
		valueHolder.release();
		return bResult;
	}

	public int indexOf(NodeAdapter child) {
		return ArchiveCodec.indexOfObject(children, child);
	}

	public NodeAdapter childAt(int nIndex) {
		ensureLoaded();
		return (NodeAdapter) ArchiveCodec.itemAt((children), nIndex);
	}

	/**
	 * Detaches child's XML element and clears the node's element before dropping it from the
	 * model; a removed paragraph's content nodes are released first. Returns false when child is
	 * not in the list.
	 */
	public boolean removeChild(NodeAdapter child) {
		boolean result;

		result = true;
		ensureLoaded();
		int nIndex;
		nIndex = ArchiveCodec.indexOfObject(children, child);
		if (nIndex != -1) {
			element.removeChild(child.element);
			child.element = null;
			if (child instanceof Paragraph) {
				ArchiveCodec.releaseChildren(((Paragraph)
						child).children);
			}
			ArchiveCodec.removeAt(children, nIndex, true);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Scans backwards and stops at the first table or paragraph; a trailing table answers with its
	 * own last paragraph, even if that is null, without looking further back.
	 */
	public Paragraph getLastParagraph() {
		for (int n = (ArchiveCodec.countItems2(children) - 1); n >= 0; --n) {
			NodeAdapter child =
					(NodeAdapter) ArchiveCodec.itemAt2(children, n);
			if (child instanceof Table) {
				return ((Table) child).getLastParagraph();
			} else if (child instanceof Paragraph) {
				return (Paragraph) child;
			}
		}
		return null;
	}

	public Paragraph getParagraph() {
		return getLastParagraph();
	}

	/**
	 * The first paragraph after after (from the start when after is null), looking into tables.
	 * The text positions of the nodes passed over are added to offset; null when there is none.
	 */
	public Paragraph nextParagraph(Paragraph after, ByteBuf offset) {
		ensureLoaded();
		// indexOf gives -1 for a paragraph not held here, making start 0; that case returns null
		// instead of searching from the top.
		int start = (after != null) ? indexOf(after) + 1 : 0;
		if (after != null && start == 0)
			return null;
		for (int i = start, n = getChildCount(); i < n; ++i) {
			NodeAdapter child = childAt(i);
			if (child instanceof Paragraph)
				return (Paragraph) child;
			if (child instanceof Table) {
				Table table = (Table) child;
				for (int r = 0, rows = table.getRowCount(); r < rows; r++) {
					CellLink row = table.cellLinkAt(r);
					for (int c = 0, m = row.getCellCount(); c < m; c++) {
						// Each cell is searched from its start and adds what it skips to the same
						// offset.
						Paragraph p = row.cellAt(c).nextParagraph(null, offset);
						if (p != null)
							return p;
					}
				}
			}
			// Reached only when child gave no paragraph; e.g. skipping two nodes of depth 3 and 5
			// before a paragraph adds 8.
			if (offset != null)
				offset.setValue(offset.getValue() + child.getDepth());
		}
		return null;
	}

	/**
	 * Sum of getDepth over the direct children; nested content counts only through each child's
	 * own getDepth.
	 */
	public int getCharCount() {
		int result;
		ensureLoaded();
		result = 0;
		int nCount;
		NodeAdapter child;
		nCount = getChildCount();
		for (int i = 0; i < nCount; ++i) {
			child = childAt(i);
			result += child.getDepth();
		}
		return result;
	}

	public int getChildCount() {
		ensureLoaded();
		return ArchiveCodec.countItems((children));
	}

	public void ensureLoaded() {
		if (children == null) {
			// The list is assigned before the loop because addElement appends to children.
			children = ArchiveCodec.getDefaultState();
			NodeList childLocations = element.getChildren();
			int nCount = ArchiveCodec
					.countItems(childLocations);
			for (int i = 0; i < nCount; ++i) {
				addElement((Element)
						ArchiveCodec.itemAt2(childLocations, i));
			}
		}
	}

	public void removeBookmarkById(int nIndex) {
		// Walks backwards so removing a matching marker does not shift children still to be
		// visited; tables and paragraphs search their own content.
		for (int i = ArchiveCodec.countItems(children) - 1; i >= 0; --i) {
			NodeAdapter child = (NodeAdapter)
					ArchiveCodec.itemAt2(children, i);
			if (child instanceof Table) {
				((Table) child).removeBookmarkById(nIndex);
			} else if (child instanceof Paragraph) {
				((Paragraph) child).removeBookmarkById(nIndex);
			} else if (child instanceof IndexedNode) {
				if (((IndexedNode)
						child).getIndex() == nIndex) {
					removeChild(child);
				}
			}
		}
	}

	/**
	 * Inserts a table at nIndex in both lists and gives it w:tblPr with w:tblBorders, where top,
	 * left, bottom, right, insideH and insideV each get w:val single and w:sz 4.
	 */
	public Table insertTable(int nIndex) {
		Table tbl = new Table(this);
		ensureLoaded();
		ArchiveCodec.setOrInsertAt(children, tbl, nIndex, false);
		tbl.element = element.addChild("w:tbl", false,
				nIndex);
		Element tblPr = tbl.element.addChild("w:tblPr", false);
		Element borders = tblPr.addChild("w:tblBorders", false);
		Element borderTop = borders.addChildAttribute(
				"w:top",
				"w:val",
				(new MutableString("single")));
		borderTop.addAttribute("w:sz",
				(new MutableString("4")));
		Element leftBorder =
				borders.addChildAttribute("w:left",
						"w:val",
						(new MutableString("single")));
		leftBorder.addAttribute("w:sz",
				(new MutableString("4")));
		Element bottomPorder =
				borders.addChildAttribute("w:bottom",
						"w:val",
						(new MutableString("single")));
		bottomPorder.addAttribute("w:sz",
				(new MutableString("4")));
		Element rightBarder =
				borders.addChildAttribute("w:right",
						"w:val",
						(new MutableString("single")));
		rightBarder.addAttribute("w:sz",
				(new MutableString("4")));
		Element insideHTbl =
				borders.addChildAttribute("w:insideH",
						"w:val",
						(new MutableString("single")));
		insideHTbl.addAttribute("w:sz",
				(new MutableString("4")));
		Element insideVTbl =
				borders.addChildAttribute("w:insideV",
						"w:val",
						(new MutableString("single")));
		insideVTbl.addAttribute("w:sz",
				(new MutableString("4")));
		return tbl;
	}
}
