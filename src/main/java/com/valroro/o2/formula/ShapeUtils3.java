package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.ByteEntry;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.CellValue;
import com.valroro.datetime.Constants;
import com.valroro.datetime.SheetObject;
import com.valroro.datetime.CompoundDocumentCodec;
import com.valroro.datetime.SurfaceCache;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.BytesValue;
import com.valroro.text.IntHolder;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.ShortHolder;

/**
 * Static helpers of the presentation (PPT) reader and writer: colour, alignment, placeholder and
 * spacing conversions, and the per-text-type defaults used when no style level sets a value.
 */
public final class ShapeUtils3 {

	private ShapeUtils3() {
	}

	/**
	 * Colour of a scheme-aware record packed as R, G, B, A from the high byte down with alpha 255,
	 * as PptFormat.parseColor does. byte4 holds the scheme index: an index inside the scheme takes
	 * that scheme colour, any other index keeps the record's own bytes.
	 */
	public static int resolveSchemeColor(ByteQuadRecord color, ColorSchemeAtom scheme) {
		byte r = color.byte1;
		byte g = color.byte2;
		byte b = color.byte3;
		int index = color.byte4 & 0xFF;
		if (scheme != null && index < ArchiveCodec.countItems(scheme.colors)) {
			ByteTripleRecord entry = (ByteTripleRecord) ArchiveCodec.itemAt2(scheme.colors, index);
			r = entry.byte1;
			g = entry.byte2;
			b = entry.byte3;
		}
		return ((r & 0xFF) << 24) | ((g & 0xFF) << 16) | ((b & 0xFF) << 8) | 0xFF;
	}

	/**
	 * Packed drawing colour to R, G, B, A. A scheme-index colour (flag bit 27) takes its entry
	 * from the scheme colours, with red holding the index; a null colour gives 0.
	 */
	public static int resolveColor(PackedColor color, NodeList colors) {
		if (color == null || color.isNull) return 0;
		byte r = color.red;
		byte g = color.green;
		byte b = color.blue;
		if (color.glow) {
			int index = color.red & 0xFF;
			if (index < ArchiveCodec.countItems(colors)) {
				ByteTripleRecord entry = (ByteTripleRecord) ArchiveCodec.itemAt2(colors, index);
				r = entry.byte1;
				g = entry.byte2;
				b = entry.byte3;
			}
		}
		return ((r & 0xFF) << 24) | ((g & 0xFF) << 16) | ((b & 0xFF) << 8) | 0xFF;
	}

	public static TextEnums.ParagraphAlignmentType toParagraphAlignment(PptConstants.TextAlignment align) {
		if (align == null) return TextEnums.ParagraphAlignmentType._ta_left;
		switch (align) {
		case Tx_ALIGNCenter:
			return TextEnums.ParagraphAlignmentType._ta_center;
		case Tx_ALIGNRight:
			return TextEnums.ParagraphAlignmentType._ta_right;
		case Tx_ALIGNJustify:
		case Tx_ALIGNJustifyLow:
			return TextEnums.ParagraphAlignmentType._ta_justified;
		case Tx_ALIGNDistributed:
		case Tx_ALIGNThaiDistributed:
			return TextEnums.ParagraphAlignmentType._ta_distributed;
		default:
			return TextEnums.ParagraphAlignmentType._ta_left;
		}
	}

	/** Spacing above 0 is a percentage of the line; 0 and below are master units. */
	public static boolean isPositive(short value) {
		return value > 0;
	}

	/** Percentage of a line to line multiples: 150 gives 1.5. */
	public static double toPercentage(short value) {
		return value / 100.0;
	}

	/** Negated master units (576 per inch) to points: -576 gives 72. */
	public static double negateToInches(short value) {
		return -value * 72.0 / 576.0;
	}

	/** Default alignment of a text type: titles and centered types center, the rest left. */
	public static boolean applyTextAlignment(PptConstants.TextType type, PptConstants.ParagraphAlignmentHolder result) {
		if (result != null) {
			switch (type) {
			case Tx_TYPE_TITLE:
			case Tx_TYPE_CENTERTITLE:
			case Tx_TYPE_CENTERBODY:
				result.setAlignment(PptConstants.TextAlignment.Tx_ALIGNCenter);
				break;
			default:
				result.setAlignment(PptConstants.TextAlignment.Tx_ALIGNLeft);
				break;
			}
		}
		return true;
	}

	/** Default font size in points of a text type. */
	public static boolean resolveFontSizeDefault(PptConstants.TextType type, ShortHolder result) {
		short size;
		switch (type) {
		case Tx_TYPE_TITLE:
		case Tx_TYPE_CENTERTITLE:
			size = 44;
			break;
		case Tx_TYPE_BODY:
		case Tx_TYPE_CENTERBODY:
			size = 32;
			break;
		case Tx_TYPE_HALFBODY:
			size = 28;
			break;
		case Tx_TYPE_QUARTERBODY:
			size = 24;
			break;
		case Tx_TYPE_NOTES:
			size = 12;
			break;
		default:
			size = 18;
			break;
		}
		if (result != null) result.setValue(size);
		return true;
	}

	/** Body text types have bullets by default; titles, notes and other text do not. */
	public static boolean resolveBoldDefault(PptConstants.TextType type) {
		return type == PptConstants.TextType.Tx_TYPE_BODY || type == PptConstants.TextType.Tx_TYPE_HALFBODY
				|| type == PptConstants.TextType.Tx_TYPE_QUARTERBODY;
	}

	/** Default first-line indent: none for every text type. */
	public static boolean resolveIndentDefault(PptConstants.TextType type, ShortHolder result) {
		if (result != null) result.setValue((short) 0);
		return true;
	}

	/** Default line spacing: single (100 percent) for every text type. */
	public static boolean resolveLineSpacingDefault(PptConstants.TextType type, ShortHolder result) {
		if (result != null) result.setValue((short) 100);
		return true;
	}

	/** Default space after a paragraph: none for every text type. */
	public static boolean resolveSpaceAfterDefault(PptConstants.TextType type, ShortHolder result) {
		if (result != null) result.setValue((short) 0);
		return true;
	}

	/** Default bullet font: the first font entry for every text type. */
	public static boolean resolveBulletFontDefault(PptConstants.TextType type, ShortHolder result) {
		if (result != null) result.setValue((short) 0);
		return true;
	}

	/** Placeholder type of a PPT placeholder atom as the text model names it. */
	public static TextEnums.PlaceholderType toPlaceholderType(PptConstants.PlaceholderType type) {
		switch (type) {
		case PT_MasterTitle: return TextEnums.PlaceholderType._st_master_title;
		case PT_MasterBody: return TextEnums.PlaceholderType._st_master_body;
		case PT_MasterCenterTitle: return TextEnums.PlaceholderType._st_master_center_title;
		case PT_MasterSubTitle: return TextEnums.PlaceholderType._st_master_sub_title;
		case PT_MasterNotesSlideImage: return TextEnums.PlaceholderType._st_master_notes_slide_image;
		case PT_MasterNotesBody: return TextEnums.PlaceholderType._st_master_notes_body;
		case PT_MasterDate: return TextEnums.PlaceholderType._st_master_date;
		case PT_MasterSlideNumber: return TextEnums.PlaceholderType._st_master_slide_number;
		case PT_MasterFooter: return TextEnums.PlaceholderType._st_master_footer;
		case PT_MasterHeader: return TextEnums.PlaceholderType._st_master_header;
		case PT_NotesSlideImage: return TextEnums.PlaceholderType._st_notes_slide_image;
		case PT_NotesBody: return TextEnums.PlaceholderType._st_notes_body;
		case PT_Title: return TextEnums.PlaceholderType._st_title;
		case PT_Body:
		case PT_VerticalBody: return TextEnums.PlaceholderType._st_body;
		case PT_CenterTitle: return TextEnums.PlaceholderType._st_center_title;
		case PT_SubTitle: return TextEnums.PlaceholderType._st_sub_title;
		case PT_VerticalTitle: return TextEnums.PlaceholderType._st_vertical_title;
		case PT_Object:
		case PT_VerticalObject: return TextEnums.PlaceholderType._st_object;
		case PT_Graph: return TextEnums.PlaceholderType._st_graph;
		case PT_Table: return TextEnums.PlaceholderType._st_table;
		case PT_ClipArt: return TextEnums.PlaceholderType._st_clip_art;
		case PT_OrgChart: return TextEnums.PlaceholderType._st_org_chart;
		case PT_Media: return TextEnums.PlaceholderType._st_media;
		case PT_Picture: return TextEnums.PlaceholderType._st_picture;
		default: return TextEnums.PlaceholderType._st_other;
		}
	}

	/** Text model placeholder type to the PPT placeholder atom code; the reverse of the above. */
	public static PptConstants.PlaceholderType toPlaceholderType(TextEnums.PlaceholderType type) {
		switch (type) {
		case _st_master_title: return PptConstants.PlaceholderType.PT_MasterTitle;
		case _st_master_body: return PptConstants.PlaceholderType.PT_MasterBody;
		case _st_master_center_title: return PptConstants.PlaceholderType.PT_MasterCenterTitle;
		case _st_master_sub_title: return PptConstants.PlaceholderType.PT_MasterSubTitle;
		case _st_master_notes_slide_image: return PptConstants.PlaceholderType.PT_MasterNotesSlideImage;
		case _st_master_notes_body: return PptConstants.PlaceholderType.PT_MasterNotesBody;
		case _st_master_date: return PptConstants.PlaceholderType.PT_MasterDate;
		case _st_master_slide_number:
		case _st_slide_number: return PptConstants.PlaceholderType.PT_MasterSlideNumber;
		case _st_master_footer: return PptConstants.PlaceholderType.PT_MasterFooter;
		case _st_master_header: return PptConstants.PlaceholderType.PT_MasterHeader;
		case _st_notes_slide_image: return PptConstants.PlaceholderType.PT_NotesSlideImage;
		case _st_notes_body: return PptConstants.PlaceholderType.PT_NotesBody;
		case _st_title: return PptConstants.PlaceholderType.PT_Title;
		case _st_body: return PptConstants.PlaceholderType.PT_Body;
		case _st_center_title: return PptConstants.PlaceholderType.PT_CenterTitle;
		case _st_sub_title: return PptConstants.PlaceholderType.PT_SubTitle;
		case _st_vertical_title: return PptConstants.PlaceholderType.PT_VerticalTitle;
		case _st_object: return PptConstants.PlaceholderType.PT_Object;
		case _st_graph: return PptConstants.PlaceholderType.PT_Graph;
		case _st_table: return PptConstants.PlaceholderType.PT_Table;
		case _st_clip_art: return PptConstants.PlaceholderType.PT_ClipArt;
		case _st_org_chart: return PptConstants.PlaceholderType.PT_OrgChart;
		case _st_media: return PptConstants.PlaceholderType.PT_Media;
		case _st_picture: return PptConstants.PlaceholderType.PT_Picture;
		default: return PptConstants.PlaceholderType.PT_None;
		}
	}

