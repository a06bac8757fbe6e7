package com.valroro.o2.formula;

import com.valroro.o2.formula.FunctionEnums.CellChangeType;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionEnums.OperatorType;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * Formula cell that holds a formula expression in a compiled format.
 * @brief      This class describes ws formula cell.
 */
public class FormulaCell3 extends BaseValue
{

    /**
     * Default constructor.
     * @param[in] anOwner - the sheet that owns this formula cell.
     */
    public FormulaCell3(SheetModel anOwner)
    {
        setSheet(anOwner);
    }

    /**
     * Copy constructor.
     * @param[in] anOwner - the sheet that owns this formula cell.
     * @param[in] source - the cell to copy from.
     * @param[in] keepRowIndexes - indicates whether the style indexes are copied.
     */
    public FormulaCell3(SheetModel anOwner, FormulaCell3 source,
                        boolean keepRowIndexes)
    {
        setSheet(anOwner);
        valueType = source.valueType;
        boolState = source.boolState;
        // Content nodes are re-parented copies from withParent, while cached strings and text are
        // shared through retain.
        content = (source.content != null) ? source.content.withParent(this)
            : null;
        derivedContent = (source.derivedContent != null) ?
            source.derivedContent.withParent(this) : null;
        evaluated = (source.evaluated != null) ?
            (CopyableValue) source.evaluated.withParent(this) : null;
        value = (source.value == null) ? null :
            (MutableString) source.value.retain();
        text = (source.text == null) ? null :
            (ColumnWidthSink) source.text.retain();
        displayText = (source.displayText == null) ? null :
            (MutableString) source.displayText.retain();
        // Without keepRowIndexes the copy has no row or column index and falls back to the sheet
        // style at its location.
        if (keepRowIndexes)
        {
            rowIndex = source.rowIndex;
            columnIndex = source.columnIndex;
        }
        else
        {
            rowIndex = -1;
            columnIndex = -1;
        }
        format = null; // Will be rebuilt as needed
        cachedResult = (source.cachedResult == null) ? null :
            (MutableString) source.cachedResult.retain();
        // Position caches and location are not carried over; the copy gets them when it is placed.
        cacheRow = -1;
        cacheCol = -1;
        tag = null;
        // The iteration is attached to the new cell rather than shared with the source.
        iteration = (source.iteration != null) ?
            source.iteration.copyWith(this) : null;
        modified = source.modified;
        location = null;
    }

    /**
     * Returns the stored row index.
     * @return the row index.
     */
    public int getRowIndex()
    {
        return rowIndex;
    }

    /**
     * Returns the stored column index.
     * @return the column index.
     */
    public int getColumnIndex()
    {
        return columnIndex;
    }

    /**
     * Returns resolved formatting values for this cell.
     * @return the resolved formatting values for this cell.
     */
    public ResolvedCellFormat getFormat()
    {
        // Built on first use and kept afterwards; stays null while there is no style record.
        if (format == null)
        {
            CellFormat7 xf = getCellSource();
            if (xf != null)
            {
                format = new ResolvedCellFormat(location.sheet, location.col,
                                                location.row, xf, false);
            }
        }
        return format;
    }

    /**
     * Returns borderline style.
     * @return borderline style.
     */
    public BorderImport getRange()
    {
        BorderImport result = null;
        CellFormat7 shared = getSharedRecord();
        // A border from the shared style record takes precedence over row and column styles.
        if (shared != null)
        {
            BorderImport protection = shared.getBorder();
            if (protection != null)
            {
                result = (BorderImport) protection.retain();
            }
        }
        else if (sheet != null && location != null)
        {
            CellFormat7 rowXf = sheet.getStyleAt(location.row);
            CellFormat7 colXf = sheet.getCellStyle(location.col);
            BorderImport rowBo = (rowXf != null ? rowXf.getBorder() : null);
            BorderImport colBo = (colXf != null ? colXf.getBorder() : null);
            // Each side takes the row border when it has a non-zero style and falls back to the
            // column border otherwise. With only one of the two present, that border is returned
            // retained.
            if (rowBo != null && colBo != null)
            {
                CellSignature rowLeft = rowBo.getLeft();
                CellSignature colLeft;
                if (rowLeft != null && rowLeft.getStyle() != 0)
                {
                    colLeft = rowLeft;
                }
                else
                {
                    colLeft = colBo.getLeft();
                }
                CellSignature rowRight = rowBo.getRight();
                CellSignature colRight;
                if (rowRight != null && rowRight.getStyle() != 0)
                {
                    colRight = rowRight;
                }
                else
                {
                    colRight = colBo.getRight();
                }
                CellSignature rowTop = rowBo.getTop();
                CellSignature colTop;
                if (rowTop != null && rowTop.getStyle() != 0)
                {
                    colTop = rowTop;
                }
                else
                {
                    colTop = colBo.getTop();
                }
                CellSignature rowBottom = rowBo.getBottom();
                CellSignature colBottom;
                if (rowBottom != null && rowBottom.getStyle() != 0)
                {
                    colBottom = rowBottom;
                }
                else
                {
                    colBottom = colBo.getBottom();
                }
                result = new BorderImport(colLeft, colRight, colTop,
                                                    colBottom);
            }
            else if (rowBo != null)
            {
                result = rowBo != null ? (BorderImport) rowBo.retain() : null;
            }
            else if (colBo != null)
            {
                result = colBo != null ? (BorderImport) colBo.retain() : null;
            }
        }
        return result;
    }

    /**
     * Returns the hyperlink if present.
     * @return         Hyperlink if present.
     */
    public HyperlinkBase getAnnotation()
    {
        return annotation;
    }

    /**
     * Removes cached values.
     */
    public void clearCache()
    {
        // Content, cachedResult, annotation and the indexes survive. The format is kept but
        // rebased on the current style record, and the type is left to be recomputed.
        valueType = ValueTypes.CellType._ct_invalid;
        if (value != null)
        {
            value.release();
            value = null;
        }
        if (displayText != null)
        {
            displayText.release();
            displayText = null;
        }
        if (content != null)
        {
            content.clearCache();
        }
        if (derivedContent != null)
        {
            derivedContent.release();
            derivedContent = null;
        }
        if (evaluated != null)
        {
            evaluated.release();
            evaluated = null;
        }
        cacheRow = -1;
        cacheCol = -1;
        if (format != null)
        {
            format.setBaseFormat(getCellSource());
        }
        if (text != null)
        {
            text.release();
            text = null;
        }
    }

