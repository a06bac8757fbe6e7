package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;

class SlideTextWriter extends ShapeHandler {
	public SlideOptions options = null;
	// The ShapeContext made by the constructor; findContextRecord looks through its entries. It is
	// also the shape id counter (IndexCounterNode.counter) the drawing's new shapes take ids from.
	public IdCounter context = null;
	
	public SlideTextWriter(SlideOptions source) {
		this.counter = this.context = new ShapeContext();
		this.options = (SlideOptions)((source != null) ? source.copy() : null);
	}
	
	@Override
	public ShapeStyle createNode() {
		return new ShapeStyleNode();
	}
	
	public ShortQuadRecord makeInsets(short left, short top, short right, short bottom) {
		ShortQuadRecord insets = new ShortQuadRecord();
		insets.first = left;
		insets.second = top;
		insets.third = right;
		insets.fourth = bottom;
		return insets;
	}
	
	@Override
	public void setAmount(DiagramShape2 owner, double value) {
		Fill fill;
		int platformColor;
		
		if (owner.overlay != null)
			ShapeUtils.setScaleFactor(owner.overlay, value);
		else if (owner.customShape != null) {
			fill = owner.getFill();
			if (fill != null && fill.getFillType() == TextEnums.FillKind._ft_solid) {
				platformColor = fill.getColor();
				ShapeAttributes.setSolidFillOpacity(owner.customShape, platformColor, value);
			}
			else if (owner instanceof PictureShape2) {
				ShapeAttributes.setPictureOpacity(owner.customShape, value);
			}
		}
	}
	
	@Override
	public void setSize(DiagramShape2 owner, double width, double height) {
		Element sp;
		MutableDouble left = new MutableDouble(0);
		MutableDouble top = new MutableDouble(0);
		MutableDouble right = new MutableDouble(0);
		MutableDouble bottom = new MutableDouble(0);

		if (owner.overlay != null)
			ShapeUtils3.setShapeOffset(owner.overlay, width, height, this);
		else {
			sp = null;
			if (owner instanceof DiagramShape2)
				sp = (owner.anchor != null ? owner.anchor : null);
			if (sp == null && owner.customShape != null)
				sp = owner.customShape;
			if (sp != null) {
				owner.getBounds(left, top, right, bottom);
				ShapeAttributes.setGeometryRect(sp, width, height, right.getValue() - left.getValue(), bottom.getValue() - top.getValue());
			}
		}
	}
	
	@Override
	public void setCount(DiagramShape2 owner, int value) {
		Fill fill;
		double opacity;
		
		if (owner.overlay != null)
			ShapeUtils.setFillColor(owner.overlay, value);
		else if (owner.customShape != null) {
			fill = owner.getFill();
			if (fill != null && fill.getFillType() == TextEnums.FillKind._ft_solid) {
				opacity = fill.getOpacity();
				ShapeAttributes.setSolidFillOpacity(owner.customShape, value, opacity);
			}
		}
	}
	
	@Override
	public void setCharProperty(DiagramShape2 owner, int propIdx, char value) {
		if (owner.overlay != null)
			ShapeUtils3.setShapeProperty(owner.overlay, propIdx, value, this);
		else if (owner.customShape != null) { }
	}
	
	@Override
	public void setFillType(DiagramShape2 owner, Constants.ArrowType value) {
		if (owner.overlay != null)
			ShapeUtils.setLineStartArrow(owner.overlay, value);
		else if (owner.customShape != null) {
			double length = ((LineShape)owner).getStartArrowLength();
			double width = ((LineShape)owner).getStartArrowWidth();
			ShapeAttributes.setHeadEnd(owner.customShape, value, length, width);
		}
	}
	
	@Override
	public void setLineStyle(DiagramShape2 owner, Constants.LineStyle value) {
		ShapeFormat format;
		double width;
		
		if (owner.overlay != null)
			ShapeUtils.setLineDashStyle(owner.overlay, value);
		else if (owner.customShape != null) {
			format = owner.getLineFormat();
			if (format.isVisible()) {
				width = format.getWidth();
				ShapeAttributes.setDashStyleValue(owner.customShape, value, width);
			}
		}
	}
	
	@Override
	public void setAnchorType(DiagramShape2 owner, Constants.TextAnchor value) {
		if (owner.overlay != null)
			ShapeUtils.setTextAnchor(owner.overlay, value);
		else if (owner.customShape != null)
			ShapeAttributes.setTextAnchorValue(owner.customShape, value);
	}
	
	// The shape's new text, as MarginItem.changeContent hands it (a shape's text is a TextParagraph).
	@Override
	public void setExtra(DiagramShape2 owner, TextParagraph value, BaseValue extra) {
		if (owner.overlay != null) {
			int zOrder = ((Shape2)extra).zOrder;
			ShapeUtils3.writeTextRuns(owner.overlay, value, zOrder, this);
		}
		else if (owner.customShape != null)
			ShapeLinkHelper.linkTextParagraph(((Shape2)extra).customShape, owner.customShape, value);
	}
	
