package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.Element;
import com.valroro.datetime.Constants.TextAnchor;
import com.valroro.text.ArrayValue;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.datetime.CellHolder;
import com.valroro.o2.formula.ShadingProperties;
import com.valroro.datetime.EntryIndex;
import com.valroro.text.TextBuilder;
import com.valroro.text.MutableDouble;
import com.valroro.text.NodeList;
import com.valroro.datetime.Constants.ArrowType;
import com.valroro.datetime.Constants.BlipKind;
import com.valroro.o2.formula.LayoutEnums.HorizontalAlign;
import com.valroro.o2.formula.LayoutEnums.HorizontalRelativeFrom;
import com.valroro.o2.formula.LayoutEnums.VerticalAlign;
import com.valroro.o2.formula.LayoutEnums.VerticalRelativeFrom;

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

/**
 * Static lookups that turn drawing enum values and shape ids into attribute names. Every non-null
 * result is a newly allocated MutableString.
 */


  // Maps a binary shape type id to its DrawingML preset geometry name.
  public static MutableString presetShape(int msoSptShape) {
    MutableString preset = null;
    switch (msoSptShape) {
      // Several ids share one name: 1, 75, 136 and 202 all give "rect", and 55 and 140 both give
      // "chevron". The mapping cannot be reversed from name to id.
      case 1:
      case 136 : preset = new MutableString("rect"); break;
      case 2   : preset = new MutableString("roundRect"); break;
      case 3   : preset = new MutableString("ellipse"); break;
      case 4   : preset = new MutableString("diamond"); break;
      case 5   : preset = new MutableString("triangle"); break;
      case 6   : preset = new MutableString("rtTriangle"); break;
      case 7   : preset = new MutableString("parallelogram"); break;
      case 8   : preset = new MutableString("trapezoid"); break;
      case 9   : preset = new MutableString("hexagon"); break;
      case 10  : preset = new MutableString("octagon"); break;
      case 11  : preset = new MutableString("plus"); break;
      case 12  : preset = new MutableString("star5"); break;
      case 13  : preset = new MutableString("rightArrow"); break;
      case 14  : preset = new MutableString("thickArrow"); break;
      case 15  : preset = new MutableString("homePlate"); break;
      case 16  : preset = new MutableString("cube"); break;
      case 17  : preset = new MutableString("balloon"); break;
      case 18  : preset = new MutableString("seal"); break;
      case 19  : preset = new MutableString("arc"); break;
      case 20  : preset = new MutableString("line"); break;
      case 21  : preset = new MutableString("plaque"); break;
      case 22  : preset = new MutableString("can"); break;
      case 23  : preset = new MutableString("donut"); break;
      case 32  : preset = new MutableString("straightConnector1"); break;
      case 33  : preset = new MutableString("bentConnector2"); break;
      case 34  : preset = new MutableString("bentConnector3"); break;
      case 35  : preset = new MutableString("bentConnector4"); break;
      case 36  : preset = new MutableString("bentConnector5"); break;
      case 37  : preset = new MutableString("curvedConnector2"); break;
      case 38  : preset = new MutableString("curvedConnector3"); break;
      case 39  : preset = new MutableString("curvedConnector4"); break;
      case 40  : preset = new MutableString("curvedConnector5"); break;
      case 41  : preset = new MutableString("callout1"); break;
      case 42  : preset = new MutableString("callout2"); break;
      case 43  : preset = new MutableString("callout3"); break;
      case 44  : preset = new MutableString("accentCallout1"); break;
      case 45  : preset = new MutableString("accentCallout2"); break;
      case 46  : preset = new MutableString("accentCallout3"); break;
      case 47  : preset = new MutableString("borderCallout1"); break;
      case 48  : preset = new MutableString("borderCallout2"); break;
      case 49  : preset = new MutableString("borderCallout3"); break;
      case 50  : preset = new MutableString("accentBorderCallout1"); break;
      case 51  : preset = new MutableString("accentBorderCallout2"); break;
      case 52  : preset = new MutableString("accentBorderCallout3"); break;
      case 53  : preset = new MutableString("ribbon"); break;
      case 54  : preset = new MutableString("ribbon2"); break;
      case 55  : preset = new MutableString("chevron"); break;
      case 56  : preset = new MutableString("pentagon"); break;
      case 57  : preset = new MutableString("noSmoking"); break;
      case 58  : preset = new MutableString("star8"); break;
      case 59  : preset = new MutableString("star16"); break;
      case 60  : preset = new MutableString("star32"); break;
      case 61  : preset = new MutableString("wedgeRectCallout"); break;
      case 62  : preset = new MutableString("wedgeRoundRectCallout"); break;
      case 63  : preset = new MutableString("wedgeEllipseCallout"); break;
      case 64  : preset = new MutableString("wave"); break;
      case 65  : preset = new MutableString("foldedCorner"); break;
      case 66  : preset = new MutableString("leftArrow"); break;
      case 67  : preset = new MutableString("downArrow"); break;
      case 68  : preset = new MutableString("upArrow"); break;
      case 69  : preset = new MutableString("leftRightArrow"); break;
      case 70  : preset = new MutableString("upDownArrow"); break;
      case 71  : preset = new MutableString("irregularSeal1"); break;
      case 72  : preset = new MutableString("irregularSeal2"); break;
      case 73  : preset = new MutableString("lightningBolt"); break;
      case 74  : preset = new MutableString("heart"); break;
      case 75  : preset = new MutableString("rect"); break;
      case 76  : preset = new MutableString("quadArrow"); break;
      case 77  : preset = new MutableString("leftArrowCallout"); break;
      case 78  : preset = new MutableString("rightArrowCallout"); break;
      case 79  : preset = new MutableString("upArrowCallout"); break;
      case 80  : preset = new MutableString("downArrowCallout"); break;
      case 81  : preset = new MutableString("leftRightArrowCallout"); break;
      case 82  : preset = new MutableString("upDownArrowCallout"); break;
      case 83  : preset = new MutableString("quadArrowCallout"); break;
      case 84  : preset = new MutableString("bevel"); break;
      case 85  : preset = new MutableString("leftBracket"); break;
      case 86  : preset = new MutableString("rightBracket"); break;
      case 87  : preset = new MutableString("leftBrace"); break;
      case 88  : preset = new MutableString("rightBrace"); break;
      case 89  : preset = new MutableString("leftUpArrow"); break;
      case 90  : preset = new MutableString("bentUpArrow"); break;
      case 91  : preset = new MutableString("bentArrow"); break;
      case 92  : preset = new MutableString("star24"); break;
      case 93  : preset = new MutableString("stripedRightArrow"); break;
      case 94  : preset = new MutableString("notchedRightArrow"); break;
      case 95  : preset = new MutableString("blockArc"); break;
      case 96  : preset = new MutableString("smileyFace"); break;
      case 97  : preset = new MutableString("verticalScroll"); break;
      case 98  : preset = new MutableString("horizontalScroll"); break;
      case 99  : preset = new MutableString("circularArrow"); break;
      // Id 100 is the only input that yields null rather than a name, so callers, including
      // vmlShape, must handle null as well as "notPrimitive".
      case 100 : preset = null; break;
      case 101 : preset = new MutableString("uturnArrow"); break;
      case 102 : preset = new MutableString("curvedRightArrow"); break;
      case 103 : preset = new MutableString("curvedLeftArrow"); break;
      case 104 : preset = new MutableString("curvedUpArrow"); break;
      case 105 : preset = new MutableString("curvedDownArrow"); break;
      case 106 : preset = new MutableString("cloudCallout"); break;
      case 107 : preset = new MutableString("ellipseRibbon"); break;
      case 108 : preset = new MutableString("ellipseRibbon2"); break;
      case 109 : preset = new MutableString("flowChartProcess"); break;
      case 110 : preset = new MutableString("flowChartDecision"); break;
      case 111 : preset = new MutableString("flowChartInputOutput"); break;
      case 112 : preset = new MutableString("flowChartPredefinedProcess"); break;
      case 113 : preset = new MutableString("flowChartInternalStorage"); break;
      case 114 : preset = new MutableString("flowChartDocument"); break;
      case 115 : preset = new MutableString("flowChartMultidocument"); break;
      case 116 : preset = new MutableString("flowChartTerminator"); break;
      case 117 : preset = new MutableString("flowChartPreparation"); break;
      case 118 : preset = new MutableString("flowChartManualInput"); break;
      case 119 : preset = new MutableString("flowChartManualOperation"); break;
      case 120 : preset = new MutableString("flowChartConnector"); break;
      case 121 : preset = new MutableString("flowChartPunchedCard"); break;
      case 122 : preset = new MutableString("flowChartPunchedTape"); break;
      case 123 : preset = new MutableString("flowChartSummingJunction"); break;
      case 124 : preset = new MutableString("flowChartOr"); break;
      case 125 : preset = new MutableString("flowChartCollate"); break;
      case 126 : preset = new MutableString("flowChartSort"); break;
      case 127 : preset = new MutableString("flowChartExtract"); break;
      case 128 : preset = new MutableString("flowChartMerge"); break;
      case 129 : preset = new MutableString("flowChartOfflineStorage"); break;
      case 130 : preset = new MutableString("flowChartOnlineStorage"); break;
      case 131 : preset = new MutableString("flowChartMagneticTape"); break;
      case 132 : preset = new MutableString("flowChartMagneticDisk"); break;
      case 133 : preset = new MutableString("flowChartMagneticDrum"); break;
      case 134 : preset = new MutableString("flowChartDisplay"); break;
      case 135 : preset = new MutableString("flowChartDelay"); break;
      case 140 : preset = new MutableString("chevron"); break;
      case 176 : preset = new MutableString("flowChartAlternateProcess"); break;
      case 177 : preset = new MutableString("flowChartOffpageConnector"); break;
      case 182 : preset = new MutableString("leftRightUpArrow"); break;
      case 183 : preset = new MutableString("sun"); break;
      case 184 : preset = new MutableString("moon"); break;
      case 185 : preset = new MutableString("bracketPair"); break;
      case 186 : preset = new MutableString("bracePair"); break;
      case 187 : preset = new MutableString("star4"); break;
      case 188 : preset = new MutableString("doubleWave"); break;
      case 189 : preset = new MutableString("actionButtonBlank"); break;
      case 190 : preset = new MutableString("actionButtonHome"); break;
      case 191 : preset = new MutableString("actionButtonHelp"); break;
      case 192 : preset = new MutableString("actionButtonInformation"); break;
      case 193 : preset = new MutableString("actionButtonForwardNext"); break;
      case 194 : preset = new MutableString("actionButtonBackPrevious"); break;
      case 195 : preset = new MutableString("actionButtonEnd"); break;
      case 196 : preset = new MutableString("actionButtonBeginning"); break;
      case 197 : preset = new MutableString("actionButtonReturn"); break;
      case 198 : preset = new MutableString("actionButtonDocument"); break;
      case 199 : preset = new MutableString("actionButtonSound"); break;
      case 200 : preset = new MutableString("actionButtonMovie"); break;
      case 201 : preset = new MutableString("hostControl"); break;
      case 202 : preset = new MutableString("rect"); break;
      // Every id not listed above lands here, including gaps such as 24 to 31 and 137 to 139. An
      // unknown id therefore gives the non-null marker "notPrimitive", not null.
      default  : preset = new MutableString("notPrimitive"); break;
    }
    return preset;
  }

  /**
   * Derives a preset name from a VML element. The four built-in element names map directly. A
   * "shape" element is resolved through its "type" attribute to an entry in shapeTypes, then
   * through that entry's "o:spt" id. The result is null for any other element name, a missing type
   * attribute, an unmatched type, or a type without "o:spt". It can also be null or "notPrimitive"
   * as passed back from presetShape. The element must be a PathPattern, or the cast throws
   * ClassCastException.
   */
  public static MutableString vmlShape(Element shapeElement, ArrayValue shapeTypes) {
    MutableString preset = null;
    MutableString localName = shapeElement.getPrefix();

    if (((PathPattern) shapeElement).matchesPath(localName, "rect")) {
      preset = new MutableString("rect");
    } else if (((PathPattern) shapeElement).matchesPath(localName, "roundrect")) {
      preset = new MutableString("roundRect");
    } else if (((PathPattern) shapeElement).matchesPath(localName, "oval")) {
      preset = new MutableString("ellipse");
    } else if (((PathPattern) shapeElement).matchesPath(localName, "line")) {
      preset = new MutableString("line");
    } else if (((PathPattern) shapeElement).matchesPath(localName, "shape")) {
      MutableString shapeTypeID = shapeElement.getAttributeValue("type");
      if (shapeTypeID != null) {
        Element shapeType = findShapeTypeById(shapeTypeID, shapeTypes);
        if (shapeTypeID != null) {
          // The type id is released only after findShapeTypeById has used it. Releasing it before
          // the lookup would pass the lookup a released string.
          shapeTypeID.release();
        }

        if (shapeType != null) {
          MutableString sptString = shapeType.getAttributeValue("o:spt");
          if (sptString != null) {
            preset = presetShape(sptString.toInt());
            // The attribute string is released once toInt has read it. Only the int goes on to
            // presetShape, so the result does not depend on this string.
            sptString.release();
          }
        }
      }
    }

    // localName is released only here because every matchesName test above still reads it.
    if (localName != null) {
      localName.release();
    }

    // The strings read from the element are released above, but the returned preset is not, so the
    // caller holds it.
    return preset;
  }

  /**
   * Maps a line-end arrow type to a head name. Constants not listed give null, and a null argument
   * throws NullPointerException from the switch.
   */
  public static MutableString arrowHead(ArrowType arrow) {
    MutableString head = null;
    switch (arrow) {
      case _as_line     : head = new MutableString("none"); break;
      case _as_arrow    : head = new MutableString("open"); break;
      case _as_triangle : head = new MutableString("block"); break;
      case _as_stealth  : head = new MutableString("classic"); break;
      case _as_diamond  : head = new MutableString("diamond"); break;
      case _as_oval     : head = new MutableString("oval"); break;
      default: break;
    }
    return head;
  }

  /**
   * This is the only enum mapper here with a fallback. A non-null argument always yields a name,
   * and a null argument throws NullPointerException from the switch.
   */
  public static MutableString textAnchor(TextAnchor anchor) {
    MutableString textAnchor = null;
    switch (anchor) {
      case _etat_middle               : textAnchor = new MutableString("middle"); break;
      case _etat_bottom               : textAnchor = new MutableString("bottom"); break;
      case _etat_top_centered         : textAnchor = new MutableString("top-center"); break;
      case _etat_middle_centered      : textAnchor = new MutableString("middle-center"); break;
      case _etat_bottom_centered      : textAnchor = new MutableString("bottom-center"); break;
      // Any constant not named above maps to "top", so the result is never null.
      default                         : textAnchor = new MutableString("top"); break;
    }
    return textAnchor;
  }

  /**
   * Constants not listed give null, and a null argument throws NullPointerException from the
   * switch.
   */
  public static MutableString horizontalRelativeTo(HorizontalRelativeFrom relativeFrom) {
    MutableString from = null;
    switch (relativeFrom) {
      case _dhrt_character      : from = new MutableString("character"); break;
      case _dhrt_column         : from = new MutableString("column"); break;
      case _dhrt_insideMargin   : from = new MutableString("insideMargin"); break;
      case _dhrt_leftMargin     : from = new MutableString("leftMargin"); break;
      case _dhrt_margin         : from = new MutableString("margin"); break;
      case _dhrt_outsideMargin  : from = new MutableString("outsideMargin"); break;
      case _dhrt_page           : from = new MutableString("page"); break;
      case _dhrt_rightMargin    : from = new MutableString("rightMargin"); break;
      default: break;
    }
    return from;
  }

  /**
   * Constants not listed give null, and a null argument throws NullPointerException from the
   * switch.
   */
  public static MutableString verticalRelativeTo(VerticalRelativeFrom relativeFrom) {
    MutableString from = null;
    switch (relativeFrom) {
      case _dvrt_bottomMargin   : from = new MutableString("bottomMargin"); break;
      case _dvrt_insideMargin   : from = new MutableString("insideMargin"); break;
      case _dvrt_line           : from = new MutableString("line"); break;
      case _dvrt_margin         : from = new MutableString("margin"); break;
      case _dvrt_outsideMargin  : from = new MutableString("outsideMargin"); break;
      case _dvrt_page           : from = new MutableString("page"); break;
      case _dvrt_paragraph      : from = new MutableString("paragraph"); break;
      case _dvrt_topMargin      : from = new MutableString("topMargin"); break;
      default: break;
    }
    return from;
  }



    /**
     * Maps a shading pattern kind to its WordprocessingML name and makes a new string on each
     * call. Any kind not listed here returns null, so callers must handle null.
     */
    public static MutableString createPattern(AnimationTypes.ValueKind patternType) {
        MutableString pattern = null;
        switch (patternType) {
            case _dspt_solid:
                pattern = new MutableString("solid");
                break;
            case _dspt_nil:
                pattern = new MutableString("nil");
                break;
            case _dspt_clear:
                pattern = new MutableString("clear");
                break;
            case _dspt_pct5:
                pattern = new MutableString("pct5");
                break;
            case _dspt_pct10:
                pattern = new MutableString("pct10");
                break;
            case _dspt_pct12:
                pattern = new MutableString("pct12");
                break;
            case _dspt_pct15:
                pattern = new MutableString("pct15");
                break;
            case _dspt_pct20:
                pattern = new MutableString("pct20");
                break;
            case _dspt_pct25:
                pattern = new MutableString("pct25");
                break;
            case _dspt_pct30:
                pattern = new MutableString("pct30");
                break;
            case _dspt_pct35:
                pattern = new MutableString("pct35");
                break;
            case _dspt_pct37:
                pattern = new MutableString("pct37");
                break;
            case _dspt_pct40:
                pattern = new MutableString("pct40");
                break;
            case _dspt_pct45:
                pattern = new MutableString("pct45");
                break;
            case _dspt_pct50:
                pattern = new MutableString("pct50");
                break;
            case _dspt_pct55:
                pattern = new MutableString("pct55");
                break;
            case _dspt_pct60:
                pattern = new MutableString("pct60");
                break;
            case _dspt_pct62:
                pattern = new MutableString("pct62");
                break;
            case _dspt_pct65:
                pattern = new MutableString("pct65");
                break;
            case _dspt_pct70:
                pattern = new MutableString("pct70");
                break;
            case _dspt_pct75:
                pattern = new MutableString("pct75");
                break;
            case _dspt_pct80:
                pattern = new MutableString("pct80");
                break;
            case _dspt_pct85:
                pattern = new MutableString("pct85");
                break;
            case _dspt_pct87:
                pattern = new MutableString("pct87");
                break;
            case _dspt_pct90:
                pattern = new MutableString("pct90");
                break;
            case _dspt_pct95:
                pattern = new MutableString("pct95");
                break;
            case _dspt_horzStripe:
                pattern = new MutableString("horzStripe");
                break;
            case _dspt_vertStripe:
                pattern = new MutableString("vertStripe");
                break;
            case _dspt_reverseDiagStripe:
                pattern = new MutableString("reverseDiagStripe");
                break;
            case _dspt_diagStripe:
                pattern = new MutableString("diagStripe");
                break;
            case _dspt_horzCross:
                pattern = new MutableString("horzCross");
                break;
            case _dspt_diagCross:
                pattern = new MutableString("diagCross");
                break;
            case _dspt_thinHorzStripe:
                pattern = new MutableString("thinHorzStripe");
                break;
            case _dspt_thinVertStripe:
                pattern = new MutableString("thinVertStripe");
                break;
            case _dspt_thinReverseDiagStripe:
                pattern = new MutableString("thinReverseDiagStripe");
                break;
            case _dspt_thinDiagStripe:
                pattern = new MutableString("thinDiagStripe");
                break;
            case _dspt_thinHorzCross:
                pattern = new MutableString("thinHorzCross");
                break;
            case _dspt_thinDiagCross:
                pattern = new MutableString("thinDiagCross");
                break;
        }
        return pattern;
    }

    /**
     * Builds a part whose root is named by separatorSet and holds two elementName children, the
     * separator and the continuation separator. Both carry identical spacing, so keep them in
     * step.
     */
    public static XmlDeclaration createSeparatorsPart(MutableString separatorSet, MutableString elementName) {
        XmlDeclaration xml = new XmlDeclaration();
        AttributeUtil.writeXmlDeclaration(xml.encodingAttrs);
        ((PathPattern) xml.standaloneAttrs).setPrefix(separatorSet);
        xml.standaloneAttrs.addAttribute("xmlns:ve", new MutableString("http://schemas.openxmlformats.org/markup-compatibility/2006"));
        xml.standaloneAttrs.addAttribute("xmlns:o", new MutableString("urn:schemas-microsoft-com:office:office"));
        xml.standaloneAttrs.addAttribute("xmlns:r", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships"));
        xml.standaloneAttrs.addAttribute("xmlns:m", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/math"));
        xml.standaloneAttrs.addAttribute("xmlns:v", new MutableString("urn:schemas-microsoft-com:vml"));
        xml.standaloneAttrs.addAttribute("xmlns:wp", new MutableString("http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing"));
        xml.standaloneAttrs.addAttribute("xmlns:w10", new MutableString("urn:schemas-microsoft-com:office:word"));
        xml.standaloneAttrs.addAttribute("xmlns:w", new MutableString("http://schemas.openxmlformats.org/wordprocessingml/2006/main"));
        xml.standaloneAttrs.addAttribute("xmlns:wne", new MutableString("http://schemas.microsoft.com/office/word/2006/wordml"));
        Element separatorElement = xml.standaloneAttrs.addChild(elementName, new MutableString("w:type"), new MutableString("separator"));
        // The separator gets the fixed id -1. The continuation separator takes its id from
        // getConstantString(1).
        separatorElement.addAttribute("w:id", new MutableString("-1"));
        Element separatorParagraph = separatorElement.addChild("w:p", false);
        Element separatorProperties = separatorParagraph.addChild("w:pPr", false);
        Element separatorSpacing = separatorProperties.addChild("w:spacing", false);
        separatorSpacing.addAttribute("w:after", ArchiveCodec.getConstantString(1));
        // With lineRule auto, w:line is measured in 240ths of a line, so 240 means single spacing.
        separatorSpacing.addAttribute("w:line", new MutableString("240"));
        separatorSpacing.addAttribute("w:lineRule", new MutableString("auto"));
        Element separatorRun = separatorParagraph.addChild("w:r", false);
        separatorRun.addChild("w:separator", false);
        Element continuationElement = xml.standaloneAttrs.addChild(elementName, new MutableString("w:type"), new MutableString("continuationSeparator"));
        continuationElement.addAttribute("w:id", ArchiveCodec.getConstantString(1));
        Element continuationParagraph = continuationElement.addChild("w:p", false);
        Element continuationProperties = continuationParagraph.addChild("w:pPr", false);
        Element continuationSpacing = continuationProperties.addChild("w:spacing", false);
        continuationSpacing.addAttribute("w:after", ArchiveCodec.getConstantString(1));
        continuationSpacing.addAttribute("w:line", new MutableString("240"));
        continuationSpacing.addAttribute("w:lineRule", new MutableString("auto"));
        Element continuationRun = continuationParagraph.addChild("w:r", false);
        continuationRun.addChild("w:continuationSeparator", false);
        return xml;
    }

    /**
     * Returns the first v:shapetype in shapeTypes whose id attribute equals the value
     * charValueAt(idValue, 1) derives, not idValue itself. Items with any other name are skipped.
     * An empty list or no match gives null.
     */
    public static Element findShapeTypeById(MutableString idValue, ArrayValue shapeTypes) {
        MutableString id = ArchiveCodec.charValueAt(idValue, 1);
        int itemCount = ArchiveCodec.countItems(shapeTypes);
        Element match = null;
        for (int i = 0; i < itemCount; i++) {
            Element shapeType = (Element) ArchiveCodec.itemAt2(shapeTypes, i);
            if (((PathPattern) shapeType).equalsName("v:shapetype")) {
                MutableString shapeTypeIdValue = shapeType.getAttributeValue("id");
                boolean match_result = ArchiveCodec.equalsValue(shapeTypeIdValue, id);
                // Each attribute value is released right after its compare. The derived id is
                // released once the loop ends, including after the early break. The returned
                // element is not released.
                if (shapeTypeIdValue != null) shapeTypeIdValue.release();
                if (match_result) {
                    match = shapeType;
                    break;
                }
            }
        }
        if (id != null) id.release();
        return match;
    }

    public static Element addInlineDrawing(Element paragraph, int drawingId, MutableString blipRelId, Constants.BlipKind blipKind, int paramK1, int drawingType, int shapeType, int paramK2) {
        Element drawing = paragraph.addChild("w:drawing", false);
        Element inline = drawing.addChild("wp:inline", false);
        inline.addAttribute("distT", ArchiveCodec.getConstantString(1));
        inline.addAttribute("distB", ArchiveCodec.getConstantString(1));
        inline.addAttribute("distL", ArchiveCodec.getConstantString(1));
        inline.addAttribute("distR", ArchiveCodec.getConstantString(1));
        // The last argument is false here and true in addAnchorDrawing. It is the only flag that
        // differs between the two callers.
        addInlineDrawing(inline, drawingId, blipRelId, blipKind, paramK1, drawingType, shapeType, paramK2, false);
        return drawing;
    }

    public static Element addAnchorDrawing(Element parent, int drawingType, MutableString blipRelId, Constants.BlipKind blipKind, int paramK1, int paramK2, int width, int height, int shapeType, int paramK4) {
        Element drawing = parent.addChild("w:drawing", false);
        Element anchor = drawing.addChild("wp:anchor", false);
        anchor.addAttribute("distT", ArchiveCodec.getConstantString(1));
        anchor.addAttribute("distB", ArchiveCodec.getConstantString(1));
        anchor.addAttribute("distL", ArchiveCodec.getConstantString(1));
        anchor.addAttribute("distR", ArchiveCodec.getConstantString(1));
        anchor.addAttribute("simplePos", ArchiveCodec.getConstantString(1));
        anchor.addAttribute("relativeHeight", new MutableString("251658240"));
        anchor.addAttribute("behindDoc", ArchiveCodec.getConstantString(1));
        anchor.addAttribute("locked", ArchiveCodec.getConstantString(1));
        anchor.addAttribute("layoutInCell", ArchiveCodec.getConstantString(2));
        anchor.addAttribute("allowOverlap", ArchiveCodec.getConstantString(2));
        // The wp:anchor schema requires wp:simplePos first. The positionH and positionV children
        // from addPositionAnchors come next, then the content from writeDrawingContent, so these
        // calls must keep this order.
        Element simplePos = anchor.addChild("wp:simplePos", false);
        simplePos.addAttribute("x", ArchiveCodec.getConstantString(1));
        simplePos.addAttribute("y", ArchiveCodec.getConstantString(1));
        addPositionAnchors(anchor, paramK1, paramK2);
        addInlineDrawing(anchor, drawingType, blipRelId, blipKind, width, height, shapeType, paramK4, true);
        return drawing;
    }

    public static Element addLinkedPict(Element parent, MutableString idAlt, MutableString shapeTypeId, boolean visible, short shapeId, short paramK2, short height, short shapeType) {
        Element img = parent.addChild("w:pict", false);
        // The shapetype is written before the shape in the same w:pict. idAlt is both this
        // shapetype's id and an argument to addVmlShape.
        Element shapeTypeElement = img.addChild("v:shapetype", false);
        shapeTypeElement.addAttribute("id", idAlt);
        shapeTypeElement.addAttribute("coordsize", new MutableString("21600,21600"));
        shapeTypeElement.addAttribute("o:spt", new MutableString("32"));
        shapeTypeElement.addAttribute("o:oned", new MutableString("t"));
        // In VML path syntax this moves to 0,0, draws a line to 21600,21600 and ends. With
        // coordsize 21600,21600 that is a diagonal across the whole shape box. filled="f" and
        // fillok="f" keep it a bare line.
        shapeTypeElement.addAttribute("path", new MutableString("m,l21600,21600e"));
        shapeTypeElement.addAttribute("filled", new MutableString("f"));
        Element path = shapeTypeElement.addChild("v:path", false);
        path.addAttribute("arrowok", new MutableString("t"));
        path.addAttribute("fillok", new MutableString("f"));
        path.addAttribute("o:connecttype", new MutableString("none"));
        Element lock = shapeTypeElement.addChild("o:lock", false);
        lock.addAttribute("v:ext", new MutableString("edit"));
        lock.addAttribute("shapetype", new MutableString("t"));
        Element shape = addVmlShape(img, shapeTypeId, idAlt, visible, shapeId, paramK2, height, shapeType);
        // This is set after addVmlShape returns, so it lands on the shape, not on the shapetype.
        shape.addAttribute("o:connectortype", new MutableString("straight"));
        return img;
    }

    public static Element addOvalPict(Element parent, MutableString idAlt, boolean visible, short shapeId, short paramK2, short height, short shapeType) {
        Element img = parent.addChild("w:pict", false);
        Element shape = img.addChild("v:oval", false);
        shape.addAttribute("id", idAlt);
        writeFrameStyle(shape, visible, shapeId, paramK2, height, shapeType);
        return img;
    }

    /** A new builder holding the text, or null for null text; the caller disposes it. */
    public static TextBuilder toTextBuilder(MutableString text) {
        return ArchiveCodec.makeKeyOrNull(text, false);
    }

    /**
     * Adds a Default element (extension and content type) to the package's [Content_Types].xml,
     * unless that extension already has one.
     */
    public static void addDefaultContentType(DocumentEditor document, String extension, String contentType) {
        Element types = document.contentTypes.source.standaloneAttrs;
        for (int i = 0; ; i++) {
            Element child = types.getChild("Default", i);
            if (child == null)
                break;
            MutableString ext = child.getAttributeValue("Extension");
            boolean found = ArchiveCodec.equalsText(ext, extension);
            if (ext != null)
                ext.release();
            if (found)
                return;
        }
        Element entry = types.addChild("Default", false);
        entry.addAttribute("Extension", new MutableString(extension));
        entry.addAttribute("ContentType", new MutableString(contentType));
    }

    public static Element addInlineImage(DocumentEditor documentStream, Run paragraph, int drawingId, MutableString embedId, Constants.BlipKind relId, int anchorId, int paramK1, int anchorType, int paramK2) {
        // The image content-type defaults are registered on every call, before the drawing is
        // added. The run is then flagged as containing a drawing.
        addDefaultContentType(documentStream, "jpeg", "image/jpeg");
        addDefaultContentType(documentStream, "png", "image/png");
        addDefaultContentType(documentStream, "gif", "image/gif");
        paragraph.getRunProperties().setContainsDrawing(true);
        return addInlineDrawing(paragraph.element, drawingId, embedId, relId, anchorId, paramK1, anchorType, paramK2);
    }

    /**
     * This does the same registration and run flagging as addInlineImage but builds a floating
     * wp:anchor drawing.
     */
    public static Element addAnchorImage(DocumentEditor documentStream, Run paragraph, int drawingId, MutableString blipRelId, Constants.BlipKind relId, int anchorId, int anchorType, int paramK1, int paramK2, int paramK3, int paramK4) {
        addDefaultContentType(documentStream, "jpeg", "image/jpeg");
        addDefaultContentType(documentStream, "png", "image/png");
        addDefaultContentType(documentStream, "gif", "image/gif");
        paragraph.getRunProperties().setContainsDrawing(true);
        return addAnchorDrawing(paragraph.element, drawingId, blipRelId, relId, anchorId, anchorType, paramK1, paramK2, paramK3, paramK4);
    }

    public static Element addLinkedPicture(DocumentEditor documentStream, Run paragraph, boolean visible, short paramK1, short paramK2, short paramK4, short paragraphElement) {
        paragraph.getRunProperties().setContainsDrawing(true);
        // Both ids are fetched from the editor and released here once the pict is built. id
        // becomes the shapetype id, and shapeTypeId is passed on for the shape.
        MutableString id = documentStream.getShapeTypeId();
        MutableString shapeTypeId = documentStream.getShapeId();
        Element shape = addLinkedPict(paragraph.element, id, shapeTypeId, visible, paramK1, paramK2, paramK4, paragraphElement);
        if (id != null) id.release();
        if (shapeTypeId != null) shapeTypeId.release();
        return shape;
    }

    /**
     * Redirects picture.element to the w:drawing inside the first mc:Choice, but only when the
     * current element is not itself a w:drawing and its container is an mc:AlternateContent. The
     * return value is always the element held on entry, not the redirected one. Callers that want
     * the resolved drawing must read picture.element afterwards.
     */
    public static Element resolveDrawing(ShapeWrapper picture) {
        Element drawing = picture.element;
        if (!((PathPattern) drawing).equalsName("w:drawing") && picture.container != null) {
            Element container = picture.container.element;
            if (container != null && ((PathPattern) container).equalsName("mc:AlternateContent")) {
                Element choice = container.getChild("mc:Choice", 0);
                if (choice != null) {
                    Element resolved = choice.getChild("w:drawing", 0);
                    if (resolved != null) {
                        // When the Choice has no w:drawing, picture.element keeps its old value
                        // and nothing signals it.
                        picture.element = resolved;
                    }
                }
            }
        }
        return drawing;
    }

    /**
     * Returns null unless the element is a drawing container. A VML shape is returned as it is;
     * otherwise this returns the shape element found inside it.
     */
    public static Element resolveBody(ElementCursor shape) {
        return isDrawingContainer(shape.element) ? (isVmlShape(shape.element) ? shape.element : findShapeElement(shape.element)) : null;
    }

    /**
     * Maps VML arrow names onto ArrowType, for example classic to stealth and open to arrow. null
     * or an unlisted name gives _as_none.
     */
    public static Constants.ArrowType parseArrowStyle(MutableString styleName) {
        Constants.ArrowType arrowStyle = Constants.ArrowType._as_none;
        if (styleName != null) {
            if (ArchiveCodec.equalsText(styleName, "block")) {
                arrowStyle = Constants.ArrowType._as_triangle;
            } else if (ArchiveCodec.equalsText(styleName, "classic")) {
                arrowStyle = Constants.ArrowType._as_stealth;
            } else if (ArchiveCodec.equalsText(styleName, "diamond")) {
                arrowStyle = Constants.ArrowType._as_diamond;
            } else if (ArchiveCodec.equalsText(styleName, "oval")) {
                arrowStyle = Constants.ArrowType._as_oval;
            } else if (ArchiveCodec.equalsText(styleName, "open")) {
                arrowStyle = Constants.ArrowType._as_arrow;
            }
        }
        return arrowStyle;
    }

    /**
     * Creates the content-types part with four extension defaults and three fixed overrides, then
     * any extra overrides from the registry's options.
     */
    public static PartRegistry createPackage(DocumentEditor documentStream) {
        PartRegistry registry = new PartRegistry(documentStream);
        registry.mainPart = new OverrideEntry();
        // Keep this in step with the rId1 target written by createRelationshipsPart.
        registry.mainPart.partName = ArchiveCodec.copyOrDefault(new MutableString("/word/document.xml"), false, Constants.TriState._invalid_bool);
        registry.mainPart.contentType = ArchiveCodec.copyOrDefault(new MutableString("application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml"), false, Constants.TriState._invalid_bool);
        registry.documentPart = new OverrideEntry();
        // The documentPart field holds the font table override, not the main document.
        registry.documentPart.partName = ArchiveCodec.copyOrDefault(new MutableString("/word/fontTable.xml"), false, Constants.TriState._invalid_bool);
        registry.documentPart.contentType = ArchiveCodec.copyOrDefault(new MutableString("application/vnd.openxmlformats-officedocument.wordprocessingml.fontTable+xml"), false, Constants.TriState._invalid_bool);
        registry.stylesOverride = new OverrideEntry();
        registry.stylesOverride.partName = ArchiveCodec.copyOrDefault(new MutableString("/word/styles.xml"), false, Constants.TriState._invalid_bool);
        registry.stylesOverride.contentType = ArchiveCodec.copyOrDefault(new MutableString("application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml"), false, Constants.TriState._invalid_bool);
        registry.contentTypes = new XmlDeclaration();
        AttributeUtil.writeXmlDeclaration(registry.contentTypes.encodingAttrs);
        ((PathPattern) registry.contentTypes.standaloneAttrs).setPrefix(new MutableString("Types"));
        registry.contentTypes.standaloneAttrs.addAttribute("xmlns", new MutableString("http://schemas.openxmlformats.org/package/2006/content-types"));
        Element jpegDefault = registry.contentTypes.standaloneAttrs.addChild("Default", false);
        jpegDefault.addAttribute("Extension", new MutableString("jpeg"));
        jpegDefault.addAttribute("ContentType", new MutableString("image/jpeg"));
        Element pngDefault = registry.contentTypes.standaloneAttrs.addChild("Default", false);
        pngDefault.addAttribute("Extension", new MutableString("png"));
        pngDefault.addAttribute("ContentType", new MutableString("image/png"));
        Element relsDefault = registry.contentTypes.standaloneAttrs.addChild("Default", false);
        relsDefault.addAttribute("Extension", new MutableString("rels"));
        relsDefault.addAttribute("ContentType", new MutableString("application/vnd.openxmlformats-package.relationships+xml"));
        Element xmlDefault = registry.contentTypes.standaloneAttrs.addChild("Default", false);
        xmlDefault.addAttribute("Extension", new MutableString("xml"));
        xmlDefault.addAttribute("ContentType", new MutableString("application/xml"));
        registry.registerOverride(registry.mainPart);
        registry.registerOverride(registry.documentPart);
        registry.registerOverride(registry.stylesOverride);
        // Overrides from registry.options are appended after the three fixed ones, in list order.
        // An empty list adds none.
        int count = ArchiveCodec.countItems((ArrayValue) registry.options);
        for (int i = 0; i < count; i++) {
            OverrideEntry override = (OverrideEntry) ArchiveCodec.itemAt2(registry.options, i);
            registry.registerOverride(override);
        }
        return registry;
    }

    /**
     * Builds the package-level relationships part with a single officeDocument relationship, rId1.
     */
    public static ColorScheme2 createRelationshipsPart() {
        ColorScheme2 relationships = new ColorScheme2();
        relationships.initialize();
        Element relationship = relationships.source.standaloneAttrs.addChild("Relationship", false);
        relationship.addAttribute("Id", new MutableString("rId1"));
        relationship.addAttribute("Type", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument"));
        // The package relationship target is relative to the package root. It must name the same
        // part as the main override in createPackage, "/word/document.xml", so change both
        // together.
        relationship.addAttribute("Target", new MutableString("word/document.xml"));
        return relationships;
    }

/**
 * Helpers that build border runs, font and numbering entries, bullet levels, styles and
 * positioned drawing XML.
 */


    public static Border buildRun(BaseValue lxHost,
                                  final BorderProperties rect)
    {
        // Build a Border run.
        final Border lxBordRun = new Border(lxHost);
        // The shading is filled before storeColor and released only after it is stored.
        lxBordRun.storeStyle(DrawingXmlUtil.getBorderStyle(rect.getValue()));
        final ColorValue lxShpr = new ColorValue();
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

    public static void buildBulletNumbering(XmlDeclaration lxDecl,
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


	
	public static void writeShapeType(Element xmlElement, MutableString textShapeId)
	{
		Element shapeTypeElement = xmlElement.addChild("v:shapetype", false);
		shapeTypeElement.addAttribute("id", textShapeId);
		shapeTypeElement.addAttribute("coordsize", new MutableString("21600,21600"));
		shapeTypeElement.addAttribute("o:spt", new MutableString("13"));
		shapeTypeElement.addAttribute("adj", new MutableString("16200,5400"));
		shapeTypeElement.addAttribute("path", new MutableString("m@0,l@0@1,0@1,0@2@0@2@0,21600,21600,10800xe"));
		shapeTypeElement.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
		
		// VML formulas are addressed by position, so @3, @4, @5 and @6 in later formulas and in
		// textboxrect mean the fourth, fifth, sixth and seventh eqn below. Reordering, inserting
		// or removing a formula changes what those references point to.
		Element formulasElement = shapeTypeElement.addChild("v:formulas", false);
		formulasElement.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
		formulasElement.addChildAttribute("v:f", "eqn", new MutableString("val #1"));
		formulasElement.addChildAttribute("v:f", "eqn", new MutableString("sum height 0 #1"));
		formulasElement.addChildAttribute("v:f", "eqn", new MutableString("sum 10800 0 #1"));
		formulasElement.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 #0"));
		formulasElement.addChildAttribute("v:f", "eqn", new MutableString("prod @4 @3 10800"));
		formulasElement.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 @5"));
		
		Element pathElement = shapeTypeElement.addChild("v:path", false);
		pathElement.addAttribute("o:connecttype", new MutableString("custom"));
		pathElement.addAttribute("o:connectlocs", new MutableString("@0,0;0,10800;@0,21600;21600,10800"));
		pathElement.addAttribute("o:connectangles", new MutableString("270,180,90,0"));
		pathElement.addAttribute("textboxrect", new MutableString("0,@1,@6,@2"));
		
		Element handlesElement = shapeTypeElement.addChild("v:handles", false);
		Element hElement = handlesElement.addChild("v:h", false);
		hElement.addAttribute("position", new MutableString("#0,#1"));
		hElement.addAttribute("xrange", new MutableString("0,21600"));
		hElement.addAttribute("yrange", new MutableString("0,10800"));
	}
	
	/**
	 * A uiPriority of -1 and a qFormat of 0 mean the attribute is omitted. The temporary string is
	 * released once it has been added, and str is reused for both numbers.
	 */
	public static void writeLsdException(Element xmlElement, MutableString name, boolean semiHidden, int uiPriority, boolean unhideWhenUsed, int qFormat){
		MutableString str = null;
		Element lsdExceptionElement = xmlElement.addChild("w:lsdException", false);
		lsdExceptionElement.addAttribute("w:name", name);
		if(!semiHidden){
			lsdExceptionElement.addAttribute("w:semiHidden",ArchiveCodec.getConstantString(1));
		}
		if(uiPriority != -1){
			str = ArchiveCodec.fromRange(uiPriority,0);
			lsdExceptionElement.addAttribute("w:uiPriority",str);
			if(str != null) str.release();
		}
		if(!unhideWhenUsed){
			lsdExceptionElement.addAttribute("w:unhideWhenUsed",ArchiveCodec.getConstantString(1));
		}
		if(qFormat != 0){
			str = ArchiveCodec.fromRange(qFormat, 0);
			lsdExceptionElement.addAttribute("w:qFormat",str);
			if(str != null) str.release();
		}
	}
	
	public static void writePositionH(Element xmlElement, LayoutEnums.HorizontalAlign alignMode, LayoutEnums.HorizontalRelativeFrom relativeFrom)
	{
		// getOrAddChild reuses an existing positionH, so repeated calls update one element instead
		// of adding duplicates. relativeFrom is only written when the mapping yields a value.
		Element positionHElement = xmlElement.getOrAddChild("wp:positionH", false);

		MutableString alignText = null;
		switch (alignMode) {
			case _dha_left :
				alignText = new MutableString("left");
				break;
			case _dha_right :
				alignText = new MutableString("right");
				break;
			case _dha_center :
				alignText = new MutableString("center");
				break;
			case _dha_inside :
				alignText = new MutableString("inside");
				break;
			case _dha_outside :
				alignText = new MutableString("outside");
				break;
			default :
				break;
		}

		if (alignText != null) {
			// In wp:positionH an align and a posOffset are alternatives. Setting an align drops
			// any offset left from an earlier call. For any other alignMode the existing children
			// are left as they are.
			positionHElement.getOrAddChild("wp:align", true).setValue(alignText);
			positionHElement.removeChild("wp:posOffset");
		}

		MutableString relativeT = horizontalRelativeTo(relativeFrom);
		if (relativeT != null) {
			positionHElement.setAttribute("relativeFrom", relativeT);
		}
	}

	public static void writePositionV(Element xmlElement, LayoutEnums.VerticalAlign alignMode, LayoutEnums.VerticalRelativeFrom relativeFrom)
	{
		Element positionVElement = xmlElement.getOrAddChild("wp:positionV", false);

		MutableString alignText = null;
		switch (alignMode) {
			case _dva_top :
				alignText = new MutableString("top");
				break;
			case _dva_bottom :
				alignText = new MutableString("bottom");
				break;
			case _dva_center :
				alignText = new MutableString("center");
				break;
			case _dva_inside :
				alignText = new MutableString("inside");
				break;
			case _dva_outside :
				alignText = new MutableString("outside");
				break;
			default :
				break;
		}

		if (alignText != null) {
			// Same rule as positionH: align and posOffset must not both be present, so an align
			// replaces any stored offset.
			positionVElement.getOrAddChild("wp:align", true).setValue(alignText);
			positionVElement.removeChild("wp:posOffset");
		}

		MutableString relativeT = verticalRelativeTo(relativeFrom);
		if (relativeT != null) {
			positionVElement.setAttribute("relativeFrom", relativeT);
		}
	}
	
	/**
	 * Replaces the anchor's wrapping element (wp:wrapNone, wp:wrapSquare, wp:wrapTight,
	 * wp:wrapThrough or wp:wrapTopAndBottom) with the one for wrapType, placed before wp:docPr.
	 * Square, tight and through wrapping take the side from wrapSide (both sides by default);
	 * tight and through get the full-frame wrap polygon.
	 */
	public static void setWrap(Element drawing, LayoutEnums.WrapType wrapType, LayoutEnums.TextWrapSide wrapSide)
	{
		String[] wraps = {"wp:wrapNone", "wp:wrapSquare", "wp:wrapTight", "wp:wrapThrough", "wp:wrapTopAndBottom"};
		for (String w : wraps) {
			drawing.removeChild(w);
		}
		String name;
		switch (wrapType) {
			case _dwt_none : name = "wp:wrapNone"; break;
			case _dwt_notBeside : name = "wp:wrapTopAndBottom"; break;
			case _dwt_tight : name = "wp:wrapTight"; break;
			case _dwt_through : name = "wp:wrapThrough"; break;
			default : name = "wp:wrapSquare"; break;
		}
		int docPr = drawing.indexOfChild("wp:docPr", 0);
		// Tight and through wrapping hold their polygon, so only the others are empty elements.
		boolean empty = !name.equals("wp:wrapTight") && !name.equals("wp:wrapThrough");
		Element wrap = docPr >= 0 ? drawing.addChild(name, empty, docPr) : drawing.addChild(name, empty);
		if (name.equals("wp:wrapNone") || name.equals("wp:wrapTopAndBottom")) return;
		String side;
		switch (wrapSide) {
			case _dwtt_left : side = "left"; break;
			case _dwtt_right : side = "right"; break;
			case _dwtt_largest : side = "largest"; break;
			default : side = "bothSides"; break;
		}
		wrap.setAttribute("wrapText", new MutableString(side));
		if (!name.equals("wp:wrapSquare")) {
			Element polygon = wrap.addChild("wp:wrapPolygon", false);
			polygon.setAttribute("edited", new MutableString("0"));
			int[][] points = {{0, 0}, {0, 21600}, {21600, 21600}, {21600, 0}, {0, 0}};
			for (int i = 0; i < points.length; i++) {
				Element point = polygon.addChild(i == 0 ? "wp:start" : "wp:lineTo", true);
				point.setAttribute("x", points[i][0]);
				point.setAttribute("y", points[i][1]);
			}
		}
	}

	/**
	 * Sets what the anchor is placed horizontally from (wp:positionH relativeFrom) and aligns it
	 * vertically (wp:positionV/wp:align top, bottom or center, replacing any offset).
	 */
	public static void setPosition(Element drawing, LayoutEnums.HorizontalRelativeFrom horizontal, Constants.VerticalAnchor vertical)
	{
		Element positionHElement = drawing.getOrAddChild("wp:positionH", false);
		MutableString relativeT = horizontalRelativeTo(horizontal);
		if (relativeT != null) {
			positionHElement.setAttribute("relativeFrom", relativeT);
		}
		Element positionVElement = drawing.getOrAddChild("wp:positionV", false);
		MutableString alignText = new MutableString(vertical == Constants.VerticalAnchor._tvat_top ? "top"
				: vertical == Constants.VerticalAnchor._tvat_bottom ? "bottom" : "center");
		positionVElement.getOrAddChild("wp:align", true).setValue(alignText);
		positionVElement.removeChild("wp:posOffset");
	}

	public static void writeBorder(Element xmlElement, String border)
	{
		Element xElement = xmlElement.addChild(border, false);
		xElement.addAttribute("w:val", new MutableString("single"));
		// Border w:sz is measured in eighths of a point, so 4 is a half-point line.
		xElement.addAttribute("w:sz", new MutableString("4"));
		xElement.addAttribute("w:space", ArchiveCodec.getConstantString(1));
		xElement.addAttribute("w:color", new MutableString("000000"));
		xElement.addAttribute("w:themeColor", new MutableString("text1"));
	}
	
	public static void writeCellWidth(Element xmlElement, String cellName, int width){
		MutableString widthT = null;
		Element xElement = xmlElement.addChild(cellName, false);
		// The width is written as a dxa value, in twentieths of a point.
		widthT = ArchiveCodec.fromRange(width, 0);
		xElement.addAttribute("w:w", widthT);
		xElement.addAttribute("w:type", new MutableString("dxa"));
		if(widthT != null) widthT.release();
	}
	/**
	 * x, y, width and height are in twentieths of a point and are divided by 20 to get points. For
	 * example, 1440 becomes 72 points. Inline frames get no absolute margins and are positioned
	 * relative to the character and line. Floating frames get margin-left and margin-top instead.
	 */
	public static void writeFrameStyle(Element xmlElement, boolean anchorInline,short x,short y,short width,short height){
		TextBuilder styleBuilder = ArchiveCodec.newStringBuilder();
		MutableString leftText = null, topText = null;
		MutableString widthText = null, heightText = null;
		if(!anchorInline){
			leftText = new MutableString().setFormat(new MutableString("%fpt"), new Object[] { new Double((double)x/20.0D) });
			topText = new MutableString().setFormat(new MutableString("%fpt"), new Object[] { new Double((double)y/20.0D) });
			// If newStringBuilder returned null, a builder is created here. Each later append
			// repeats the same guard, so the order of the appends alone sets the order of the
			// style declarations.
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString("position:absolute;margin-left:")); }
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, leftText); }
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString(";margin-top:")); }
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, topText); }
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString(";")); }
			if(leftText != null) leftText.release();
			if(topText != null) topText.release();
		}
		
		/**
		 * handle width | height
		 */
		double widthValue = (double)width/20.0D;
		double heightValue = (double)height/20.0D;
		widthText = new MutableString().setFormat(new MutableString("%fpt"), new Object[] { new Double(widthValue) });
		heightText = new MutableString().setFormat(new MutableString("%fpt"), new Object[] { new Double(heightValue) });
		if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString("width:")); }
		if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, widthText); }
		if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString(";height:")); }
		if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, heightText); }
		if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString(";")); }
		if(widthText != null) widthText.release();
		if(heightText != null) heightText.release();
		
		if(anchorInline){
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString("mso-position-horizontal-relative:char;")); }
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString("mso-position-vertical-relative:line")); }
		}else{
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString("z-index:auto;")); }
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString("v-text-anchor:middle")); }
		}
		
		// The builder is released only after setAttribute has used it.
		xmlElement.setAttribute("style", styleBuilder);
		if(styleBuilder != null) styleBuilder.release();
		
		if(anchorInline){
			// Inline frames take no text wrapping. Floating frames wrap square around the text.
			xmlElement.addChildAttribute("w10:wrap", "type", new MutableString("none"));
		}else{
			xmlElement.addChildAttribute("w10:wrap", "type", new MutableString("square"));
		}
		
		xmlElement.setAttribute("stroked", new MutableString("f"));
	}
	
	/**
	 * The body section keeps a back reference to the document through headerFooters. Relationships
	 * are set up last, once every part field has been assigned.
	 */
	public static void initDocument(DocumentEditor document, boolean useWrappingAroundText, MutableString structureTagName){
		/**
		 * initialize document parts
		 */
		document.partPackage = new EntryIndex();
		document.contentTypes = createPackage(document);
		document.rootRels = createRelationshipsPart();
		document.workbookInfo = document.createStyles(createStylesPart(document));

		document.numbering = new ElementHolder();
		document.numbering.cachedStyles = createNumberingPart();
		document.bodyPart = new Section();
		document.bodyPart.headerFooters = document;
		document.bodyPart.structureTagName = structureTagName;
		writeDocumentBody(document.bodyPart, useWrappingAroundText);
		initRelationships(document);
		document.bodyPart.relations = document.cursor;
	}
	
	/**
	 * Moves the document's id counter (nextId, see OpcPackage.nextId) past every drawing id its body
	 * uses: the ids of wp:docPr and the numbers of VML shape ids (_x0000_s_N, see nextShapeName).
	 */
	public static void refresh(DocumentEditor document) {
		if (document == null || document.bodyPart == null || document.bodyPart.element == null) return;
		raiseIds(document, document.bodyPart.element);
	}

	private static void raiseIds(DocumentEditor document, Element element) {
		MutableString id = element.getAttributeValue("id");
		if (id != null) {
			String text = id.toString();
			int number = -1;
			if (((PathPattern) element).equalsName("wp:docPr")) {
				number = id.toInt();
			} else if (text.startsWith("_x0000_s")) {
				String digits = text.substring(8).replaceAll("[^0-9]", "");
				number = digits.isEmpty() || digits.length() > 9 ? -1 : Integer.parseInt(digits);
			}
			if (number >= document.nextId) document.nextId = number + 1;
		}
		for (int i = 0, n = element.getChildCount(); i < n; i++) {
			Element child = element.getChild(i);
			if (child != null) raiseIds(document, child);
		}
	}

	/**
	 * The wps:wsp whose wps:txbx holds textBox (a w:txbxContent, see ShapeWrapper.getTextBox); null
	 * for the w:txbxContent of a VML v:textbox.
	 */
	public static Element findGroup(Element textBox) {
		PathPattern box = textBox.deepCopy();
		return box != null && box.equalsName("wps:txbx") && box.deepCopy() instanceof Element ? (Element) box.deepCopy() : null;
	}

	/**
	 * The VML shape of a w:pict that its v:shapetype's w14:anchorId points at: the pict's other
	 * child with the same w14:anchorId, else the one whose type names the shapetype ("#" + its id);
	 * null when there is none.
	 */
	public static Element findAnchorShape(Element pict) {
		Element shapeType = pict != null ? pict.getChild("v:shapetype", 0) : null;
		if (shapeType == null) return null;
		MutableString anchorId = shapeType.getAttributeValue("w14:anchorId");
		MutableString typeId = shapeType.getAttributeValue("id");
		Element byType = null;
		for (int i = 0, n = pict.getChildCount(); i < n; i++) {
			Element child = pict.getChild(i);
			if (child == null || child == shapeType) continue;
			MutableString childAnchor = child.getAttributeValue("w14:anchorId");
			if (anchorId != null && childAnchor != null && anchorId.toString().equals(childAnchor.toString())) return child;
			MutableString type = child.getAttributeValue("type");
			if (byType == null && typeId != null && type != null && type.toString().equals("#" + typeId.toString())) byType = child;
		}
		return byType;
	}

	public static void writeDocumentBody(Section section, boolean useW3Namespace){
		// The root and its namespace declarations use the literal w prefix, while sectPr and its
		// children use namespacePrefix. That prefix must therefore be one of the prefixes declared
		// on the root.
		MutableString namespacePrefix = section.namespacePrefix();
		/**
		 * set tag name / attributes for document
		 */
		section.properties = new XmlDeclaration();
		AttributeUtil.writeXmlDeclaration(section.properties.encodingAttrs);
		((PathPattern)section.properties.standaloneAttrs).setPrefix(new MutableString("w:document"));
		section.properties.standaloneAttrs.addAttribute("xmlns:ve", new MutableString("http://schemas.openxmlformats.org/markup-compatibility/2006"));
		section.properties.standaloneAttrs.addAttribute("xmlns:o", new MutableString("urn:schemas-microsoft-com:office:office"));
		section.properties.standaloneAttrs.addAttribute("xmlns:r", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships"));
		section.properties.standaloneAttrs.addAttribute("xmlns:m", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/math"));
		section.properties.standaloneAttrs.addAttribute("xmlns:v", new MutableString("urn:schemas-microsoft-com:vml"));
		section.properties.standaloneAttrs.addAttribute("xmlns:wp", new MutableString("http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing"));
		section.properties.standaloneAttrs.addAttribute("xmlns:w10", new MutableString("urn:schemas-microsoft-com:office:word"));
		section.properties.standaloneAttrs.addAttribute("xmlns:w", new MutableString("http://schemas.openxmlformats.org/wordprocessingml/2006/main"));
		section.properties.standaloneAttrs.addAttribute("xmlns:wne", new MutableString("http://schemas.microsoft.com/office/word/2006/wordml"));

		
		section.element = section.properties.standaloneAttrs.addChild("w:body", false);
		// When the flag is set, an empty paragraph is placed ahead of sectPr.
		if(useW3Namespace)
			section.element.addChild(namespacePrefix, "p", true);
		
		// WordprocessingML requires the body-level sectPr to be the last child of w:body, so the
		// optional paragraph above must be added before it.
		Element sectPrElement = section.element.addChild(namespacePrefix, "sectPr", true);
			Element pgSzElement = sectPrElement.addChild(namespacePrefix, "pgSz", false);
				// Page size and margins are in twentieths of a point. 11906 by 16838 is A4
				// portrait, and 1440 is a one-inch margin.
				pgSzElement.addAttribute(namespacePrefix, "w", new MutableString("11906"));
				pgSzElement.addAttribute(namespacePrefix, "h", new MutableString("16838"));
				
			Element pgMarElement = sectPrElement.addChild(namespacePrefix, "pgMar", false);
				pgMarElement.addAttribute(namespacePrefix, "top", new MutableString("1440"));
				pgMarElement.addAttribute(namespacePrefix, "right", new MutableString("1440"));
				pgMarElement.addAttribute(namespacePrefix, "bottom", new MutableString("1440"));
				pgMarElement.addAttribute(namespacePrefix, "left", new MutableString("1440"));
				pgMarElement.addAttribute(namespacePrefix, "header", new MutableString("708"));
				pgMarElement.addAttribute(namespacePrefix, "footer", new MutableString("708"));
				pgMarElement.addAttribute(namespacePrefix, "gutter", ArchiveCodec.getConstantString(1));
				
			sectPrElement.addChildAttribute(namespacePrefix, "formProt", "val", new MutableString("off"));
			sectPrElement.addChildAttribute(namespacePrefix, "textDirection", "val", new MutableString("lrTb"));
			sectPrElement.addChildAttribute(namespacePrefix, "pgNumType", "val", new MutableString("decimal"));
			sectPrElement.addChildAttribute(namespacePrefix, "type", "val", new MutableString("nextPage"));
			
			Element colsElement = sectPrElement.addChild(namespacePrefix, "cols", false);
				colsElement.addAttribute(namespacePrefix, "space", new MutableString("708"));
			
			 Element docGridElement = sectPrElement.addChild(namespacePrefix, "docGrid", false);
					docGridElement.addAttribute(namespacePrefix, "linePitch", new MutableString("360"));
	}
	
	public static void writeChildren(Run xmlObj){
		ElementCursor xmlElement = null;
		ArrayValue array = xmlObj.getItems();
		int size = ArchiveCodec.countItems(array);
		// The item count is read once before the loop. Every item must be an ElementCursor, or the cast
		// throws ClassCastException.
		for(int i = 0;i < size;++i){
			xmlElement = (ElementCursor) ArchiveCodec.itemAt2(array, i);
			markRunDeleted(xmlElement);
		}
	}
	
	public static void writeHeaderFooterStyles(boolean isHeaderStyle, Element stylesElement, DocumentEditor document){
		MutableString pStyleName = null;
		MutableString pDisplayName = null;
		MutableString rStyleName = null;
		MutableString rDisplayName = null;
		if(isHeaderStyle){
			pStyleName = new MutableString("Header");
		}else{
			pStyleName = new MutableString("Footer");
		}
		if(isHeaderStyle){
			pDisplayName = new MutableString("header");
		}else{
			pDisplayName = new MutableString("footer");
		}
		if(isHeaderStyle){
			rStyleName = new MutableString("HeaderChar");
		}else{
			rStyleName = new MutableString("FooterChar");
		}
		if(isHeaderStyle){
			rDisplayName = new MutableString("Header Char");
		}else{
			rDisplayName = new MutableString("Footer Char");
		}
		 // This writes a paragraph style and a character style that name each other through
		 // w:link. pStyleName and rStyleName must each match the other style's w:styleId.
		 Element headerStyleElement = stylesElement.addChildAttribute("w:style", "w:type", new MutableString("paragraph"));
			headerStyleElement.addAttribute("w:styleId", pStyleName);
			headerStyleElement.addChildAttribute("w:name", "w:val", pDisplayName);
			headerStyleElement.addChildAttribute("w:basedOn", "w:val", new MutableString("Normal"));
			headerStyleElement.addChildAttribute("w:link", "w:val", rStyleName);
			headerStyleElement.addChildAttribute("w:uiPriority", "w:val", new MutableString("99"));
			headerStyleElement.addChild("w:unhideWhenUsed", false);
			headerStyleElement.addChildAttribute("w:rsid", "w:val", new MutableString("00875AF0"));
			 
			 Element pPrElement = headerStyleElement.addChild("w:pPr", false);
			 
			 Element tabsElement = pPrElement.addChild("w:tabs", false);
			 	// Tab stops are in twentieths of a point and come from the page set up in
			 	// writeDocumentBody. A width of 11906 minus two 1440 margins is 9026 for the right
			 	// tab, and half of that, 4513, is the centre tab.
			 	tabsElement.addChildAttribute("w:tab", "w:val", new MutableString("center")).addAttribute("w:pos", new MutableString("4513"));
			 	tabsElement.addChildAttribute("w:tab", "w:val", new MutableString("right")).addAttribute("w:pos", new MutableString("9026"));
			 
			 Element spacingElement = pPrElement.addChild("w:spacing", false);
			 	spacingElement.addAttribute("w:after", ArchiveCodec.getConstantString(1));
			 	// A w:line of 240 with lineRule auto is single line spacing.
			 	spacingElement.addAttribute("w:line", new MutableString("240"));
			 	spacingElement.addAttribute("w:lineRule", new MutableString("auto"));
		
		Element headerCharElement = stylesElement.addChildAttribute("w:style", "w:type", new MutableString("character"));
			headerCharElement.addAttribute("w:customStyle", ArchiveCodec.getConstantString(2));
			headerCharElement.addAttribute("w:styleId", rStyleName);
			headerCharElement.addChildAttribute("w:name", "w:val", rDisplayName);
			headerCharElement.addChildAttribute("w:basedOn", "w:val", new MutableString("DefaultParagraphFont"));
			headerCharElement.addChildAttribute("w:link", "w:val", pStyleName);
			headerCharElement.addChildAttribute("w:uiPriority", "w:val", new MutableString("99"));
			headerCharElement.addChildAttribute("w:rsid", "w:val", new MutableString("00875AF0"));
	}



    // Reads the anchor position of a w:drawing shape. Returns true if an anchor was found.
    public static boolean readAnchorPosition(MutableDouble offsetX, MutableDouble offsetY,
            ChartStockSeries.HorizontalAlignSetter hAlignSetter, ChartStockSeries.VerticalAlignSetter vAlignSetter,
            ChartStockSeries.HorizontalRelativeSetter hRelSetter, ChartStockSeries.VerticalRelativeSetter vRelSetter,
            ShapeWrapper shape) {
        // All outputs are reset before any check, so a false return still leaves callers with
        // offset 0, absolute alignment, and column/paragraph as the reference. readAnchorSize
        // differs: on false it leaves its outputs untouched.
        if (offsetX != null) {
            offsetX.setValue(0.0);
        }
        if (offsetY != null) {
            offsetY.setValue(0.0);
        }

        // Defaults: absolute alignment relative to column/paragraph.
        if (hAlignSetter != null) {
            hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_absolute);
        }
        if (vAlignSetter != null) {
            vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_absolute);
        }
        if (hRelSetter != null) {
            hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_column);
        }
        if (vRelSetter != null) {
            vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_paragraph);
        }

        // Every return after this point first puts localCopy back into shape.element, so the shape
        // is left as it was before resolveDrawing ran. Any new exit path must do the same.
        Element localCopy = resolveDrawing(shape);
        if (!((PathPattern) shape.element).equalsName("w:drawing")) {
            shape.element = localCopy;
            return false;
        }
        Element anchor = shape.getAnchorElement();
        if (anchor == null) {
            shape.element = localCopy;
            return false;
        }
        // Horizontal position
        {
            Element positionH = AttributeUtil.findAlternateChild(anchor, "wp:positionH", "wp14");
            if (positionH != null) {
                Element pctPosH = positionH.getChild("wp14:pctPosHOffset", 0);
                Element posOffH = positionH.getChild("wp:posOffset", 0);
                // If both a percentage and a posOffset are present, the percentage wins and
                // posOffset is ignored.
                if (pctPosH != null) {
                    // Percentage-based horizontal position
                    MutableString pctH = pctPosH.getValue(false);
                    if (offsetX != null) {
                        offsetX.setValue(AttributeUtil.toFraction(pctH));
                    }
                    if (pctH != null) {
                        pctH.release();
                    }
                    if (hAlignSetter != null) {
                        hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_percentage);
                    }
                } else if (posOffH != null) {
                    // Absolute offset in EMU (914 400 EMU = 1 inch)
                    MutableString offStr = posOffH.getValue(false);
                    if (offsetX != null) {
                        // For example, a posOffset of 457200 gives an offsetX of 0.5 inches.
                        offsetX.setValue(offStr.toInt() / 914400.0);
                    }
                    if (offStr != null) {
                        offStr.release();
                    }
                    if (hAlignSetter != null) {
                        hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_absolute);
                    }
                }

                // relativeFrom attribute
                MutableString relFrom = positionH.getAttributeValue("relativeFrom");
                // Only these exact names change the reference. A missing or unknown relativeFrom
                // leaves the column default set at the start.
                if (ArchiveCodec.equalsText(relFrom, "margin")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_margin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "page")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_page);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "column")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_column);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "character")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_character);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "leftMargin")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_leftMargin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "rightMargin")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_rightMargin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "insideMargin")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_insideMargin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "outsideMargin")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_outsideMargin);
                    }
                }
                if (relFrom != null) {
                    relFrom.release();
                }

                // wp:align overrides
                Element posAlign = positionH.getChild("wp:align", 0);
                // wp:align is read after the offset, so a recognised value here replaces the
                // percentage or absolute alignment set above. The offset value itself is kept. An
                // unrecognised value leaves the earlier alignment in place.
                if (posAlign != null) {
                    MutableString alignVal = posAlign.getValue(false);
                    if (ArchiveCodec.equalsText(alignVal, "left")) {
                        if (hAlignSetter != null) {
                            hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_left);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "right")) {
                        if (hAlignSetter != null) {
                            hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_right);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "center")) {
                        if (hAlignSetter != null) {
                            hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_center);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "inside")) {
                        if (hAlignSetter != null) {
                            hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_inside);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "outside")) {
                        if (hAlignSetter != null) {
                            hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_outside);
                        }
                    }
                    if (alignVal != null) {
                        alignVal.release();
                    }
                }
            }
        }
        // Vertical position
        {
            Element positionV = AttributeUtil.findAlternateChild(anchor, "wp:positionV", "wp14");
            if (positionV != null) {
                Element pctPosV = positionV.getChild("wp14:pctPosVOffset", 0);
                Element posOffV = positionV.getChild("wp:posOffset", 0);
                if (pctPosV != null) {
                    // Percentage-based vertical position
                    MutableString pctV = pctPosV.getValue(false);
                    if (offsetY != null) {
                        offsetY.setValue(AttributeUtil.toFraction(pctV));
                    }
                    if (pctV != null) {
                        pctV.release();
                    }
                    if (vAlignSetter != null) {
                        vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_percentage);
                    }
                } else if (posOffV != null) {
                    // Absolute offset in EMU
                    MutableString offStr = posOffV.getValue(false);
                    if (offsetY != null) {
                        offsetY.setValue(offStr.toInt() / 914400.0);
                    }
                    if (offStr != null) {
                        offStr.release();
                    }
                    if (vAlignSetter != null) {
                        vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_absolute);
                    }
                }

                // relativeFrom attribute
                MutableString relFrom = positionV.getAttributeValue("relativeFrom");
                // A missing or unknown relativeFrom keeps the paragraph default set at the start.
                if (ArchiveCodec.equalsText(relFrom, "margin")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_margin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "page")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_page);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "paragraph")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_paragraph);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "line")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_line);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "topMargin")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_topMargin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "bottomMargin")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_bottomMargin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "insideMargin")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_insideMargin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "outsideMargin")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_outsideMargin);
                    }
                }
                if (relFrom != null) {
                    relFrom.release();
                }

                // wp:align overrides
                Element posAlign = positionV.getChild("wp:align", 0);
                if (posAlign != null) {
                    MutableString alignVal = posAlign.getValue(false);
                    if (ArchiveCodec.equalsText(alignVal, "top")) {
                        if (vAlignSetter != null) {
                            vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_top);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "bottom")) {
                        if (vAlignSetter != null) {
                            vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_bottom);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "center")) {
                        if (vAlignSetter != null) {
                            vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_center);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "inside")) {
                        if (vAlignSetter != null) {
                            vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_inside);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "outside")) {
                        if (vAlignSetter != null) {
                            vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_outside);
                        }
                    }
                    if (alignVal != null) {
                        alignVal.release();
                    }
                }
            }
        }

        // Restore the shape's original element.
        shape.element = localCopy;
        // True means an anchor was found, even if it had neither positionH nor positionV. In that
        // case the outputs keep their defaults.
        return true;
    }

    // Reads the size of a w:drawing shape from its extent and its relative-size elements.
    // Returns true if the shape is a drawing.
    public static boolean readAnchorSize(MutableDouble width, MutableDouble height,
            ChartStockSeries.WidthTypeSetter widthTypeSetter, ChartStockSeries.HeightTypeSetter heightTypeSetter,
            ChartStockSeries.HorizontalRelativeSetter hRelSetter, ChartStockSeries.VerticalRelativeSetter vRelSetter,
            ShapeWrapper shape) {
        // The results are gathered in locals and written to the outputs only once the shape is
        // known to be a w:drawing. A false return never changes the caller's values.
        double extentWidth = 0.0;
        double extentHeight = 0.0;
        ChartStockSeries.WidthType widthType = ChartStockSeries.WidthType._dwt_absolute;
        ChartStockSeries.HeightType heightType = ChartStockSeries.HeightType._dht_absolute;
        ChartStockSeries.HorizontalRelativeFrom hRel = ChartStockSeries.HorizontalRelativeFrom._dhrt_invalid;
        ChartStockSeries.VerticalRelativeFrom vRel = ChartStockSeries.VerticalRelativeFrom._dvrt_invalid;
        if (shape.element != null) {
            Element localCopy = resolveDrawing(shape);
            // When the name does not match, this path returns false without assigning localCopy
            // back to shape.element.
            if (((PathPattern) shape.element).equalsName("w:drawing")) {
                // Extent in EMU
                Element extent = shape.getExtentElement();
                if (extent != null) {
                    // 914400 EMU make one inch, so cx = 1828800 gives a width of 2.0. A missing
                    // extent leaves both sizes at 0.
                    extentWidth = extent.getAttributeIndex("cx") / 914400.0;
                    extentHeight = extent.getAttributeIndex("cy") / 914400.0;
                }
                // Only wp:anchor is searched for relative size. A drawing without it reports just
                // the extent size, with absolute types and invalid references.
                Element anchor = shape.element.getChild("wp:anchor", 0);
                double resultWidth;
                double resultHeight;
                if (anchor != null) {
                    // Relative width
                    Element sizeRelH = anchor.getChild("wp14:sizeRelH", 0);
                    if (sizeRelH != null) {
                        Element pctWidth = sizeRelH.getChild("wp14:pctWidth", 0);
                        if (pctWidth != null) {
                            MutableString pctW = pctWidth.getValue(false);
                            resultWidth = AttributeUtil.toFraction(pctW);
                            if (pctW != null) {
                                pctW.release();
                            }
                            // A percentage of zero, or one that gives no positive fraction, falls
                            // back to the EMU extent. The width type then stays absolute and hRel
                            // stays invalid.
                            if (resultWidth > 0.0) {
                                widthType = ChartStockSeries.WidthType._dwt_percentage;
                                MutableString relFrom = sizeRelH.getAttributeValue("relativeFrom");
                                // This list has no "column" or "character", unlike the position
                                // reader. Any other or missing relativeFrom keeps _dhrt_invalid.
                                hRel = ArchiveCodec.equalsText(relFrom, "margin") ? ChartStockSeries.HorizontalRelativeFrom._dhrt_margin
                                        : ArchiveCodec.equalsText(relFrom, "page") ? ChartStockSeries.HorizontalRelativeFrom._dhrt_page
                                        : ArchiveCodec.equalsText(relFrom, "leftMargin") ? ChartStockSeries.HorizontalRelativeFrom._dhrt_leftMargin
                                        : ArchiveCodec.equalsText(relFrom, "rightMargin") ? ChartStockSeries.HorizontalRelativeFrom._dhrt_rightMargin
                                        : ArchiveCodec.equalsText(relFrom, "insideMargin") ? ChartStockSeries.HorizontalRelativeFrom._dhrt_insideMargin
                                        : ArchiveCodec.equalsText(relFrom, "outsideMargin") ? ChartStockSeries.HorizontalRelativeFrom._dhrt_outsideMargin
                                        : hRel;
                                if (relFrom != null) {
                                    relFrom.release();
                                }
                            } else {
                                resultWidth = extentWidth;
                            }
                        } else {
                            resultWidth = extentWidth;
                        }
                    } else {
                        resultWidth = extentWidth;
                    }
                    // Relative height
                    Element sizeRelV = anchor.getChild("wp14:sizeRelV", 0);
                    if (sizeRelV != null) {
                        Element pctHeight = sizeRelV.getChild("wp14:pctHeight", 0);
                        if (pctHeight != null) {
                            MutableString pctH = pctHeight.getValue(false);
                            resultHeight = AttributeUtil.toFraction(pctH);
                            if (pctH != null) {
                                pctH.release();
                            }
                            if (resultHeight > 0.0) {
                                heightType = ChartStockSeries.HeightType._dht_percentage;
                                MutableString relFrom = sizeRelV.getAttributeValue("relativeFrom");
                                // Here "paragraph" and "line" are not accepted. Anything outside
                                // this list keeps _dvrt_invalid.
                                vRel = ArchiveCodec.equalsText(relFrom, "margin") ? ChartStockSeries.VerticalRelativeFrom._dvrt_margin
                                        : ArchiveCodec.equalsText(relFrom, "page") ? ChartStockSeries.VerticalRelativeFrom._dvrt_page
                                        : ArchiveCodec.equalsText(relFrom, "topMargin") ? ChartStockSeries.VerticalRelativeFrom._dvrt_topMargin
                                        : ArchiveCodec.equalsText(relFrom, "bottomMargin") ? ChartStockSeries.VerticalRelativeFrom._dvrt_bottomMargin
                                        : ArchiveCodec.equalsText(relFrom, "insideMargin") ? ChartStockSeries.VerticalRelativeFrom._dvrt_insideMargin
                                        : ArchiveCodec.equalsText(relFrom, "outsideMargin") ? ChartStockSeries.VerticalRelativeFrom._dvrt_outsideMargin
                                        : vRel;
                                if (relFrom != null) {
                                    relFrom.release();
                                }
                            } else {
                                resultHeight = extentHeight;
                            }
                        } else {
                            resultHeight = extentHeight;
                        }
                    } else {
                        resultHeight = extentHeight;
                    }
                } else {
                    resultWidth = extentWidth;
                    resultHeight = extentHeight;
                }
                // Restore the shape's original element.
                shape.element = localCopy;
                // The meaning of width depends on widthType. With the percentage type it is the
                // fraction from toFraction; otherwise it is inches taken from the extent.
                if (width != null) {
                    width.setValue(resultWidth);
                }
                if (height != null) {
                    height.setValue(resultHeight);
                }
                if (widthTypeSetter != null) {
                    widthTypeSetter.set(widthType);
                }
                if (heightTypeSetter != null) {
                    heightTypeSetter.set(heightType);
                }
                if (hRelSetter != null) {
                    hRelSetter.set(hRel);
                }
                if (vRelSetter != null) {
                    vRelSetter.set(vRel);
                }
                return true;
            }
        }
        return false;
    }

    // True if the numbering properties carry a non-empty numId.
    public static boolean hasNumId(NumberingProperties numbering, DocumentEditor paragraph) {
        // numbering must not be null. The paragraph argument plays no part in the result.
        return !ArchiveCodec.isEmptyString(numbering.getNumIdValue());
    }

    // Maps a length preset ("short"/"long", anything else medium) to a relative length.
    public static double lengthFromPreset(MutableString lineLen) {
        // Any value other than "short" or "long" gives the medium length of 0.5.
        double len = 0.5;
        if (ArchiveCodec.equalsText(lineLen, "short")) {
            len = 0.15;
        } else if (ArchiveCodec.equalsText(lineLen, "long")) {
            len = 0.75;
        }
        return len;
    }

    // Maps a relative width to the "narrow"/"wide" preset name, or null if medium.
    public static MutableString widthToPreset(double length) {
        MutableString result = null;
        // The bounds are exclusive. 0.15 gives "narrow", 0.75 gives "wide", and anything from 0.3
        // to 0.6 inclusive gives null.
        if (length < 0.3) {
            result = new MutableString("narrow");
        } else if (length > 0.6) {
            result = new MutableString("wide");
        }
        return result;
    }

    // Maps a relative length to the "short"/"long" preset name, or null if medium; the
    // counterpart of lengthFromPreset, with the same bounds as widthToPreset.
    public static MutableString lengthToPreset(double length) {
        MutableString result = null;
        if (length < 0.3) {
            result = new MutableString("short");
        } else if (length > 0.6) {
            result = new MutableString("long");
        }
        return result;
    }

    // Extracts the value for a given key from a semicolon-delimited "key:value;..." string.
    public static MutableString findStyleValue(MutableString key, MutableString str) {
        // For example, the key "height" in "width:10pt;height:5pt" returns "5pt". With no matching
        // key the result is null.
        NodeList pairs = ArchiveCodec.getDefaultState();
        ArchiveCodec.splitByDelimiter(str, ';', pairs);
        int count = ArchiveCodec.countItems((ArrayValue) pairs);
        TextBuilder found = null;
        for (int pi = 0; pi < count; ++pi) {
            MutableString pair = (MutableString) ArchiveCodec.itemAt2(pairs, pi);
            CellHolder outK = new CellHolder();
            CellHolder outV = new CellHolder();
            ArchiveCodec.splitAtChar(pair, ':', outK, outV);
            TextBuilder keyStr = (TextBuilder) outK.takeCell();
            TextBuilder valStr = (TextBuilder) outV.takeCell();
            if (ArchiveCodec.isEqualValue((MutableString) keyStr, key)) {
                // Ownership of the matching value passes to the caller, so it is not released
                // here. Every other key and value string is released inside the loop.
                found = valStr;
                if (keyStr != null) {
                    keyStr.release();
                }
                // The first pair whose key matches wins. Later duplicates of the same key are
                // never looked at.
                break;
            }
            if (keyStr != null) {
                keyStr.release();
            }
            if (valStr != null) {
                valStr.release();
            }
        }
        // The split items are released before the list that holds them.
        ArchiveCodec.releaseChildren(pairs);
        if (pairs != null) {
            pairs.release();
        }
        return found;
    }

    // Builds the w:fonts document with common Windows font definitions.
    public static XmlDeclaration createFontTable() {
        XmlDeclaration doc = new XmlDeclaration();
        AttributeUtil.writeXmlDeclaration(doc.encodingAttrs);
        ((PathPattern) doc.standaloneAttrs).setPrefix(new MutableString("w:fonts"));
        doc.standaloneAttrs.addAttribute("xmlns:r", new MutableString(
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships"));
        doc.standaloneAttrs.addAttribute("xmlns:w", new MutableString(
                "http://schemas.openxmlformats.org/wordprocessingml/2006/main"));

        // The entries are added in call order. Every argument after the font name is a fixed
        // string passed straight to addFontEntry, so keep them in their current order.
        addFontEntry(doc, new MutableString("Symbol"), new MutableString("05050102010706020507"),
            new MutableString("02"), new MutableString("roman"), new MutableString("variable"),
            new MutableString("00000000"), new MutableString("10000000"),
            new MutableString("00000000"), new MutableString("00000000"),
            new MutableString("80000000"), new MutableString("00000000"));
        addFontEntry(doc, new MutableString("Times New Roman"), new MutableString("02020603050405020304"),
            new MutableString("00"), new MutableString("roman"), new MutableString("variable"),
            new MutableString("E0002AEF"), new MutableString("C0007841"),
            new MutableString("00000009"), new MutableString("00000000"),
            new MutableString("000001FF"), new MutableString("00000000"));
        addFontEntry(doc, new MutableString("Courier New"), new MutableString("02070309020205020404"),
            new MutableString("00"), new MutableString("modern"), new MutableString("fixed"),
            new MutableString("E0002AFF"), new MutableString("C0007843"),
            new MutableString("00000009"), new MutableString("00000000"),
            new MutableString("000001FF"), new MutableString("00000000"));
        addFontEntry(doc, new MutableString("Wingdings"), new MutableString("05000000000000000000"),
            new MutableString("02"), new MutableString("auto"), new MutableString("variable"),
            new MutableString("00000000"), new MutableString("10000000"),
            new MutableString("00000000"), new MutableString("00000000"),
            new MutableString("80000000"), new MutableString("00000000"));
        addFontEntry(doc, new MutableString("Calibri"), new MutableString("020F0502020204030204"),
            new MutableString("00"), new MutableString("swiss"), new MutableString("variable"),
            new MutableString("A00002EF"), new MutableString("4000207B"),
            new MutableString("00000000"), new MutableString("00000000"),
            new MutableString("0000009F"), new MutableString("00000000"));
        addFontEntry(doc, new MutableString("Verdana"), new MutableString("020B0604030504040204"),
            new MutableString("00"), new MutableString("swiss"), new MutableString("variable"),
            new MutableString("A10006FF"), new MutableString("4000205B"),
            new MutableString("00000010"), new MutableString("00000000"),
            new MutableString("0000019F"), new MutableString("00000000"));
        addFontEntry(doc, new MutableString("Cambria"), new MutableString("02040503050406030204"),
            new MutableString("00"), new MutableString("roman"), new MutableString("variable"),
            new MutableString("A00002EF"), new MutableString("4000004B"),
            new MutableString("00000000"), new MutableString("00000000"),
            new MutableString("0000009F"), new MutableString("00000000"));

        return doc;
    }



  // defines/creates a «w:styles» XML part having default styles for WordprocessingML format
  public static XmlDeclaration createStylesPart(DocumentEditor document) {
    MutableString ms;
    Element test;

    XmlDeclaration part = new XmlDeclaration();
    AttributeUtil.writeXmlDeclaration(part.encodingAttrs);
    // The root element comes from part.standaloneAttrs and is named «w:styles» here, so everything
    // added under root ends up in the returned part.
    Element root = part.standaloneAttrs;
    ((PathPattern) root).setPrefix(new MutableString("w:styles"));
    // The r: and w: prefixes used by every child element are declared on the root, so these two
    // attributes must stay on «w:styles».
    ms = new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships");
    root.addAttribute("xmlns:r", ms);
    ms = new MutableString("http://schemas.openxmlformats.org/wordprocessingml/2006/main");
    root.addAttribute("xmlns:w", ms);

    // creating document defaults
    Element docDefaults = root.addChild("w:docDefaults", false);
    test = docDefaults.addChild("w:rPrDefault", false).addChild("w:rPr", false);
    Element rFonts = test.addChild("w:rFonts", false);
    // These are theme font references rather than font names, so the fonts follow the document
    // theme: minorHAnsi for the Latin and East Asian slots, minorBidi for complex script.
    ms = new MutableString("minorHAnsi");
    rFonts.addAttribute("w:asciiTheme", ms);
    ms = new MutableString("minorHAnsi");
    rFonts.addAttribute("w:eastAsiaTheme", ms);
    ms = new MutableString("minorHAnsi");
    rFonts.addAttribute("w:hAnsiTheme", ms);
    ms = new MutableString("minorBidi");
    rFonts.addAttribute("w:cstheme", ms);
    // Font sizes are in half-points: 22 means 11 pt. w:szCs below gives the same size for
    // complex-script text.
    ms = new MutableString("22");
    test.addChild("w:sz", false).addAttribute("w:val", ms);
    ms = new MutableString("22");
    test.addChild("w:szCs", false).addAttribute("w:val", ms);
    Element lang = test.addChild("w:lang", false);
    // w:val sets the default language for Latin text, w:eastAsia for East Asian text and w:bidi
    // for right-to-left text.
    ms = new MutableString("en-GB");
    lang.addAttribute("w:val", ms);
    ms = new MutableString("en-US");
    lang.addAttribute("w:eastAsia", ms);
    ms = new MutableString("ar-SA");
    lang.addAttribute("w:bidi", ms);

    // spacing between paragraphs and lines
    test = docDefaults.addChild("w:pPrDefault", false)
      .addChild("w:pPr", false).addChild("w:spacing", false);
    ms = ArchiveCodec.getConstantString(1);
    test.addAttribute("w:after", ms);
    // With lineRule "auto", w:line is counted in 240ths of a line, so 240 is single line spacing.
    ms = new MutableString("240");
    test.addAttribute("w:line", ms);
    ms = new MutableString("auto");
    test.addAttribute("w:lineRule", ms);

    // Word style list
    test = root.addChild("w:latentStyles", false);
    ms = ArchiveCodec.getConstantString(1);
    test.addAttribute("w:defLockedState", ms);
    ms = new MutableString("99");
    test.addAttribute("w:defUIPriority", ms);
    ms = ArchiveCodec.getConstantString(2);
    test.addAttribute("w:defSemiHidden", ms);
    ms = ArchiveCodec.getConstantString(2);
    test.addAttribute("w:defUnhideWhenUsed", ms);
    ms = ArchiveCodec.getConstantString(1);
    test.addAttribute("w:defQFormat", ms);
    // w:count is a fixed number, not derived from the entries written below.
    ms = new MutableString("267");
    test.addAttribute("w:count", ms);
    // write latent styles to the latent style list (lsd items)
    writeLsdException(test, new MutableString("Normal"), false, 0, false, 1);
    // Each call appends one entry to the latent style list, in the order of these calls.
    writeLsdException(test, new MutableString("heading 1"), false, 9, false, 1);
    writeLsdException(test, new MutableString("heading 2"), true, 9, true, 1);
    writeLsdException(test, new MutableString("heading 3"), true, 9, true, 1);
    writeLsdException(test, new MutableString("heading 4"), true, 9, true, 1);
    writeLsdException(test, new MutableString("heading 5"), true, 9, true, 1);
    writeLsdException(test, new MutableString("heading 6"), true, 9, true, 1);
    writeLsdException(test, new MutableString("heading 7"), true, 9, true, 1);
    writeLsdException(test, new MutableString("heading 8"), true, 9, true, 1);
    writeLsdException(test, new MutableString("heading 9"), true, 9, true, 1);
    writeLsdException(test, new MutableString("toc 1"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 2"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 3"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 4"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 5"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 6"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 7"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 8"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 9"), true, 39, true, 0);
    writeLsdException(test, new MutableString("caption"), true, 35, true, 1);
    writeLsdException(test, new MutableString("Title"), false, 10, false, 1);
    writeLsdException(test, new MutableString("Default Paragraph Font"), true, 1, true, 0);
    writeLsdException(test, new MutableString("Subtitle"), false, 11, false, 1);
    writeLsdException(test, new MutableString("Strong"), false, 22, false, 1);
    writeLsdException(test, new MutableString("Emphasis"), false, 20, false, 1);
    writeLsdException(test, new MutableString("Table Grid"), false, 59, false, 0);
    writeLsdException(test, new MutableString("Placeholder Text"), true, -1, false, 0);
    writeLsdException(test, new MutableString("No Spacing"), false, 1, false, 1);
    writeLsdException(test, new MutableString("Light Shading"), false, 60, false, 0);
    writeLsdException(test, new MutableString("Light List"), false, 61, false, 0);
    writeLsdException(test, new MutableString("Light Grid"), false, 62, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 1"), false, 63, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 2"), false, 64, false, 0);
    writeLsdException(test, new MutableString("Medium List 1"), false, 65, false, 0);
    writeLsdException(test, new MutableString("Medium List 2"), false, 66, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 1"), false, 67, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 2"), false, 68, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 3"), false, 69, false, 0);
    writeLsdException(test, new MutableString("Dark List"), false, 70, false, 0);
    writeLsdException(test, new MutableString("Colorful Shading"), false, 71, false, 0);
    writeLsdException(test, new MutableString("Colorful List"), false, 72, false, 0);
    writeLsdException(test, new MutableString("Colorful Grid"), false, 73, false, 0);
    writeLsdException(test, new MutableString("Light Shading Accent 1"), false, 60, false, 0);
    writeLsdException(test, new MutableString("Light List Accent 1"), false, 61, false, 0);
    writeLsdException(test, new MutableString("Light Grid Accent 1"), false, 62, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 1 Accent 1"), false, 63, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 2 Accent 1"), false, 64, false, 0);
    writeLsdException(test, new MutableString("Medium List 1 Accent 1"), false, 65, false, 0);
    writeLsdException(test, new MutableString("Revision"), true, -1, false, 0);
    writeLsdException(test, new MutableString("List Paragraph"), false, 34, false, 1);
    writeLsdException(test, new MutableString("Quote"), false, 29, false, 1);
    writeLsdException(test, new MutableString("Intense Quote"), false, 30, false, 1);
    writeLsdException(test, new MutableString("Medium List 2 Accent 1"), false, 66, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 1 Accent 1"), false, 67, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 2 Accent 1"), false, 68, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 3 Accent 1"), false, 69, false, 0);
    writeLsdException(test, new MutableString("Dark List Accent 1"), false, 70, false, 0);
    writeLsdException(test, new MutableString("Colorful Shading Accent 1"), false, 71, false, 0);
    writeLsdException(test, new MutableString("Colorful List Accent 1"), false, 72, false, 0);
    writeLsdException(test, new MutableString("Colorful Grid Accent 1"), false, 73, false, 0);
    writeLsdException(test, new MutableString("Light Shading Accent 2"), false, 60, false, 0);
    writeLsdException(test, new MutableString("Light List Accent 2"), false, 61, false, 0);
    writeLsdException(test, new MutableString("Light Grid Accent 2"), false, 62, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 1 Accent 2"), false, 63, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 2 Accent 2"), false, 64, false, 0);
    writeLsdException(test, new MutableString("Medium List 1 Accent 2"), false, 65, false, 0);
    writeLsdException(test, new MutableString("Medium List 2 Accent 2"), false, 66, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 1 Accent 2"), false, 67, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 2 Accent 2"), false, 68, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 3 Accent 2"), false, 69, false, 0);
    writeLsdException(test, new MutableString("Dark List Accent 2"), false, 70, false, 0);
    writeLsdException(test, new MutableString("Colorful Shading Accent 2"), false, 71, false, 0);
    writeLsdException(test, new MutableString("Colorful List Accent 2"), false, 72, false, 0);
    writeLsdException(test, new MutableString("Colorful Grid Accent 2"), false, 73, false, 0);
    writeLsdException(test, new MutableString("Light Shading Accent 3"), false, 60, false, 0);
    writeLsdException(test, new MutableString("Light List Accent 3"), false, 61, false, 0);
    writeLsdException(test, new MutableString("Light Grid Accent 3"), false, 62, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 1 Accent 3"), false, 63, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 2 Accent 3"), false, 64, false, 0);
    writeLsdException(test, new MutableString("Medium List 1 Accent 3"), false, 65, false, 0);
    writeLsdException(test, new MutableString("Medium List 2 Accent 3"), false, 66, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 1 Accent 3"), false, 67, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 2 Accent 3"), false, 68, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 3 Accent 3"), false, 69, false, 0);
    writeLsdException(test, new MutableString("Dark List Accent 3"), false, 70, false, 0);
    writeLsdException(test, new MutableString("Colorful Shading Accent 3"), false, 71, false, 0);
    writeLsdException(test, new MutableString("Colorful List Accent 3"), false, 72, false, 0);
    writeLsdException(test, new MutableString("Colorful Grid Accent 3"), false, 73, false, 0);
    writeLsdException(test, new MutableString("Light Shading Accent 4"), false, 60, false, 0);
    writeLsdException(test, new MutableString("Light List Accent 4"), false, 61, false, 0);
    writeLsdException(test, new MutableString("Light Grid Accent 4"), false, 62, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 1 Accent 4"), false, 63, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 2 Accent 4"), false, 64, false, 0);
    writeLsdException(test, new MutableString("Medium List 1 Accent 4"), false, 65, false, 0);
    writeLsdException(test, new MutableString("Medium List 2 Accent 4"), false, 66, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 1 Accent 4"), false, 67, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 2 Accent 4"), false, 68, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 3 Accent 4"), false, 69, false, 0);
    writeLsdException(test, new MutableString("Dark List Accent 4"), false, 70, false, 0);
    writeLsdException(test, new MutableString("Colorful Shading Accent 4"), false, 71, false, 0);
    writeLsdException(test, new MutableString("Colorful List Accent 4"), false, 72, false, 0);
    writeLsdException(test, new MutableString("Colorful Grid Accent 4"), false, 73, false, 0);
    writeLsdException(test, new MutableString("Light Shading Accent 5"), false, 60, false, 0);
    writeLsdException(test, new MutableString("Light List Accent 5"), false, 61, false, 0);
    writeLsdException(test, new MutableString("Light Grid Accent 5"), false, 62, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 1 Accent 5"), false, 63, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 2 Accent 5"), false, 64, false, 0);
    writeLsdException(test, new MutableString("Medium List 1 Accent 5"), false, 65, false, 0);
    writeLsdException(test, new MutableString("Medium List 2 Accent 5"), false, 66, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 1 Accent 5"), false, 67, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 2 Accent 5"), false, 68, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 3 Accent 5"), false, 69, false, 0);
    writeLsdException(test, new MutableString("Dark List Accent 5"), false, 70, false, 0);
    writeLsdException(test, new MutableString("Colorful Shading Accent 5"), false, 71, false, 0);
    writeLsdException(test, new MutableString("Colorful List Accent 5"), false, 72, false, 0);
    writeLsdException(test, new MutableString("Colorful Grid Accent 5"), false, 73, false, 0);
    writeLsdException(test, new MutableString("Light Shading Accent 6"), false, 60, false, 0);
    writeLsdException(test, new MutableString("Light List Accent 6"), false, 61, false, 0);
    writeLsdException(test, new MutableString("Light Grid Accent 6"), false, 62, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 1 Accent 6"), false, 63, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 2 Accent 6"), false, 64, false, 0);
    writeLsdException(test, new MutableString("Medium List 1 Accent 6"), false, 65, false, 0);
    writeLsdException(test, new MutableString("Medium List 2 Accent 6"), false, 66, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 1 Accent 6"), false, 67, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 2 Accent 6"), false, 68, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 3 Accent 6"), false, 69, false, 0);
    writeLsdException(test, new MutableString("Dark List Accent 6"), false, 70, false, 0);
    writeLsdException(test, new MutableString("Colorful Shading Accent 6"), false, 71, false, 0);
    writeLsdException(test, new MutableString("Colorful List Accent 6"), false, 72, false, 0);
    writeLsdException(test, new MutableString("Colorful Grid Accent 6"), false, 73, false, 0);
    writeLsdException(test, new MutableString("Subtle Emphasis"), false, 19, false, 1);
    writeLsdException(test, new MutableString("Intense Emphasis"), false, 21, false, 1);
    writeLsdException(test, new MutableString("Subtle Reference"), false, 31, false, 1);
    writeLsdException(test, new MutableString("Intense Reference"), false, 32, false, 1);
    writeLsdException(test, new MutableString("Book Title"), false, 33, false, 1);
    writeLsdException(test, new MutableString("Bibliography"), true, 37, true, 0);
    writeLsdException(test, new MutableString("TOC Heading"), true, 39, true, 1);

    // full list of required default styles
    addNormalStyle(root);
    // Styles are appended to the root in call order, after «w:docDefaults» and «w:latentStyles»,
    // so the part lists them in this sequence.
    writeDefaultParagraphFontStyle(root);
    writeTableStyle(root);
    writeNoListStyle(root);
    createListParagraphStyle(root);
    addTableGridStyle(root);
    // writeHeaderFooterStyles runs once with true and once with false, and both calls read the
    // same document.
    writeHeaderFooterStyles(true, root, document);
    writeHeaderFooterStyles(false, root, document);

    return part;
  }

  // adds a «w:pict» holding a VML elbow connector shape type and the connector shape
  public static Element addConnectorPict(Element content, MutableString shapeId, MutableString altId,
      boolean lineRotation, short x, short y, short w, short h) {
    MutableString ms;
    Element pict = content.addChild("w:pict", false);
    // The shape type is added before the shape, so within «w:pict» it comes first and the shape
    // created by addVmlShape follows it.
    Element shpType = pict.addChild("v:shapetype", false);
    shpType.addAttribute("id", shapeId);
    // All path, adjust and handle coordinates of this shape type are in this 21600 by 21600 space,
    // whatever the shape's real size.
    ms = new MutableString("21600,21600");
    shpType.addAttribute("coordsize", ms);
    ms = new MutableString("34");
    shpType.addAttribute("o:spt", ms);
    // o:oned="t" marks a one-dimensional, line-like shape with start and end points. filled="f"
    // below keeps it unfilled.
    ms = new MutableString("t");
    shpType.addAttribute("o:oned", ms);
    // The default adjust value 10800 is half of the 21600 coordinate size, so without an override
    // the vertical leg sits midway across the shape.
    ms = new MutableString("10800");
    shpType.addAttribute("adj", ms);
    // The path goes from the top-left corner to x=@0, down to the bottom edge, then across to the
    // bottom-right corner. @0 is the first formula, "val #0", so the vertical leg sits at the
    // first adjust value.
    ms = new MutableString("m,l@0,0@0,21600,21600,21600e");
    shpType.addAttribute("path", ms);
    ms = new MutableString("f");
    shpType.addAttribute("filled", ms);
    ms = new MutableString("miter");
    shpType.addChildAttribute("v:stroke", "joinstyle", ms);

    Element test = shpType.addChild("v:formulas", false);
    ms = new MutableString("val #0");
    test.addChildAttribute("v:f", "eqn", ms);
    test = shpType.addChild("v:path", false);
    // arrowok allows arrowheads on the path, fillok forbids filling it, and connecttype "none"
    // gives the shape no connection sites of its own.
    ms = new MutableString("t");
    test.addAttribute("arrowok", ms);
    ms = new MutableString("f");
    test.addAttribute("fillok", ms);
    ms = new MutableString("none");
    test.addAttribute("o:connecttype", ms);

    // The handle drags the first adjust value horizontally and stays at the vertical centre, so
    // moving it shifts the elbow's vertical leg.
    test = shpType.addChild("v:handles", false).addChild("v:h", false);
    ms = new MutableString("#0,center");
    test.addAttribute("position", ms);

    // Locking on "edit" with shapetype="t" stops editors from changing the shape type of shapes
    // that use it.
    test = shpType.addChild("o:lock", false);
    ms = new MutableString("edit");
    test.addAttribute("v:ext", ms);
    ms = new MutableString("t");
    test.addAttribute("shapetype", ms);

    Element test1 = addVmlShape(pict, altId, shapeId, lineRotation, x, y, w, h);
    ms = new MutableString("elbow");
    test1.addAttribute("o:connectortype", ms);
    // The leading comma leaves the first adjust value empty, so the bend keeps the shape type's
    // default of 10800. Only the second and third adjust values are set on the shape itself.
    ms = new MutableString(",26178,-56077");
    test1.addAttribute("adj", ms);

    return pict;
  }

  // adds a «w:pict» holding a VML rectangle
  public static Element addRectPict(Element content, MutableString targetId,
      boolean origin, short x, short y, short oX, short oY) {
    // The rectangle's id is the caller's targetId itself.
    MutableString ms = targetId;
    Element pict = content.addChild("w:pict", false);
    Element rect = pict.addChild("v:rect", false);
    rect.addAttribute("id", ms);
    // write styling attributes of the rectangle
    writeFrameStyle(rect, origin, x, y, oX, oY);

    return pict;
  }

  // adds a VML connector to a run, using the document's shape type ids
  public static Element addConnectorRun(DocumentEditor fmt,
      Run content, boolean rotation, short x, short y, short oX, short oY) {
    MutableString ms;
    Element test;
    // inject a VML connector as an element
    content.getProperties().setEnabled(true);
    ms = fmt.getShapeTypeId();
    MutableString t = fmt.getShapeId();

    // oX and oY are passed on as the connector's w and h.
    test = addConnectorPict(content.element, ms, t, rotation, x, y, oX, oY);
    // Both ids are released only after addConnectorPict has used them. The null checks allow
    // either getter to return null.
    if ((ms != null)) {
      ms.release();
    };
    if ((t != null)) {
      t.release();
    };
    return test;
  }

  // resolves a shape wrapper to its backing VML shape element
  /** The style attribute of the VML element the cursor's shape writes its style to, or null. */
  public static MutableString getShapeStyle(ElementCursor cursor) {
    Element element = resolveBody(cursor);
    return element != null ? element.getAttribute("style") : null;
  }

  public static Element resolveVmlShape(ShapeWrapper shape) {
    Element test;
    Element result = null;
    if ((shape.element != null)) {
      // Checks run in this order. A VML shape or a «v:group» is returned as it is. A «w:pict» is
      // searched for its shape. For a «w:object» the first «v:shape» child is taken. Any other
      // element, or a wrapper with no element, gives null.
      if (isVmlShape(shape.element)) {
        result = shape.element;
      } else if (((PathPattern) shape.element).equalsName("v:group")) {
        result = shape.element;
      } else if (((PathPattern) shape.element).equalsName("w:pict")) {
        // find VML shape element from «w:pict» container
        test = findShapeElement(shape.element);
        result = test;
      } else if (((PathPattern) shape.element).equalsName("w:object")) {
        // find VML shape inside the «w:object» container
        result = shape.element.getChild("v:shape", 0);
      };
    };
    return result;
  }

  // converts EMU to twips (360000 EMU per cm, 1440 twips per inch)
  public static short emuToTwips(int measure) { return (short)(measure * 1.0 / 360000 / 2.54 * 1440); }

  /** A wp:posOffset text (EMU) in twips; null or empty text gives 0. */
  public static int parseTwips(MutableString emu) {
    return ArchiveCodec.isEmptyString(emu) ? 0 : emuToTwips(emu.toInt());
  }


  public static void readShapePosition(MutableDouble offsetXOut, MutableDouble offsetYOut, ChartStockSeries.HorizontalAlignSetter hAlignSetter, ChartStockSeries.VerticalAlignSetter vAlignSetter, ChartStockSeries.HorizontalRelativeSetter hRelSetter, ChartStockSeries.VerticalRelativeSetter vRelSetter, ShapeWrapper shape) {
    // The defaults are written before any lookup. With no drawing element, no style attribute, or
    // an unrecognised keyword, the caller still gets zero offsets, absolute alignment, column and
    // paragraph.
    if (offsetXOut != null) {
      offsetXOut.setValue(0.0);
    }
    if (offsetYOut != null) {
      offsetYOut.setValue(0.0);
    }
    if (hAlignSetter != null) {
      hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_absolute);
    }
    if (vAlignSetter != null) {
      vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_absolute);
    }
    if (hRelSetter != null) {
      hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_column);
    }
    if (vRelSetter != null) {
      vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_paragraph);
    }
    Element element = DrawingXmlUtil.resolveVmlShape(shape);
    if (element != null) {
      MutableString style = element.getAttributeValue("style");
      if (style != null) {
        MutableString marginLeft = DrawingXmlUtil.findStyleValue(new MutableString("margin-left"), style);
        MutableString marginTop = DrawingXmlUtil.findStyleValue(new MutableString("margin-top"), style);
        // margin-left and margin-top take precedence. The plain left and top keys are read only
        // when neither margin key is present, so a style with margin-top alone ignores left and
        // gives an X offset of 0.
        if (marginLeft == null && marginTop == null) {
          MutableString someLeft = DrawingXmlUtil.findStyleValue(new MutableString("left"), style);
          MutableString someTop = DrawingXmlUtil.findStyleValue(new MutableString("top"), style);
          if (someLeft != null || someTop != null) {
            double offsetX = (someLeft != null) ? AttributeUtil.toPointsValue(someLeft) : 0.0;
            double offsetY = (someTop != null) ? AttributeUtil.toPointsValue(someTop) : 0.0;
            // points to inches
            if (offsetXOut != null) {
              // Style lengths are converted to points, then divided by 72 points per inch. For
              // example, left:36pt gives an offset of 0.5 inches.
              offsetXOut.setValue(offsetX / 72.0);
            }
            if (offsetYOut != null) {
              offsetYOut.setValue(offsetY / 72.0);
            }
            if (someLeft != null) {
              someLeft.release();
              }
            if (someTop != null) {
              someTop.release();
              }
          } 
        } else {
          // At least one margin key is present here. A missing one counts as 0 rather than falling
          // back to left or top.
          double offsetX = (marginLeft != null) ? AttributeUtil.toPointsValue(marginLeft) : 0.0;
          double offsetY = (marginTop != null) ? AttributeUtil.toPointsValue(marginTop) : 0.0;
          if (offsetXOut != null) {
            offsetXOut.setValue(offsetX / 72.0);
          }
          if (offsetYOut != null) {
            offsetYOut.setValue(offsetY / 72.0);
          }
          // Only this branch can hold margin strings. In the other branch both are null, so there
          // is nothing to release there.
          if (marginLeft != null) {
            marginLeft.release();
            }
          if (marginTop != null) {
            marginTop.release();
            }
        } 
        MutableString horizontalPosition = DrawingXmlUtil.findStyleValue(new MutableString("mso-position-horizontal"), style);
        // An unknown horizontal keyword is ignored, so the absolute alignment set at the top
        // remains.
        if (!ArchiveCodec.isEmptyString(horizontalPosition)) {
          if (ArchiveCodec.equalsText(horizontalPosition, "left")) {
            if (hAlignSetter != null) {
              hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_left);
            }
          } else if (ArchiveCodec.equalsText(horizontalPosition, "right")) {
            if (hAlignSetter != null) {
              hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_right);
            }
          } else if (ArchiveCodec.equalsText(horizontalPosition, "center")) {
            if (hAlignSetter != null) {
              hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_center);
            }
          } else if (ArchiveCodec.equalsText(horizontalPosition, "inside")) {
            if (hAlignSetter != null) {
              hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_inside);
            }
          } else if (ArchiveCodec.equalsText(horizontalPosition, "outside")) {
            if (hAlignSetter != null) {
              hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_outside);
            }
          } else if (ArchiveCodec.equalsText(horizontalPosition, "absolute")) {
            if (hAlignSetter != null) {
              hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_absolute);
            }
          } 
        } 
        // Every looked-up style value is released once its branch is done, whether or not it
        // matched a keyword.
        if (horizontalPosition != null){
          horizontalPosition.release();
          }
        MutableString horizontalRelative = DrawingXmlUtil.findStyleValue(new MutableString("mso-position-horizontal-relative"), style);
        if (!ArchiveCodec.isEmptyString(horizontalRelative)) {
          if (ArchiveCodec.equalsText(horizontalRelative, "margin")) {
            if (hRelSetter != null) {
              hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_margin);
            }
          } else if (ArchiveCodec.equalsText(horizontalRelative, "page")) {
            if (hRelSetter != null) {
              hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_page);
            }
          } else if (ArchiveCodec.equalsText(horizontalRelative, "text")) {
            if (hRelSetter != null) {
              // "text" and "column" both map to the column reference. Vertically, "text" maps to
              // paragraph instead.
              hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_column);
            }
          } else if (ArchiveCodec.equalsText(horizontalRelative, "char")) {
            if (hRelSetter != null) {
              hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_character);
            }
          } else if (ArchiveCodec.equalsText(horizontalRelative, "column")) {
            if (hRelSetter != null) {
              hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_column);
            }
          } 
        }
        if (horizontalRelative != null) {
        	horizontalRelative.release();
        	}
        MutableString verticalPosition = DrawingXmlUtil.findStyleValue(new MutableString("mso-position-vertical"), style);
        if (!ArchiveCodec.isEmptyString(verticalPosition)) {
          if (ArchiveCodec.equalsText(verticalPosition, "top")) {
            if (vAlignSetter != null) {
              vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_top);
            }
          } else if (ArchiveCodec.equalsText(verticalPosition, "bottom")) {
            if (vAlignSetter != null) {
              vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_bottom);
            }
          } else if (ArchiveCodec.equalsText(verticalPosition, "center")) {
            if (vAlignSetter != null) {
              vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_center);
            }
          } else if (ArchiveCodec.equalsText(verticalPosition, "inside")) {
            if (vAlignSetter != null) {
              vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_inside);
            }
          } else if (ArchiveCodec.equalsText(verticalPosition, "outside")) {
            if (vAlignSetter != null) {
              vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_outside);
            }
          } else if (ArchiveCodec.equalsText(verticalPosition, "absolute")) {
            // keeps the absolute alignment set above
          } 
        } 
        if (verticalPosition != null) {
        	verticalPosition.release();
        	}
        MutableString verticalRelative = DrawingXmlUtil.findStyleValue(new MutableString("mso-position-vertical-relative"), style);
        if (!ArchiveCodec.isEmptyString(verticalRelative)) {
          if (ArchiveCodec.equalsText(verticalRelative, "margin")) {
            if (vRelSetter != null) {
              vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_margin);
            }
          } else if (ArchiveCodec.equalsText(verticalRelative, "page")) {
            if (vRelSetter != null) {
              vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_page);
            }
          } else if (ArchiveCodec.equalsText(verticalRelative, "text")) {
            if (vRelSetter != null) {
              vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_paragraph);
            }
          } else if (ArchiveCodec.equalsText(verticalRelative, "line")) {
            if (vRelSetter != null) {
              vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_line);
            }
          } else if (ArchiveCodec.equalsText(verticalRelative, "paragraph")) {
            if (vRelSetter != null) {
              vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_paragraph);
            }
          } 
        } 
        if (verticalRelative != null) {
        	verticalRelative.release();
        	}
        if (style != null) {
        	style.release();
        	}
      } 
    } 
  }

  public static void readShapeSize(MutableDouble widthOut, MutableDouble heightOut, ChartStockSeries.WidthTypeSetter widthTypeSetter, ChartStockSeries.HeightTypeSetter heightTypeSetter, ChartStockSeries.HorizontalRelativeSetter hRelSetter, ChartStockSeries.VerticalRelativeSetter vRelSetter, ShapeWrapper shape) {
    double width = 0.0;
    double height = 0.0;
    // A shape without an element reports a size of 0 by 0. The width and height types and the
    // relative setters below are still written.
    if (shape.element != null) {
      CellHolder styleCell = new CellHolder();
      Element element = DrawingXmlUtil.resolveVmlShape(shape);
      if (element != null) {
        element.readAttribute("style", styleCell);
        MutableString style = styleCell.detachAsText();
        if (style != null) {
          MutableString widthStr = DrawingXmlUtil.findStyleValue(new MutableString("width"), style);
          MutableString heightStr = DrawingXmlUtil.findStyleValue(new MutableString("height"), style);
          double widthPt = AttributeUtil.toPointsValue(widthStr);
          double heightPt = AttributeUtil.toPointsValue(heightStr);
          // Points to inches, for example width:144pt gives 2.0.
          width = widthPt / 72.0;
          height = heightPt / 72.0;
          if (widthStr != null){
        	  widthStr.release();
        	  }
          if (heightStr != null){
        	  heightStr.release();
        	  }
          if (style != null){
        	  style.release();
        	  }
        } 
      } 
      // The style text is detached from the cell before the cell is released.
      if (styleCell != null){
    	  styleCell.release();
    	  }
    } 
    if (widthOut != null) {
      widthOut.setValue(width);
    }
    if (heightOut != null) {
      heightOut.setValue(height);
    }
    // These outputs do not depend on the style. The types are always absolute and the relative
    // references always invalid.
    if (widthTypeSetter != null) {
      widthTypeSetter.set(ChartStockSeries.WidthType._dwt_absolute);
    }
    if (heightTypeSetter != null) {
      heightTypeSetter.set(ChartStockSeries.HeightType._dht_absolute);
    }
    if (hRelSetter != null) {
      hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_invalid);
    }
    if (vRelSetter != null) {
      vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_invalid);
    }
  }

  public static void buildDecimalNumbering(XmlDeclaration declaration, MutableString abstractNumId, MutableString numId, MutableString nsid, MutableString tmpl, CellHolder abstractNumOut, CellHolder numOut) {
    Element existingNum = declaration.standaloneAttrs.getChild("w:num", 0);
    int insertIndex = 0;
    if (existingNum != null) {
      insertIndex = declaration.standaloneAttrs.indexOfChild(existingNum);
    }
    // The abstract definition is inserted just before the first existing w:num, so it stays ahead
    // of every w:num child. With no w:num, it goes in at index 0.
    Element abstractNum = declaration.standaloneAttrs.addChild("w:abstractNum", false, insertIndex);
    abstractNum.addAttribute("w:abstractNumId", abstractNumId);
    Element nsidEl = abstractNum.addChild("w:nsid", false);
    nsidEl.addAttribute("w:val", nsid);
    Element multiLevel = abstractNum.addChild("w:multiLevelType", false);
    multiLevel.addAttribute("w:val", new MutableString("hybridMultilevel"));
    Element tmplEl = abstractNum.addChild("w:tmpl", false);
    tmplEl.addAttribute("w:val", tmpl);
    // Levels 0 through 8 are added in order, giving nine levels.
    DrawingXmlUtil.addNumberingLevel(abstractNum, 0);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 1);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 2);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 3);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 4);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 5);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 6);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 7);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 8);
    // The new w:num is appended at the end. It points at the definition through the same
    // abstractNumId value written on w:abstractNum.
    Element num = declaration.standaloneAttrs.addChild("w:num", false);
    num.addAttribute("w:numId", numId);
    Element abstractNumId2 = num.addChild("w:abstractNumId", false);
    abstractNumId2.addAttribute("w:val", abstractNumId);
    // Both output cells are filled only after every child has been written.
    abstractNumOut.setCell(abstractNum);
    numOut.setCell(num);
  }

  public static void writeDefaultParagraphFontStyle(Element stylesEl) {
    Element style = stylesEl.addChild("w:style", false);
    style.addAttribute("w:type", new MutableString("character"));
    // w:default and w:uiPriority share the same constant string.
    style.addAttribute("w:default", ArchiveCodec.getConstantString(2));
    style.addAttribute("w:styleId", new MutableString("DefaultParagraphFont"));
    Element name = style.addChild("w:name", false);
    name.addAttribute("w:val", new MutableString("Default Paragraph Font"));
    Element uiPriority = style.addChild("w:uiPriority", false);
    uiPriority.addAttribute("w:val", ArchiveCodec.getConstantString(2));
    style.addChild("w:semiHidden", false);
    style.addChild("w:unhideWhenUsed", false);
  }

  public static void writeShapeTypeRect(Element pictEl, MutableString shapeTypeId) {
    Element shapeType = pictEl.addChild("v:shapetype", false);
    shapeType.addAttribute("id", shapeTypeId);
    shapeType.addAttribute("coordsize", new MutableString("21600,21600"));
    shapeType.addAttribute("o:spt", new MutableString("68"));
    shapeType.addAttribute("adj", new MutableString("5400,5400"));
    // In VML, @n names the nth v:f formula counting from 0, so the path, textboxrect and
    // connectlocs depend on the order of the eqn lines below.
    shapeType.addAttribute("path", new MutableString("m0@0l@1@0@1,21600@2,21600@2@0,21600@0,10800,xe"));
    shapeType.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    Element formulas = shapeType.addChild("v:formulas", false);
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #0 #1 10800"));
    // @3 here refers to the fourth formula, the prod line just above.
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 0 @3"));
    Element path = shapeType.addChild("v:path", false);
    path.addAttribute("o:connecttype", new MutableString("custom"));
    path.addAttribute("o:connectlocs", new MutableString("10800,0;0,@0;10800,21600;21600,@0"));
    path.addAttribute("o:connectangles", new MutableString("270,180,90,0"));
    path.addAttribute("textboxrect", new MutableString("@1,@4,@2,21600"));
    Element handles = shapeType.addChild("v:handles", false);
    Element h = handles.addChild("v:h", false);
    h.addAttribute("position", new MutableString("#1,#0"));
    h.addAttribute("xrange", new MutableString("0,10800"));
    h.addAttribute("yrange", new MutableString("0,21600"));
  }

  /**
   * Every child item is cast to ElementCursor, so the run's children must all be cursors.
   */
  public static void markChildRunsDeleted(Run parentRun) {
    ArrayValue list = parentRun.getChildren();
    int count = ArchiveCodec.countItems(list);
    for (int i = 0; i < count; i++) {
      ElementCursor cursor = (ElementCursor)ArchiveCodec.getItem(list, i);
      DrawingXmlUtil.convertDeletedRunText(cursor);
    } 
  }

  /**
   * Only cursors not yet deleted are flagged as deleted. A w:t child is renamed w:delText because
   * WordprocessingML keeps deleted run text in w:delText.
   */
  public static void markRunDeleted(ElementCursor cursor) {
    if (!cursor.isDeleted()) {
      cursor.deleted = true;
      if (((PathPattern)cursor.element).equalsName("w:t")) {
        ((PathPattern)cursor.element).setPrefix(new MutableString("w:delText"));
      }
    } 
  }

  public static double parseBorderWidth(MutableString widthStr) {
    // Any value other than "narrow" or "wide", including null, gives the 0.5 default.
    double width = 0.5;
    if (ArchiveCodec.equalsText(widthStr, "narrow")) {
      width = 0.15;
    } else if (ArchiveCodec.equalsText(widthStr, "wide")) {
      width = 0.75;
    } 
    return width;
  }

  public static MutableString createHashColor(int colorIndex) {
    MutableString rgb = AttributeUtil.resolveColor(colorIndex, ListStyles.ColorSource._ncs_none, true, false, false);
    // If no builder comes back, a new empty one is used and the result is just "#".
    TextBuilder sb = ArchiveCodec.makeKeyOrNull(rgb, true);
    if (sb == null) {
      sb = new TextBuilder();
    }
    // A resolved value such as FF0000 becomes #FF0000.
    ArchiveCodec.prefixWith(sb, new MutableString("#"));
    // The resolved color is released only after the builder has been made from it.
    if (rgb != null) {
    	rgb.release();
    	}
    return sb;
  }

  public static Element writePictShape(Element parent, MutableString shapeTypeId, MutableString shapeId, boolean relative, short left, short top, short right, short bottom) {
    Element pict = parent.addChild("w:pict", false);
    Element type = pict.addChild("v:shapetype", false);
    type.addAttribute("id", shapeTypeId);
    type.addAttribute("coordsize", new MutableString("21600,21600"));
    type.addAttribute("o:spt", new MutableString("38"));
    type.addAttribute("o:oned", new MutableString("t"));
    type.addAttribute("path", new MutableString("m,c@0,0@1,5400@1,10800@1,16200@2,21600,21600,21600e"));
    type.addAttribute("filled", new MutableString("f"));
    Element formulas = type.addChild("v:formulas", false);
    formulas.addChildAttribute("v:f", "eqn", new MutableString("mid #0 0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("mid #0 21600"));
    Element path = type.addChild("v:path", false);
    path.addAttribute("arrowok", new MutableString("t"));
    path.addAttribute("fillok", new MutableString("f"));
    path.addAttribute("o:connecttype", new MutableString("none"));
    Element handles = type.addChild("v:handles", false);
    Element h = handles.addChild("v:h", false);
    h.addAttribute("position", new MutableString("#0,center"));
    Element lock = type.addChild("o:lock", false);
    lock.addAttribute("v:ext", new MutableString("edit"));
    lock.addAttribute("shapetype", new MutableString("t"));
    // The shape names shapeTypeId, so it is bound to the v:shapetype written just above in the
    // same w:pict.
    Element shape = DrawingXmlUtil.addVmlShape(pict, shapeId, shapeTypeId, relative, left, top, right, bottom);
    shape.addAttribute("o:connectortype", new MutableString("curved"));
    shape.addAttribute("adj", new MutableString("10800,-22468,-83553"));
    // The w:pict wrapper is returned, not the inner shape.
    return pict;
  }

  public static Element writePictForShape(DocumentEditor document, Run parentRun, boolean relative, short left, short top, short right, short bottom) {
    // The run's property flag is set before the picture is written into the run.
    parentRun.getProperties().setFlag(true);
    MutableString shapeTypeId = document.getShapeTypeId();
    MutableString documentName = document.getShapeId();
    // The document name is used as the shape id.
    Element result = DrawingXmlUtil.writePictShape(parentRun.element, shapeTypeId, documentName, relative, left, top, right, bottom);
    // Both ids are released only after the picture has been built from them.
    if (shapeTypeId != null) {
    	shapeTypeId.release();
    	}
    if (documentName != null) {
    	documentName.release();
    	}
    return result;
  }

  public static void writeTableStyle(Element stylesEl) {
    Element style = stylesEl.addChild("w:style", false);
    style.addAttribute("w:type", new MutableString("table"));
    style.addAttribute("w:default", ArchiveCodec.getConstantString(2));
    style.addAttribute("w:styleId", new MutableString("TableNormal"));
    Element name = style.addChild("w:name", false);
    name.addAttribute("w:val", new MutableString("Normal Table"));
    Element uiPriority = style.addChild("w:uiPriority", false);
    uiPriority.addAttribute("w:val", new MutableString("99"));
    style.addChild("w:semiHidden", false);
    style.addChild("w:unhideWhenUsed", false);
    style.addChild("w:qFormat", false);
    Element tblPr = style.addChild("w:tblPr", false);
    Element tblInd = tblPr.addChild("w:tblInd", false);
    // The indent width comes from a shared constant string and uses the dxa unit.
    tblInd.addAttribute("w:w", ArchiveCodec.getConstantString(1));
    tblInd.addAttribute("w:type", new MutableString("dxa"));
    Element cellMar = tblPr.addChild("w:tblCellMar", false);
    DrawingXmlUtil.writeCellWidth(cellMar, "w:top", 0);
    // Cell margins are in dxa, twentieths of a point, so 108 is 5.4 points on each side. Top and
    // bottom are 0.
    DrawingXmlUtil.writeCellWidth(cellMar, "w:left", 108);
    DrawingXmlUtil.writeCellWidth(cellMar, "w:bottom", 0);
    DrawingXmlUtil.writeCellWidth(cellMar, "w:right", 108);
  }

  public static void writeShapeTypeAlt(Element pictEl, MutableString shapeTypeId) {
    Element shapeType = pictEl.addChild("v:shapetype", false);
    shapeType.addAttribute("id", shapeTypeId);
    shapeType.addAttribute("coordsize", new MutableString("21600,21600"));
    shapeType.addAttribute("o:spt", new MutableString("69"));
    shapeType.addAttribute("adj", new MutableString("4320,5400"));
    shapeType.addAttribute("path", new MutableString("m,10800l@0,21600@0@3@2@3@2,21600,21600,10800@2,0@2@1@0@1@0,xe"));
    shapeType.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    Element formulas = shapeType.addChild("v:formulas", false);
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #0 #1 10800"));
    // @4 refers to the prod formula. @5 and @6 in textboxrect refer to this line and the next, so
    // inserting a formula earlier shifts all of them.
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 0 @4"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 @5"));
    Element path = shapeType.addChild("v:path", false);
    path.addAttribute("o:connecttype", new MutableString("custom"));
    path.addAttribute("o:connectlocs", new MutableString("@2,0;10800,@1;@0,0;0,10800;@0,21600;10800,@3;@2,21600;21600,10800"));
    path.addAttribute("o:connectangles", new MutableString("270,270,270,180,90,90,90,0"));
    path.addAttribute("textboxrect", new MutableString("@5,@1,@6,@3"));
    Element handles = shapeType.addChild("v:handles", false);
    Element h = handles.addChild("v:h", false);
    h.addAttribute("position", new MutableString("#0,#1"));
    h.addAttribute("xrange", new MutableString("0,10800"));
    h.addAttribute("yrange", new MutableString("0,10800"));
  }



    // Adds the ListParagraph style when the styles part does not have it yet.
    public static void ensureListParagraphStyle(DocumentEditor editor) {
        // This cast assumes the styles part is a StylesPart. Because the lookup is by style id,
        // repeated calls add ListParagraph only once.
        StylesPart styles = (StylesPart) editor.workbookInfo;
        if (styles.findStyle(new MutableString("ListParagraph")) == null) {
            styles.addStyle(createListParagraphStyle(styles.document.getRoot()));
        }
    }

    /**
     * If the cursor is on deleted text, clears that state and renames
     * w:delText to w:t so the run is treated as normal content.
     */
    public static void convertDeletedRunText(ElementCursor cursor) {
        // The deleted flag is cleared for any deleted element, but only w:delText is renamed.
        // Other element names are kept.
        if (cursor.isDeleted()) {
            cursor.deleted = false;
            if (((PathPattern) cursor.element).hasName("w:delText")) {
                ((PathPattern) cursor.element).setPrefix(new MutableString("w:t"));
            }
        }
    }

    /** Maps an underline style code to its w:u value. */
    public static MutableString toUnderlineValue(int code) {
        // Codes outside 1..17, including 0, return null rather than a w:u value.
        MutableString result = null;
        switch(code) {
            case 1:
                result = new MutableString("single");
                break;
            case 2:
                result = new MutableString("dash");
                break;
            case 3:
                result = new MutableString("dashDotDotHeavy");
                break;
            case 4:
                result = new MutableString("dashDotHeavy");
                break;
            case 5:
                result = new MutableString("dashedHeavy");
                break;
            case 6:
                result = new MutableString("dashLong");
                break;
            case 7:
                result = new MutableString("dashLongHeavy");
                break;
            case 8:
                result = new MutableString("dotDash");
                break;
            case 9:
                result = new MutableString("dotDotDash");
                break;
            case 10:
                result = new MutableString("dotted");
                break;
            case 11:
                result = new MutableString("dottedHeavy");
                break;
            case 12:
                result = new MutableString("double");
                break;
            case 13:
                result = new MutableString("thick");
                break;
            case 14:
                result = new MutableString("wave");
                break;
            case 15:
                result = new MutableString("wavyDouble");
                break;
            case 16:
                result = new MutableString("wavyHeavy");
                break;
            case 17:
                result = new MutableString("words");
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The root is named w:numbering and declares only namespaces. No numbering definitions are
     * added here.
     */
    public static XmlDeclaration createNumberingPart() {
        XmlDeclaration doc = new XmlDeclaration();
        AttributeUtil.writeXmlDeclaration(doc.encodingAttrs);
        ((PathPattern) doc.standaloneAttrs).setPrefix(new MutableString("w:numbering"));
        doc.standaloneAttrs.addAttribute("xmlns:ve", new MutableString("http://schemas.openxmlformats.org/markup-compatibility/2006"));
        doc.standaloneAttrs.addAttribute("xmlns:o", new MutableString("urn:schemas-microsoft-com:office:office"));
        doc.standaloneAttrs.addAttribute("xmlns:r", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships"));
        doc.standaloneAttrs.addAttribute("xmlns:m", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/math"));
        doc.standaloneAttrs.addAttribute("xmlns:v", new MutableString("urn:schemas-microsoft-com:vml"));
        doc.standaloneAttrs.addAttribute("xmlns:wp", new MutableString("http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing"));
        doc.standaloneAttrs.addAttribute("xmlns:w10", new MutableString("urn:schemas-microsoft-com:office:word"));
        doc.standaloneAttrs.addAttribute("xmlns:w", new MutableString("http://schemas.openxmlformats.org/wordprocessingml/2006/main"));
        doc.standaloneAttrs.addAttribute("xmlns:wne", new MutableString("http://schemas.microsoft.com/office/word/2006/wordml"));
        return doc;
    }

    // Writes a v:shape whose type attribute refers to the shape type id with a '#'.
    public static Element addVmlShape(Element parent, MutableString shapeId, MutableString shapeTypeId, boolean floating, short left, short top, short width, short height) {
        Element shape = parent.addChild("v:shape", false);
        shape.addAttribute("id", shapeId);
        TextBuilder type = ArchiveCodec.makeKeyOrNull(shapeTypeId, false);
        // makeKeyOrNull may yield null. An empty builder is used instead so the type attribute and
        // its '#' are still written.
        if (type == null) {
            type = new TextBuilder();
        }
        ArchiveCodec.appendChar2(type, '#');
        shape.addAttribute("type", type);
        writeFrameStyle(shape, floating, left, top, width, height);
        if (type != null) {
            // The builder is released only after the attribute and frame style have been written
            // from it.
            type.release();
        }
        return shape;
    }

    /**
     * The run is flagged as holding a drawing before the oval pict is written into its element.
     */
    public static Element addVmlShapeRun(DocumentEditor editor, Run run, boolean floating, short left, short top, short width, short height) {
        run.getProperties().setHasDrawing(true);
        MutableString shapeId = editor.getShapeId();
        Element vml = addOvalPict(run.element, shapeId, floating, left, top, width, height);
        // The id is released only after addOvalPict has used it, so the release must stay after
        // that call.
        if (shapeId != null) {
            shapeId.release();
        }
        return vml;
    }

    /**
     * Like addVmlShapeRun, but the pict holds a VML rectangle (addRectPict) with a new shape id.
     */
    public static Element createSquareAnchor(DocumentEditor editor, Run run, boolean floating, short left, short top, short width, short height) {
        run.getProperties().setHasDrawing(true);
        MutableString shapeId = editor.getShapeId();
        Element rect = addRectPict(run.element, shapeId, floating, left, top, width, height);
        if (shapeId != null) {
            shapeId.release();
        }
        return rect;
    }

    /**
     * Null or unrecognized positions fall back to top. Only the leading vertical word decides the
     * result, so "center" and "baseline" suffixes do not change the anchor.
     */
    public static Constants.TextVerticalAnchor parseVerticalPosition(MutableString position) {
        Constants.TextVerticalAnchor anchor = Constants.TextVerticalAnchor._tvat_top;
        if (ArchiveCodec.equalsText(position, "top")) {
            anchor = Constants.TextVerticalAnchor._tvat_top;
        } else if (ArchiveCodec.equalsText(position, "middle")) {
            anchor = Constants.TextVerticalAnchor._tvat_middle;
        } else if (ArchiveCodec.equalsText(position, "bottom")) {
            anchor = Constants.TextVerticalAnchor._tvat_bottom;
        } else if (ArchiveCodec.equalsText(position, "top-center")) {
            anchor = Constants.TextVerticalAnchor._tvat_top;
        } else if (ArchiveCodec.equalsText(position, "middle-center")) {
            anchor = Constants.TextVerticalAnchor._tvat_middle;
        } else if (ArchiveCodec.equalsText(position, "bottom-center")) {
            anchor = Constants.TextVerticalAnchor._tvat_bottom;
        } else if (ArchiveCodec.equalsText(position, "top-baseline")) {
            anchor = Constants.TextVerticalAnchor._tvat_top;
        } else if (ArchiveCodec.equalsText(position, "bottom-baseline")) {
            anchor = Constants.TextVerticalAnchor._tvat_bottom;
        } else if (ArchiveCodec.equalsText(position, "top-center-baseline")) {
            anchor = Constants.TextVerticalAnchor._tvat_top;
        } else if (ArchiveCodec.equalsText(position, "bottom-center-baseline")) {
            anchor = Constants.TextVerticalAnchor._tvat_bottom;
        }
        return anchor;
    }

    public static void addTableGridStyle(Element styles) {
        Element style = styles.addChild("w:style", false);
        style.addAttribute("w:type", new MutableString("table"));
        style.addAttribute("w:styleId", new MutableString("TableGrid"));
        Element styleName = style.addChild("w:name", false);
        styleName.addAttribute("w:val", new MutableString("Table Grid"));
        Element basedOn = style.addChild("w:basedOn", false);
        basedOn.addAttribute("w:val", new MutableString("TableNormal"));
        Element uiPriority = style.addChild("w:uiPriority", false);
        uiPriority.addAttribute("w:val", new MutableString("59"));
        Element rsid = style.addChild("w:rsid", false);
        rsid.addAttribute("w:val", new MutableString("00DB2ADA"));
        Element paragraphProps = style.addChild("w:pPr", false);
        Element spacing = paragraphProps.addChild("w:spacing", false);
        spacing.addAttribute("w:after", ArchiveCodec.getConstantString(1));
        // With lineRule "auto", w:line is in 240ths of a line, so 240 gives single spacing.
        spacing.addAttribute("w:line", new MutableString("240"));
        spacing.addAttribute("w:lineRule", new MutableString("auto"));
        Element tableProps = style.addChild("w:tblPr", false);
        Element tableInd = tableProps.addChild("w:tblInd", false);
        tableInd.addAttribute("w:w", ArchiveCodec.getConstantString(1));
        tableInd.addAttribute("w:type", new MutableString("dxa"));
        Element borders = tableProps.addChild("w:tblBorders", false);
        // All six border edges are written, including the inside horizontal and vertical rules
        // between cells, which gives the grid look.
        writeBorder(borders, "w:top");
        writeBorder(borders, "w:left");
        writeBorder(borders, "w:bottom");
        writeBorder(borders, "w:right");
        writeBorder(borders, "w:insideH");
        writeBorder(borders, "w:insideV");
        Element cellMargins = tableProps.addChild("w:tblCellMar", false);
        // Margins are in dxa (twentieths of a point), so 108 on the left and right is 5.4 pt,
        // while the top and bottom get none.
        writeCellWidth(cellMargins, "w:top", 0);
        writeCellWidth(cellMargins, "w:left", 108);
        writeCellWidth(cellMargins, "w:bottom", 0);
        writeCellWidth(cellMargins, "w:right", 108);
    }

    // Writes a v:shapetype (o:spt 103) with its formulas, path and handles.
    public static void addShapeTypeDefinition(Element parent, MutableString shapeTypeId) {
        Element shapeType = parent.addChild("v:shapetype", false);
        shapeType.addAttribute("id", shapeTypeId);
        shapeType.addAttribute("coordsize", new MutableString("21600,21600"));
        shapeType.addAttribute("o:spt", new MutableString("103"));
        // These are the defaults for #0, #1 and #2 in the formulas, and the handles below move
        // them. Changing one changes every formula that reads it.
        shapeType.addAttribute("adj", new MutableString("12960,19440,7200"));
        shapeType.addAttribute("path", new MutableString("wr@22,0@21@3,,0@21@4@22@14@21@1@21@7@2@12l@2@13,0@8@2@11at@22,0@21@3@2@10@24@16@22@14@21@1@24@16,0@14xear@22@14@21@1@21@7@24@16nfe"));
        shapeType.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
        Element formulas = shapeType.addChild("v:formulas", false);
        formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("val #1"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("val #2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 width #1"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @3 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #1 #1 width"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @5 #1 #0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @6 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("mid width #0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("ellipse #2 height @4"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @4 @9 0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @10 #1 width"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @7 @9 0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @11 width #0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @5 0 #0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @14 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("mid @4 @7"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 #1 width"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @17 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @16 0 @18"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("val width"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("val height"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 0 0 height"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @16 0 @4"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("ellipse @23 @4 height"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @8 128 0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @5 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @5 0 128"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 @16 @11"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 #0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @29 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height height 1"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #2 #2 1"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @31 0 @32"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sqrt @33"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @34 height 0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod width height @35"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @36 64 0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #0 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("ellipse @30 @38 height"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @39 0 64"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @4 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #1 0 @41"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height 4390 32768"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height 28378 32768"));
        Element path = shapeType.addChild("v:path", false);
        path.addAttribute("o:extrusionok", new MutableString("f"));
        path.addAttribute("o:connecttype", new MutableString("custom"));
        path.addAttribute("o:connectlocs", new MutableString("0,@15;@2,@11;0,@8;@2,@13;@21,@16"));
        path.addAttribute("o:connectangles", new MutableString("180,180,180,90,0"));
        path.addAttribute("textboxrect", new MutableString("@43,@41,@44,@42"));
        // Each handle's range names formula results (@37/@27, @25/@20, 0/@40), so these ties break
        // if the formula list is reordered.
        Element handles = shapeType.addChild("v:handles", false);
        Element handle0 = handles.addChild("v:h", false);
        handle0.addAttribute("position", new MutableString("topLeft,#0"));
        handle0.addAttribute("yrange", new MutableString("@37,@27"));
        Element handle1 = handles.addChild("v:h", false);
        handle1.addAttribute("position", new MutableString("topLeft,#1"));
        handle1.addAttribute("yrange", new MutableString("@25,@20"));
        Element handle2 = handles.addChild("v:h", false);
        handle2.addAttribute("position", new MutableString("#2,bottomRight"));
        handle2.addAttribute("xrange", new MutableString("0,@40"));
        shapeType.addChildAttribute("o:complex", "v:ext", new MutableString("view"));
    }

    // Creates the relationships with the styles and font table parts.
    public static void initRelationships(DocumentEditor editor) {
        // A new registrar replaces whatever editor.cursor held before, so only the two
        // relationships added here are registered on it.
        editor.cursor = new RelationshipRegistrar();
        editor.cursor.init();
        MutableString stylesRelId = editor.cursor.addRelationship(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles"), new MutableString("styles.xml"));
        // Only the registration is needed; the returned relationship ids are not kept and are
        // released at once.
        if (stylesRelId != null) {
            stylesRelId.release();
        }
        MutableString fontTableRelId = editor.cursor.addRelationship(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/fontTable"), new MutableString("fontTable.xml"));
        if (fontTableRelId != null) {
            fontTableRelId.release();
        }
    }

    public static XmlDeclaration createFootnotesPart() {
        // Footnotes share the notes part layout, differing only in the root and entry element
        // names.
        return createSeparatorsPart(new MutableString("w:footnotes"), new MutableString("w:footnote"));
    }

    // Writes a w:pict holding a triangle shape type (o:spt 5) and a shape that uses it.
    public static Element addPictShape(Element parent, MutableString shapeTypeId, MutableString shapeId, boolean floating, short left, short top, short width, short height) {
        Element pict = parent.addChild("w:pict", false);
        Element shapeType = pict.addChild("v:shapetype", false);
        shapeType.addAttribute("id", shapeTypeId);
        shapeType.addAttribute("coordsize", new MutableString("21600,21600"));
        shapeType.addAttribute("o:spt", new MutableString("5"));
        shapeType.addAttribute("adj", new MutableString("10800"));
        // @0 is the first formula, "val #0", so the top vertex sits at x = adj (10800, the middle
        // of the 21600-wide coordsize).
        shapeType.addAttribute("path", new MutableString("m@0,l,21600r21600,xe"));
        shapeType.addChild("v:stroke", false).addAttribute("joinstyle", new MutableString("miter"));
        Element formulas = shapeType.addChild("v:formulas", false);
        // With adj 10800: @1 = 10800/2 = 5400 and @2 = 5400+10800 = 16200. These are the x values
        // of the two side connection points in o:connectlocs.
        formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #0 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @1 10800 0"));
        Element path = shapeType.addChild("v:path", false);
        path.addAttribute("gradientshapeok", new MutableString("t"));
        path.addAttribute("o:connecttype", new MutableString("custom"));
        path.addAttribute("o:connectlocs", new MutableString("@0,0;@1,10800;0,21600;10800,21600;21600,21600;@2,10800"));
        path.addAttribute("textboxrect", new MutableString("0,10800,10800,18000;5400,10800,16200,18000;10800,10800,21600,18000;0,7200,7200,21600;7200,7200,14400,21600;14400,7200,21600,21600"));
        Element handle = shapeType.addChild("v:handles", false).addChild("v:h", false);
        handle.addAttribute("position", new MutableString("#0,topLeft"));
        // The handle moves #0 only horizontally and keeps it within the 0..21600 coordinate box.
        handle.addAttribute("xrange", new MutableString("0,21600"));
        // The shapetype is written before the shape in the same w:pict, so the shape's
        // '#'-prefixed type points at a definition that already exists.
        addVmlShape(pict, shapeId, shapeTypeId, floating, left, top, width, height);
        return pict;
    }

    public static Element addPictRun(DocumentEditor editor, Run run, boolean floating, short left, short top, short width, short height) {
        run.getProperties().setHasDrawing(true);
        // Both ids are released only after addPictShape has written them into the shapetype and
        // shape.
        MutableString shapeTypeId = editor.getShapeTypeId();
        MutableString shapeId = editor.getShapeId();
        Element pict = addPictShape(run.element, shapeTypeId, shapeId, floating, left, top, width, height);
        if (shapeTypeId != null) {
            shapeTypeId.release();
        }
        if (shapeId != null) {
            shapeId.release();
        }
        return pict;
    }

/**
 * Static helpers that turn keyword text into a TextAnchor, an index into a border style, and write
 * one fixed numbering style element. None of them keeps state.
 */


    /**
     * Maps a vertical position keyword to a TextAnchor. The four baseline variants have no anchor
     * of their own. Each resolves to the same anchor as its name without "-baseline", so
     * "bottom-center-baseline" gives _etat_bottom_centered and "top-baseline" gives _etat_top. Any
     * keyword not listed yields _etat_top.
     */
    public static TextAnchor parseVerticalAnchor(MutableString val) {
        // This is the fallback for unmatched input. The explicit "top" branch assigns the same
        // value, so unknown text and "top" give identical results.
        TextAnchor vertPos = TextAnchor._etat_top;
        if (ArchiveCodec.equalsText(val, "top"))
            vertPos = TextAnchor._etat_top;
        else if (ArchiveCodec.equalsText(val, "middle"))
            vertPos = TextAnchor._etat_middle;
        else if (ArchiveCodec.equalsText(val, "bottom"))
            vertPos = TextAnchor._etat_bottom;
        else if (ArchiveCodec.equalsText(val, "top-center"))
            vertPos = TextAnchor._etat_top_centered;
        else if (ArchiveCodec.equalsText(val, "middle-center"))
            vertPos = TextAnchor._etat_middle_centered;
        else if (ArchiveCodec.equalsText(val, "bottom-center"))
            vertPos = TextAnchor._etat_bottom_centered;
        else if (ArchiveCodec.equalsText(val, "top-baseline"))
            vertPos = TextAnchor._etat_top;
        else if (ArchiveCodec.equalsText(val, "bottom-baseline"))
            vertPos = TextAnchor._etat_bottom;
        else if (ArchiveCodec.equalsText(val, "top-center-baseline"))
            vertPos = TextAnchor._etat_top_centered;
        else if (ArchiveCodec.equalsText(val, "bottom-center-baseline"))
            vertPos = TextAnchor._etat_bottom_centered;
        // Never null, because the fallback and every branch assign a constant.
        return vertPos;
    }

    /**
     * Maps a zero-based index to a border style. The cases run from 0 through 192 and follow the
     * constant names sorted alphabetically with case ignored, so 0 gives apples, 143 gives single
     * and 192 gives zigZagStitch. Adding or removing a case shifts every index after it, so any
     * code that stores or computes these indexes depends on each case keeping its exact position.
     */
    public static DocumentEnums.BorderStyle getBorderStyle(int index) {
        // This starting value is never returned, because every path through the switch reassigns
        // it, the default included.
        DocumentEnums.BorderStyle borderStyle = DocumentEnums.BorderStyle._dbs_single;
        switch (index) {
            case 0:
                borderStyle = DocumentEnums.BorderStyle._dbs_apples;
                break;

            case 1:
                borderStyle = DocumentEnums.BorderStyle._dbs_archedScallops;
                break;

            case 2:
                borderStyle = DocumentEnums.BorderStyle._dbs_babyPacifier;
                break;

            case 3:
                borderStyle = DocumentEnums.BorderStyle._dbs_babyRattle;
                break;

            case 4:
                borderStyle = DocumentEnums.BorderStyle._dbs_balloons3Colors;
                break;

            case 5:
                borderStyle = DocumentEnums.BorderStyle._dbs_balloonsHotAir;
                break;

            case 6:
                borderStyle = DocumentEnums.BorderStyle._dbs_basicBlackDashes;
                break;

            case 7:
                borderStyle = DocumentEnums.BorderStyle._dbs_basicBlackDots;
                break;

            case 8:
                borderStyle = DocumentEnums.BorderStyle._dbs_basicBlackSquares;
                break;

            case 9:
                borderStyle = DocumentEnums.BorderStyle._dbs_basicThinLines;
                break;

            case 10:
                borderStyle = DocumentEnums.BorderStyle._dbs_basicWhiteDashes;
                break;

            case 11:
                borderStyle = DocumentEnums.BorderStyle._dbs_basicWhiteDots;
                break;

            case 12:
                borderStyle = DocumentEnums.BorderStyle._dbs_basicWhiteSquares;
                break;

            case 13:
                borderStyle = DocumentEnums.BorderStyle._dbs_basicWideInline;
                break;

            case 14:
                borderStyle = DocumentEnums.BorderStyle._dbs_basicWideMidline;
                break;

            case 15:
                borderStyle = DocumentEnums.BorderStyle._dbs_basicWideOutline;
                break;

            case 16:
                borderStyle = DocumentEnums.BorderStyle._dbs_bats;
                break;

            case 17:
                borderStyle = DocumentEnums.BorderStyle._dbs_birds;
                break;

            case 18:
                borderStyle = DocumentEnums.BorderStyle._dbs_birdsFlight;
                break;

            case 19:
                borderStyle = DocumentEnums.BorderStyle._dbs_cabins;
                break;

            case 20:
                borderStyle = DocumentEnums.BorderStyle._dbs_cakeSlice;
                break;

            case 21:
                borderStyle = DocumentEnums.BorderStyle._dbs_candyCorn;
                break;

            case 22:
                borderStyle = DocumentEnums.BorderStyle._dbs_celticKnotwork;
                break;

            case 23:
                borderStyle = DocumentEnums.BorderStyle._dbs_certificateBanner;
                break;

            case 24:
                borderStyle = DocumentEnums.BorderStyle._dbs_chainLink;
                break;

            case 25:
                borderStyle = DocumentEnums.BorderStyle._dbs_champagneBottle;
                break;

            case 26:
                borderStyle = DocumentEnums.BorderStyle._dbs_checkedBarBlack;
                break;

            case 27:
                borderStyle = DocumentEnums.BorderStyle._dbs_checkedBarColor;
                break;

            case 28:
                borderStyle = DocumentEnums.BorderStyle._dbs_checkered;
                break;

            case 29:
                borderStyle = DocumentEnums.BorderStyle._dbs_christmasTree;
                break;

            case 30:
                borderStyle = DocumentEnums.BorderStyle._dbs_circlesLines;
                break;

            case 31:
                borderStyle = DocumentEnums.BorderStyle._dbs_circlesRectangles;
                break;

            case 32:
                borderStyle = DocumentEnums.BorderStyle._dbs_classicalWave;
                break;

            case 33:
                borderStyle = DocumentEnums.BorderStyle._dbs_clocks;
                break;

            case 34:
                borderStyle = DocumentEnums.BorderStyle._dbs_compass;
                break;

            case 35:
                borderStyle = DocumentEnums.BorderStyle._dbs_confetti;
                break;

            case 36:
                borderStyle = DocumentEnums.BorderStyle._dbs_confettiGrays;
                break;

            case 37:
                borderStyle = DocumentEnums.BorderStyle._dbs_confettiOutline;
                break;

            case 38:
                borderStyle = DocumentEnums.BorderStyle._dbs_confettiStreamers;
                break;

            case 39:
                borderStyle = DocumentEnums.BorderStyle._dbs_confettiWhite;
                break;

            case 40:
                borderStyle = DocumentEnums.BorderStyle._dbs_cornerTriangles;
                break;

            case 41:
                borderStyle = DocumentEnums.BorderStyle._dbs_couponCutoutDashes;
                break;

            case 42:
                borderStyle = DocumentEnums.BorderStyle._dbs_couponCutoutDots;
                break;

            case 43:
                borderStyle = DocumentEnums.BorderStyle._dbs_crazyMaze;
                break;

            case 44:
                borderStyle = DocumentEnums.BorderStyle._dbs_creaturesButterfly;
                break;

            case 45:
                borderStyle = DocumentEnums.BorderStyle._dbs_creaturesFish;
                break;

            case 46:
                borderStyle = DocumentEnums.BorderStyle._dbs_creaturesInsects;
                break;

            case 47:
                borderStyle = DocumentEnums.BorderStyle._dbs_creaturesLadyBug;
                break;

            case 48:
                borderStyle = DocumentEnums.BorderStyle._dbs_crossStitch;
                break;

            case 49:
                borderStyle = DocumentEnums.BorderStyle._dbs_cup;
                break;

            // custom at 50 is an ordinary position in the sorted run, not a sentinel. Only
            // out-of-range indexes reach _dbs_invalid.
            case 50:
                borderStyle = DocumentEnums.BorderStyle._dbs_custom;
                break;

            case 51:
                borderStyle = DocumentEnums.BorderStyle._dbs_dashDotStroked;
                break;

            // dashDotStroked, dashed and dashSmallGap appear in this order because the sort
            // ignores case. A case-sensitive sort would place dashed after dashSmallGap and move
            // index 52.
            case 52:
                borderStyle = DocumentEnums.BorderStyle._dbs_dashed;
                break;

            case 53:
                borderStyle = DocumentEnums.BorderStyle._dbs_dashSmallGap;
                break;

            case 54:
                borderStyle = DocumentEnums.BorderStyle._dbs_decoArch;
                break;

            case 55:
                borderStyle = DocumentEnums.BorderStyle._dbs_decoArchColor;
                break;

            case 56:
                borderStyle = DocumentEnums.BorderStyle._dbs_decoBlocks;
                break;

            case 57:
                borderStyle = DocumentEnums.BorderStyle._dbs_diamondsGray;
                break;

            case 58:
                borderStyle = DocumentEnums.BorderStyle._dbs_dotDash;
                break;

            case 59:
                borderStyle = DocumentEnums.BorderStyle._dbs_dotDotDash;
                break;

            case 60:
                borderStyle = DocumentEnums.BorderStyle._dbs_dotted;
                break;

            case 61:
                borderStyle = DocumentEnums.BorderStyle._dbs_double;
                break;

            case 62:
                borderStyle = DocumentEnums.BorderStyle._dbs_doubleD;
                break;

            case 63:
                borderStyle = DocumentEnums.BorderStyle._dbs_doubleDiamonds;
                break;

            case 64:
                borderStyle = DocumentEnums.BorderStyle._dbs_doubleWave;
                break;

            case 65:
                borderStyle = DocumentEnums.BorderStyle._dbs_earth1;
                break;

            case 66:
                borderStyle = DocumentEnums.BorderStyle._dbs_earth2;
                break;

            case 67:
                borderStyle = DocumentEnums.BorderStyle._dbs_earth3;
                break;

            case 68:
                borderStyle = DocumentEnums.BorderStyle._dbs_eclipsingSquares1;
                break;

            case 69:
                borderStyle = DocumentEnums.BorderStyle._dbs_eclipsingSquares2;
                break;

            case 70:
                borderStyle = DocumentEnums.BorderStyle._dbs_eggsBlack;
                break;

            case 71:
                borderStyle = DocumentEnums.BorderStyle._dbs_fans;
                break;

            case 72:
                borderStyle = DocumentEnums.BorderStyle._dbs_film;
                break;

            case 73:
                borderStyle = DocumentEnums.BorderStyle._dbs_firecrackers;
                break;

            case 74:
                borderStyle = DocumentEnums.BorderStyle._dbs_flowersBlockPrint;
                break;

            case 75:
                borderStyle = DocumentEnums.BorderStyle._dbs_flowersDaisies;
                break;

            case 76:
                borderStyle = DocumentEnums.BorderStyle._dbs_flowersModern1;
                break;

            case 77:
                borderStyle = DocumentEnums.BorderStyle._dbs_flowersModern2;
                break;

            case 78:
                borderStyle = DocumentEnums.BorderStyle._dbs_flowersPansy;
                break;

            case 79:
                borderStyle = DocumentEnums.BorderStyle._dbs_flowersRedRose;
                break;

            case 80:
                borderStyle = DocumentEnums.BorderStyle._dbs_flowersRoses;
                break;

            case 81:
                borderStyle = DocumentEnums.BorderStyle._dbs_flowersTeacup;
                break;

            case 82:
                borderStyle = DocumentEnums.BorderStyle._dbs_flowersTiny;
                break;

            case 83:
                borderStyle = DocumentEnums.BorderStyle._dbs_gems;
                break;

            case 84:
                borderStyle = DocumentEnums.BorderStyle._dbs_gingerbreadMan;
                break;

            case 85:
                borderStyle = DocumentEnums.BorderStyle._dbs_gradient;
                break;

            case 86:
                borderStyle = DocumentEnums.BorderStyle._dbs_handmade1;
                break;

            case 87:
                borderStyle = DocumentEnums.BorderStyle._dbs_handmade2;
                break;

            case 88:
                borderStyle = DocumentEnums.BorderStyle._dbs_heartBalloon;
                break;

            case 89:
                borderStyle = DocumentEnums.BorderStyle._dbs_heartGray;
                break;

            case 90:
                borderStyle = DocumentEnums.BorderStyle._dbs_hearts;
                break;

            case 91:
                borderStyle = DocumentEnums.BorderStyle._dbs_heebieJeebies;
                break;

            case 92:
                borderStyle = DocumentEnums.BorderStyle._dbs_holly;
                break;

            case 93:
                borderStyle = DocumentEnums.BorderStyle._dbs_houseFunky;
                break;

            case 94:
                borderStyle = DocumentEnums.BorderStyle._dbs_hypnotic;
                break;

            case 95:
                borderStyle = DocumentEnums.BorderStyle._dbs_iceCreamCones;
                break;

            case 96:
                borderStyle = DocumentEnums.BorderStyle._dbs_inset;
                break;

            case 97:
                borderStyle = DocumentEnums.BorderStyle._dbs_lightBulb;
                break;

            case 98:
                borderStyle = DocumentEnums.BorderStyle._dbs_lightning1;
                break;

            case 99:
                borderStyle = DocumentEnums.BorderStyle._dbs_lightning2;
                break;

            case 100:
                borderStyle = DocumentEnums.BorderStyle._dbs_mapleLeaf;
                break;

            case 101:
                borderStyle = DocumentEnums.BorderStyle._dbs_mapleMuffins;
                break;

            // mapPins follows mapleMuffins for the same reason: ignoring case, "mapl" sorts before
            // "mapp". A case-sensitive sort would put mapPins first.
            case 102:
                borderStyle = DocumentEnums.BorderStyle._dbs_mapPins;
                break;

            case 103:
                borderStyle = DocumentEnums.BorderStyle._dbs_marquee;
                break;

            case 104:
                borderStyle = DocumentEnums.BorderStyle._dbs_marqueeToothed;
                break;

            case 105:
                borderStyle = DocumentEnums.BorderStyle._dbs_moons;
                break;

            case 106:
                borderStyle = DocumentEnums.BorderStyle._dbs_mosaic;
                break;

            case 107:
                borderStyle = DocumentEnums.BorderStyle._dbs_musicNotes;
                break;

            // nil (108) and none (109) are separate entries that map to different constants. They
            // are not merged.
            case 108:
                borderStyle = DocumentEnums.BorderStyle._dbs_nil;
                break;

            case 109:
                borderStyle = DocumentEnums.BorderStyle._dbs_none;
                break;

            case 110:
                borderStyle = DocumentEnums.BorderStyle._dbs_northwest;
                break;

            case 111:
                borderStyle = DocumentEnums.BorderStyle._dbs_outset;
                break;

            case 112:
                borderStyle = DocumentEnums.BorderStyle._dbs_ovals;
                break;

            case 113:
                borderStyle = DocumentEnums.BorderStyle._dbs_packages;
                break;

            case 114:
                borderStyle = DocumentEnums.BorderStyle._dbs_palmsBlack;
                break;

            case 115:
                borderStyle = DocumentEnums.BorderStyle._dbs_palmsColor;
                break;

            case 116:
                borderStyle = DocumentEnums.BorderStyle._dbs_paperClips;
                break;

            case 117:
                borderStyle = DocumentEnums.BorderStyle._dbs_papyrus;
                break;

            case 118:
                borderStyle = DocumentEnums.BorderStyle._dbs_partyFavor;
                break;

            case 119:
                borderStyle = DocumentEnums.BorderStyle._dbs_partyGlass;
                break;

            case 120:
                borderStyle = DocumentEnums.BorderStyle._dbs_pencils;
                break;

            case 121:
                borderStyle = DocumentEnums.BorderStyle._dbs_people;
                break;

            case 122:
                borderStyle = DocumentEnums.BorderStyle._dbs_peopleHats;
                break;

            case 123:
                borderStyle = DocumentEnums.BorderStyle._dbs_peopleWaving;
                break;

            case 124:
                borderStyle = DocumentEnums.BorderStyle._dbs_poinsettias;
                break;

            case 125:
                borderStyle = DocumentEnums.BorderStyle._dbs_postageStamp;
                break;

            case 126:
                borderStyle = DocumentEnums.BorderStyle._dbs_pumpkin1;
                break;

            case 127:
                borderStyle = DocumentEnums.BorderStyle._dbs_pushPinNote1;
                break;

            case 128:
                borderStyle = DocumentEnums.BorderStyle._dbs_pushPinNote2;
                break;

            case 129:
                borderStyle = DocumentEnums.BorderStyle._dbs_pyramids;
                break;

            case 130:
                borderStyle = DocumentEnums.BorderStyle._dbs_pyramidsAbove;
                break;

            case 131:
                borderStyle = DocumentEnums.BorderStyle._dbs_quadrants;
                break;

            case 132:
                borderStyle = DocumentEnums.BorderStyle._dbs_rings;
                break;

            case 133:
                borderStyle = DocumentEnums.BorderStyle._dbs_safari;
                break;

            case 134:
                borderStyle = DocumentEnums.BorderStyle._dbs_sawtooth;
                break;

            case 135:
                borderStyle = DocumentEnums.BorderStyle._dbs_sawtoothGray;
                break;

            case 136:
                borderStyle = DocumentEnums.BorderStyle._dbs_scaredCat;
                break;

            case 137:
                borderStyle = DocumentEnums.BorderStyle._dbs_seattle;
                break;

            case 138:
                borderStyle = DocumentEnums.BorderStyle._dbs_shadowedSquares;
                break;

            case 139:
                borderStyle = DocumentEnums.BorderStyle._dbs_shapes1;
                break;

            case 140:
                borderStyle = DocumentEnums.BorderStyle._dbs_shapes2;
                break;

            case 141:
                borderStyle = DocumentEnums.BorderStyle._dbs_sharksTeeth;
                break;

            case 142:
                borderStyle = DocumentEnums.BorderStyle._dbs_shorebirdTracks;
                break;

            // Index 143 is the only way to get _dbs_single. The initial assignment above never
            // survives the switch.
            case 143:
                borderStyle = DocumentEnums.BorderStyle._dbs_single;
                break;

            case 144:
                borderStyle = DocumentEnums.BorderStyle._dbs_skyrocket;
                break;

            case 145:
                borderStyle = DocumentEnums.BorderStyle._dbs_snowflakeFancy;
                break;

            case 146:
                borderStyle = DocumentEnums.BorderStyle._dbs_snowflakes;
                break;

            case 147:
                borderStyle = DocumentEnums.BorderStyle._dbs_sombrero;
                break;

            case 148:
                borderStyle = DocumentEnums.BorderStyle._dbs_southwest;
                break;

            case 149:
                borderStyle = DocumentEnums.BorderStyle._dbs_stars;
                break;

            case 150:
                borderStyle = DocumentEnums.BorderStyle._dbs_stars3d;
                break;

            case 151:
                borderStyle = DocumentEnums.BorderStyle._dbs_starsBlack;
                break;

            case 152:
                borderStyle = DocumentEnums.BorderStyle._dbs_starsShadowed;
                break;

            case 153:
                borderStyle = DocumentEnums.BorderStyle._dbs_starsTop;
                break;

            case 154:
                borderStyle = DocumentEnums.BorderStyle._dbs_sun;
                break;

            case 155:
                borderStyle = DocumentEnums.BorderStyle._dbs_swirligig;
                break;

            case 156:
                borderStyle = DocumentEnums.BorderStyle._dbs_thick;
                break;

            case 157:
                borderStyle = DocumentEnums.BorderStyle._dbs_thickThinLargeGap;
                break;

            case 158:
                borderStyle = DocumentEnums.BorderStyle._dbs_thickThinMediumGap;
                break;

            case 159:
                borderStyle = DocumentEnums.BorderStyle._dbs_thickThinSmallGap;
                break;

            case 160:
                borderStyle = DocumentEnums.BorderStyle._dbs_thinThickLargeGap;
                break;

            case 161:
                borderStyle = DocumentEnums.BorderStyle._dbs_thinThickMediumGap;
                break;

            case 162:
                borderStyle = DocumentEnums.BorderStyle._dbs_thinThickSmallGap;
                break;

            case 163:
                borderStyle = DocumentEnums.BorderStyle._dbs_thinThickThinLargeGap;
                break;

            case 164:
                borderStyle = DocumentEnums.BorderStyle._dbs_thinThickThinMediumGap;
                break;

            case 165:
                borderStyle = DocumentEnums.BorderStyle._dbs_thinThickThinSmallGap;
                break;

            case 166:
                borderStyle = DocumentEnums.BorderStyle._dbs_threeDEmboss;
                break;

            case 167:
                borderStyle = DocumentEnums.BorderStyle._dbs_threeDEngrave;
                break;

            case 168:
                borderStyle = DocumentEnums.BorderStyle._dbs_tornPaper;
                break;

            case 169:
                borderStyle = DocumentEnums.BorderStyle._dbs_tornPaperBlack;
                break;

            case 170:
                borderStyle = DocumentEnums.BorderStyle._dbs_trees;
                break;

            case 171:
                borderStyle = DocumentEnums.BorderStyle._dbs_triangle1;
                break;

            case 172:
                borderStyle = DocumentEnums.BorderStyle._dbs_triangle2;
                break;

            case 173:
                borderStyle = DocumentEnums.BorderStyle._dbs_triangleCircle1;
                break;

            case 174:
                borderStyle = DocumentEnums.BorderStyle._dbs_triangleCircle2;
                break;

            case 175:
                borderStyle = DocumentEnums.BorderStyle._dbs_triangleParty;
                break;

            case 176:
                borderStyle = DocumentEnums.BorderStyle._dbs_triangles;
                break;

            case 177:
                borderStyle = DocumentEnums.BorderStyle._dbs_triple;
                break;

            case 178:
                borderStyle = DocumentEnums.BorderStyle._dbs_twistedLines1;
                break;

            case 179:
                borderStyle = DocumentEnums.BorderStyle._dbs_twistedLines2;
                break;

            case 180:
                borderStyle = DocumentEnums.BorderStyle._dbs_vine;
                break;

            case 181:
                borderStyle = DocumentEnums.BorderStyle._dbs_wave;
                break;

            case 182:
                borderStyle = DocumentEnums.BorderStyle._dbs_waveline;
                break;

            case 183:
                borderStyle = DocumentEnums.BorderStyle._dbs_weavingAngles;
                break;

            case 184:
                borderStyle = DocumentEnums.BorderStyle._dbs_weavingBraid;
                break;

            case 185:
                borderStyle = DocumentEnums.BorderStyle._dbs_weavingRibbon;
                break;

            case 186:
                borderStyle = DocumentEnums.BorderStyle._dbs_weavingStrips;
                break;

            case 187:
                borderStyle = DocumentEnums.BorderStyle._dbs_whiteFlowers;
                break;

            case 188:
                borderStyle = DocumentEnums.BorderStyle._dbs_woodwork;
                break;

            case 189:
                borderStyle = DocumentEnums.BorderStyle._dbs_xIllusions;
                break;

            case 190:
                borderStyle = DocumentEnums.BorderStyle._dbs_zanyTriangles;
                break;

            case 191:
                borderStyle = DocumentEnums.BorderStyle._dbs_zigZag;
                break;

            case 192:
                borderStyle = DocumentEnums.BorderStyle._dbs_zigZagStitch;
                break;

            // Any int outside 0..192, negatives included, yields _dbs_invalid instead of throwing.
            // An out-of-range index therefore never passes for a real style and must be checked
            // for by the caller.
            default:
                borderStyle = DocumentEnums.BorderStyle._dbs_invalid;
                break;
        }
        // Never null for any int input, since every case and the default assign a constant.
        return borderStyle;
    }

    // Writes the built-in "No List" numbering style element.
    public static void writeNoListStyle(Element ooXML) {
        // Children of w:style must follow the sequence the WordprocessingML schema defines: name,
        // then uiPriority, then semiHidden, then unhideWhenUsed. Reordering these calls yields a
        // styles part that strict consumers reject.
        Element style = ooXML.addChild("w:style", false);
        style.addAttribute("w:type", new MutableString("numbering"));
        style.addAttribute("w:default", ArchiveCodec.getConstantString(2));
        // The styleId is the key other parts use to refer to this style. It has to stay unique
        // among all styles written to the same part.
        style.addAttribute("w:styleId", new MutableString("NoList"));
        Element styleName = style.addChild("w:name", false);
        // The display name is separate from the styleId, so it can contain a space while the id
        // does not.
        styleName.addAttribute("w:val", new MutableString("No List"));
        Element styleUiPriority = style.addChild("w:uiPriority", false);
        // uiPriority sets where the style sorts in a style list, with higher values sorting later.
        // 99 places it toward the end.
        styleUiPriority.addAttribute("w:val", new MutableString("99"));
        // semiHidden and unhideWhenUsed are on/off elements whose presence alone turns them on, so
        // no w:val is added to either.
        style.addChild("w:semiHidden", false);
        style.addChild("w:unhideWhenUsed", false);
    }


	public static void writeRoundedShapeType(Element parent, MutableString id) {
		Element shape = parent.addChild("v:shapetype", false);
		shape.addAttribute("id", id);
		shape.addAttribute("coordsize", new MutableString("21600,21600") );
		shape.addAttribute("o:spt", new MutableString("102") );
		shape.addAttribute("adj", new MutableString("12960,19440,14400") );
		shape.addAttribute("path", new MutableString("ar,0@23@3@22,,0@4,0@15@23@1,0@7@2@13l@2@14@22@8@2@12wa,0@23@3@2@11@26@17,0@15@23@1@26@17@22@15xear,0@23@3,0@4@26@17nfe") );
		shape.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter") );
		// The order of these 49 formulas is part of the contract. @n is the n-th v:f, counted from
		// zero, so inserting or removing one shifts every later @ reference in the path,
		// connectlocs, textboxrect and yrange/xrange values.
		Element formulas = shape.addChild("v:formulas", false);
		
			formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("val #1") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("val #2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 width #1") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @3 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #1 #1 width") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @5 #1 #0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @6 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("mid width #0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum height 0 #2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("ellipse @9 height @4") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @4 @10 0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @11 #1 width") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @7 @10 0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @12 width #0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @5 0 #0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @15 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("mid @4 @7") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 #1 width") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @18 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @17 0 @19") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("val width") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("val height") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height 2 1") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @17 0 @4") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("ellipse @24 @4 height") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum height 0 @25") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @8 128 0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @5 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @5 0 128") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 @17 @12") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("ellipse @20 @4 height") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 #0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @32 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height height 1") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @9 @9 1") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @34 0 @35") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sqrt @36") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @37 height 0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod width height @38") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @39 64 0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #0 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("ellipse @33 @41 height") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum height 0 @42") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @43 64 0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @4 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #1 0 @45") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height 4390 32768") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height 28378 32768") );
		Element path = shape.addChild("v:path", false);
		path.addAttribute("o:extrusionok", new MutableString("f") );
		path.addAttribute("o:connecttype", new MutableString("custom") );
		path.addAttribute("o:connectlocs", new MutableString("0,@17;@2,@14;@22,@8;@2,@12;@22,@16") );
		path.addAttribute("o:connectangles", new MutableString("180,90,0,0,0") );
		// @45 to @48 resolve to the last four formulas: half of @4, #1 minus that half, and height
		// scaled by 4390/32768 and 28378/32768.
		path.addAttribute("textboxrect", new MutableString("@47,@45,@48,@46") );
		Element handles = shape.addChild("v:handles", false);
		Element handle1 = handles.addChild("v:h", false);
		handle1.addAttribute("position", new MutableString("bottomRight,#0") );
		handle1.addAttribute("yrange", new MutableString("@40,@29") );
		Element handle2 = handles.addChild("v:h", false);
		handle2.addAttribute("position", new MutableString("bottomRight,#1") );
		handle2.addAttribute("yrange", new MutableString("@27,@21") );
		Element handle3 = handles.addChild("v:h", false);
		handle3.addAttribute("position", new MutableString("#2,bottomRight") );
		handle3.addAttribute("xrange", new MutableString("@44,@22") );
		shape.addChildAttribute("o:complex", "v:ext", new MutableString("view") );
	}
	/**
	 * Registers the theme part's content type override, then builds the a:theme document and
	 * attaches it to the editor.
	 */
	public static void writeThemePart(DocumentEditor editor) {
		
		OverrideEntry entry = new OverrideEntry();
		ArchiveCodec.appendItem(editor.contentTypes.overrides, entry, false);
		
		entry.partName = ArchiveCodec.copyOrDefault(new MutableString("/word/theme/theme1.xml"), false,
				Constants.TriState._invalid_bool);
		entry.contentType = ArchiveCodec.copyOrDefault(new MutableString("application/vnd.openxmlformats-officedocument.theme+xml"),
				false, Constants.TriState._invalid_bool);
		editor.contentTypes.addOverride(entry);

		XmlDeclaration xmlDeclaration = new XmlDeclaration();
		AttributeUtil.writeXmlDeclaration(xmlDeclaration.encodingAttrs);
		((PathPattern) xmlDeclaration.standaloneAttrs).setPrefix(new MutableString("a:theme"));
		xmlDeclaration.standaloneAttrs.setAttribute("xmlns:a", new MutableString("http://schemas.openxmlformats.org/drawingml/2006/main") );
		xmlDeclaration.standaloneAttrs.setAttribute("name", new MutableString("Office Theme") );
		
		MutableString fileName = new MutableString("theme/theme1.xml");
		
		MutableString relType = new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme");
		// The returned id is not used below, so it is released at once when one comes back.
		MutableString relId = editor.cursor.findRelationship(relType, fileName, 5);
		if (relId != null) {relId.release();}
		
		AttributeUtil.addThemeDefinition(null, null, null, xmlDeclaration);
		FieldHolder thisPart = new FieldHolder(xmlDeclaration, entry);
		ArchiveCodec.appendItem(editor.parts, thisPart, false);
		if (xmlDeclaration != null) {xmlDeclaration.release();}
	}
	
	/**
	 * Reads up to twelve '0'/'1' characters, where position i adds 2^i. The leftmost character is
	 * therefore the lowest bit. For example "101" gives 1 + 4 = 5, and twelve '1's give 4095.
	 * Characters past position 11 are ignored, and null gives 0.
	 */
	public static int parseBitFlags(MutableString bitStr) {
		int result = 0;
		if (bitStr != null) {
			// Plain assignment is correct here because result is still 0 at this point.
			if (ArchiveCodec.charAt(bitStr, 0) == '1') {result = 1;}
			if (ArchiveCodec.charAt(bitStr, 1) == '1') {result += 2;}
			if (ArchiveCodec.charAt(bitStr, 2) == '1') {result += 4;}
			if (ArchiveCodec.charAt(bitStr, 3) == '1') {result += 8;}
			if (ArchiveCodec.charAt(bitStr, 4) == '1') {result += 16;}
			if (ArchiveCodec.charAt(bitStr, 5) == '1') {result += 32;}
			if (ArchiveCodec.charAt(bitStr, 6) == '1') {result += 64;}
			if (ArchiveCodec.charAt(bitStr, 7) == '1') {result += 128;}
			if (ArchiveCodec.charAt(bitStr, 8) == '1') {result += 256;}
			if (ArchiveCodec.charAt(bitStr, 9) == '1') {result += 512;}
			if (ArchiveCodec.charAt(bitStr, 10) == '1') {result += 1024;}
			if (ArchiveCodec.charAt(bitStr, 11) == '1') {result += 2048;}
		}
		return result;
	}
	
	/**
	 * Builds the endnotes part with the shared separators builder, passing w:endnotes as the
	 * container tag and w:endnote as the item tag.
	 */
	public static XmlDeclaration createEndnotes() {
		MutableString containerTag = new MutableString("w:endnotes");
		MutableString itemTag = new MutableString("w:endnote");
		return createSeparatorsPart(containerTag, itemTag);
	}
	
	/**
	 * Appends a ListParagraph paragraph style to parent and returns the w:style element, which is
	 * named search here.
	 */
	public static Element createListParagraphStyle(Element parent) {
		Element search = parent.addChild("w:style", false);
		search.addAttribute("w:type", new MutableString("paragraph") );
		search.addAttribute("w:styleId", new MutableString("ListParagraph") );
		search.addChild("w:name", false).addAttribute("w:val", new MutableString("List Paragraph") );
		search.addChild("w:basedOn", false).addAttribute("w:val", new MutableString("Normal") );
		search.addChild("w:uiPriority", false).addAttribute("w:val", new MutableString("34") );
		search.addChild("w:qFormat", false);
		search.addChild("w:rsid", false).addAttribute("w:val", new MutableString("00BE01B9") );
		Element style = search.addChild("w:pPr", false);
		// w:left is in twentieths of a point, so 720 is 36pt, or half an inch.
		style.addChild("w:ind", false).addAttribute("w:left", new MutableString("720") );
		style.addChild("w:contextualSpacing", false);
		return search;
	}

	/**
	 * Writes a w:pict holding a shape type whose path runs through the four edge midpoints,
	 * followed by the shape that uses it. The shape type is written first so that shapeTypeId is
	 * defined before the shape refers to it.
	 */
	public static Element createRectPict(Element parent,
		MutableString shapeTypeId, MutableString imageName, boolean isTransparency,
		short transparency, short width, short height, short onShadow) {
		Element frame = parent.addChild("w:pict", false);
		Element shapeType = frame.addChild("v:shapetype", false);
		shapeType.addAttribute("id", shapeTypeId);
		shapeType.addAttribute("coordsize", new MutableString("21600,21600") );
		shapeType.addAttribute("o:spt", new MutableString("4") );
		shapeType.addAttribute("path", new MutableString("m10800,l,10800,10800,21600,21600,10800xe") );
		Element stroke = shapeType.addChild("v:stroke", false);
		stroke.addAttribute("joinstyle", new MutableString("miter") );
		Element path = shapeType.addChild("v:path", false);
		path.addAttribute("gradientshapeok", new MutableString("t") );
		path.addAttribute("o:connecttype", new MutableString("rect") );
		// The text box is the middle quarter-to-three-quarter region of the 21600 space.
		path.addAttribute("textboxrect", new MutableString("5400,5400,16200,16200") );
		addVmlShape(frame, imageName, shapeTypeId, isTransparency, transparency, width, height, onShadow);
		return frame;
	}
		
	/**
	 * Marks the run's properties before drawing into the run element. The ids taken from the
	 * editor are released only after createRectPict has used them.
	 */
	public static Element createRectPictFromDocument(DocumentEditor editor, Run target, boolean isTransparency, short transparency, short width, short height, short onShadow) {
		MutableString shapeTypeId;
		MutableString imageName;
		target.getProperties().setFlag(true);
		shapeTypeId = editor.getShapeTypeId();
		imageName = editor.getShapeId();
		Element result = createRectPict(target.element, shapeTypeId, imageName,
				isTransparency, transparency, width, height, onShadow);
		if (shapeTypeId != null) {shapeTypeId.release();}
		if (imageName != null) {imageName.release();}
		return result;
	}
		
	public static void writeTriangleShapeType(Element parent, MutableString id) {
		Element shape = parent.addChild("v:shapetype", false);
		shape.addAttribute("id", id);
		shape.addAttribute("coordsize", new MutableString("21600,21600") );
		shape.addAttribute("o:spt", new MutableString("55") );
		shape.addAttribute("adj", new MutableString("16200") );
		shape.addAttribute("path", new MutableString("m@0,l,0@1,10800,,21600@0,21600,21600,10800xe") );
		shape.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter") );
		Element formulas = shape.addChild("v:formulas", false);
			formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 @0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #0 1 2") );
		Element path = shape.addChild("v:path", false);
		path.addAttribute("o:connecttype", new MutableString("custom") );
		path.addAttribute("o:connectlocs", new MutableString("@2,0;@1,10800;@2,21600;21600,10800") );
		path.addAttribute("o:connectangles", new MutableString("270,180,90,0") );
		// Three text box rectangles are given, separated by ';'.
		path.addAttribute("textboxrect", new MutableString("0,0,10800,21600;0,0,16200,21600;0,0,21600,21600") );
		Element handles = shape.addChild("v:handles", false);
		Element handle1 = handles.addChild("v:h", false);
		handle1.addAttribute("position", new MutableString("#0,topLeft") );
		// The handle moves #0 horizontally, clamped to the full 0 to 21600 width.
		handle1.addAttribute("xrange", new MutableString("0,21600") );
	}
	
	/**
	 * Maps an underline value to a small code. Empty input and "single" both give 1, the listed
	 * styles give 2 to 17 in this order, and any other value gives 0. Reordering the branches
	 * changes the codes callers receive.
	 */
	public static int dashStyleCode(MutableString attrValue) {
		int result = 0;
	if (ArchiveCodec.isEmptyString(attrValue) || ArchiveCodec.isEqualValue(attrValue, new MutableString("single"))) {
		result = 1;
	} else {
		if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dash"))) {
			result = 2;
		} else {
			if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dashDotDotHeavy"))) {
				result = 3;
			} else {
				if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dashDotHeavy"))) {
					result = 4;
				} else {
					if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dashedHeavy"))) {
						result = 5;
					} else {
						if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dashLong"))) {
							result = 6;
						} else {
							if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dashLongHeavy"))) {
								result = 7;
							} else {
								if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dotDash"))) {
									result = 8;
								} else {
									if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dotDotDash"))) {
										result = 9;
									} else {
										if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dotted"))) {
											result = 10;
										} else {
											if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dottedHeavy"))) {
												result = 11;
											} else {
												if (ArchiveCodec.isEqualValue(attrValue, new MutableString("double"))) {
													result = 12;
												} else {
													if (ArchiveCodec.isEqualValue(attrValue, new MutableString("thick"))) {
														result = 13;
													} else {
														if (ArchiveCodec.isEqualValue(attrValue, new MutableString("wave"))) {
															result = 14;
														} else {
															if (ArchiveCodec.isEqualValue(attrValue, new MutableString("wavyDouble"))) {
																result = 15;
															} else {
																if (ArchiveCodec.isEqualValue(attrValue, new MutableString("wavyHeavy"))) {
																	result = 16;
																} else {
																	if (ArchiveCodec.isEqualValue(attrValue, new MutableString("words"))) {
																		result = 17;
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	} return result;
}
		
	/**
	 * Follows only the first child at each step: w:drawing, then wp:anchor, then a:graphic, then
	 * a:graphicData, then wps:wsp. If any step is missing the result is null, so a drawing with no
	 * wp:anchor child is not found.
	 */
	public static Element findWpsShape(Element mainShape) {
		Element result = null;
		Element container = mainShape.getChild("w:drawing", 0);
		if (container != null) {
			container = container.getChild("wp:anchor", 0);
			if (container != null) {
				container = container.getChild("a:graphic", 0);
				if (container != null) {
					container = container.getChild("a:graphicData", 0);
					if (container != null) {
						result = container.getChild("wps:wsp", 0);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Same layout as createRectPict, but with a five-vertex outline.
	 */
	public static Element createOctagonPict(Element parent,
		MutableString shapeTypeId, MutableString imageName, boolean isTransparency,
		short transparency, short width, short height, short onShadow) {
		Element frame = parent.addChild("w:pict", false);
		Element shapeType = frame.addChild("v:shapetype", false);
		shapeType.addAttribute("id", shapeTypeId);
		shapeType.addAttribute("coordsize", new MutableString("21600,21600") );
		shapeType.addAttribute("o:spt", new MutableString("56") );
		// "r13200,l" is a relative move. From 4200,21600 it reaches 17400,21600, the point that
		// also appears in connectlocs.
		shapeType.addAttribute("path", new MutableString("m10800,l,8259,4200,21600r13200,l21600,8259xe") );
		Element stroke = shapeType.addChild("v:stroke", false);
		stroke.addAttribute("joinstyle", new MutableString("miter") );
		Element path = shapeType.addChild("v:path", false);
		path.addAttribute("gradientshapeok", new MutableString("t") );
		path.addAttribute("o:connecttype", new MutableString("custom") );
		// Each outline vertex is listed, plus the bottom midpoint 10800,21600.
		path.addAttribute("o:connectlocs", new MutableString("10800,0;0,8259;4200,21600;10800,21600;17400,21600;21600,8259") );
		path.addAttribute("textboxrect", new MutableString("4200,5077,17400,21600") );
		addVmlShape(frame, imageName, shapeTypeId, isTransparency, transparency, width, height, onShadow);
		return frame;
	}
		
	/**
	 * Like createRectPictFromDocument, but only an image id is taken from the editor: the frame is
	 * a plain VML rectangle (addRectPict). The id is released after addRectPict returns.
	 */
	public static Element createPictFrameFromDocument(DocumentEditor doc, Run target, boolean isTransparency, short transparency, short width, short height, short onShadow) {
		MutableString imageName;
		target.getProperties().setFlag(true);
		imageName = doc.getShapeId();
		Element result = addRectPict(target.element, imageName,
			isTransparency, transparency, width, height, onShadow);
		if (imageName != null) {imageName.release();}
		return result;
	}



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

    /**
     * The VML shape of a w:pict that uses the pict's v:shapetype: the first child other than the
     * shapetype whose type attribute is "#" followed by the shapetype's id. Null when the pict has
     * no shapetype with an id or no child refers to it.
     */
    public static Element findAnchoredShape(Element pict) {
        Element shapeType = pict.getChild("v:shapetype", 0);
        MutableString id = shapeType != null ? shapeType.getAttribute("id") : null;
        if (ArchiveCodec.isEmptyString(id)) return null;
        MutableString ref = new MutableString("#" + id.toString());
        for (int i = 0, n = pict.getChildCount(); i < n; i++) {
            Element child = pict.getChild(i);
            if (child == shapeType) continue;
            MutableString type = child.getAttribute("type");
            if (type != null && ArchiveCodec.isEqualValue(type, ref)) return child;
        }
        return null;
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



	/**
	 * Returns the index of patternName among the 193 names tested below, so the result is always
	 * in 0..192. The number is the name's position in the chain, counting from 0: "apples" is 0,
	 * "basicBlackDots" is 7, "zigZagStitch" is 192. A name inserted anywhere but the end moves
	 * every later name up by one. Any index already held elsewhere would then point at a different
	 * pattern, so new names belong after "zigZagStitch".
	 */
	public static int getPatternIndex(MutableString patternName) {
		// 143 is also the index of "single", so a caller cannot tell an unknown or empty name from
		// "single". Changing this default changes the result for every name not in the chain.
		int index = 143;
		// Returns the default before the chain starts, so empty input never reaches any
		// comparison.
		if (ArchiveCodec.isEmptyString(patternName)) return index;
		// The branches are tested in order and the first match wins. Each name appears only once,
		// so the order changes no result, only how many comparisons run. An unmatched name runs
		// through all 193 tests and builds a new MutableString for each one before falling through
		// to the default. Whether matching ignores case or surrounding whitespace depends on
		// ArchiveCodec.isEqualValue, not on this method.
		if (ArchiveCodec.isEqualValue(patternName, new MutableString("apples"))) {
			index = 0;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("archedScallops"))) {
			index = 1;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("babyPacifier"))) {
			index = 2;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("babyRattle"))) {
			index = 3;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("balloons3Colors"))) {
			index = 4;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("balloonsHotAir"))) {
			index = 5;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("basicBlackDashes"))) {
			index = 6;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("basicBlackDots"))) {
			index = 7;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("basicBlackSquares"))) {
			index = 8;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("basicThinLines"))) {
			index = 9;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("basicWhiteDashes"))) {
			index = 10;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("basicWhiteDots"))) {
			index = 11;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("basicWhiteSquares"))) {
			index = 12;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("basicWideInline"))) {
			index = 13;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("basicWideMidline"))) {
			index = 14;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("basicWideOutline"))) {
			index = 15;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("bats"))) {
			index = 16;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("birds"))) {
			index = 17;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("birdsFlight"))) {
			index = 18;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("cabins"))) {
			index = 19;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("cakeSlice"))) {
			index = 20;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("candyCorn"))) {
			index = 21;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("celticKnotwork"))) {
			index = 22;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("certificateBanner"))) {
			index = 23;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("chainLink"))) {
			index = 24;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("champagneBottle"))) {
			index = 25;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("checkedBarBlack"))) {
			index = 26;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("checkedBarColor"))) {
			index = 27;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("checkered"))) {
			index = 28;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("christmasTree"))) {
			index = 29;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("circlesLines"))) {
			index = 30;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("circlesRectangles"))) {
			index = 31;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("classicalWave"))) {
			index = 32;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("clocks"))) {
			index = 33;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("compass"))) {
			index = 34;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("confetti"))) {
			index = 35;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("confettiGrays"))) {
			index = 36;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("confettiOutline"))) {
			index = 37;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("confettiStreamers"))) {
			index = 38;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("confettiWhite"))) {
			index = 39;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("cornerTriangles"))) {
			index = 40;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("couponCutoutDashes"))) {
			index = 41;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("couponCutoutDots"))) {
			index = 42;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("crazyMaze"))) {
			index = 43;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("creaturesButterfly"))) {
			index = 44;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("creaturesFish"))) {
			index = 45;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("creaturesInsects"))) {
			index = 46;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("creaturesLadyBug"))) {
			index = 47;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("crossStitch"))) {
			index = 48;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("cup"))) {
			index = 49;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("custom"))) {
			// "custom" is matched like any other name and gets the fixed index 50. No special
			// handling follows from it here.
			index = 50;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("dashDotStroked"))) {
			index = 51;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("dashed"))) {
			// "dashed" comes before "dashSmallGap" because the list runs alphabetically without
			// regard to case. The same ordering puts "mapleMuffins" before "mapPins" and "stars3d"
			// before "starsBlack". A new name placed by case-sensitive order would land at a
			// different position and get a different index.
			index = 52;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("dashSmallGap"))) {
			index = 53;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("decoArch"))) {
			index = 54;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("decoArchColor"))) {
			index = 55;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("decoBlocks"))) {
			index = 56;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("diamondsGray"))) {
			index = 57;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("dotDash"))) {
			index = 58;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("dotDotDash"))) {
			index = 59;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("dotted"))) {
			index = 60;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("double"))) {
			// "double", "doubleD" and "doubleDiamonds" are separate entries with their own
			// indices, 61 to 63. A shorter name is tested first and matches only itself when the
			// comparison is a full-value match.
			index = 61;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("doubleD"))) {
			index = 62;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("doubleDiamonds"))) {
			index = 63;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("doubleWave"))) {
			index = 64;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("earth1"))) {
			index = 65;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("earth2"))) {
			index = 66;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("earth3"))) {
			index = 67;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("eclipsingSquares1"))) {
			index = 68;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("eclipsingSquares2"))) {
			index = 69;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("eggsBlack"))) {
			index = 70;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("fans"))) {
			index = 71;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("film"))) {
			index = 72;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("firecrackers"))) {
			index = 73;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("flowersBlockPrint"))) {
			index = 74;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("flowersDaisies"))) {
			index = 75;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("flowersModern1"))) {
			index = 76;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("flowersModern2"))) {
			index = 77;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("flowersPansy"))) {
			index = 78;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("flowersRedRose"))) {
			index = 79;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("flowersRoses"))) {
			index = 80;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("flowersTeacup"))) {
			index = 81;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("flowersTiny"))) {
			index = 82;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("gems"))) {
			index = 83;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("gingerbreadMan"))) {
			index = 84;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("gradient"))) {
			index = 85;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("handmade1"))) {
			index = 86;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("handmade2"))) {
			index = 87;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("heartBalloon"))) {
			index = 88;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("heartGray"))) {
			index = 89;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("hearts"))) {
			index = 90;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("heebieJeebies"))) {
			index = 91;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("holly"))) {
			index = 92;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("houseFunky"))) {
			index = 93;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("hypnotic"))) {
			index = 94;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("iceCreamCones"))) {
			index = 95;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("inset"))) {
			index = 96;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("lightBulb"))) {
			index = 97;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("lightning1"))) {
			index = 98;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("lightning2"))) {
			index = 99;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("mapleLeaf"))) {
			index = 100;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("mapleMuffins"))) {
			index = 101;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("mapPins"))) {
			index = 102;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("marquee"))) {
			index = 103;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("marqueeToothed"))) {
			index = 104;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("moons"))) {
			index = 105;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("mosaic"))) {
			index = 106;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("musicNotes"))) {
			index = 107;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("nil"))) {
			// "nil" and "none" get their own indices, 108 and 109. Neither falls back to the
			// default, so they stay distinct from an empty or unknown name.
			index = 108;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("none"))) {
			index = 109;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("northwest"))) {
			index = 110;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("outset"))) {
			index = 111;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("ovals"))) {
			index = 112;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("packages"))) {
			index = 113;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("palmsBlack"))) {
			index = 114;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("palmsColor"))) {
			index = 115;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("paperClips"))) {
			index = 116;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("papyrus"))) {
			index = 117;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("partyFavor"))) {
			index = 118;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("partyGlass"))) {
			index = 119;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("pencils"))) {
			index = 120;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("people"))) {
			index = 121;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("peopleHats"))) {
			index = 122;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("peopleWaving"))) {
			index = 123;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("poinsettias"))) {
			index = 124;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("postageStamp"))) {
			index = 125;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("pumpkin1"))) {
			index = 126;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("pushPinNote1"))) {
			index = 127;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("pushPinNote2"))) {
			index = 128;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("pyramids"))) {
			index = 129;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("pyramidsAbove"))) {
			index = 130;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("quadrants"))) {
			index = 131;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("rings"))) {
			index = 132;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("safari"))) {
			index = 133;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("sawtooth"))) {
			index = 134;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("sawtoothGray"))) {
			index = 135;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("scaredCat"))) {
			index = 136;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("seattle"))) {
			index = 137;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("shadowedSquares"))) {
			index = 138;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("shapes1"))) {
			index = 139;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("shapes2"))) {
			index = 140;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("sharksTeeth"))) {
			index = 141;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("shorebirdTracks"))) {
			index = 142;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("single"))) {
			// This branch sets the same value the default already holds, so removing it would not
			// change the result for "single". It would only hide that 143 is a real name's index.
			index = 143;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("skyrocket"))) {
			index = 144;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("snowflakeFancy"))) {
			index = 145;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("snowflakes"))) {
			index = 146;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("sombrero"))) {
			index = 147;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("southwest"))) {
			index = 148;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("stars"))) {
			index = 149;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("stars3d"))) {
			index = 150;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("starsBlack"))) {
			index = 151;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("starsShadowed"))) {
			index = 152;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("starsTop"))) {
			index = 153;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("sun"))) {
			index = 154;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("swirligig"))) {
			index = 155;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("thick"))) {
			index = 156;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("thickThinLargeGap"))) {
			index = 157;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("thickThinMediumGap"))) {
			index = 158;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("thickThinSmallGap"))) {
			index = 159;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("thinThickLargeGap"))) {
			index = 160;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("thinThickMediumGap"))) {
			index = 161;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("thinThickSmallGap"))) {
			index = 162;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("thinThickThinLargeGap"))) {
			index = 163;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("thinThickThinMediumGap"))) {
			index = 164;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("thinThickThinSmallGap"))) {
			index = 165;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("threeDEmboss"))) {
			index = 166;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("threeDEngrave"))) {
			index = 167;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("tornPaper"))) {
			index = 168;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("tornPaperBlack"))) {
			index = 169;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("trees"))) {
			index = 170;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("triangle1"))) {
			index = 171;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("triangle2"))) {
			index = 172;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("triangleCircle1"))) {
			index = 173;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("triangleCircle2"))) {
			index = 174;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("triangleParty"))) {
			index = 175;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("triangles"))) {
			index = 176;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("triple"))) {
			index = 177;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("twistedLines1"))) {
			index = 178;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("twistedLines2"))) {
			index = 179;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("vine"))) {
			index = 180;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("wave"))) {
			index = 181;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("waveline"))) {
			index = 182;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("weavingAngles"))) {
			index = 183;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("weavingBraid"))) {
			index = 184;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("weavingRibbon"))) {
			index = 185;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("weavingStrips"))) {
			index = 186;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("whiteFlowers"))) {
			index = 187;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("woodwork"))) {
			index = 188;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("xIllusions"))) {
			index = 189;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("zanyTriangles"))) {
			index = 190;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("zigZag"))) {
			index = 191;
		} else if (ArchiveCodec.isEqualValue(patternName, new MutableString("zigZagStitch"))) {
			// This is the highest index, 192. The next entry added after it would get 193.
			index = 192;
		}

		// The result is only ever one of the 193 indices. No other value, such as a negative
		// sentinel, is returned.
		return index;
	}



    /**
     * Adds a w:pict holding a shapetype with the given id, followed by a shape placed at left,
     * top, width and height, and returns the new pict.
     */
    public static Element createPict(Element drawing , MutableString shapeType,MutableString inShapeType,boolean allowOverlap,short left,short top,short width,short height)
    {
        Element e=drawing.addChild("w:pict",false);
        Element shape=e.addChild("v:shapetype",false);
        shape.addAttribute("id",shapeType);
        shape.addAttribute("coordsize",new MutableString("21600,21600"));
        shape.addAttribute("o:spt",new MutableString("10"));
        shape.addAttribute("adj",new MutableString("6326"));
        shape.addAttribute("path",new MutableString("m@0,l0@0,0@2@0,21600@1,21600,21600@2,21600@0@1,xe"));
        shape.addChild("v:stroke",false).addAttribute("joinstyle",new MutableString("miter"));
        Element formulas=shape.addChild("v:formulas",false);
        // The order of the v:f entries fixes their @n numbers. @0 is this first entry and @3
        // scales it. connectlocs uses @6 to @9, the last four entries.
        formulas.addChildAttribute("v:f","eqn",new MutableString("val #0"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum width 0 #0"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum height 0 #0"));
        // With adj 6326, @3 is 6326*2929/10000, about 1853.
        formulas.addChildAttribute("v:f","eqn",new MutableString("prod @0 2929 10000"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum width 0 @3"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum height 0 @3"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("val width"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("val height"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("prod width 1 2"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("prod height 1 2"));
        Element path=shape.addChild("v:path",false);
        path.addAttribute("gradientshapeok",new MutableString("t"));
        path.addAttribute("limo",new MutableString("10800,10800"));
        path.addAttribute("o:connecttype",new MutableString("custom"));
        // @8 and @9 are half the width and half the height, and @6 and @7 are the full width and
        // height, so these four points are the midpoints of the edges.
        path.addAttribute("o:connectlocs",new MutableString("@8,0;0,@9;@8,@7;@6,@9"));
        path.addAttribute("textboxrect",new MutableString("0,0,21600,21600;2700,2700,18900,18900;5400,5400,16200,16200"));
        Element handles=shape.addChild("v:handles",false);
        Element h=handles.addChild("v:h",false);
        h.addAttribute("position",new MutableString("#0,topLeft"));
        h.addAttribute("switch",ArchiveCodec.getConstantString(0));
        h.addAttribute("xrange",new MutableString("0,10800"));
		// The shape is built in the same pict after the shapetype it uses. addVmlShape takes
		// inShapeType before shapeType.
		addVmlShape(e,inShapeType,shapeType,allowOverlap,left,top,width,height);
        return e;
    }



    /**
     * Sets the flag on the run's properties and builds the pict under the run's element, using
     * both shapetype ids from the editor. This method owns those ids and releases each non-null
     * one after the pict is built.
     */
    public static Element createPictFromDrawing(DocumentEditor de,Run r,boolean doc,short left,short top,short width,short height)
	{
		r.getRunProperties().setFlag(true);
		MutableString shapetypeId=de.getShapeTypeId();
	 	MutableString inshapetypeId=de.getShapeId();
	 	Element p=createPictWithShapeType(r.element,shapetypeId, inshapetypeId,doc,left,top,width,height);
    	if (shapetypeId!=null) shapetypeId.release();
        if (inshapetypeId!=null) inshapetypeId.release();
	 	return p;
	}

    /**
     * Writes a v:shapetype with the given id under parent, with four adjustable values and three
     * handles that read them.
     */
    public static void writeBevelShapeType2(Element parent , MutableString shapeType)
    {
        Element shape=parent.addChild("v:shapetype",false);
        shape.addAttribute("id",shapeType);
        shape.addAttribute("coordsize",new MutableString("21600,21600"));
        shape.addAttribute("o:spt",new MutableString("79"));
        // The four adj values become #0 to #3 in this order, and the handles' positions and ranges
        // below depend on that order.
        shape.addAttribute("adj",new MutableString("7200,5400,3600,8100"));
        shape.addAttribute("path",new MutableString("m0@0l@3@0@3@2@1@2,10800,0@4@2@5@2@5@0,21600@0,21600,21600,,21600xe"));
        shape.addChildAttribute("v:stroke","joinstyle",new MutableString("miter"));
        Element formulas=shape.addChild("v:formulas",false);
        formulas.addChildAttribute("v:f","eqn",new MutableString("val #0"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("val #1"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("val #2"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("val #3"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum 21600 0 #1"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum 21600 0 #3"));
        // This adds 21600 to #0, so with the default 7200, @6 is 28800 and @7 is 14400, the y of
        // the two side connection points.
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum #0 21600 0"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("prod @6 1 2"));
        Element path=shape.addChild("v:path",false);
        path.addAttribute("o:connecttype",new MutableString("custom"));
        path.addAttribute("o:connectlocs",new MutableString("10800,0;0,@7;10800,21600;21600,@7"));
        path.addAttribute("o:connectangles",new MutableString("270,180,90,0"));
        path.addAttribute("textboxrect",new MutableString("0,@0,21600,21600"));
        Element handles=shape.addChild("v:handles",false);
        Element h=handles.addChild("v:h",false);
        h.addAttribute("position",new MutableString("topLeft,#0"));
        h.addAttribute("yrange",new MutableString("@2,21600"));
        h=handles.addChild("v:h",false);
        h.addAttribute("position",new MutableString("#1,topLeft"));
        h.addAttribute("xrange",new MutableString("0,@3"));
        h=handles.addChild("v:h",false);
        h.addAttribute("position",new MutableString("#3,#2"));
        h.addAttribute("xrange",new MutableString("@1,10800"));
        h.addAttribute("yrange",new MutableString("0,@0"));

    }

    /**
     * True only when e's name matches "shape" and e has an imagedata child. Any other element
     * gives false.
     */
    public static boolean hasImageData(Element e)
	 {
		boolean rt=false;
		MutableString name=e.getPrefix();
	 	if (((PathPattern)e).matchesPath(name,"shape"))
	 	{
	 		if (e.getChild(name,"imagedata",0)!=null) rt=true;
	 	}
	 	// The name from getNodeName is released on every path, including when it did not match.
	 	if (name!=null) name.release();
	 	return rt;
	 }



	 /**
	  * Same as createPictFromDrawing, but builds through createPict. Each non-null id from the
	  * editor is released here after use.
	  */
	 public static Element createShapePict(DocumentEditor de,Run r,boolean doc,short left,short top,short width,short height)
	{
		r.getRunProperties().setFlag(true);
		MutableString shapetypeId=de.getShapeTypeId();
	 	MutableString inshapetypeId=de.getShapeId();
	 	Element p=createPict(r.element,shapetypeId, inshapetypeId,doc,left,top,width,height);
    	if (shapetypeId!=null) shapetypeId.release();
        if (inshapetypeId!=null) inshapetypeId.release();
	 	return p;
	}

    public static void writeRoundRectShapeType(Element parent , MutableString shapeType)
    {
        Element shape=parent.addChild("v:shapetype",false);
        shape.addAttribute("id",shapeType);
        shape.addAttribute("coordsize",new MutableString("21600,21600"));
        shape.addAttribute("o:spt",new MutableString("63"));
        // #0 and #1 in the formulas and in the handle position read these two adj values, in this
        // order.
        shape.addAttribute("adj",new MutableString("1350,25920"));
        shape.addAttribute("path",new MutableString("wr,,21600,21600@15@16@17@18l@21@22xe"));
        shape.addChildAttribute("v:stroke","joinstyle",new MutableString("miter"));
        Element formulas=shape.addChild("v:formulas",false);
        formulas.addChildAttribute("v:f","eqn",new MutableString("val #0"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("val #1"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum 10800 0 #0"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum 10800 0 #1"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("atan2 @2 @3"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sumangle @4 11 0"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sumangle @4 0 11"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("cos 10800 @4"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sin 10800 @4"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("cos 10800 @5"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sin 10800 @5"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("cos 10800 @6"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sin 10800 @6"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum 10800 0 @7"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum 10800 0 @8"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum 10800 0 @9"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum 10800 0 @10"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum 10800 0 @11"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum 10800 0 @12"));
        // Formulas are referenced by position. This line's result is @19, and the two "if" lines
        // are @21 and @22. Inserting or reordering any v:f shifts what the path, connectlocs and
        // later formulas point at.
        formulas.addChildAttribute("v:f","eqn",new MutableString("mod @2 @3 0"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("sum @19 0 10800"));
        // An "if" takes its second argument when the first is above zero. With the adj values
        // 1350,25920, @2 is 9450, @3 is -15120, @19 is about 17830 and @20 about 7030, so @21,@22
        // come out as #0,#1, which is the handle point itself.
        formulas.addChildAttribute("v:f","eqn",new MutableString("if @20 #0 @13"));
        formulas.addChildAttribute("v:f","eqn",new MutableString("if @20 #1 @14"));
        Element path=shape.addChild("v:path",false);
        path.addAttribute("o:connecttype",new MutableString("custom"));
        path.addAttribute("o:connectlocs",new MutableString("10800,0;3163,3163;0,10800;3163,18437;10800,21600;18437,18437;21600,10800;18437,3163;@21,@22"));
        path.addAttribute("textboxrect",new MutableString("3163,3163,18437,18437"));
        Element handles=shape.addChild("v:handles",false);
        Element h=handles.addChild("v:h",false);
        h.addAttribute("position",new MutableString("#0,#1"));
    }


    /**
     * Null gives false. w:pict and v:group always count, and any other element counts only if
     * isVmlShape accepts it.
     */
    public static boolean isDrawingContainer(Element e)
	{
		boolean rt=true;
		if (e==null) rt=false;
		else if (!((PathPattern)e).equalsName("w:pict") && !((PathPattern)e).equalsName("v:group"))
		{
			rt=isVmlShape(e);
		}
		return rt;
	}





	 /**
	  * Empty input, or any value other than "autofit" and "fixed", leaves the layout unset.
	  */
	 public static TableProperties.TextLayoutType parseTextLayout(MutableString stLayout)
	 {
		 TableProperties.TextLayoutType rt=TableProperties.TextLayoutType._dtp_layout_unset;
		 if (!ArchiveCodec.isEmptyString(stLayout))
		 {
			 if (ArchiveCodec.equalsText(stLayout,"autofit")) rt=TableProperties.TextLayoutType._dtp_layout_autofit;
			 else if (ArchiveCodec.equalsText(stLayout,"fixed")) rt=TableProperties.TextLayoutType._dtp_layout_fixed;
		 }
		 return rt;
	 }


	 /**
	  * Empty or unrecognised input gives _dspt_clear, the same result as an explicit "clear", so
	  * callers cannot tell the two apart.
	  */
	 public static ShadingProperties.PatternType parsePatternType(MutableString stValue)
	 {
		 	ShadingProperties.PatternType rt=ShadingProperties.PatternType._dspt_clear;
			if (!ArchiveCodec.isEmptyString(stValue))
			{
				if (ArchiveCodec.equalsText(stValue,"clear")) rt=ShadingProperties.PatternType._dspt_clear;
				else if (ArchiveCodec.equalsText(stValue,"diagCross")) rt=ShadingProperties.PatternType._dspt_diagCross;
				else if (ArchiveCodec.equalsText(stValue,"diagStripe")) rt=ShadingProperties.PatternType._dspt_diagStripe;
				else if (ArchiveCodec.equalsText(stValue,"horzCross")) rt=ShadingProperties.PatternType._dspt_horzCross;
				else if (ArchiveCodec.equalsText(stValue,"horzStripe")) rt=ShadingProperties.PatternType._dspt_horzStripe;
				else if (ArchiveCodec.equalsText(stValue,"nil")) rt=ShadingProperties.PatternType._dspt_nil;
				else if (ArchiveCodec.equalsText(stValue,"pct10")) rt=ShadingProperties.PatternType._dspt_pct10;
				else if (ArchiveCodec.equalsText(stValue,"pct12")) rt=ShadingProperties.PatternType._dspt_pct12;
				else if (ArchiveCodec.equalsText(stValue,"pct15")) rt=ShadingProperties.PatternType._dspt_pct15;
				else if (ArchiveCodec.equalsText(stValue,"pct20")) rt=ShadingProperties.PatternType._dspt_pct20;
				else if (ArchiveCodec.equalsText(stValue,"pct25")) rt=ShadingProperties.PatternType._dspt_pct25;
				else if (ArchiveCodec.equalsText(stValue,"pct30")) rt=ShadingProperties.PatternType._dspt_pct30;
				else if (ArchiveCodec.equalsText(stValue,"pct35")) rt=ShadingProperties.PatternType._dspt_pct35;
				else if (ArchiveCodec.equalsText(stValue,"pct37")) rt=ShadingProperties.PatternType._dspt_pct37;
				else if (ArchiveCodec.equalsText(stValue,"pct40")) rt=ShadingProperties.PatternType._dspt_pct40;
				else if (ArchiveCodec.equalsText(stValue,"pct45")) rt=ShadingProperties.PatternType._dspt_pct45;
				else if (ArchiveCodec.equalsText(stValue,"pct5")) rt=ShadingProperties.PatternType._dspt_pct5;
				else if (ArchiveCodec.equalsText(stValue,"pct50")) rt=ShadingProperties.PatternType._dspt_pct50;
				else if (ArchiveCodec.equalsText(stValue,"pct55")) rt=ShadingProperties.PatternType._dspt_pct55;
				else if (ArchiveCodec.equalsText(stValue,"pct60")) rt=ShadingProperties.PatternType._dspt_pct60;
				else if (ArchiveCodec.equalsText(stValue,"pct62")) rt=ShadingProperties.PatternType._dspt_pct62;
				else if (ArchiveCodec.equalsText(stValue,"pct65")) rt=ShadingProperties.PatternType._dspt_pct65;
				else if (ArchiveCodec.equalsText(stValue,"pct70")) rt=ShadingProperties.PatternType._dspt_pct70;
				else if (ArchiveCodec.equalsText(stValue,"pct75")) rt=ShadingProperties.PatternType._dspt_pct75;
				else if (ArchiveCodec.equalsText(stValue,"pct80")) rt=ShadingProperties.PatternType._dspt_pct80;
				else if (ArchiveCodec.equalsText(stValue,"pct85")) rt=ShadingProperties.PatternType._dspt_pct85;
				else if (ArchiveCodec.equalsText(stValue,"pct87")) rt=ShadingProperties.PatternType._dspt_pct87;
				else if (ArchiveCodec.equalsText(stValue,"pct90")) rt=ShadingProperties.PatternType._dspt_pct90;
				else if (ArchiveCodec.equalsText(stValue,"pct95")) rt=ShadingProperties.PatternType._dspt_pct95;
				else if (ArchiveCodec.equalsText(stValue,"reverseDiagStripe")) rt=ShadingProperties.PatternType._dspt_reverseDiagStripe;
				else if (ArchiveCodec.equalsText(stValue,"solid")) rt=ShadingProperties.PatternType._dspt_solid;
				else if (ArchiveCodec.equalsText(stValue,"thinDiagCross")) rt=ShadingProperties.PatternType._dspt_thinDiagCross;
				else if (ArchiveCodec.equalsText(stValue,"thinDiagStripe")) rt=ShadingProperties.PatternType._dspt_thinDiagStripe;
				else if (ArchiveCodec.equalsText(stValue,"thinHorzCross")) rt=ShadingProperties.PatternType._dspt_thinHorzCross;
				else if (ArchiveCodec.equalsText(stValue,"thinHorzStripe")) rt=ShadingProperties.PatternType._dspt_thinHorzStripe;
				else if (ArchiveCodec.equalsText(stValue,"thinReverseDiagStripe")) rt=ShadingProperties.PatternType._dspt_thinReverseDiagStripe;
				else if (ArchiveCodec.equalsText(stValue,"thinVertStripe")) rt=ShadingProperties.PatternType._dspt_thinVertStripe;
				else if (ArchiveCodec.equalsText(stValue,"vertStripe")) rt=ShadingProperties.PatternType._dspt_vertStripe;
		 	}
		 	return rt;
	 }

    /**
     * This shapetype has no adj, formulas or handles. Its path and connection points are fixed
     * coordinates in the 21600 square.
     */
    public static void writeStarShapeType(Element parent , MutableString shapeType)
    {
        Element shape=parent.addChild("v:shapetype",false);
        shape.addAttribute("id",shapeType);
        shape.addAttribute("coordsize",new MutableString("21600,21600"));
        shape.addAttribute("o:spt",new MutableString("73"));
        shape.addAttribute("path",new MutableString("m8472,l,3890,7602,8382,5022,9705r7200,4192l10012,14915r11588,6685l14767,12877r1810,-870l11050,6797r1810,-717xe"));
        shape.addChildAttribute("v:stroke","joinstyle",new MutableString("miter"));
        Element path=shape.addChild("v:path",false);
        path.addAttribute("o:connecttype",new MutableString("custom"));
        path.addAttribute("o:connectlocs",new MutableString("8472,0;0,3890;5022,9705;10012,14915;21600,21600;16577,12007;12860,6080"));
        path.addAttribute("o:connectangles",new MutableString("270,270,180,180,90,0,0"));
        path.addAttribute("textboxrect",new MutableString("8757,7437,13917,14277"));
    }

    /**
     * Only these five names are taken as shapes, and null gives false.
     */
    public static boolean isVmlShape(Element n)
	{
		return n!=null && (((PathPattern)n).equalsName("v:shape") ||((PathPattern)n).equalsName("v:rect")||
						    ((PathPattern)n).equalsName("v:roundrect")||((PathPattern)n).equalsName("v:oval")||
						    ((PathPattern)n).equalsName("v:line"));
	}

	// Drops control characters other than CR, LF and tab, and escapes '<', '>' and '&'.
	public static TextBuilder escapeXml(MutableString st)
	{
		// The edits are made in ks while it is being scanned, so length is tracked by hand after
		// every change instead of being read once.
		TextBuilder ks=ArchiveCodec.makeKeyOrNull(st,false);
		int length=ArchiveCodec.lengthOf2(ks);
		char c;
		for (int i=0;i<length;i++)
		{
			c=ArchiveCodec.charAt(ks,i);
			if (c<32 && c!='\r' && c!='\n' && c!='\t')
			{
				ArchiveCodec.deleteSpan(ks,i,1);
				// Stepping i and length back by one keeps the loop on the character that has just
				// moved into position i, so a run of several control characters is dropped
				// completely.
				i--;
				length--;
			}
			else if (c=='<')
			{
				ArchiveCodec.replaceSpan(ks,i,1,new MutableString("&lt;"));
				// "&lt;" is three characters longer than '<', so i skips past the entity and the
				// loop's own i++ lands on the next source character. For example, "a<b" becomes
				// "a&lt;b" and 'b' is then read at index 5. The entity's '&' is never revisited,
				// so it is not escaped a second time.
				i+=3;
				length+=3;
			}
			else if (c=='>')
			{

				ArchiveCodec.replaceSpan(ks,i,1,new MutableString("&gt;"));
				i+=3;
				length+=3;
			}
			else if (c=='&')
			{
				ArchiveCodec.replaceSpan(ks,i,1,new MutableString("&amp;"));
				// "&amp;" adds four characters, one more than the other two entities, so i and
				// length grow by 4 here.
				i+=4;
				length+=4;
			}
		}
		return ks;
	}

/**
 * Static helpers only; no instance state is read or written, so the methods can be called without
 * an instance.
 */


  // Each of these writes one VML <v:shapetype> definition, with the given id, as a child of xml.

  public static void setStar8Type(Element xml, MutableString id) {
    Element shapetype = xml.addChild("v:shapetype",false);
    shapetype.addAttribute("id",id);
    shapetype.addAttribute("coordsize",new MutableString("21600,21600"));
    shapetype.addAttribute("o:spt",new MutableString("183"));
    shapetype.addAttribute("adj",new MutableString("5400"));
    shapetype.addAttribute("path",new MutableString("m21600,10800l@15@14@15@18xem18436,3163l@17@12@16@13xem10800,"
            + "l@14@10@18@10xem3163,3163l@12@13@13@12xem,10800l@10@18@10@14xem3163,18436l@13"
            + "@16@12@17xem10800,21600l@18@15@14@15xem18436,18436l@16@17@17@16xem10800@19qx@"
            + "19,10800,10800@20@20,10800,10800@19xe"));
    shapetype.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    // In VML a formula is referenced as @n by its zero-based position among these v:f children.
    // Inserting, removing or reordering one shifts every later @n used in the path, textboxrect
    // and connectlocs.
    Element formulas = shapetype.addChild("v:formulas",false);
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 10800 0 #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @0 30274 32768"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @0 12540 32768"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @1 10800 0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @2 10800 0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 10800 0 @1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 10800 0 @2"));
    // With the default adj 5400: @0 = 10800 - 5400 = 5400, @1 = 5400*30274/32768 ≈ 4989, @2 ≈ 2066
    // and @7 ≈ 3818. That gives @8 = 14618 and @9 = 6982.
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @0 23170 32768"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @7 10800 0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 10800 0 @7"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @5 3 4"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @6 3 4"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @10 791 0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @11 791 0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @11 2700 0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 @10"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 @12"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 @13"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 @14"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 #0"));
    Element path = shapetype.addChild("v:path",false);
    path.addAttribute("o:connecttype",new MutableString("rect"));
    // With the default adj this is the square 6982,6982 to 14618,14618, so the text box shrinks or
    // grows as the handle moves #0.
    path.addAttribute("textboxrect",new MutableString("@9,@9,@8,@8"));
    Element handle = shapetype.addChild("v:handles",false)
        .addChild("v:h",false);
    handle.addAttribute("position",new MutableString("#0,center"));
    // The handle keeps #0 within 2700..10125; the default adj of 5400 lies inside that range.
    handle.addAttribute("xrange",new MutableString("2700,10125"));
  }
  
  public static void setDonutType(Element xml, MutableString id) {
    Element shapetype = xml.addChild("v:shapetype",false);
    shapetype.addAttribute("id",id);
    shapetype.addAttribute("coordsize",new MutableString("21600,21600"));
    shapetype.addAttribute("o:spt",new MutableString("23"));
    shapetype.addAttribute("adj",new MutableString("5400"));
    shapetype.addAttribute("path",new MutableString("m,10800qy10800,,21600,10800,10800,21600,,10800xm@0,10800qy"
            + "10800@2@1,10800,10800@0@0,10800xe"));
    // sum a b c means a + b - c, and prod a b c means a*b/c. "width" and "height" are the
    // coordsize extents, 21600 here.
    Element formulas = shapetype.addChild("v:formulas",false);
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum height 0 #0"));
    // With adj 5400: @0 = 5400, @1 = @2 = 16200, @3 = 5400*2929/10000 = 1581, and @4 = @5 = 20019.
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @0 2929 10000"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 @3"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum height 0 @3"));
    Element path = shapetype.addChild("v:path",false);
    path.addAttribute("o:connecttype",new MutableString("custom"));
    path.addAttribute("o:connectlocs",new MutableString("10800,0;3163,3163;0,10800;3163,18437;10800,21600;1843"
            + "7,18437;21600,10800;18437,3163"));
    path.addAttribute("textboxrect",new MutableString("3163,3163,18437,18437"));
    Element handle = shapetype.addChild("v:handles",false)
        .addChild("v:h",false);
    handle.addAttribute("position",new MutableString("#0,center"));
    handle.addAttribute("xrange",new MutableString("0,10800"));
  }
  
  public static void setTrapezoidType(Element xml, MutableString id) {
    Element shapetype = xml.addChild("v:shapetype",false);
    shapetype.addAttribute("id",id);
    shapetype.addAttribute("coordsize",new MutableString("21600,21600"));
    shapetype.addAttribute("o:spt",new MutableString("7"));
    shapetype.addAttribute("adj",new MutableString("5400"));
    shapetype.addAttribute("path",new MutableString("m@0,l,21600@1,21600,21600,xe"));
    shapetype.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    // With adj 5400: @0 = 5400, @1 = 16200, @2 = 2700, @3 = 18900, @4 = mid(5400, 21600) = 13500
    // and @5 = 8100.
    Element formulas = shapetype.addChild("v:formulas",false);
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #0 1 2"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 @2"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("mid #0 width"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("mid @1 0"));
    // 21600*21600/5400 = 86400, so @7 = 43200 and @8 = -21600. #0 is a divisor here; at 0, which
    // xrange permits, this formula has no finite value.
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height width #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @6 1 2"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum height 0 @7"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod width 1 2"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 0 @9"));
    // if a b c yields b only when a > 0. With adj 5400, @10 = 5400 - 10800 = -5400, so @11 = 0 and
    // @12 = height = 21600. The other branch applies only when #0 exceeds half the width.
    formulas.addChildAttribute("v:f", "eqn", new MutableString("if @10 @8 0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("if @10 @7 height"));
    Element path = shapetype.addChild("v:path",false);
    path.addAttribute("gradientshapeok",new MutableString("t"));
    path.addAttribute("o:connecttype",new MutableString("custom"));
    // These points index @2..@12. With the default adj they resolve to 13500,0; 10800,0;
    // 18900,10800; 8100,21600; 10800,21600; 2700,10800.
    path.addAttribute("o:connectlocs",new MutableString("@4,0;10800,@11;@3,10800;@5,21600;10800,@12;@2,10800"
            + ""));
    path.addAttribute("textboxrect",new MutableString("1800,1800,19800,19800;8100,8100,13500,13500;10800,10800"
            + ",10800,10800"));
    Element handle = shapetype.addChild("v:handles",false)
        .addChild("v:h",false);
    handle.addAttribute("position",new MutableString("#0,topLeft"));
    handle.addAttribute("xrange",new MutableString("0,21600"));
  }
  
  public static void setFrameType(Element xml, MutableString id) {
    Element shapetype = xml.addChild("v:shapetype",false);
    shapetype.addAttribute("id",id);
    shapetype.addAttribute("coordsize",new MutableString("21600,21600"));
    shapetype.addAttribute("o:spt",new MutableString("11"));
    shapetype.addAttribute("adj",new MutableString("5400"));
    shapetype.addAttribute("path",new MutableString("m@0,l@0@0,0@0,0@2@0@2@0,21600@1,21600@1@2,21600@2,21600@0@1"
            + "@0@1,xe"));
    shapetype.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    // With adj 5400: @3 = 1581. @6 and @7 are 21600, and @8 and @9 are 10800, which is what the
    // connection points below use.
    Element formulas = shapetype.addChild("v:formulas",false);
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum height 0 #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @0 2929 10000"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 @3"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum height 0 @3"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val width"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val height"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod width 1 2"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height 1 2"));
    Element path = shapetype.addChild("v:path",false);
    path.addAttribute("gradientshapeok",new MutableString("t"));
    path.addAttribute("limo",new MutableString("10800,10800"));
    path.addAttribute("o:connecttype",new MutableString("custom"));
    // This resolves to the four edge midpoints: 10800,0; 0,10800; 10800,21600; 21600,10800.
    path.addAttribute("o:connectlocs",new MutableString("@8,0;0,@9;@8,@7;@6,@9"));
    path.addAttribute("textboxrect",new MutableString("0,0,21600,21600;5400,5400,16200,16200;10800,10800,10800,1"
            + "0800"));
    Element handle = shapetype.addChild("v:handles",false)
        .addChild("v:h",false);
    handle.addAttribute("position",new MutableString("#0,topLeft"));
    handle.addAttribute("xrange",new MutableString("0,10800"));
  }
  
  public static void setCornerType(Element xml, MutableString id) {
    Element shapetype = xml.addChild("v:shapetype",false);
    shapetype.addAttribute("id",id);
    shapetype.addAttribute("coordsize",new MutableString("21600,21600"));
    shapetype.addAttribute("o:spt",new MutableString("66"));
    shapetype.addAttribute("adj",new MutableString("5400,5400"));
    shapetype.addAttribute("path",new MutableString("m@0,l@0@1,21600@1,21600@2@0@2@0,21600,,10800xe"));
    shapetype.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    // Two adjust values are used, so #0 and #1 both come from adj. The handle moves them
    // independently within its x and y ranges.
    Element formulas = shapetype.addChild("v:formulas",false);
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 #1"));
    // With adj 5400,5400: @3 = 5400*5400/10800 = 2700 and @4 = 2700, so the text box is 2700,5400
    // to 21600,16200.
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #0 #1 10800"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 0 @3"));
    Element path = shapetype.addChild("v:path",false);
    path.addAttribute("o:connecttype",new MutableString("custom"));
    path.addAttribute("o:connectlocs",new MutableString("@0,0;0,10800;@0,21600;21600,10800"));
    path.addAttribute("o:connectangles",new MutableString("270,180,90,0"));
    path.addAttribute("textboxrect",new MutableString("@4,@1,21600,@2"));
    Element handle = shapetype.addChild("v:handles",false)
        .addChild("v:h",false);
    handle.addAttribute("position",new MutableString("#0,#1"));
    handle.addAttribute("xrange",new MutableString("0,21600"));
    handle.addAttribute("yrange",new MutableString("0,10800"));
  }
  
  public static void setSnipType(Element xml, MutableString id) {
    Element shapetype = xml.addChild("v:shapetype",false);
    shapetype.addAttribute("id",id);
    shapetype.addAttribute("coordsize",new MutableString("21600,21600"));
    shapetype.addAttribute("o:spt",new MutableString("67"));
    shapetype.addAttribute("adj",new MutableString("16200,5400"));
    shapetype.addAttribute("path",new MutableString("m0@0l@1@0@1,0@2,0@2@0,21600@0,10800,21600xe"));
    shapetype.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    // With adj 16200,5400: @0 = 16200, @1 = 5400, @2 = 16200, @3 = 5400, @4 = 5400, @5 =
    // 5400*5400/10800 = 2700 and @6 = 18900.
    Element formulas = shapetype.addChild("v:formulas",false);
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum height 0 #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 10800 0 #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @4 @3 10800"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 @5"));
    Element path = shapetype.addChild("v:path",false);
    path.addAttribute("o:connecttype",new MutableString("custom"));
    path.addAttribute("o:connectlocs",new MutableString("10800,0;0,@0;10800,21600;21600,@0"));
    path.addAttribute("o:connectangles",new MutableString("270,180,90,0"));
    path.addAttribute("textboxrect",new MutableString("@1,0,@2,@6"));
    Element handle = shapetype.addChild("v:handles",false)
        .addChild("v:h",false);
    // The handle's x drives #1 and its y drives #0, so the xrange applies to #1 and the yrange to
    // #0.
    handle.addAttribute("position",new MutableString("#1,#0"));
    handle.addAttribute("xrange",new MutableString("0,10800"));
    handle.addAttribute("yrange",new MutableString("0,21600"));
  }
  
  public static void setOctagonType(Element xml, MutableString id) {
    Element shapetype = xml.addChild("v:shapetype",false);
    shapetype.addAttribute("id",id);
    shapetype.addAttribute("coordsize",new MutableString("21600,21600"));
    shapetype.addAttribute("o:spt",new MutableString("70"));
    shapetype.addAttribute("adj",new MutableString("5400,4320"));
    shapetype.addAttribute("path",new MutableString("m10800,l21600@0@3@0@3@2,21600@2,10800,21600,0@2@1@2@1@0,0@0xe"
            + ""));
    shapetype.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    Element formulas = shapetype.addChild("v:formulas",false);
    // @0 is #1 and @1 is #0, the reverse of the adj order. Path points that read @0 as a y value
    // follow #1.
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 #0"));
    // With adj 5400,4320: @0 = 4320, @1 = 5400, @2 = 17280, @3 = 16200, @4 = 4320*5400/10800 =
    // 2160, @5 = 2160 and @6 = 19440.
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #1 #0 10800"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #1 0 @4"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 @5"));
    Element path = shapetype.addChild("v:path",false);
    path.addAttribute("o:connecttype",new MutableString("custom"));
    path.addAttribute("o:connectlocs",new MutableString("10800,0;0,@0;@1,10800;0,@2;10800,21600;21600,@2;@3,10800"
            + ";21600,@0"));
    path.addAttribute("o:connectangles",new MutableString("270,180,180,180,90,0,0,0"));
    path.addAttribute("textboxrect",new MutableString("@1,@5,@3,@6"));
    Element handle = shapetype.addChild("v:handles",false)
        .addChild("v:h",false);
    handle.addAttribute("position",new MutableString("#0,#1"));
    handle.addAttribute("xrange",new MutableString("0,10800"));
    handle.addAttribute("yrange",new MutableString("0,10800"));
  }
  
  public static void setScrollType(Element xml, MutableString id) {
    Element shapetype = xml.addChild("v:shapetype",false);
    shapetype.addAttribute("id",id);
    shapetype.addAttribute("coordsize",new MutableString("21600,21600"));
    shapetype.addAttribute("o:spt",new MutableString("91"));
    shapetype.addAttribute("adj",new MutableString("15126,2912"));
    shapetype.addAttribute("path",new MutableString("m21600,6079l@0,0@0@1,12427@1qx,12158l,21600@4,21600@4,12158qy"
            + "12427@2l@0@2@0,12158xe"));
    shapetype.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    Element formulas = shapetype.addChild("v:formulas",false);
    // With adj 15126,2912: @2 = 12158 - 2912 = 9246 and @3 = 6334. @4 = 6334*32768/32059 ≈ 6474,
    // @5 ≈ 3237 and @6 = 6474.
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 12158 0 #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @2 0 #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @3 32768 32059"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @4 1 2"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 #0"));
    // @7 = 6474*2912/6079 ≈ 3101, so @8 ≈ 18227. The first text box is then about 12427,2912 to
    // 18227,9246.
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @6 #1 6079"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @7 #0 0"));
    Element path = shapetype.addChild("v:path",false);
    path.addAttribute("o:connecttype",new MutableString("custom"));
    path.addAttribute("o:connectlocs",new MutableString("@0,0;@0,12158;@5,21600;21600,6079"));
    path.addAttribute("o:connectangles",new MutableString("270,90,90,0"));
    path.addAttribute("textboxrect",new MutableString("12427,@1,@8,@2;0,12158,@4,21600"));
    Element handle = shapetype.addChild("v:handles",false)
        .addChild("v:h",false);
    handle.addAttribute("position",new MutableString("#0,#1"));
    // The ranges keep #0 at or right of 12427 and #1 at or above 6079. The path's fixed 12427,
    // 12158 and 6079 coordinates assume the handle stays there.
    handle.addAttribute("xrange",new MutableString("12427,21600"));
    handle.addAttribute("yrange",new MutableString("0,6079"));
  }



    public static void writeShapeTypeSpt93(Element groupShape, MutableString id) {
    	// <v:shapetype
		//  coordsize="21600,21600"
		//  o:spt="93"
		//  adj="16200,5400"
		//  path="m@0,l@0@1,3375@1,3375@2@0@2@0,21600,21600,10800xem1350@1l1350@2,2700@2,2700@1xem0@1l0@2,675@2,675@1xe"
		// >
		// <v:stroke
		//  joinstyle="miter"
		// />
		// <v:formulas>
		//  <v:f
		//   eqn="val #0"
		//  />
		//  <v:f
		//   eqn="val #1"
		//  />
		//  <v:f
		//   eqn="sum height 0 #1"
		//  />
		//  <v:f
		//   eqn="sum 10800 0 #1"
		//  />
		//  <v:f
		//   eqn="sum width 0 #0"
		//  />
		//  <v:f
		//   eqn="prod @4 @3 10800"
		//  />
		//  <v:f
		//   eqn="sum width 0 @5"
		//  />
		// </v:formulas>
		// <v:path
		//  o:connecttype="custom"
		//  o:connectlocs="@0,0;0,10800;@0,21600;21600,10800"
		//  o:connectangles="270,180,90,0"
		//  textboxrect="3375,@1,@6,@2"
		// />
		// <v:handles>
		//  <v:h
		//   position="#0,#1"
		//   xrange="3375,21600"
		//   yrange="0,10800"
		//  />
		// </v:handles>
    	Element shapetypeElement = groupShape.addChild("v:shapetype", false);
    	// The caller's id is written as given. Shapes refer to this definition through it, so it
    	// has to be unique among the shapetypes in the group.
    	shapetypeElement.addAttribute("id", id);
    	shapetypeElement.addAttribute("coordsize", new MutableString("21600,21600"));
    	shapetypeElement.addAttribute("o:spt", new MutableString("93"));
    	// These are the default adjust values, #0 = 16200 and #1 = 5400. The handle moves them
    	// only within its xrange and yrange.
    	shapetypeElement.addAttribute("adj", new MutableString("16200,5400"));
    	shapetypeElement.addAttribute("path", new MutableString("m@0,l@0@1,3375@1,3375@2@0@2@0,21600,21600,10800xem1350@1l1350@2,2700@2,2700@1xem0@1l0@2,675@2,675@1xe"));
    	shapetypeElement.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    	
    	// Formulas are referenced by position. Adding, removing or reordering one shifts every
    	// later @n used by path, connectlocs and textboxrect.
    	Element formulasElement = shapetypeElement.addChild("v:formulas", false);
    	// "sum a b c" is a + b - c and "prod a b c" is a * b / c. With the defaults: @0 = 16200,
    	// @1 = 5400, @2 = 21600 - 5400 = 16200, @3 = 10800 - 5400 = 5400, @4 = 21600 - 16200 =
    	// 5400, @5 = 5400 * 5400 / 10800 = 2700, @6 = 21600 - 2700 = 18900.
    	formulasElement.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
    	formulasElement.addChildAttribute("v:f", "eqn", new MutableString("val #1"));
    	formulasElement.addChildAttribute("v:f", "eqn", new MutableString("sum height 0 #1"));
    	formulasElement.addChildAttribute("v:f", "eqn", new MutableString("sum 10800 0 #1"));
    	formulasElement.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 #0"));
    	formulasElement.addChildAttribute("v:f", "eqn", new MutableString("prod @4 @3 10800"));
    	formulasElement.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 @5"));
    	
    	Element pathElement = shapetypeElement.addChild("v:path", false);
    	pathElement.addAttribute("o:connecttype", new MutableString("custom"));
    	// Each connection point pairs with the angle at the same position in o:connectangles, so
    	// both lists must keep the same length and order.
    	pathElement.addAttribute("o:connectlocs", new MutableString("@0,0;0,10800;@0,21600;21600,10800"));
    	pathElement.addAttribute("o:connectangles", new MutableString("270,180,90,0"));
    	// With the default adjust values this is the rectangle 3375,5400 to 18900,16200. Its left
    	// edge matches the 3375 body edge in the path.
    	pathElement.addAttribute("textboxrect", new MutableString("3375,@1,@6,@2"));
    	
    	Element handlesElement = shapetypeElement.addChild("v:handles", false).addChild("v:h", false);
    	handlesElement.addAttribute("position", new MutableString("#0,#1"));
    	// The lower x bound keeps #0 from passing the body edge at 3375. Capping #1 at 10800 keeps
    	// @3 non-negative and @1 no greater than @2.
    	handlesElement.addAttribute("xrange", new MutableString("3375,21600"));
    	handlesElement.addAttribute("yrange", new MutableString("0,10800"));
	}

    /**
     * The geometry is fixed, with no formulas, adjust values or handles.
     */
    public static void writeShapeTypeSpt101(Element groupShape, MutableString id) {
    	// <v:shapetype
		//  coordsize="21600,21600"
		//  o:spt="101"
		//  path="m15662,14285l21600,8310r-2970,qy9250,,,8485l,21600r6110,l6110,8310qy8907,5842l9725,5842qx12520,8310l9725,8310xe"
		// >
		// <v:stroke
		//  joinstyle="miter"
		// />
		// <v:path
		//  o:connecttype="custom"
		//  o:connectlocs="9250,0;3055,21600;9725,8310;15662,14285;21600,8310"
		//  o:connectangles="270,90,90,90,0"
		//  textboxrect="0,8310,6110,21600"
		// />
		// </v:shapetype>
    	Element shapetypeElement = groupShape.addChild("v:shapetype", false);
    	shapetypeElement.addAttribute("id", id);
    	shapetypeElement.addAttribute("coordsize", new MutableString("21600,21600"));
    	shapetypeElement.addAttribute("o:spt", new MutableString("101"));
    	shapetypeElement.addAttribute("path", new MutableString("m15662,14285l21600,8310r-2970,qy9250,,,8485l,21600r6110,l6110,8310qy8907,5842l9725,5842qx12520,8310l9725,8310xe"));
    	shapetypeElement.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    	Element pathElement = shapetypeElement.addChild("v:path", false);
    	pathElement.addAttribute("o:connecttype", new MutableString("custom"));
    	// There are five points here and five angles in o:connectangles, so changing one list
    	// means changing the other.
    	pathElement.addAttribute("o:connectlocs", new MutableString("9250,0;3055,21600;9725,8310;15662,14285;21600,8310"));
    	pathElement.addAttribute("o:connectangles", new MutableString("270,90,90,90,0"));
    	pathElement.addAttribute("textboxrect", new MutableString("0,8310,6110,21600"));
	}
    
    public static void writeShapeTypeSpt110(Element groupShape, MutableString id) {
    	// <v:shapetype
		//  coordsize="21600,21600"
		//  o:spt="110"
		//  path="m10800,l,10800,10800,21600,21600,10800xe"
		// >
		// <v:stroke
		//  joinstyle="miter"
		// />
		// <v:path
		//  gradientshapeok="t"
		//  o:connecttype="rect"
		//  textboxrect="5400,5400,16200,16200"
		// />
		// </v:shapetype>
    	Element shapetypeElement = groupShape.addChild("v:shapetype", false);
    	shapetypeElement.addAttribute("id", id);
    	shapetypeElement.addAttribute("coordsize", new MutableString("21600,21600"));
    	shapetypeElement.addAttribute("o:spt", new MutableString("110"));
    	shapetypeElement.addAttribute("path", new MutableString("m10800,l,10800,10800,21600,21600,10800xe"));
    	shapetypeElement.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    	Element pathElement = shapetypeElement.addChild("v:path", false);
    	pathElement.addAttribute("gradientshapeok", new MutableString("t"));
    	pathElement.addAttribute("o:connecttype", new MutableString("rect"));
    	// The text box is the middle half in both directions. Its corners lie on the diamond's
    	// edges, for example 5400 + 5400 = 10800 on the edge from 10800,0 to 0,10800.
    	pathElement.addAttribute("textboxrect", new MutableString("5400,5400,16200,16200"));
	}

    public static void writeShapeTypeSpt112(Element groupShape, MutableString id) {
    	// <v:shapetype
		//  coordsize="21600,21600"
		//  o:spt="112"
		//  path="m,l,21600r21600,l21600,xem2610,nfl2610,21600em18990,nfl18990,21600e"
		// >
		// <v:stroke
		//  joinstyle="miter"
		// />
		// <v:path
		//  o:extrusionok="f"
		//  gradientshapeok="t"
		//  o:connecttype="rect"
		//  textboxrect="2610,0,18990,21600"
		// />
		// </v:shapetype>
    	Element shapetypeElement = groupShape.addChild("v:shapetype", false);
    	shapetypeElement.addAttribute("id", id);
    	shapetypeElement.addAttribute("coordsize", new MutableString("21600,21600"));
    	shapetypeElement.addAttribute("o:spt", new MutableString("112"));
    	// The two "nf" subpaths draw unfilled vertical lines at x = 2610 and x = 18990. The text
    	// box uses the same x values, so text stays between the lines.
    	shapetypeElement.addAttribute("path", new MutableString("m,l,21600r21600,l21600,xem2610,nfl2610,21600em18990,nfl18990,21600e"));
    	shapetypeElement.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    	Element pathElement = shapetypeElement.addChild("v:path", false);
    	pathElement.addAttribute("o:extrusionok", new MutableString("f"));
    	pathElement.addAttribute("gradientshapeok", new MutableString("t"));
    	pathElement.addAttribute("o:connecttype", new MutableString("rect"));
    	pathElement.addAttribute("textboxrect", new MutableString("2610,0,18990,21600"));
	}

    public static void writeShapeTypeSpt114(Element groupShape, MutableString id) {
    	// <v:shapetype
		//  coordsize="21600,21600"
		//  o:spt="114"
		//  path="m,20172v945,400,1887,628,2795,913c3587,21312,4342,21370,5060,21597v2037,,2567,-227,3095,-285c8722,21197,9325,20970,9855,20800v490,-228,945,-400,1472,-740c11817,19887,12347,19660,12875,19375v567,-228,1095,-513,1700,-740c15177,18462,15782,18122,16537,17950v718,-113,1398,-398,2228,-513c19635,17437,20577,17322,21597,17322l21597,,,xe"
		// >
		// <v:stroke
		//  joinstyle="miter"
		// />
		// <v:path
		//  o:connecttype="custom"
		//  o:connectlocs="10800,0;0,10800;10800,20400;21600,10800"
		//  textboxrect="0,0,21600,17322"
		// />
		// </v:shapetype>
    	Element shapetypeElement = groupShape.addChild("v:shapetype", false);
    	shapetypeElement.addAttribute("id", id);
    	shapetypeElement.addAttribute("coordsize", new MutableString("21600,21600"));
    	shapetypeElement.addAttribute("o:spt", new MutableString("114"));
    	// The wavy bottom edge ends at y = 17322 on the right. The text box stops at 17322, so
    	// text stays above the wave's right end.
    	shapetypeElement.addAttribute("path", new MutableString("m,20172v945,400,1887,628,2795,913c3587,21312,4342,21370,5060,21597v2037,,2567,-227,3095,-285c8722,21197,9325,20970,9855,20800v490,-228,945,-400,1472,-740c11817,19887,12347,19660,12875,19375v567,-228,1095,-513,1700,-740c15177,18462,15782,18122,16537,17950v718,-113,1398,-398,2228,-513c19635,17437,20577,17322,21597,17322l21597,,,xe"));
    	shapetypeElement.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    	Element pathElement = shapetypeElement.addChild("v:path", false);
    	pathElement.addAttribute("o:connecttype", new MutableString("custom"));
    	pathElement.addAttribute("o:connectlocs", new MutableString("10800,0;0,10800;10800,20400;21600,10800"));
    	pathElement.addAttribute("textboxrect", new MutableString("0,0,21600,17322"));
	}
    public static void writeShapeTypeSpt115(Element groupShape, MutableString id) {
    	// <v:shapetype
		//  coordsize="21600,21600"
		//  o:spt="115"
		//  path="m,20465v810,317,1620,452,2397,725c3077,21325,3790,21417,4405,21597v1620,,2202,-180,2657,-272c7580,21280,8002,21010,8455,20917v422,-135,810,-405,1327,-542c10205,20150,10657,19967,11080,19742v517,-182,970,-407,1425,-590c13087,19017,13605,18745,14255,18610v615,-180,1262,-318,1942,-408c16975,18202,17785,18022,18595,18022r,-1670l19192,16252r808,l20000,14467r722,-75l21597,14392,21597,,2972,r,1815l1532,1815r,1860l,3675,,20465xem1532,3675nfl18595,3675r,12677em2972,1815nfl20000,1815r,12652e"
		// >
		// <v:stroke
		//  joinstyle="miter"
		// />
		// <v:path
		//  o:extrusionok="f"
		//  o:connecttype="custom"
		//  o:connectlocs="10800,0;0,10800;10800,19890;21600,10800"
		//  textboxrect="0,3675,18595,18022"
		// />
		// </v:shapetype>
    	Element shapetypeElement = groupShape.addChild("v:shapetype", false);
    	shapetypeElement.addAttribute("id", id);
    	shapetypeElement.addAttribute("coordsize", new MutableString("21600,21600"));
    	shapetypeElement.addAttribute("o:spt", new MutableString("115"));
    	// The final "nf" subpaths draw the edges of the sheets behind the front one. The text box
    	// covers only the front sheet, bounded by the line at y = 3675, the line at x = 18595 and
    	// the point 18595,18022 where the wave ends.
    	shapetypeElement.addAttribute("path", new MutableString("m,20465v810,317,1620,452,2397,725c3077,21325,3790,21417,4405,21597v1620,,2202,-180,2657,-272c7580,21280,8002,21010,8455,20917v422,-135,810,-405,1327,-542c10205,20150,10657,19967,11080,19742v517,-182,970,-407,1425,-590c13087,19017,13605,18745,14255,18610v615,-180,1262,-318,1942,-408c16975,18202,17785,18022,18595,18022r,-1670l19192,16252r808,l20000,14467r722,-75l21597,14392,21597,,2972,r,1815l1532,1815r,1860l,3675,,20465xem1532,3675nfl18595,3675r,12677em2972,1815nfl20000,1815r,12652e"));
    	shapetypeElement.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    	Element pathElement = shapetypeElement.addChild("v:path", false);
    	pathElement.addAttribute("o:extrusionok", new MutableString("f"));
    	pathElement.addAttribute("o:connecttype", new MutableString("custom"));
    	pathElement.addAttribute("o:connectlocs", new MutableString("10800,0;0,10800;10800,19890;21600,10800"));
    	pathElement.addAttribute("textboxrect", new MutableString("0,3675,18595,18022"));
	}
    
    public static void writeShapeTypeSpt117(Element groupShape, MutableString id) {
    	// <v:shapetype
		//  coordsize="21600,21600"
		//  o:spt="117"
		//  path="m4353,l17214,r4386,10800l17214,21600r-12861,l,10800xe"
		// >
		// <v:stroke
		//  joinstyle="miter"
		// />
		// <v:path
		//  gradientshapeok="t"
		//  o:connecttype="rect"
		//  textboxrect="2610,0,18990,21600"
		// />
		// </v:shapetype>
    	Element shapetypeElement = groupShape.addChild("v:shapetype", false);
    	shapetypeElement.addAttribute("id", id);
    	shapetypeElement.addAttribute("coordsize", new MutableString("21600,21600"));
    	shapetypeElement.addAttribute("o:spt", new MutableString("117"));
    	shapetypeElement.addAttribute("path", new MutableString("m4353,l17214,r4386,10800l17214,21600r-12861,l,10800xe"));
    	shapetypeElement.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    	Element pathElement = shapetypeElement.addChild("v:path", false);
    	pathElement.addAttribute("gradientshapeok", new MutableString("t"));
    	pathElement.addAttribute("o:connecttype", new MutableString("rect"));
    	// This reuses the 2610 to 18990 span of the spt112 text box, not the hexagon's flat top,
    	// which runs from x = 4353 to x = 17214.
    	pathElement.addAttribute("textboxrect", new MutableString("2610,0,18990,21600"));
	}

	/**
	 * True when props names a numbering instance (a numId other than 0, which OOXML uses for "no
	 * numbering") that exists in the editor's numbering part.
	 */
	public static boolean hasNumbering(NumberingProperties props, DocumentEditor editor) {
		if (props == null || editor == null) return false;
		MutableString numId = props.getNumIdValue();
		if (ArchiveCodec.isEmptyString(numId) || numId.toInt() == 0) return false;
		return editor.getNumbering().findLevel(numId) != null;
	}
}
