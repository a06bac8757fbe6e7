package com.valroro.o2.formula;

import com.valroro.o2.formula.LayoutEnums.HorizontalRelativeFrom;
import com.valroro.o2.formula.LayoutEnums.VerticalRelativeFrom;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.ShadingProperties;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.datetime.BlipKind;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Helpers that build border runs, font and numbering entries, bullet levels, styles and
 * positioned drawing XML.
 */
public class DrawingXmlUtil extends BaseValue
{

    public static Border buildRun(BaseValue lxHost,
                                  final BorderProperties rect)
    {
        // Build a Border run.
        final Border lxBordRun = new Border(lxHost);
        // The shading is filled before storeColor and released only after it is stored.
        lxBordRun.storeStyle(DrawingXmlUtil.getBorderStyle(rect.getValue()));
        final ShadingProperties lxShpr = new ShadingProperties();
        // Colors are parsed with 255 as the second argument; isAuto is evaluated separately on the
        // same color.
        lxShpr.setColor(AttributeUtil.parseColor(rect.getColor(), 255));
        lxShpr.setAuto(AttributeUtil.isAuto(rect.getColor()));
        lxBordRun.storeColor(lxShpr);
        lxBordRun.setShadow(rect.isShadow());
        lxBordRun.setSize(rect.isFrame(), 0.125d);
        lxBordRun.setSpace(rect.getSize(), 1.0d);
        if (lxShpr != null)
        {
            lxShpr.release();
        }
        return lxBordRun;
    }

    public static void addFontEntry(XmlDeclaration lxDecl,
                                    final MutableString lpName,
                                    final MutableString lpPanose,
                                    final MutableString lpCharset,
                                    final MutableString lpFamily,
                                    final MutableString lpPitch,
                                    final MutableString lpUsb0,
                                    final MutableString lpUsb1,
                                    final MutableString lpUsb2,
                                    final MutableString lpUsb3,
                                    final MutableString lpCsb0,
                                    final MutableString lpCsb1)
    {
        // The new w:font is appended as a child of the declaration's standaloneAttrs element.
        final Element lxFonts = lxDecl.standaloneAttrs;
        final Element lxElem = lxFonts.addChildAttribute("w:font", "w:name", lpName);
        lxElem.addChildAttribute("w:panose1", "w:val", lpPanose);
        lxElem.addChildAttribute("w:charset", "w:val", lpCharset);
        lxElem.addChildAttribute("w:family", "w:val", lpFamily);
        lxElem.addChildAttribute("w:pitch", "w:val", lpPitch);
        // The six signature values go on a single w:sig element in the order usb0 to usb3, then
        // csb0 and csb1.
        final Element lxSig = lxElem.addChild("w:sig", false);
        lxSig.addAttribute("w:usb0", lpUsb0);
        lxSig.addAttribute("w:usb1", lpUsb1);
        lxSig.addAttribute("w:usb2", lpUsb2);
        lxSig.addAttribute("w:usb3", lpUsb3);
        lxSig.addAttribute("w:csb0", lpCsb0);
        lxSig.addAttribute("w:csb1", lpCsb1);
    }

