/*
 * Holds one unary or binary spreadsheet formula operator and its operand subtrees, and computes
 * that operator's result in several forms. The typed paths (detectType, computeNumber,
 * computeLogical, computeError, evaluateBase) read the operand expressions directly. computeRefs
 * resolves both operands to values first and then dispatches to negate, positiveOf,
 * applyArithmetic, applyComparison or concatenate; the arithmetic and comparison helpers apply the
 * operator cell by cell when an operand is an ArrayOperand. computeValue rebuilds the formula
 * text, and getSheetRange picks a display format from the operand formats. Operands are owned by
 * this node: they are re-parented on construction and released by setOperands and dispose, and
 * every temporary string, state or value obtained during a computation is released before
 * returning.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class OperatorExpression
  extends Expression
{
  /**
   * Starts as _ot_invalid; for the unary operators _ot_negative and _ot_positive only rightOperand
   * takes part in the result.
   */
  public FunctionEnums.OperatorType operation = FunctionEnums.OperatorType._ot_invalid;
  /**
   * May be null for unary operators, and every null check below is for that case; the binary
   * branches of computeValue and computeError dereference it without a check, so binary operators
   * need a non-null left operand.
   */
  public Expression leftOperand = null;
  /**
   * Required for every operator: the constructors, visit, clearCache, computeError and setOperands
   * dereference it without a null check.
   */
  public Expression rightOperand = null;
  
  /**
   * Wires both operands to this node with setParent so they can reach their parent; left may be
   * null for a unary operator, but right must not be, since setParent is called on it
   * unconditionally.
   */
  public OperatorExpression(BaseValue owner, Expression left, FunctionEnums.OperatorType operator, Expression right)
  {
    super(owner);
    this.operation = operator;
    this.leftOperand = left;
    if (this.leftOperand != null) {
      this.leftOperand.setParent(this);
    }
    this.rightOperand = right;
    this.rightOperand.setParent(this);
  }
  
  /**
   * Copy constructor used by newInstance: each operand is obtained through withParent(this) so the
   * copies point at the new node, and a null source yields an _ot_invalid node with no operands.
   */
  public OperatorExpression(BaseValue owner, OperatorExpression source)
  {
    super(owner, source);
    if (source != null)
    {
      this.operation = source.operation;
      this.leftOperand = (source.leftOperand != null ? source.leftOperand.withParent(this) : null);
      this.rightOperand = source.rightOperand.withParent(this);
    }
    else
    {
      this.operation = FunctionEnums.OperatorType._ot_invalid;
      this.leftOperand = null;
      this.rightOperand = null;
    }
  }
  
  /**
   * Maps an operator to its printed symbol. Binary add and unary positive both give "+", subtract
   * and negative both give "-", so the symbol alone does not show arity; any other value, such as
   * _ot_invalid, leaves str null and the null is passed to wrapString. Callers release the
   * returned string.
   */
  public static MutableString symbolOf(FunctionEnums.OperatorType operator)
  {
    String str = null;
    switch (operator)
    {
    case _ot_add: 
    case _ot_positive: 
      str = "+";
      break;
    case _ot_subtract: 
    case _ot_negative: 
      str = "-";
      break;
    case _ot_multiply: 
      str = "*";
      break;
    case _ot_divide: 
      str = "/";
      break;
    case _ot_power: 
      str = "^";
      break;
    case _ot_equal: 
      str = "=";
      break;
    case _ot_not_equal: 
      str = "<>";
      break;
    case _ot_less_than: 
      str = "<";
      break;
    case _ot_greater_than: 
      str = ">";
      break;
    case _ot_greater_than_or_equal: 
      str = ">=";
      break;
    case _ot_less_than_or_equal: 
      str = "<=";
      break;
    case _ot_concatenate: 
      str = "&";
      break;
    default: 
      break;
    }
    return ArchiveCodec.wrapString(str, true, Constants.TriState._invalid_bool);
  }
  
  /**
   * Order-insensitive pair test: (time, date) matches the pair (date, time) just as (date, time)
   * does, which lets getSheetRange handle each mixed pair of formats once.
   */
  public static boolean matchesTypePair(ValueTypes.DataType first, ValueTypes.DataType second, ValueTypes.DataType pairFirst, ValueTypes.DataType pairSecond)
  {
    return ((first == pairFirst) && (second == pairSecond)) || ((first == pairSecond) && (second == pairFirst));
  }
  
  /**
   * Orders two single values across cell types and returns a negative, zero or positive int in the
   * manner of compareTo; applyComparison turns the sign into the boolean for each comparison
   * operator. Both contexts are used only for their own side's reads. Any pairing not handled
   * below keeps the initial -1, so for example empty against 3, or text against a logical, reads
   * as "left is smaller".
   */
  public int compareValues(EvalContext leftContext, EvalContext rightContext, CopyableValue left, CopyableValue right, NodeList nodes)
  {
    // Default of 1 for the logical and error branches, so TRUE or FALSE against a number or text
    // compares as greater, and a lower left error code compares as greater.
    int logicalResult = 1;
    int result = -1;
    // Local sink for conversion errors raised by the getters; it is released at the end, so
    // nothing reported here reaches the caller.
    ErrorState errorState = new ErrorState();
    ValueTypes.CellType leftType = WorksheetFunctions.typeOfValue(left, leftContext, nodes);
    ValueTypes.CellType rightType = WorksheetFunctions.typeOfValue(right, rightContext, nodes);
    if (leftType == ValueTypes.CellType._ct_empty)
    {
      if (rightType == ValueTypes.CellType._ct_text)
      {
        MutableString rightText = right.getText(rightContext, nodes, errorState);
        // An empty cell equals only the empty string; any other text leaves the result at -1.
        if (ArchiveCodec.isEmptyString(rightText)) {
          result = 0;
        }
        // The text from getText is released by this method once compared.
        if (rightText != null) {
          rightText.release();
        }
      }
      else if (rightType == ValueTypes.CellType._ct_number)
      {
        // An empty cell equals only zero: empty against 0 gives 0, while empty against 3 or
        // against -3 both leave -1.
        if (ArchiveCodec.compareNumbers(right.getNumber(rightContext, nodes, errorState), 0.0D) == 0) {
          result = 0;
        }
      }
      else if (rightType == ValueTypes.CellType._ct_logical)
      {
        // An empty cell equals FALSE; against TRUE the result stays -1.
        if (!right.getLogical(rightContext, nodes, errorState)) {
          result = 0;
        }
      }
      else if (rightType == ValueTypes.CellType._ct_empty) {
        result = 0;
      }
    }
    else if (leftType == ValueTypes.CellType._ct_number)
    {
      double leftNumber = left.getNumber(leftContext, nodes, errorState);
      if (rightType == ValueTypes.CellType._ct_empty)
      {
        // Number against an empty cell: any nonzero number, including a negative one such as -2,
        // gives 1, and exactly 0 gives 0.
        if (ArchiveCodec.compareNumbers(leftNumber, 0.0D) != 0) {
          result = 1;
        } else {
          result = 0;
        }
      }
      else
      {
        if (rightType == ValueTypes.CellType._ct_number)
        {
          double rightNumber = right.getNumber(rightContext, nodes, errorState);
          result = ArchiveCodec.compareNumbers(leftNumber, rightNumber);
        }
        else
        {
          // A number compares lower than text, a logical or an error value.
          result = -1;
        }
      }
    }
    else if (leftType == ValueTypes.CellType._ct_text)
    {
      MutableString leftText = left.getText(leftContext, nodes, errorState);
      if (rightType == ValueTypes.CellType._ct_empty)
      {
        // Non-empty text is greater than an empty cell, empty text equals it.
        result = !ArchiveCodec.isEmptyString(leftText) ? 1 : 0;
      }
      else if (rightType == ValueTypes.CellType._ct_number)
      {
        // Text always sorts above a number; text against a logical or an error keeps the default
        // -1.
        result = 1;
      }
      else if (rightType == ValueTypes.CellType._ct_text)
      {
        MutableString rightText = right.getText(rightContext, nodes, errorState);
        result = ArchiveCodec.compareStrings(leftText, rightText);
        if (rightText != null) {
          rightText.release();
        }
      }
      // Released after every right-hand branch, including those that never read the right text.
      if (leftText != null) {
        leftText.release();
      }
    }
    else if (leftType == ValueTypes.CellType._ct_logical)
    {
      boolean leftLogical = left.getLogical(leftContext, nodes, errorState);
      if (rightType == ValueTypes.CellType._ct_empty)
      {
        // FALSE equals an empty cell; TRUE keeps the default 1 and sorts above it.
        if (!leftLogical) {
          logicalResult = 0;
        }
      }
      else if ((rightType != ValueTypes.CellType._ct_number) && (rightType != ValueTypes.CellType._ct_text))
      {
        // Reached for right types other than empty, number and text; leftType is already logical
        // in this branch, so the pair is ordered by compareBooleans.
        if (leftType == ValueTypes.CellType._ct_logical)
        {
          boolean rightLogical = right.getLogical(rightContext, nodes, errorState);
          logicalResult = ArchiveCodec.compareBooleans(leftLogical, rightLogical);
        }
        else
        {
          logicalResult = -1;
        }
      }
      result = logicalResult;
    }
    else if (leftType == ValueTypes.CellType._ct_error_value)
    {
      if (rightType != ValueTypes.CellType._ct_error_value)
      {
        // An error value sorts above any non-error value.
        result = 1;
      }
      else
      {
        FunctionEnums.WseResult leftError = left.getError(leftContext, nodes);
        FunctionEnums.WseResult rightError = right.getError(rightContext, nodes);
        // Worked example: left code 7 against right code 2 gives -1, left code 2 against right
        // code 7 keeps the default 1, and equal codes give 0.
        int leftCode = leftError.getCode();
        int rightCode = rightError.getCode();
        // a lower error code sorts after a higher one
        if (leftCode >= rightCode)
        {
          if (leftCode > rightCode) {
            logicalResult = -1;
          } else {
            logicalResult = 0;
          }
        }
        result = logicalResult;
      }
    }
    else
    {
      // Any other left type, such as an invalid one, compares equal to everything.
      result = 0;
    }
    // Always non-null here, since it was created at the top.
    if (errorState != null) {
      errorState.release();
    }
    return result;
  }
  
  /**
   * Produces the text form of the operator's result. Unary plus returns the right operand's text
   * as it is; every other operator, arithmetic or comparison alike, yields the left operand's text
   * followed by the right operand's text. The returned string belongs to the caller.
   */
  @Override
  public MutableString evaluateBase(EvalContext context, NodeList nodes, ErrorState errorState)
  {
    MutableString rightText = WorksheetFunctions.textValueOf(this.rightOperand, context, Constants.TriState._invalid_bool, nodes, errorState);
    MutableString text;
    // The right text is returned rather than released, so its ownership passes to the caller.
    if (this.operation == FunctionEnums.OperatorType._ot_positive) {
      text = rightText;
    } else {
      MutableString leftText = WorksheetFunctions.textValueOf(this.leftOperand, context, Constants.TriState._invalid_bool, nodes, errorState);
      // makeKeyOrNull builds the builder from the left text; when it gives null, a fresh empty
      // TextBuilder is used so the right text is still appended.
      TextBuilder builder = ArchiveCodec.makeKeyOrNull(leftText, true);
      text = builder;
      if (text == null)
      {
        builder = new TextBuilder();
        text = builder;
      }
      ArchiveCodec.appendIfNotNull(builder, rightText);
      // Both operand strings are released here; only the builder is returned.
      if (leftText != null) {
        leftText.release();
      }
      if (rightText != null) {
        rightText.release();
      }
    }
    return text;
  }
  
  /**
   * Rebuilds the formula source of this node by writing into a holder that starts with a new
   * string builder. Binary operators emit left, symbol and right with no spaces between them, for
   * example A1 and 2 with add give "A1+2"; each operand renders itself through wrapParentheses,
   * with the flag passed straight down. An operator outside the three cases leaves the builder
   * empty.
   */
  @Override
  public MutableString computeValue(boolean flag)
  {
    CellHolder holder = new CellHolder();
    holder.setCell(ArchiveCodec.newStringBuilder());
    switch (this.operation)
    {
    case _ot_add: 
    case _ot_subtract: 
    case _ot_multiply: 
    case _ot_divide: 
    case _ot_power: 
    case _ot_equal: 
    case _ot_not_equal: 
    case _ot_less_than: 
    case _ot_greater_than: 
    case _ot_greater_than_or_equal: 
    case _ot_less_than_or_equal: 
    case _ot_concatenate: 
    {
      // Both operands are rendered before anything is appended, and every piece is released after
      // it has been appended to the holder.
      MutableString leftText = this.leftOperand.wrapParentheses(flag);
      MutableString rightText = this.rightOperand.wrapParentheses(flag);
      ArchiveCodec.appendValue2(holder, leftText);
      MutableString symbol = symbolOf(this.operation);
      ArchiveCodec.appendValue2(holder, symbol);
      ArchiveCodec.appendValue2(holder, rightText);
      if (leftText != null) {
        leftText.release();
      }
      if (symbol != null) {
        symbol.release();
      }
      if (rightText != null) {
        rightText.release();
      }
      break;
    }
    // Negation writes the symbol ahead of the operand, for example "-A1".
    case _ot_negative: 
    {
      MutableString rightText = this.rightOperand.wrapParentheses(flag);
      MutableString symbol = symbolOf(this.operation);
      ArchiveCodec.appendValue2(holder, symbol);
      ArchiveCodec.appendValue2(holder, rightText);
      if (symbol != null) {
        symbol.release();
      }
      if (rightText != null) {
        rightText.release();
      }
      break;
    }
    case _ot_positive: 
    {
      // a unary plus in front of a numeric constant is not written out
      if (!(this.rightOperand instanceof NumericFormat))
      {
        MutableString symbol = symbolOf(this.operation);
        ArchiveCodec.appendValue2(holder, symbol);
        if (symbol != null) {
          symbol.release();
        }
      }
      // The operand is written in every case; with a NumericFormat operand such as 5 the output is
      // just "5", while a reference gives "+A1".
      MutableString rightText = this.rightOperand.wrapParentheses(flag);
      ArchiveCodec.appendValue2(holder, rightText);
      if (rightText != null) {
        rightText.release();
      }
      break;
    }
    default: 
      break;
    }
    // Hands back the cell built up in the holder, cast to the string type callers expect.
    return (MutableString)holder.takeCell();
  }
  
  /**
   * Predicts the result's cell type without computing the value. Both operand types are read up
   * front; resultType starts as the right operand's type, which unary plus keeps unless it is
   * empty.
   */
  @Override
  public ValueTypes.CellType detectType(EvalContext context, NodeList nodes)
  {
    ValueTypes.CellType invalidType = ValueTypes.CellType._ct_invalid;
    ErrorState errorState = new ErrorState();
    ValueTypes.CellType leftType = WorksheetFunctions.typeOfValue(this.leftOperand, context, nodes);
    ValueTypes.CellType resultType = WorksheetFunctions.typeOfValue(this.rightOperand, context, nodes);
    switch (this.operation)
    {
    case _ot_add: 
    case _ot_subtract: 
    case _ot_multiply: 
    case _ot_divide: 
    case _ot_power: 
    {
      // Arithmetic yields an error type unless evaluateBoolean, called with true, reports true for
      // both operands.
      boolean leftNumeric = WorksheetFunctions.evaluateBoolean(this.leftOperand, context, true, nodes, errorState);
      boolean rightNumeric = WorksheetFunctions.evaluateBoolean(this.rightOperand, context, true, nodes, errorState);
      if ((!leftNumeric) || (!rightNumeric))
      {
        resultType = ValueTypes.CellType._ct_error_value;
      }
      else
      {
        resultType = ValueTypes.CellType._ct_number;
        // Division by a right operand that reads as exactly 0.0 is predicted as an error, matching
        // the divide-by-zero check in computeError.
        if ((this.operation == FunctionEnums.OperatorType._ot_divide) && (WorksheetFunctions.doubleValueOf(this.rightOperand, context, nodes, errorState) == 0.0D)) {
          resultType = ValueTypes.CellType._ct_error_value;
        }
      }
      break;
    }
    case _ot_equal: 
    case _ot_not_equal: 
    case _ot_less_than: 
    case _ot_greater_than: 
    case _ot_greater_than_or_equal: 
    case _ot_less_than_or_equal: 
      // Comparisons pass on an error from either side and otherwise give a logical.
      if ((leftType == ValueTypes.CellType._ct_error_value) || (resultType == ValueTypes.CellType._ct_error_value)) {
        resultType = ValueTypes.CellType._ct_error_value;
      } else {
        resultType = ValueTypes.CellType._ct_logical;
      }
      break;
    case _ot_negative: 
      // Only the right operand matters for negation.
      if (!WorksheetFunctions.evaluateBoolean(this.rightOperand, context, true, nodes, errorState)) {
        resultType = ValueTypes.CellType._ct_error_value;
      } else {
        resultType = ValueTypes.CellType._ct_number;
      }
      break;
    case _ot_positive: 
      // An empty operand under unary plus is reported as a number, in line with positiveOf turning
      // empty into 0.
      if (resultType == ValueTypes.CellType._ct_empty) {
        resultType = ValueTypes.CellType._ct_number;
      }
      break;
    case _ot_concatenate: 
      // Concatenation yields text unless either side is an error.
      if ((leftType == ValueTypes.CellType._ct_error_value) || (resultType == ValueTypes.CellType._ct_error_value)) {
        resultType = ValueTypes.CellType._ct_error_value;
      } else {
        resultType = ValueTypes.CellType._ct_text;
      }
      break;
    default: 
      // Any other operation, including _ot_invalid, reports _ct_invalid.
      resultType = invalidType;
      break;
    }
    if (errorState != null) {
      errorState.release();
    }
    return resultType;
  }
  
  @Override
  public Expression newInstance()
  {
    // Deep copy through the copy constructor, with no owner.
    return new OperatorExpression(null, this);
  }
  
  /**
   * Negates a value. An ArrayOperand produces a new array of the same height and width, with each
   * cell negated by a recursive call. A single value yields a NumericFormat holding minus its
   * number or an ErrorValueCell: text becomes a number only when evaluateBoolean with false
   * accepts it, and otherwise gives _wse_invalid_value; logicals go through doubleValueOf; an
   * error keeps its own code. Empty and other types leave number at 0.0, so the result is -0.0.
   */
  public CopyableValue negate(EvalContext context, CopyableValue value, NodeList nodes)
  {
    ErrorState errorState = new ErrorState();
    CopyableValue result;
    if ((value instanceof ArrayOperand))
    {
      ArrayOperand array = (ArrayOperand)value;
      // rows is a list of row lists: each inner list gets one row's cells in column order, and the
      // whole list becomes the new ArrayOperand.
      NodeList rows = ArchiveCodec.getDefaultState();
      int height = array.getHeight(context);
      int width = array.getWidth(context);
      for (int row = 0; row < height; row++)
      {
        NodeList cells = ArchiveCodec.getDefaultState();
        for (int column = 0; column < width; column++) {
          ArchiveCodec.appendItem(cells, negate(context, (CopyableValue)array.getCellAt(column, row, context, errorState), nodes), false);
        }
        ArchiveCodec.appendItem(rows, (BaseValue)cells, false);
      }
      result = new ArrayOperand(null, rows, true);
    }
    else
    {
      ValueTypes.CellType valueType = WorksheetFunctions.typeOfValue(value, context, nodes);
      FunctionEnums.WseResult error = FunctionEnums.WseResult._wse_no_error;
      double number = 0.0D;
      switch (valueType)
      {
      case _ct_text: 
        // Only text that evaluateBoolean accepts is converted; other text yields
        // _wse_invalid_value.
        if (WorksheetFunctions.evaluateBoolean(value, context, false, nodes, errorState)) {
          number = WorksheetFunctions.doubleValueOf(value, context, nodes, errorState);
        } else {
          error = FunctionEnums.WseResult._wse_invalid_value;
        }
        break;
      case _ct_number: 
        number = value.getNumber(context, nodes, errorState);
        break;
      case _ct_logical: 
        number = WorksheetFunctions.doubleValueOf(value, context, nodes, errorState);
        break;
      case _ct_error_value: 
        error = value.getError(context, nodes);
        break;
      default: 
        break;
      }
      // A NumericFormat is built only when no error was found.
      if (error == FunctionEnums.WseResult._wse_no_error) {
        result = new NumericFormat(null, -number, false);
      } else {
        result = new ErrorValueCell(null, error);
      }
    }
    if (errorState != null) {
      errorState.release();
    }
    return result;
  }
  
  public CopyableValue add(EvalContext context, CopyableValue left, CopyableValue right, NodeList nodes)
  {
    // Addition with the broadcasting and error rules of applyArithmetic.
    return applyArithmetic(context, left, right, nodes, FunctionEnums.OperatorType._ot_add);
  }
  
  /**
   * Applies one arithmetic operator to two values and returns a new value. Two arrays are combined
   * cell by cell; an array and a single value apply the single value to every cell, keeping the
   * array's shape; two single values produce one NumericFormat or ErrorValueCell. Each cell's
   * result comes from a recursive call, so arrays nested in cells are handled the same way.
   */
  public CopyableValue applyArithmetic(EvalContext context, CopyableValue left, CopyableValue right, NodeList nodes, FunctionEnums.OperatorType operator)
  {
    ErrorState errorState = new ErrorState();
    CopyableValue result;
    if ((left instanceof ArrayOperand))
    {
      ArrayOperand leftArray = (ArrayOperand)left;
      NodeList rows = ArchiveCodec.getDefaultState();
      int leftHeight = leftArray.getHeight(context);
      int leftWidth = leftArray.getWidth(context);
      if ((right instanceof ArrayOperand))
      {
        ArrayOperand rightArray = (ArrayOperand)right;
        int rightHeight = rightArray.getHeight(context);
        int rightWidth = rightArray.getWidth(context);
        // A side whose size is 1 takes the other side's size; only when neither is 1 does
        // MathUtil.commonSize decide. Example: left 1x3 and right 2x1 give height 2 (left height
        // is 1) and width 3 (right width is 1).
        int height = leftHeight == 1 ? rightHeight : rightHeight == 1 ? leftHeight : MathUtil.commonSize(leftHeight, rightHeight);
        int width = leftWidth == 1 ? rightWidth : rightWidth == 1 ? leftWidth : MathUtil.commonSize(leftWidth, rightWidth);
        // single rows or columns are repeated to the common size
        for (int row = 0; row < height; row++)
        {
          NodeList cells = ArchiveCodec.getDefaultState();
          for (int column = 0; column < width; column++)
          {
            // The modulo indices repeat a size-1 side: in the 2x3 example, result cell row 1,
            // column 2 reads left at column 2, row 0 and right at column 0, row 1.
            CopyableValue leftCell = (CopyableValue)leftArray.getCellAt(column % leftWidth, row % leftHeight, context, errorState);
            CopyableValue rightCell = (CopyableValue)rightArray.getCellAt(column % rightWidth, row % rightHeight, context, errorState);
            ArchiveCodec.appendItem(cells, applyArithmetic(context, leftCell, rightCell, nodes, operator), false);
          }
          ArchiveCodec.appendItem(rows, (BaseValue)cells, false);
        }
      }
      else
      {
        for (int row = 0; row < leftHeight; row++)
        {
          NodeList cells = ArchiveCodec.getDefaultState();
          for (int column = 0; column < leftWidth; column++)
          {
            CopyableValue leftCell = (CopyableValue)leftArray.getCellAt(column, row, context, errorState);
            ArchiveCodec.appendItem(cells, applyArithmetic(context, leftCell, right, nodes, operator), false);
          }
          ArchiveCodec.appendItem(rows, (BaseValue)cells, false);
        }
      }
      // The array result holds a fresh cell for each position, built by the recursive calls.
      result = new ArrayOperand(null, rows, true);
    }
    else if ((right instanceof ArrayOperand))
    {
      ArrayOperand rightArray = (ArrayOperand)right;
      NodeList rows = ArchiveCodec.getDefaultState();
      int height = rightArray.getHeight(context);
      int width = rightArray.getWidth(context);
      for (int row = 0; row < height; row++)
      {
        NodeList cells = ArchiveCodec.getDefaultState();
        for (int column = 0; column < width; column++)
        {
          CopyableValue rightCell = (CopyableValue)rightArray.getCellAt(column, row, context, errorState);
          ArchiveCodec.appendItem(cells, applyArithmetic(context, left, rightCell, nodes, operator), false);
        }
        ArchiveCodec.appendItem(rows, (BaseValue)cells, false);
      }
      result = new ArrayOperand(null, rows, true);
    }
    else
    {
      // The left side is checked before the right, so when both are errors the left error is the
      // one returned, as a copy.
      ValueTypes.CellType leftType = WorksheetFunctions.typeOfValue(left, context, nodes);
      if (leftType == ValueTypes.CellType._ct_error_value) {
        result = (CopyableValue)(left == null ? null : left.copy());
      } else if ((leftType == ValueTypes.CellType._ct_text) && (!WorksheetFunctions.evaluateBoolean(left, context, false, nodes, errorState))) {
        result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
      }
      else
      {
        ValueTypes.CellType rightType = WorksheetFunctions.typeOfValue(right, context, nodes);
        if (rightType == ValueTypes.CellType._ct_error_value) {
          result = (CopyableValue)(right == null ? null : right.copy());
        } else if ((rightType == ValueTypes.CellType._ct_text) && (!WorksheetFunctions.evaluateBoolean(right, context, false, nodes, errorState))) {
          result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
        }
        else
        {
          // Empty cells and logicals reach this point and are turned into numbers by
          // doubleValueOf.
          double leftNumber = WorksheetFunctions.doubleValueOf(left, context, nodes, errorState);
          double rightNumber = WorksheetFunctions.doubleValueOf(right, context, nodes, errorState);
          FunctionEnums.WseResult error = FunctionEnums.WseResult._wse_no_error;
          double number = 0.0D;
          switch (operator)
          {
          case _ot_add: 
            number = leftNumber + rightNumber;
            break;
          case _ot_subtract: 
            number = leftNumber - rightNumber;
            break;
          case _ot_multiply: 
            number = leftNumber * rightNumber;
            break;
          case _ot_divide: 
            // An exact zero divisor gives _wse_div_by_zero instead of a double result.
            if (rightNumber != 0.0D) {
              number = leftNumber / rightNumber;
            } else {
              error = FunctionEnums.WseResult._wse_div_by_zero;
            }
            break;
          case _ot_power: 
            // Zero to the power zero gives _wse_invalid_number; every other pair, such as 0 and 5,
            // goes to MathUtil.pow.
            if ((leftNumber == 0.0D) && (rightNumber == 0.0D)) {
              error = FunctionEnums.WseResult._wse_invalid_number;
            } else {
              number = MathUtil.pow(leftNumber, rightNumber);
            }
            break;
          // Non-arithmetic operators leave number at 0.0 and produce a NumericFormat of 0.
          default: 
            break;
          }
          if (error == FunctionEnums.WseResult._wse_no_error) {
            result = new NumericFormat(null, number, false);
          } else {
            result = new ErrorValueCell(null, error);
          }
        }
      }
    }
    if (errorState != null) {
      errorState.release();
    }
    return result;
  }
  
  @Override
  public void collect(NodeList result, EvalContext context, NodeList nodes, ErrorState errorState)
  {
    if (this.leftOperand != null) {
      this.leftOperand.collect(result, context, nodes, errorState);
    }
    if ((this.rightOperand != null) && ((errorState == null) || (!errorState.hasError()))) {
      this.rightOperand.collect(result, context, nodes, errorState);
    }
  }
  
  @Override
  public void visit(CellBounds bounds)
  {
    if (this.leftOperand != null) {
      this.leftOperand.visit(bounds);
    }
    this.rightOperand.visit(bounds);
  }
  
  @Override
  public void attachSheet(SheetModel sheet)
  {
    switch (this.operation)
    {
    case _ot_add: 
    case _ot_subtract: 
    case _ot_multiply: 
    case _ot_divide: 
    case _ot_power: 
    case _ot_equal: 
    case _ot_not_equal: 
    case _ot_less_than: 
    case _ot_greater_than: 
    case _ot_greater_than_or_equal: 
    case _ot_less_than_or_equal: 
    case _ot_concatenate: 
      if (this.leftOperand != null) {
        this.leftOperand.attachSheet(sheet);
      }
      this.rightOperand.attachSheet(sheet);
      break;
    case _ot_negative: 
    case _ot_positive: 
      this.rightOperand.attachSheet(sheet);
      break;
    default: 
      break;
    }
  }
  
  /**
   * Replaces the operator and operands. An old operand is released only when the new one is a
   * different instance, so passing the current operand back keeps it alive; right must be non-null
   * because it is re-parented without a check, while left may be null.
   */
  public void setOperands(Expression left, FunctionEnums.OperatorType operator, Expression right)
  {
    if (this.leftOperand != left)
    {
      if (this.leftOperand != null)
      {
        this.leftOperand.release();
        this.leftOperand = null;
      }
      this.leftOperand = left;
      if (this.leftOperand != null) {
        this.leftOperand.setParent(this);
      }
    }
    this.operation = operator;
    if (this.rightOperand != right)
    {
      if (this.rightOperand != null)
      {
        this.rightOperand.release();
        this.rightOperand = null;
      }
      this.rightOperand = right;
      this.rightOperand.setParent(this);
    }
  }
  
  @Override
  public double computeNumber(EvalContext context, NodeList nodes, ErrorState errorState)
  {
    double leftNumber = WorksheetFunctions.doubleValueOf(this.leftOperand, context, nodes, errorState);
    double number = WorksheetFunctions.doubleValueOf(this.rightOperand, context, nodes, errorState);
    switch (this.operation)
    {
    case _ot_add: 
      number += leftNumber;
      break;
    case _ot_subtract: 
      number = leftNumber - number;
      break;
    case _ot_multiply: 
      number *= leftNumber;
      break;
    case _ot_divide: 
      number = leftNumber / number;
      break;
    case _ot_power: 
      number = MathUtil.pow(leftNumber, number);
      break;
    case _ot_negative: 
      number = -number;
      break;
    case _ot_positive: 
      break;
    default: 
      number = 0.0D;
      break;
    }
    return number;
  }
  
  @Override
  public int getIndex()
  {
    // Returns the constant 4 for every operator node, whatever the operation.
    return 4;
  }
  
  /**
   * Returns the error this operator would produce, defaulting to _wse_invalid_value when no
   * operand error and no zero divisor is found. For binary operators the left operand is checked
   * first, so its error wins over the right's, then the right, then a divisor that reads as
   * exactly 0.0; unary operators check only the right operand.
   */
  @Override
  public FunctionEnums.WseResult computeError(EvalContext context, NodeList nodes)
  {
    FunctionEnums.WseResult error = FunctionEnums.WseResult._wse_invalid_value;
    ErrorState errorState = new ErrorState();
    ValueTypes.CellType rightType = this.rightOperand.getType(context, nodes);
    switch (this.operation)
    {
    case _ot_add: 
    case _ot_subtract: 
    case _ot_multiply: 
    case _ot_divide: 
    case _ot_power: 
    case _ot_equal: 
    case _ot_not_equal: 
    case _ot_less_than: 
    case _ot_greater_than: 
    case _ot_greater_than_or_equal: 
    case _ot_less_than_or_equal: 
    case _ot_concatenate: 
      if (this.leftOperand.getType(context, nodes) == ValueTypes.CellType._ct_error_value) {
        error = this.leftOperand.getError(context, nodes);
      } else if (rightType == ValueTypes.CellType._ct_error_value) {
        error = this.rightOperand.getError(context, nodes);
      } else if ((this.operation == FunctionEnums.OperatorType._ot_divide) && (WorksheetFunctions.doubleValueOf(this.rightOperand, context, nodes, errorState) == 0.0D)) {
        error = FunctionEnums.WseResult._wse_div_by_zero;
      }
      break;
    case _ot_negative: 
    case _ot_positive: 
      if (rightType == ValueTypes.CellType._ct_error_value) {
        error = this.rightOperand.getError(context, nodes);
      }
      break;
    default: 
      break;
    }
    if (errorState != null) {
      errorState.release();
    }
    return error;
  }
  
  /**
   * Resolves both operands to values through resolveRefs and dispatches on the operator to the
   * matching helper. Each helper returns a newly built value or a copy, so the resolved operands
   * can be released afterwards without touching the result; an operator with no case returns null.
   */
  @Override
  public CopyableValue computeRefs(EvalContext context, NodeList nodes, FunctionContext scope)
  {
    CopyableValue result = null;
    CopyableValue left;
    if (this.leftOperand != null) {
      left = this.leftOperand.resolveRefs(context, nodes, scope);
    } else {
      left = null;
    }
    CopyableValue right;
    if (this.rightOperand != null) {
      right = this.rightOperand.resolveRefs(context, nodes, scope);
    } else {
      right = null;
    }
    switch (this.operation)
    {
    case _ot_add: 
      result = add(context, left, right, nodes);
      break;
    case _ot_subtract: 
      result = subtract(context, left, right, nodes);
      break;
    case _ot_multiply: 
      result = multiply(context, left, right, nodes);
      break;
    case _ot_divide: 
      result = divide(context, left, right, nodes);
      break;
    case _ot_power: 
      result = power(context, left, right, nodes);
      break;
    case _ot_equal: 
      result = equal(context, left, right, nodes);
      break;
    case _ot_not_equal: 
      result = notEqual(context, left, right, nodes);
      break;
    case _ot_less_than: 
      result = lessThan(context, left, right, nodes);
      break;
    case _ot_greater_than: 
      result = greaterThan(context, left, right, nodes);
      break;
    case _ot_greater_than_or_equal: 
      result = greaterThanOrEqual(context, left, right, nodes);
      break;
    case _ot_less_than_or_equal: 
      result = lessThanOrEqual(context, left, right, nodes);
      break;
    case _ot_negative: 
      // Unary operators use only the resolved right operand.
      result = negate(context, right, nodes);
      break;
    case _ot_positive: 
      result = positiveOf(context, right, nodes);
      break;
    case _ot_concatenate: 
      result = concatenate(context, left, right, nodes);
      break;
    default: 
      break;
    }
    if (left != null) {
      left.release();
    }
    if (right != null) {
      right.release();
    }
    return result;
  }
  
  /**
   * Unary plus on a value: an ArrayOperand gives a new array with the rule applied to each cell; a
   * single empty value becomes the number 0 and anything else is returned as a copy with its type
   * unchanged, so text "abc" stays text.
   */
  public CopyableValue positiveOf(EvalContext context, CopyableValue value, NodeList nodes)
  {
    CopyableValue result;
    if ((value instanceof ArrayOperand))
    {
      ArrayOperand array = (ArrayOperand)value;
      ErrorState errorState = new ErrorState();
      NodeList rows = ArchiveCodec.getDefaultState();
      int height = array.getHeight(context);
      int width = array.getWidth(context);
      for (int row = 0; row < height; row++)
      {
        NodeList cells = ArchiveCodec.getDefaultState();
        for (int column = 0; column < width; column++) {
          ArchiveCodec.appendItem(cells, positiveOf(context, (CopyableValue)array.getCellAt(column, row, context, errorState), nodes), false);
        }
        ArchiveCodec.appendItem(rows, (BaseValue)cells, false);
      }
      result = new ArrayOperand(null, rows, true);
      if (errorState != null) {
        errorState.release();
      }
    }
    else
    {
      result = WorksheetFunctions.typeOfValue(value, context, nodes) == ValueTypes.CellType._ct_empty ? new NumericFormat(null, 0.0D, false) : (CopyableValue)(value == null ? null : value.copy());
    }
    return result;
  }
  
  public CopyableValue subtract(EvalContext context, CopyableValue left, CopyableValue right, NodeList nodes)
  {
    // Subtraction with the broadcasting and error rules of applyArithmetic.
    return applyArithmetic(context, left, right, nodes, FunctionEnums.OperatorType._ot_subtract);
  }
  
  /**
   * Applies one comparison operator, broadcasting over arrays exactly as applyArithmetic does and
   * producing a BooleanFormat for each pair of single values. An error on the left, then on the
   * right, is returned as a copy; otherwise compareValues orders the pair and the sign is mapped
   * to the operator. Example: 3 against "a" gives -1 from compareValues, so less-than yields TRUE
   * and equal yields FALSE. A non-comparison operator yields FALSE.
   */
  public CopyableValue applyComparison(EvalContext context, CopyableValue left, CopyableValue right, NodeList nodes, FunctionEnums.OperatorType operator)
  {
    ErrorState errorState = new ErrorState();
    CopyableValue result;
    if ((left instanceof ArrayOperand))
    {
      ArrayOperand leftArray = (ArrayOperand)left;
      NodeList rows = ArchiveCodec.getDefaultState();
      int leftHeight = leftArray.getHeight(context);
      int leftWidth = leftArray.getWidth(context);
      if ((right instanceof ArrayOperand))
      {
        ArrayOperand rightArray = (ArrayOperand)right;
        int rightHeight = rightArray.getHeight(context);
        int rightWidth = rightArray.getWidth(context);
        int height = leftHeight == 1 ? rightHeight : rightHeight == 1 ? leftHeight : MathUtil.commonSize(leftHeight, rightHeight);
        int width = leftWidth == 1 ? rightWidth : rightWidth == 1 ? leftWidth : MathUtil.commonSize(leftWidth, rightWidth);
        for (int row = 0; row < height; row++)
        {
          NodeList cells = ArchiveCodec.getDefaultState();
          for (int column = 0; column < width; column++)
          {
            CopyableValue leftCell = (CopyableValue)leftArray.getCellAt(column % leftWidth, row % leftHeight, context, errorState);
            CopyableValue rightCell = (CopyableValue)rightArray.getCellAt(column % rightWidth, row % rightHeight, context, errorState);
            ArchiveCodec.appendItem(cells, applyComparison(context, leftCell, rightCell, nodes, operator), false);
          }
          ArchiveCodec.appendItem(rows, (BaseValue)cells, false);
        }
      }
      else
      {
        for (int row = 0; row < leftHeight; row++)
        {
          NodeList cells = ArchiveCodec.getDefaultState();
          for (int column = 0; column < leftWidth; column++)
          {
            CopyableValue leftCell = (CopyableValue)leftArray.getCellAt(column, row, context, errorState);
            ArchiveCodec.appendItem(cells, applyComparison(context, leftCell, right, nodes, operator), false);
          }
          ArchiveCodec.appendItem(rows, (BaseValue)cells, false);
        }
      }
      result = new ArrayOperand(null, rows, true);
    }
    else if ((right instanceof ArrayOperand))
    {
      ArrayOperand rightArray = (ArrayOperand)right;
      NodeList rows = ArchiveCodec.getDefaultState();
      int height = rightArray.getHeight(context);
      int width = rightArray.getWidth(context);
      for (int row = 0; row < height; row++)
      {
        NodeList cells = ArchiveCodec.getDefaultState();
        for (int column = 0; column < width; column++)
        {
          CopyableValue rightCell = (CopyableValue)rightArray.getCellAt(column, row, context, errorState);
          ArchiveCodec.appendItem(cells, applyComparison(context, left, rightCell, nodes, operator), false);
        }
        ArchiveCodec.appendItem(rows, (BaseValue)cells, false);
      }
      result = new ArrayOperand(null, rows, true);
    }
    else
    {
      ValueTypes.CellType leftType = WorksheetFunctions.typeOfValue(left, context, nodes);
      ValueTypes.CellType rightType = WorksheetFunctions.typeOfValue(right, context, nodes);
      if (leftType == ValueTypes.CellType._ct_error_value) {
        result = (CopyableValue)(left == null ? null : left.copy());
      } else if (rightType == ValueTypes.CellType._ct_error_value) {
        result = (CopyableValue)(right == null ? null : right.copy());
      }
      else
      {
        // The same context is passed for both sides, since both values were resolved in it.
        int comparison = compareValues(context, context, left, right, nodes);
        boolean bool = false;
        switch (operator)
        {
        case _ot_equal: 
          bool = comparison == 0;
          break;
        case _ot_not_equal: 
          bool = comparison != 0;
          break;
        case _ot_less_than: 
          bool = comparison < 0;
          break;
        case _ot_greater_than: 
          bool = comparison > 0;
          break;
        case _ot_greater_than_or_equal: 
          bool = comparison >= 0;
          break;
        case _ot_less_than_or_equal: 
          bool = comparison <= 0;
          break;
        default: 
          break;
        }
        result = new BooleanFormat(null, bool, false);
      }
    }
    if (errorState != null) {
      errorState.release();
    }
    return result;
  }
  
  /**
   * Chooses the display format of the result from the operands' formats. When both have one, the
   * decision depends on their data types and the operator; when only one has one, that format
   * survives only for some operators. Any operand format not returned is released, and the
   * returned one passes to the caller; null means no format is suggested.
   */
  @Override
  public FormatSpec getSheetRange(EvalContext context)
  {
    FormatSpec format = null;
    FormatSpec leftFormat;
    if (this.leftOperand != null) {
      leftFormat = this.leftOperand.getSheetRange(context);
    } else {
      leftFormat = null;
    }
    FormatSpec rightFormat;
    if (this.rightOperand != null) {
      rightFormat = this.rightOperand.getSheetRange(context);
    } else {
      rightFormat = null;
    }
    if ((leftFormat != null) || (rightFormat != null))
    {
      if ((leftFormat != null) && (rightFormat != null))
      {
        ValueTypes.DataType leftDataType = leftFormat.getDataType();
        ValueTypes.DataType rightDataType = rightFormat.getDataType();
        if (leftDataType == rightDataType)
        {
          // Same data type on both sides: add and subtract keep it unless both are dates, as when
          // two dates are subtracted; multiply and divide keep it only for scientific and
          // percentage; other operators give no format.
          switch (this.operation)
          {
          case _ot_add: 
          case _ot_subtract: 
            switch (leftDataType)
            {
            case _dt_date: 
              break;
            default: 
              format = leftFormat;
              break;
            }
            break;
          case _ot_multiply: 
          case _ot_divide: 
            switch (leftDataType)
            {
            case _dt_scientific: 
            case _dt_percentage: 
              format = leftFormat;
              break;
            default: 
              break;
            }
            break;
          default: 
            break;
          }
        }
        else if (matchesTypePair(leftDataType, rightDataType, ValueTypes.DataType._dt_date, ValueTypes.DataType._dt_time))
        {
          // A date combined with a time by add or subtract gets a new date format showing both
          // date and time; other operators give none.
          if ((this.operation == FunctionEnums.OperatorType._ot_add) || (this.operation == FunctionEnums.OperatorType._ot_subtract)) {
            format = FormatSpec.date(new MutableString("dd/mm/yy hh:mm"));
          }
        }
        else if (matchesTypePair(leftDataType, rightDataType, ValueTypes.DataType._dt_date, ValueTypes.DataType._dt_percentage))
        {
          // Date with percentage: add and subtract keep the left format, whichever type it is;
          // multiply and divide keep the date side's format; other operators give none.
          if ((this.operation != FunctionEnums.OperatorType._ot_add) && (this.operation != FunctionEnums.OperatorType._ot_subtract))
          {
            if ((this.operation == FunctionEnums.OperatorType._ot_multiply) || (this.operation == FunctionEnums.OperatorType._ot_divide))
            {
              if (ValueTypes.DataType._dt_date == leftDataType) {
                format = leftFormat;
              } else {
                format = rightFormat;
              }
            }
          }
          else {
            format = leftFormat;
          }
        }
        else if (matchesTypePair(leftDataType, rightDataType, ValueTypes.DataType._dt_time, ValueTypes.DataType._dt_percentage))
        {
          // Time with percentage follows the same rule as date with percentage, keeping the time
          // side's format for multiply and divide.
          if ((this.operation != FunctionEnums.OperatorType._ot_add) && (this.operation != FunctionEnums.OperatorType._ot_subtract))
          {
            if ((this.operation == FunctionEnums.OperatorType._ot_multiply) || (this.operation == FunctionEnums.OperatorType._ot_divide))
            {
              if (ValueTypes.DataType._dt_time == leftDataType) {
                format = leftFormat;
              } else {
                format = rightFormat;
              }
            }
          }
          else {
            format = leftFormat;
          }
        }
        else if ((leftDataType != ValueTypes.DataType._dt_number) && (rightDataType != ValueTypes.DataType._dt_number))
        {
          // Two different formats, neither a plain number: only add and subtract keep a format,
          // the left one.
          if ((this.operation == FunctionEnums.OperatorType._ot_add) || (this.operation == FunctionEnums.OperatorType._ot_subtract)) {
            format = leftFormat;
          }
        }
        else if (leftDataType == ValueTypes.DataType._dt_number) {
          format = rightFormat;
        } else {
          format = leftFormat;
        }
      }
      else
      {
        // Only one operand has a format: add and subtract keep it; multiply and divide keep only
        // currency, date, time and scientific, so a percentage alone multiplied gives none; every
        // other operator gives none.
        if (leftFormat != null) {
          format = leftFormat;
        } else {
          format = rightFormat;
        }
        switch (this.operation)
        {
        case _ot_add: 
        case _ot_subtract: 
          break;
        case _ot_multiply: 
        case _ot_divide: 
          switch (format.getDataType())
          {
          case _dt_currency: 
          case _dt_date: 
          case _dt_time: 
          case _dt_scientific: 
            break;
          default: 
            format = null;
            break;
          }
          break;
        default: 
          format = null;
          break;
        }
      }
    }
    // Each operand format is released unless it is the one being returned.
    if ((format != leftFormat) && (leftFormat != null)) {
      leftFormat.release();
    }
    if ((format != rightFormat) && (rightFormat != null)) {
      rightFormat.release();
    }
    return format;
  }
  
  public CopyableValue multiply(EvalContext context, CopyableValue left, CopyableValue right, NodeList nodes)
  {
    // Multiplication with the broadcasting and error rules of applyArithmetic.
    return applyArithmetic(context, left, right, nodes, FunctionEnums.OperatorType._ot_multiply);
  }
  
  /**
   * Computes the logical result straight from the operand expressions. Unary plus returns the
   * right operand's logical; every other operator first orders the operands into comparison,
   * starting at -1, and then tests it against the operator, with non-comparison operators giving
   * false. Any pairing with an error on either side orders as 0, so equal yields true there.
   */
  @Override
  public boolean computeLogical(EvalContext context, NodeList nodes, ErrorState errorState)
  {
    int comparison = -1;
    boolean bool = true;
    ValueTypes.CellType rightType = this.rightOperand.getType(context, nodes);
    if (this.operation == FunctionEnums.OperatorType._ot_positive) {
      bool = this.rightOperand.getLogical(context, nodes, errorState);
    } else {
      ValueTypes.CellType leftType = WorksheetFunctions.typeOfValue(this.leftOperand, context, nodes);
      switch (leftType)
      {
      // Text on the left: text against text uses compareStrings, text is greater than a number or
      // an empty cell, and against a logical it stays -1.
      case _ct_text: 
      {
        MutableString leftText = WorksheetFunctions.textValueOf(this.leftOperand, context, Constants.TriState._invalid_bool, nodes, errorState);
        switch (rightType)
        {
        case _ct_text: 
        {
          MutableString rightText = WorksheetFunctions.textValueOf(this.rightOperand, context, Constants.TriState._invalid_bool, nodes, errorState);
          comparison = ArchiveCodec.compareStrings(leftText, rightText);
          if (rightText != null) {
            rightText.release();
          }
          break;
        }
        case _ct_number: 
          comparison = 1;
          break;
        case _ct_logical: 
          break;
        case _ct_empty: 
          comparison = 1;
          break;
        case _ct_error_value: 
          comparison = 0;
          break;
        default: 
          comparison = 0;
          break;
        }
        if (leftText != null) {
          leftText.release();
        }
        break;
      }
      // Number on the left: against text or a logical it stays -1, and against an empty cell the
      // sign of the number decides, so -2 gives -1, 0 gives 0 and 5 gives 1.
      case _ct_number: 
      {
        double leftNumber = this.leftOperand.getNumber(context, nodes, errorState);
        switch (rightType)
        {
        case _ct_text: 
        case _ct_logical: 
          break;
        case _ct_number: 
        {
          double rightNumber = this.rightOperand.getNumber(context, nodes, errorState);
          if (leftNumber > rightNumber) {
            comparison = 1;
          } else if (!(leftNumber < rightNumber)) {
            comparison = 0;
          }
          break;
        }
        case _ct_empty: 
          if (!(leftNumber < 0.0D))
          {
            if (leftNumber > 0.0D) {
              comparison = 1;
            } else {
              comparison = 0;
            }
          }
          break;
        case _ct_error_value: 
          comparison = 0;
          break;
        default: 
          comparison = 0;
          break;
        }
        break;
      }
      // Logical on the left: greater than text and numbers; between two logicals equal gives 0,
      // TRUE against FALSE gives 1 and FALSE against TRUE keeps -1; against empty, FALSE gives 0
      // and TRUE gives 1.
      case _ct_logical: 
      {
        boolean leftLogical = this.leftOperand.getLogical(context, nodes, errorState);
        switch (rightType)
        {
        case _ct_text: 
          comparison = 1;
          break;
        case _ct_number: 
          comparison = 1;
          break;
        case _ct_logical: 
          if (leftLogical == this.rightOperand.getLogical(context, nodes, errorState)) {
            comparison = 0;
          } else if (leftLogical) {
            comparison = 1;
          }
          break;
        case _ct_empty: 
          if (!leftLogical) {
            comparison = 0;
          } else {
            comparison = 1;
          }
          break;
        case _ct_error_value: 
          comparison = 0;
          break;
        default: 
          comparison = 0;
          break;
        }
        break;
      }
      // Empty on the left: below any text, including empty text; against a number the sign is
      // reversed, so -3 gives 1, 0 gives 0 and 4 gives -1; equal to FALSE and below TRUE; equal to
      // another empty cell.
      case _ct_empty: 
        switch (rightType)
        {
        case _ct_text: 
          break;
        case _ct_number: 
        {
          double rightNumber = this.rightOperand.getNumber(context, nodes, errorState);
          if (rightNumber < 0.0D) {
            comparison = 1;
          } else if (!(rightNumber > 0.0D)) {
            comparison = 0;
          }
          break;
        }
        case _ct_logical: 
          if (!this.rightOperand.getLogical(context, nodes, errorState)) {
            comparison = 0;
          }
          break;
        case _ct_empty: 
          comparison = 0;
          break;
        case _ct_error_value: 
          comparison = 0;
          break;
        default: 
          comparison = 0;
          break;
        }
        break;
      case _ct_error_value: 
        comparison = 0;
        break;
      default: 
        comparison = 0;
        break;
      }
      // bool starts true and each operator clears it when the ordering fails its test, for example
      // comparison -1 under greater-than-or-equal gives false.
      switch (this.operation)
      {
      case _ot_equal: 
        if (comparison != 0) {
          bool = false;
        }
        break;
      case _ot_not_equal: 
        if (comparison == 0) {
          bool = false;
        }
        break;
      case _ot_less_than: 
        if (comparison >= 0) {
          bool = false;
        }
        break;
      case _ot_greater_than: 
        if (comparison <= 0) {
          bool = false;
        }
        break;
      case _ot_greater_than_or_equal: 
        if (comparison < 0) {
          bool = false;
        }
        break;
      case _ot_less_than_or_equal: 
        if (comparison > 0) {
          bool = false;
        }
        break;
      default: 
        bool = false;
        break;
      }
    }
    return bool;
  }
  
  public FunctionEnums.OperatorType getOperator()
  {
    return this.operation;
  }
  
  public CopyableValue divide(EvalContext context, CopyableValue left, CopyableValue right, NodeList nodes)
  {
    return applyArithmetic(context, left, right, nodes, FunctionEnums.OperatorType._ot_divide);
  }
  
  public Expression getLeftOperand()
  {
    return this.leftOperand;
  }
  
  /**
   * Evaluates this node once and returns a constant node of the resulting type: text, number,
   * logical or error, each with no owner. For an empty or any other type it returns null.
   */
  @Override
  public Expression resolveCopy(EvalContext context, NodeList nodes)
  {
    CopyableValue result = null;
    ErrorState errorState = new ErrorState();
    ValueTypes.CellType valueType = getType(context, nodes);
    switch (valueType)
    {
    case _ct_text: 
    {
      MutableString text = getTextValue(context, nodes, errorState);
      TextConstant constant = new TextConstant(null, text, false);
      // The text is released once the TextConstant has been built from it.
      if (text != null) {
        text.release();
      }
      result = constant;
      break;
    }
    case _ct_number: 
    {
      double number = getNumber(context, nodes, errorState);
      result = new NumericFormat(null, number, false);
      break;
    }
    case _ct_logical: 
    {
      boolean logical = getLogical(context, nodes, errorState);
      result = new BooleanFormat(null, logical, false);
      break;
    }
    case _ct_error_value: 
    {
      FunctionEnums.WseResult error = getError(context, nodes);
      result = new ErrorValueCell(null, error);
      break;
    }
    default: 
      break;
    }
    if (errorState != null) {
      errorState.release();
    }
    return result;
  }
  
  public CopyableValue power(EvalContext context, CopyableValue left, CopyableValue right, NodeList nodes)
  {
    // Power with the broadcasting and error rules of applyArithmetic, including the
    // zero-to-the-zero error.
    return applyArithmetic(context, left, right, nodes, FunctionEnums.OperatorType._ot_power);
  }
  
  public CopyableValue equal(EvalContext context, CopyableValue left, CopyableValue right, NodeList nodes)
  {
    // Each comparison wrapper passes its operator to applyComparison, which supplies the
    // broadcasting and error rules.
    return applyComparison(context, left, right, nodes, FunctionEnums.OperatorType._ot_equal);
  }
  
  public CopyableValue notEqual(EvalContext context, CopyableValue left, CopyableValue right, NodeList nodes)
  {
    return applyComparison(context, left, right, nodes, FunctionEnums.OperatorType._ot_not_equal);
  }
  
  public CopyableValue lessThan(EvalContext context, CopyableValue left, CopyableValue right, NodeList nodes)
  {
    return applyComparison(context, left, right, nodes, FunctionEnums.OperatorType._ot_less_than);
  }
  
  public CopyableValue lessThanOrEqual(EvalContext context, CopyableValue left, CopyableValue right, NodeList nodes)
  {
    return applyComparison(context, left, right, nodes, FunctionEnums.OperatorType._ot_less_than_or_equal);
  }
  
  public CopyableValue greaterThan(EvalContext context, CopyableValue left, CopyableValue right, NodeList nodes)
  {
    return applyComparison(context, left, right, nodes, FunctionEnums.OperatorType._ot_greater_than);
  }
  
  public CopyableValue greaterThanOrEqual(EvalContext context, CopyableValue left, CopyableValue right, NodeList nodes)
  {
    return applyComparison(context, left, right, nodes, FunctionEnums.OperatorType._ot_greater_than_or_equal);
  }
  
  /**
   * Replaces each present operand with whatever its own resolveFor returns and keeps this node as
   * the result.
   */
  @Override
  public Expression resolveFor(EvalContext context, NodeList nodes, ErrorState errorState)
  {
    if (this.leftOperand != null) {
      this.leftOperand = this.leftOperand.resolveFor(context, nodes, errorState);
    }
    if (this.rightOperand != null) {
      this.rightOperand = this.rightOperand.resolveFor(context, nodes, errorState);
    }
    return this;
  }
  
  /**
   * Joins the text of two values into a new TextConstant. An error on the left, then on the right,
   * is returned as a copy and wins over joining; both values are otherwise converted by
   * textValueOf and handled as single values, with no cell-by-cell branch.
   */
  public CopyableValue concatenate(EvalContext context, CopyableValue left, CopyableValue right, NodeList nodes)
  {
    CopyableValue result;
    ValueTypes.CellType leftType = WorksheetFunctions.typeOfValue(left, context, nodes);
    ValueTypes.CellType rightType = WorksheetFunctions.typeOfValue(right, context, nodes);
    if (leftType == ValueTypes.CellType._ct_error_value) {
      result = (CopyableValue)(left != null ? left.copy() : null);
    } else if (rightType == ValueTypes.CellType._ct_error_value) {
      result = (CopyableValue)(right != null ? right.copy() : null);
    } else {
      ErrorState errorState = new ErrorState();
      MutableString leftText = WorksheetFunctions.textValueOf(left, context, Constants.TriState._invalid_bool, nodes, errorState);
      MutableString rightText = WorksheetFunctions.textValueOf(right, context, Constants.TriState._invalid_bool, nodes, errorState);
      // As in evaluateBase, an empty builder stands in when makeKeyOrNull gives null, so the right
      // text is still appended.
      TextBuilder builder = ArchiveCodec.makeKeyOrNull(leftText, true);
      if (builder == null) {
        builder = new TextBuilder();
      }
      ArchiveCodec.appendIfNotNull(builder, rightText);
      TextConstant constant = new TextConstant(null, builder, false);
      // builder is non-null at this point; it is released once the TextConstant has been built
      // from it.
      if (builder != null) {
        builder.release();
      }
      if (leftText != null) {
        leftText.release();
      }
      if (rightText != null) {
        rightText.release();
      }
      if (errorState != null) {
        errorState.release();
      }
      result = constant;
    }
    return result;
  }
  
  @Override
  public void dispose()
  {
    // Each operand is released and then nulled, so a second dispose call finds nothing left to
    // release.
    if (this.leftOperand != null)
    {
      this.leftOperand.release();
      this.leftOperand = null;
    }
    if (this.rightOperand != null)
    {
      this.rightOperand.release();
      this.rightOperand = null;
    }
  }
  
  @Override
  public void clearCache()
  {
    // Clears this node's own cache first, then the left operand's when present, then the right's,
    // which must be non-null.
    super.clearCache();
    if (this.leftOperand != null) {
      this.leftOperand.clearCache();
    }
    this.rightOperand.clearCache();
  }
  
  public Expression getRightOperand()
  {
    return this.rightOperand;
  }
}
