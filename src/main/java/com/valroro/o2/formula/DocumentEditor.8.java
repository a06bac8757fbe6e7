package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

// Word-processing package: loads, saves and releases the parts under /word and places
// floating drawings in paragraphs.
class DocumentEditor extends OpcPackage
{

	/**
	 * Conversion factor used by every add*Float method: 1 inch is 1440 twips.
	 */
	private static final double TWIPS_PER_INCH = 1440.0;
	/**
	 * Multiplier for setAdjustment: 0.5 becomes 10800.
	 */
	private static final int EMU_SCALE = 21600;

	/**
	 * Parts load in this order and the first false stops the rest. Among these loaders only
	 * loadDocument can return false, so only a missing main document part aborts loading. Absent
	 * styles, numbering or notes are skipped.
	 */
	public boolean loadAll()
	{
		if (!loadStructure())
		{
			return false;
		}
		if (!loadStyles())
		{
			return false;
		}
		if (!loadDocument())
		{
			return false;
		}
		if (!loadDocumentRels())
		{
			return false;
		}
		if (!loadNumberingRels())
		{
			return false;
		}
		if (!loadNumbering())
		{
			return false;
		}
		if (!loadFootnotes())
		{
			return false;
		}
		if (!loadEndnotes())
		{
			return false;
		}
		return true;
	}

	public boolean loadStructure()
	{
		// Returns true whether or not the first part exists. The declaration is released once the
		// frame has loaded from it.
		XmlDeclaration structureElement = getFirstPart();
		if (structureElement != null)
		{
			this.bodyPart2 = new NoOpFrame(structureElement);
			this.bodyPart2.load();
			if (structureElement != null)
			{
				structureElement.release();
			}
		}
		return true;
	}

	public boolean loadStyles()
	{
		MutableString path = new MutableString("/word/styles.xml");
		XmlDeclaration doc = openPart(path);
		if (doc != null)
		{
			this.workbookInfo = createStyles(doc);
		}
		return true;
	}

	public boolean loadDocument()
	{
		boolean success = true;
		MutableString path = findDocumentPart();
		XmlDeclaration doc = openPart(path);
		// The path was copied by findDocumentPart, so this method owns it and releases it once the
		// part is opened.
		if (path != null)
		{
			path.release();
		}
		if (doc != null)
		{
			this.bodyPart = findBodyPart(doc);
		} else
		{
			success = false;
		}
		return success;
	}

	public boolean loadDocumentRels()
	{
		MutableString path = new MutableString("/word/_rels/document.xml.rels");
		XmlDeclaration doc = openPart(path);
		// The cursor is assigned even when the rels part is absent. getNumbering, getFootnotes and
		// getEndnotes call methods on it, so this load has to run before them.
		this.cursor = (RelationshipRegistrar) parseRelationships(doc);
		if (doc != null)
		{
			doc.release();
		}
		return true;
	}

	public boolean loadNumberingRels()
	{
		MutableString path = new MutableString("/word/_rels/numbering.xml.rels");
		XmlDeclaration doc = openPart(path);
		// The parsed numbering relationships are kept in footerPart, which release() frees.
		if (doc != null)
		{
			this.footerPart = (RelationshipRegistrar)
					(RelationshipRegistrar) parseRelationships(doc);
			if (doc != null)
			{
				doc.release();
			}
		}
		return true;
	}

	public boolean loadNumbering()
	{
		MutableString path = new MutableString("/word/numbering.xml");
		XmlDeclaration doc = openPart(path);
		if (doc != null)
		{
			this.numbering2 = createNumbering(doc);
		}
		return true;
	}

	public boolean loadFootnotes()
	{
		MutableString path = new MutableString("/word/footnotes.xml");
		XmlDeclaration doc = openPart(path);
		if (doc != null)
		{
			this.footnotePart = createFootnotes(doc);
		}
		return true;
	}

	public boolean loadEndnotes()
	{
		MutableString path = new MutableString("/word/endnotes.xml");
		XmlDeclaration doc = openPart(path);
		if (doc != null)
		{
			this.endnotePart = createEndnotes(doc);
		}
		return true;
	}