    /**
     * Shifts formula to fit original array range.
     */
    public void normalizeArrayRange()
    {
        // Only array formulas are shifted. For a visible range both shifts stay 0; otherwise the
        // offset is this cell minus the anchor, e.g. column 5 and row 7 against 3 and 4 give an
        // offset of (2, 3).
        int shiftRow = 0;
        if (iteration != null)
        {
            NameDefinition matrixRange = iteration.getFormula();
            if (matrixRange != null && matrixRange
                    .getFormulaType() == ValueTypes.FormulaType._formula_type_array)
            {
                int shiftCol;
                if (!matrixRange.isVisible())
                {
                    NameDefinition anchorCell = matrixRange.getNext();
                    shiftCol = location.col - anchorCell.getRowIndex();
                    shiftRow = location.row - anchorCell.getOrder();
                }
                else
                {
                    shiftCol = 0;
                }
                location.setOffset(shiftCol, shiftRow);
            }
        }
    }

    /**
     * Returns the code at the given index of the formatted text.
     * @param[in] index - the index of the code.
     * @return the code, or -1 if there is none.
     */
    public int codeAt(int index)
    {
        int result = -1;
        computeCache();
        // An index outside the text gives -1; the cache is built first.
        if ((text != null) && index >= 0 && index < text.size())
        {
            result = text.getPositions()[index];
        }
        return result;
    }

    /**
     * Evaluates the cell in the given state.
     * @param[in] state    - current state to be used when evaluating.
     * @param[out] details - receives the errors that occurred.
     * @return a value object corresponding to value type.
     */
    public MutableString evaluateIn(NodeList state, ErrorState details)
    {
        // No content gives null with no error; a null node is reported as circular.
        MutableString result = null;
        if (getContentNode() != null)
        {
            CopyableValue content = getNode(state);
            if (content != null)
            {
                result = content.evaluate(location, TriState._invalid_bool,
                                              state, details);
            }
            else
            {
                details.setCircular();
            }
        }
        return result;
    }

    /**
     * Evaluates the cell in a new state.
     * @param[out] details - receives the errors that occurred.
     * @return a value object corresponding to value type.
     */
    public MutableString evaluate(ErrorState details)
    {
        MutableString result = null;
        if (getContentNode() != null)
        {
            // Each call builds its own default state and releases its children and the state
            // itself afterwards, so nothing leaks between calls.
            NodeList state = ArchiveCodec.getDefaultState();
            result = evaluateIn(state, details);
            ArchiveCodec.releaseChildren(state);
            if (state != null)
            {
                state.release();
            }
        }
        return result;
    }

    /**
     * Returns current value type.
     * @return current value type.
     */
    public ValueTypes.CellType computeValueType(NodeList state)
    {
        if (valueType == ValueTypes.CellType._ct_invalid)
        {
            if (getContentNode() != null)
            {
                CopyableValue node = getNode(state);
                valueType = WorksheetFunctions.typeOfValue(node,
                                                           location,
                                                           state);
            }
            else
            {
                valueType = ValueTypes.CellType._ct_empty;
            }
        }
        return valueType;
    }

    /**
     * Returns the sheet that owns this cell.
     * @return the owning sheet.
     */
    public SheetModel getSheet()
    {
        return sheet;
    }

    /**
     * Returns the content node, refreshing the iteration first if requested.
     * @param[in]  refresh - indicates whether the iteration should be refreshed.
     * @return     the content node or null.
     */
    public Expression getContent(boolean refresh)
    {
        if (refresh)
        {
            refreshIteration();
        }
        return content;
    }

    /**
     * Gets the evaluated content of this cell.
     * @param[in]  state    - the current evaluation state.
     * @param[in]  reset    - indicates that this cell should be refreshed.
     * @return     The evaluated content, a circular reference error, or null.
     */
    public CopyableValue getEvaluated(NodeList state, boolean reset)
    {
        // The evaluated node is built once and kept in evaluated until clearCache or a content
        // setter drops it, so a circular-reference error stored here stays the answer until the
        // cell is invalidated.
        if (evaluated == null)
        {
            if (getContentNode() != null)
            {
                // initIfMissing returning false means this cell is already being evaluated in this
                // state, so it is recorded as a circular reference instead of recursing.
                if (WorksheetFunctions.initIfMissing(state, this))
                {
                    Expression fastContent =
                        getEvaluatedContent(state);
                    if (fastContent != null)
                    {
                        // With reset set, buildDependent is tried first, and resolveRefs is the
                        // fallback when it yields null; without reset only resolveRefs is used.
                        CopyableValue content = reset ? fastContent
                            .buildDependent(location, state) :
                            null;
                        if (content == null)
                        {
                            content =
                                fastContent.resolveRefs(location, state, (FunctionContext) null);
                            if (evaluated != null)
                            {
                                evaluated.release();
                                evaluated = null;
                            }
                            evaluated = content;
                        }
                        else
                        {
                            if (evaluated != null)
                            {
                                evaluated.release();
                                evaluated = null;
                            }
                            evaluated = content;
                        }
                    }
                    else
                    {
                        ErrorValueCell errorResult =
                            new ErrorValueCell(this,
                                               WseResult._wse_circular_reference);
                        if (evaluated != null)
                        {
                            evaluated.release();
                            evaluated = null;
                        }
                        evaluated = errorResult;
                    }
                    // Removes the marker placed by initIfMissing so later evaluations in the same
                    // state can enter this cell again; it runs only on the branch that placed it.
                    WorksheetFunctions.discardAssigned(state, this);
                }
                else
                {
                    ErrorValueCell errorResult =
                        new ErrorValueCell(this,
                                           WseResult._wse_circular_reference);
                    if (evaluated != null)
                    {
                        evaluated.release();
                        evaluated = null;
                    }
                    evaluated = errorResult;
                }
            }
        }
        return evaluated;
    }

