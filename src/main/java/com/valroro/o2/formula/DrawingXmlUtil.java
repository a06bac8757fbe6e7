package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.Element;

/**
 * Writes VML shape type definitions for drawing XML, and converts twips and
 * sizes into the values those definitions use.
 */
public class DrawingXmlUtil extends BaseValue {

    private static final String ATTR_ID = "id";
    private static final String ATTR_COORDSIZE = "coordsize";
    private static final String ATTR_ARROWOK = "arrowok";
    private static final String ATTR_GRADIENTSHAPEOK = "gradientshapeok";
    private static final String ATTR_JOINSTYLE = "joinstyle";
    private static final String ATTR_PATH = "path";
    private static final String ATTR_SPT = "o:spt";
    private static final String ATTR_CONNECTLOCS = "o:connectlocs";
    private static final String ATTR_CONNECTTYPE = "o:connecttype";
    private static final String ATTR_CONNECTANGLES = "o:connectangles";
    private static final String ATTR_TEXTBOXRECT = "textboxrect";
    private static final String ATTR_EXTRUSIONOK = "o:extrusionok";
    private static final String ATTR_FILLCOLOR = "fillcolor";
    private static final String ATTR_STROKECOLOR = "strokecolor";
    private static final String ATTR_STROKEWEIGHT = "strokeweight";

    private static final String VALUE_T = "t";
    private static final String VALUE_F = "f";
    private static final String VALUE_MITER = "miter";

    private static final String ELEMENT_SHAPETYPE = "v:shapetype";
    private static final String ELEMENT_SHAPE = "v:shape";
    private static final String ELEMENT_PATH = "v:path";
    private static final String ELEMENT_STROKE = "v:stroke";

    /**
     * Writes the v:shapetype with o:spt 118.
     *
     * @param parent Element to write to
     * @param id Shape ID
     */
    public static void writeTrapezoidShapeType(final Element parent,
            final MutableString id) {

        Element shapetype = parent.addChild(ELEMENT_SHAPETYPE, false);
        shapetype.addAttribute(ATTR_ID, id);
        // The path, connection points and text box below all use this 21600 coordinate space, as
        // every shape type here does. Changing it means rescaling all of them.
        shapetype.addAttribute(ATTR_COORDSIZE, new MutableString("21600,21600"));
        shapetype.addAttribute(ATTR_SPT, new MutableString("118"));
        shapetype.addAttribute(ATTR_PATH, new MutableString(
                "m,4292l21600,r,21600l,21600xe"));
        shapetype.addChildAttribute(ELEMENT_STROKE, ATTR_JOINSTYLE,
                new MutableString(VALUE_MITER));
        Element path = shapetype.addChild(ELEMENT_PATH, false);
        // "t" and "f" are the VML true and false values.
        path.addAttribute(ATTR_GRADIENTSHAPEOK, new MutableString(VALUE_T));
        path.addAttribute(ATTR_CONNECTTYPE, new MutableString("custom"));
        path.addAttribute(ATTR_CONNECTLOCS, new MutableString(
                "10800,2146;0,10800;10800,21600;21600,10800"));
        path.addAttribute(ATTR_TEXTBOXRECT, new MutableString(
                "0,4291,21600,21600"));
    }

    /**
     * Writes the v:shapetype with o:spt 122.
     *
     * @param parent Element to write to
     * @param id Shape ID
     */
    public static void writeDocumentShapeType(final Element parent,
            final MutableString id) {

        Element shapetype = parent.addChild(ELEMENT_SHAPETYPE, false);
        shapetype.addAttribute(ATTR_ID, id);
        shapetype.addAttribute(ATTR_COORDSIZE, new MutableString("21600,21600"));
        shapetype.addAttribute(ATTR_SPT, new MutableString("122"));
        shapetype.addAttribute(
                ATTR_PATH,
                new MutableString(
                        "m21597,19450v-225,-558,-750,-1073,-1650,-1545c18897,17605,17585,17347,16197,17260v-1500,87,-2700,345,-3787,645c11472,18377,10910,18892,10800,19450v-188,515,-750,1075,-1613,1460c8100,21210,6825,21425,5400,21597,3937,21425,2700,21210,1612,20910,675,20525,150,19965,,19450l,2147v150,558,675,1073,1612,1460c2700,3950,3937,4165,5400,4337,6825,4165,8100,3950,9187,3607v863,-387,1425,-902,1613,-1460c10910,1632,11472,1072,12410,600,13497,300,14697,85,16197,v1388,85,2700,300,3750,600c20847,1072,21372,1632,21597,2147xe"));
        shapetype.addChildAttribute(ELEMENT_STROKE, ATTR_JOINSTYLE,
                new MutableString(VALUE_MITER));
        Element path = shapetype.addChild(ELEMENT_PATH, false);
        path.addAttribute(ATTR_CONNECTTYPE, new MutableString("custom"));
        // The y values 2147 and 19450 are where the path's curved top and bottom edges meet the
        // sides.
        path.addAttribute(ATTR_CONNECTLOCS, new MutableString(
                "10800,2147;0,10800;10800,19450;21600,10800"));
        // 4337 is the lowest point of the wavy top edge and 17260 the highest point of the wavy
        // bottom edge, so text stays inside both curves.
        path.addAttribute(ATTR_TEXTBOXRECT, new MutableString(
                "0,4337,21600,17260"));
    }