	public boolean saveFootnotes(NodeList out)
	{
		if (footnotePart != null)
		{
			// Save paths have no leading slash, unlike the part names passed to openPart. Each
			// save* returns true when its part was never loaded or created, so buildPackage keeps
			// going.
			MutableString path = new MutableString("word/footnotes.xml");
			return savePart(path, footnotePart.document, out);
		}
		return true;
	}

	public boolean saveEndnotes(NodeList out)
	{
		if (endnotePart != null)
		{
			MutableString path = new MutableString("word/endnotes.xml");
			return savePart(path, endnotePart.document, out);
		}
		return true;
	}

	public boolean saveSettings(NodeList out)
	{
		if (settings != null)
		{
			MutableString path = new MutableString("word/settings.xml");
			return savePart(path, settings, out);
		}
		return true;
	}

	public boolean saveWebSettings(NodeList out)
	{
		if (webSettings != null)
		{
			MutableString path = new MutableString("word/webSettings.xml");
			return savePart(path, webSettings, out);
		}
		return true;
	}

	public boolean saveComments(NodeList out)
	{
		if (comments != null)
		{
			MutableString path = new MutableString("word/comments.xml");
			return savePart(path, comments, out);
		}
		return true;
	}

	public Element getGraphicData(Paragraph paragraph, int runIndex)
	{
		Element graphicData = null;
		Element runElement = getParagraphElement(paragraph, runIndex);
		if (runElement != null)
		{
			// Only the first a:graphic and its first a:graphicData are looked at. Null comes back
			// when either is missing.
			Element graphic = runElement.getChild("a:graphic", 0);
			if (graphic != null)
			{
				graphicData = graphic.getChild("a:graphicData", 0);
			}
		}
		return graphicData;
	}

	public Element getPictElement(Paragraph paragraph, int runIndex)
	{
		Element pict = null;
		ByteBuf offset = new ByteBuf(0);
		// runIndex counts across the whole paragraph. findRun stores the run's start in offset, so
		// the subtraction gives the position inside that run. Example: a run starting at 10 with
		// runIndex 13 gives 3.
		Run run = paragraph.findRun(runIndex, offset);
		if (run != null)
		{
			ByteBuf rel = new ByteBuf(0);
			ElementCursor location = run.getCursorAt(runIndex - offset.getValue(), rel);
			// The element is returned only when the shape at that position is a w:pict. For any
			// other shape the result is null.
			if (location.hasShape() &&
					((PathPattern) location.shape.element).equalsName("w:pict"))
			{
				pict = location.shape.element;
			}
		}
		return pict;
	}

	public Element getPictureElement(Paragraph paragraph, int runIndex)
	{
		Element pictureElement = null;
		Element graphicData = getGraphicData(paragraph, runIndex);
		if (graphicData != null)
		{
			// The value returned is what AttributeUtil.getXfrm gives for the first pic:pic, not
			// pic:pic itself.
			Element pic = graphicData.getChild("pic:pic", 0);
			if (pic != null)
			{
				pictureElement = AttributeUtil.getXfrm(pic);
			}
		}
		return pictureElement;
	}

	public Element getShapeElement(Paragraph p, int runIndex)
	{
		Element shapeElement = null;
		Element pictElement = getPictElement(p, runIndex);
		if (pictElement != null)
		{
			shapeElement = DrawingXmlUtil.findShape(pictElement);
		}
		return shapeElement;
	}

	public Element getTextBoxElement(Paragraph paragraph, int runIndex)
	{
		Element element = null;
		ByteBuf offset = new ByteBuf(0);
		Run run = paragraph.findRun(runIndex, offset);
		if (run != null)
		{
			ByteBuf rel = new ByteBuf(0);
			ElementCursor location = run.getCursorAt(runIndex - offset.getValue(), rel);
			if (location.hasShape() && location.shape.textBoxElement != null)
			{
				element = location.shape.textBoxElement;
			}
		}
		return element;
	}

