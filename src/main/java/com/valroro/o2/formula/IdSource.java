package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Shape-type and connector settings of the binary (OfficeArt) shapes: the preset geometry name
 * read back into a shape type, and the property writes of the slide writer's overlay branch.
 */
class IdSource {

	private IdSource() {
	}

	/**
	 * Sets out to the shape type whose preset name (DrawingXmlUtil.presetShape) is name. Several
	 * types share a name, so the lowest type code with it is taken; a name no type has leaves out
	 * unchanged.
	 */
	public static void assignId(MutableString name, ShapeTypes.ShapeTypeValue out) {
		if (ArchiveCodec.isNullOrEmpty(name))
			return;
		for (int code = 0; code <= 202; code++) {
			ShapeTypes.ShapeType type = ShapeTypes.ShapeType.fromCode(code);
			if (type.code() != code)
				continue;
			MutableString preset = DrawingXmlUtil.presetShape(code);
			boolean same = ArchiveCodec.isEqualValue(preset, name);
			if (preset != null)
				preset.release();
			if (same) {
				out.setType(type);
				return;
			}
		}
	}

	/** The geometry name parsed into the builder's type, as assignId does. */
	public static void parseInto(MutableString name, ShapeTypes.Builder builder) {
		assignId(name, builder);
	}

	/**
	 * Makes the shape the connector of the kind: its shape type (straight, bent or curved
	 * connector with that many segments) and its connector style property (771).
	 */
	public static void setConnectorKind(EscherSpContainer shape, TextEnums.ConnectorType kind, IndexCounterNode counterNode) {
		ShapeTypes.ShapeType type;
		ShapeTypes.ConnectorKind style;
		switch (kind) {
		case _ct_bent_2: type = ShapeTypes.ShapeType.msosptBentConnector2; style = ShapeTypes.ConnectorKind.msocxstyleBent; break;
		case _ct_bent_3:
		case _ct_elbow: type = ShapeTypes.ShapeType.msosptBentConnector3; style = ShapeTypes.ConnectorKind.msocxstyleBent; break;
		case _ct_bent_4: type = ShapeTypes.ShapeType.msosptBentConnector4; style = ShapeTypes.ConnectorKind.msocxstyleBent; break;
		case _ct_bent_5: type = ShapeTypes.ShapeType.msosptBentConnector5; style = ShapeTypes.ConnectorKind.msocxstyleBent; break;
		case _ct_curved_2: type = ShapeTypes.ShapeType.msosptCurvedConnector2; style = ShapeTypes.ConnectorKind.msocxstyleCurved; break;
		case _ct_curved_3:
		case _ct_curved: type = ShapeTypes.ShapeType.msosptCurvedConnector3; style = ShapeTypes.ConnectorKind.msocxstyleCurved; break;
		case _ct_curved_4: type = ShapeTypes.ShapeType.msosptCurvedConnector4; style = ShapeTypes.ConnectorKind.msocxstyleCurved; break;
		case _ct_curved_5: type = ShapeTypes.ShapeType.msosptCurvedConnector5; style = ShapeTypes.ConnectorKind.msocxstyleCurved; break;
		default: type = ShapeTypes.ShapeType.msosptStraightConnector1; style = ShapeTypes.ConnectorKind.msocxstyleStraight; break;
		}
		// A shape without its FSP record gets one (and an id) first.
		FlagPropertiesRecord prop = ShapeUtils.createRectangleShape(shape, counterNode, null);
		prop.setInstance((char) type.code());
		ShapeUtils.setPropertyValue(shape, (char) 771, style.code());
	}

	/**
	 * An empty fill becomes the background fill with the filled flag (bit 16 of 447) clear, a
	 * solid fill the solid fill type with it set, as ShapeUtils.setFillColor writes them. The
	 * other kinds have no binary fill type here and leave the properties as they are.
	 */
	public static void setFillKind(EscherSpContainer shape, TextEnums.FillKind kind, IndexCounterNode counterNode) {
		if (kind == TextEnums.FillKind._ft_empty) {
			ShapeUtils.setPropertyValue(shape, (char) 384, ShapeTypes.FillType.msofillBackground.code());
			ShapeUtils.setPropertyFlags(shape, (char) 447, 1048576, 16);
		} else if (kind == TextEnums.FillKind._ft_solid) {
			ShapeUtils.setPropertyValue(shape, (char) 384, ShapeTypes.FillType.msofillSolid.code());
			ShapeUtils.setPropertyFlags(shape, (char) 447, 1048576 | 16, 0);
		}
	}

	/** The connector's curvature is its adjust value (327): 0.5 gives 10800, the middle. */
	public static void setCurvature(EscherSpContainer shape, double value, IndexCounterNode counterNode) {
		ShapeUtils.setAdjustmentValue(shape, value);
	}
	/** A text searched for (see parse): matched ignoring case when ignoreCase is set. */
	static class SearchTerm extends BaseValue {
		public String text = "";
		public boolean ignoreCase = false;
	}

	/**
	 * The search for text (see DocumentEditor2.importText): one term, matched ignoring case when
	 * ignoreCase is set (its text is then kept in lower case). The caller releases the holder.
	 */
	public static ListHolder parse(MutableString text, boolean ignoreCase) {
		ListHolder source = new ListHolder();
		SearchTerm term = new SearchTerm();
		term.text = text == null ? "" : ignoreCase ? text.toString().toLowerCase() : text.toString();
		term.ignoreCase = ignoreCase;
		ArchiveCodec.appendItem(source.entries, term, false);
		return source;
	}

	/**
	 * Adds to factory the range of every place a term of source occurs in text, the document's
	 * text as TextCollector gathers it; bindings are the collector's ShapeBindings, where each
	 * paragraph starts in text. A range is given as an offset into the paragraph it starts in
	 * (see TextRangeFactory.findChild); a place before the first paragraph is skipped.
	 */
	public static void load(ListHolder source, TextRangeFactory factory, MutableString text, NodeList bindings) {
		int bindingCount = ArchiveCodec.countItems(bindings);
		if (source == null || text == null || bindingCount == 0)
			return;
		String plain = text.toString();
		String lower = plain.toLowerCase();
		int termCount = ArchiveCodec.countItems(source.entries);
		for (int t = 0; t < termCount; t++) {
			BaseValue item = ArchiveCodec.itemAt2(source.entries, t);
			if (!(item instanceof SearchTerm) || ((SearchTerm) item).text.isEmpty())
				continue;
			SearchTerm term = (SearchTerm) item;
			String haystack = term.ignoreCase ? lower : plain;
			int b = 0;
			for (int at = haystack.indexOf(term.text); at >= 0; at = haystack.indexOf(term.text, at + term.text.length())) {
				while (b + 1 < bindingCount && ((ShapeBinding) ArchiveCodec.itemAt2(bindings, b + 1)).index <= at)
					b++;
				ShapeBinding binding = (ShapeBinding) ArchiveCodec.itemAt2(bindings, b);
				if (binding.index > at || binding.frame == null)
					continue;
				TextQuery query = new TextQuery();
				query.node = binding.frame;
				query.offset = at - binding.index;
				query.length = term.text.length();
				factory.addChild(factory.findChild(query));
				query.release();
			}
		}
	}
}
