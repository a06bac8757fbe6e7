/*
 * Implements the spreadsheet ADDRESS function. evaluate checks the two to five argument
 * expressions and converts them to numbers, a flag and a sheet name, then hands them to
 * computeAddress. computeAddress builds either an A1-style reference with optional dollar signs or
 * an R1C1-style one, and can prefix a sheet name. One ErrorState is created by evaluate, passed to
 * every conversion and to computeAddress, and released at the end. An error at any stage leaves an
 * invalid-value error cell in result instead of text.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class AddressFunction extends FunctionBase
{
    public AddressFunction()
    {
        // evaluate reads two required arguments and up to three optional ones, matching the 2 and
        // 5 passed here; the declared result type is text.
        super(FunctionEnums.FunctionGroup._fng_general, FunctionEnums.FunctionId._fn_address, new MutableString("ADDRESS"), ValueTypes.CellType._ct_text,
            ValueTypes.DataType._dt_general, 2, 5, new MutableString("The ADDRESS() function returns the reference address of a cell as text."));
        returnsReference = true;
        argMatch = FunctionEnums.ArgMatch._faes_lookup_strict;
    }

    @Override
    public FunctionBase duplicate()
    {
        return new AddressFunction();
    }

    /**
     * Writes the reference text into address and returns nothing. A row or column below 1, or a
     * type outside 1 to 4, only sets invalid args on errorState. If errorState already holds an
     * error on entry, for example from an argument conversion, nothing is written, because
     * building is guarded by hasError.
     */
    public void computeAddress(TextBuilder address, int row, int column, int type, boolean a1, MutableString sheetName, ErrorState errorState)
    {
        if (row < 1 || column < 1)
        {
            errorState.setInvalidArgs();
            return;
        }
        // Here 0 marks a coordinate as absolute and 1 as relative; both start relative and every
        // valid type overwrites both.
        int absoluteRow = 1;
        int absoluteColumn = 1;
        switch (type)
        {
            case 1: // Absolute Row Absolute Column
                absoluteColumn = 0;
                absoluteRow = 0;
                break;
            case 2: // Absolute Row Relative Column
                absoluteColumn = 1;
                absoluteRow = 0;
                break;
            case 3: // Relative Row Absolute Column
                absoluteColumn = 0;
                absoluteRow = 1;
                break;
            case 4: // Relative Column Relative Row
                absoluteColumn = 1;
                absoluteRow = 1;
                break;
            default:
                errorState.setInvalidArgs();
        }
        if (!errorState.hasError())
        {
            TextBuilder addr = null;
            if (a1)
            {
                // Column letters are produced in base 26 with no zero digit. Each pass takes
                // (column-1)%26 as the offset from 'A' and continues with (column-1)/26. Column 28
                // gives offsets 1 then 0 and stops, while column 26 gives only offset 25.
                addr = ArchiveCodec.newStringBuilder();
                do
                {
                    int alpha = (char)('A' + ((column - 1) % 26));
                    if (addr == null)
                        addr = new TextBuilder();
                    ArchiveCodec.appendChar2(addr, (char) alpha);
                    column = (column - 1) / 26;
                } while (column > 0);
                if (absoluteColumn == 0)
                {
                    if (addr == null)
                        addr = new TextBuilder();
                    // The column's dollar sign goes in front of the letters, and the row's dollar
                    // sign is appended after them, before the row digits.
                    ArchiveCodec.prefixWith(addr, new MutableString("$"));
                }
                if (absoluteRow == 0)
                {
                    if (addr == null)
                        addr = new TextBuilder();
                    ArchiveCodec.appendIfNotNull(addr, new MutableString("$"));
                }
                MutableString rowString = ArchiveCodec.fromRange(row, 0);
                if (addr == null)
                    addr = new TextBuilder();
                ArchiveCodec.appendIfNotNull(addr, rowString);
                if (rowString != null)
                    rowString.release();
            }
            else
            {
                // R1C1 form uses a bracketed pattern such as R[%d] for a relative coordinate and
                // the plain R%d for an absolute one; format fills in row and column, so type 4
                // with row 2 and column 3 gives R[2]C[3].
                TextBuilder refType = ArchiveCodec.newStringBuilder();
                if (refType == null)
                    refType = new TextBuilder();
                ArchiveCodec.appendIfNotNull(refType, absoluteRow != 0 ? new MutableString("R[%d]") : new MutableString("R%d"));
                if (refType == null)
                    refType = new TextBuilder();
                ArchiveCodec.appendIfNotNull(refType, absoluteColumn != 0 ? new MutableString("C[%d]") : new MutableString("C%d"));
                addr = (TextBuilder) TextBuilder.create().format(refType, row, column);
                if (refType != null)
                    refType.release();
            }
            // Prefixing "!" first and the sheet name second leaves the name in front, as in
            // Sheet1!$A$1.
            if (sheetName != null)
            {
                if (addr == null)
                    addr = new TextBuilder();
                ArchiveCodec.prefixWith(addr, new MutableString("!"));
                if (addr == null)
                    addr = new TextBuilder();
                ArchiveCodec.prefixWith(addr, sheetName);
            }
            ArchiveCodec.writeValue(address, addr);
            if (addr != null)
                addr.release();
        }
    }

    /**
     * Rejects any argument that is a RangeReference and requires row, column and the optional mode
     * to be numbers; a missing mode counts as a number. The A1 flag and the sheet name are not
     * type-checked.
     */
    @Override
    public void evaluate(EvalContext context, ArrayValue args, NodeList inputNodes)
    {
        Expression rowArgument = (Expression) ArchiveCodec.itemAt2(args, 0);
        Expression columnArgument = (Expression) ArchiveCodec.itemAt2(args, 1);
        Expression absModeArgument = null;
        Expression a1Argument = null;
        Expression sheetNameArgument = null;
        ErrorState errorState = new ErrorState();
        if (ArchiveCodec.countItems2(args) >= 3)
            absModeArgument = (Expression) ArchiveCodec.itemAt2(args, 2);
        if (ArchiveCodec.countItems2(args) >= 4)
            a1Argument = (Expression) ArchiveCodec.itemAt2(args, 3);
        if (ArchiveCodec.countItems2(args) == 5)
            sheetNameArgument = (Expression) ArchiveCodec.itemAt2(args, 4);
        if (rowArgument instanceof RangeReference || columnArgument instanceof RangeReference ||
            absModeArgument instanceof RangeReference || a1Argument instanceof RangeReference || sheetNameArgument instanceof RangeReference)
            result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
        else
        {
            ValueTypes.CellType rowType = rowArgument.getType(context, inputNodes);
            ValueTypes.CellType colType = columnArgument.getType(context, inputNodes);
            ValueTypes.CellType absModeType = absModeArgument != null ? absModeArgument.getType(context, inputNodes) : ValueTypes.CellType._ct_number;
            if (rowType != ValueTypes.CellType._ct_number || colType != ValueTypes.CellType._ct_number || absModeType != ValueTypes.CellType._ct_number)
                result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
            else
            {
                // The int cast truncates toward zero, so a row of 2.9 becomes 2. A missing mode
                // gives type 1, the fully absolute form, and a missing A1 argument selects A1
                // style.
                int row = (int) WorksheetFunctions.doubleValueOf(rowArgument, context, inputNodes, errorState);
                int column = (int) WorksheetFunctions.doubleValueOf(columnArgument, context, inputNodes, errorState);
                int type = absModeArgument != null ? (int) WorksheetFunctions.doubleValueOf(absModeArgument, context, inputNodes, errorState) : 1;
                boolean a1 = a1Argument != null ? WorksheetFunctions.isErrorValue(a1Argument, context, inputNodes, errorState) : true;
                MutableString sheetName = sheetNameArgument != null ?
                        WorksheetFunctions.textValueOf(sheetNameArgument, context, Constants.TriState._false, inputNodes, errorState) : null;
                // This check only screens out negatives and types above 4. A zero row, column or
                // type passes here and is rejected inside computeAddress, which also ends in the
                // invalid-value cell.
                if (row < 0 || column < 0 || type < 0 || type > 4)
                    result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
                else
                {
                    TextBuilder address = new TextBuilder();
                    computeAddress(address, row, column, type, a1, sheetName, errorState);
                    if (errorState.hasError())
                        result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
                    else
                        result = new TextConstant(null, address, false);
                    if (address != null)
                        address.release();
                }
                if (sheetName != null)
                    sheetName.release();
            }
        }
        if (errorState != null)
            errorState.release();
    }
}