	/**
	 * Text type of a text body: the one its header atom gives, or "other" for text read without a
	 * header atom.
	 */
	/**
	 * The size of a placeholder atom (0 full, 1 half, 2 quarter): the date, footer, header and
	 * slide number placeholders are quarter size, the others full.
	 */
	public static int toPlaceholderSize(TextEnums.PlaceholderType type) {
		switch (type) {
		case _st_master_date:
		case _st_master_footer:
		case _st_master_header:
		case _st_master_slide_number:
		case _st_slide_number:
			return 2;
		default:
			return 0;
		}
	}

	public static PptConstants.TextType resolveTextType(TextHeaderAtom header, NotesShapeAdapter adapter) {
		return header != null ? header.textType : PptConstants.TextType.Tx_TYPE_OTHER;
	}

	/**
	 * Name of the font at index in the document's font collection: the face name of the font
	 * entity atom whose instance is index, up to its first NUL (at most 32 UTF-16 characters).
	 * Returns null when the document, its style set or the entry is missing.
	 */
	public static MutableString getTextForChar(DocumentContainer doc, char index) {
		if (doc == null || doc.styleSet == null) return null;
		int count = ArchiveCodec.countItems(doc.styleSet.records);
		for (int i = 0; i < count; i++) {
			BinaryDataRecord2 rec = (BinaryDataRecord2) ArchiveCodec.itemAt2(doc.styleSet.records, i);
			if (rec.shapeProps.recordType != (char) PptConstants.RecordType.RT_FontCollection.getCode() || rec.data == null) continue;
			// The collection's children follow one another, each an 8-byte header (version and
			// instance, type, length) and its body.
			int pos = 0;
			while (pos + 8 <= rec.dataLength) {
				int verInst = (rec.data[pos] & 0xFF) | ((rec.data[pos + 1] & 0xFF) << 8);
				int type = (rec.data[pos + 2] & 0xFF) | ((rec.data[pos + 3] & 0xFF) << 8);
				int len = (rec.data[pos + 4] & 0xFF) | ((rec.data[pos + 5] & 0xFF) << 8) | ((rec.data[pos + 6] & 0xFF) << 16) | ((rec.data[pos + 7] & 0xFF) << 24);
				pos += 8;
				if (type == PptConstants.RecordType.RT_FontEntityAtom.getCode() && (verInst >>> 4) == index) {
					StringBuilder name = new StringBuilder();
					for (int c = 0; c < 32 && pos + 2 * c + 1 < rec.dataLength; c++) {
						char ch = (char) ((rec.data[pos + 2 * c] & 0xFF) | ((rec.data[pos + 2 * c + 1] & 0xFF) << 8));
						if (ch == 0) break;
						name.append(ch);
					}
					return new MutableString(name.toString());
				}
				pos += Math.max(len, 0);
			}
		}
		return null;
	}

	/*
	 * The shape placement of the binary slides. A shape's rectangle is its client anchor
	 * (0xF010, a WrapperRecord as SlideTextWriter.attach makes it): top, left, right and bottom in
	 * master units of 576 per inch, in the short form (ShortQuadRecord) or the long one
	 * (GradientNode), read as ShapeConverter2 reads them. The model's positions are inches.
	 */

	/** The edges of the shape's anchor in inches; false (and nothing set) when it has none. */
	public static boolean getAnchorEdges(EscherSpContainer sp, MutableDouble left, MutableDouble top,
			MutableDouble right, MutableDouble bottom) {
		BaseValue rect = sp.userProps instanceof WrapperRecord ? ((WrapperRecord) sp.userProps).child.child : null;
		if (rect instanceof ShortQuadRecord) {
			ShortQuadRecord q = (ShortQuadRecord) rect;
			left.setValue(q.second / 576.0);
			top.setValue(q.first / 576.0);
			right.setValue(q.third / 576.0);
			bottom.setValue(q.fourth / 576.0);
			return true;
		}
		if (rect instanceof GradientNode) {
			GradientNode g = (GradientNode) rect;
			left.setValue(g.left / 576.0);
			top.setValue(g.top / 576.0);
			right.setValue(g.right / 576.0);
			bottom.setValue(g.bottom / 576.0);
			return true;
		}
		return false;
	}

	/**
	 * Writes the edges (inches) into the shape's anchor, in the form it already has; a shape
	 * without an anchor gets one from the writer first.
	 */
	public static void setAnchorEdges(EscherSpContainer sp, double left, double top, double right, double bottom,
			SlideTextWriter writer) {
		if (!(sp.userProps instanceof WrapperRecord) || ((WrapperRecord) sp.userProps).child.child == null)
			writer.attach(sp);
		BaseValue rect = ((WrapperRecord) sp.userProps).child.child;
		if (rect instanceof GradientNode) {
			GradientNode g = (GradientNode) rect;
			g.left = (int) Math.round(left * 576.0);
			g.top = (int) Math.round(top * 576.0);
			g.right = (int) Math.round(right * 576.0);
			g.bottom = (int) Math.round(bottom * 576.0);
		} else {
			ShortQuadRecord q = (ShortQuadRecord) rect;
			q.second = (short) Math.round(left * 576.0);
			q.first = (short) Math.round(top * 576.0);
			q.third = (short) Math.round(right * 576.0);
			q.fourth = (short) Math.round(bottom * 576.0);
		}
	}

	/** Moves the shape so its top left corner is at left, top (inches); its size is kept. */
	public static void setShapeOffset(EscherSpContainer sp, double left, double top, SlideTextWriter writer) {
		MutableDouble l = new MutableDouble(0), t = new MutableDouble(0), r = new MutableDouble(0), b = new MutableDouble(0);
		getAnchorEdges(sp, l, t, r, b);
		setAnchorEdges(sp, left, top, left + r.getValue() - l.getValue(), top + b.getValue() - t.getValue(), writer);
	}

	/** Gives the shape width and height (inches); its top left corner is kept. */
	public static void applyShapeOffset(EscherSpContainer sp, double width, double height, SlideTextWriter writer) {
		MutableDouble l = new MutableDouble(0), t = new MutableDouble(0), r = new MutableDouble(0), b = new MutableDouble(0);
		getAnchorEdges(sp, l, t, r, b);
		setAnchorEdges(sp, l.getValue(), t.getValue(), l.getValue() + width, t.getValue() + height, writer);
	}

	/** 4, 6 and 8 sides have their own shape types; any other count is the five-sided default (as SlidePartShapes). */
	public static ShapeTypes.ShapeType polygonType(int sides) {
		switch (sides) {
		case 4:
			return ShapeTypes.ShapeType.msosptDiamond;
		case 6:
			return ShapeTypes.ShapeType.msosptHexagon;
		case 8:
			return ShapeTypes.ShapeType.msosptOctagon;
		default:
			return ShapeTypes.ShapeType.msosptPentagon;
		}
	}

	/** Adds a regular polygon of that many sides to the slide's drawing, at left, top with the given size. */
	public static EscherSpContainer placeShapeByIndex(DrawingData drawing, double left, double top, double width,
			double height, int sides, SlideTextWriter writer) {
		EscherSpContainer sp = ShapeUtils.createShape(drawing.container, polygonType(sides), writer);
		setAnchorEdges(sp, left, top, left + width, top + height, writer);
		return sp;
	}

	/** Adds a rectangle to the slide's drawing. */
	public static EscherSpContainer createGroupShapeInBoundsFor(DrawingData drawing, double left, double top,
			double width, double height, SlideTextWriter writer) {
		EscherSpContainer sp = ShapeUtils.createFormattedRectangle(drawing.container, writer);
		setAnchorEdges(sp, left, top, left + width, top + height, writer);
		return sp;
	}

	/** Adds a triangle (right-angled or isosceles) to the slide's drawing. */
	public static EscherSpContainer buildSlideFromDrawing(DrawingData drawing, double left, double top, double width,
			double height, SlideTextWriter writer, boolean rightAngled) {
		EscherSpContainer sp = ShapeUtils.createTriangleShape(drawing.container, writer, rightAngled);
		setAnchorEdges(sp, left, top, left + width, top + height, writer);
		return sp;
	}

	/** Adds a straight connector to the slide's drawing. */
	public static EscherSpContainer placeDefaultSlideShape(DrawingData drawing, double left, double top, double width,
			double height, SlideTextWriter writer) {
		EscherSpContainer sp = ShapeUtils.createConnectorShape(drawing.container,
				ShapeTypes.ShapeType.msosptStraightConnector1, ShapeTypes.ConnectorKind.msocxstyleStraight, writer);
		setAnchorEdges(sp, left, top, left + width, top + height, writer);
		return sp;
	}

	/** Adds a shape of the type to the slide's drawing, between the edges left, top and right, bottom. */
	public static EscherSpContainer placeSlideShapeOfType(DrawingData drawing, double left, double top, double right,
			double bottom, ShapeTypes.ShapeType type, SlideTextWriter writer) {
		EscherSpContainer sp = ShapeUtils.createShape(drawing.container, type, writer);
		setAnchorEdges(sp, left, top, right, bottom, writer);
		return sp;
	}

	/** Adds an ellipse to the slide's drawing. */
	public static EscherSpContainer createShapeInBoundsFor(DrawingData drawing, double left, double top, double width,
			double height, SlideTextWriter writer) {
		EscherSpContainer sp = ShapeUtils.createOvalShape(drawing.container, writer);
		setAnchorEdges(sp, left, top, left + width, top + height, writer);
		return sp;
	}

	/**
	 * Moves the shape to shape index index of the slide's drawing. The drawing's group starts with
	 * its own shape record, so shape index i is child i + 1 (as SlidePartShapes.insertPartAt
	 * counts past the tree's own properties). A shape not in the drawing is left alone.
	 */
	public static void applyShapeInt(DrawingData drawing, EscherSpContainer sp, int index, SlideTextWriter writer) {
		NodeList children = drawing.container.fillStyle.children2;
		int at = ArchiveCodec.indexOf(children, sp.parent);
		if (at == -1)
			return;
		ArchiveCodec.removeAt(children, at, false);
		ArchiveCodec.insertAt(children, sp.parent, Math.min(index + 1, ArchiveCodec.countItems(children)), false);
	}

