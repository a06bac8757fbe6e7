/*
 * Holds a merged-cell range resolved from a sheet position: a reversed flag, start and end
 * indexes, and the row and column it was resolved from. fromSelection asks
 * SheetModel.resolveMergedCell to fill static holder objects, and when the flag comes back set it
 * resolves a second time, with false as the third argument, from the coordinates left in scratch
 * and scratchEnd. The holders are shared by every call, so their values are read right after the
 * call that fills them.
 */
package com.valroro.spreadsheet;

import com.valroro.o2.formula.SheetModel;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;

public class TabRange {

  public final boolean reversed;
  public final int startIndex;
  public final int endIndex;
  /**
   * startOffset holds the row and endOffset the column that fromSelection passes as startCell and
   * endCell.
   */
  public final int startOffset;
  public final int endOffset;

  private static BoolHolder flag = new BoolHolder(false);
  private static ByteBuf startHolder = new ByteBuf(0);
  private static ByteBuf endHolder = new ByteBuf(0);
  private static ByteBuf scratch = new ByteBuf(0);
  private static ByteBuf scratchEnd = new ByteBuf(0);

  public TabRange(boolean reversed, int sheetIndex, int sheetEndIndex,
                  int startCell, int endCell)
  {
    this.reversed = reversed;
    this.startIndex = sheetIndex;
    this.endIndex = sheetEndIndex;
    this.startOffset = startCell;
    this.endOffset = endCell;
  }

  public static TabRange fromSelection(SheetModel sheet, int row, int col)
  {
    int start = 0;
    int end = 0;
    boolean reversed = false;
    if (sheet != null) {
      sheet.resolveMergedCell(row, col, true, flag, startHolder,
        endHolder, scratch, scratchEnd);
      reversed = flag.getValue();
      if (reversed) {
        // In the reversed case, the row and column are replaced, so the returned range carries the
        // coordinates from the first resolution.
        row = scratch.getValue();
        col = scratchEnd.getValue();
        sheet.resolveMergedCell(row, col, false, flag, startHolder,
          endHolder, scratch, scratchEnd);
      }
      start = startHolder.getValue();
      end = endHolder.getValue();
    }
    // A start and end of both 0, which is also what a null sheet leaves, yields null instead of a
    // range.
    return start == 0 && end == 0 ? null : new TabRange(
        reversed, start, end, row, col);
  }
}