	public Element getGroupElement(Paragraph paragraph, int runIndex)
	{
		Element element = null;
		// Null when the position holds no text box.
		Element tbElement = getTextBoxElement(paragraph, runIndex);
		if (tbElement != null)
		{
			element = DrawingXmlUtil.findGroup(tbElement);
		}
		return element;
	}

	public void resetRange(Paragraph startParagraph, Paragraph endParagraph, boolean inclusive)
	{
		// If the start or end paragraph is not in the body, nothing changes. A null end runs to
		// the child count. Only Paragraph nodes are touched; other body nodes are skipped.
		// Example: start 2 and end 5 cover 2..5 when inclusive and 2..4 otherwise.
		int startIndex = bodyPart.indexOf(startParagraph);
		int endIndex;
		if (endParagraph != null)
		{
			endIndex = bodyPart.indexOf(endParagraph);
		} else
		{
			endIndex = ArchiveCodec.countItems2((ArrayValue) bodyPart.children);
		}
		if ((startIndex != -1) && (endIndex != -1))
		{
			int i = startIndex;
			int end = endIndex + (inclusive ? 1 : 0);
			for (; (i < end); i++)
			{
				NodeAdapter node = bodyPart.getNode(i);
				if (node instanceof Paragraph)
				{
					((Paragraph) node).clearSpacing();
				}
			}
		}
	}

	public void updateRange(Paragraph startParagraph, Paragraph endParagraph, boolean inclusive)
	{
		// Same range rules as resetRange, but numbering is reset instead of spacing.
		int startIndex = bodyPart.indexOf(startParagraph);
		int endIndex;
		if (endParagraph != null)
		{
			endIndex = bodyPart.indexOf(endParagraph);
		} else
		{
			endIndex = ArchiveCodec.countItems2((ArrayValue) bodyPart.children);
		}
		if ((startIndex != -1) && (endIndex != -1))
		{
			int i = startIndex;
			int end = endIndex + (inclusive ? 1 : 0);
			for (; (i < end); i++)
			{
				NodeAdapter node = bodyPart.getNode(i);
				if (node instanceof Paragraph)
				{
					((Paragraph) node).resetNumbering();
				}
			}
		}
	}

	public ParagraphHolder createHeader(XmlDeclaration doc)
	{
		ParagraphHolder info = new ParagraphHolder(this.bodyPart);
		// inline is true only when the root element is w:hdr.
		info.inline = ((PathPattern) doc.standaloneAttrs).equalsName("w:hdr");
		info.element = doc.standaloneAttrs;
		info.properties = doc;
		return info;
	}

	@Override
	public ContentTypesPart createContentTypes()
	{
		return new PartRegistry(this);
	}

	public void addSquareFloat(Paragraph paragraph, int position, boolean behindDoc,
			double leftPos, double topPos, double rightPos, double bottomPos)
	{

		// The new run goes in front of the run at position. If there is no run there, it is
		// appended after the last child. The same placement and the same twip rounding apply in
		// all five add*Float methods; only the anchor builder differs.
		Run run = paragraph.getRunAt(position, true, true);
		int childIndex;
		if (run != null)
		{
			childIndex = ArchiveCodec.indexOf(paragraph.children, run);
		} else
		{
			childIndex = ArchiveCodec.countItems2((ArrayValue) paragraph.children);
		}

		Run newRun = paragraph.createRun(childIndex);
		ElementCursor location = new ElementCursor(newRun);
		newRun.prepare();
		// The cursor is inserted into the new run before its shape exists. The shape and the
		// anchor are attached to it afterwards.
		ArchiveCodec.insert(newRun.children, location, false);

		location.shape = new ShapeWrapper(location, false);
		location.isDrawing = true;

		// inches to twips, rounded half away from zero
		short appliedLeft = (short) (TWIPS_PER_INCH * leftPos < 0
				? (TWIPS_PER_INCH * leftPos - 0.5)
				: (TWIPS_PER_INCH * leftPos + 0.5));
		short appliedTop = (short) (TWIPS_PER_INCH * topPos < 0
				? (TWIPS_PER_INCH * topPos - 0.5)
				: (TWIPS_PER_INCH * topPos + 0.5));
		short appliedRight = (short) (TWIPS_PER_INCH * rightPos < 0
				? (TWIPS_PER_INCH * rightPos - 0.5)
				: (TWIPS_PER_INCH * rightPos + 0.5));
		short appliedBottom = (short) (TWIPS_PER_INCH * bottomPos < 0
				? (TWIPS_PER_INCH * bottomPos - 0.5)
				: (TWIPS_PER_INCH * bottomPos + 0.5));

		location.shape.element = DrawingXmlUtil.createSquareAnchor(this, newRun, behindDoc, appliedLeft,
				appliedTop, appliedRight, appliedBottom);

		// The cursor's element must be the same anchor element the shape holds, or the two stop
		// describing one drawing.
		location.element = location.shape.element;
	}

