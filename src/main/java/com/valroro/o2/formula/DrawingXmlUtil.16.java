package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.Element;

// Writes the shape-type definitions (v:shapetype) for the VML shapes.
public class DrawingXmlUtil extends BaseValue {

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
    
}