    /**
     * Sets a number with specific type.
     * @param[in]  newValue - the new number for this cell.
     * @param[in]  newValueType - new value type.
     * @param dataType - new data type.
     */
    public void setNumber(double newValue, ValueTypes.CellType newValueType,
                             ValueTypes.DataType dataType)
    {
        boolean isTime = false;
        if (content != null)
        {
            content.release();
            content = null;
        }
        if (newValueType == ValueTypes.CellType._ct_logical)
        {
            valueType = ValueTypes.CellType._ct_logical;
            content = new BooleanFormat(this, newValue != 0, false);
        }
        else if (newValueType == ValueTypes.CellType._ct_error_value)
        {
            valueType = ValueTypes.CellType._ct_error_value;
            content = new ErrorValueCell(this, WseResult
                .fromCode((int) newValue));
        }
        else
        {
            valueType = ValueTypes.CellType._ct_number;
            content = new NumericFormat(this, newValue, false);
            if (dataType != ValueTypes.DataType._dt_general)
            {
                if (dataType == ValueTypes.DataType._dt_percentage)
                {
                    ((NumericFormat) content).setPercent(true);
                }
                else if ((dataType == ValueTypes.DataType._dt_date)
                        || (dataType == ValueTypes.DataType._dt_time))
                {
                    FormatSpec numberFormat = getCellSource()
                        .getNumberFormat();
                    if (numberFormat != null)
                    {
                        MutableString numberString = numberFormat.getOutput();
                        // With an empty number format the data type alone decides; otherwise the
                        // format string decides whether date and time parts are shown.
                        boolean isDate = ArchiveCodec.isEmptyString(numberString)
                            ? dataType == ValueTypes.DataType._dt_date
                            : ArchiveCodec.hasDatePart(numberString);
                        if (ArchiveCodec.isEmptyString(numberString))
                        {
                            if (dataType == ValueTypes.DataType._dt_time)
                            {
                                isTime = true;
                            }
                        }
                        else
                        {
                            isTime = ArchiveCodec.hasTimePart(numberString);
                        }
                        ((NumericFormat) content).setAffixes(isDate,
                                                             isTime);
                    }
                }
            }
        }
        // clearCache resets valueType to invalid, so the type set above is recomputed from the new
        // content on the next read.
        clearCache();
        modified = true;
    }

    /**
     * Shifts the cell to a new location.
     * @param[in]  parentColumnIndex - the new column position.
     * @param[in]  parentRowIndex - the new row position.
     */
    public void shiftRefs(int parentColumnIndex, int parentRowIndex)
    {
        // Moves the location and the format only; cached values are not cleared here.
        if (location != null)
        {
            location.setPosition(parentColumnIndex, parentRowIndex);
        }
        if (format != null)
        {
            format.setPosition(parentColumnIndex, parentRowIndex);
        }
    }

    /**
     * Sets the holder of the formatted text.
     * @param parentCells - the new holder; an empty one is released.
     */
    public void setText(ColumnWidthSink parentCells)
    {
        // The holder is taken over without a retain; an empty holder is released and text stays
        // null.
        if (text != null)
        {
            text.release();
            text = null;
        }
        if (!parentCells.isEmpty())
        {
            text = parentCells;
        }
        else if (parentCells != null)
        {
            parentCells.release();
        }
    }

    /**
     * Assigns a new iteration state.
     * @param iteration - new iteration state.
     */
    public void setEditor(CellEditor iteration)
    {
        // The new iteration is retained before it is stored; assigning the current one again does
        // nothing.
        if (iteration != this.iteration)
        {
            if (this.iteration != null)
            {
                this.iteration.release();
                this.iteration = null;
            }
            this.iteration =
                (iteration != null) ? (CellEditor) iteration.retain() : null;
        }
    }

    /**
     * Applies style.
     * @param newFormat - format for applying.
     */
    public void applyStyle(CellFormat2 newFormat)
    {
        applyStyleTo(newFormat, true);
    }

    /**
     * Applies style to new location.
     * @param newFormat - format for applying.
     * @param notifyEditor - indicates the need in notifying editor.
     */
    public void applyStyleTo(CellFormat2 newFormat, boolean notifyEditor)
    {
        SheetHandle rep = getStyleTable();
        CellFormat7 xf = rep.findDxf(newFormat);
        int newDxf = -1;
        // The first lookup that matches decides. Only a match from findDxf is stored as a row
        // index and reported to the listener; the other two results are stored as a column index.
        if (xf != null)
        {
            newDxf = xf.getResolvedIndex();
            setRowIndex(newDxf);
            if (notifyEditor && location != null)
            {
                location.sheet.notifyListener(location.col, location.row,
                                                        newDxf);
            }
        }
        else if ((xf = rep.findStyleDxf(newFormat)) != null)
        {
            newDxf = xf.getResolvedIndex();
            setColumnIndex(newDxf);
        }
        else
        {
            setColumnIndex(rep.addDxf(newFormat.buildFormat()));
        }
        // The setters above already cleared the cache; this also covers the case where none of
        // them ran.
        clearCache();
    }

    /**
     * This method installs the hyperlink.
     * @param          at   -The hyperlink.
     */
    public void setAnnotation(HyperlinkBase at)
    {
        // The new hyperlink is retained and the old one released; assigning the same one again
        // does nothing.
        if (at != annotation)
        {
            if (annotation != null)
            {
                annotation.release();
                annotation = null;
            }
            annotation = (at != null) ? (HyperlinkBase) at.retain() : null;
        }
    }

    /**
     * Updates this instance with the given modification range.
     * @param[in] aModifyRange - the range that should be used when
      * adjusting this cell.
     */
    public void applyEdit(CellBounds aModifyRange)
    {
        Expression content = getContentNode();
        if (content != null)
        {
            // The range is applied to the content, then every cached value derived from it is
            // dropped.
            content.visit(aModifyRange);
            clearCache();
        }
    }

    /**
     * Sets the formula as the content of this cell.
     * @param[in]  specialFunction - the special function to set as the content of this
     * cell.
     * @param[in]  arguments - the function's arguments.
     */
    public void setSpecialContent(FunctionId specialFunction,
                                     NodeList arguments)
    {
        clearCache();
        if (content != null)
        {
            content.release();
            content = null;
        }
        // valueType stays invalid after the clearCache above and is computed from the new function
        // on the next read.
        content = new FunctionExpression(this, specialFunction, arguments);
        modified = true;
    }

