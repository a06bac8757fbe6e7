package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

// Writes VML shape type definitions and builds picture shapes for drawings.
public class DrawingXmlUtil extends BaseValue {

	// Appends a VML shapetype (o:spt 77) with its formulas, path and handles.
	public static void writeCornerShapeType2(Element rootElement, MutableString shapeTypeId) {
        Element shapetype = rootElement.addChild("v:shapetype", false);
        shapetype.addAttribute("id", shapeTypeId);
        shapetype.addAttribute("coordsize", new MutableString("21600,21600"));
        shapetype.addAttribute("o:spt", new MutableString("77"));
        // Holds the four adjust values #0..#3 in the 21600-unit coordsize.
        shapetype.addAttribute("adj", new MutableString("7200,5400,3600,8100"));
        // Formulas are referenced as @0..@7 by position, so adding, removing or reordering a v:f
        // entry shifts every @n used in path, connectlocs, textboxrect and the handle ranges.
        shapetype.addAttribute("path", new MutableString("m@0,l@0@3@2@3@2@1,,10800@2@4@2@5@0@5@0,21600,21600,21600,21600,xe"));

        shapetype.addChildWithAttribute("v:stroke", "joinstyle", new MutableString("miter"));

        Element formulas = shapetype.addChild("v:formulas", false);
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("val #0"));
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("val #1"));
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("val #2"));
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("val #3"));
        // With the default adj, @4 = 21600 − 5400 = 16200 and @5 = 21600 − 8100 = 13500.
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("sum 21600 0 #1"));
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("sum 21600 0 #3"));
        // "sum a b c" is a + b − c. With the default adj #0 = 7200, @6 = 28800 and @7 = 14400, the
        // x of the top connection point.
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("sum #0 21600 0"));
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("prod @6 1 2"));

        Element path = shapetype.addChild("v:path", false);
        path.addAttribute("o:connecttype", new MutableString("custom"));
        path.addAttribute("o:connectlocs", new MutableString("@7,0;0,10800;@7,21600;21600,10800"));
        path.addAttribute("o:connectangles", new MutableString("270,180,90,0"));
        path.addAttribute("textboxrect", new MutableString("@0,0,21600,21600"));

        Element handles = shapetype.addChild("v:handles", false);
        Element h = handles.addChild("v:h", false);
        h.addAttribute("position", new MutableString("#0,topLeft"));
        // The handle ranges tie the adjust values together. #0 stays between #2 and 21600, and #2
        // stays between 0 and #0. #1 stays between 0 and #3, and #3 stays between #1 and 10800.
        h.addAttribute("xrange", new MutableString("@2,21600"));
        h = handles.addChild("v:h", false);
        h.addAttribute("position", new MutableString("topLeft,#1"));
        h.addAttribute("yrange", new MutableString("0,@3"));
        h = handles.addChild("v:h", false);
        h.addAttribute("position", new MutableString("#2,#3"));
        h.addAttribute("xrange", new MutableString("0,@0"));
        h.addAttribute("yrange", new MutableString("@1,10800"));
    }

    // Maps a vertical alignment value to 2 for subscript, 1 for superscript and 0 otherwise.
    public static int getVertAlignCode(MutableString vert_align) {
        int flag = 0;
        // A null or empty value yields 0, the same as any value that is not recognised.
        if (!ArchiveCodec.isEmptyString(vert_align)) {
            if (ArchiveCodec.isEqualValue(vert_align, new MutableString("subscript")))
                flag = 2;
            else if (ArchiveCodec.isEqualValue(vert_align, new MutableString("superscript")))
                flag = 1;
        }
        return flag;
    }

    // Returns the first VML shape child, trying each shape kind in turn; null if none is present.
    public static Element findShapeElement(Element shapeElm) {
        // The order sets priority. The first v:shape wins over any rect, oval, line or group, and
        // only index 0 of each kind is checked.
        Element element1 = shapeElm.getChild("v:shape", 0);
        if (element1 == null) {
            element1 = shapeElm.getChild("v:rect", 0);
            if (element1 == null) {
                element1 = shapeElm.getChild("v:roundrect", 0);
                if (element1 == null) {
                    element1 = shapeElm.getChild("v:oval", 0);
                    if (element1 == null) {
                        element1 = shapeElm.getChild("v:line", 0);
                        if (element1 == null) {
                            element1 = shapeElm.getChild("v:group", 0);
                        }
                    }
                }
            }
        }

        return element1;
    }

    // Adds a w:pict holding a VML shapetype (o:spt 9) and the shape that uses it.
    public static Element createPictWithShapeType(Element elm_p, MutableString shapetypeid, MutableString shaped, boolean flipH, short rot, short width, short height, short shape_ext) {
        Element elInserted = elm_p.addChild("w:pict", false);
        Element shapeType = elInserted.addChild("v:shapetype", false);
        shapeType.addAttribute("id", shapetypeid);
        shapeType.addAttribute("coordsize", new MutableString("21600,21600"));

        shapeType.addAttribute("o:spt", new MutableString("9"));
        shapeType.addAttribute("adj", new MutableString("5400"));
        shapeType.addAttribute("path", new MutableString("m@0,l,10800@0,21600@1,21600,21600,10800@1,xe"));

        Element stroke = shapeType.addChild("v:stroke", false);
        stroke.addAttribute("joinstyle", new MutableString("miter"));

        Element formulas = shapeType.addChild("v:formulas", false);
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("val #0"));
        // @1 = 21600 − 5400 = 16200 with the default adj. The path uses @0 and @1 as its inset x
        // coordinates.
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("sum width 0 #0"));
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("sum height 0 #0"));
        // With adj 5400, @3 = 5400 × 2929 / 10000, just over 1581. @4 and @5 are width and height
        // minus that amount.
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("prod @0 2929 10000"));
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("sum width 0 @3"));
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("sum height 0 @3"));

        Element path = shapeType.addChild("v:path", false);
        path.addAttribute("gradientshapeok", new MutableString("t"));
        path.addAttribute("o:connecttype", new MutableString("rect"));
        path.addAttribute("textboxrect", new MutableString("1800,1800,19800,19800;3600,3600,18000,18000;6300,6300,15300,15300"));

        Element handles = shapeType.addChild("v:handles", false);
        Element h_elm = handles.addChild("v:h", false);
        h_elm.addAttribute("position", new MutableString("#0,topLeft"));
        h_elm.addAttribute("xrange", new MutableString("0,10800"));

        // The shape is added after the shapetype under the same w:pict and refers to it by
        // shapetypeid.
        addVmlShape(elInserted, shaped, shapetypeid, flipH, rot, width, height, shape_ext);

        return elInserted;
    }

    // Marks the document as modified, takes fresh shape ids from the editor and inserts the picture into the run.
    public static Element createShapeForModel(DocumentEditor doc_ed_p, Run run_p, boolean flipH, short rot, short width, short height, short shape_ext) {
        MutableString shaped;
        MutableString shapetypeid;
        // Sets the document's modified flag before any element is added.
        run_p.getDocument().setModified(true);
        shapetypeid = doc_ed_p.getShapeTypeId();
        shaped = doc_ed_p.getShapeId();
        Element elInserted = createOctagonPict(run_p.element, shapetypeid, shaped, flipH, rot, width, height, shape_ext);
        // The id strings are recycled once the picture is built, so the new elements must not rely
        // on these instances afterwards. Either id may be null.
        if (shapetypeid!= null)
        	shapetypeid.recycle();
        if (shaped != null)
            shaped.recycle();
        return elInserted;
    }

    // Appends a VML shapetype (o:spt 94) with its formulas, path and handle.
    public static void writeArcShapeType2(Element rootElement, MutableString shapeTypeId) {
        Element shapetype = rootElement.addChild("v:shapetype", false);
        shapetype.addAttribute("id", shapeTypeId);
        shapetype.addAttribute("coordsize", new MutableString("21600,21600"));
        shapetype.addAttribute("o:spt", new MutableString("94"));
        shapetype.addAttribute("adj", new MutableString("16200,5400"));
        shapetype.addAttribute("path", new MutableString("m@0,l@0@1,0@1@5,10800,0@2@0@2@0,21600,21600,10800xe"));

        shapetype.addChildWithAttribute("v:stroke", "joinstyle", new MutableString("miter"));

        Element formulas = shapetype.addChild("v:formulas", false);
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("val #0"));
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("val #1"));
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("sum height 0 #1"));
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("sum 10800 0 #1"));
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("sum width 0 #0"));
        // With adj 16200,5400: @3 = 5400, @4 = 5400 and @5 = 5400 × 5400 / 10800 = 2700. That
        // gives @6 = 18900 and @2 = 16200, so textboxrect is 2700,5400,18900,16200.
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("prod @4 @3 10800"));
        formulas.addChildWithAttribute("v:f", "eqn", new MutableString("sum width 0 @5"));

        Element path = shapetype.addChild("v:path", false);
        path.addAttribute("o:connecttype", new MutableString("custom"));
        path.addAttribute("o:connectlocs", new MutableString("@0,0;@5,10800;@0,21600;21600,10800"));
        path.addAttribute("o:connectangles", new MutableString("270,180,90,0"));
        path.addAttribute("textboxrect", new MutableString("@5,@1,@6,@2"));

        Element handles = shapetype.addChild("v:handles", false);
        Element h = handles.addChild("v:h", false);
        h.addAttribute("position", new MutableString("#0,#1"));
        h.addAttribute("xrange", new MutableString("0,21600"));
        h.addAttribute("yrange", new MutableString("0,10800"));
    }
}