	public void addTopBottomFloat(Paragraph paragraph, int position, boolean behindDoc,
			double leftPos, double topPos, double rightPos, double bottomPos)
	{

		Run run = paragraph.getRunAt(position, true, true);
		int childIndex;
		if (run != null)
		{
			childIndex = ArchiveCodec.indexOf(paragraph.children, run);
		} else
		{
			childIndex = ArchiveCodec.countItems2((ArrayValue) paragraph.children);
		}

		Run newRun = paragraph.createRun(childIndex);
		ElementCursor location = new ElementCursor(newRun);
		newRun.prepare();
		ArchiveCodec.insert(newRun.children, location, false);

		location.shape = new ShapeWrapper(location, false);
		location.isDrawing = true;

		short appliedLeft = (short) (TWIPS_PER_INCH * leftPos < 0
				? (TWIPS_PER_INCH * leftPos - 0.5)
				: (TWIPS_PER_INCH * leftPos + 0.5));
		short appliedTop = (short) (TWIPS_PER_INCH * topPos < 0
				? (TWIPS_PER_INCH * topPos - 0.5)
				: (TWIPS_PER_INCH * topPos + 0.5));
		short appliedRight = (short) (TWIPS_PER_INCH * rightPos < 0
				? (TWIPS_PER_INCH * rightPos - 0.5)
				: (TWIPS_PER_INCH * rightPos + 0.5));
		short appliedBottom = (short) (TWIPS_PER_INCH * bottomPos < 0
				? (TWIPS_PER_INCH * bottomPos - 0.5)
				: (TWIPS_PER_INCH * bottomPos + 0.5));

		location.shape.element = DrawingXmlUtil.createTopBottomAnchor(this, newRun, behindDoc,
				appliedLeft, appliedTop, appliedRight, appliedBottom);

		location.element = location.shape.element;
	}

	public void addTightFloat(Paragraph paragraph, int position, boolean behindDoc,
			double leftPos, double topPos, double rightPos, double bottomPos)
	{

		Run run = paragraph.getRunAt(position, true, true);
		int childIndex;
		if (run != null)
		{
			childIndex = ArchiveCodec.indexOf(paragraph.children, run);
		} else
		{
			childIndex = ArchiveCodec.countItems2((ArrayValue) paragraph.children);
		}

		Run newRun = paragraph.createRun(childIndex);
		ElementCursor location = new ElementCursor(newRun);
		newRun.prepare();
		ArchiveCodec.insert(newRun.children, location, false);

		location.shape = new ShapeWrapper(location, false);
		location.isDrawing = true;

		short appliedLeft = (short) (TWIPS_PER_INCH * leftPos < 0
				? (TWIPS_PER_INCH * leftPos - 0.5)
				: (TWIPS_PER_INCH * leftPos + 0.5));
		short appliedTop = (short) (TWIPS_PER_INCH * topPos < 0
				? (TWIPS_PER_INCH * topPos - 0.5)
				: (TWIPS_PER_INCH * topPos + 0.5));
		short appliedRight = (short) (TWIPS_PER_INCH * rightPos < 0
				? (TWIPS_PER_INCH * rightPos - 0.5)
				: (TWIPS_PER_INCH * rightPos + 0.5));
		short appliedBottom = (short) (TWIPS_PER_INCH * bottomPos < 0
				? (TWIPS_PER_INCH * bottomPos - 0.5)
				: (TWIPS_PER_INCH * bottomPos + 0.5));

		location.shape.element = DrawingXmlUtil.createTightAnchor(this, newRun, behindDoc,
				appliedLeft, appliedTop, appliedRight, appliedBottom);

		location.element = location.shape.element;
	}

