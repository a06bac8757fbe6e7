/*
 * Implements the RANK, RANK.EQ and RANK.AVG spreadsheet functions, choosing the function by the id
 * given at construction. evaluate walks the arguments in order: 0 is the target number, 1 is the
 * list (either a range, from which the numeric cells are gathered, or a single CellRefEval), and 2
 * is the order. It collects them in the NumberArrayValue that createArgList returns. computeRank
 * then sorts the list and finds where the target sits, and evaluate stores either that rank or a
 * _wse_n_a error in result.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class RankFunction extends FunctionBase {

  public RankFunction(final FunctionEnums.FunctionId functionId) {
    super(
      FunctionEnums.FunctionGroup._fng_statistics,
      functionId, null, ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 1, 3,
      null);

    // With any other id, name and description stay unset and computeRank returns 0, which evaluate
    // turns into _wse_n_a.
    switch (functionId) {
      case _fn_rank:
        setName(new MutableString("RANK"));
        setDescription(new MutableString("The RANK() function returns the rank of a number in a list of numbers. The rank of a number is its size relative to other values in a list. (If you were to sort the list, the rank of the number would be its position.)"));
        break;

      case _fn_rankeq:
        setName(new MutableString("RANK.EQ"));
        setDescription(new MutableString("The RANK.EQ() function returns the rank of a number in a list of numbers. Its size is relative to other values in the list; if more than one value has the same rank, the top rank of that set of values is returned. (If you were to sort the list, the rank of the number would be its position.)"));
        break;

      case _fn_rankavg:
        setName(new MutableString("RANK.AVG"));
        setDescription(new MutableString("The RANK.AVG() function returns the rank of a number in a list of numbers. Its size is relative to other values in the list; if more than one value has the same rank, the average rank is returned."));
        break;

      default:
        break;
    }

    returnsArray = true;
  }

  public double computeRank(final NumberArrayValue arr) {
    final int count = arr.count;
    final double[] data = arr.values;
    final double target = arr.target;

    // Sorts only the first count values; both scans below count positions from one end of that
    // sorted run.
    ArchiveCodec.sortHead(data, count);

    double rank = 0.0;
    double rankTotal = 0.0;
    int matchCount = 0;
    boolean found = false;

    // With order 0 the scan runs down from the last index and ranks by count - i; any other order
    // scans upward and ranks by i + 1. For count 5 and the target at index 3, RANK gives 2 with
    // order 0 and 4 otherwise.
    if (arr.order == 0) {
      for (int i = count - 1; i >= 0 && !found; i--) {
        if (data[i] == target) {
          // RANK and RANK.EQ stop at the first match in scan order, which is the match nearest the
          // end the scan started from.
          if (this.functionId == FunctionEnums.FunctionId._fn_rank
            || this.functionId == FunctionEnums.FunctionId._fn_rankeq) {
            rank = count - i;
            found = true;
          } else if (this.functionId == FunctionEnums.FunctionId._fn_rankavg) {
            rankTotal += count - i;
            matchCount++;
          }
        } else {
          // A non-match ends a RANK.AVG scan only after a run has begun; values before the run are
          // passed over.
          if (this.functionId == FunctionEnums.FunctionId._fn_rankavg && matchCount > 0)
            found = true;
        }
      }
    } else {    /* non-zero order: positions counted from the start */
      for (int i = 0; i < count && !found; i++) {
        if (data[i] == target) {
          if (this.functionId == FunctionEnums.FunctionId._fn_rank
            || this.functionId == FunctionEnums.FunctionId._fn_rankeq) {
            rank = i + 1.0;
            found = true;
          } else if (this.functionId == FunctionEnums.FunctionId._fn_rankavg) {
            rankTotal += i + 1.0;
            matchCount++;
          }
        } else {
          if (this.functionId == FunctionEnums.FunctionId._fn_rankavg && matchCount > 0)
            found = true;
        }
      }
    }

    // A target missing from the list gives 0 for every variant, and evaluate reports that as
    // _wse_n_a.
    if (this.functionId == FunctionEnums.FunctionId._fn_rankavg)
      return matchCount != 0 ? rankTotal / matchCount : 0.0;
    else
      return rank;
  }

  @Override
  public FunctionBase copy() {
    return new RankFunction(this.functionId);
  }

  @Override
  public ArgList createArgList(final EvalContext cxt, final ArrayValue tree, final int flags) {
    return new NumberArrayValue(this, tree, flags);

  }

  @Override
  public FunctionEnums.ArgMatch argMatch(final Expression expr, final int arg_num) {
    // Arguments 0 and 2 (target and order) get strict lookup matching; every other position, the
    // list included, gets _faes_use.
    FunctionEnums.ArgMatch result = FunctionEnums.ArgMatch._faes_invalid;

    if ((arg_num == 0 || arg_num == 2))
      result = FunctionEnums.ArgMatch._faes_lookup_strict;
    else
      result = FunctionEnums.ArgMatch._faes_use;
    return result;
  }


  @Override
  public void evaluate(final EvalContext cxt, final ArrayValue tree, final NodeList sheetRef) {
    CellType e_type = CellType._ct_number;
    WseResult e_result = WseResult._wse_no_error;
    ErrorState error_state = new ErrorState();

    final NumberArrayValue arg_data = (NumberArrayValue) createArgList(cxt, tree, 0);
    // The arguments are handled strictly in position order, and the loop stops at the first error,
    // so later arguments are never examined.
    final int item_count = ArchiveCodec.countItems(tree);
    for (int i = 0; i < item_count; i++) {
      final Expression item1Node = (Expression) ArchiveCodec.itemAt2(tree, i);
      // A range as the list is no value of its own: its cells are checked one by one below.
      final boolean list_range = i == 1 && item1Node instanceof RangeReference;
      // For a non-range argument, the type decides: a number is accepted, an error value becomes
      // _wse_n_a, and any other type becomes _wse_invalid_value.
      e_type = list_range ? CellType._ct_number : WorksheetFunctions.typeOfValue(item1Node, cxt, sheetRef);
      if (e_type == CellType._ct_number) {
        final double arg_value = list_range ? 0.0 : WorksheetFunctions.doubleValueOf(item1Node, cxt, sheetRef, error_state);
        if (i == 0)
          arg_data.target = arg_value;
        else if (i == 1) {
          // A range adds one value for each cell that has a number. Other cells are skipped.
          if (item1Node instanceof RangeReference) {

            // Cells whose address or node is null, and cells that are not numbers, add nothing. A
            // range with no numbers therefore leaves the list empty, and the result is _wse_n_a.
            final int ll = item1Node.getCellCount(cxt);
            for (int x = 0; x < ll; x++) {
              final FormulaCell3 address = ((RangeReference) item1Node).cellAtIndex(x, cxt, error_state);
              final CopyableValue node = address != null ? address.getNode(sheetRef) : null;
              if (node != null) {
                if (node.getType(cxt, sheetRef) == CellType._ct_number)
                  arg_data.appendValue(WorksheetFunctions.doubleValueOf(node, cxt, sheetRef, error_state));
              }
            }
          } else if (item1Node instanceof CellRefEval)
            arg_data.appendValue(arg_value);
          else {        /* invalid value type */
            // A number that is neither a range nor an CellRefEval is rejected as the list.
            e_type = CellType._ct_error_value;
            e_result = WseResult._wse_invalid_value;
            break;
          }
        } else if (i == 2) {
          // The cast truncates toward zero, so 0.7 counts as order 0 and -1 counts as a non-zero
          // order.
          arg_data.order = (int) arg_value;
        }
      } else {
        if (e_type == CellType._ct_error_value)
          e_result = WseResult._wse_n_a;
        else
          e_result = WseResult._wse_invalid_value;

        e_type = CellType._ct_error_value;
        break;
      }

    }

    if (e_result == WseResult._wse_no_error) {
      final double rank = this.computeRank(arg_data);
      // Only a positive rank is reported; 0 means the target was not found.
      if (rank > 0.0)
        this.result = new NumericFormat(null, rank, false);
      else
        this.result = new ErrorValueCell(null, WseResult._wse_n_a);
    } else
      this.result = new ErrorValueCell(null, e_result);

    // Both helper objects are released after result has been set.
    if (error_state != null)
      error_state.release();
    if (arg_data != null)
      arg_data.release();
  }

}