    public static void addNumbering(XmlDeclaration lxDecl,
                                    final MutableString lpAbstractId,
                                    final MutableString lpNumId,
                                    final MutableString lpNsid,
                                    final MutableString lpTmpl,
                                    final CellHolder abstractRef,
                                    final CellHolder numRef)
    {
        final Element lxNumbering = lxDecl.standaloneAttrs;
        // Only the first w:num counts as the insertion point.
        final Element lxExist = lxNumbering.getChild("w:num", 0);
        int iInsert = 0;
        if (lxExist != null)
        {
            iInsert = lxNumbering.indexOfChild(lxExist);
        }
        // The abstract definition goes in front of the first w:num, because WordprocessingML
        // requires every w:abstractNum before any w:num. If no w:num exists yet, index 0 puts it
        // first.
        final Element lxAbstract = lxNumbering.addChild("w:abstractNum", false, iInsert);
        lxAbstract.addAttribute("w:abstractNumId", lpAbstractId);
        lxAbstract.addChild("w:nsid", false).addAttribute("w:val", lpNsid);
        lxAbstract.addChild("w:multiLevelType", false).addAttribute("w:val", new MutableString("hybridMultilevel"));
        lxAbstract.addChild("w:tmpl", false).addAttribute("w:val", lpTmpl);
        // Nine levels, 0 to 8, each indented 720 further. The glyphs and fonts repeat every three
        // levels, and only level 0 is added without the tentative flag.
        DrawingXmlUtil.addBulletLevel(lxAbstract, 0, new MutableString("08090001"), false, '\uf0B7', 720, new MutableString("Symbol"), null);
        DrawingXmlUtil.addBulletLevel(lxAbstract, 1, new MutableString("08090003"), true, 'o', 1440, new MutableString("Courier New"), new MutableString("Courier New"));
        DrawingXmlUtil.addBulletLevel(lxAbstract, 2, new MutableString("08090005"), true, '\uf0B7', 2160, new MutableString("Wingdings"), null);
        DrawingXmlUtil.addBulletLevel(lxAbstract, 3, new MutableString("08090001"), true, '\uf0B7', 2880, new MutableString("Symbol"), null);
        DrawingXmlUtil.addBulletLevel(lxAbstract, 4, new MutableString("08090003"), true, 'o', 3600, new MutableString("Courier New"), new MutableString("Courier New"));
        DrawingXmlUtil.addBulletLevel(lxAbstract, 5, new MutableString("08090005"), true, '\uf0B7', 4320, new MutableString("Wingdings"), null);
        DrawingXmlUtil.addBulletLevel(lxAbstract, 6, new MutableString("08090001"), true, '\uf0B7', 5040, new MutableString("Symbol"), null);
        DrawingXmlUtil.addBulletLevel(lxAbstract, 7, new MutableString("08090003"), true, 'o', 5760, new MutableString("Courier New"), new MutableString("Courier New"));
        DrawingXmlUtil.addBulletLevel(lxAbstract, 8, new MutableString("08090005"), true, '\uf0B7', 6480, new MutableString("Wingdings"), null);

        // The w:num is appended at the end and points back to the abstract definition through
        // lpAbstractId.
        final Element lxNum = lxNumbering.addChild("w:num", false);
        lxNum.addAttribute("w:numId", lpNumId);
        lxNum.addChild("w:abstractNumId", false).addAttribute("w:val", lpAbstractId);

        // The output parameters.
        abstractRef.setCell(lxAbstract);
        numRef.setCell(lxNum);
    }

    public static void addNormalStyle(Element lxStyles)
    {
        // A paragraph style with the fixed id "Normal", marked as the default, with Helvetica for
        // ascii and hAnsi text.
        final Element lxStyle = lxStyles.addChild("w:style", false);
        lxStyle.addAttribute("w:type", new MutableString("paragraph"));
        lxStyle.addAttribute("w:default", ArchiveCodec.getConstantString(2));
        lxStyle.addAttribute("w:styleId", new MutableString("Normal"));
        final Element lxName = lxStyle.addChild("w:name", false);
        lxName.addAttribute("w:val", new MutableString("Normal"));
        lxStyle.addChild("w:qFormat", false);
        final Element lxRsid = lxStyle.addChild("w:rsid", false);
        lxRsid.addAttribute("w:val", new MutableString("0067633D"));
        final Element lxProps = lxStyle.addChild("w:rPr", false);
        final Element lxFonts = lxProps.addChild("w:rFonts", false);
        lxFonts.setAttribute("w:ascii", new MutableString("Helvetica"));
        lxFonts.setAttribute("w:hAnsi", new MutableString("Helvetica"));
    }