    /**
     * Writes the v:shapetype with o:spt 132.
     *
     * @param parent Element to write to
     * @param id Shape ID
     */
    public static void writeCanShapeType(final Element parent,
            final MutableString id) {

        Element shapetype = parent.addChild(ELEMENT_SHAPETYPE, false);
        shapetype.addAttribute(ATTR_ID, id);
        shapetype.addAttribute(ATTR_COORDSIZE, new MutableString("21600,21600"));
        shapetype.addAttribute(ATTR_SPT, new MutableString("132"));
        // The second subpath, marked nf, is drawn without fill. It is the front curve of the top
        // ellipse, which spans 0 to 6782 (twice 3391).
        shapetype.addAttribute(
                ATTR_PATH,
                new MutableString(
                        "m10800,qx,3391l,18209qy10800,21600,21600,18209l21600,3391qy10800,xem,3391nfqy10800,6782,21600,3391e"));
        Element path = shapetype.addChild(ELEMENT_PATH, false);
        path.addAttribute(ATTR_EXTRUSIONOK, new MutableString(VALUE_F));
        path.addAttribute(ATTR_GRADIENTSHAPEOK, new MutableString(VALUE_T));
        path.addAttribute(ATTR_CONNECTTYPE, new MutableString("custom"));
        path.addAttribute(ATTR_CONNECTLOCS, new MutableString(
                "10800,6782;10800,0;0,10800;10800,21600;21600,10800"));
        // One angle per connection location; there are five of each, so both lists change
        // together.
        path.addAttribute(ATTR_CONNECTANGLES, new MutableString(
                "270,270,180,90,0"));
        // Text starts at 6782, the lower edge of the top ellipse, and ends at 18209, where the
        // bottom curve begins.
        path.addAttribute(ATTR_TEXTBOXRECT, new MutableString(
                "0,6782,21600,18209"));
    }

    /**
     * Writes the v:shapetype with o:spt 134.
     *
     * @param parent Element to write to
     * @param id Shape ID
     */
    public static void writeBevelShapeType(final Element parent,
            final MutableString id) {

        Element shapetype = parent.addChild(ELEMENT_SHAPETYPE, false);
        shapetype.addAttribute(ATTR_ID, id);
        shapetype.addAttribute(ATTR_COORDSIZE, new MutableString("21600,21600"));
        shapetype.addAttribute(ATTR_SPT, new MutableString("134"));
        shapetype.addAttribute(
                ATTR_PATH,
                new MutableString(
                        "m17955,v862,282,1877,1410,2477,3045c21035,5357,21372,7895,21597,10827v-225,2763,-562,5300,-1165,7613c19832,20132,18817,21260,17955,21597r-14388,l,10827,3567,xe"));
        shapetype.addChildAttribute(ELEMENT_STROKE, ATTR_JOINSTYLE,
                new MutableString(VALUE_MITER));
        Element path = shapetype.addChild(ELEMENT_PATH, false);
        path.addAttribute(ATTR_CONNECTTYPE, new MutableString("rect"));
        // Matches the x values 3567 and 17955 where the path's straight top and bottom edges end.
        path.addAttribute(ATTR_TEXTBOXRECT, new MutableString(
                "3567,0,17955,21600"));
    }