	/**
	 * Sets the text type of the shape's text header atom to the one of the placeholder type: a
	 * title gets the title type, a centred title the centred-title type and a body the body type.
	 * A shape without a text body is left alone.
	 */
	public static void updateTextHeaderType(EscherSpContainer sp, TextEnums.PlaceholderType type, SlideTextWriter writer) {
		if (!(sp.extension instanceof TextBody3))
			return;
		PptConstants.TextType textType;
		switch (type) {
		case _st_master_notes_body:
		case _st_notes_body: textType = PptConstants.TextType.Tx_TYPE_NOTES; break;
		case _st_master_title:
		case _st_title: textType = PptConstants.TextType.Tx_TYPE_TITLE; break;
		case _st_master_body:
		case _st_body:
		case _st_object: textType = PptConstants.TextType.Tx_TYPE_BODY; break;
		case _st_center_title: textType = PptConstants.TextType.Tx_TYPE_CENTERTITLE; break;
		case _st_sub_title: textType = PptConstants.TextType.Tx_TYPE_CENTERBODY; break;
		default: textType = PptConstants.TextType.Tx_TYPE_OTHER; break;
		}
		NodeList records = ((TextBody3) sp.extension).records;
		int count = ArchiveCodec.countItems(records);
		for (int i = 0; i < count; i++) {
			TextRecordFactory record = (TextRecordFactory) ArchiveCodec.itemAt2(records, i);
			if (record.child instanceof TextHeaderAtom)
				((TextHeaderAtom) record.child).textType = textType;
		}
	}

	/**
	 * The slide's background shape: the shape record that follows the shape group in the slide's
	 * drawing, made when the drawing has none. A shape without its FSP record gets one through
	 * the writer, flagged as the background (as ShapeUtils.createRectangleShape makes it).
	 */
	public static EscherSpContainer backgroundShape(SlideContainerBase slide, SlideTextWriter writer) {
		EscherSpContainer bg = slide.slideTimeline.drawingHelper.container.ensureColorStyleFor(null);
		ShapeUtils.createRectangleShape(bg, writer, null);
		return bg;
	}

	/** Sets the kind of the slide's background fill (empty or solid). */
	public static void setShapeEnumProperty(SlideContainerBase slide, TextEnums.FillKind kind, SlideTextWriter writer) {
		IdSource.setFillKind(backgroundShape(slide, writer), kind, writer);
	}

	/** Gives the slide's background a solid fill of the colour. */
	public static void setShapeColor(SlideContainerBase slide, int color, SlideTextWriter writer) {
		ShapeUtils.setFillColor(backgroundShape(slide, writer), color);
	}

	/**
	 * Adds a placeholder of the type to the slide's drawing: a rectangle whose client data holds
	 * the placeholder atom, with index as its placement id, and whose text body is the one the
	 * writer makes for that placeholder type.
	 */
	public static EscherSpContainer buildShape(SlideContainerBase slide, double left, double top, double width,
			double height, TextEnums.PlaceholderType type, int index, SlideTextWriter writer) {
		return placePlaceholder(slide.slideTimeline.drawingHelper, left, top, width, height, type, index, writer);
	}

	public static EscherSpContainer placePlaceholder(DrawingData drawing, double left, double top, double width,
			double height, TextEnums.PlaceholderType type, int index, SlideTextWriter writer) {
		EscherSpContainer sp = createGroupShapeInBoundsFor(drawing, left, top, width, height, writer);
		writer.writePlaceholderShape(sp, type, writer.context);
		if (sp.childrenExt instanceof ShapeOptions && ((ShapeOptions) sp.childrenExt).placeholderOption != null)
			((ShapeOptions) sp.childrenExt).placeholderOption.shapeId = index;
		writer.writePlaceholder(sp, type);
		return sp;
	}

	/*
	 * The same shapes on a notes page: its drawing is the notes container's.
	 */

	public static EscherSpContainer buildPolygon(NotesContainer notes, double left, double top, double width,
			double height, int sides, SlideTextWriter writer) {
		return placeShapeByIndex(notes.drawing.drawingHelper, left, top, width, height, sides, writer);
	}

	public static EscherSpContainer buildRectangle(NotesContainer notes, double left, double top, double width,
			double height, SlideTextWriter writer) {
		return createGroupShapeInBoundsFor(notes.drawing.drawingHelper, left, top, width, height, writer);
	}

	public static EscherSpContainer buildPath(NotesContainer notes, double left, double top, double width,
			double height, SlideTextWriter writer, boolean rightAngled) {
		return buildSlideFromDrawing(notes.drawing.drawingHelper, left, top, width, height, writer, rightAngled);
	}

	public static EscherSpContainer buildConnector(NotesContainer notes, double left, double top, double width,
			double height, SlideTextWriter writer) {
		return placeDefaultSlideShape(notes.drawing.drawingHelper, left, top, width, height, writer);
	}

	public static EscherSpContainer buildFreeform(NotesContainer notes, double left, double top, double right,
			double bottom, ShapeTypes.ShapeType type, SlideTextWriter writer) {
		return placeSlideShapeOfType(notes.drawing.drawingHelper, left, top, right, bottom, type, writer);
	}

	public static EscherSpContainer buildEllipse(NotesContainer notes, double left, double top, double width,
			double height, SlideTextWriter writer) {
		return createShapeInBoundsFor(notes.drawing.drawingHelper, left, top, width, height, writer);
	}

	public static void insertChildAt(NotesContainer notes, EscherSpContainer sp, int index, SlideTextWriter writer) {
		applyShapeInt(notes.drawing.drawingHelper, sp, index, writer);
	}

	public static EscherSpContainer buildPlaceholder(NotesContainer notes, double left, double top, double width,
			double height, TextEnums.PlaceholderType type, int index, SlideTextWriter writer) {
		return placePlaceholder(notes.drawing.drawingHelper, left, top, width, height, type, index, writer);
	}

	/*
	 * The slide's own flags, written where the reader takes them from
	 * (NotesShapeAdapter.applyLayoutProperties): hidden is the flag word of the slide atom,
	 * suppressed the slide show info atom's flag.
	 */

	/** Sets the hidden flag of the slide atom. */
	public static void setShapeHidden(SlideContainerBase slide, boolean hidden, SlideTextWriter writer) {
		slide.atoms.header.hiddenFlag = hidden;
	}

	/**
	 * Sets the suppressed flag of the slide show info atom; a slide without that atom (masters,
	 * notes) keeps none, as the reader then leaves the state alone.
	 */
	public static void setShapeFlag(SlideContainerBase slide, boolean suppressed, SlideTextWriter writer) {
		if (slide instanceof SlideContainer3 && ((SlideContainer3) slide).slideInfo != null)
			((SlideContainer3) slide).slideInfo.playMedia = suppressed;
	}

	/**
	 * Sets a drawing property of the shape: FreeformShape.setCoordinate passes its coordinate as
	 * value and the property id (geoLeft 320, geoTop 321, geoRight 322, geoBottom 323) as propId.
	 */
	public static void setShapeProperty(EscherSpContainer sp, int value, char propId, SlideTextWriter writer) {
		ShapeUtils.setPropertyValue(sp, propId, value);
	}

	/*
	 * The binary presentation ([MS-PPT] 2.1.2). The Current User stream holds the offset of the
	 * current user edit in the PowerPoint Document stream; each user edit points at its persist
	 * directory and at the edit before it, and the newest edit's entry for a persist id wins. The
	 * persist objects (the document container, slides, masters, notes ...) are kept in the writer's
	 * ShapeContext under their persist ids (RecordRef.index), where findContextRecord finds the
	 * document; a save writes them back with one new persist directory and user edit.
	 */

	/** The persist object for a record header: the types this reader knows, any other kept raw. */
	private static GroupShape createPersistObject(BlankRecord header) {
		if (header.recordType == (char) PptConstants.RecordType.RT_Document.getCode())
			return new ContextRecord();
		if (header.recordType == (char) PptConstants.RecordType.RT_Slide.getCode())
			return new SlideContainer3();
		if (header.recordType == (char) PptConstants.RecordType.RT_MainMaster.getCode())
			return new MasterSlideContainer();
		if (header.recordType == (char) PptConstants.RecordType.RT_Notes.getCode())
			return new NotesContainer();
		return new BinaryDataRecord2(header.version, header.instance, header.recordType);
	}