    public static void setHorizontalPercentPosition(Element lxDrawing,
                                                    double fPos,
                                                    final HorizontalRelativeFrom rel,
                                                    int type)
    {
        // Replaces the horizontal anchor with alternate content: a wp14 branch holding a
        // percentage offset, plus a fallback with an absolute page offset.
        int iInsert = Integer.MAX_VALUE;
        Element lxXAnc = lxDrawing.getChild("wp:positionH", 0);
        if (lxXAnc == null)
        {
            // An anchor already wrapped in alternate content is also looked up, so a later call
            // finds it too.
            lxXAnc = AttributeUtil.findAlternateChoice(lxDrawing, "wp:positionH");
        }
        if (lxXAnc != null)
        {
            // The index is read before removeChild, since the anchor can no longer be found once
            // removed; the replacement then takes the same position. With no old anchor, iInsert
            // stays Integer.MAX_VALUE.
            iInsert = lxDrawing.indexOfChild(lxXAnc);
            lxDrawing.removeChild(lxXAnc);
        }
        // The old anchor is replaced by alternate content at the same place.
        final CellHolder lxChoiceHolder = new CellHolder();
        final Element lxChoice = AttributeUtil.addAlternateContent(lxDrawing, iInsert, "wp:positionH", "wp14", lxChoiceHolder);
        final MutableString xr = DrawingXmlUtil.horizontalRelativeTo(rel);
        // When rel maps to null, the choice branch gets no relativeFrom attribute.
        if (xr != null)
        {
            lxChoice.setAttribute("relativeFrom", xr);
        }
        Element e = lxChoice.getOrAddChild("wp14:pctPosHOffset", true);
        MutableString h = AttributeUtil.toPercentValue(fPos);
        e.setValue(h);
        if (h != null)
        {
            h.release();
        }
        // The fallback branch is taken out of the holder and given an absolute offset from type,
        // which ignores fPos and rel.
        lxXAnc = (Element) lxChoiceHolder.detachCell();
        // The other branch gets an absolute offset relative to the page.
        e = lxXAnc.getOrAddChild("wp:posOffset", true);
        lxXAnc.setAttribute("relativeFrom", new MutableString("page"));
        final MutableString t = ArchiveCodec.fromRange(type, 0);
        e.setValue(t);
        if (t != null)
        {
            t.release();
        }
        if (lxChoiceHolder != null)
        {
            lxChoiceHolder.release();
        }
    }


    public static void setVerticalPercentPosition(Element lxDrawing,
                                                  double fPos,
                                                  final VerticalRelativeFrom rel,
                                                  int type)
    {
        // Replaces the vertical anchor with alternate content: a wp14 branch holding a percentage
        // offset, plus a fallback with an absolute page offset.
        int iInsert = Integer.MAX_VALUE;
        Element lxYAnc = lxDrawing.getChild("wp:positionV", 0);
        if (lxYAnc == null)
        {
            lxYAnc = AttributeUtil.findAlternateChoice(lxDrawing, "wp:positionV");
        }
        if (lxYAnc != null)
        {
            // The index is read before removeChild, since the anchor can no longer be found once
            // removed; the replacement then takes the same position. With no old anchor, iInsert
            // stays Integer.MAX_VALUE.
            iInsert = lxDrawing.indexOfChild(lxYAnc);
            lxDrawing.removeChild(lxYAnc);
        }

        // The old anchor is replaced by alternate content at the same place.
        final CellHolder lxChoiceHolder = new CellHolder();
        final Element lxChoice = AttributeUtil.addAlternateContent(lxDrawing, iInsert, "wp:positionV", "wp14", lxChoiceHolder);
        final MutableString xr = DrawingXmlUtil.verticalRelativeTo(rel);
        if (xr != null)
        {
            lxChoice.setAttribute("relativeFrom", xr);
        }

        Element e = lxChoice.getOrAddChild("wp14:pctPosVOffset", true);
        MutableString h = AttributeUtil.toPercentValue(fPos);
        e.setValue(h);
        if (h != null)
        {
            h.release();
        }

        // The fallback branch is taken out of the holder and given an absolute offset from type,
        // which ignores fPos and rel.
        lxYAnc = (Element) lxChoiceHolder.detachCell();
        // The other branch gets an absolute offset relative to the page.
        e = lxYAnc.getOrAddChild("wp:posOffset", true);
        lxYAnc.setAttribute("relativeFrom", new MutableString("page"));
        final MutableString t = ArchiveCodec.fromRange(type, 0);
        e.setValue(t);
        if (t != null)
        {
            t.release();
        }
        if (lxChoiceHolder != null)
        {
            lxChoiceHolder.release();
        }
    }

