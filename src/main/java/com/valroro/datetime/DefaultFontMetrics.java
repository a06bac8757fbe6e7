/*
 * Answers font measurement queries from a fixed in-memory table, and falls back to an estimate
 * from the point size when a font has no entry. The constructor takes its list from
 * ArchiveCodec.getDefaultState and fills it through loadDefaults. measure asks findMetrics for the
 * first entry whose key equals the requested font, then copies that entry's xOffset and yOffset
 * into the caller's width and height. dispose releases the entries and then the list.
 */
package com.valroro.datetime;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class DefaultFontMetrics extends FontMetricsProvider {
    public NodeList fonts;

    /**
     * loadDefaults must run after fonts is assigned, because it appends straight into that list.
     */
    public DefaultFontMetrics() {
		this.fonts = null;
        this.fonts=ArchiveCodec.getDefaultState();
        loadDefaults();
    }

    /**
     * Scans linearly in insertion order, so if two entries had equal keys the earlier one would
     * win; returns null when nothing matches, including when the list is empty.
     */
    public PositionedValue findMetrics(NumberCell font) {
		PositionedValue metrics;
		int count;
		int i;

		metrics=null;
        count=ArchiveCodec.countItems((ArrayValue)fonts);
        for(i=0;i<count;i++) {
            metrics=(PositionedValue)ArchiveCodec.itemAt2(fonts,i);
            if(metrics.value.equalsValue(font)) {
                return metrics;
            }
        }
        metrics=null;
        return metrics;
    }

    /**
     * Each entry pairs a key, made of a font name and a size, with two numbers; measure hands back
     * the first as width and the second as height, so Calibri 11 measures 6 by 15.
     */
    public void loadDefaults() {
        ArchiveCodec.appendItem(fonts,new PositionedValue(new NumberCell(new MutableString("Arial"), 12.0, false), 7.0, 16.0),false);
        ArchiveCodec.appendItem(fonts,new PositionedValue(new NumberCell(new MutableString("Arial"), 11.0, false), 6.0, 14.0),false);
        ArchiveCodec.appendItem(fonts,new PositionedValue(new NumberCell(new MutableString("Arial"), 10.0, false), 6.0, 13.0),false);
        ArchiveCodec.appendItem(fonts,new PositionedValue(new NumberCell(new MutableString("Calibri"), 12.0, false), 6.0, 16.0),false);
        ArchiveCodec.appendItem(fonts,new PositionedValue(new NumberCell(new MutableString("Calibri"), 11.0, false), 6.0, 15.0),false);
        ArchiveCodec.appendItem(fonts,new PositionedValue(new NumberCell(new MutableString("Calibri"), 10.0, false), 5.0, 14.0),false);
        ArchiveCodec.appendItem(fonts,new PositionedValue(new NumberCell(new MutableString("Calibri"), 9.0, false), 5.0, 12.0),false);
        ArchiveCodec.appendItem(fonts,new PositionedValue(new NumberCell(new MutableString("Cambria"), 11.0, false), 6.0, 14.0),false);
        ArchiveCodec.appendItem(fonts,new PositionedValue(new NumberCell(new MutableString("Franklin Gothic Medium"), 9.0, false), 6.0, 11.0),false);
        ArchiveCodec.appendItem(fonts,new PositionedValue(new NumberCell(new MutableString("Helvetica"), 10.0, false), 6.0, 12.0),false);
        ArchiveCodec.appendItem(fonts,new PositionedValue(new NumberCell(new MutableString("Bookman Old Style"), 10.0, false), 7.0, 12.0),false);
        ArchiveCodec.appendItem(fonts,new PositionedValue(new NumberCell(new MutableString("Segoe UI Light"), 10.0, false), 7.0, 13.0),false);
        ArchiveCodec.appendItem(fonts,new PositionedValue(new NumberCell(new MutableString("Century Gothic"), 12.0, false), 7.0, 16.0),false);
        ArchiveCodec.appendItem(fonts,new PositionedValue(new NumberCell(new MutableString("Rockwell"), 10.0, false), 6.0, 12.0),false);
        ArchiveCodec.appendItem(fonts,new PositionedValue(new NumberCell(new MutableString("Segoe Print"), 11.0, false), 8.0, 15.0),false);
    }

    @Override
    public boolean measure(NumberCell font, MutableDouble width, MutableDouble height) {
		PositionedValue metrics;

		// Example: an unknown font of size 10 gets width 0.5*10 = 5.0 and height 10+3 = 13.0, and
		// the false result tells the caller that these are estimates.
		metrics=findMetrics(font);
        if(metrics==null) {
            // unknown font: estimate from the point size
            if(width!=null) width.setValue(0.5*font.number);
            if(height!=null) height.setValue(1.0*font.number+3.0);
            return false;
        }

        // A null output is skipped in both branches, so a caller may ask for only the width or
        // only the height.
        if(width!=null) width.setValue(metrics.xOffset);
        if(height!=null) height.setValue(metrics.yOffset);
		return true;
    }

    @Override
    public void dispose() {
        // Entries are released first, while the list that holds them is still alive.
        ArchiveCodec.releaseChildren(fonts);
        if(fonts!=null) { fonts.release(); fonts=null; }
    }
}
