package com.valroro.o2.formula;

import com.valroro.o2.formula.AnchorPosition.HorizontalRelativeFrom;
import com.valroro.o2.formula.AnchorPosition.VerticalRelativeFrom;
import com.valroro.o2.formula.xml.DrawingTypes.ArrowType;
import com.valroro.o2.formula.xml.DrawingTypes.TextAnchor;
import com.valroro.datetime.Element;
import com.valroro.o2.formula.xml.XmlNode;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Static lookups that turn drawing enum values and shape ids into attribute names. Every non-null
 * result is a newly allocated MutableString.
 */
public class DrawingXmlUtil extends BaseValue {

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
   * as passed back from presetShape. The element must be an XmlNode, or the cast throws
   * ClassCastException.
   */
  public static MutableString vmlShape(Element shapeElement, ArrayValue shapeTypes) {
    MutableString preset = null;
    MutableString localName = shapeElement.getDirectory();

    if (((XmlNode) shapeElement).matchesName(localName, "rect")) {
      preset = new MutableString("rect");
    } else if (((XmlNode) shapeElement).matchesName(localName, "roundrect")) {
      preset = new MutableString("roundRect");
    } else if (((XmlNode) shapeElement).matchesName(localName, "oval")) {
      preset = new MutableString("ellipse");
    } else if (((XmlNode) shapeElement).matchesName(localName, "line")) {
      preset = new MutableString("line");
    } else if (((XmlNode) shapeElement).matchesName(localName, "shape")) {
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

}