    public static void addNumberingLevel(Element lxAbstract,
                                         int ordinal)
    {
        final MutableString lpOrdinal = ArchiveCodec.fromRange(ordinal, 0);
        MutableString lpLevelId = null;
        // Formats cycle every three levels: 0, 3, 6 are decimal; 1, 4, 7 are lowerLetter; 2, 5, 8
        // are lowerRoman. A negative ordinal has a negative remainder in Java and falls into the
        // else branches.
        if (ordinal % 3 == 0)
        {
            lpLevelId = new MutableString("0809000F");
        }
        else if (ordinal % 3 == 1)
        {
            lpLevelId = new MutableString("08090019");
        }
        else
        {
            lpLevelId = new MutableString("0809001B");
        }

        final Element lxRow = lxAbstract.addChild("w:lvl", false);
        lxRow.addAttribute("w:ilvl", lpOrdinal);
        lxRow.addAttribute("w:tplc", lpLevelId);
        // Only levels above 0 are marked tentative.
        if (ordinal > 0)
        {
            lxRow.addAttribute("w:tentative", ArchiveCodec.getConstantString(2));
        }
        // Released only after both attributes that use it have been added.
        if (lpOrdinal != null)
        {
            lpOrdinal.release();
        }

        lxRow.addChild("w:start", false).addAttribute("w:val", ArchiveCodec.getConstantString(2));
        MutableString lpFormat = null;
        if (ordinal % 3 == 0)
        {
            lpFormat = new MutableString("decimal");
        }
        else if (ordinal % 3 == 1)
        {
            lpFormat = new MutableString("lowerLetter");
        }
        else
        {
            lpFormat = new MutableString("lowerRoman");
        }
        lxRow.addChild("w:numFmt", false).addAttribute("w:val", lpFormat);
        final Element lxText = lxRow.addChild("w:lvlText", false);
        // "%%" escapes to a literal percent sign, so ordinal 2 gives the level text "%3.".
        final MutableString lpFmt = new MutableString("%%%d.");
        MutableString lpText = ArchiveCodec.sliceValue(lpFmt, ordinal + 1);
        lxText.addAttribute("w:val", lpText);
        if (lpText != null)
        {
            lpText.release();
        }
        MutableString lpJustification = null;
        if (ordinal % 3 == 2)
        {
            lpJustification = new MutableString("right");
        }
        else
        {
            lpJustification = new MutableString("left");
        }
        lxRow.addChild("w:lvlJc", false).addAttribute("w:val", lpJustification);

        final Element lxProp = lxRow.addChild("w:pPr", false);
        final Element lxInd = lxProp.addChild("w:ind", false);

        // Each level indents 720 further, for example ordinal 2 gives 2160.
        final MutableString lpLeft = ArchiveCodec.fromRange((ordinal + 1) * 720, 0);
        lxInd.addAttribute("w:left", lpLeft);

        MutableString lpHanging = null;
        // Right-justified roman levels use a hanging indent of 180; the other levels use 360.
        if (ordinal % 3 == 2)
        {
            lpHanging = new MutableString("180");
        }
        else
        {
            lpHanging = new MutableString("360");
        }
        lxInd.addAttribute("w:hanging", lpHanging);
        if (lpLeft != null)
        {
            lpLeft.release();
        }
    }

