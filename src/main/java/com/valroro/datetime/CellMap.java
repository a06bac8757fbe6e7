/*
 * Maps numeric ids to cell values in a HashMap. putCell and setCell both replace any cell under
 * that id without releasing it. forEachCell passes each id and cell to the visitor in the map's
 * iteration order, which HashMap leaves unspecified.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class CellMap extends BaseValue {
    protected HashMap<Long, BaseValue> entries = new HashMap<Long, BaseValue>();

    /**
     * Returns null for an unknown id.
     */
    public BaseValue getCell(long id) {
        return entries.get(id);
    }

    public void forEachCell(CellVisitor fn) {
        Iterator<Entry<Long, BaseValue>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Long, BaseValue> item = iterator.next();
            fn.visitCell(item.getKey(), item.getValue());
        }
    }

    public void putCell(long id, BaseValue cell) {
        entries.put(id, cell);
    }

    public void removeCell(long id) {
        entries.remove(id);
    }

    public void setCell(long id, BaseValue cell) {
        entries.put(id, cell);
    }
}
