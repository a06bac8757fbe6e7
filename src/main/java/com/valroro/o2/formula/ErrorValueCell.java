/*
 * Represents a formula value that is an error code. The code sits in a public field that setError
 * can change. computeError reports it, detectType always types the value as an error, and
 * computeValue turns it into display text through WorksheetFunctions.errorCodeText.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public
class ErrorValueCell extends CopyableValue
{
    public FunctionEnums.WseResult error = FunctionEnums.WseResult._wse_no_error;

    /**
     * Starts with no error until setError or the field assignment supplies one.
     */
    public ErrorValueCell(BaseValue byLink)
    {
        super(byLink);
        error = FunctionEnums.WseResult._wse_no_error;
    }

    public ErrorValueCell(BaseValue byLink, FunctionEnums.WseResult errorCode)
    {
        super(byLink);
        error = errorCode;
    }

    public ErrorValueCell(BaseValue byLink, ErrorValueCell byCopy, boolean copyAsRef)
    {
        super(byLink, byCopy);
        // A null byCopy yields no error rather than failing.
        error = (byCopy != null) ? byCopy.error : FunctionEnums.WseResult._wse_no_error;
    }

    @Override
    public MutableString computeValue(boolean isTopLevel)
    {
        return WorksheetFunctions.errorCodeText(error);
    }

    @Override
    public ValueTypes.CellType detectType(EvalContext context, NodeList parent)
    {

        return ValueTypes.CellType._ct_error_value;
    }

    @Override

    public Expression newInstance()
    {
        return new ErrorValueCell(null, this, false);
    }

    public void setError(FunctionEnums.WseResult errorCode)
    {
        error = errorCode;
    }

    @Override
    public int getIndex()
    {
        return 9;
    }

    @Override
    public FunctionEnums.WseResult computeError(EvalContext context, NodeList parent)
    {

        return error;
    }

    public FunctionEnums.WseResult getError()
    {
        return error;
    }

    @Override
    public void dispose()
    {

    }
}