    /**
     * Writes the v:shapetype with o:spt 135.
     *
     * @param parent Element to write to
     * @param id Shape ID
     */
    public static void writeFrameShapeType(final Element parent,
            final MutableString id) {

        Element shapetype = parent.addChild(ELEMENT_SHAPETYPE, false);
        shapetype.addAttribute(ATTR_ID, id);
        shapetype.addAttribute(ATTR_COORDSIZE, new MutableString("21600,21600"));
        shapetype.addAttribute(ATTR_SPT, new MutableString("135"));
        shapetype.addAttribute(ATTR_PATH, new MutableString(
                "m10800,qx21600,10800,10800,21600l,21600,,xe"));
        shapetype.addChildAttribute(ELEMENT_STROKE, ATTR_JOINSTYLE,
                new MutableString(VALUE_MITER));
        Element path = shapetype.addChild(ELEMENT_PATH, false);
        path.addAttribute(ATTR_GRADIENTSHAPEOK, new MutableString(VALUE_T));
        path.addAttribute(ATTR_CONNECTTYPE, new MutableString("rect"));
        // 18437 is the same inscribed-square bound used by the arc shape type, 10800 + 10800/√2
        // rounded.
        path.addAttribute(ATTR_TEXTBOXRECT, new MutableString(
                "0,3163,18437,18437"));
    }

    /**
     * Writes the v:shapetype with o:spt 131.
     *
     * @param parent Element to write to
     * @param id Shape ID
     */
    public static void writeArcShapeType(final Element parent,
            final MutableString id) {

        Element shapetype = parent.addChild(ELEMENT_SHAPETYPE, false);
        shapetype.addAttribute(ATTR_ID, id);
        shapetype.addAttribute(ATTR_COORDSIZE, new MutableString("21600,21600"));
        shapetype.addAttribute(ATTR_SPT, new MutableString("131"));
        shapetype.addAttribute(ATTR_PATH, new MutableString(
                "ar,,21600,21600,18685,18165,10677,21597l20990,21597r,-3432xe"));
        shapetype.addChildAttribute(ELEMENT_STROKE, ATTR_JOINSTYLE,
                new MutableString(VALUE_MITER));
        Element path = shapetype.addChild(ELEMENT_PATH, false);
        path.addAttribute(ATTR_CONNECTTYPE, new MutableString("rect"));
        // 3163 and 18437 are 10800 ∓ 10800/√2 (10800/1.4142 ≈ 7637), the corners of the square
        // inscribed in the 21600 circle, so text stays inside the round part.
        path.addAttribute(ATTR_TEXTBOXRECT, new MutableString(
                "3163,3163,18437,18437"));
    }

    /**
     * Writes the v:shapetype with o:spt 130.
     *
     * @param parent Element to write to
     * @param id Shape ID
     */
    public static void writeScrollShapeType(final Element parent,
            final MutableString id) {

        Element shapetype = parent.addChild(ELEMENT_SHAPETYPE, false);
        shapetype.addAttribute(ATTR_ID, id);
        shapetype.addAttribute(ATTR_COORDSIZE, new MutableString("21600,21600"));
        shapetype.addAttribute(ATTR_SPT, new MutableString("130"));
        shapetype.addAttribute(
                ATTR_PATH,
                new MutableString(
                        "m3600,21597c2662,21202,1837,20075,1087,18440,487,16240,75,13590,,10770,75,8007,487,5412,1087,3045,1837,1465,2662,337,3600,l21597,v-937,337,-1687,1465,-2512,3045c18485,5412,18072,8007,17997,10770v75,2820,488,5470,1088,7670c19910,20075,20660,21202,21597,21597xe"));
        shapetype.addChildAttribute(ELEMENT_STROKE, ATTR_JOINSTYLE,
                new MutableString(VALUE_MITER));
        Element path = shapetype.addChild(ELEMENT_PATH, false);
        path.addAttribute(ATTR_GRADIENTSHAPEOK, new MutableString(VALUE_T));
        path.addAttribute(ATTR_CONNECTTYPE, new MutableString("custom"));
        path.addAttribute(ATTR_CONNECTLOCS, new MutableString(
                "10800,0;0,10800;10800,21600;17997,10800"));
        // 3600 and 17997 are where the path's left and right curls end, so text sits between them.
        path.addAttribute(ATTR_TEXTBOXRECT, new MutableString(
                "3600,0,17997,21600"));
    }

