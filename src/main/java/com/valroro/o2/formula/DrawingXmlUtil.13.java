package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.o2.formula.util.ValueUtil;

// Maps a pattern name to its numeric index; empty, unknown and "single" names give 143.
public class DrawingXmlUtil extends BaseValue {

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
		if (ValueUtil.isEmptyString(patternName)) return index;
		// The branches are tested in order and the first match wins. Each name appears only once,
		// so the order changes no result, only how many comparisons run. An unmatched name runs
		// through all 193 tests and builds a new MutableString for each one before falling through
		// to the default. Whether matching ignores case or surrounding whitespace depends on
		// ValueUtil.isEqualValue, not on this method.
		if (ValueUtil.isEqualValue(patternName, new MutableString("apples"))) {
			index = 0;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("archedScallops"))) {
			index = 1;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("babyPacifier"))) {
			index = 2;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("babyRattle"))) {
			index = 3;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("balloons3Colors"))) {
			index = 4;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("balloonsHotAir"))) {
			index = 5;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("basicBlackDashes"))) {
			index = 6;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("basicBlackDots"))) {
			index = 7;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("basicBlackSquares"))) {
			index = 8;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("basicThinLines"))) {
			index = 9;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("basicWhiteDashes"))) {
			index = 10;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("basicWhiteDots"))) {
			index = 11;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("basicWhiteSquares"))) {
			index = 12;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("basicWideInline"))) {
			index = 13;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("basicWideMidline"))) {
			index = 14;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("basicWideOutline"))) {
			index = 15;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("bats"))) {
			index = 16;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("birds"))) {
			index = 17;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("birdsFlight"))) {
			index = 18;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("cabins"))) {
			index = 19;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("cakeSlice"))) {
			index = 20;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("candyCorn"))) {
			index = 21;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("celticKnotwork"))) {
			index = 22;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("certificateBanner"))) {
			index = 23;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("chainLink"))) {
			index = 24;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("champagneBottle"))) {
			index = 25;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("checkedBarBlack"))) {
			index = 26;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("checkedBarColor"))) {
			index = 27;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("checkered"))) {
			index = 28;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("christmasTree"))) {
			index = 29;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("circlesLines"))) {
			index = 30;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("circlesRectangles"))) {
			index = 31;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("classicalWave"))) {
			index = 32;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("clocks"))) {
			index = 33;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("compass"))) {
			index = 34;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("confetti"))) {
			index = 35;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("confettiGrays"))) {
			index = 36;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("confettiOutline"))) {
			index = 37;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("confettiStreamers"))) {
			index = 38;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("confettiWhite"))) {
			index = 39;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("cornerTriangles"))) {
			index = 40;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("couponCutoutDashes"))) {
			index = 41;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("couponCutoutDots"))) {
			index = 42;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("crazyMaze"))) {
			index = 43;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("creaturesButterfly"))) {
			index = 44;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("creaturesFish"))) {
			index = 45;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("creaturesInsects"))) {
			index = 46;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("creaturesLadyBug"))) {
			index = 47;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("crossStitch"))) {
			index = 48;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("cup"))) {
			index = 49;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("custom"))) {
			// "custom" is matched like any other name and gets the fixed index 50. No special
			// handling follows from it here.
			index = 50;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("dashDotStroked"))) {
			index = 51;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("dashed"))) {
			// "dashed" comes before "dashSmallGap" because the list runs alphabetically without
			// regard to case. The same ordering puts "mapleMuffins" before "mapPins" and "stars3d"
			// before "starsBlack". A new name placed by case-sensitive order would land at a
			// different position and get a different index.
			index = 52;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("dashSmallGap"))) {
			index = 53;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("decoArch"))) {
			index = 54;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("decoArchColor"))) {
			index = 55;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("decoBlocks"))) {
			index = 56;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("diamondsGray"))) {
			index = 57;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("dotDash"))) {
			index = 58;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("dotDotDash"))) {
			index = 59;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("dotted"))) {
			index = 60;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("double"))) {
			// "double", "doubleD" and "doubleDiamonds" are separate entries with their own
			// indices, 61 to 63. A shorter name is tested first and matches only itself when the
			// comparison is a full-value match.
			index = 61;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("doubleD"))) {
			index = 62;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("doubleDiamonds"))) {
			index = 63;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("doubleWave"))) {
			index = 64;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("earth1"))) {
			index = 65;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("earth2"))) {
			index = 66;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("earth3"))) {
			index = 67;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("eclipsingSquares1"))) {
			index = 68;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("eclipsingSquares2"))) {
			index = 69;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("eggsBlack"))) {
			index = 70;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("fans"))) {
			index = 71;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("film"))) {
			index = 72;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("firecrackers"))) {
			index = 73;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("flowersBlockPrint"))) {
			index = 74;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("flowersDaisies"))) {
			index = 75;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("flowersModern1"))) {
			index = 76;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("flowersModern2"))) {
			index = 77;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("flowersPansy"))) {
			index = 78;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("flowersRedRose"))) {
			index = 79;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("flowersRoses"))) {
			index = 80;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("flowersTeacup"))) {
			index = 81;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("flowersTiny"))) {
			index = 82;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("gems"))) {
			index = 83;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("gingerbreadMan"))) {
			index = 84;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("gradient"))) {
			index = 85;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("handmade1"))) {
			index = 86;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("handmade2"))) {
			index = 87;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("heartBalloon"))) {
			index = 88;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("heartGray"))) {
			index = 89;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("hearts"))) {
			index = 90;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("heebieJeebies"))) {
			index = 91;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("holly"))) {
			index = 92;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("houseFunky"))) {
			index = 93;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("hypnotic"))) {
			index = 94;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("iceCreamCones"))) {
			index = 95;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("inset"))) {
			index = 96;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("lightBulb"))) {
			index = 97;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("lightning1"))) {
			index = 98;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("lightning2"))) {
			index = 99;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("mapleLeaf"))) {
			index = 100;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("mapleMuffins"))) {
			index = 101;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("mapPins"))) {
			index = 102;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("marquee"))) {
			index = 103;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("marqueeToothed"))) {
			index = 104;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("moons"))) {
			index = 105;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("mosaic"))) {
			index = 106;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("musicNotes"))) {
			index = 107;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("nil"))) {
			// "nil" and "none" get their own indices, 108 and 109. Neither falls back to the
			// default, so they stay distinct from an empty or unknown name.
			index = 108;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("none"))) {
			index = 109;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("northwest"))) {
			index = 110;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("outset"))) {
			index = 111;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("ovals"))) {
			index = 112;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("packages"))) {
			index = 113;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("palmsBlack"))) {
			index = 114;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("palmsColor"))) {
			index = 115;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("paperClips"))) {
			index = 116;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("papyrus"))) {
			index = 117;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("partyFavor"))) {
			index = 118;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("partyGlass"))) {
			index = 119;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("pencils"))) {
			index = 120;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("people"))) {
			index = 121;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("peopleHats"))) {
			index = 122;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("peopleWaving"))) {
			index = 123;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("poinsettias"))) {
			index = 124;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("postageStamp"))) {
			index = 125;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("pumpkin1"))) {
			index = 126;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("pushPinNote1"))) {
			index = 127;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("pushPinNote2"))) {
			index = 128;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("pyramids"))) {
			index = 129;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("pyramidsAbove"))) {
			index = 130;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("quadrants"))) {
			index = 131;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("rings"))) {
			index = 132;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("safari"))) {
			index = 133;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("sawtooth"))) {
			index = 134;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("sawtoothGray"))) {
			index = 135;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("scaredCat"))) {
			index = 136;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("seattle"))) {
			index = 137;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("shadowedSquares"))) {
			index = 138;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("shapes1"))) {
			index = 139;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("shapes2"))) {
			index = 140;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("sharksTeeth"))) {
			index = 141;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("shorebirdTracks"))) {
			index = 142;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("single"))) {
			// This branch sets the same value the default already holds, so removing it would not
			// change the result for "single". It would only hide that 143 is a real name's index.
			index = 143;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("skyrocket"))) {
			index = 144;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("snowflakeFancy"))) {
			index = 145;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("snowflakes"))) {
			index = 146;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("sombrero"))) {
			index = 147;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("southwest"))) {
			index = 148;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("stars"))) {
			index = 149;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("stars3d"))) {
			index = 150;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("starsBlack"))) {
			index = 151;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("starsShadowed"))) {
			index = 152;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("starsTop"))) {
			index = 153;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("sun"))) {
			index = 154;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("swirligig"))) {
			index = 155;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("thick"))) {
			index = 156;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("thickThinLargeGap"))) {
			index = 157;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("thickThinMediumGap"))) {
			index = 158;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("thickThinSmallGap"))) {
			index = 159;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("thinThickLargeGap"))) {
			index = 160;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("thinThickMediumGap"))) {
			index = 161;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("thinThickSmallGap"))) {
			index = 162;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("thinThickThinLargeGap"))) {
			index = 163;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("thinThickThinMediumGap"))) {
			index = 164;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("thinThickThinSmallGap"))) {
			index = 165;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("threeDEmboss"))) {
			index = 166;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("threeDEngrave"))) {
			index = 167;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("tornPaper"))) {
			index = 168;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("tornPaperBlack"))) {
			index = 169;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("trees"))) {
			index = 170;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("triangle1"))) {
			index = 171;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("triangle2"))) {
			index = 172;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("triangleCircle1"))) {
			index = 173;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("triangleCircle2"))) {
			index = 174;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("triangleParty"))) {
			index = 175;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("triangles"))) {
			index = 176;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("triple"))) {
			index = 177;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("twistedLines1"))) {
			index = 178;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("twistedLines2"))) {
			index = 179;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("vine"))) {
			index = 180;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("wave"))) {
			index = 181;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("waveline"))) {
			index = 182;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("weavingAngles"))) {
			index = 183;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("weavingBraid"))) {
			index = 184;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("weavingRibbon"))) {
			index = 185;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("weavingStrips"))) {
			index = 186;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("whiteFlowers"))) {
			index = 187;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("woodwork"))) {
			index = 188;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("xIllusions"))) {
			index = 189;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("zanyTriangles"))) {
			index = 190;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("zigZag"))) {
			index = 191;
		} else if (ValueUtil.isEqualValue(patternName, new MutableString("zigZagStitch"))) {
			// This is the highest index, 192. The next entry added after it would get 193.
			index = 192;
		}

		// The result is only ever one of the 193 indices. No other value, such as a negative
		// sentinel, is returned.
		return index;
	}

}