    public static void addPositionAnchors(Element lxDrawing,
                                          int inX,
                                          int inY)
    {
        // X is measured from the column and Y from the paragraph.
        DrawingXmlUtil.setHorizontalOffset(lxDrawing, inX, HorizontalRelativeFrom._dhrt_column);
        DrawingXmlUtil.setVerticalOffset(lxDrawing, inY, VerticalRelativeFrom._dvrt_paragraph);
    }

    /**
     * Fills a drawing with its extent, document properties and picture graphic.
     */
    public static void addInlineDrawing(Element lxDrawing,
                                        int inIndex,
                                        final MutableString lpEmb,
                                        final BlipKind eType,
                                        int inWidth,
                                        int inHeight,
                                        int imgWidth,
                                        int imgHeight,
                                        boolean fWrap)
    {
        final boolean fPng = eType == BlipKind._it_png;
        final MutableString docId = ArchiveCodec.fromRange(inIndex, 0);
        // The display name counts from inIndex - 1 while the id uses inIndex; for example, inIndex
        // 3 gives id 3 and name "Picture 2".
        final MutableString name = ArchiveCodec.sliceValue(new MutableString("Picture %d"), inIndex - 1);
        MutableString descr = null;
        // Every kind other than PNG is labelled as a JPEG.
        if (fPng)
        {
            descr = new MutableString("Picture.png");
        }
        else
        {
            descr = new MutableString("Picture.jpg");
        }
        // cx and cy are the size shown in the document; imgCx and imgCy go into the picture's own
        // transform below.
        final MutableString cx = ArchiveCodec.fromRange(inWidth, 0);
        final MutableString cy = ArchiveCodec.fromRange(inHeight, 0);
        final MutableString imgCx = ArchiveCodec.fromRange(imgWidth, 0);
        final MutableString imgCy = ArchiveCodec.fromRange(imgHeight, 0);

        // Children are appended in the order the drawing schema requires: extent, effectExtent,
        // optional wrap, docPr, graphic frame properties, then graphic. A wrap element must stay
        // between effectExtent and docPr.
        final Element lxExt = lxDrawing.addChild("wp:extent", false);
        lxExt.addAttribute("cx", cx);
        lxExt.addAttribute("cy", cy);
        final Element lxEffExt = lxDrawing.addChild("wp:effectExtent", false);
        // 19050 EMU on the left is 1.5 pt at 12700 EMU per point.
        lxEffExt.addAttribute("l", new MutableString("19050"));
        lxEffExt.addAttribute("t", ArchiveCodec.getConstantString(1));
        lxEffExt.addAttribute("r", ArchiveCodec.getConstantString(1));
        lxEffExt.addAttribute("b", ArchiveCodec.getConstantString(1));
        if (fWrap)
        {
            final Element lxWrap = lxDrawing.addChild("wp:wrapSquare", false);
            lxWrap.addAttribute("wrapText", new MutableString("bothSides"));
        }
        final Element lxDocPr = lxDrawing.addChild("wp:docPr", false);
        lxDocPr.addAttribute("id", docId);
        lxDocPr.addAttribute("name", name);
        lxDocPr.addAttribute("descr", descr);

        final Element lxLocks = lxDrawing.addChild("wp:cNvGraphicFramePr", false).addChild("a:graphicFrameLocks", false);
        lxLocks.addAttribute("xmlns:a", new MutableString("http://schemas.openxmlformats.org/drawingml/2006/main"));
        lxLocks.addAttribute("noChangeAspect", ArchiveCodec.getConstantString(2));

        final Element lxGraphic = lxDrawing.addChild("a:graphic", false);
        lxGraphic.addAttribute("xmlns:a", new MutableString("http://schemas.openxmlformats.org/drawingml/2006/main"));

        final Element lxGraphicData = lxGraphic.addChild("a:graphicData", false);
        lxGraphicData.addAttribute("uri", new MutableString("http://schemas.openxmlformats.org/drawingml/2006/picture"));
        final Element lxPic = lxGraphicData.addChild("pic:pic", false);
        lxPic.addAttribute("xmlns:pic", new MutableString("http://schemas.openxmlformats.org/drawingml/2006/picture"));
        final Element lxNV = lxPic.addChild("pic:nvPicPr", false);
        final Element lxProp = lxNV.addChild("pic:cNvPr", false);
        lxProp.addAttribute("id", ArchiveCodec.getConstantString(1));
        if (fPng)
        {
            lxProp.addAttribute("name", name);
            lxProp.addAttribute("descr", descr);
        }
        else
        {
            lxProp.addAttribute("name", descr);
        }
        final Element lxLockPic = lxNV.addChild("pic:cNvPicPr", false);
        if (fPng)
        {
            final Element lxPicLocks = lxLockPic.addChild("a:picLocks", false);
            lxPicLocks.addAttribute("noChangeAspect", ArchiveCodec.getConstantString(2));
            lxPicLocks.addAttribute("noChangeArrowheads", ArchiveCodec.getConstantString(2));
        }
        final Element lxBlip = lxPic.addChild("pic:blipFill", false);
        final Element lxBlipInfo = lxBlip.addChild("a:blip", false);
        lxBlipInfo.addAttribute("r:embed", lpEmb);
        lxBlipInfo.addAttribute("cstate", new MutableString("print"));
        if (fPng)
        {
            lxBlip.addChild("a:srcRect", false);
        }
        lxBlip.addChild("a:stretch", false).addChild("a:fillRect", false);

        final Element lxXForm = lxPic.addChild("pic:spPr", false);
        if (fPng)
        {
            lxXForm.addAttribute("bwMode", new MutableString("auto"));
        }
        final Element lxXP = lxXForm.addChild("a:xfrm", false);
        final Element lxPoint = lxXP.addChild("a:off", false);
        lxPoint.addAttribute("x", ArchiveCodec.getConstantString(1));
        lxPoint.addAttribute("y", ArchiveCodec.getConstantString(1));
        final Element lxSize = lxXP.addChild("a:ext", false);
        lxSize.addAttribute("cx", imgCx);
        lxSize.addAttribute("cy", imgCy);

        final Element lxGeom = lxXForm.addChild("a:prstGeom", false);
        lxGeom.addAttribute("prst", new MutableString("rect"));
        lxGeom.addChild("a:avLst", false);

        if (fPng)
        {
            lxXForm.addChild("a:noFill", false);
        }
        // These strings are released only after their last use as attribute values above.
        if (docId != null)
        {
            docId.release();
        }
        if (name != null)
        {
            name.release();
        }
        if (cx != null)
        {
            cx.release();
        }
        if (cy != null)
        {
            cy.release();
        }
        if (imgCx != null)
        {
            imgCx.release();
        }
        if (imgCy != null)
        {
            imgCy.release();
        }
    }