	/**
	 * Writes a shape's new text into its client textbox, the inverse of what
	 * ShapeConverter2.convertTextBody reads, in the smallest form: the characters as one
	 * TextCharsAtom (UTF-16; each paragraph ends in a carriage return but the last, a line
	 * separator becomes a vertical tab) and one style atom with a paragraph run per paragraph (its
	 * characters and mark, its outline level) and one character run over the whole text, neither
	 * with properties of its own, so the master's styles apply. Both runs cover one character more
	 * than the text, the mark it ends with. The text header and the records that don't depend on
	 * the characters (the ruler) are kept; the old characters, styles, meta characters and
	 * interactive ranges go. A shape without a client textbox gets one whose header says other
	 * text. A placeholder whose text lives in the slide list (an outline text reference) is left
	 * as it is. zOrder isn't needed by this form.
	 */
	public static void writeTextRuns(EscherSpContainer sp, TextParagraph text, int zOrder, SlideTextWriter writer) {
		if (sp == null || text == null)
			return;
		TextBody3 body = sp.extension instanceof TextBody3 ? (TextBody3) sp.extension : null;
		if (body == null) {
			body = new TextBody3();
			sp.extension = body;
			TextRecordFactory trf = new TextRecordFactory();
			trf.setHeaderFields((byte) 0, '\0', (char) PptConstants.RecordType.RT_TextHeaderAtom.getCode());
			TextHeaderAtom header = new TextHeaderAtom();
			header.setHeaderFields((byte) 0, '\0', (char) PptConstants.RecordType.RT_TextHeaderAtom.getCode());
			header.textType = PptConstants.TextType.Tx_TYPE_OTHER;
			trf.child = header;
			ArchiveCodec.appendItem(body.records, trf, false);
		}
		for (int i = 0; i < ArchiveCodec.countItems((ArrayValue) body.records); i++)
			if (((TextRecordFactory) ArchiveCodec.itemAt2(body.records, i)).child instanceof OutlineTextRefAtom)
				return;
		for (int i = ArchiveCodec.countItems((ArrayValue) body.records) - 1; i >= 0; i--) {
			EmptyRecordHandler child = ((TextRecordFactory) ArchiveCodec.itemAt2(body.records, i)).child;
			if (!(child instanceof TextHeaderAtom) && !(child instanceof RulerAtom))
				ArchiveCodec.removeAt((ArrayValue) body.records, i, true);
		}

		StringBuilder chars = new StringBuilder();
		TextStyleAtomList styles = new TextStyleAtomList();
		styles.setHeaderFields((byte) 0, '\0', (char) PptConstants.RecordType.RT_StyleTextPropAtom.getCode());
		IndentedParagraphProperties last = null;
		for (int s = 0; s < text.getSectionCount(); s++) {
			SectionPage section = text.getSection(s);
			for (int p = 0; p < section.getChildCount(); p++) {
				LayoutNode2 paragraph = section.getChildAt(p);
				if (last != null)
					chars.append('\r');
				int start = chars.length();
				for (int r = 0; r < paragraph.getChildCount(); r++) {
					LayoutNode2 run = paragraph.getChildAt(r);
					MutableString runText = run instanceof TextRunBase ? ((TextRunBase) run).getText() : null;
					if (runText != null)
						chars.append(runText.toString().replace('\u2028', '\u000b'));
				}
				last = new IndentedParagraphProperties(start);
				last.indentLevel = chars.length() - start + 1;
				Paragraph3 props = paragraph instanceof DataCell ? ((DataCell) paragraph).getParaProps() : null;
				last.bulletChar = (char) (props != null ? Math.max(0, props.getOutlineLevel()) : 0);
				ArchiveCodec.appendItem(styles.charProps, last, false);
			}
		}
		if (last == null) {
			last = new IndentedParagraphProperties(0);
			last.indentLevel = 1;
			ArchiveCodec.appendItem(styles.charProps, last, false);
		}
		StyledRunRecord run = new StyledRunRecord(0);
		run.start = chars.length() + 1;
		ArchiveCodec.appendItem(styles.paraProps, run, false);

		CharTextAtom atom = new CharTextAtom();
		atom.data = ArchiveCodec.toUtf16LeBytes(new MutableString(chars.toString()));
		atom.dataLength = atom.data.length;
		TextRecordFactory trf = new TextRecordFactory();
		trf.setHeaderFields((byte) 0, '\0', (char) PptConstants.RecordType.RT_TextCharsAtom.getCode());
		trf.child = atom;
		ArchiveCodec.appendItem(body.records, trf, false);
		trf = new TextRecordFactory();
		trf.setHeaderFields((byte) 0, '\0', (char) PptConstants.RecordType.RT_StyleTextPropAtom.getCode());
		trf.child = styles;
		ArchiveCodec.appendItem(body.records, trf, false);
	}