    /**
     * Writes the parallelogram v:shapetype (o:spt 111).
     *
     * @param parent Element to write to
     * @param id Shape ID
     */
    public static void writeParallelogramShapeType(final Element parent,
            final MutableString id) {

        Element shapetype = parent.addChild(ELEMENT_SHAPETYPE, false);
        shapetype.addAttribute(ATTR_ID, id);
        shapetype.addAttribute(ATTR_COORDSIZE, new MutableString("21600,21600"));
        shapetype.addAttribute(ATTR_SPT, new MutableString("111"));
        shapetype.addAttribute(ATTR_PATH, new MutableString(
                "m4321,l21600,,17204,21600,,21600xe"));
        shapetype.addChildAttribute(ELEMENT_STROKE, ATTR_JOINSTYLE,
                new MutableString(VALUE_MITER));
        Element path = shapetype.addChild(ELEMENT_PATH, false);
        path.addAttribute(ATTR_GRADIENTSHAPEOK, new MutableString(VALUE_T));
        path.addAttribute(ATTR_CONNECTTYPE, new MutableString("custom"));
        // Besides the two box centres, each point is an edge midpoint. 12961 is (4321+21600)/2
        // rounded up, 2161 is half of 4321, 8602 is 17204/2 and 19402 is (21600+17204)/2. Moving a
        // corner in the path means recomputing these.
        path.addAttribute(ATTR_CONNECTLOCS, new MutableString(
                "12961,0;10800,0;2161,10800;8602,21600;10800,21600;19402,10800"));
        path.addAttribute(ATTR_TEXTBOXRECT, new MutableString(
                "4321,0,17204,21600"));
    }

    /**
     * Writes the v:shapetype with o:spt 121.
     *
     * @param parent Element to write to
     * @param id Shape ID
     */
    public static void writeCornerShapeType(final Element parent,
            final MutableString id) {

        Element shapetype = parent.addChild(ELEMENT_SHAPETYPE, false);
        shapetype.addAttribute(ATTR_ID, id);
        shapetype.addAttribute(ATTR_COORDSIZE, new MutableString("21600,21600"));
        shapetype.addAttribute(ATTR_SPT, new MutableString("121"));
        shapetype.addAttribute(ATTR_PATH, new MutableString(
                "m4321,l21600,r,21600l,21600,,4338xe"));
        shapetype.addChildAttribute(ELEMENT_STROKE, ATTR_JOINSTYLE,
                new MutableString(VALUE_MITER));
        Element path = shapetype.addChild(ELEMENT_PATH, false);
        path.addAttribute(ATTR_GRADIENTSHAPEOK, new MutableString(VALUE_T));
        path.addAttribute(ATTR_CONNECTTYPE, new MutableString("rect"));
        path.addAttribute(ATTR_TEXTBOXRECT, new MutableString(
                "0,4321,21600,21600"));
    }

    /**
     * Writes the rectangle v:shapetype (o:spt 109).
     *
     * @param parent Element to write to
     * @param id Shape ID
     */
    public static void writeRectangleShapeType(final Element parent,
            final MutableString id) {

        Element shapetype = parent.addChild(ELEMENT_SHAPETYPE, false);
        shapetype.addAttribute(ATTR_ID, id);
        shapetype.addAttribute(ATTR_COORDSIZE, new MutableString("21600,21600"));
        shapetype.addAttribute(ATTR_SPT, new MutableString("109"));
        shapetype.addAttribute(ATTR_PATH, new MutableString(
                "m,l,21600r21600,l21600,xe"));
        shapetype.addChildAttribute(ELEMENT_STROKE, ATTR_JOINSTYLE,
                new MutableString(VALUE_MITER));
        Element path = shapetype.addChild(ELEMENT_PATH, false);
        path.addAttribute(ATTR_GRADIENTSHAPEOK, new MutableString(VALUE_T));
        path.addAttribute(ATTR_CONNECTTYPE, new MutableString("rect"));
    }

