/*
 * Evaluates EDATE, which takes exactly two arguments and converts the first to a date. It shifts
 * that date's month by the second argument, clamps the day to the new month's length and stores
 * the resulting serial number, or an error value on failure. The same sheet flag is used both for
 * the date conversion and for the serial conversion back.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class EdateFunction extends FunctionBase
{
  public EdateFunction()
  {
    super(FunctionEnums.FunctionGroup._fng_date_time, 
      FunctionEnums.FunctionId._fn_edate, 
      new MutableString("EDATE"), 
      ValueTypes.CellType._ct_number, 
      ValueTypes.DataType._dt_general, 2, 2, 
      new MutableString("The EDATE() returns the serial number of the date that is the indicated number of months before or after the start date."));
  }

  @Override
  public FunctionBase copy()
  {
    return new EdateFunction();
  }

  @Override
  public void evaluate(EvalContext paramEvalContext, ArrayValue paramArrayValue, NodeList paramNodeList)
  {
    DateTimeValue localDateTimeValue = null;
    ByteBuf localByteBuf1 = new ByteBuf();
    ByteBuf localByteBuf2 = new ByteBuf();
    ByteBuf localByteBuf3 = new ByteBuf();
    ByteBuf localByteBuf4 = new ByteBuf();
    ByteBuf localByteBuf5 = new ByteBuf();
    ByteBuf localByteBuf6 = new ByteBuf();
    double d = 0.0D;
    Object localObject1 = null;
    ErrorState localErrorState = new ErrorState();
    int i = 0;
    boolean j = false;
    int k = 0;

    // Any argument count other than two sets an invalid-value error without evaluating the
    // arguments.
    if ((ArchiveCodec.countItems(paramArrayValue) < 2) || (ArchiveCodec.countItems(paramArrayValue) > 2)) {
      localErrorState.setInvalidValue();
    }
    else {
      j = paramEvalContext.sheet.isReady();
      k = ArchiveCodec.countItems(paramArrayValue);
      for (i = 0; i < k; i++) {
        localObject1 = (Expression)ArchiveCodec.itemAt2(paramArrayValue, i);
        // An argument that refers to an array range makes the whole call invalid and stops the
        // loop.
        if (WorksheetFunctions.isArrayRange((Expression)localObject1, paramEvalContext)) {
          localErrorState.setInvalidValue();
          break;
        }
        ValueTypes.CellType localCellType = localObject1 != null ? ((Expression)localObject1).getType(paramEvalContext, paramNodeList) : ValueTypes.CellType._ct_empty;
        // Only numbers, and text for which evaluateBoolean returns true, are converted; arguments
        // of any other type are passed over.
        if (((localCellType == ValueTypes.CellType._ct_text) && (WorksheetFunctions.evaluateBoolean((Expression)localObject1, paramEvalContext, true, paramNodeList, localErrorState))) || (localCellType == ValueTypes.CellType._ct_number))
        {
          d = WorksheetFunctions.doubleValueOf((Expression)localObject1, paramEvalContext, paramNodeList, localErrorState);

          if (i == 0) {
            localDateTimeValue = ArchiveCodec.toDate(d, j);
          }
          else if (i == 1) {
            // If the first argument gave no date, the month shift has nothing to work on, so the
            // call is invalid.
            if (localDateTimeValue == null) {
              localErrorState.setInvalidValue();
              break;
            }
            // split the start date, shift the month and clamp the day to the new month's length
            ArchiveCodec.readDateParts(localDateTimeValue, localByteBuf1, localByteBuf2, localByteBuf3, localByteBuf4, localByteBuf5, localByteBuf6, true);
            // The cast truncates toward zero, so 2.9 adds two months and -1.5 subtracts one.
            localByteBuf2.setValue(localByteBuf2.getValue() + (int)d);

            // For example, month 11 plus 3 gives 14; this loop makes it 2 and adds one to the
            // year.
            while (localByteBuf2.getValue() > 12) {
              localByteBuf2.setValue(localByteBuf2.getValue() - 12);
              localByteBuf1.setValue(localByteBuf1.getValue() + 1);
            }

            // For example, month 2 minus 5 gives -3; this loop makes it 9 and takes one from the
            // year.
            while (localByteBuf2.getValue() < 1) {
              localByteBuf2.setValue(localByteBuf2.getValue() + 12);
              localByteBuf1.setValue(localByteBuf1.getValue() - 1);
            }

            int m = ArchiveCodec.daysInMonth(localByteBuf2.getValue(), localByteBuf1.getValue());
            // A start day of 31 shifted into a 30-day month becomes 30; days that already fit are
            // kept.
            if (m < localByteBuf3.getValue()) {
              localByteBuf3.setValue(m);
            }
            if (localDateTimeValue != null) {
              localDateTimeValue.dispose();
              localDateTimeValue = null;
            }
            // The remaining three parts read from the start date are passed to makeDate unchanged.
            localDateTimeValue = ArchiveCodec.makeDate(localByteBuf1.getValue(), localByteBuf2.getValue(), localByteBuf3.getValue(), localByteBuf4.getValue(), localByteBuf5.getValue(), localByteBuf6.getValue(), false);

            d = ArchiveCodec.toSerialNumber(localDateTimeValue, j);
            if (localDateTimeValue != null) {
              localDateTimeValue.dispose();
              localDateTimeValue = null;
            }
          }
        }
      }
    }
    // When both arguments were used, d holds the shifted serial number.
    if (!localErrorState.hasError()) {
      this.result = new NumericFormat(null, d, false);
    }
    else {
      this.result = new ErrorValueCell(null, localErrorState.getError());
    }

    if (localErrorState != null)
      localErrorState.dispose();
  }
}