	/**
	 * A new, empty presentation: a writer whose context holds the document record (persist id 1)
	 * with its document atom, master list, empty slide list and end atom, and one main master
	 * (persist id 2, master id 0x80000000) with the default colour scheme. The
	 * document atom gives a 10 x 7.5 in slide (master units, 576 an inch), a 7.5 x 10 in notes
	 * page, zoom 1:2, no notes or handout master, slides numbered from 1, an on-screen size and
	 * comments shown. It has no environment yet. The model holds the master as its container, with
	 * the default master's title and body placeholders and the layouts addLayouts makes of them, which
	 * slides are added on (DataFragment adds the first); the slide size is set on the model as
	 * readDocument sets it.
	 */
	public static SlideMaster2 createPresentation() {
		SlideMaster2 ctx = new SlideMaster2();
		ctx.master = new SlideTextWriter(null);
		ShapeContext context = (ShapeContext) ctx.master.context;
		ContextRecord document = new ContextRecord();
		BufferWriter atom = new BufferWriter(40);
		ArchiveCodec.writeInt(atom, 5760);
		ArchiveCodec.writeInt(atom, 4320);
		ArchiveCodec.writeInt(atom, 4320);
		ArchiveCodec.writeInt(atom, 5760);
		ArchiveCodec.writeInt(atom, 1);
		ArchiveCodec.writeInt(atom, 2);
		ArchiveCodec.writeInt(atom, 0);
		ArchiveCodec.writeInt(atom, 0);
		ArchiveCodec.writeUInt16(atom, (char) 1);
		ArchiveCodec.writeUInt16(atom, (char) 0);
		ArchiveCodec.writeByte(atom, (byte) 0);
		ArchiveCodec.writeByte(atom, (byte) 0);
		ArchiveCodec.writeByte(atom, (byte) 0);
		ArchiveCodec.writeByte(atom, (byte) 1);
		IntHolder atomLength = new IntHolder(0);
		document.documentAtom = new BinaryDataRecord2((byte) 1, (char) 0, (char) PptConstants.RecordType.RT_DocumentAtom.getCode());
		document.documentAtom.data = atom.toBytes(atomLength);
		document.documentAtom.dataLength = atomLength.get();
		atom.release();
		ArchiveCodec.appendItem(document.records, document.documentAtom, false);
		document.masterList = new SlideListWithTextAtomList();
		ArchiveCodec.appendItem(document.records, document.masterList, false);
		document.slideList = new SlideListWithText2();
		ArchiveCodec.appendItem(document.records, document.slideList, false);
		document.endDocument = new EndDocumentRecord();
		ArchiveCodec.appendItem(document.records, document.endDocument, false);
		document.layout = new DocumentContainer();
		document.layout.styleSet = new EnvironmentContainer();
		context.insertShape(document, 1);
		SlidePersistAtom masterAtom = new SlidePersistAtom();
		MasterSlideContainer master = new MasterSlideContainer();
		master.atoms.layout = PptConstants.SlideLayout.SL_TitleBody;
		java.util.Arrays.fill(master.atoms.placeholders, PptConstants.PlaceholderType.PT_None);
		// the default colour scheme: background, text, shadow, title, fill, accent and two hyperlink accents
		for (int rgb : new int[] { 0xFFFFFF, 0x000000, 0x808080, 0x000000, 0xBBE0E3, 0x333399, 0x009999, 0x99CC00 })
			master.slideProgTagsRef.setColor((byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb);
		// the drawing's shape group, which placed shapes go into
		master.slideTimeline.drawingHelper.container.ensureFillStyle();
		masterAtom.persistId = context.addShape(master);
		masterAtom.cacheIndex = 0x80000000;
		ArchiveCodec.appendItem(document.masterList.list, masterAtom, false);
		SlideContainer main = ctx.addContainer();
		main.shapeData = master;
		// the title and body placeholders of the Office default master (PresentationDefaults), in inches
		main.addPlaceholderShape(0.5, 0.3, 9.0, 1.25, TextEnums.PlaceholderType._st_master_title, 0);
		main.addPlaceholderShape(0.5, 1.75, 9.0, 4.95, TextEnums.PlaceholderType._st_master_body, 1);
		addLayouts(main);
		ctx.setWidth(10.0);
		ctx.setHeight(7.5);
		return ctx;
	}

	/**
	 * Reads a .ppt file. Returns null when the compound file, its two streams or the user edit
	 * chain don't read, and for an encrypted document (a user edit with an encryption session
	 * reference), whose persist objects this reader can't decode. The slide size comes from the
	 * document atom (master units, 576 an inch); each main master of the master list becomes a
	 * container, with its shapes and the layouts addLayouts makes of its placeholders, which slides
	 * are added on, and each slide of the slide list a shape.
	 */
	public static SlideMaster2 readDocument(BytesValue buffer, CellValue metrics, SlideOptions opts) {
		if (buffer == null || buffer.getData() == null)
			return null;
		ByteArrayReader fileReader = new ByteArrayReader(buffer.getData(), buffer.size());
		SurfaceCache file = CompoundDocumentCodec.loadDocument(fileReader, metrics);
		if (file == null || file.entries == null)
			return null;
		ByteBuf userLength = new ByteBuf(0);
		byte[] user = file.fetchBytes(new MutableString("\\Current User"), userLength);
		ByteBuf docLength = new ByteBuf(0);
		byte[] doc = file.fetchBytes(new MutableString("\\PowerPoint Document"), docLength);
		if (user == null || doc == null || userLength.get() < 20)
			return null;

		// CurrentUserAtom: record header, size, header token, offsetToCurrentEdit
		ByteArrayReader userReader = new ByteArrayReader(user, userLength.get());
		userReader.seek(16);
		int editOffset = ArchiveCodec.readInt(userReader);

		SlideMaster2 ctx = new SlideMaster2();
		ctx.master = new SlideTextWriter(opts);
		ShapeContext context = (ShapeContext) ctx.master.context;
		ByteArrayReader reader = new ByteArrayReader(doc, docLength.get());

		// persist id -> stream offset, the newest edit first
		java.util.TreeMap<Integer, Integer> offsets = new java.util.TreeMap<Integer, Integer>();
		java.util.HashSet<Integer> seen = new java.util.HashSet<Integer>();
		int docPersistId = 0;
		boolean first = true;
		while (editOffset > 0 && editOffset < docLength.get() && seen.add(editOffset)) {
			reader.seek(editOffset);
			UserEditAtom edit = new UserEditAtom();
			if (!edit.readAtomChecked(reader, context)
					|| edit.getContext().recordType != (char) PptConstants.RecordType.RT_UserEditAtom.getCode()) {
				ctx.release();
				return null;
			}
			if (first) {
				if (edit.hasExtra && edit.offset != 0) {
					ctx.release();
					return null;
				}
				// docPersistIdRef of the current edit
				docPersistId = edit.width;
				first = false;
			}
			reader.seek(edit.y);
			PersistDirectoryContainer directory = new PersistDirectoryContainer();
			if (directory.readAtomChecked(reader, context)) {
				int entryCount = ArchiveCodec.countItems((ArrayValue) directory.entries);
				for (int i = 0; i < entryCount; i++) {
					PersistDirectoryEntry entry = (PersistDirectoryEntry) ArchiveCodec.itemAt2(directory.entries, i);
					int count = ArchiveCodec.countItems((ArrayValue) entry.offsets);
					for (int k = 0; k < count; k++) {
						Integer id = Integer.valueOf(entry.recInstance + k);
						if (!offsets.containsKey(id))
							offsets.put(id, Integer.valueOf(((OffsetRecord) ArchiveCodec.itemAt2(entry.offsets, k)).offset));
					}
				}
			}
			directory.dispose();
			// offsetLastEdit, 0 for the first edit
			editOffset = edit.x;
		}
		if (first || !offsets.containsKey(Integer.valueOf(docPersistId))) {
			ctx.release();
			return null;
		}

		for (java.util.Map.Entry<Integer, Integer> e : offsets.entrySet()) {
			int offset = e.getValue().intValue();
			if (offset < 0 || offset + BlankRecord.headerSize() > docLength.get())
				continue;
			reader.seek(offset);
			BlankRecord header = new BlankRecord();
			header.read(reader);
			GroupShape record = createPersistObject(header);
			record.setContext(header);
			if (!record.readAtom(reader, context) && e.getKey().intValue() == docPersistId) {
				record.dispose();
				ctx.release();
				return null;
			}
			context.insertShape(record, e.getKey().intValue());
		}

		ContextRecord document = ctx.master.findContextRecord();
		if (document == null) {
			ctx.release();
			return null;
		}
		// DocumentAtom: slideSize (two 32-bit ints in master units) first
		if (document.documentAtom != null && document.documentAtom.data != null && document.documentAtom.dataLength >= 8) {
			ByteArrayReader atom = new ByteArrayReader(document.documentAtom.data, document.documentAtom.dataLength);
			int width = ArchiveCodec.readInt(atom);
			int height = ArchiveCodec.readInt(atom);
			if (width > 0 && height > 0) {
				ctx.setWidth(width / 576.0);
				ctx.setHeight(height / 576.0);
			}
		}
		if (document.masterList != null) {
			int count = ArchiveCodec.countItems((ArrayValue) document.masterList.list);
			for (int i = 0; i < count; i++) {
				SlidePersistAtom atom = (SlidePersistAtom) ArchiveCodec.itemAt2(document.masterList.list, i);
				GroupShape master = findPersistObject(context, atom.persistId);
				if (master instanceof MasterSlideContainer) {
					SlideContainer layout = ctx.addContainer();
					layout.shapeData = (MasterSlideContainer) master;
					loadShapes(ctx, layout, (MasterSlideContainer) master);
					addLayouts(layout);
				}
			}
		}
		if (document.slideList != null) {
			int count = ArchiveCodec.countItems((ArrayValue) document.slideList.textEntries);
			for (int i = 0; i < count; i++) {
				DocumentRecordFactory entry = (DocumentRecordFactory) ArchiveCodec.itemAt2(document.slideList.textEntries, i);
				if (!(entry.child instanceof SlidePersistAtom3))
					continue;
				GroupShape slide = findPersistObject(context, ((SlidePersistAtom3) entry.child).persistId);
				if (slide instanceof SlideContainer3) {
					ShapeGroup4 group = ctx.newShape();
					group.shapeData = (SlideContainer3) slide;
					loadShapes(ctx, group, (SlideContainer3) slide);
				}
			}
		}
		return ctx;
	}

	/**
	 * The layouts of a master, those a new presentation's master has (AnimationPresetParser.createDefaultSlide,
	 * SlideHelper.applyLayoutTitles): title, title and content, two content and blank. Their placeholders lie where
	 * the master has its title and body placeholders: a centred title and a subtitle on the title layout, a title
	 * and a body on the title and content layout, a title and the body's two halves on the two content layout. A
	 * master without a title or body placeholder gives its layouts none there.
	 */
	public static void addLayouts(SlideContainer master) {
		DiagramShape2 title = null;
		DiagramShape2 body = null;
		int count = master.children.size();
		for (int i = 0; i < count; i++) {
			EngineObject item = master.children.childAt(i);
			if (item instanceof DiagramShape2 && ((DiagramShape2) item).getShapeType() == TextEnums.PlaceholderType._st_master_title)
				title = (DiagramShape2) item;
			else if (item instanceof DiagramShape2 && ((DiagramShape2) item).getShapeType() == TextEnums.PlaceholderType._st_master_body)
				body = (DiagramShape2) item;
		}
		LayoutAwareRecord layout = master.createLayout();
		layout.setLayoutMode(PlaceholderTypes.SlideLayoutType.SL_LayoutTitle);
		addLayoutPlaceholder(layout, title, 0, 1, TextEnums.PlaceholderType._st_center_title);
		addLayoutPlaceholder(layout, body, 0, 1, TextEnums.PlaceholderType._st_sub_title);
		layout = master.createLayout();
		layout.setLayoutMode(PlaceholderTypes.SlideLayoutType.SL_LayoutTitleAndObject);
		addLayoutPlaceholder(layout, title, 0, 1, TextEnums.PlaceholderType._st_title);
		addLayoutPlaceholder(layout, body, 0, 1, TextEnums.PlaceholderType._st_body);
		layout = master.createLayout();
		layout.setLayoutMode(PlaceholderTypes.SlideLayoutType.SL_LayoutTwoObjects);
		addLayoutPlaceholder(layout, title, 0, 1, TextEnums.PlaceholderType._st_title);
		addLayoutPlaceholder(layout, body, 0, 0.5, TextEnums.PlaceholderType._st_body);
		addLayoutPlaceholder(layout, body, 0.5, 0.5, TextEnums.PlaceholderType._st_body);
		master.createLayout().setLayoutMode(PlaceholderTypes.SlideLayoutType.SL_LayoutBlank);
	}

	/** A placeholder of the type on the layout over a part of the master placeholder's width, from a fraction of it. */
	private static void addLayoutPlaceholder(LayoutAwareRecord layout, DiagramShape2 master, double from, double part,
			TextEnums.PlaceholderType type) {
		if (master != null)
			layout.addTextBox(master.getPosX() + from * master.getWidth(), master.getPosY(), part * master.getWidth(),
					master.getHeight(), type);
	}

	/**
	 * Reads the shapes of a page's record (a slide or master as readDocument puts them in the
	 * model, or a notes container as PlaceholderBuilder binds it) into the model's page: a
	 * renderer of the document's writer, owned by the page and bound to the record, loads them.
	 */
	public static void loadShapes(SlideMaster2 ctx, Shape2 page, GroupShape record) {
		if (ctx == null || ctx.master == null || page == null || record == null)
			return;
		NotesShapeAdapter renderer = new NotesShapeAdapter(ctx.master);
		renderer.setOwnerElement(page);
		if (record instanceof SlideContainerBase)
			renderer.bodyElement = (SlideContainerBase) record;
		else if (record instanceof NotesContainer)
			renderer.paragraphElement = (NotesContainer) record;
		loadShapes(renderer, ctx);
		renderer.dispose();
	}

	/**
	 * Reads the shapes of the page the renderer is bound to (SlidePersistAtom.bind: its
	 * bodyElement, or else its notes page) into the renderer's owner element: the page's records
	 * are visited with the renderer, and the drawing's converter (ShapeConverter2) adds each shape,
	 * through the owner's child list when the renderer is a NotesShapeAdapter, and gives it its
	 * text. A renderer without a page or an owner loads nothing.
	 */
	public static void loadShapes(DocumentTextRenderer renderer, SlideMaster2 ctx) {
		GroupShape page = renderer.bodyElement != null ? renderer.bodyElement : renderer.paragraphElement;
		Shape2 owner = renderer.getOwnerElement();
		if (page == null || owner == null)
			return;
		if (renderer instanceof NotesShapeAdapter) {
			NotesShapeAdapter adapter = (NotesShapeAdapter) renderer;
			adapter.factory = owner.children;
			adapter.connector = null;
			adapter.shape = null;
		}
		page.acceptVisitor(renderer);
		// a placeholder takes its type from its placeholder atom, in the client data the converter kept
		for (int i = 0; i < owner.children.size(); i++) {
			EngineObject item = owner.children.childAt(i);
			if (item instanceof DiagramShape2 && renderer.placeholderOf((DiagramShape2) item) != null)
				((DiagramShape2) item).storeShapeType(toPlaceholderType(renderer.placeholderOf((DiagramShape2) item).placeholderType));
		}
	}

	/*
	 * The notes pages of the model's shapes (RecordFactory2.createRecordFor, for
	 * SlideRecordHolder.writeTo): a frame's backing is the notes container the document holds for
	 * it, which the frame's add methods then build into. Nothing is made for a page the document
	 * lacks: the frame then keeps no backing, as one whose slide has none.
	 */

	/**
	 * The notes master: the notes container the document atom names (its
	 * notesMasterPersistIdRef, the 32-bit int at offset 24 after the slide, notes and zoom sizes),
	 * given to factory as its backing. Returns it, or null when the document has none.
	 */
	public static NotesContainer addSlideToPersist(SlideTextWriter writer, ShapeFactoryBase factory) {
		ContextRecord document = writer.findContextRecord();
		if (document == null || document.documentAtom == null || document.documentAtom.data == null
				|| document.documentAtom.dataLength < 28)
			return null;
		ByteArrayReader atom = new ByteArrayReader(document.documentAtom.data, document.documentAtom.dataLength);
		atom.seek(24);
		GroupShape master = findPersistObject((ShapeContext) writer.context, ArchiveCodec.readInt(atom));
		if (!(master instanceof NotesContainer))
			return null;
		factory.textBox = (NotesContainer) master;
		return (NotesContainer) master;
	}

	/**
	 * The notes page of slide: the notes list entry whose notes id is the one the slide atom
	 * names (SlidePersistAtom2 keeps the entry's persistIdRef, its first field, as
	 * slideIdentifier, and its notesId, the fourth, as persistIdRef), whose persist object is the
	 * notes container, given to factory as its backing. Returns it, or null when the slide has
	 * no notes page.
	 */
	public static NotesContainer addSlideForShape(SlideTextWriter writer, SlideContainerBase slide, ShapeFactoryBase factory) {
		ContextRecord document = writer.findContextRecord();
		if (document == null || document.notesList == null || slide == null || slide.atoms == null || slide.atoms.notesId == 0)
			return null;
		int count = ArchiveCodec.countItems((ArrayValue) document.notesList.slideListChildren);
		for (int i = 0; i < count; i++) {
			SlidePersistAtom2 entry = (SlidePersistAtom2) ArchiveCodec.itemAt(document.notesList.slideListChildren, i);
			if (entry.persistIdRef != slide.atoms.notesId)
				continue;
			GroupShape notes = findPersistObject((ShapeContext) writer.context, entry.slideIdentifier);
			if (!(notes instanceof NotesContainer))
				return null;
			factory.textBox = (NotesContainer) notes;
			return (NotesContainer) notes;
		}
		return null;
	}

	/** The persist object stored under persistId, or null. */
	public static GroupShape findPersistObject(ShapeContext context, int persistId) {
		int count = ArchiveCodec.countItems((ArrayValue) context.entries);
		for (int i = 0; i < count; i++) {
			RecordRef ref = (RecordRef) ArchiveCodec.itemAt2(context.entries, i);
			if (ref.index == persistId)
				return ref.group;
		}
		return null;
	}

	/**
	 * The compound-file streams of a save: the PowerPoint Document stream holds every persist
	 * object, then one persist directory (an entry per object) and a user edit pointing at it and
	 * at the document container; the Current User stream points at that user edit. Returns an
	 * empty list when the writer has no document container or a write fails.
	 */
	public static NodeList createShapeRecords(SlideMaster2 ctx, CellValue metrics, SlideOptions opts) {
		NodeList streams = ArchiveCodec.newList();
		if (ctx.master == null || ctx.master.findContextRecord() == null)
			return streams;
		ShapeContext context = (ShapeContext) ctx.master.context;
		BufferWriter doc = new BufferWriter(10240);
		PersistDirectoryContainer directory = new PersistDirectoryContainer();
		boolean ok = true;
		int docPersistId = 0;
		int seed = 0;
		int count = ArchiveCodec.countItems((ArrayValue) context.entries);
		for (int i = 0; ok && i < count; i++) {
			RecordRef ref = (RecordRef) ArchiveCodec.itemAt2(context.entries, i);
			PersistDirectoryEntry entry = new PersistDirectoryEntry();
			entry.recInstance = ref.index;
			OffsetRecord offset = new OffsetRecord();
			offset.offset = doc.position();
			ArchiveCodec.appendItem(entry.offsets, offset, false);
			ArchiveCodec.appendItem(directory.entries, entry, false);
			ok = ref.group.writeAtomOptional(doc, context);
			if (ref.group instanceof ContextRecord)
				docPersistId = ref.index;
			seed = Math.max(seed, ref.index);
		}
		int directoryOffset = doc.position();
		ok = ok && directory.writeAtomOptional(doc, context);
		directory.dispose();

		UserEditAtom edit = new UserEditAtom();
		int editOffset = doc.position();
		// lastSlideIdRef: the first slide's id; minor version 0, major version 3
		edit.slideId = 256;
		edit.flagA = 0;
		edit.flagB = 3;
		edit.x = 0;
		edit.y = directoryOffset;
		edit.width = docPersistId;
		edit.height = seed;
		edit.type = PptConstants.ViewType.V_Slide;
		ok = ok && edit.writeAtomOptional(doc, context);
		edit.dispose();

		// CurrentUserAtom: size 0x14, the unencrypted header token, the edit, an empty user name,
		// docFileVersion 0x3F4, major 3, minor 0, two unused bytes and relVersion 8
		BufferWriter user = new BufferWriter(64);
		ok = ok && ArchiveCodec.writeUInt16(user, (char) 0)
				&& ArchiveCodec.writeUInt16(user, (char) PptConstants.RecordType.RT_CurrentUserAtom.getCode())
				&& ArchiveCodec.writeInt(user, 24) && ArchiveCodec.writeInt(user, 0x14)
				&& ArchiveCodec.writeInt(user, 0xE391C05F) && ArchiveCodec.writeInt(user, editOffset)
				&& ArchiveCodec.writeUInt16(user, (char) 0) && ArchiveCodec.writeUInt16(user, (char) 0x3F4)
				&& ArchiveCodec.writeByte(user, (byte) 3) && ArchiveCodec.writeByte(user, (byte) 0)
				&& ArchiveCodec.writeUInt16(user, (char) 0) && ArchiveCodec.writeInt(user, 8);

		if (ok) {
			IntHolder docLength = new IntHolder(0);
			byte[] docBytes = doc.toBytes(docLength);
			IntHolder userLength = new IntHolder(0);
			byte[] userBytes = user.toBytes(userLength);
			ByteEntry docStream = new ByteEntry(docBytes, docLength.get(), new MutableString("PowerPoint Document"));
			ByteEntry userStream = new ByteEntry(userBytes, userLength.get(), new MutableString("Current User"));
			docStream.black = true;
			userStream.black = true;
			docStream.right = userStream;
			ArchiveCodec.appendItem(streams, docStream, false);
			ArchiveCodec.appendItem(streams, userStream, false);
		}
		doc.release();
		user.release();
		return streams;
	}

	/*
	 * The slide list (the document's SlideListWithText of instance 0): each slide has its
	 * SlidePersistAtom3 followed by the text records of its placeholders up to the next slide's
	 * atom, in slide order.
	 */

	/** The persist id slide is kept under in the writer's context, or -1. */
	private static int persistIdOf(ShapeContext context, GroupShape slide) {
		int count = ArchiveCodec.countItems((ArrayValue) context.entries);
		for (int i = 0; i < count; i++) {
			RecordRef ref = (RecordRef) ArchiveCodec.itemAt2(context.entries, i);
			if (ref.group == slide)
				return ref.index;
		}
		return -1;
	}

	/** Index of the slide atom of the slide list's entry with that persist id, or -1. */
	private static int findSlideEntry(NodeList entries, int persistId) {
		int count = ArchiveCodec.countItems((ArrayValue) entries);
		for (int i = 0; i < count; i++) {
			DocumentRecordFactory entry = (DocumentRecordFactory) ArchiveCodec.itemAt2(entries, i);
			if (entry.child instanceof SlidePersistAtom3 && ((SlidePersistAtom3) entry.child).persistId == persistId)
				return i;
		}
		return -1;
	}

	/** Number of entries from start up to the next slide atom or the end. */
	private static int slideRunLength(NodeList entries, int start) {
		int count = ArchiveCodec.countItems((ArrayValue) entries);
		int end = start + 1;
		while (end < count && !(((DocumentRecordFactory) ArchiveCodec.itemAt2(entries, end)).child instanceof SlidePersistAtom3))
			end++;
		return end - start;
	}

	/**
	 * Removes the slide from the slide list (its atom and text records) and its persist object
	 * from the writer's context, which releases it. A slide the list doesn't hold only loses its
	 * persist object.
	 */
	public static void removeShape(SlideContainer3 slide, SlideTextWriter writer) {
		ShapeContext context = (ShapeContext) writer.context;
		int persistId = persistIdOf(context, slide);
		ContextRecord document = writer.findContextRecord();
		if (document != null && document.slideList != null && persistId >= 0) {
			NodeList entries = document.slideList.textEntries;
			int start = findSlideEntry(entries, persistId);
			if (start >= 0) {
				for (int n = slideRunLength(entries, start); n > 0; n--)
					ArchiveCodec.removeAt((ArrayValue) entries, start, true);
			}
		}
		int count = ArchiveCodec.countItems((ArrayValue) context.entries);
		for (int i = 0; i < count; i++) {
			if (((RecordRef) ArchiveCodec.itemAt2(context.entries, i)).group == slide) {
				ArchiveCodec.removeAt((ArrayValue) context.entries, i, true);
				break;
			}
		}
	}

	/**
	 * Moves the slide's run of slide list entries so that the slide becomes slide number position
	 * (0-based) of the list; a position past the end puts it last.
	 */
	public static void moveShapeToZOrder(SlideContainer3 slide, int position, SlideTextWriter writer) {
		ContextRecord document = writer.findContextRecord();
		int persistId = persistIdOf((ShapeContext) writer.context, slide);
		if (document == null || document.slideList == null || persistId < 0)
			return;
		NodeList entries = document.slideList.textEntries;
		int start = findSlideEntry(entries, persistId);
		if (start < 0)
			return;
		java.util.ArrayList<BaseValue> run = new java.util.ArrayList<BaseValue>();
		for (int n = slideRunLength(entries, start); n > 0; n--)
			run.add(ArchiveCodec.removeAt((ArrayValue) entries, start, false));
		// the entry index of slide number position among the remaining slides
		int count = ArchiveCodec.countItems((ArrayValue) entries);
		int target = count;
		int slideNumber = 0;
		for (int i = 0; i < count; i++) {
			if (((DocumentRecordFactory) ArchiveCodec.itemAt2(entries, i)).child instanceof SlidePersistAtom3) {
				if (slideNumber == position) {
					target = i;
					break;
				}
				slideNumber++;
			}
		}
		for (int k = 0; k < run.size(); k++)
			ArchiveCodec.insertAt((ArrayValue) entries, run.get(k), target + k, false);
	}

	/**
	 * A new slide on the main master, with the master's colour scheme, added as a persist object
	 * of the writer's context and appended to the slide list: its slide atom refers to the
	 * master's slide id (from the master list), its list atom takes the next slide id (above every
	 * slide id in the list, 256 at least). The layout's placeholders are placed by applyLayout, so
	 * layoutType and shape are not read here. Returns null when the document has no slide list to
	 * append to.
	 */
	public static SlideContainerBase appendSlide(SlideTextWriter writer, SlideContainerBase master,
			LayoutAwareRecord layoutType, ShapeGroup4 shape) {
		ContextRecord document = writer.findContextRecord();
		if (document == null || document.slideList == null)
			return null;
		ShapeContext context = (ShapeContext) writer.context;
		SlideContainer3 slide = new SlideContainer3();
		slide.slideTimeline.drawingHelper.container.ensureFillStyle();
		int colours = ArchiveCodec.countItems((ArrayValue) master.slideProgTagsRef.colors);
		for (int i = 0; i < colours; i++) {
			ByteTripleRecord colour = (ByteTripleRecord) ArchiveCodec.itemAt2(master.slideProgTagsRef.colors, i);
			slide.slideProgTagsRef.setColor(colour.byte1, colour.byte2, colour.byte3);
		}
		int masterPersistId = persistIdOf(context, master);
		if (document.masterList != null) {
			int count = ArchiveCodec.countItems((ArrayValue) document.masterList.list);
			for (int i = 0; i < count; i++) {
				SlidePersistAtom atom = (SlidePersistAtom) ArchiveCodec.itemAt2(document.masterList.list, i);
				if (atom.persistId == masterPersistId)
					slide.atoms.masterId = atom.cacheIndex;
			}
		}
		int slideId = 255;
		NodeList entries = document.slideList.textEntries;
		int count = ArchiveCodec.countItems((ArrayValue) entries);
		for (int i = 0; i < count; i++) {
			DocumentRecordFactory entry = (DocumentRecordFactory) ArchiveCodec.itemAt2(entries, i);
			if (entry.child instanceof SlidePersistAtom3)
				slideId = Math.max(slideId, ((SlidePersistAtom3) entry.child).dataOffset);
		}
		SlidePersistAtom3 atom = new SlidePersistAtom3();
		atom.persistId = context.addShape(slide);
		atom.dataOffset = slideId + 1;
		DocumentRecordFactory entry = new DocumentRecordFactory();
		entry.setContext(atom.getContext());
		entry.child = atom;
		ArchiveCodec.appendItem(entries, entry, false);
		return slide;
	}

	/**
	 * The inverse of ActSerializer.adjustArrowAdjustment for a shape written to a binary slide: a
	 * block arrow's preset value (in 100000ths) goes back to the position in the shape the binary
	 * form stores. The thickness t of adj1 gives the shaft's edge (100000 - t) / 2; the head's
	 * length of adj2 is divided by the shape's long side over its short side along the arrow and,
	 * for right and down arrows, measured from the far end (100000 - v). Other shapes and handles
	 * keep their value; a value below 0 gives 0.
	 */
	public static double adjustArrowGuide(DiagramShape2 dia, int index, double value) {
		if (!(dia instanceof FreeformShape) || ((FreeformShape) dia).geometry == null) {
			return value;
		}
		FreeformShape shape = (FreeformShape) dia;
		boolean right = ArchiveCodec.equalsText(shape.geometry, "rightArrow");
		boolean down = ArchiveCodec.equalsText(shape.geometry, "downArrow");
		boolean horizontal = right || ArchiveCodec.equalsText(shape.geometry, "leftArrow")
				|| ArchiveCodec.equalsText(shape.geometry, "leftRightArrow");
		boolean vertical = down || ArchiveCodec.equalsText(shape.geometry, "upArrow")
				|| ArchiveCodec.equalsText(shape.geometry, "upDownArrow");
		if (!horizontal && !vertical) {
			return value;
		}
		double result = value;
		if (index == 1) {
			result = (100000.0 - value) / 2.0;
		} else if (index == 2) {
			double width = shape.getWidth();
			double height = shape.getHeight();
			double ratio = 1.0;
			if (width > 0 && height > 0) {
				ratio = (horizontal ? width : height) / Math.min(width, height);
			}
			double v = value / ratio;
			result = (right || down) ? 100000.0 - v : v;
		}
		return result < 0 ? 0 : result;
	}

	/**
	 * The inverse of ShapeUtils2.computeDelay: a preset adjust value goes back to a fraction of the
	 * shape, divided by 100000 when the handle's constraint is a PointConstraint and by 60000
	 * (an angle) otherwise. A handle no constraint names takes the 100000 scale.
	 */
	public static double scaleAdjustmentByGuide(DiagramShape2 dia, int index, double value) {
		if (dia instanceof FreeformShape && ((FreeformShape) dia).geometry != null) {
			FormulaDef geom = ConstraintSolver.findFormula(((FreeformShape) dia).geometry);
			NodeList handles = (geom != null) ? geom.adjustHandles : null;
			int count = ArchiveCodec.countItems(handles);
			for (int i = 0; i < count; i++) {
				Constraint2 constraint = (Constraint2) ArchiveCodec.itemAt2(handles, i);
				ShapeFormulas first = constraint.getFirstFormula();
				ShapeFormulas second = constraint.getSecondFormula();
				if ((first != null && index == ConstraintSolver.classify(first.nameFormula))
						|| (second != null && index == ConstraintSolver.classify(second.nameFormula))) {
					return (constraint instanceof PointConstraint) ? (value / 100000) : (value / 60000);
				}
			}
		}
		return value / 100000;
	}

	/**
	 * The binary adjust guide (1 for adjustValue, 2 for adjust2Value, ...) a preset handle's value
	 * goes to: ActSerializer.mapArrowAdjustIndex's swap of 1 and 2 for the block arrows, which is
	 * its own inverse; any other index or shape keeps its index.
	 */
	public static int mapAdjustIndex(DiagramShape2 dia, int index) {
		return (dia instanceof FreeformShape) ? ActSerializer.mapArrowAdjustIndex((FreeformShape) dia, index) : index;
	}

	/**
	 * The vertices of a freeform shape written to a binary slide: FreeformShape.setCoordinates
	 * hands its coordinate array (an IMsoArray: element count, allocated count, element size,
	 * then the points) to the handler's setStyle, which passes it here. It becomes the shape's
	 * pVertices property (0x0145, complex), which the array's six header bytes and data make up;
	 * null removes the property.
	 */
	public static void writeProgTags(EscherSpContainer sp, BinaryDataRecord vertices, SlideTextWriter writer) {
		EmptyRecord2 opt = sp.ensureClientAnchor(new com.valroro.text.BoolHolder(false));
		if (vertices == null) {
			opt.removeRun((char) 0x0145);
			return;
		}
		byte[] bytes = new byte[vertices.getSize2()];
		vertices.writeTo(bytes, new ByteBuf(0));
		opt.setText((char) 0x0145, bytes, bytes.length);
	}

	/**
	 * The shape kind a shape takes (FreeformShape.setShapeType) as its binary shape type: the
	 * shape record's instance holds the msospt code, which ShapeUtils2.mapShapeType gives for the
	 * kind. A shape without a shape record is left alone.
	 */
	public static void writeSlideNameTag(EscherSpContainer sp, ShapeTypes.ShapeKind kind, SlideTextWriter writer) {
		if (sp.properties == null)
			return;
		sp.properties.header.instance = (char) ShapeUtils2.mapShapeType(kind).getCode();
	}

	/**
	 * Gives a new binary slide (insertShape, after appendSlide) its layout: the slide atom takes
	 * the layout's geometry ([MS-PPT] SlideLayoutType: the binary layout that has the same
	 * placeholders) and the types of the layout's title and body placeholders, PT_None in the
	 * slots left (the atom always holds eight); each of those placeholders is added to the slide
	 * where the layout has it, through addTextRectangle, which backs it with a placeholder shape
	 * in the slide's drawing, its index in the layout as the placement. The date, footer, header
	 * and slide number placeholders stay on the layout.
	 */
	public static void applyLayout(ShapeGroup4 slide, LayoutAwareRecord layout) {
		SlideAtom atom = slide.shapeData.atoms;
		atom.layout = toSlideLayout(layout.getLayoutMode());
		for (int i = 0; i < 8; i++)
			atom.placeholders[i] = PptConstants.PlaceholderType.PT_None;
		int slot = 0;
		NodeList shapes = layout.children.children;
		int count = ArchiveCodec.countItems((ArrayValue) shapes);
		for (int i = 0; i < count; i++) {
			BaseValue item = ArchiveCodec.itemAt2(shapes, i);
			if (!(item instanceof DiagramShape2) || !((DiagramShape2) item).isPlaceholder())
				continue;
			DiagramShape2 shape = (DiagramShape2) item;
			TextEnums.PlaceholderType type = shape.getShapeType();
			PptConstants.PlaceholderType binary = toPlaceholderType(type);
			if (binary == PptConstants.PlaceholderType.PT_None || binary == PptConstants.PlaceholderType.PT_MasterDate
					|| binary == PptConstants.PlaceholderType.PT_MasterFooter
					|| binary == PptConstants.PlaceholderType.PT_MasterHeader
					|| binary == PptConstants.PlaceholderType.PT_MasterSlideNumber)
				continue;
			if (slot < 8)
				atom.placeholders[slot++] = binary;
			slide.addTextRectangle(shape.getPosX(), shape.getPosY(), shape.getWidth(), shape.getHeight(), type, i);
		}
	}

	/** The binary slide layout (SlideAtom geom) with the placeholders of the layout type. */
	private static PptConstants.SlideLayout toSlideLayout(PlaceholderTypes.SlideLayoutType type) {
		switch (type) {
		case SL_LayoutTitle: return PptConstants.SlideLayout.SL_TitleSlide;
		case SL_LayoutTitleOnly: return PptConstants.SlideLayout.SL_TitleOnly;
		case SL_LayoutBlank: return PptConstants.SlideLayout.SL_Blank;
		case SL_LayoutTwoColumnText:
		case SL_LayoutTwoObjects:
		case SL_LayoutTextAndObject:
		case SL_LayoutObjectAndText:
		case SL_LayoutTextAndChart:
		case SL_LayoutChartAndText:
		case SL_LayoutTextAndClipArt:
		case SL_LayoutClipArtAndText:
		case SL_LayoutTextAndMedia:
		case SL_LayoutMediaAndText: return PptConstants.SlideLayout.SL_TwoColumns;
		case SL_LayoutTextOverObject:
		case SL_LayoutObjectOverText: return PptConstants.SlideLayout.SL_TwoRows;
		case SL_LayoutTextAndTwoObjects: return PptConstants.SlideLayout.SL_ColumnTwoRows;
		case SL_LayoutTwoObjectsAndText: return PptConstants.SlideLayout.SL_TwoRowsColumn;
		case SL_LayoutTwoObjectsOverText: return PptConstants.SlideLayout.SL_TwoColumnsRow;
		case SL_LayoutFourObjects: return PptConstants.SlideLayout.SL_FourObjects;
		case SL_LayoutObject: return PptConstants.SlideLayout.SL_BigObject;
		case SL_LayoutVerticalTitleAndText: return PptConstants.SlideLayout.SL_VerticalTitleBody;
		case SL_LayoutVerticalTitleAndTextOverChart: return PptConstants.SlideLayout.SL_VerticalTwoRows;
		default: return PptConstants.SlideLayout.SL_TitleBody;
		}
	}

	/*
	 * Pictures of the binary slides ([MS-ODRAW] 2.2.20, 2.2.32): the drawing group's blip store
	 * holds one entry (FBSE) per picture, here with its blip embedded; a shape refers to its entry
	 * by the entry's 1-based position, in the pib property (0x0104) or, for a picture fill, the
	 * fillBlip property (0x0186).
	 */

	/**
	 * A new, empty entry appended to the blip store of the writer's drawing group (the store is
	 * made when the group has none); null when the document has no drawing group.
	 */
	private static BlipStoreEntry addBlipEntry(SlideTextWriter writer) {
		ContextRecord document = writer.findContextRecord();
		if (document == null || document.drawingGroup == null || document.drawingGroup.groupHelper == null)
			return null;
		GroupNode group = document.drawingGroup.groupHelper;
		if (group.effects == null)
			group.effects = new ContainerRecord();
		BlipStoreEntry entry = new BlipStoreEntry(ShapeTypes.BlipType.msoblipUNKNOWN);
		ChildRecord wrapper = new ChildRecord();
		wrapper.setChild(entry);
		ArchiveCodec.appendItem(group.effects.childRecords, wrapper, false);
		// the store's instance is its number of entries
		group.effects.header.instance = (char) ArchiveCodec.countItems((ArrayValue) group.effects.childRecords);
		return entry;
	}

	/** The 1-based position of the entry in the writer's blip store, 0 when it isn't there. */
	private static int blipIndexOf(SlideTextWriter writer, BlipStoreEntry entry) {
		ContextRecord document = writer.findContextRecord();
		if (entry == null || document == null || document.drawingGroup == null
				|| document.drawingGroup.groupHelper == null || document.drawingGroup.groupHelper.effects == null)
			return 0;
		NodeList records = document.drawingGroup.groupHelper.effects.childRecords;
		int count = ArchiveCodec.countItems((ArrayValue) records);
		for (int i = 0; i < count; i++) {
			if (((ChildRecord) ArchiveCodec.itemAt2(records, i)).child == entry)
				return i + 1;
		}
		return 0;
	}

	/**
	 * A picture frame placed in the drawing between the edges, and a new blip store entry for its
	 * picture handed out in holder (null when the document has no drawing group); the picture's
	 * data goes into the entry with storePictureData once the shape loads it.
	 */
	public static EscherSpContainer placeShapeWithCallback(DrawingData drawing, double left, double top, double right,
			double bottom, SlideTextWriter writer, CellHolder holder) {
		EscherSpContainer sp = placeSlideShapeOfType(drawing, left, top, right, bottom,
				ShapeTypes.ShapeType.msosptPictureFrame, writer);
		holder.setCell(addBlipEntry(writer));
		return sp;
	}

	/**
	 * Puts a picture into its blip store entry (a new one when entry is null) and points the
	 * shape's property propId (pib, 0x0104) at it: the entry takes the blip type of the kind, a
	 * 16-byte id of the data (its MD5 digest) and the blip record embedding the first count bytes
	 * (after its id and a tag byte of 0xFF), with one reference and no offset in a delay stream.
	 * Only the bitmap blips (PNG, JPEG, TIFF) are written: a metafile blip (EMF, WMF, PICT) needs
	 * its metafile header (sizes, bounds, compression) before the data, and GIF or an unknown kind
	 * has no blip type, so those leave the shape alone. The name is not stored.
	 */
	public static void storePictureData(EscherSpContainer sp, char propId, BlipStoreEntry entry, byte[] bytes, int count,
			Constants.BlipKind kind, MutableString name, SlideTextWriter writer) {
		ShapeTypes.BlipType type;
		PropertyRecord blip;
		switch (kind) {
		case _it_png: type = ShapeTypes.BlipType.msoblipPNG; blip = new BlipUidRecord(); break;
		case _it_jpeg: type = ShapeTypes.BlipType.msoblipJPEG; blip = new ConnectorRecord(); break;
		case _it_tiff: type = ShapeTypes.BlipType.msoblipTIFF; blip = new SmartArtRecord(); break;
		default: return;
		}
		if (entry == null)
			entry = addBlipEntry(writer);
		if (entry == null) {
			blip.release();
			return;
		}
		byte[] uid = new byte[16];
		try {
			System.arraycopy(java.security.MessageDigest.getInstance("MD5").digest(
					java.util.Arrays.copyOf(bytes, count)), 0, uid, 0, 16);
		} catch (java.security.NoSuchAlgorithmException e) {
			// the id stays zero
		}
		System.arraycopy(uid, 0, blip.properties.bytes, 0, 16);
		blip.blipIndex = (byte) 0xFF;
		blip.textData = BytesValue.create().setDataCopy(bytes, count);
		entry.header.instance = (char) type.getCode();
		entry.blipType = type;
		entry.secondaryBlipType = type;
		System.arraycopy(uid, 0, entry.blipRecord.bytes, 0, 16);
		entry.dataSize = 1;
		entry.dataOffset = -1;
		if (entry.extraRecord != null)
			entry.extraRecord.release();
		entry.extraRecord = blip;
		ShapeUtils.setPropertyValue(sp, propId, blipIndexOf(writer, entry));
	}

	/**
	 * Gives the slide's background the picture fill of image (fillType msofillPicture, 3, and
	 * fillBlip, 0x0186, pointing at its blip store entry). holder brings the entry the background
	 * used so far, which takes the new picture, or none, when a new entry is made; it hands back the
	 * entry in use. The fill type changes only when the entry holds a picture (see storePictureData
	 * for the kinds written). A null image drops the background's reference to its entry (its count goes
	 * down) and hands back none; the caller then sets the fill it wants.
	 */
	public static void setShapePicture(SlideContainerBase slide, CellHolder holder, SheetObject image, SlideTextWriter writer) {
		setBackgroundPicture(backgroundShape(slide, writer), holder, image, writer);
	}

	/** The same for the background of a notes page (the shape after its drawing's group). */
	public static void applyPictureFill(NotesContainer notes, CellHolder holder, SheetObject image, SlideTextWriter writer) {
		EscherSpContainer bg = notes.drawing.drawingHelper.container.ensureColorStyleFor(null);
		ShapeUtils.createRectangleShape(bg, writer, null);
		setBackgroundPicture(bg, holder, image, writer);
	}

	private static void setBackgroundPicture(EscherSpContainer bg, CellHolder holder, SheetObject image, SlideTextWriter writer) {
		BlipStoreEntry entry = (BlipStoreEntry) holder.getCell();
		if (image == null || image.getFormula() == null) {
			if (entry != null && entry.dataSize > 0)
				entry.dataSize--;
			holder.setCell(null);
			return;
		}
		if (entry == null)
			entry = addBlipEntry(writer);
		if (entry == null)
			return;
		BytesValue data = image.getFormula();
		storePictureData(bg, (char) 0x0186, entry, data.getData(), ArchiveCodec.countElements(data), image.type,
				image.value, writer);
		if (entry.extraRecord != null)
			ShapeUtils.setPropertyValue(bg, (char) 384, 3);
		holder.setCell(entry);
	}

	/** placeShapeWithCallback on a notes page: its drawing is the notes container's. */
	public static EscherSpContainer buildPicture(NotesContainer notes, double left, double top, double right, double bottom,
			SlideTextWriter writer, CellHolder holder) {
		return placeShapeWithCallback(notes.drawing.drawingHelper, left, top, right, bottom, writer, holder);
	}

	/**
	 * Adds a shape made outside the drawing (a child handed to the group) to the end of the
	 * drawing's shape group, which then owns it, as ShapeUtils.createShape adds a new one: it takes
	 * a new shape id and the group's shape count and last id follow. A picture's blip store entry
	 * gains the reference.
	 */
	public static void applyShapeObject(DrawingData drawing, EscherSpContainer sp, BlipStoreEntry entry, SlideTextWriter writer) {
		if (sp == null)
			return;
		ContainerNode2 node = drawing.container;
		int id = writer.nextId();
		ShapeStyle style = writer.createNode();
		ArchiveCodec.appendItem(node.fillStyle.children2, style, false);
		style.setChild(sp);
		if (sp.properties != null)
			sp.properties.value = id;
		writer.attach(sp);
		writer.detach(sp);
		node.styleInfo.shortValue++;
		node.styleInfo.intValue = id;
		if (entry != null)
			entry.dataSize++;
	}

	/** applyShapeObject on a notes page. */
	public static void applyChild(NotesContainer notes, EscherSpContainer sp, BlipStoreEntry entry, SlideTextWriter writer) {
		applyShapeObject(notes.drawing.drawingHelper, sp, entry, writer);
	}

	/**
	 * The text of a placeholder whose text body only refers to it (an OutlineTextRefAtom): the
	 * slide's run in the document's slide list (its SlidePersistAtom3 and the text records of its
	 * placeholders up to the next slide) holds it as the ref's index-th text block, 0-based: a
	 * TextHeaderAtom and the text atoms and style list after it, up to the next header. The slide
	 * and the writer are those of the nearest renderer up the adapter's owner chain that is
	 * reading a slide (ShapeConverter2 makes the adapter with itself as owner, and its owner is
	 * that renderer). When the block is found, the holders take its chars atom, bytes atom and
	 * style list (none for what it lacks) and its header is returned; otherwise null, and the
	 * holders are left as they are. Nothing is retained: the slide list owns the records.
	 */
	public static TextHeaderAtom createPlaceholderFromRecord(NotesShapeAdapter adapter, OutlineTextRefAtom ref,
			CellHolder chars, CellHolder bytes, CellHolder styles) {
		DocumentTextRenderer reader = null;
		ShapeContainer node = adapter.owner;
		while (node != null && reader == null) {
			if (node instanceof DocumentTextRenderer && ((DocumentTextRenderer) node).bodyElement != null)
				reader = (DocumentTextRenderer) node;
			else
				node = node instanceof PlaceholderNode2 ? ((PlaceholderNode2) node).owner : node.parent;
		}
		if (reader == null || !(reader.context instanceof SlideTextWriter))
			return null;
		SlideTextWriter writer = (SlideTextWriter) reader.context;
		ContextRecord document = writer.findContextRecord();
		if (document == null || document.slideList == null)
			return null;
		NodeList entries = document.slideList.textEntries;
		int start = findSlideEntry(entries, persistIdOf((ShapeContext) writer.context, reader.bodyElement));
		if (start == -1)
			return null;
		int end = start + slideRunLength(entries, start);
		TextHeaderAtom header = null;
		int block = -1;
		for (int i = start + 1; i < end; i++) {
			EmptyRecordHandler child = ((DocumentRecordFactory) ArchiveCodec.itemAt2(entries, i)).child;
			if (child instanceof TextHeaderAtom) {
				if (++block > ref.refId)
					break;
				if (block == ref.refId) {
					header = (TextHeaderAtom) child;
					chars.setCell(null);
					bytes.setCell(null);
					styles.setCell(null);
				}
			} else if (header != null) {
				if (child instanceof CharTextAtom)
					chars.setCell(child);
				else if (child instanceof ByteTextAtom)
					bytes.setCell(child);
				else if (child instanceof TextStyleAtomList)
					styles.setCell(child);
			}
		}
		return header;
	}

	/**
	 * A new run at the end of the paragraph being read from a binary text body, styled as the text
	 * gives it: the run record's character properties, and where it has none the master's text
	 * style of the text type for the paragraph's list level (and then the document's), through the
	 * reader's applyRunProperties. The paragraph owns the run.
	 */
	public static TextRun2 applyRunStyle(PptConstants.TextType type, DataCell para, StyledRunRecord record,
			DocumentTextRenderer adapter) {
		TextRun2 run = para.newLineAt(ArchiveCodec.countItems((ArrayValue) para.children));
		Paragraph3 props = para.getParaProps();
		adapter.applyRunProperties(type, run, props != null ? props.getListLevel() : 0, record);
		return run;
	}
}
