package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class ShapeConverter2 extends BaseShapeVisitor {

	public ShapeConverter2() {
		
	}

	@Override
	public void visit(BaseValue obj) {
		if (obj instanceof SlideShapeContainer) {
			convertShape((SlideShapeContainer)obj);
		} else if (obj instanceof WrapperRecord) {
			convertPicture((WrapperRecord)obj);
		}

		super.visit(obj);
	}
	public void convertPicture(WrapperRecord pic) {

		DiagramShape2 shape = ((NotesShapeAdapter)owner).getShape();
		if (shape == null) {
			return;
		}	
		MutableDouble l = new MutableDouble(0), t = new MutableDouble(0), r = new MutableDouble(0), b = new MutableDouble(0);
		if (pic.child.child instanceof ShortQuadRecord) {
			ShortQuadRecord bounds = (ShortQuadRecord)pic.child.child;
			l.setValue(bounds.second / 576.0);
			t.setValue(bounds.first / 576.0);
			r.setValue(bounds.third / 576.0);
			b.setValue(bounds.fourth / 576.0);
		} else if (pic.child.child instanceof GradientNode) {
			GradientNode bounds = (GradientNode)pic.child.child;
			l.setValue(bounds.left / 576.0);
			t.setValue(bounds.top / 576.0);
			r.setValue(bounds.right / 576.0);
			b.setValue(bounds.bottom / 576.0);
		}
		MutableDouble width = new MutableDouble(r.getValue() - l.getValue());
		MutableDouble height = new MutableDouble(b.getValue() - t.getValue());
		ShapeTransforms.adjustBounds(shape, l, t, width, height);
		r.setValue(l.getValue() + width.getValue());
		b.setValue(t.getValue() + height.getValue());
		
		shape.setOrigin(l.getValue(), t.getValue());
		shape.setCenter(r.getValue(), b.getValue());
		
	}
	
	public void convertTextBody(TextBody3 txtobj) {

		int count;
		// The text's reader works on the shape being read, with the slide reader's writer; through
		// this converter (its parent, whose owner is the slide reader) it finds the slide.
		NotesShapeAdapter cov = new NotesShapeAdapter((SlideTextWriter) ((NotesShapeAdapter) owner).context);
		cov.owner = this;
		cov.parent = this;
		cov.shape = ((NotesShapeAdapter) owner).getShape();
		ArchiveCodec.appendItem(cov.items, ((NotesShapeAdapter) owner).getShape(), true);
		TextHeaderAtom thd = null;
		CharTextAtom ct = null;
		ByteTextAtom bt = null;
		TextStyleAtomList pr = null;

		count = ArchiveCodec.countItems(txtobj.records);
		for (int i = 0; i < count; i++) {
			TextRecordFactory tag = (TextRecordFactory) ArchiveCodec.itemAt2(txtobj.records, i);
			if (tag.child instanceof OutlineTextRefAtom) {
				OutlineTextRefAtom ref = (OutlineTextRefAtom) tag.child;
				CellHolder ctmp = new CellHolder(ct);
				CellHolder btmp = new CellHolder(bt);
				CellHolder prtmp = new CellHolder(pr);
				thd = ShapeUtils3.createPlaceholderFromRecord(cov, ref, ctmp, btmp, prtmp);
				ct = (CharTextAtom) ctmp.takeCell();
				bt = (ByteTextAtom) btmp.takeCell();
				pr = (TextStyleAtomList) prtmp.takeCell();
			} else if (tag.child instanceof TextHeaderAtom) {
				thd = (TextHeaderAtom) tag.child;
			} else if (tag.child instanceof CharTextAtom) {
				ct = (CharTextAtom) tag.child;
			} else if (tag.child instanceof ByteTextAtom) {
				bt = (ByteTextAtom) tag.child;
			} else if (tag.child instanceof TextStyleAtomList) {
				pr = (TextStyleAtomList) tag.child;
			}
		}

		DiagramShape2 shape = cov.getShape();
		PptConstants.TextType type = ShapeUtils3.resolveTextType(thd, (NotesShapeAdapter) owner);
		if ((ct != null || bt != null) && shape != null) {
			MutableString text;
			if (ct != null) {
				text = ct.getText();
			} else {
				text = bt.getText();
			}

			MarginItem mc = shape.getMarginItem(true);
			TextParagraph para = mc.getParagraph(); 
			TextRun run = cov.getTextRun();
			if (run != null) {
				para.setList(run);
				if (run != null)
					run.release();
			}
			boolean bF = para.setFlag(true);

			// The records' text replaces what the shape's text held (a new text has one empty
			// paragraph): every section's paragraphs go, and the records' paragraphs are appended.
			for (int s = 0; s < para.getSectionCount(); s++) {
				SectionPage section = para.getSection(s);
				while (ArchiveCodec.countItems(section.children) > 0)
					section.removeChildAt(0);
			}
			if (pr == null) {
				cov.writeTextRuns(type, thd, para, text);
			} else {
				DataCell cc = null;
				TextRun2 tr = null;

				IndentedParagraphProperties pp = null;

				int pcnt = 0;
				int ip = 0;
				int ic = 0;
				int start = 0;
				CellHolder cch = new CellHolder();
				CellHolder trh = new CellHolder();
				count = ArchiveCodec.countItems(pr.paraProps);
				for (int i = 0; i < count; i++) {
					StyledRunRecord tprop = (StyledRunRecord) ArchiveCodec.itemAt2(pr.paraProps, i);
					tr = null;
					MutableString tstr = ArchiveCodec.substring(text, start, tprop.start);
					for (ic = 0; ic < tprop.start; ic++, pcnt++) {
						if (pcnt == (pp == null ? 0 : pp.depth + pp.indentLevel)) {
							pp = (IndentedParagraphProperties) ArchiveCodec
									.itemAt(pr.charProps, ip);
							ip++;
							cch.setCell(cc);
							trh.setCell(tr);
							txtobj.flushRun(cch, trh, false);
							cc = (DataCell) cch.getCell();
							tr = (TextRun2) trh.getCell();
						}
						
						if (cc == null) {
							cc = txtobj.createParagraph(type, para, pr, pp, cov, true);
							tr = ShapeUtils3.applyRunStyle(type,cc, tprop, cov);
						}
						
						char b = ArchiveCodec.charAt(tstr, ic);
						boolean bValidWroteChar = false;
						if (b != '\0') {
							bValidWroteChar = true;
						}
						if (b == '\r' || b == '\n') {
							cch.setCell(cc);
							trh.setCell(tr);
							txtobj.flushRun(cch, trh, true);
							cc = (DataCell) cch.getCell();
							tr = (TextRun2) trh.getCell();
						} else {
							// a vertical tab becomes a line separator
							if(b == '\u000b') {
								b = '\u2028';
							}
							if (cc == null) {
								cc = txtobj.createParagraph(type, para, pr, pp, cov, true);

							}
							if (tr == null) {
								tr = ShapeUtils3.applyRunStyle(type, cc, tprop, cov);
							}							 
							
							if (bValidWroteChar) {
								((TextRunBase) tr).appendChar(b);
							}
						}
						
					}
					if(tstr != null)
					    tstr.release();
					
					start += tprop.start;
				}

				if (cc != null) {
					Paragraph3 pprop = cc.ensureParaProps();

					int childCount = cc.getChildCount();
					boolean bRemove = false;
					if (childCount == 0) {
						bRemove = true;
					} else if (childCount == 1) {
						ShapeContainer2 child = (ShapeContainer2) cc.getChildAt(0);
						if (child instanceof TextRun2
								&& ArchiveCodec
										.isEmptyString(((TextRun2) child).getText())) {
							bRemove = true;
						}
					}
					if (bRemove) {
						pprop.applyListStyle(TextEnums.ListType._pls_none);
						pprop.setOutlineLevel(0);
					}
				}
				if(cch != null) cch.release();
				if(trh != null) trh.release();
			}
			if(text != null) {text.release();}
			para.setFlag(bF);
			if(mc != null) mc.release();
		}
		ArchiveCodec.releaseChildren(cov.items);
		if(cov != null) cov.release();

	}


	/*
	 * A binary shape container (0xF004) becomes a shape, or a group when it is the group's own
	 * shape. Its records: properties is the FSP (the shape type in its instance, the drawing id
	 * in value, flagOne fGroup, flagThree fPatriarch, flagSeven fFlipH, flagEight fFlipV), shape
	 * the group's FSPGR rectangle, userProps the client anchor (a WrapperRecord, master units of
	 * 576 per inch) and colorData the child anchor. The slide drawing's containers are
	 * SlideShapeContainer (ShapeStyleNode makes them): applyTo takes the fill booleans before the
	 * shape is made, and attachTo has the reader read the property tables onto the new shape.
	 */
	public void convertShape(SlideShapeContainer service) {
		NotesShapeAdapter cov = (NotesShapeAdapter) owner;
		boolean isLine = false;
		
        ShapeTypes.ShapeType type = ShapeTypes.ShapeType.msosptRectangle;
        if(null!=service.properties)
    	{     	
        	// 获得形状类型
        	type=ShapeTypes.ShapeType.fromCode(service.properties.header.instance);
        	if(type == ShapeTypes.ShapeType.msosptNotPrimitive)
        	{
        		isLine=service.properties.flagOne;
        	}
    		// 形状属性
    		service.applyTo(cov);
     	}	 
		ConnectorShape con = cov.getConnector();
		if (isLine) {
			
			ConnectorShape con2 = (con != null) ? (ConnectorShape) con.copy() 
					: cov.factory.newConnector();
					
			con2.setMirrored(service.properties.flagThree);
			con2.overlay = service;
			if (service.shape != null) {
				if (service.properties.flagThree) {
					con2.setOrigin(0, 0);
					con2.setCenter(0, 0);
				} else {
					con2.setOrigin(service.shape.firstValue/914400.0, service.shape.secondValue/914400.0);
					con2.setCenter(service.shape.thirdValue/914400.0, service.shape.fourthValue/914400.0);
				}				
			}

			if(service.properties != null) {
				con2.setFlipHorizontal(service.properties.flagSeven);
				con2.setFlipVertical(service.properties.flagEight);
			}
			if (service.userProps != null) {			
				WrapperRecord pic = (WrapperRecord) service.userProps;
				if (pic.child.child instanceof ShortQuadRecord) {
					ShortQuadRecord bounds = (ShortQuadRecord)pic.child.child;
					con2.setAnchorStart(bounds.second / 576.0, bounds.first / 576.0);
					con2.setAnchorEnd(bounds.third / 576.0, bounds.fourth / 576.0);
				} else {
					GradientNode bounds = (GradientNode)pic.child.child;
					con2.setAnchorStart(bounds.left / 576.0, bounds.top / 576.0);
					con2.setAnchorEnd(bounds.right / 576.0, bounds.bottom / 576.0);
				}			
			} else if (service.colorData != null) {
				BoundsNode bounds = service.colorData;
				con2.setAnchorStart(bounds.xMin/914400.0, bounds.yMin/914400.0);
				con2.setAnchorEnd(bounds.xMax/914400.0, bounds.yMax/914400.0);
			}
			cov.setConnector(con2);
		} else {
			double l = 0, r = 0, t = 0, b = 0, width = 0, height = 0;
			if (service.colorData != null) {
				l = service.colorData.xMin/914400.0;
				t = service.colorData.yMin/914400.0;
				r = service.colorData.xMax/914400.0;
				b = service.colorData.yMax/914400.0;
			} else if (service.userProps != null) {
				if (((WrapperRecord)service.userProps).child.child instanceof ShortQuadRecord) {
					ShortQuadRecord rect = (ShortQuadRecord)((WrapperRecord)service.userProps).child.child;
					l = rect.second / 576.0;
					t = rect.first / 576.0;
					r = rect.third / 576.0;
					b = rect.fourth / 576.0;
				} else if (((WrapperRecord)service.userProps).child.child instanceof GradientNode) {
					GradientNode rect = (GradientNode)((WrapperRecord)service.userProps).child.child;
					l = rect.left / 576.0;
					t = rect.top / 576.0;
					r = rect.right / 576.0;
					b = rect.bottom / 576.0;
				}
			}
			width = r-l;
			height = b-t;
			MutableString geo = null;
			switch (type)
	        {
	        case msosptRectangle:
	        case msosptTextBox:
	        case msosptRoundRectangle:
	            switch (type)
	            {
	            case msosptRectangle:
	            case msosptTextBox:
	            	geo = new MutableString("rect");
	                break;
	            case msosptRoundRectangle:
	            	geo = new MutableString("roundRect");
	                break;
	            default:
	                break;
	            }
	            cov.shape = con != null
	                ? con.createRect(geo, l, t, r, b)
	                : cov.factory.createRect(geo, l, t, r, b);
	            if(type == ShapeTypes.ShapeType.msosptRoundRectangle) {
	            	((RoundRect)cov.shape).setRounding(true, 0.1);
	            }
	            ((RoundRect)cov.shape).setRounded(type == ShapeTypes.ShapeType.msosptTextBox);
	            break;
			case msosptBentConnector2:
			case msosptBentConnector3:
			case msosptBentConnector4:
			case msosptBentConnector5:
				TextEnums.ConnectorType lxtype = TextEnums.ConnectorType._ct_straight;

				switch(type) {
				case msosptBentConnector2:
					lxtype = TextEnums.ConnectorType._ct_bent_2;
					break;
				case msosptBentConnector3:
					lxtype = TextEnums.ConnectorType._ct_bent_3;
					break;
				case msosptBentConnector4:
					lxtype = TextEnums.ConnectorType._ct_bent_4;
					break;
				case msosptBentConnector5:
					lxtype = TextEnums.ConnectorType._ct_bent_5;
					break;
				default:
					break;
				}
				cov.shape = con != null 
				    ? con.createConnector(lxtype, l, t, r, b)
				    : cov.factory.createConnector(lxtype, l, t, r, b);
				if(type == ShapeTypes.ShapeType.msosptBentConnector3) {
					((LineShape)cov.shape).setAdjustment(0.5);
				}
				break;
				
			case msosptCurvedConnector2:
			case msosptCurvedConnector3:
			case msosptCurvedConnector4:
			case msosptCurvedConnector5:
				TextEnums.ConnectorType clxtype = TextEnums.ConnectorType._ct_straight;
				switch(type) {
				case msosptCurvedConnector2:
					clxtype = TextEnums.ConnectorType._ct_curved_2;
					break;
				case msosptCurvedConnector3:
					clxtype = TextEnums.ConnectorType._ct_curved_3;
					break;
				case msosptCurvedConnector4:
					clxtype = TextEnums.ConnectorType._ct_curved_4;
					break;
				case msosptCurvedConnector5:
					clxtype = TextEnums.ConnectorType._ct_curved_5;
					break;
				default:
					break;
				}
				cov.shape = con != null 
				    ? con.createConnector(clxtype, l, t, r, b)
				    : cov.factory.createConnector(clxtype, l, t, r, b);
				break;
	            
			case msosptPictureFrame:
	            cov.shape = con != null
                    ? con.createPicture(l, t, width, height)
                    : new PictureShape2(null, new MutableString("rect"));
                break;

	    	case msosptEllipse:
	    		cov.shape = con != null ? con.createEllipse(l, t, r, b): cov.factory.createEllipse(l, t, r, b);
	    		break;

	        case msosptIsocelesTriangle:
	        	cov.shape = con != null 
	        	    ? con.createTriangle(new MutableString("triangle"), l, t, r, b)
	        	    : cov.factory.createTriangle(l, t, r, b);
	        	break;

	        case msosptRightTriangle:
	        	cov.shape = con != null 
	        	    ? con.createRightTriangle(l, t, r, b, true)
	        	    : cov.factory.createRightTriangle(l, t, r, b, true);
	        	((Triangle)cov.shape).setRightAngled(true);
	        	break;

	        case msosptLine:
	        case msosptStraightConnector1:
	        	TextEnums.ConnectorType lineType;
	        	if (type == ShapeTypes.ShapeType.msosptStraightConnector1) {
	        		lineType = TextEnums.ConnectorType._ct_connector_1;
	        	} else {
	        		lineType = TextEnums.ConnectorType._ct_straight;
	        	}
	        	cov.shape = con != null 
				    ? con.createConnector(lineType, l, t, r, b)
				    : cov.factory.createConnector(lineType, l, t, r, b);
	        	break;

	        case msosptDiamond:
	        	geo = new MutableString("diamond");
	        	cov.shape = con != null 
	                ? con.createPolygon(geo, l, t, r, b, 4)
	                : cov.factory.createPolygon(geo, l, t, r, b, 4);
	        	break;
	        case msosptPentagon:
	        	geo = new MutableString("pentagon");
	        	cov.shape = con != null 
	                ? con.createPolygon(geo, l, t, r, b, 5)
	                : cov.factory.createPolygon(geo, l, t, r, b, 5);
	        	break;
	        case msosptHexagon:
	        	geo = new MutableString("hexagon");
	        	cov.shape = con != null 
	                ? con.createPolygon(geo, l, t, r, b, 6)
	                : cov.factory.createPolygon(geo, l, t, r, b, 6);
	        	break;
	        case msosptOctagon:
	        	geo = new MutableString("octagon");
	        	cov.shape = con != null 
	                ? con.createPolygon(geo, l, t, r, b, 8)
	                : cov.factory.createPolygon(geo, l, t, r, b, 8);
	        	break;

	        case msosptArrow:
	        case msosptThickArrow:
	        case msosptLeftArrow:
	        case msosptDownArrow:
	        case msosptUpArrow:
	        case msosptLeftRightArrow:
	        case msosptUpDownArrow:
	        case msosptQuadArrow:
	        case msosptLeftUpArrow:
	        case msosptBentUpArrow:
	        case msosptBentArrow:
	        case msosptStripedRightArrow:
	        case msosptNotchedRightArrow:
	        case msosptCircularArrow:
	        case msosptNotchedCircularArrow:
	        case msosptUturnArrow:
	        case msosptCurvedRightArrow:
	        case msosptCurvedLeftArrow:
	        case msosptCurvedUpArrow:
	        case msosptCurvedDownArrow:
	        case msosptLeftRightUpArrow:
	        case msosptHomePlate:
	        case msosptCallout1:
	        case msosptCallout2:
	        case msosptCallout3:
	        case msosptAccentCallout1:
	        case msosptAccentCallout2:
	        case msosptAccentCallout3:
	        case msosptAccentBorderCallout1:
	        case msosptAccentBorderCallout2:
	        case msosptAccentBorderCallout3:
	        case msosptRibbon:
	        case msosptRibbon2:
	        case msosptChevron:
	        case msosptWedgeRectCallout:
	        case msosptWedgeRRectCallout:
	        case msosptIrregularSeal1:
	        case msosptIrregularSeal2:
	        case msosptLightningBolt:
	        case msosptLeftArrowCallout:
	        case msosptRightArrowCallout:
	        case msosptUpArrowCallout:
	        case msosptDownArrowCallout:
	        case msosptLeftRightArrowCallout:
	        case msosptUpDownArrowCallout:
	        case msosptQuadArrowCallout:
	        case msosptBevel:
	        case msosptSmileyFace:
	        case msosptCloudCallout:
	        case msosptFlowChartProcess:
	        case msosptFlowChartDecision:
	        case msosptFlowChartInputOutput:
	        case msosptFlowChartPredefinedProcess:
	        case msosptFlowChartInternalStorage:
	        case msosptFlowChartDocument:
	        case msosptFlowChartMultidocument:
	        case msosptFlowChartTerminator:
	        case msosptFlowChartPreparation:
	        case msosptFlowChartManualInput:
	        case msosptFlowChartManualOperation:
	        case msosptFlowChartConnector:
	        case msosptFlowChartPunchedCard:
	        case msosptFlowChartPunchedTape:
	        case msosptFlowChartSummingJunction:
	        case msosptFlowChartOr:
	        case msosptFlowChartCollate:
	        case msosptFlowChartSort:
	        case msosptFlowChartExtract:
	        case msosptFlowChartMerge:
	        case msosptFlowChartOfflineStorage:
	        case msosptFlowChartOnlineStorage:
	        case msosptFlowChartMagneticTape:
	        case msosptFlowChartMagneticDisk:
	        case msosptFlowChartMagneticDrum:
	        case msosptFlowChartDisplay:
	        case msosptFlowChartDelay:
	        case msosptSun:
	        case msosptMoon:
	        case msosptBracketPair:
	        case msosptBracePair:
	        case msosptSeal4:
	        case msosptActionButtonBlank:
	        case msosptActionButtonHome:
	        case msosptActionButtonHelp:
	        case msosptActionButtonInformation:
	        case msosptActionButtonForwardNext:
	        case msosptActionButtonBackPrevious:
	        case msosptActionButtonEnd:
	        case msosptActionButtonBeginning:
	        case msosptActionButtonReturn:
	        case msosptActionButtonDocument:
	        case msosptActionButtonSound:
	        case msosptActionButtonMovie:
	        case msosptNotPrimitive:
	        case msosptParallelogram:
	        case msosptTrapezoid:
	        case msosptPlus:
	        case msosptStar:
	        case msosptCube:
	        case msosptBalloon:
	        case msosptSeal:
	        case msosptArc:
	        case msosptPlaque:
	        case msosptCan:
	        case msosptDonut:
	        case msosptTextSimple:
	        case msosptTextOctagon:
	        case msosptTextHexagon:
	        case msosptTextCurve:
	        case msosptTextWave:
	        case msosptTextRing:
	        case msosptTextOnCurve:
	        case msosptTextOnRing:
	        case msosptBorderCallout1:
	        case msosptBorderCallout2:
	        case msosptBorderCallout3:
	        case msosptNoSmoking:
	        case msosptSeal8:
	        case msosptSeal16:
	        case msosptSeal32:
	        case msosptWedgeEllipseCallout:
	        case msosptWave:
	        case msosptFoldedCorner:
	        case msosptHeart:
	        case msosptLeftBracket:
	        case msosptRightBracket:
	        case msosptLeftBrace:
	        case msosptRightBrace:
	        case msosptSeal24:
	        case msosptBlockArc:
	        case msosptVerticalScroll:
	        case msosptHorizontalScroll:
	        case msosptEllipseRibbon:
	        case msosptEllipseRibbon2:
	        case msosptTextPlainText:
	        case msosptTextStop:
	        case msosptTextTriangle:
	        case msosptTextTriangleInverted:
	        case msosptTextChevron:
	        case msosptTextChevronInverted:
	        case msosptTextRingInside:
	        case msosptTextRingOutside:
	        case msosptTextArchUpCurve:
	        case msosptTextArchDownCurve:
	        case msosptTextCircleCurve:
	        case msosptTextButtonCurve:
	        case msosptTextArchUpPour:
	        case msosptTextArchDownPour:
	        case msosptTextCirclePour:
	        case msosptTextButtonPour:
	        case msosptTextCurveUp:
	        case msosptTextCurveDown:
	        case msosptTextCascadeUp:
	        case msosptTextCascadeDown:
	        case msosptTextWave1:
	        case msosptTextWave2:
	        case msosptTextWave3:
	        case msosptTextWave4:
	        case msosptTextInflate:
	        case msosptTextDeflate:
	        case msosptTextInflateBottom:
	        case msosptTextDeflateBottom:
	        case msosptTextInflateTop:
	        case msosptTextDeflateTop:
	        case msosptTextDeflateInflate:
	        case msosptTextDeflateInflateDeflate:
	        case msosptTextFadeRight:
	        case msosptTextFadeLeft:
	        case msosptTextFadeUp:
	        case msosptTextFadeDown:
	        case msosptTextSlantUp:
	        case msosptTextSlantDown:
	        case msosptTextCanUp:
	        case msosptTextCanDown:
	        case msosptFlowChartAlternateProcess:
	        case msosptFlowChartOffpageConnector:
	        case msosptCallout90:
	        case msosptAccentCallout90:
	        case msosptBorderCallout90:
	        case msosptAccentBorderCallout90:
	        case msosptDoubleWave:
	        case msosptHostControl:
	        	geo = DrawingXmlUtil.presetShape(type.getCode());
	        	cov.shape = con != null 
	        	        ? con.createPresetShape(l, t, width, height, geo)
	        	        : cov.factory.createPresetShape(l, t, width, height, geo);
	        	break;

	        default:
	        	break;
	        }

			ShapeLayout2.clearCustomGeometry(cov.shape);
			if(service.properties != null) {			
	 			int id = service.properties.value;
	 			cov.shapeRegistry.register(id, cov.shape);
	 			
	 		    cov.shape.setFlipHorizontal(service.properties.flagSeven);
	 		    cov.shape.setFlipVertical(service.properties.flagEight);
			}
			cov.shape.overlay = service;
			
			cov.depth = 0;
			cov.setFlags(service.fillFlags);
			
			service.attachTo(cov);
		}
		
	}


	@Override
	public void visitAfter(BaseValue obj) {
		 if(obj instanceof ShapeGroup3) {			 
			 ((NotesShapeAdapter)owner).endGroup();
		 } else if (obj instanceof ShapeOptions) {

			 DiagramShape2 shape = ((NotesShapeAdapter)owner).getShape();
			 if(shape != null) {				 
				 shape.effectOptions = (ShapeOptions)obj;
			 }
				
		 } else if(obj instanceof TextBody3) {
				convertTextBody((TextBody3)obj);			
		 }
		super.visitAfter(obj);
	}
	@Override
	public void onReset() {
		
	}

	
}
