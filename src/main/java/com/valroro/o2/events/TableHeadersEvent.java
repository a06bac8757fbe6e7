/*
 * An event signalling a change to table headers. It optionally carries a ParagraphStyle, and
 * toString reads indents and fill colours from that style.
 */
package com.valroro.o2.events;

import com.valroro.eventbus.Event;
import com.valroro.utils.FillPatternUtils;
import com.valroro.wordprocessor.ParagraphStyle;

/**
 * Signals table header properties change.
 */
public class TableHeadersEvent extends Event<EventAction> {

    public final ParagraphStyle tableStructure;

    public TableHeadersEvent(EventAction action) {
        this(action, null);
    }

    public TableHeadersEvent(EventAction action, ParagraphStyle tableStructure) {
        super(action);
        this.tableStructure = tableStructure;
    }

    @Override
    public String toString() {
        StringBuilder b = createBuilder();
        if (tableStructure != null) {
            // Header columns are read from firstLineIndent and the fill colour of fontB, header
            // rows from leftIndent and fontA, and footer rows from rightIndent and fontE. Each
            // colour prints as unpadded hex.
            ParagraphStyle ps = tableStructure;
            int fc = FillPatternUtils.getFillColor(ps.fontB);
            b.append("::headerCols=").append(ps.firstLineIndent).append(" #").append(Integer.toHexString(fc));
            fc = FillPatternUtils.getFillColor(ps.fontA);
            b.append("::headerRows=").append(ps.leftIndent).append(" #").append(Integer.toHexString(fc));
            fc = FillPatternUtils.getFillColor(ps.fontE);
            b.append("::footerRows=").append(ps.rightIndent).append(" #").append(Integer.toHexString(fc));
        }
        return b.toString();
    }

}
