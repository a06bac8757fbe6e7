/*
 * Sets a cell format's data type and, when a cell is given, updates the numeric node holding the
 * cell's content to match: percentage switches the node to percent, every other type sets its date
 * and time affixes.
 */
package com.valroro.o2.formula;

class DataTypeModifier extends RecordModifier
{
    protected ValueTypes.DataType dataType = ValueTypes.DataType._dt_general;
    
    public DataTypeModifier(ValueTypes.DataType inDataType)
    {
        dataType = inDataType;
    }
    
    @Override
    public void applyInContext(FormulaCell3 inCell, CellFormat2 inFormat)
    {
        // Set the number format's data type, then update the cell's numeric node
        FormatSpecEditor numberFormat = inFormat.getEditableNumberFormat();
        numberFormat.setType(dataType);
        
        // With a null cell, or content that is not a NumericFormat node, only the format's data
        // type changes.
        if (inCell != null)
        {
            Expression rawNode = inCell.getContentNode();
            if (rawNode instanceof NumericFormat)
            {
                NumericFormat numericNode = (NumericFormat)rawNode;
                if (dataType == ValueTypes.DataType._dt_percentage)
                {
                    numericNode.setPercent(true);
                }
                else
                {
                    // For example _dt_time gives setAffixes(false, true), while _dt_number gives
                    // setAffixes(false, false).
                    boolean isDate = dataType == ValueTypes.DataType._dt_date;
                    boolean isTime = dataType == ValueTypes.DataType._dt_time;
                           
                    numericNode.setAffixes(isDate, isTime);
                }
            }   
        }
    }

    @Override
    public void dispose() {
    }
}