	public void addBehindTextFloat(Paragraph paragraph, int position, boolean behindDoc,
			double leftPos, double topPos, double rightPos, double bottomPos)
	{

		Run run = paragraph.getRunAt(position, true, true);
		int childIndex;
		if (run != null)
		{
			childIndex = ArchiveCodec.indexOf(paragraph.children, run);
		} else
		{
			childIndex = ArchiveCodec.countItems2((ArrayValue) paragraph.children);
		}

		Run newRun = paragraph.createRun(childIndex);
		ElementCursor location = new ElementCursor(newRun);
		newRun.prepare();
		ArchiveCodec.insert(newRun.children, location, false);

		location.shape = new ShapeWrapper(location, false);
		location.isDrawing = true;

		short appliedLeft = (short) (TWIPS_PER_INCH * leftPos < 0
				? (TWIPS_PER_INCH * leftPos - 0.5)
				: (TWIPS_PER_INCH * leftPos + 0.5));
		short appliedTop = (short) (TWIPS_PER_INCH * topPos < 0
				? (TWIPS_PER_INCH * topPos - 0.5)
				: (TWIPS_PER_INCH * topPos + 0.5));
		short appliedRight = (short) (TWIPS_PER_INCH * rightPos < 0
				? (TWIPS_PER_INCH * rightPos - 0.5)
				: (TWIPS_PER_INCH * rightPos + 0.5));
		short appliedBottom = (short) (TWIPS_PER_INCH * bottomPos < 0
				? (TWIPS_PER_INCH * bottomPos - 0.5)
				: (TWIPS_PER_INCH * bottomPos + 0.5));

		location.shape.element = DrawingXmlUtil.createBehindTextAnchor(this, newRun, behindDoc,
				appliedLeft, appliedTop, appliedRight, appliedBottom);

		location.element = location.shape.element;
	}

	public void addInFrontFloat(Paragraph paragraph, int position, boolean behindDoc,
			double leftPos, double topPos, double rightPos, double bottomPos)
	{

		Run run = paragraph.getRunAt(position, true, true);
		int childIndex;
		if (run != null)
		{
			childIndex = ArchiveCodec.indexOf(paragraph.children, run);
		} else
		{
			childIndex = ArchiveCodec.countItems2((ArrayValue) paragraph.children);
		}

		Run newRun = paragraph.createRun(childIndex);
		ElementCursor location = new ElementCursor(newRun);
		newRun.prepare();
		ArchiveCodec.insert(newRun.children, location, false);

		location.shape = new ShapeWrapper(location, false);
		location.isDrawing = true;

		short appliedLeft = (short) (TWIPS_PER_INCH * leftPos < 0
				? (TWIPS_PER_INCH * leftPos - 0.5)
				: (TWIPS_PER_INCH * leftPos + 0.5));
		short appliedTop = (short) (TWIPS_PER_INCH * topPos < 0
				? (TWIPS_PER_INCH * topPos - 0.5)
				: (TWIPS_PER_INCH * topPos + 0.5));
		short appliedRight = (short) (TWIPS_PER_INCH * rightPos < 0
				? (TWIPS_PER_INCH * rightPos - 0.5)
				: (TWIPS_PER_INCH * rightPos + 0.5));
		short appliedBottom = (short) (TWIPS_PER_INCH * bottomPos < 0
				? (TWIPS_PER_INCH * bottomPos - 0.5)
				: (TWIPS_PER_INCH * bottomPos + 0.5));

		location.shape.element = DrawingXmlUtil.createInFrontAnchor(this, newRun, behindDoc,
				appliedLeft, appliedTop, appliedRight, appliedBottom);

		location.element = location.shape.element;
	}

