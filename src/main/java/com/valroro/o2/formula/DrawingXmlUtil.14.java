package com.valroro.o2.formula;

import com.valroro.o2.formula.xml.Archive;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

// Builds VML picture and shape-type elements, maps pattern and layout names to their constants,
// and escapes XML text.
public class DrawingXmlUtil extends BaseValue {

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
        h.addAttribute("switch",Archive.getConstantString(0));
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
	 	MutableString inshapetypeId=de.getShapeTypeIdAlt();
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
		MutableString name=e.getNodeName();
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
	 	MutableString inshapetypeId=de.getShapeTypeIdAlt();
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
		 if (!Archive.isEmptyString(stLayout))
		 {
			 if (Archive.equalsText(stLayout,"autofit")) rt=TableProperties.TextLayoutType._dtp_layout_autofit;
			 else if (Archive.equalsText(stLayout,"fixed")) rt=TableProperties.TextLayoutType._dtp_layout_fixed;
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
			if (!Archive.isEmptyString(stValue))
			{
				if (Archive.equalsText(stValue,"clear")) rt=ShadingProperties.PatternType._dspt_clear;
				else if (Archive.equalsText(stValue,"diagCross")) rt=ShadingProperties.PatternType._dspt_diagCross;
				else if (Archive.equalsText(stValue,"diagStripe")) rt=ShadingProperties.PatternType._dspt_diagStripe;
				else if (Archive.equalsText(stValue,"horzCross")) rt=ShadingProperties.PatternType._dspt_horzCross;
				else if (Archive.equalsText(stValue,"horzStripe")) rt=ShadingProperties.PatternType._dspt_horzStripe;
				else if (Archive.equalsText(stValue,"nil")) rt=ShadingProperties.PatternType._dspt_nil;
				else if (Archive.equalsText(stValue,"pct10")) rt=ShadingProperties.PatternType._dspt_pct10;
				else if (Archive.equalsText(stValue,"pct12")) rt=ShadingProperties.PatternType._dspt_pct12;
				else if (Archive.equalsText(stValue,"pct15")) rt=ShadingProperties.PatternType._dspt_pct15;
				else if (Archive.equalsText(stValue,"pct20")) rt=ShadingProperties.PatternType._dspt_pct20;
				else if (Archive.equalsText(stValue,"pct25")) rt=ShadingProperties.PatternType._dspt_pct25;
				else if (Archive.equalsText(stValue,"pct30")) rt=ShadingProperties.PatternType._dspt_pct30;
				else if (Archive.equalsText(stValue,"pct35")) rt=ShadingProperties.PatternType._dspt_pct35;
				else if (Archive.equalsText(stValue,"pct37")) rt=ShadingProperties.PatternType._dspt_pct37;
				else if (Archive.equalsText(stValue,"pct40")) rt=ShadingProperties.PatternType._dspt_pct40;
				else if (Archive.equalsText(stValue,"pct45")) rt=ShadingProperties.PatternType._dspt_pct45;
				else if (Archive.equalsText(stValue,"pct5")) rt=ShadingProperties.PatternType._dspt_pct5;
				else if (Archive.equalsText(stValue,"pct50")) rt=ShadingProperties.PatternType._dspt_pct50;
				else if (Archive.equalsText(stValue,"pct55")) rt=ShadingProperties.PatternType._dspt_pct55;
				else if (Archive.equalsText(stValue,"pct60")) rt=ShadingProperties.PatternType._dspt_pct60;
				else if (Archive.equalsText(stValue,"pct62")) rt=ShadingProperties.PatternType._dspt_pct62;
				else if (Archive.equalsText(stValue,"pct65")) rt=ShadingProperties.PatternType._dspt_pct65;
				else if (Archive.equalsText(stValue,"pct70")) rt=ShadingProperties.PatternType._dspt_pct70;
				else if (Archive.equalsText(stValue,"pct75")) rt=ShadingProperties.PatternType._dspt_pct75;
				else if (Archive.equalsText(stValue,"pct80")) rt=ShadingProperties.PatternType._dspt_pct80;
				else if (Archive.equalsText(stValue,"pct85")) rt=ShadingProperties.PatternType._dspt_pct85;
				else if (Archive.equalsText(stValue,"pct87")) rt=ShadingProperties.PatternType._dspt_pct87;
				else if (Archive.equalsText(stValue,"pct90")) rt=ShadingProperties.PatternType._dspt_pct90;
				else if (Archive.equalsText(stValue,"pct95")) rt=ShadingProperties.PatternType._dspt_pct95;
				else if (Archive.equalsText(stValue,"reverseDiagStripe")) rt=ShadingProperties.PatternType._dspt_reverseDiagStripe;
				else if (Archive.equalsText(stValue,"solid")) rt=ShadingProperties.PatternType._dspt_solid;
				else if (Archive.equalsText(stValue,"thinDiagCross")) rt=ShadingProperties.PatternType._dspt_thinDiagCross;
				else if (Archive.equalsText(stValue,"thinDiagStripe")) rt=ShadingProperties.PatternType._dspt_thinDiagStripe;
				else if (Archive.equalsText(stValue,"thinHorzCross")) rt=ShadingProperties.PatternType._dspt_thinHorzCross;
				else if (Archive.equalsText(stValue,"thinHorzStripe")) rt=ShadingProperties.PatternType._dspt_thinHorzStripe;
				else if (Archive.equalsText(stValue,"thinReverseDiagStripe")) rt=ShadingProperties.PatternType._dspt_thinReverseDiagStripe;
				else if (Archive.equalsText(stValue,"thinVertStripe")) rt=ShadingProperties.PatternType._dspt_thinVertStripe;
				else if (Archive.equalsText(stValue,"vertStripe")) rt=ShadingProperties.PatternType._dspt_vertStripe;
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
		TextBuilder ks=Archive.makeKeyOrNull(st,false);
		int length=Archive.lengthOf2(ks);
		char c;
		for (int i=0;i<length;i++)
		{
			c=Archive.charAt(ks,i);
			if (c<32 && c!='\r' && c!='\n' && c!='\t')
			{
				Archive.appendSpan(ks,i,1);
				// Stepping i and length back by one keeps the loop on the character that has just
				// moved into position i, so a run of several control characters is dropped
				// completely.
				i--;
				length--;
			}
			else if (c=='<')
			{
				Archive.appendSpanWith(ks,i,1,new MutableString("&lt;"));
				// "&lt;" is three characters longer than '<', so i skips past the entity and the
				// loop's own i++ lands on the next source character. For example, "a<b" becomes
				// "a&lt;b" and 'b' is then read at index 5. The entity's '&' is never revisited,
				// so it is not escaped a second time.
				i+=3;
				length+=3;
			}
			else if (c=='>')
			{

				Archive.appendSpanWith(ks,i,1,new MutableString("&gt;"));
				i+=3;
				length+=3;
			}
			else if (c=='&')
			{
				Archive.appendSpanWith(ks,i,1,new MutableString("&amp;"));
				// "&amp;" adds four characters, one more than the other two entities, so i and
				// length grow by 4 here.
				i+=4;
				length+=4;
			}
		}
		return ks;
	}

}