    /**
     * Resets cell's display type to the default one.
     * @param mode The reset operation mode.
     */
    public void resetDisplayType(CellChangeType mode)
    {
        CellFormat7 rootFormat = getCellSource();
        if (rootFormat != null)
        {
            // Alignment, protection, fill, border and pattern are cleared while the number format
            // is kept. The unsupported mode additionally marks that number format.
            CellFormat2 xf = new CellFormat2(rootFormat);
            xf.setAlignment((AlignmentImport) null);
            xf.setBorder((BorderImport) null);
            xf.setFill((FillFormat2) null);
            xf.setFont((FontFormat) null);
            xf.setProtection((FlagPair) null);
            if (mode == CellChangeType._cct_leave_display_type__unsupported)
            {
                xf.getEditableNumberFormat()
                    .markDisplayTypeUnsupported();
            }
            // applyStyle notifies the listener when a matching record is found.
            applyStyle(xf);
            if (xf != null)
            {
                xf.release();
            }
        }
    }

    /**
     * Sets a new internal error code for this cell.
     * @param[in]  errorCode - the new error code.
     */
    public void setError(WseResult errorCode)
    {
        clearCache();
        if (content != null)
        {
            content.release();
            content = null;
        }
        // The cache is cleared before the type is set, so the error type sticks.
        content = new ErrorValueCell(this, errorCode);
        valueType = ValueTypes.CellType._ct_error_value;
        modified = true;
    }

    /**
     * This assigns the owning sheet instance to this formula and resets its state.
     * @param[in]  aSheet - the sheet that owns this formula cell.
     */
    public void setSheet(SheetModel aSheet)
    {
        // Fields are nulled without being released; the constructors rely on this to start from a
        // blank state.
        this.sheet = aSheet;
        valueType = ValueTypes.CellType._ct_invalid;
        boolState = TriState._invalid_bool;
        content = null;
        derivedContent = null;
        evaluated = null;
        value = null;
        text = null;
        displayText = null;
        format = null;
        cachedResult = null;
        cacheRow = -1;
        cacheCol = -1;
        tag = null;
        iteration = null;
        modified = false;
        location = null;
        rowIndex = -1;
        columnIndex = -1;
        annotation = null;
    }

    /**
     * Makes working copy of source content.
     * @param[in]  source - the source of the copy.
     */
    public void copyContentFrom(FormulaCell3 source)
    {
        // Ownership moves: the source content is detached, so the source is left without content
        // and its caches are cleared.
        if (content != source.content)
        {
            if (content != null)
            {
                content.release();
                content = null;
            }
            content = source.detachContent();
            if (content != null)
            {
                content.setParent(this);
            }
        }
        boolState = source.boolState;
        clearCache();
        modified = true;
    }

    /**
     * This method copies the row and column indexes from another formula cell and
     * optionally notifies the listeners.
     * @param[in]  aSource - the source of the indexes.
     * @param[in]  fireEvent - indicates whether the listeners should be notified.
     */
    public void copyIndices(FormulaCell3 aSource, boolean fireEvent)
    {
        rowIndex = aSource.rowIndex;
        columnIndex = aSource.columnIndex;
        // Listeners are told only about a set row index, not about a column index.
        if (fireEvent && rowIndex != -1 && location != null)
        {
            location.sheet.notifyListener(location.col, location.row,
                                                    rowIndex);
        }
    }

    /**
     * Sets a comparison expression as the content of this cell.
     * @param[in]  left        - the left hand side of the expression.
     * @param[in]  comparisonOperator - the comparison operator.
     * @param[in]  right       - the right hand side of the expression.
     */
    public void setConditional(Expression left, OperatorType comparisonOperator,
                                  Expression right)
    {
        clearCache();
        if (content != null)
        {
            content.release();
            content = null;
        }
        content = new OperatorExpression(this, left, comparisonOperator,
                                                  right);
        modified = true;
    }

    /**
     * Sets a new content node.
     * @param newNode - new content node.
     * @param booleanPrefix - boolean prefix flag.
     */
    public void setContentNode(Expression newNode,
                                  boolean booleanPrefix)
    {
        // Passing the current node is a no-op and leaves the caches and modified untouched.
        // booleanPrefix marks the formula for an "=" prefix in getDisplayValue.
        if (content != newNode)
        {
            if (content != null)
            {
                content.release();
                content = null;
            }
            content = newNode != null ? (Expression) newNode.retain() : null;
            boolState = (booleanPrefix ? TriState._false : TriState._invalid_bool);
            if (content != null)
            {
                content.setParent(this);
            }
            clearCache();
            modified = true;
        }
    }

    /**
     * Assigns the location of this cell.
     * @param[in]  aLocation - the location of this cell in the sheet.
     */
    public void setLocation(EvalContext aLocation)
    {
        // The old location is released and the new one is stored without a retain, so this cell
        // takes over the caller's reference.
        if (this.location != aLocation)
        {
            if (this.location != null)
            {
                this.location.release();
                this.location = null;
            }
            this.location = aLocation;
            if (format != null)
            {
                // The format is moved to the end column and row of the new location.
                format.setPosition(aLocation.getEndCol(), aLocation.getEndRow());
            }
        }
    }

    /**
     * Sets bool value from text.
     * @param newValue - new value as text.
     * @return true if the text was a boolean value.
     */
    public boolean setBoolFromText(MutableString newValue)
    {
        boolean boolValue = true;
        boolean newBoolContent = false;
        // Only the exact texts "true" and "false" are recognised; any other text leaves the cell
        // unchanged.
        if (ArchiveCodec.equalsString(newValue, "true"))
        {
            newBoolContent = true;
        }
        else if (ArchiveCodec.equalsString(newValue, "false"))
        {
            newBoolContent = true;
            boolValue = false;
        }
        else
        {
            boolValue = false;
        }
        if (newBoolContent)
        {
            setBoolean(boolValue);
        }
        return newBoolContent;
    }

