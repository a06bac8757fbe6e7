/*
 * Pairs a block with the page it sits on, as two public fields.
 */
package com.valroro.wordprocessor;

import com.valroro.o2.formula.ListItemHandler;

public class BlockPageRef {
    public ListItemHandler block;
    public PageLayout page;
}
