package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.EntityCodec;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.MutableString;

/**
 * The built-in table styles that a table may name by id (a:tableStyleId) without the package's
 * tableStyles.xml defining them. find gives a new table style list (a:tblStyleLst) holding the named
 * style, which the caller parses and releases, or null for an id that is not built in. Built in:
 * Medium Style 2 and its six accent variants, the first of them the default table style of a new
 * presentation: the whole table tinted 20% of its colour with white lines, the odd bands tinted
 * 40%, the first and last rows and columns filled with the colour in bold white text.
 */
class DefaultTableStyles {
    /** Id, name and colour (the scheme colour the style is drawn in) of each built-in style. */
    private static final String[][] STYLES = {
        { "{073A0DAA-6AF3-43AB-8588-CEC1D06C72B9}", "Medium Style 2", "dk1" },
        { "{5C22544A-7EE6-4342-B048-85BDC9FD1C3A}", "Medium Style 2 - Accent 1", "accent1" },
        { "{21E4AEA4-8DFA-4A89-87EB-49C32662AFE8}", "Medium Style 2 - Accent 2", "accent2" },
        { "{F5AB1C69-6EDB-4FF4-983F-18BD219EF322}", "Medium Style 2 - Accent 3", "accent3" },
        { "{00A15C55-8517-42AA-B614-E9B94910E393}", "Medium Style 2 - Accent 4", "accent4" },
        { "{7DF18680-E054-41AD-8BC1-D1AEF772440D}", "Medium Style 2 - Accent 5", "accent5" },
        { "{93296810-A885-4BE3-A3E7-6D5BEEA58F35}", "Medium Style 2 - Accent 6", "accent6" },
    };

    public static XmlDeclaration find(MutableString styleId) {
        for (String[] style : STYLES) {
            if (ArchiveCodec.equalsText(styleId, style[0])) {
                MutableString text = new MutableString(mediumStyle2(style[0], style[1], style[2]));
                XmlDeclaration list = EntityCodec.parse(text, false, false);
                text.release();
                return list;
            }
        }
        return null;
    }

    private static String line(String side, int width) {
        return "<a:" + side + "><a:ln w=\"" + width + "\" cmpd=\"sng\"><a:solidFill><a:schemeClr val=\"lt1\"/>"
                + "</a:solidFill></a:ln></a:" + side + ">";
    }

    private static String fill(String color, int tint) {
        return "<a:fill><a:solidFill><a:schemeClr val=\"" + color + "\">"
                + (tint > 0 ? "<a:tint val=\"" + tint + "\"/>" : "") + "</a:schemeClr></a:solidFill></a:fill>";
    }

    private static String text(boolean bold, String color) {
        return "<a:tcTxStyle" + (bold ? " b=\"on\"" : "") + "><a:fontRef idx=\"minor\"><a:prstClr val=\"black\"/>"
                + "</a:fontRef><a:schemeClr val=\"" + color + "\"/></a:tcTxStyle>";
    }

    private static String mediumStyle2(String id, String name, String color) {
        String edge = text(true, "lt1") + "<a:tcStyle><a:tcBdr/>" + fill(color, 0) + "</a:tcStyle>";
        return "<a:tblStyleLst xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" def=\"" + id + "\">"
                + "<a:tblStyle styleId=\"" + id + "\" styleName=\"" + name + "\">"
                + "<a:wholeTbl>" + text(false, "dk1") + "<a:tcStyle><a:tcBdr>"
                + line("left", 12700) + line("right", 12700) + line("top", 12700) + line("bottom", 12700)
                + line("insideH", 12700) + line("insideV", 12700) + "</a:tcBdr>" + fill(color, 20000)
                + "</a:tcStyle></a:wholeTbl>"
                + "<a:band1H><a:tcStyle><a:tcBdr/>" + fill(color, 40000) + "</a:tcStyle></a:band1H>"
                + "<a:band2H><a:tcStyle><a:tcBdr/></a:tcStyle></a:band2H>"
                + "<a:band1V><a:tcStyle><a:tcBdr/>" + fill(color, 40000) + "</a:tcStyle></a:band1V>"
                + "<a:band2V><a:tcStyle><a:tcBdr/></a:tcStyle></a:band2V>"
                + "<a:lastCol>" + edge + "</a:lastCol>"
                + "<a:firstCol>" + edge + "</a:firstCol>"
                + "<a:lastRow>" + text(true, "lt1") + "<a:tcStyle><a:tcBdr>" + line("top", 38100) + "</a:tcBdr>"
                + fill(color, 0) + "</a:tcStyle></a:lastRow>"
                + "<a:firstRow>" + text(true, "lt1") + "<a:tcStyle><a:tcBdr>" + line("bottom", 38100) + "</a:tcBdr>"
                + fill(color, 0) + "</a:tcStyle></a:firstRow>"
                + "</a:tblStyle></a:tblStyleLst>";
    }
}