	@Override
	public void setStyle(DiagramShape2 owner, BinaryDataRecord value) {
		if (owner.overlay != null)
			ShapeUtils3.writeProgTags(owner.overlay, value, this);
		else if (owner.customShape != null) { }
	}
	
	@Override
	public void setGeometry(DiagramShape2 owner, TextEnums.PlaceholderType value) {
		if (owner.overlay != null)
			ShapeUtils3.updateTextHeaderType(owner.overlay, value, this);
		else if (owner.customShape != null) { }
	}
	
	@Override
	public void setShapeType(DiagramShape2 owner, ShapeTypes.ShapeKind value) {
		if (owner.overlay != null)
			ShapeUtils3.writeSlideNameTag(owner.overlay, value, this);
		else if (owner.customShape != null) { }
	}
	
	@Override
	public void setConnectorType(DiagramShape2 owner, TextEnums.ConnectorType connType) {
		double radianCurve;
		
		if (owner.overlay != null)
			IdSource.setConnectorKind(owner.overlay, connType, this);
		else if (owner.customShape != null) {
			if (connType == TextEnums.ConnectorType._ct_straight)
				ShapeAttributes.clearConnector(owner.customShape);
			else {
				radianCurve = ((LineShape)owner).getCurvature();
				ShapeLinkHelper.linkConnector(owner.customShape, connType, radianCurve);
			}
		}
	}
	
	@Override
	public void setArrowType(DiagramShape2 owner, TextEnums.FillKind fillType) {
		Fill fill;
		int platformColor;
		double opacity;
		
		if (owner.overlay != null)
			IdSource.setFillKind(owner.overlay, fillType, this);
		else if (owner.customShape != null) {
			if (fillType == TextEnums.FillKind._ft_empty)
				ShapeAttributes.clearFill(owner.customShape);
			else if (fillType == TextEnums.FillKind._ft_solid) {
				fill = owner.getFillFormat();
				platformColor = fill.getColor();
				opacity = fill.getOpacity();
				ShapeAttributes.setSolidFillOpacity(owner.customShape, platformColor, opacity);
			}
		}
	}
	
	@Override
	public void setFlag(DiagramShape2 owner, boolean flag) {
		ShapeFormat format;
		Constants.LineStyle dashStyle;
		int color;
		double width;
		double opacity;
		
		if (owner.overlay != null)
			ShapeUtils.setShapeFlag(owner.overlay, flag);
		else if (owner.customShape != null) {
			if (flag) {
				format = owner.getLineFormat();
				dashStyle = format.getDashStyle();
				width = format.getWidth();
				color = format.getColor();
				opacity = format.getOpacity();
				ShapeAttributes.setDashStyleValue(owner.customShape, dashStyle, width);
				ShapeAttributes.setLineStyleWidth(owner.customShape, color, opacity);
			}
			else
				ShapeAttributes.resetLine(owner.customShape);
		}
	}
	
	@Override
	public void attach(EscherSpContainer owner) {
		// The client anchor (0xF010) holding the shape's rectangle, as the slide reader finds it.
		WrapperRecord shapeHolder = new WrapperRecord();
		shapeHolder.child.child = makeInsets((short)0, (short)0, (short)0, (short)0);
		owner.userProps = shapeHolder;
	}
	