    public static void addBulletLevel(Element lxAbstract,
                                      int ordinal,
                                      final MutableString lpLevelId,
                                      boolean fIndent,
                                      char c,
                                      int inLeft,
                                      final MutableString lpFontName,
                                      final MutableString lpFontCs)
    {
        final MutableString lpOrdinal = ArchiveCodec.fromRange(ordinal, 0);
        final Element lxRow = lxAbstract.addChild("w:lvl", false);
        lxRow.addAttribute("w:ilvl", lpOrdinal);
        lxRow.addAttribute("w:tplc", lpLevelId);

        // fIndent only decides whether the level is marked tentative; the indent itself comes from
        // inLeft.
        if (fIndent)
        {
            lxRow.addAttribute("w:tentative", ArchiveCodec.getConstantString(2));
        }
        if (lpOrdinal != null)
        {
            lpOrdinal.release();
        }

        lxRow.addChild("w:start", false).addAttribute("w:val", ArchiveCodec.getConstantString(2));
        lxRow.addChild("w:numFmt", false).addAttribute("w:val", new MutableString("bullet"));
        final Element lxText = lxRow.addChild("w:lvlText", false);
        final MutableString lpText = ArchiveCodec.fromChar(c);
        lxText.addAttribute("w:val", lpText);
        if (lpText != null)
        {
            lpText.release();
        }
        lxRow.addChild("w:lvlJc", false).addAttribute("w:val", new MutableString("left"));

        final Element lxProp = lxRow.addChild("w:pPr", false);
        final Element lxInd = lxProp.addChild("w:ind", false);
        final MutableString lpLeft = ArchiveCodec.fromRange(inLeft, 0);
        lxInd.addAttribute("w:left", lpLeft);
        // The hanging indent is fixed at 360 for every bullet level.
        final MutableString lpHanging = new MutableString("360");
        lxInd.addAttribute("w:hanging", lpHanging);
        if (lpLeft != null)
        {
            lpLeft.release();
        }

        // Add the run properties.
        final Element lxRun = lxRow.addChild("w:rPr", false);
        final Element lxFonts = lxRun.addChild("w:rFonts", false);
        lxFonts.addAttribute("w:ascii", lpFontName);
        lxFonts.addAttribute("w:hAnsi", lpFontName);
        // The complex-script font is written only when given; ascii and hAnsi always share
        // lpFontName.
        if (lpFontCs != null)
        {
            lxFonts.addAttribute("w:cs", lpFontCs);
        }
        lxFonts.addAttribute("w:hint", new MutableString("default"));
    }

