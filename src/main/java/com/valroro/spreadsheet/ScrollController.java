package com.valroro.spreadsheet;

/**
 * Controller that can be attached to a {@link SheetScrollView}.
 */
public interface ScrollController {
}