    /**
     * Sets an updated value to the cell.
     * @param[in]  newValue - the new value to set to this cell.
     * @param[out] aType - error state.
     * @param[in]  aCellType - the type.
     * @param dataType - the data type.
     * @return     true if the value was set.
     */
    public boolean setValue(MutableString newValue, ErrorState aType,
                                      ValueTypes.CellType aCellType,
                                      ValueTypes.DataType dataType)
    {
        boolean isPercent = false;
        MutableString parsedString = null;
        double numberValue = 0;
        boolean result = true;
        // The old content and both derived nodes are dropped before parsing, whatever the outcome
        // of the switch.
        boolState = TriState._invalid_bool;
        if (content != null)
        {
            content.release();
            content = null;
        }
        if (derivedContent != null)
        {
            derivedContent.release();
            derivedContent = null;
        }
        if (evaluated != null)
        {
            evaluated.release();
            evaluated = null;
        }
        switch (aCellType)
        {
        case _ct_empty:
        break;
        case _ct_text:
            content = new TextConstant(this, newValue, false);
        break;
        case _ct_number:
            parsedString = (newValue != null ? (MutableString) newValue.retain() : null);
            if (dataType == ValueTypes.DataType._dt_currency)
            {
                parsedString = WorksheetFunctions
                    .stripCurrencySymbol(parsedString);
            }
            else if (dataType == ValueTypes.DataType._dt_percentage)
            {
                parsedString = WorksheetFunctions.stripPercent(
                                                                    parsedString);
                isPercent = true;
            }
            parsedString = WorksheetFunctions
                .stripParentheses(parsedString);
            MutableDouble parseResult = new MutableDouble(0.0);
            WorksheetFunctions.parseDoubleInto(parsedString,
                                                         parseResult);
            numberValue = parseResult.get();
            // A percentage is stored as a fraction with the percent flag, e.g. "50%" parses as 50
            // and is stored as 0.5.
            if (dataType == ValueTypes.DataType._dt_percentage)
            {
                numberValue = numberValue / 100;
            }
            if (parsedString != null)
            {
                parsedString.release();
                parsedString = null;
            }
            content = new NumericFormat(this, numberValue, isPercent);
        break;
        case _ct_logical:
            // setBoolFromText and setErrorFromText install their own content and return false for
            // unrecognised text.
            boolean isNonZero = setBoolFromText(newValue);
            result = isNonZero;
        break;
        case _ct_error_value:
            boolean isError = setErrorFromText(newValue);
            result = isError;
        break;
        default:
            result = false;
        break;
        }
        // The data type is written into the style even when the value was rejected.
        if (dataType != ValueTypes.DataType._dt_general)
        {
            CellFormat2 xf = new CellFormat2(getCellSource());
            xf.getEditableNumberFormat().setType(dataType);
            applyStyle(xf);
            if (xf != null)
            {
                xf.release();
                xf = null;
            }
        }
        // valueType is assigned after clearCache because clearCache resets it to invalid. On
        // failure the old content is still gone and the cell is left without content.
        if (result)
        {
            modified = true;
            clearCache();
            valueType = aCellType;
        }
        return result;
    }

    /**
     * Returns character at index.
     * @param[in]  index - the index of the character.
     * @return     The character at the index.
     */
    public char charAt(int index)
    {
        char result = '\0';
        computeCache();
        // An index outside the text gives '\0'; the cache is built first.
        if ((text != null) && index >= 0 && index < text.size())
        {
            result = text.getChars()[index];
        }
        return result;
    }

    /**
     * Gets the cell's value as text.
     * @param[in]  state    - the current state.
     * @param[out] details     - the error if any.
     * @return     The Text.
     */
    public MutableString computeValueIn(NodeList state, ErrorState details)
    {
        MutableString result = null;
        if (getContentNode() != null)
        {
            CopyableValue content = getNode(state);
            if (content != null)
            {
                result = content.getTextValue(location, state, details);
            }
        }
        return result;
    }

    /**
     * Gets the cell's value as text.
     * @param[out] details     - the error if any.
     * @return     The Text.
     */
    public MutableString computeValue(ErrorState details)
    {
        MutableString result = null;
        // This tests the field directly, so the iteration is refreshed only later, inside
        // computeValueIn.
        if (content != null)
        {
            NodeList state = ArchiveCodec.getDefaultState();
            result = computeValueIn(state, details);
            ArchiveCodec.releaseChildren(state);
            if (state != null)
            {
                state.release();
            }
        }
        return result;
    }

    /**
     * Gets the cell's error value.
     * @param[in]  state    - the current state.
     * @return     The error code.
     */
    public WseResult getErrorIn(NodeList state)
    {
        // No content means no error; a missing node counts as a circular reference.
        WseResult result = WseResult._wse_no_error;
        if (getContentNode() != null)
        {
            CopyableValue content = getNode(state);
            if (content != null)
            {
                result = content.getError(location, state);
            }
            else
            {
                result = WseResult._wse_circular_reference;
            }
        }
        return result;
    }

    /**
     * Assigns a new owning sheet to the content of this cell.
     * @param newSheet - the new sheet instance to set as the owner of this object.
     */
    public void relocate(SheetModel newSheet)
    {
        Expression node = getContentNode();
        if (node != null)
        {
            // Only the content node moves to the new sheet; the sheet of this cell stays as it is.
            node.attachSheet(newSheet);
        }
        clearCache();
    }

    /**
     * Sets a boolean value to this cell.
     * @param[in]  booleanValue - the value of the boolean to set as the content of this
     * cell.
     */
    public void setBoolean(boolean booleanValue)
    {
        clearCache();
        if (content != null)
        {
            content.release();
            content = null;
        }
        // The cache is cleared before the type is set, so the logical type sticks.
        content = new BooleanFormat(this, booleanValue, false);
        valueType = ValueTypes.CellType._ct_logical;
        modified = true;
    }

    /**
     * Sets error from text.
     * @param newValue - new error as text.
     * @return true if the text was an error value.
     */
    public boolean setErrorFromText(MutableString newValue)
    {
        boolean result = true;
        WseResult errorCode = WseResult._wse_no_error;
        // Unrecognised text leaves the cell unchanged and returns false.
        if (ArchiveCodec.equalsString(newValue, "#NULL!"))
        {
            errorCode = WseResult._wse_null;
        }
        else if (ArchiveCodec.equalsString(newValue, "#DIV/0!"))
        {
            errorCode = WseResult._wse_div_by_zero;
        }
        else if (ArchiveCodec.equalsString(newValue, "#VALUE!"))
        {
            errorCode = WseResult._wse_invalid_value;
        }
        else if (ArchiveCodec.equalsString(newValue, "#REF!"))
        {
            errorCode = WseResult._wse_invalid_ref;
        }
        else if (ArchiveCodec.equalsString(newValue, "#NAME?"))
        {
            errorCode = WseResult._wse_name;
        }
        else if (ArchiveCodec.equalsString(newValue, "#NUM!"))
        {
            errorCode = WseResult._wse_invalid_number;
        }
        else if (ArchiveCodec.equalsString(newValue, "#N/A"))
        {
            errorCode = WseResult._wse_n_a;
        }
        else if (ArchiveCodec.equalsString(newValue, "#GETTING_DATA"))
        {
            errorCode = WseResult._wse_getting_data;
        }
        else
        {
            result = false;
        }
        if (result)
        {
            setError(errorCode);
        }
        return result;
    }

