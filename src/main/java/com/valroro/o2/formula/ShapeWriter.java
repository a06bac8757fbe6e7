package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * The writer type that DrawnShape.accept casts visitor.writer to; dispose frees nothing.
 */
class ShapeWriter
extends IdCounter
{
    public ShapeWriter() {}

    @Override
    public void dispose() {}

    /**
     * Writes the v:shapetype of a picture frame (o:spt 75) with the given id: no fill or stroke,
     * the frame path inset by half the line width, and a locked aspect ratio.
     */
    public static void addPictureFrame(Element parent, MutableString id) {
        Element shapetype = parent.addChild("v:shapetype", false);
        shapetype.addAttribute("id", id);
        shapetype.addAttribute("coordsize", new MutableString("21600,21600"));
        shapetype.addAttribute("o:spt", new MutableString("75"));
        shapetype.addAttribute("o:preferrelative", new MutableString("t"));
        // @4, @5, @9 and @11 name formulas below by position, so their order must stay as it is.
        shapetype.addAttribute("path", new MutableString("m@4@5l@4@11@9@11@9@5xe"));
        shapetype.addAttribute("filled", new MutableString("f"));
        shapetype.addAttribute("stroked", new MutableString("f"));
        shapetype.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
        Element formulas = shapetype.addChild("v:formulas", false);
        String[] eqns = {"if lineDrawn pixelLineWidth 0", "sum @0 1 0", "sum 0 0 @1", "prod @2 1 2",
                "prod @3 21600 pixelWidth", "prod @3 21600 pixelHeight", "sum @0 0 1", "prod @6 1 2",
                "prod @7 21600 pixelWidth", "sum @8 21600 0", "prod @7 21600 pixelHeight", "sum @10 21600 0"};
        for (String eqn : eqns) {
            formulas.addChildAttribute("v:f", "eqn", new MutableString(eqn));
        }
        Element path = shapetype.addChild("v:path", false);
        path.addAttribute("o:extrusionok", new MutableString("f"));
        path.addAttribute("gradientshapeok", new MutableString("t"));
        path.addAttribute("o:connecttype", new MutableString("rect"));
        Element lock = shapetype.addChild("o:lock", false);
        lock.addAttribute("v:ext", new MutableString("edit"));
        lock.addAttribute("aspectratio", new MutableString("t"));
    }
}
