/*
 * Gives date parsing access to a CellHolder's text: getValue reads it as a MutableString and
 * setValue stores new text. Without a holder, reads give null and writes are ignored.
 */
package com.valroro.datetime;

import com.valroro.text.MutableString;

public class CellValueContext extends DateFormatBase {

    public CellHolder holder = null;

    public CellValueContext(CellHolder h) {
        super();
        holder = h;
    }

    public MutableString getValue() {
        return (holder != null) ? holder.getAsText() : (MutableString) null;
    }

    public void setValue(MutableString v) {
        // setCell does not release the text the holder held before.
        if (holder != null)
            holder.setCell(v);
    }
}