	public void setAdjustment(Paragraph paragraph, int runIndex, double adjustment)
	{
		Element shapeElement = getShapeElement(paragraph, runIndex);
		if (shapeElement != null)
		{
			MutableString value = new MutableString("%d");
			// The adjustment is scaled by 21600 and truncated toward zero. Example: 0.25 becomes
			// 5400 and -0.3 becomes -6480. Nothing is written when the run has no shape under
			// w:pict.
			value = ArchiveCodec.sliceValue(value, (int) (adjustment * EMU_SCALE));
			shapeElement.setAttribute("adj", value);
			if (value != null)
			{
				value.release();
			}
		}
	}

	public MutableString findDocumentPart()
	{
		// Fallback order: the officeDocument relationship in the root rels, then the main path
		// from the content types, then /word/document.xml. A copy is always returned, and the
		// caller must release it.
		MutableString path =
				rootRels.findTargetByType(new MutableString(
						"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument"));
		if (path == null)
		{
			path = ((PartRegistry) contentTypes).getMainPath();
			if (path == null)
			{
				path = new MutableString("/word/document.xml");
			}
		}
		return (MutableString) (path == null ? null : path.copy());
	}

	public MutableString getDocumentUri()
	{
		return ((PartRegistry) contentTypes).getDocumentPath();
	}

	@Override
	public ColorScheme2 createRelationships()
	{
		return new RelationshipRegistrar();
	}

	@Override
	public NodeList buildPackage()
	{
		// Parts are written in this fixed order and the first failure skips every later step. On
		// failure the list's children and the list itself are released and null is returned.
		// Callers get either a complete package or null.
		NodeList out = ArchiveCodec.getDefaultState();

		boolean success = writeContentTypes(out);
		if (success)
		{
			success = writeRootRelationships(out);
		}
		if (success)
		{
			success = writeExtendedProperties(out);
		}
		if (success)
		{
			success = writeCoreProperties(out);
		}
		if (success)
		{
			success = writeWorkbook(out);
		}
		if (success)
		{
			success = writeParts(out);
		}
		if (success)
		{
			success = processSelection(out);
		}
		if (success)
		{
			success = saveNumbering(out);
		}
		if (success)
		{
			success = isValidFor(out);
		}
		if (success)
		{
			success = saveStyles(out);
		}
		if (success)
		{
			success = saveFootnotes(out);
		}
		if (success)
		{
			success = saveEndnotes(out);
		}
		if (success)
		{
			success = saveSettings(out);
		}
		if (success)
		{
			success = saveWebSettings(out);
		}
		if (success)
		{
			success = saveComments(out);
		}
		if (success)
		{
			success = verifyParts(out);
		}
		if (!success)
		{
			ArchiveCodec.releaseChildren(out);
			if (out != null)
			{
				out.release();
				out = null;
			}
		}
		return out;
	}

	public Document getNumbering()
	{
		// Created on first use only. The content-type entry and the relationship are added once,
		// together with the part, so the saved package lists it exactly once.
		if (this.numbering2 == null)
		{
			this.numbering2 = new Document();
			this.numbering2.root = DrawingXmlUtil.createNumberingRoot();
			((PartRegistry) this.contentTypes).addNumbering();
			this.cursor.addNumberingRelationship();
		}
		return this.numbering2;
	}

	public NoteList getFootnotes()
	{
		// Lazy creation as in getNumbering. The new note list shares the body section.
		if (this.footnotePart == null)
		{
			this.footnotePart = new NoteList(this.bodyPart);
			this.footnotePart.document = DrawingXmlUtil.createFootnotesRoot();
			((PartRegistry) this.contentTypes).addFootnotes();
			this.cursor.addFootnotesRelationship();
		}
		return this.footnotePart;
	}

