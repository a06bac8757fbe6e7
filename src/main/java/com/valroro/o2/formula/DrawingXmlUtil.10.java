package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextAnchor;

/**
 * Static helpers that turn keyword text into a TextAnchor, an index into a border style, and write
 * one fixed numbering style element. None of them keeps state.
 */
public class DrawingXmlUtil extends BaseValue {

    /**
     * Maps a vertical position keyword to a TextAnchor. The four baseline variants have no anchor
     * of their own. Each resolves to the same anchor as its name without "-baseline", so
     * "bottom-center-baseline" gives _etat_bottom_centered and "top-baseline" gives _etat_top. Any
     * keyword not listed yields _etat_top.
     */
    public static TextAnchor parseVerticalPosition(MutableString val) {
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
}