    /**
     * Evaluates the cell as number in the given state.
     * @param[in]  state          - the current state.
     * @param[out] errorCode   - an error out parameter.
     * @return     The double value.
     */
    public double evaluateNumberIn(NodeList state, ErrorState
                                                      errorCode)
    {
        double result = 0;
        CopyableValue content = null;
        if (getContentNode() != null)
        {
            content = getNode(state);
            if (content != null)
            {
                // Unlike evaluateDoubleIn, this converts through doubleValueOf and flags a missing
                // node as circular.
                result = WorksheetFunctions.doubleValueOf(
                                                                            content, location, state, errorCode);
            }
            else
            {
                errorCode.setCircular();
            }
        }
        return result;
    }

    /**
     * Evaluates the cell as number.
     * @param[out] errorCode   - an error out parameter.
     * @return     The double value.
     */
    public double evaluateNumber(ErrorState errorCode)
    {
        double result = 0;
        if (getContentNode() != null)
        {
            NodeList state = ArchiveCodec.getDefaultState();
            result = evaluateNumberIn(state, errorCode);
            ArchiveCodec.releaseChildren(state);
            if (state != null)
            {
                state.release();
            }
        }
        return result;
    }

    /**
     * Gets the evaluated content if available.
     * @param[in]  state    - the current evaluation state.
     * @return     Evaluated content if available.
     */
    public Expression getEvaluatedContent(NodeList state)
    {
        // Unless the location carries an offset, the stored content is used as is. With an offset,
        // a copy resolved for this location is cached in derivedContent and reused on later calls.
        Expression result = content;
        if (location != null)
        {
            normalizeArrayRange();
            if (location.getOffsetSet())
            {
                result = derivedContent;
                if (derivedContent == null)
                {
                    derivedContent = content.copy();
                    ErrorState errs = new ErrorState();
                    derivedContent = derivedContent
                        .resolveFor(location, state, errs);
                    // On a resolve error this call returns null, and getEvaluated turns that into
                    // a circular-reference error.
                    if (!errs.hasError())
                    {
                        result = derivedContent;
                    }
                    if (errs != null)
                    {
                        errs.release();
                        errs = null;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sets the row index, clears the column index and the cached values.
     * @param row - the new row index.
     */
    public void setRowIndex(int row)
    {
        // Setting one index clears the other so that getSharedRecord picks exactly one source.
        rowIndex = row;
        columnIndex = -1;
        clearCache();
    }

    /**
     * Evaluates the cell as number in the given state.
     * @param[in]  state          - the current state.
     * @param[out] errorCode   - an error out parameter.
     * @return     The double value.
     */
    public double evaluateDoubleIn(NodeList state, ErrorState
                                                      errorCode)
    {
        double result = 0;
        CopyableValue content = null;
        if (getContentNode() != null)
        {
            content = getNode(state);
            if (content != null)
            {
                // A missing node leaves errorCode untouched and returns 0.
                result = content.getNumberValue(location, state,
                                                    errorCode);
            }
        }
        return result;
    }

    /**
     * Evaluates the cell as number.
     * @param[out] errorCode   - an error out parameter.
     * @return     The double value.
     */
    public double evaluateDouble(ErrorState errorCode)
    {
        double result = 0;
        if (getContentNode() != null)
        {
            NodeList state = ArchiveCodec.getDefaultState();
            result = evaluateDoubleIn(state, errorCode);
            ArchiveCodec.releaseChildren(state);
            if (state != null)
            {
                state.release();
            }
        }
        return result;
    }

    /**
     * Gets the sheet row this cell is in.
     * @return     The sheet row.
     */
    public int getSheetRow()
    {
        return location.getEndCol();
    }

    /**
     * Gets the node of the cell used for evaluation.
     * @param[in]  state    - the current state.
     * @return     The evaluated node to be used by this cell.
     */
    public CopyableValue getNode(NodeList state)
    {
        return getEvaluated(state, true);
    }

    /**
     * Sets the cell's style record as a loaded cell's style index gives it: an index of the cell
     * formats (cellXfs), which the loader stores in the dxfs (setStyleDxfAt) that getDxf reads, so
     * the same as setRowIndex.
     */
    public void setStyleIndex(int index)
    {
        setRowIndex(index);
    }

    /**
     * Sets the column index, clears the row index and the cached values.
     * @param aColumn - the new column index.
     */
    public void setColumnIndex(int aColumn)
    {
        rowIndex = -1;
        columnIndex = aColumn;
        clearCache();
    }

    /**
     * Gets the sheet column this cell is in.
     * @return     The sheet column.
     */
    public int getSheetColumn()
    {
        return location.getEndRow();
    }

    /**
     * Evaluates the cell as boolean in the given state.
     * @param[in]  state          - the current state.
     * @param[out] pError - an error out parameter.
     * @return     The boolean value.
     */
    public boolean evaluateBoolIn(NodeList state, ErrorState
                                                     pError)
    {
        boolean result = false;
        if (getContentNode() != null)
        {
            CopyableValue content = getNode(state);
            if (content != null)
            {
                // A missing node leaves pError untouched and returns false.
                result = content.getLogicalValue(location, state,
                                                         pError);
            }
        }
        return result;
    }

    /**
     * Evaluates the cell as boolean.
     * @param[out] pError - an error out parameter.
     * @return     The boolean value.
     */
    public boolean evaluateBool(ErrorState pError)
    {
        boolean result = false;
        if (getContentNode() != null)
        {
            NodeList state = ArchiveCodec.getDefaultState();
            result = evaluateBoolIn(state, pError);
            ArchiveCodec.releaseChildren(state);
            if (state != null)
            {
                state.release();
            }
        }
        return result;
    }

    /**
     * this method retrieves the unique address of this cell within the sheet.
     * @return         the address of the cell.
     */
    // The cell's value under the names the sheet's sort and compare code uses.
    public double getNumber(ErrorState errorCode)
    {
        return evaluateNumber(errorCode);
    }

    public boolean getBoolean(ErrorState errorCode)
    {
        return evaluateBool(errorCode);
    }

    public WseResult getError()
    {
        return getErrorValue();
    }

    /** The text of the value; the caller releases it. */
    public MutableString getText(ErrorState errorCode)
    {
        return evaluate(errorCode);
    }

    public MutableString getDisplayText()
    {
        return getDisplayValue();
    }

    public ValueTypes.CellType getCellType(NodeList state)
    {
        return computeValueType(state);
    }

    /** Drops the cached value so the next read evaluates again. */
    public void invalidate()
    {
        clearCache();
    }

    public void setContext(EvalContext aLocation)
    {
        setLocation(aLocation);
    }

    public EvalContext getLocation()
    {
        return location;
    }

    /**
     * Gets the expression's value type.
     * @return     The value type.
     */
    public ValueTypes.CellType getValueType()
    {
        ValueTypes.CellType result = valueType;
        if (result == ValueTypes.CellType._ct_invalid)
        {
            // computeValueType also stores the type, so the value is cached after the first
            // computation.
            NodeList state = ArchiveCodec.getDefaultState();
            result = valueType = computeValueType(state);
            ArchiveCodec.releaseChildren(state);
            if (state != null)
            {
                state.release();
            }
        }
        return result;
    }

    /**
     * Returns content node if any.
     * @return     The formula node of this cell.
     */
    public Expression getContentNode()
    {
        // This refreshes the iteration on every call, so even a plain content check may set
        // modified and clear the cached values.
        return getContent(true);
    }

    /**
     * Detaches the content.
     * @return     the content after it has been detached.
     */
    public Expression detachContent()
    {
        Expression result = getContentNode();
        if (result != null)
        {
            // The returned node has no parent and is owned by the caller; this cell's caches are
            // cleared.
            result.setParent((BaseValue) null);
            content = null;
            clearCache();
        }
        return result;
    }

    /**
     * Returns true if cell has content.
     * @return     True if cell has content.
     */
    public boolean hasContent()
    {
        boolean result = false;
        // A formula with a prefix state always counts as content. Otherwise only an unmodified
        // cell defers to its iteration.
        if (boolState != TriState._invalid_bool)
        {
            result = true;
        }
        else if (!modified && iteration != null)
        {
            result = iteration.hasValue();
        }
        return result;
    }

    /**
     * Updates dependent iteration node.
     */
    public void refreshIteration()
    {
        // Every call with an iteration attached sets modified, so after the first call hasContent
        // no longer consults the iteration.
        if (iteration != null)
        {
            int count = iteration.getLength();
            boolean doClear = false;
            // An untouched cell starts the iteration. Later calls advance only when the count has
            // grown past the saved one: saved 3 and count 5 advance, count 0 or 3 does not.
            if (!modified)
            {
                iteration.commit();
                doClear = true;
            }
            else if (count != 0 && count > iteration.editLength)
            {
                iteration.fillFormula();
                doClear = true;
            }
            modified = true;
            iteration.editLength = count;
            if (doClear)
            {
                clearCache();
            }
        }
    }

    @Override
    public void dispose()
    {
        // Releases every owned reference. sheet and tag are only referenced by this cell and are
        // not released.
        if (content != null)
        {
            content.release();
            content = null;
        }
        if (derivedContent != null)
        {
            derivedContent.release();
            derivedContent = null;
        }
        if (evaluated != null)
        {
            evaluated.release();
            evaluated = null;
        }
        if (value != null)
        {
            value.release();
            value = null;
        }
        if (displayText != null)
        {
            displayText.release();
            displayText = null;
        }
        if (text != null)
        {
            text.release();
            text = null;
        }
        if (format != null)
        {
            format.release();
            format = null;
        }
        if (cachedResult != null)
        {
            cachedResult.release();
            cachedResult = null;
        }
        if (location != null)
        {
            location.release();
            location = null;
        }
        if (annotation != null)
        {
            annotation.release();
            annotation = null;
        }
        if (iteration != null)
        {
            iteration.release();
            iteration = null;
        }
    }

    /**
     * Computes and caches the formatted value of this cell.
     */
    public void computeCache()
    {
        // A null value marks the cache as not built. If formatting yields null, the whole
        // computation runs again on the next call.
        if (value == null)
        {
            // The iteration and the array offset are brought up to date before the type is read,
            // so the type and the formatted text match the current content.
            refreshIteration();
            normalizeArrayRange();
            ValueTypes.CellType type = getValueType();
            MutableString formatted = null;
            ErrorState details = new ErrorState();
            if (type != ValueTypes.CellType._ct_invalid)
            {
                switch (type)
                {
                case _ct_empty:
                    formatted = ArchiveCodec.formatString(
                                                                             (MutableString) null, true,
                                                                             TriState._invalid_bool);
                break;
                case _ct_text:
                {
                    ResolvedCellFormat style = getFormat();
                    // computeValue and the other evaluate helpers each build and release their own
                    // default state, so every branch evaluates independently.
                    MutableString textValue = computeValue(details);
                    ColumnWidthSink holder = new ColumnWidthSink();
                    formatted = WorksheetFunctions
                        .formatTextValue(holder, style, textValue);
                    setText(holder);
                    if (textValue != null)
                    {
                        textValue.release();
                    }
                }
                break;
                case _ct_number:
                {
                    ResolvedCellFormat style = getFormat();
                    double numberValue = evaluateDouble(details);
                    ColumnWidthSink holder = new ColumnWidthSink();
                    formatted = WorksheetFunctions.formatValue(holder,
                                                                    style, numberValue);
                    setText(holder);
                }
                break;
                case _ct_logical:
                {
                    boolean boolValue = evaluateBool(details);
                    formatted = WorksheetFunctions
                        .booleanText(boolValue);
                }
                break;
                case _ct_error_value:
                {
                    WseResult errorCode = getErrorValue();
                    formatted = WorksheetFunctions.errorCodeText(errorCode);
                }
                break;
                default:
                break;
                }
            }
            else
            {
                formatted = details.getErrorValue();
            }
            value = formatted;
            if (details != null)
            {
                details.release();
                details = null;
            }
        }
    }

    /**
     * Gets formatted value of cell.
     * @return     Formatted value of cell.
     */
    public MutableString getValue()
    {
        computeCache();
        return value == null ? null : (MutableString) value.retain();
    }

    /**
     * Gets length of text.
     * @return     Text length.
     */
    public int getTextLength()
    {
        computeCache();
        // -1 here means no text, while getTextSize reports 0 for the same case.
        return text == null ? -1 : text.getLength();
    }

    /**
     * Returns first char in formatted string.
     * @return     first char in formatted string.
     */
    public char getFirstChar()
    {
        computeCache();
        return text == null ? '\0' : text.getFirstChar();
    }

    /**
     * Gets text content size.
     * @return     Text content size.
     */
    public int getTextSize()
    {
        computeCache();
        return text == null ? 0 : text.size();
    }

    /**
     * Gets error value.
     * @return     Error value.
     */
    public WseResult getErrorValue()
    {
        WseResult result = WseResult._wse_no_error;
        if (getContentNode() != null)
        {
            NodeList state = ArchiveCodec.getDefaultState();
            result = getErrorIn(state);
            ArchiveCodec.releaseChildren(state);
            if (state != null)
            {
                state.release();
            }
        }
        return result;
    }

    /**
     * This method clears the cell of all contents and resets it to the empty state.
     */
    public void setEmpty()
    {
        clearCache();
        if (content != null)
        {
            content.release();
            content = null;
        }
        // The type is set explicitly to empty, so it is not recomputed from the iteration.
        boolState = TriState._invalid_bool;
        valueType = ValueTypes.CellType._ct_empty;
        modified = true;
    }

    /**
     * Gets the content formula as text with a leading "=" (no array braces, not cached).
     * @return     A retained string the caller releases, or null without content.
     */
    public MutableString getFormulaText()
    {
        Expression formulaNode = getContentNode();
        if (formulaNode == null)
        {
            return null;
        }
        TextBuilder text = ArchiveCodec.newStringBuilder();
        ArchiveCodec.appendChar(text, '=');
        MutableString output = formulaNode.wrapParentheses(true);
        ArchiveCodec.appendIfNotNull(text, output);
        if (output != null)
        {
            output.release();
        }
        return text;
    }

    /**
     * Gets the value displayed this cell.
     * @return     The formatted value of this cell.
     */
    public MutableString getDisplayValue()
    {
        Expression formulaNode = null;
        if (displayText == null)
        {
            formulaNode = getContentNode();
            TextBuilder text = ArchiveCodec.newStringBuilder();
            if (formulaNode != null)
            {
                // A _true state gives "{=" + expression + "}", a _false state gives "=" +
                // expression, and an invalid state gives the bare expression.
                if (boolState == TriState._true)
                {
                    if (text == null)
                    {
                        text = new TextBuilder();
                    }
                    ArchiveCodec.appendChar(text, '{');
                }
                if (boolState != TriState._invalid_bool)
                {
                    if (text == null)
                    {
                        text = new TextBuilder();
                    }
                    ArchiveCodec.appendChar(text, '=');
                }
                MutableString output =
                    formulaNode.wrapParentheses(true);
                if (text == null)
                {
                    text = new TextBuilder();
                }
                ArchiveCodec.appendIfNotNull(text, output);
                if (output != null)
                {
                    output.release();
                }
                if (boolState == TriState._true)
                {
                    if (text == null)
                    {
                        text = new TextBuilder();
                    }
                    ArchiveCodec.appendChar(text, '}');
                }
            }
            // Cached until clearCache, even when empty; callers get a retained reference they must
            // release.
            displayText = text;
        }
        return displayText == null ? null : (MutableString) displayText.retain();
    }

    /**
     * Gets the style record selected by the column or row index.
     * @return         The style record, or null if no index is set.
     */
    public CellFormat7 getSharedRecord()
    {
        CellFormat7 result = null;
        // -1 means unset. The column index wins when both are set, although the two setters keep
        // at most one of them set.
        if (columnIndex != -1)
        {
            result = getStyleTable().getStyleDxf(columnIndex);
        }
        else if (rowIndex != -1)
        {
            result = getStyleTable().getDxf(rowIndex);
        }
        return result;
    }

    /**
     * Gets the style record of this cell.
     * @return         The style record for the cell.
     */
    public CellFormat7 getCellSource()
    {
        // Fallback order: shared record, then the sheet style at this location, then the sheet
        // default when there is no location.
        CellFormat7 result = getSharedRecord();
        if (result == null)
        {
            if (location != null)
            {
                result = location.sheet.getStyleOrDefault(location.col,
                                                                      location.row);
            }
            else
            {
                result = sheet.getDefaultStyle();
            }
        }
        return result;
    }

    /**
     * Gets modifiable table formatting styles.
     * @return     The Modifiable table formatting styles.
     */
    public SheetHandle getStyleTable()
    {
        return sheet.printer;
    }

    /**
     * -1 means unset; setSheet gives every constructed cell -1 for both.
     */
    public int rowIndex = 0;
    public int columnIndex = 0;

    /**
     * Indicates that the content was modified.
     */
    protected boolean modified = false;

    /**
     * Sheet that holds this cell.
     */
    public SheetModel sheet = null;

    /**
     * Cached value type.
     */
    public ValueTypes.CellType valueType = ValueTypes.CellType._ct_invalid;

    /**
     * Indicates that this is \{ \} cell.
     */
    public TriState boolState = TriState._invalid_bool;

    /**
     * Formula content of this cell.
     */
    public Expression content = null;

    /**
     * Content adjusted to the offset of this cell.
     */
    public Expression derivedContent = null;

    /**
     * Evaluated content of this cell.
     */
    public CopyableValue evaluated = null;

    /**
     * Cached formatted value.
     */
    public MutableString value = null;

    /**
     * Stores last handed out text.
     */
    public ColumnWidthSink text = null;

    /**
     * Display string built by getDisplayValue and dropped by clearCache.
     */
    public MutableString displayText = null;

    /**
     * Resolved format of this cell.
     */
    public ResolvedCellFormat format = null;

    /**
     * Cached result string.
     */
    public MutableString cachedResult = null;

    /**
     * Used to cache position data.
     */
    public int cacheRow = 0;

    /**
     * Used to cache position data.
     */
    public int cacheCol = 0;

    /**
     * Attached object.
     */
    public Object tag = null;

    /**
     * State used for evaluate-recalculate.
     */
    public CellEditor iteration = null;

    /**
     * Datafile coordinates to identify cell.
     */
    public EvalContext location = null;

    /**
     * Hyperlink if present.
     */
    protected HyperlinkBase annotation = null;
}
