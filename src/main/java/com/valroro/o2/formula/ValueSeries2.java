package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;

public class ValueSeries2 extends ArgList
{
    /**
     * per-entry flags of the first argument, all true until cleared
     */
    public boolean[] flags;
    /**
     * values collected for true entries, sized to the first argument's cell count
     */
    public double[] trueValues;
    /**
     * values collected for false entries, sized to the second argument's cell count
     */
    public double[] falseValues;
    /**
     * current index in trueValues array
     */
    public int nextTrueIndex, nextFalseIndex, trueCapacity, falseCapacity;

    /**
     * Only the first two arguments size the buffers; later ones are counted but change nothing. A
     * null argument counts as zero cells.
     */
    public ValueSeries2(FunctionBase func, ArrayValue pargs, int countHint, EvalContext defaultContext)
    {
        super(func, pargs);
        int nArgs = ArchiveCodec.countItems(pargs);
        nextTrueIndex = 0;
        nextFalseIndex = 0;
        trueCapacity = 0;
        falseCapacity = 0;
        flags = null;
        trueValues = null;
        falseValues = null;
        for (int i = 0; i < nArgs; i++)
        {
            Expression node = (Expression) ArchiveCodec.itemAt(pargs, i);
            int aCount;
            if (node != null)
                aCount = node.getCellCount(defaultContext);
            else
                aCount = 0;
            if (i == 0) // allocate buffer space
            {
                flags = new boolean[aCount];
                for (int j = 0; j < aCount; j++)
                {
                    flags[j] = true;
                }
                trueValues = new double[aCount];
                trueCapacity = aCount;
            }
            else if (i == 1)
            {
                falseValues = new double[aCount];
                falseCapacity = aCount;
            }
        }
    }

    /**
     * rowIndex must lie between 0 and the first argument's cell count minus one.
     */
    public void clearFlag(int rowIndex)
    {
        flags[rowIndex] = false;
    }

    /**
     * There is no bounds check: adding more values than the capacity throws
     * ArrayIndexOutOfBoundsException. With a single argument, falseValues stays null, so a false
     * entry throws NullPointerException.
     */
    public void addValue(boolean isTrue, double value)
    {
        if (isTrue)
        {
            trueValues[nextTrueIndex++] = value;
        }
        else
        {
            falseValues[nextFalseIndex++] = value;
        }
    }

    /**
     * After this, any addValue or clearFlag call throws NullPointerException.
     */
    @Override
    public void dispose()
    {
        trueValues = null;
        falseValues = null;
        flags = null;
    }
}
