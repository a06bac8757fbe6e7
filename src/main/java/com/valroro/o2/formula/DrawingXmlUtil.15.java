package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Static helpers only; no instance state is read or written, so the methods can be called without
 * an instance.
 */
public class DrawingXmlUtil extends BaseValue {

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
            + "7,18437;21600,10800;18437,316"));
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
    path.addAttribute("connectlocs",new MutableString("@4,0;10800,@11;@3,10800;@5,21600;10800,@12;@2,10800"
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

  
}
