package com.valroro.o2.formula;

import com.valroro.o2.formula.PresentationBase.SlideLayoutType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.CellValue;
import com.valroro.datetime.Element;
import com.valroro.o2.formula.datetime.ReadContext;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;
import com.valroro.text.ObjectList;

// Reads slide layout types and builds presentations from document parts.
public class AnimationPresetParser extends ShapeBuilder {

	/**
	 * Maps the master root's "type" attribute to a layout type. A token not listed here leaves
	 * SL_LayoutNone. The name-based overload is used only when the attribute is absent and
	 * layoutName is not null, so an unknown type never falls back to the name.
	 */
	public static SlideLayoutType resolveLayoutType(SlideMaster slideMaster, MutableString layoutName) {
		SlideLayoutType layoutType = SlideLayoutType.SL_LayoutNone;
		
		CellValue value = new CellValue();
		if (slideMaster.masterPart.rootElement.getAttribute("type", value)) {
			MutableString layoutTypeString = value.getText();
			
			if (ArchiveCodec.equalsText(layoutTypeString, "blank")) {
				layoutType = SlideLayoutType.SL_LayoutBlank;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "chart")) {
				layoutType = SlideLayoutType.SL_LayoutChart;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "chartAndTx")) {
				layoutType = SlideLayoutType.SL_LayoutChartAndText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "clipArtAndTx")) {
				layoutType = SlideLayoutType.SL_LayoutClipArtAndText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "clipArtAndVertTx")) {
				layoutType = SlideLayoutType.SL_LayoutClipArtAndVerticalText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "cust")) {
				layoutType = SlideLayoutType.SL_LayoutCustom;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "dgm")) {
				layoutType = SlideLayoutType.SL_LayoutDiagram;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "fourObj")) {
				layoutType = SlideLayoutType.SL_LayoutFourObjects;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "mediaAndTx")) {
				layoutType = SlideLayoutType.SL_LayoutMediaAndText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "obj")) {
				layoutType = SlideLayoutType.SL_LayoutTitleAndObject;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "objAndTwoObj")) {
				layoutType = SlideLayoutType.SL_LayoutObjectAndTwoObject;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "objAndTx")) {
				layoutType = SlideLayoutType.SL_LayoutObjectAndText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "objOnly")) {
				layoutType = SlideLayoutType.SL_LayoutObject;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "objOverTx")) {
				layoutType = SlideLayoutType.SL_LayoutObjectOverText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "objTx")) {
				layoutType = SlideLayoutType.SL_LayoutTitleObjectAndCaption;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "picTx")) {
				layoutType = SlideLayoutType.SL_LayoutPictureAndCaption;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "secHead")) {
				layoutType = SlideLayoutType.SL_LayoutSectionHeader;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "tbl")) {
				layoutType = SlideLayoutType.SL_LayoutTable;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "title")) {
				layoutType = SlideLayoutType.SL_LayoutTitle;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "titleOnly")) {
				layoutType = SlideLayoutType.SL_LayoutTitleOnly;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "twoColTx")) {
				layoutType = SlideLayoutType.SL_LayoutTwoColumnText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "twoObj")) {
				layoutType = SlideLayoutType.SL_LayoutTwoObjects;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "twoObjAndObj")) {
				layoutType = SlideLayoutType.SL_LayoutTwoObjectsAndObject;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "twoObjAndTx")) {
				layoutType = SlideLayoutType.SL_LayoutTwoObjectsAndText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "twoObjOverTx")) {
				layoutType = SlideLayoutType.SL_LayoutTwoObjectsOverText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "twoTxTwoObj")) {
				layoutType = SlideLayoutType.SL_LayoutTwoTextAndTwoObjects;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "tx")) {
				layoutType = SlideLayoutType.SL_LayoutText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "txAndChart")) {
				layoutType = SlideLayoutType.SL_LayoutTextAndChart;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "txAndClipArt")) {
				layoutType = SlideLayoutType.SL_LayoutTextAndClipArt;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "txAndMedia")) {
				layoutType = SlideLayoutType.SL_LayoutTextAndMedia;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "txAndObj")) {
				layoutType = SlideLayoutType.SL_LayoutTextAndObject;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "txAndTwoObj")) {
				layoutType = SlideLayoutType.SL_LayoutTextAndTwoObjects;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "txOverObj")) {
				layoutType = SlideLayoutType.SL_LayoutTextOverObject;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "vertTitleAndTx")) {
				layoutType = SlideLayoutType.SL_LayoutVerticalTitleAndText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "vertTitleAndTxOverChart")) {
				layoutType = SlideLayoutType.SL_LayoutVerticalTitleAndTextOverChart;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "vertTx")) {
				layoutType = SlideLayoutType.SL_LayoutVerticalText;
			}
			
			if (layoutTypeString != null) {
				layoutTypeString.release();
			}
		} else if (layoutName != null) {
			layoutType = AnimationPresetParser.resolveLayoutType(layoutName);
		}
		
		if (value != null) {
			value.release();
		}
		
		return layoutType;
	}
	
	/**
	 * Builds a presentation from the built-in defaults. It has one master, four layout shapes and
	 * a single slide based on the title layout.
	 */
	public static SlideMaster2 createDefaultSlide() {
		SlideMaster2 presentation = new SlideMaster2();

		// Paired with setUpdating(false) at the end. An exception in between leaves the
		// presentation in updating mode.
		presentation.setUpdating(true);
		presentation.master = new SlideTextWriter(null);
		presentation.styles = new PresentationDocument();
		PresentationDefaults.populate(presentation.styles);

		SlideContainer master = presentation.addMaster();
		// Index 0 assumes PresentationDefaults.populate added at least one layout.
		SlideLayout firstLayout = (SlideLayout)ArchiveCodec.elementAt(presentation.styles.model.layouts, 0);
		AnimationPresetParser.applyLayout(master, firstLayout);

		LayoutAwareRecord title = AnimationPresetParser.createLayoutShape(
				presentation.styles.model,
				master,
				SlideLayoutType.SL_LayoutTitle);
		AnimationPresetParser.createLayoutShape(
				presentation.styles.model,
				master,
				SlideLayoutType.SL_LayoutTitleAndObject);
		AnimationPresetParser.createLayoutShape(
				presentation.styles.model,
				master,
				SlideLayoutType.SL_LayoutTwoObjects);
		AnimationPresetParser.createLayoutShape(
				presentation.styles.model,
				master,
				SlideLayoutType.SL_LayoutBlank);
		// Only the title shape seeds the first slide, at index 0. The group returned here is
		// disposed and not kept by this method.
		ShapeGroup4 firstSlide = presentation.addShape(0, title);
		if (firstSlide != null) {
			firstSlide.dispose();
		}

		presentation.setUpdating(false);

		return presentation;
	}
	
	/**
	 * Returns null when the part holds no elements or when anything throws; exceptions are
	 * swallowed, not passed to the caller. The element count is used as the reader's length over
	 * the raw buffer.
	 */
	public static SlideMaster2 loadSlideFromPart(
			BytesValue parts,
			ReadContext entry,
			SlideOptions options) {
		SlideMaster2 presentation = null;
		try {
			int resultCode = ArchiveCodec.countElements(parts);
			if (resultCode > 0) {
				byte[] buffer = (byte[])parts.getData();
				ByteArrayReader parser = new ByteArrayReader(buffer, resultCode);
				presentation = AnimationPresetParser.loadSlideFromNode(parser, entry, options);
				if (parser != null) {
					parser.release();
				}
			} else {
				presentation = null;
			}
		} catch (Exception ex) {
		}
	
		return presentation;
	}

	/**
	 * OLE compound files are read through readSlideFromRelation and everything else through
	 * readSlideFromSource. Any exception yields null.
	 */
	public static SlideMaster2 loadSlideFromNode(
			RecordReader root,
			ReadContext entry,
			SlideOptions options) {
		SlideMaster2 presentation = null;
		try {
			if (AttributeUtil.isOleCompoundFile(root, entry)) {
				presentation = AnimationPresetParser.readSlideFromRelation(root, entry, options);
			} else {
				presentation = AnimationPresetParser.readSlideFromSource(root, entry, options);
			}
		} catch (Exception ex) {
		}

		return presentation;
	}
	
	/**
	 * Builds a presentation from a parsed document. It sets the slide size, adds one master per
	 * document layout, and then binds notes and timing for each slide.
	 */
	public static SlideMaster2 buildSlideFromDocument(PresentationDocument doc) {
		SlideMaster2 presentation = new SlideMaster2();
		presentation.setUpdating(true);
		presentation.setAppVersion(doc.getAppVersion());
		
		Element sizeElement = doc.model.parts.root.getChild("p:sldSz", 0);
		if (sizeElement != null) {
			CellValue value = new CellValue();
			sizeElement.getAttribute("cx", value);

			// The same CellValue is reused for cx, cy and type. Each text must be taken before the
			// next getAttribute call refills it.
			MutableString xStr = value.getText();
			sizeElement.getAttribute("cy", value);

			MutableString yStr = value.getText();
			sizeElement.getAttribute("type", value);

			MutableString slideSize = value.getText();
			// Sizes are stored in EMUs; 914400 EMUs make one inch.
			double x = xStr.toInt() / 914400.0;
			// For example, cx 9144000 and cy 6858000 give 10.0 by 7.5 inches.
			double y = yStr.toInt() / 914400.0;

			presentation.setWidth(x);
			presentation.setHeight(y);

			if (xStr != null) {
				xStr.release();
			}
			if (yStr != null) {
				yStr.release();
			}
			if (slideSize != null) {
				slideSize.release();
			}
			if (value != null) {
				value.release();
			}
		}
		AnimationPresetParser.applyPresentationVersion(presentation, doc);

		// Masters are added in the document's layout order. Each master gets its slide layouts
		// before the document version is applied.
		int lCount = doc.model.countLayouts();
		for (int k=0; k<lCount; k++) {
			SlideLayout inputLayout = doc.model.getLayout(k);
			SlideContainer layout = presentation.addMaster();
			AnimationPresetParser.applyLayout(layout, inputLayout);
			
			AnimationPresetParser.addSlideLayouts(layout);
			AnimationPresetParser.applyDocumentVersion(layout);
		}

		// Titles come from master 0, so at least one layout must have been added above.
		SlideHelper.applyLayoutTitles(presentation.getMaster(0), presentation);
		ObjectList shapeParent = presentation.getLayouts();
		
		int sCount = doc.model.getSlideCount();
		for (int k=0; k<sCount; k++) {
			Slide slide = doc.model.getSlideAt(k);
			presentation.getShapeHolder().source = slide;
		}

		// This runs only after the loop above has assigned sources. Each shape's source is cast to
		// Slide and then to SlidePart, so it must hold a slide part.
		for (int k=0; k<sCount; k++) {
			ShapeGroup4 slide = presentation.getShape(k);
			Slide partDoc = (Slide)slide.source;

			// Notes are loaded only for slides that don't already carry a notes shape, so existing
			// notes are kept.
			if (slide.notesShape == null) {
				SlideHelper.loadNotesShape(slide, shapeParent);
			}
			AnimationPresetParser.bindTimingNode((Shape2)slide, (SlidePart)partDoc);
		}

		presentation.setUpdating(false);
		return presentation;
	}
}
