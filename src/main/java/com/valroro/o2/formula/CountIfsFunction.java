/*
 * Counts cells that satisfy every range and criterion pair for COUNTIFS by passing the full
 * argument list to the shared COUNTIF counting routine.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;

public class CountIfsFunction extends FunctionBase {

    /**
     * Accepts 2 to 254 arguments, which is one to 127 pairs.
     */
    public CountIfsFunction ()
    {   super(FunctionEnums.FunctionGroup._fng_statistics, FunctionEnums.FunctionId._fn_countifs,
              new MutableString("COUNTIFS"), ValueTypes.CellType._ct_number,
              ValueTypes.DataType._dt_general, 2, 254,
              new MutableString("The COUNTIFS() counts the number of cells specified by a given set of conditions or criteria."));
        acceptsArrays = true;
        rangeAware = true;
        argMatch = FunctionEnums.ArgMatch._faes_use;
    }

    @Override
    public FunctionBase newInstance ()
    {   return new CountIfsFunction();
    }

    @Override
    public void evaluate (EvalContext tcell, ArrayValue pvlist, NodeList parent)
    {
        // Arguments must form complete pairs; an odd count such as five gives an invalid value
        // before any range is read.
        if ((ArchiveCodec.countItems(pvlist) % 2) != 0)
        {   result = ((Expression) ((new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value))));
        }
        else
        {   result = (((CountIfFunction.countMatchingRows(tcell, pvlist, parent))));
        }
    }

}