	public NoteList getEndnotes()
	{
		if (this.endnotePart == null)
		{
			this.endnotePart = new NoteList(this.bodyPart);
			this.endnotePart.document = DrawingXmlUtil.createEndnotesRoot();
			((PartRegistry) this.contentTypes).addEndnotes();
			this.cursor.addEndnotesRelationship();
		}
		return this.endnotePart;
	}

	public void addEndnoteRelation(MutableString footnoteNumber)
	{
		// endnotePart is used without a check, so getEndnotes or a loaded endnotes part must come
		// first.
		this.endnotePart.removeEndnote(footnoteNumber);
	}

	@Override
	public void release()
	{
		// Each owned part is released and its field set to null, so calling release again does
		// nothing.
		if (this.bodyPart != null)
		{
			this.bodyPart.release();
			this.bodyPart = null;
		}
		if (this.cursor != null)
		{
			this.cursor.release();
			this.cursor = null;
		}
		if (this.footerPart != null)
		{
			this.footerPart.release();
			this.footerPart = null;
		}
		if (this.numbering != null)
		{
			this.numbering.release();
			this.numbering = null;
		}
		if (this.numbering2 != null)
		{
			this.numbering2.release();
			this.numbering2 = null;
		}
		if (this.footnotesRels != null)
		{
			this.footnotesRels.release();
			this.footnotesRels = null;
		}
		if (this.footnotes != null)
		{
			this.footnotes.release();
			this.footnotes = null;
		}
		if (this.endnotes != null)
		{
			this.endnotes.release();
			this.endnotes = null;
		}
		if (this.commentsRels != null)
		{
			this.commentsRels.release();
			this.commentsRels = null;
		}
		if (this.webSettingsRels != null)
		{
			this.webSettingsRels.release();
			this.webSettingsRels = null;
		}
		if (this.fontTableRels != null)
		{
			this.fontTableRels.release();
			this.fontTableRels = null;
		}
		if (this.footnotePart != null)
		{
			this.footnotePart.release();
			this.footnotePart = null;
		}
		if (this.endnotePart != null)
		{
			this.endnotePart.release();
			this.endnotePart = null;
		}
		if (this.bodyPart2 != null)
		{
			this.bodyPart2.release();
			this.bodyPart2 = null;
		}
		if (this.settings != null)
		{
			this.settings.release();
			this.settings = null;
		}
		if (this.webSettings != null)
		{
			this.webSettings.release();
			this.webSettings = null;
		}
		if (this.comments != null)
		{
			this.comments.release();
			this.comments = null;
		}

		// The default lists have their children released first, then the list itself.
		ArchiveCodec.releaseChildren(this.defaultStyles);
		if (this.defaultStyles != null)
		{
			this.defaultStyles.release();
			this.defaultStyles = null;
		}
		ArchiveCodec.releaseChildren(this.defaultSettings);
		if (this.defaultSettings != null)
		{
			this.defaultSettings.release();
			this.defaultSettings = null;
		}
	}

	public Section bodyPart = null;

	public RelationshipRegistrar cursor = null;

	public RelationshipRegistrar footerPart = null;

	public NumberingPart numbering = null;

	public Document numbering2 = null;

	public RelationshipRegistrar footnotesRels = null;

	public RelationshipRegistrar footnotes = null;

	public RelationshipRegistrar endnotes = null;

	public RelationshipRegistrar commentsRels = null;

	public RelationshipRegistrar webSettingsRels = null;

	public RelationshipRegistrar fontTableRels = null;

	public NoteList footnotePart = null;

	public NoteList endnotePart = null;

	public NoOpFrame bodyPart2 = null;

	public XmlDeclaration settings = null;

	public XmlDeclaration webSettings = null;

	public XmlDeclaration comments = null;

	public int nestingDepth = 0;

	public NodeList defaultSettings = null;

	public NodeList defaultStyles = null;
}