    public static void setHorizontalOffset(Element lxDrawing,
                                           int inVal,
                                           final HorizontalRelativeFrom rel)
    {
        // Reuses the plain anchor, then one inside alternate content, and creates a new
        // wp:positionH only when neither exists.
        Element lxXAnc = lxDrawing.getChild("wp:positionH", 0);
        if (lxXAnc == null)
        {
            lxXAnc = AttributeUtil.findAlternateChoice(lxDrawing, "wp:positionH");
            if (lxXAnc == null)
            {
                lxXAnc = lxDrawing.addChild("wp:positionH", false);
            }
        }
        // When rel maps to null, an existing relativeFrom is left unchanged.
        final MutableString xr = DrawingXmlUtil.horizontalRelativeTo(rel);
        if (xr != null)
        {
            lxXAnc.setAttribute("relativeFrom", xr);
        }
        Element e = lxXAnc.getOrAddChild("wp:posOffset", true);
        final MutableString lpValue = ArchiveCodec.fromRange(inVal, 0);
        e.setValue(lpValue);
        if (lpValue != null)
        {
            lpValue.release();
        }
        // A position holds either wp:align or wp:posOffset, not both, so the alignment is dropped
        // once an absolute offset is written.
        lxXAnc.removeChild("wp:align");
    }

    public static void setVerticalOffset(Element lxDrawing,
                                         int inVal,
                                         final VerticalRelativeFrom rel)
    {
        // Reuses the plain anchor, then one inside alternate content, and creates a new
        // wp:positionV only when neither exists.
        Element lxYAnc = lxDrawing.getChild("wp:positionV", 0);
        if (lxYAnc == null)
        {
            lxYAnc = AttributeUtil.findAlternateChoice(lxDrawing, "wp:positionV");
            if (lxYAnc == null)
            {
                lxYAnc = lxDrawing.addChild("wp:positionV", false);
            }
        }
        final MutableString xr = DrawingXmlUtil.verticalRelativeTo(rel);
        if (xr != null)
        {
            lxYAnc.setAttribute("relativeFrom", xr);
        }
        Element e = lxYAnc.getOrAddChild("wp:posOffset", true);
        final MutableString lpValue = ArchiveCodec.fromRange(inVal, 0);
        e.setValue(lpValue);
        if (lpValue != null)
        {
            lpValue.release();
        }
        // A position holds either wp:align or wp:posOffset, not both, so the alignment is dropped
        // once an absolute offset is written.
        lxYAnc.removeChild("wp:align");
    }
}