    /**
     * Writes the five-cornered v:shapetype with o:spt 177.
     *
     * @param parent Element to write to
     * @param id Shape ID
     */
    public static void writePentagonShapeType(final Element parent,
            final MutableString id) {

        Element shapetype = parent.addChild(ELEMENT_SHAPETYPE, false);
        shapetype.addAttribute(ATTR_ID, id);
        shapetype.addAttribute(ATTR_COORDSIZE, new MutableString("21600,21600"));
        shapetype.addAttribute(ATTR_SPT, new MutableString("177"));
        shapetype.addAttribute(ATTR_PATH, new MutableString(
                "m0,0l21600,,21600,17255,10800,21600,,17255xe"));
        shapetype.addChildAttribute(ELEMENT_STROKE, ATTR_JOINSTYLE,
                new MutableString(VALUE_MITER));
        Element path = shapetype.addChild(ELEMENT_PATH, false);
        path.addAttribute(ATTR_GRADIENTSHAPEOK, new MutableString(VALUE_T));
        path.addAttribute(ATTR_CONNECTTYPE, new MutableString("rect"));
        // 17255 is where the side edges end in the path, which keeps text out of the pointed
        // bottom.
        path.addAttribute(ATTR_TEXTBOXRECT, new MutableString(
                "0,0,21600,17255"));
    }

    /**
     * Writes a square frame drawing shape (v:shape) with fill and stroke.
     *
     * @param parent Element to write to
     * @param id Shape ID
     */
    public static void writeSquareFrameShape(final Element parent,
            final MutableString id) {

        Element shape = parent.addChild(ELEMENT_SHAPE, false);
        shape.addAttribute(ATTR_ID, id);
        // The path, the connection points and the inset below all use this 914400 unit space;
        // changing it means rescaling every coordinate.
        shape.addAttribute(ATTR_COORDSIZE, new MutableString("914400,914400"));
        // Two closed subpaths. The first is the outer 914400 square, and the second is an inner
        // square inset by 114300 on every side (914400 - 114300 = 800100). The inner square runs
        // the opposite way round, which leaves it as a hole and gives a border 114300 wide.
        shape.addAttribute(
                ATTR_PATH,
                new MutableString(
                        "m,l914400,r,914400l,914400,,"
                                + "xm114300,114300r,685800l800100,800100r,-685800l114300,114300xe"));
        shape.addAttribute(ATTR_FILLCOLOR, new MutableString("#1f4d78 [1604]"));
        shape.addAttribute(ATTR_STROKECOLOR, new MutableString("#1f4d78 [1604]"));
        shape.addAttribute(ATTR_STROKEWEIGHT, new MutableString("1pt"));
        shape.addChildAttribute(ELEMENT_STROKE, ATTR_JOINSTYLE,
                new MutableString(VALUE_MITER));
        Element path = shape.addChild(ELEMENT_PATH, false);
        path.addAttribute(ATTR_ARROWOK, new MutableString(VALUE_T));
        path.addAttribute(ATTR_CONNECTTYPE, new MutableString("custom"));
        // Traces both squares corner by corner, repeating each start point where its subpath
        // closes.
        path.addAttribute(ATTR_CONNECTLOCS, new MutableString(
                "0,0;914400,0;914400,914400;0,914400;0,0;"
                        + "114300,114300;114300,800100;800100,800100;800100,114300;114300,114300"));
        // One angle per connection location; the ten locations above need ten entries here, so the
        // two lists must change together.
        path.addAttribute(ATTR_CONNECTANGLES, new MutableString(
                "0,0,0,0,0,0,0,0,0,0"));
    }

    /**
     * Converts a value in twips to EMUs (English Metric Units). 1 twip = 635
     * EMU (1/20th of a point = 12700 EMU)
     *
     * @param twips Value in twips to convert
     * @return EMU equivalent
     */
    public static int twipsToEmu(final short twips) {
        // Converts twips to inches (/1440), then to centimetres (*2.54), then to EMU (360000 per
        // cm), which comes to 635 EMU per twip; 1440 twips gives 914400. The cast truncates toward
        // zero, so a product landing just under a whole number loses one EMU, and negative input
        // also rounds toward zero. The whole short range stays well inside int, at most about 20.8
        // million in magnitude.
        return (int) (twips * 1.0 / 1440.0 * 2.54 * 360000.0);
    }

    /**
     * Converts a size to the label "short" (below 0.3) or "long" (above 0.6),
     * used in the drawing XML.
     *
     * @param size Size to convert
     * @return Size label, or null for sizes from 0.3 to 0.6
     */
    public static MutableString toSizeLabel(final double size) {
        // Stays null unless a branch below runs, so sizes from 0.3 to 0.6 inclusive and NaN all
        // return null; callers must handle that.
        MutableString retval = null;
        // Strict comparison: exactly 0.3 is not "short".
        if (size < .3) {
            retval = new MutableString("short");
        } else if (size > .6) {
            retval = new MutableString("long");
        }
        return retval;
    }
}
