/*
 * Looks up cell values by name, keyed by each name's toString(), so names with equal text share an
 * entry. getByName returns null for a null or unknown name. putByName replaces any earlier value
 * without releasing it.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

import java.util.HashMap;

public class NamedCellMap extends BaseValue {

    protected HashMap<String, BaseValue> cellsByName;

    public NamedCellMap() {
        cellsByName = new HashMap<String, BaseValue>();
    }

    public NamedCellMap(int capacity_hint) {
        cellsByName = new HashMap<String, BaseValue>(capacity_hint);
    }

    public BaseValue getByName(MutableString name) {
        return name != null ? cellsByName.get(name.toString()) : null;
    }

    public void putByName(MutableString name, BaseValue value) {
        cellsByName.put(name.toString(), value);
    }
}