	public void writePlaceholder(EscherSpContainer sp, TextEnums.PlaceholderType type) {
		final byte MinVer = 0;
		final char MinInst = '\0';
		TextRecordFactory trf;
		SlideNumberMetaCharAtom snmca;
		
		if (TextEnums.PlaceholderType._st_master_notes_slide_image != type && TextEnums.PlaceholderType._st_notes_slide_image != type) {
			if (TextEnums.PlaceholderType._st_master_notes_body == type || TextEnums.PlaceholderType._st_notes_body == type)
				writeTextBody(sp, PptConstants.TextType.Tx_TYPE_NOTES);
			else if (TextEnums.PlaceholderType._st_master_title == type)
				writeTextBody(sp, PptConstants.TextType.Tx_TYPE_TITLE, TextEnums.PlaceholderType._st_master_title);
			else if (TextEnums.PlaceholderType._st_master_body == type)
				writeTextBody(sp, PptConstants.TextType.Tx_TYPE_BODY, TextEnums.PlaceholderType._st_master_body);
			else if (TextEnums.PlaceholderType._st_master_date == type)
				writeTextBody(sp, PptConstants.TextType.Tx_TYPE_OTHER, TextEnums.PlaceholderType._st_master_date);
			else if (TextEnums.PlaceholderType._st_master_footer == type)
				writeTextBody(sp, PptConstants.TextType.Tx_TYPE_OTHER, TextEnums.PlaceholderType._st_master_footer);
			else if (TextEnums.PlaceholderType._st_master_slide_number == type)
				writeTextBody(sp, PptConstants.TextType.Tx_TYPE_OTHER, TextEnums.PlaceholderType._st_master_slide_number);
			else if (TextEnums.PlaceholderType._st_title == type)
				writeTextBody(sp, PptConstants.TextType.Tx_TYPE_CENTERTITLE);
			else if (TextEnums.PlaceholderType._st_sub_title == type)
				writeTextBody(sp, PptConstants.TextType.Tx_TYPE_CENTERBODY);
			else if (TextEnums.PlaceholderType._st_object == type)
				writeTextBody(sp, PptConstants.TextType.Tx_TYPE_BODY);
			else
				writeTextBody(sp, PptConstants.TextType.Tx_TYPE_OTHER);
			if (TextEnums.PlaceholderType._st_slide_number == type) {
				trf = new TextRecordFactory();
				trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_SlideNumberMetaCharAtom.getCode());
				snmca = new SlideNumberMetaCharAtom();
				snmca.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_SlideNumberMetaCharAtom.getCode());
				snmca.slideNumber = 0;
				trf.child = snmca;
				ArchiveCodec.appendItem(((TextBody3)sp.extension).records, trf, false);
			}
		}
	}
	
	public void writePlaceholderShape(EscherSpContainer sp, TextEnums.PlaceholderType type, IdCounter idCounter) {
		final byte MinVer = 15;
		final char MinInst = '\0';
		ShapeContext context = (ShapeContext)idCounter;
		ShapeOptions so;
		RecordTypeFactory rtf;
		HFPlaceholderAtom hfpa;
		
		so = new ShapeOptions();
		so.setHeaderFields(MinVer, MinInst, '\uf011');
		sp.childrenExt = so;
		if (TextEnums.PlaceholderType._st_slide_number == type) {
			rtf = new RecordTypeFactory();
			rtf.setHeaderFields((byte)0, MinInst, (char)PptConstants.RecordType.RT_RoundTripHFPlaceholder12Atom.getCode());
			ArchiveCodec.appendItem(so.records, rtf, false);
			hfpa = new HFPlaceholderAtom();
			hfpa.placeholderType = PptConstants.PlaceholderType.PT_MasterSlideNumber;
			rtf.child = hfpa;
		}
		else {
			so.placeholderOption = new PlaceholderOption();
			so.placeholderOption.placeholderType = ShapeUtils3.toPlaceholderType(type);
			so.placeholderOption.shapeId = context.allocRelId();
			so.placeholderOption.placeholderSize = ShapeUtils3.toPlaceholderSize(type);
		}
	}
	
	public void writeTextBody(EscherSpContainer sp, PptConstants.TextType txType) {
		final byte MinVer = 0;
		final char MinInst = '\0';
		TextBody3 tb3;
		TextRecordFactory trf;
		TextHeaderAtom tha;
		StyleTextPropAtom stpa;
		TextStyleAtomList tsal;
		IndentedParagraphProperties ipp;
		StyledRunRecord srr;
		StyleTextPropRun stpr;
		RulerAtom ra;
		
		tb3 = new TextBody3();
		sp.extension = tb3;
		trf = new TextRecordFactory();
		ArchiveCodec.appendItem(tb3.records, trf, false);
		trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextHeaderAtom.getCode());
		trf.child = tha = new TextHeaderAtom();
		tha.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextHeaderAtom.getCode());
		tha.textType = txType;
		if (PptConstants.TextType.Tx_TYPE_CENTERTITLE != txType && PptConstants.TextType.Tx_TYPE_BODY != txType) {
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_StyleTextPropAtom.getCode());
			trf.child = tsal = new TextStyleAtomList();
			tsal.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_StyleTextPropAtom.getCode());
			ArchiveCodec.appendItem(tsal.charProps, ipp = new IndentedParagraphProperties(0), false);
			ipp.indentLevel = 1;
			ipp.bulletChar = '\0';
			ArchiveCodec.appendItem(tsal.paraProps, srr = new StyledRunRecord(0), false);
			srr.start = 1;
			if (PptConstants.TextType.Tx_TYPE_CENTERBODY == txType)
				srr.charFormat.setColor((byte)0x89, (byte)0x89, (byte)0x89, (byte)0xfe);
			else {
				ipp.props.setTabStop(PptConstants.TextAlignment.Tx_ALIGNLeft);
				ipp.props.setFlags(true, true, true);
				srr.charFormat.setFlagChar((char)0x2);
				srr.charFormat.setBulletChar((char)0x2);
				srr.charFormat.setColor((byte)0xff, (byte)0xff, (byte)0xff, (byte)0xfe);
			}
		}
		trf = new TextRecordFactory();
		ArchiveCodec.appendItem(tb3.records, trf, false);
		trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextSpecialInfoAtom.getCode());
		trf.child = stpa = new StyleTextPropAtom();
		stpa.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextSpecialInfoAtom.getCode());
		ArchiveCodec.appendItem(stpa.runs, stpr = new StyleTextPropRun(), false);
		stpr.flags = 1;
		stpr.properties.setGroupFlags(false, false, false);
		stpr.properties.setFirstChar((short)0x0809);
		stpr.properties.setSecondChar((short)0x0000);
		if (PptConstants.TextType.Tx_TYPE_CENTERTITLE != txType && PptConstants.TextType.Tx_TYPE_BODY != txType) {
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextRulerAtom.getCode());
			trf.child = ra = new RulerAtom();
			ra.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextRulerAtom.getCode());
			// The left margins of levels 2 to 5 in master units (576 per inch; the DrawingML default
			// marL of those levels): TextRuler masks 0x10, 0x20, 0x40 and 0x80, which RulerProperties
			// reads into these four arrays in that order (write sets the mask bits from them).
			ra.props.lineSpacing = new short[1];
			ra.props.lineSpacing[0] = (short)468;
			ra.props.bulletColor = new short[1];
			ra.props.bulletColor[0] = (short)720;
			ra.props.rightMargin = new short[1];
			ra.props.rightMargin[0] = (short)1008;
			ra.props.extraValues = new short[1];
			ra.props.extraValues[0] = (short)1296;
		}
	}
	
	public void writeTextBody(EscherSpContainer sp, PptConstants.TextType txType, TextEnums.PlaceholderType phType) {
		final byte MinVer = 0;
		final char MinInst = '\0';
		TextRecordFactory trf;
		TextBody3 tb3;
		TextHeaderAtom tha;
		CharTextAtom cta;
		StyleTextPropAtom stpa;
		TextStyleAtomList tsal;
		IndentedParagraphProperties ipp;
		StyledRunRecord srr;
		GenericDateMetaCharAtom gdmca;
		TextPropRun tpr;
		MasterTextPropsContainer mtpc;
		StyleTextPropRun stpr;
		ByteTextAtom bta;
		SlideNumberMetaCharAtom snmca;
		RulerAtom ra;
		byte[] bytes;
		
		tb3 = new TextBody3();
		sp.extension = tb3;
		trf = new TextRecordFactory();
		ArchiveCodec.appendItem(tb3.records, trf, false);
		trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextHeaderAtom.getCode());
		trf.child = tha = new TextHeaderAtom();
		tha.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextHeaderAtom.getCode());
		tha.textType = txType;
		if (TextEnums.PlaceholderType._st_master_date == phType) {
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextBytesAtom.getCode());
			trf.child = cta = new CharTextAtom();
			cta.data = ArchiveCodec.toUtf16LeBytes(new MutableString("*"));
			cta.dataLength = cta.data.length;
			
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_StyleTextPropAtom.getCode());
			trf.child = tsal = new TextStyleAtomList();
			tsal.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_StyleTextPropAtom.getCode());
			ipp = new IndentedParagraphProperties(0);
			ipp.indentLevel = 2;
			ipp.bulletChar = '\0';
			ArchiveCodec.appendItem(tsal.charProps, ipp, false);
			srr = new StyledRunRecord(0);
			srr.start = 2;
			srr.charFormat.setFontIndex((short)12);
			srr.charFormat.setColor((byte)0x89, (byte)0x89, (byte)0x89, (byte)0xfe);
			ArchiveCodec.appendItem(tsal.paraProps, srr, false);
			
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_GenericDateMetaCharAtom.getCode());
			trf.child = gdmca = new GenericDateMetaCharAtom();
			gdmca.value = 0;
			
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextSpecialInfoAtom.getCode());
			trf.child = stpa = new StyleTextPropAtom();
			ArchiveCodec.appendItem(stpa.runs, stpr = new StyleTextPropRun(), false);
			stpr.flags = 2;
			stpr.properties.setGroupFlags(false, false, false);
			stpr.properties.setFirstChar((short)0x0809);
			stpr.properties.setSecondChar((short)0x0000);
		}
		else if (TextEnums.PlaceholderType._st_master_footer == phType) {
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_StyleTextPropAtom.getCode());
			trf.child = tsal = new TextStyleAtomList();
			tsal.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_StyleTextPropAtom.getCode());
			ipp = new IndentedParagraphProperties(0);
			ipp.indentLevel = 1;
			ipp.bulletChar = '\0';
			ipp.props.setTabStop(PptConstants.TextAlignment.Tx_ALIGNCenter);
			ArchiveCodec.appendItem(tsal.charProps, ipp, false);
			srr = new StyledRunRecord(0);
			srr.start = 1;
			srr.charFormat.setFontIndex((short)12);
			srr.charFormat.setColor((byte)0x89, (byte)0x89, (byte)0x89, (byte)0xfe);
			ArchiveCodec.appendItem(tsal.paraProps, srr, false);
			
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextSpecialInfoAtom.getCode());
			trf.child = stpa = new StyleTextPropAtom();
			ArchiveCodec.appendItem(stpa.runs, stpr = new StyleTextPropRun(), false);
			stpr.flags = 1;
			stpr.properties.setGroupFlags(false, false, false);
			stpr.properties.setFirstChar((short)0x0809);
			stpr.properties.setSecondChar((short)0x0000);
		}
		else if (TextEnums.PlaceholderType._st_master_slide_number == phType) {
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextBytesAtom.getCode());
			trf.child = cta = new CharTextAtom();
			cta.data = ArchiveCodec.toUtf16LeBytes(new MutableString("*"));
			cta.dataLength = cta.data.length;

			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_StyleTextPropAtom.getCode());
			trf.child = tsal = new TextStyleAtomList();
			tsal.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_StyleTextPropAtom.getCode());
			ipp = new IndentedParagraphProperties(0);
			ipp.indentLevel = 2;
			ipp.bulletChar = '\0';
			ipp.props.setTabStop(PptConstants.TextAlignment.Tx_ALIGNRight);
			ArchiveCodec.appendItem(tsal.charProps, ipp, false);
			srr = new StyledRunRecord(0);
			srr.start = 2;
			srr.charFormat.setFontIndex((short)12);
			srr.charFormat.setColor((byte)0x89, (byte)0x89, (byte)0x89, (byte)0xfe);
			ArchiveCodec.appendItem(tsal.paraProps, srr, false);
			
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_SlideNumberMetaCharAtom.getCode());
			trf.child = snmca = new SlideNumberMetaCharAtom();
			snmca.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_SlideNumberMetaCharAtom.getCode());
			snmca.slideNumber = 0;
			
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextSpecialInfoAtom.getCode());
			trf.child = stpa = new StyleTextPropAtom();
			ArchiveCodec.appendItem(stpa.runs, stpr = new StyleTextPropRun(), false);
			stpr.flags = 2;
			stpr.properties.setGroupFlags(false, false, false);
			stpr.properties.setFirstChar((short)0x0809);
			stpr.properties.setSecondChar((short)0x0000);
		}
		else if (PptConstants.TextType.Tx_TYPE_TITLE == txType) {
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextBytesAtom.getCode());
			trf.child = bta = new ByteTextAtom();
			bytes = new MutableString("Click to edit Master title style").toCStringBytes();
			bta.dataLength = ArchiveCodec.byteStringLength(bytes);
			bta.data = new byte[bta.dataLength];
			ByteArrays.copyBytes(bta.data, bytes, bta.dataLength);
			
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_MasterTextPropAtom.getCode());
			trf.child = mtpc = new MasterTextPropsContainer();
			tpr = new TextPropRun();
			tpr.length = 33;
			tpr.marker = '\0';
			ArchiveCodec.appendItem(mtpc.list, tpr, false);
			
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextSpecialInfoAtom.getCode());
			trf.child = stpa = new StyleTextPropAtom();
			ArchiveCodec.appendItem(stpa.runs, stpr = new StyleTextPropRun(), false);
			stpr.flags = 32;
			stpr.properties.setGroupFlags(false, false, false);
			ArchiveCodec.appendItem(stpa.runs, stpr = new StyleTextPropRun(), false);
			stpr.flags = 1;
			stpr.properties.setGroupFlags(false, false, false);
			stpr.properties.setFirstChar((short)0x0809);
			stpr.properties.setSecondChar((short)0x0000);
		}
		else if (PptConstants.TextType.Tx_TYPE_BODY == txType) {
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextBytesAtom.getCode());
			trf.child = bta = new ByteTextAtom();
			bytes = new MutableString("Click to edit Master text styles\nSecond level\nThird level\nFourth level\nFifth level").toCStringBytes();
			bta.dataLength = ArchiveCodec.byteStringLength(bytes);
			bta.data = new byte[bta.dataLength];
			ByteArrays.copyBytes(bta.data, bytes, bta.dataLength);
		
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_MasterTextPropAtom.getCode());
			trf.child = mtpc = new MasterTextPropsContainer();
			tpr = new TextPropRun();
			tpr.length = 33;
			tpr.marker = '\0';
			ArchiveCodec.appendItem(mtpc.list, tpr, false);
			tpr = new TextPropRun();
			tpr.length = 13;
			tpr.marker = '\u0001';
			ArchiveCodec.appendItem(mtpc.list, tpr, false);
			tpr = new TextPropRun();
			tpr.length = 12;
			tpr.marker = '\u0002';
			ArchiveCodec.appendItem(mtpc.list, tpr, false);
			tpr = new TextPropRun();
			tpr.length = 13;
			tpr.marker = '\u0003';
			ArchiveCodec.appendItem(mtpc.list, tpr, false);
			tpr = new TextPropRun();
			tpr.length = 12;
			tpr.marker = '\u0004';
			ArchiveCodec.appendItem(mtpc.list, tpr, false);
			
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextSpecialInfoAtom.getCode());
			trf.child = stpa = new StyleTextPropAtom();
			ArchiveCodec.appendItem(stpa.runs, stpr = new StyleTextPropRun(), false);
			stpr.flags = 82;
			stpr.properties.setGroupFlags(false, false, false);
			ArchiveCodec.appendItem(stpa.runs, stpr = new StyleTextPropRun(), false);
			stpr.flags = 1;
			stpr.properties.setGroupFlags(false, false, false);
			stpr.properties.setFirstChar((short)0x0809);
			stpr.properties.setSecondChar((short)0x0000);
		}
		else {
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_StyleTextPropAtom.getCode());
			trf.child = tsal = new TextStyleAtomList();
			tsal.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_StyleTextPropAtom.getCode());
			ArchiveCodec.appendItem(tsal.charProps, ipp = new IndentedParagraphProperties(0), false);
			ipp.indentLevel = 1;
			ipp.bulletChar = '\0';
			ipp.props.setTabStop(PptConstants.TextAlignment.Tx_ALIGNCenter);
			ipp.props.setFlags(true, true, true);
			ArchiveCodec.appendItem(tsal.paraProps, srr = new StyledRunRecord(0), false);
			srr.start = 1;
			srr.charFormat.setFlagChar((char)0x2);
			srr.charFormat.setBulletChar((char)0x2);
			srr.charFormat.setColor((byte)0xff, (byte)0xff, (byte)0xff, (byte)0xfe);
			
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextSpecialInfoAtom.getCode());
			trf.child = stpa = new StyleTextPropAtom();
			stpa.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextSpecialInfoAtom.getCode());
			ArchiveCodec.appendItem(stpa.runs, stpr = new StyleTextPropRun(), false);
			stpr.flags = 1;
			stpr.properties.setGroupFlags(false, false, false);
			stpr.properties.setFirstChar((short)0x0809);
			stpr.properties.setSecondChar((short)0x0000);
			
			trf = new TextRecordFactory();
			ArchiveCodec.appendItem(tb3.records, trf, false);
			trf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextRulerAtom.getCode());
			trf.child = ra = new RulerAtom();
			ra.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_TextRulerAtom.getCode());
			// The left margins of levels 2 to 5 in master units (576 per inch; the DrawingML default
			// marL of those levels): TextRuler masks 0x10, 0x20, 0x40 and 0x80, which RulerProperties
			// reads into these four arrays in that order (write sets the mask bits from them).
			ra.props.lineSpacing = new short[1];
			ra.props.lineSpacing[0] = (short)468;
			ra.props.bulletColor = new short[1];
			ra.props.bulletColor[0] = (short)720;
			ra.props.rightMargin = new short[1];
			ra.props.rightMargin[0] = (short)1008;
			ra.props.extraValues = new short[1];
			ra.props.extraValues[0] = (short)1296;
		}
	}
	
	@Override
	public void setLocked(DiagramShape2 owner, double value) {
		ShapeFormat format;
		Constants.LineStyle lineStyle;
		
		if (owner.overlay != null)
			ShapeUtils.setLineWidthPoints(owner.overlay, value);
		else if (owner.customShape != null) {
			format = owner.getLineFormat();
			if (format.isVisible()) {
				lineStyle = format.getDashStyle();
				ShapeAttributes.setDashStyleValue(owner.customShape, lineStyle, value);
			}
		}
	}
	
	@Override
	public void setOffset(DiagramShape2 owner, double width, double height) {
		MutableDouble left = new MutableDouble(0);
		MutableDouble top = new MutableDouble(0);
		
		if (owner.overlay != null)
			ShapeUtils3.applyShapeOffset(owner.overlay, width, height, this);
		else if(owner.customShape != null) {
			owner.getBounds(left, top, new MutableDouble(0), new MutableDouble(0));
			ShapeAttributes.setGeometryRect(owner.customShape, left.getValue(), top.getValue(), width, height);
		}
	}
	
	@Override
	public void setIndex(DiagramShape2 owner, int colorIndex) {
		ShapeFormat format;
		int color;
		double opacity;
		
		color = ColorMath.toPlatformOrderInverse(colorIndex);
		if (owner.overlay != null)
			ShapeUtils.setStrokeColor(owner.overlay, color);
		else if (owner.customShape != null) {
			format = owner.getLineFormat();
			if (format.isVisible()) {
				opacity = format.getOpacity();
				ShapeAttributes.setLineStyleWidth(owner.customShape, color, opacity);
			}
		}
	}
	
	@Override
	public void setHidden(DiagramShape2 owner, boolean flip) {
		double angle;
		
		if (owner.overlay != null)
			ShapeUtils.setHiddenFlag(owner.overlay, flip, this);
		else if (owner.customShape != null) {
			// radians to degrees
			angle = owner.getRotationRadians() * 1.0 / 6.28318530717958 * 360.0;
			ShapeAttributes.applyRotation(owner, angle, flip, owner.getFlipV());
		}
	}
	
	@Override
	public void attachText(EscherSpContainer sp) {
		writeTextBody(sp, PptConstants.TextType.Tx_TYPE_OTHER);
	}
	
	@Override
	public void setWidth(DiagramShape2 owner, double value) {
		ShapeFormat format;
		int color;
		
		if (owner.overlay != null)
			ShapeUtils.setFixedScale(owner.overlay, value);
		else if (owner.customShape != null) {
			format = owner.getLineFormat();
			if (format.isVisible()) {
				color = format.getColor();
				ShapeAttributes.setLineStyleWidth(owner.customShape, color, value);
			}
		}
	}
	
	@Override
	public void setBounds(DiagramShape2 owner, double width, double height) {
		MutableDouble left = new MutableDouble(0);
		MutableDouble top = new MutableDouble(0);
		MutableDouble right = new MutableDouble(0);
		MutableDouble bottom = new MutableDouble(0);
		
		if (owner.overlay != null) { }
		else if (owner.customShape != null) {
			owner.getBounds(left, top, right, bottom);
			ShapeAttributes.setGeometryRectAlt(owner.customShape, width, height, right.getValue() - left.getValue(), bottom.getValue() - top.getValue());
		}
	}
	
	@Override
	public void setFlipVertical(DiagramShape2 owner, boolean flip) {
		double angle;
		
		if (owner.overlay != null)
			ShapeUtils.setLockedFlag(owner.overlay, flip, this);
		else if (owner.customShape != null) {
			// radians to degrees
			angle = owner.getRotationRadians() * 1.0 / 6.28318530717958 * 360.0;
			ShapeAttributes.applyRotation(owner, angle, owner.getFlipH(), flip);
		}
	}
	
	@Override
	public void attachProgTags(EscherSpContainer sp) {
		final byte MinVer = 15;
		final char MinInst = '\0';
		ShapeOptions so;
		RecordTypeFactory rtf;
		ProgTagsContainer ptc;
		ProgTagChildFactory pte;
		ProgBinaryTagContainer2 pbt;
		BinaryTagData btd;
		StyleTextProp9Entry stpe;
		
		so = new ShapeOptions();
		sp.childrenExt = so;
		so.setHeaderFields(MinVer, MinInst, '\uf011');
		rtf = new RecordTypeFactory();
		ArchiveCodec.appendItem(so.records, rtf, false);
		rtf.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_ProgTags.getCode());
		ptc = new ProgTagsContainer();
		rtf.child = ptc;
		ptc.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_ProgTags.getCode());
		pte = new ProgTagChildFactory();
		ArchiveCodec.appendItem(ptc.tagList, pte, false);
		pte.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_ProgBinaryTag.getCode());
		pbt = new ProgBinaryTagContainer2();
		pte.child = pbt;
		pbt.setHeaderFields(MinVer, MinInst, (char)PptConstants.RecordType.RT_ProgBinaryTag.getCode());
		pbt.dispatcher.setHeaderFields((byte)0, MinInst, (char)PptConstants.RecordType.RT_CString.getCode());
		btd = new BinaryTagData();
		pbt.dispatcher.child = btd;
		btd.setHeaderFields((byte)0, MinInst, (char)PptConstants.RecordType.RT_CString.getCode());
		btd.text.setText(new MutableString("___PPT9"));
		btd.dataBlob.setHeaderFields((byte)0, MinInst, (char)PptConstants.RecordType.RT_BinaryTagDataBlob.getCode());
		btd.styleAtom.setHeaderFields((byte)0, MinInst, (char)PptConstants.RecordType.RT_StyleTextProp9Atom.getCode());
		stpe = new StyleTextProp9Entry();
		ArchiveCodec.appendItem(btd.styleAtom.items, stpe, false);
	}
	
	@Override
	public void setAnchored(DiagramShape2 owner, boolean flag) {
		double radius;
		
		if (owner.overlay != null)
			ShapeUtils.setGlowFlag(owner.overlay, flag);
		else if (owner.customShape != null) {
			if (flag) {
				radius = owner.ensureFillFormat().getRadius();
				ShapeAttributes.setGlowRadius(owner.customShape, radius);
			} else
				ShapeAttributes.clearGlow(owner.customShape);
		}
	}
	
	@Override
	public void setHeight(DiagramShape2 owner, double value) {
		if (owner.overlay != null)
			ShapeUtils.setRotation(owner.overlay, value);
		else if (owner.customShape != null)
			// radians to degrees
			ShapeAttributes.applyRotation(owner, 1.0 * value / 6.28318530717958 * 360.0, owner.getFlipH(), owner.getFlipV());
	}
	
	@Override
	public void setDimensions(DiagramShape2 owner, double width, double height) {
		MutableDouble left = new MutableDouble(0);
		MutableDouble top = new MutableDouble(0);
		
		if (owner.overlay != null) { }
		else if (owner.customShape != null) {
			owner.getBounds(left, top, new MutableDouble(0), new MutableDouble(0));
			ShapeAttributes.setGeometryRectAlt(owner.customShape, left.getValue(), top.getValue(), width, height);
		}
	}
	
	@Override
	public void setWrapType(DiagramShape2 owner, Constants.ArrowType value) {
		if (owner.overlay != null)
			ShapeUtils.setLineEndArrow(owner.overlay, value);
		else if (owner.customShape != null) {
			final double length = ((LineShape)owner).getEndArrowLength();
			final double width = ((LineShape)owner).getEndArrowWidth();
			ShapeAttributes.setTailEnd(owner.customShape, value, length, width);
		}
	}
	
	public ContextRecord findContextRecord() {
		int count = ArchiveCodec.itemCount((ArrayValue)((ShapeContext)this.context).entries);
		ContextRecord record;
		
		for (int i = 0; i < count; i++) {
			RecordRef entry = (RecordRef)ArchiveCodec.getItem(((ShapeContext)this.context).entries, i);
			if (entry.group instanceof ContextRecord) {
				record = (ContextRecord)entry.group;
				return record;
			}
		}
		record = null;
		return record;
	}
	
	@Override
	public void setWrapped(DiagramShape2 owner, boolean flag) {
		if (owner.overlay != null)
			ShapeUtils.setTextBoxType(owner.overlay, flag);
		else if (owner.customShape != null)
			ShapeAttributes.setHiddenStyle(owner.customShape, flag);
	}
	
	@Override
	public void setMargin(DiagramShape2 owner, double value) {
		if (owner.overlay != null)
			ShapeUtils.setAdjustmentRatio(owner.overlay, value);
		else if (owner.customShape != null)
			ShapeAttributes.setShadowOffset(owner.customShape, value);
	}
	
	@Override
	public void setLeftInset(DiagramShape2 owner, double value) {
		Constants.ArrowType arrowType;
		double width;
		
		if (owner.overlay != null)
			ShapeUtils.setLineStartLength(owner.overlay, value);
		else if (owner.customShape != null) {
			arrowType = ((LineShape)owner).getStartArrowType();
			width = ((LineShape)owner).getStartArrowWidth();
			ShapeAttributes.setHeadEnd(owner.customShape, arrowType, value, width);
		}
	}
	
	@Override
	public void setRightInset(DiagramShape2 owner, double value) {
		Constants.ArrowType arrowType;
		double length;
		
		if (owner.overlay != null)
			ShapeUtils.setLineStartWidth(owner.overlay, value);
		else if (owner.customShape != null) {
			arrowType = ((LineShape)owner).getStartArrowType();
			length = ((LineShape)owner).getStartArrowLength();
			ShapeAttributes.setHeadEnd(owner.customShape, arrowType, length, value);
		}
	}
	
	@Override
	public void setTopInset(DiagramShape2 owner, double value) {
		Constants.ArrowType arrowType;
		double width;
		
		if (owner.overlay != null)
			ShapeUtils.setLineEndLength(owner.overlay, value);
		else if (owner.customShape != null) {
			arrowType = ((LineShape)owner).getEndArrowType();
			width = ((LineShape)owner).getEndArrowWidth();
			ShapeAttributes.setTailEnd(owner.customShape, arrowType, value, width);
		}
	}
	
	@Override
	public void setBottomInset(DiagramShape2 owner, double value) {
		Constants.ArrowType arrowType;
		double length;
		
		if (owner.overlay != null)
			ShapeUtils.setLineEndWidth(owner.overlay, value);
		else if (owner.customShape != null) {
			arrowType = ((LineShape)owner).getEndArrowType();
			length = ((LineShape)owner).getEndArrowLength();
			ShapeAttributes.setTailEnd(owner.customShape, arrowType, length, value);
		}
	}
	
	@Override
	public void setSpacing(DiagramShape2 owner, double value) {
		TextEnums.ConnectorType connType;
		
		if (owner.overlay != null)
			IdSource.setCurvature(owner.overlay, value, this);
		else if (owner.customShape != null) {
			connType = ((LineShape)owner).getConnectorType();
			if (connType != TextEnums.ConnectorType._ct_straight)
				ShapeLinkHelper.linkConnector(owner.customShape, connType, value);
		}
	}
	
	@Override
	public void setLineWidth(DiagramShape2 owner, double value) {
		if (owner.overlay != null)
			ShapeUtils.setAdjustmentValue(owner.overlay, value);
		else if (owner.customShape != null)
			ShapeAttributes.setGlowRadius(owner.customShape, value);
	}
	
	@Override
	public void release() {
		if (options != null) {
			options.dispose();
			options = null;
		}
	}
}
