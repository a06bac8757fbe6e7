/*
 * Callback for CellMap.forEachCell; visitCell does nothing unless overridden.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;

public class CellVisitor extends BaseValue {
    public void visitCell(long key, BaseValue cell) {

    }
}
