/*
 * Base node of an evaluated formula tree. Subclasses supply detectType, evaluateBase,
 * computeNumber, computeLogical, computeError and computeValue, and this class caches what they
 * return. getType caches the detected CellType, and the text, number, logical and error getters
 * each compute on first use and share one cached flag. getNumericValue, isTrue and evaluate derive
 * numeric, logical and text forms from those getters and keep them in their own fields. clearCache
 * resets all of this so the node can be evaluated again, and parent links lead up to a
 * FormulaCell3, whose sheet getSheet returns.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

// Evaluation node.
public class Expression extends BaseValue 
{
  /**
   * Every parent in the chain must be either a FormulaCell3 or an Expression, because
   * getRootEvaluator casts any other non-null parent to Expression.
   */
  public BaseValue parent;

  public boolean parenthesized;

  /**
   * _ct_invalid means detectType has not run yet.
   */
  public CellType type;

  /**
   * Text built by evaluate; callers always receive a duplicate, never this instance.
   */
  public MutableString result;

  public boolean evaluated;

  public double numericValue;

  /**
   * _invalid_bool means isTrue has not computed a result yet.
   */
  public TriState logicalState;

  /**
   * A single flag covers textValue, numberValue, logicalValue and errorCode. Once any of their
   * getters runs, the others return their stored field without calling their compute method.
   */
  public boolean cached;

  public MutableString textValue;

  public double numberValue;

  public boolean logicalValue;

  public WseResult errorCode;

  public Expression(BaseValue parent) 
  {
    super();
    this.parent = null;
    this.parenthesized = false;
    this.type = CellType._ct_invalid;
    this.result = null;
    this.evaluated = false;
    this.numericValue = 0.000000;
    this.logicalState = TriState._invalid_bool;
    this.cached = false;
    this.textValue = null;
    this.numberValue = 0.000000;
    this.logicalValue = false;
    this.errorCode = WseResult._wse_no_error;
    this.parent = parent;
    this.parenthesized = false;
    this.type = CellType._ct_invalid;
    this.result = null;
    this.evaluated = false;
    this.numericValue = 0.000000;
    this.logicalState = TriState._invalid_bool;
    this.cached = false;
    this.textValue = null;
    this.numberValue = 0.000000;
    this.logicalValue = false;
    this.errorCode = WseResult._wse_no_error;
  }

  /**
   * Copies the source's cached state and duplicates both strings so each node releases its own. A
   * null source gives the same state as the one-argument constructor.
   */
  public Expression(BaseValue parent, Expression source) 
  {
    super();
    this.parent = null;
    this.parenthesized = false;
    this.type = CellType._ct_invalid;
    this.result = null;
    this.evaluated = false;
    this.numericValue = 0.000000;
    this.logicalState = TriState._invalid_bool;
    this.cached = false;
    this.textValue = null;
    this.numberValue = 0.000000;
    this.logicalValue = false;
    this.errorCode = WseResult._wse_no_error;
    this.parent = parent;
    this.parenthesized = (source != null) ? source.parenthesized : false;
    this.type = (source != null) ? source.type : CellType._ct_invalid;
    this.result = (source != null) ? ((( MutableString )((source.result == null) ? null : source.result.duplicate()))) : null;
    this.evaluated = (source != null) ? source.evaluated : false;
    this.numericValue = (source != null) ? source.numericValue : 0.000000;
    this.logicalState = (source != null) ? source.logicalState : TriState._invalid_bool;
    this.cached = (source != null) ? source.cached : false;
    this.textValue = (source != null) ? ((( MutableString )((source.textValue == null) ? null : source.textValue.duplicate()))) : null;
    this.numberValue = (source != null) ? source.numberValue : 0.000000;
    this.logicalValue = (source != null) ? source.logicalValue : false;
    this.errorCode = (source != null) ? source.errorCode : WseResult._wse_no_error;
  }
  
  // Getters/Setters 
  public int getWidth(EvalContext context) 
  {
    return 1;
  }

  // Method to be overriden by subclasses
  public MutableString evaluateBase(EvalContext ctx, NodeList preserve, ErrorState err) 
  {
    return null;
  }
  
  /**
   * Builds the text once from the node's type and caches it in result. Later calls return a
   * duplicate of that first text even when format differs.
   */
  public MutableString evaluate(EvalContext ctx, TriState format, NodeList preserve, ErrorState err) 
  {
    boolean useSep = true;
    if( this.result == null ) 
    {
      CellType t = this.getType(ctx,preserve);
      // A type with no case here, such as _ct_invalid, leaves result null, so null is returned and
      // the next call tries again.
      switch(t) 
      {
        case _ct_empty:
        {
          this.result = ArchiveCodec.getScratchBuffer();
          break;
        }
        case _ct_text:
        {
          this.result = this.getTextValue(ctx,preserve,err);
          break;
        }
        case _ct_number:
        {
          double v = this.getNumberValue(ctx,preserve,err);
          TextBuilder builder = ArchiveCodec.newStringBuilder();
          // useSep is always true here, so _invalid_bool and _true format with a separator and
          // _false formats without one.
          ArchiveCodec.appendGeneralNumber(builder, v, (format == TriState._invalid_bool) || format == (TriState._true) ? useSep : false);
          this.result = builder;
          break;
        }
        case _ct_logical:
        {
          this.result = WorksheetFunctions.booleanText(this.getLogicalValue(ctx,preserve,err));
          break;
        }
        case _ct_error_value:
        {
          this.result = WorksheetFunctions.errorCodeText(this.getError(ctx,preserve));
          break;
        }
      }
    }
    // The caller gets its own duplicate to release.
    return ((( MutableString )((this.result == null) ? null : this.result.duplicate())));
  }

  // Method to be overriden by subclasses
  public MutableString computeValue(boolean format) 
  {
    return null;
  }

  // Method to be overriden by subclasses
  public CellType detectType(EvalContext ctx, NodeList preserve) 
  {
    return CellType._ct_invalid;
  }

  // Method to be overriden by subclasses
  public Expression newInstance()
  {
    return null;
  }

  // Return the cell at a row/column location in the item's range.
  // A single value only has the cell at the origin; any other location is an invalid reference.
  public Expression getCellAt(int row, int col, EvalContext context, ErrorState errorOut) 
  {
    Expression cell = this;

    if( row != 0 || col != 0 ) 
    { 
      if( errorOut != null ) 
      {
        errorOut.setInvalidRef();
      }
      cell = null;
    }
    return cell;
  }

  // Cell using a linear index spanning its range.
  public Expression getCellByIndex(int index, EvalContext context, ErrorState errorOut) 
  {
    // Cells are numbered down columns: row is index % h and column is index / h. With height 3,
    // index 7 gives row 1, column 2. The base height is 1, so any index above 0 becomes an invalid
    // reference; the height must not be zero.
    int h = this.getHeight(context);
    return getCellAt(index % h, index / h, context, errorOut);
  }

  // Creates a new instance with the given parent.
  public Expression withParent(BaseValue parent) 
  {
    // Relies on a subclass overriding newInstance, since the base version returns null.
    Expression result = newInstance();
    result.setParent(parent);
    return result;
  }

  // Get a copy of the typed cell at a row/column location.
  public CopyableValue getTypedCell(int row, int col, EvalContext context, NodeList preserve, ErrorState err) 
  {
    // The cell found must be a CopyableValue. A null cell from an invalid reference comes back as
    // null.
    CopyableValue result = (CopyableValue)this.getCellAt(row,col,context,err);
    return ((( CopyableValue )((result == null) ? null : result.duplicate())));
  }

  public CopyableValue resolveRefs(EvalContext context, NodeList preserve, FunctionContext scope) 
  {
    return computeRefs(context, preserve, scope);
  }

  // Method to be overriden by subclasses
  public void collect(NodeList refs, EvalContext context, NodeList preserve, ErrorState errorOut) 
  {
  }

  // Method to be overriden by subclasses
  public void visit(CellBounds bounds) 
  {
  }

  // Method to be overriden by subclasses
  public void attachSheet(SheetModel sheet) 
  {
  }

  // Whether the value can be read as a number.
  public boolean isPassing(EvalContext context, boolean allowDate, NodeList preserve, ErrorState errorOut) 
  {
    // Empty and numeric cells pass, and so do logicals unless the volatile check below applies.
    // Errors and any unlisted type fail.
    boolean result = true;
    CellType type = this.getType(context,preserve);
    switch(type) 
    {
      case _ct_empty:
      case _ct_number:
      {
        return result;
      }
      case _ct_text:
      {
        // With allowDate false, a volatile node fails for text and logical types; the base
        // isVolatile is false.
        if( !allowDate && this.isVolatile() ) 
        {
          break;
        }
        MutableString s = this.getTextValue(context,preserve,errorOut);

        MutableDouble n = new MutableDouble(0.000000);

        // Empty text passes even though it holds no number; other text passes only when
        // parseDoubleInto accepts it.
        result = ArchiveCodec.isEmpty(s) || WorksheetFunctions.parseDoubleInto(s,n);
        if( s != null ) 
        {
          // getTextValue hands back a duplicate, so it is released here.
          s.release();
        }
        return result;
      }
      case _ct_logical:
      {
        if( !allowDate && this.isVolatile() ) 
        {
          break;
        }
        return result;
      }
      case _ct_error_value:
      {
        return false;
      }
    }
    return false;
  }

  // Method to be overriden by subclasses
  public double computeNumber(EvalContext ctx, NodeList refs, ErrorState errorOut) 
  {
    return 0.000000;
  }

  public int getIndex() 
  {
    return -1;
  }

  public int getHeight(EvalContext context) 
  {
    return 1;
  }

  // Method to be overriden by subclasses
  public WseResult computeError(EvalContext ctx, NodeList preserve) 
  {
    return WseResult._wse_no_error;
  }

  // Method to be overriden by subclasses (this name or evaluateIntersection)
  public CopyableValue computeRefs(EvalContext ctx, NodeList preserve, FunctionContext scope) 
  {
    // The base evaluateIntersection returns null, so a subclass overrides either this method or
    // that one.
    return evaluateIntersection(ctx, preserve, scope);
  }

  public CopyableValue evaluateIntersection(EvalContext ctx, NodeList preserve, FunctionContext scope) 
  {
    return null;
  }

  public void setParent(BaseValue newParent) 
  {
    this.parent = newParent;
  }

  public void setParenthesized(boolean parenthesized) 
  {
    this.parenthesized = parenthesized;
  }

  // Wraps the computed value in parentheses when the expression is parenthesized.
  public MutableString wrapParentheses(boolean format) 
  {
    // When the node is not parenthesized, the computed text is returned unchanged. Otherwise a
    // builder is made from it, the characters 40 and 41 are added, and the computed text is
    // released because the builder is returned in its place.
    MutableString val = this.computeValue(format);
    MutableString result = val;
    if( this.parenthesized ) 
    {
      TextBuilder builder = ArchiveCodec.makeKeyOrNull(val,false);
      result = builder;
      if( result == null ) 
      {
        builder = new TextBuilder();
        result = builder;
      }
      ArchiveCodec.appendChar2(builder,(char)40);
      if( result == null ) 
      {
        builder = new TextBuilder();
        result = builder;
      }
      ArchiveCodec.appendChar(builder,(char)41);
      if( val != null ) 
      {
        val.release();
      }
     }
    return result;
  }

  public CellType getType(EvalContext context, NodeList preserve) 
  {
    if( this.type == CellType._ct_invalid ) 
    {
      this.type = this.detectType(context,preserve);
    }
    return this.type;
  }

  // Method to be overriden by subclasses
  public FormatSpec getSheetRange(EvalContext ctx) 
  {
    return null;
  }

  public boolean computeLogical(EvalContext ctx, NodeList preserve, ErrorState errorOut) 
  {
    return false;
  }

  public double getNumericValue(EvalContext context, NodeList preserve, ErrorState errorOut) 
  {
    // Text converts through parseDoubleInto, staying 0 when parsing fails. A number is taken as
    // is, a logical becomes 1 or 0, and any other type gives 0. The result is then cached by
    // evaluated.
    if( !this.evaluated ) 
    {
      this.numericValue = 0.000000;
      CellType type = this.getType(context,preserve);
      switch(type) 
      {
        case _ct_text:
        {
          MutableString s = this.getTextValue(context,preserve,errorOut);

          MutableDouble v = new MutableDouble(0.000000);

          if( WorksheetFunctions.parseDoubleInto(s,v) ) 
          {
            this.numericValue = v.value();
          }
          if( s != null ) 
          {
            s.release();
          }
          break;
        }
        case _ct_number:
        {
          this.numericValue = this.getNumberValue(context,preserve,errorOut);
          break;
        }
        case _ct_logical:
        {
          this.numericValue = this.getLogicalValue(context,preserve,errorOut) ? 1.000000 : 0.000000;
          break;
        }
      }
      this.evaluated = true;
    }
    return this.numericValue;
  }

  public int getCellCount(EvalContext context) 
  {
    // Width times height; the base values give 1 × 1 = 1.
    return this.getWidth(context) * (this.getHeight(context));
  }

  // Evaluated error value.
  public WseResult getError(EvalContext context, NodeList preserve) 
  {
    if( !this.cached ) 
    {
      this.errorCode = this.computeError(context,preserve);
      this.cached = true;
    }
    return this.errorCode;
  }

  /**
   * Returns a duplicate made by duplicate(), never this node itself.
   */
  public Expression resolveCopy(EvalContext context, NodeList preserve) 
  {
    Expression result = this;
    if( this == null ) 
    {
      result = null;
    }
    else 
    {
      result = ( Expression )duplicate();
    }
    return result;
  }

  public boolean isTrue(EvalContext context, NodeList preserve, ErrorState errorOut) 
  {
    // The state is set to _false before the switch, so error, empty and unlisted types settle on
    // false and are cached. A number is true unless it is exactly 0.0, so -0.5 is true. Text is
    // true only when parseBoolean accepts it with a true value.
    if( this.logicalState == (TriState._invalid_bool) ) 
    {
      this.logicalState = TriState._false;
      CellType type = this.getType(context,preserve);
      switch(type) 
      {
        case _ct_text:
        {
          MutableString s = this.getTextValue(context,preserve,errorOut);

          BoolHolder v = new BoolHolder(false);

          if( WorksheetFunctions.parseBoolean(s,v) ) 
          {
            this.logicalState = v.value() ? TriState._true : TriState._false;
          }
          if( s != null ) 
          {
            s.release();
          }
          break;
        }
        case _ct_number:
        {
          this.logicalState = (this.getNumberValue(context,preserve,errorOut) == 0.0) ? TriState._false : TriState._true;
          break;
        }
        case _ct_logical:
        {
          this.logicalState = (this.getLogicalValue(context,preserve,errorOut)) ? TriState._true : TriState._false;
          break;
        }
      }
    }
    return this.logicalState == TriState._true;
  }

  /**
   * The sheet's isReady result is passed as the adjust flag, and false is passed when there is no
   * sheet.
   */
  public DateTimeValue toCellValue(EvalContext context, NodeList preserve, ErrorState errorOut) 
  {
    SheetModel m = this.getSheet();
    boolean adjust1904 = (m != null) ? m.isReady() : false;
    double cellValue = this.getNumberValue(context,preserve,errorOut);
    return ArchiveCodec.toDate(cellValue,adjust1904);
  }

  /**
   * On a collection error, returns an ErrorValueCell wrapping that error. Otherwise each collected
   * item, which must be a FormulaCell3, is evaluated from last to first, and null is returned. The
   * list and the error state are released on both paths.
   */
  public CopyableValue buildDependent(EvalContext context, NodeList preserve) 
  {
    CopyableValue result = null;
    ErrorState errors = new ErrorState();
    ArrayValue dependents = this.collectRefs(context,preserve,errors);
    if( (errors != null) && errors.hasError() ) 
    {
      result = new ErrorValueCell(this,errors.getError());
    }
    else 
    {
      // Evaluate each collected dependent.
      for( int idx = ArchiveCodec.countItems(dependents) - 1; idx >= 0; --idx ) 
      {
        ( ( FormulaCell3 )(ArchiveCodec.itemAt2(dependents, idx)) ).getEvaluated(preserve,false);
      }
    }
    if( dependents != null ) 
    {
      dependents.release();
    }
    if( errors != null ) 
    {
      errors.release();
    }
    return result;
  }

  public boolean isVolatile() 
  {
    return false;
  }

  // Evaluated value returned as string.
  public MutableString getTextValue(EvalContext context, NodeList preserve, ErrorState errorOut) 
  {
    // evaluateBase runs at most once until clearCache. The caller owns the returned duplicate and
    // must release it.
    if( !this.cached ) 
    {
      this.textValue = this.evaluateBase(context,preserve,errorOut);
      this.cached = true;
    }
    return ((( MutableString )((this.textValue == null) ? null : this.textValue.duplicate())));
  }

  // Polymorphic copy with the same parent.
  public Expression copy() 
  {
    return withParent(this.parent);
  }

  public double getNumberValue(EvalContext context, NodeList preserve, ErrorState errorOut) 
  {
    if( !this.cached ) 
    {
      this.numberValue = this.computeNumber(context,preserve,errorOut);
      this.cached = true;
    }
    return this.numberValue;
  }

  // Sheet of the root evaluator.
  public SheetModel getSheet() 
  {
    // Null when the parent chain reaches a null parent before any FormulaCell3.
    FormulaCell3 evaluator = this.getRootEvaluator();
    return (evaluator != null) ? evaluator.sheet : null;
  }

  public FormulaCell3 getRootEvaluator() 
  {
    // Walks up through Expression parents recursively until a FormulaCell3 is found.
    FormulaCell3 result = null;

    if( this.parent instanceof FormulaCell3 )
    {
      result = (FormulaCell3)this.parent;
    }
    else if( this.parent != null)
    {
      result = (((Expression)this.parent)).getRootEvaluator();
    }
    return result;
  }

  public boolean getLogicalValue(EvalContext context, NodeList preserve, ErrorState errorOut) 
  {
    if( !this.cached ) 
    {
      this.logicalValue = this.computeLogical(context,preserve,errorOut);
      this.cached = true;
    }
    return this.logicalValue;
  }

  public ArrayValue collectRefs(EvalContext context, NodeList preserve, ErrorState errorOut) 
  {
    // The base collect adds nothing. The caller owns the returned list and releases it, as
    // buildDependent does.
    NodeList refs = ArchiveCodec.getDefaultState();
    this.collect(refs,context,preserve,errorOut);
    return refs;
  }

  public BaseValue getParent() 
  {
    return this.parent;
  }

  public boolean isParenthesized() 
  {
    return this.parenthesized;
  }

  public boolean isNotFalse(EvalContext context, NodeList preserve, ErrorState errorOut) 
  {
    // Empty, numeric and logical values count as not false whatever their value, so logical false
    // still returns true. Text returns false when parseBoolean rejects it, and errors or unlisted
    // types return false.
    boolean result = true;
    CellType type = this.getType(context,preserve);
    switch(type) 
    {
      case _ct_empty:
      case _ct_number:
      case _ct_logical:
      {
        break;
      }
      case _ct_text:
      {
        MutableString s = this.getTextValue(context,preserve,errorOut);

        BoolHolder b = new BoolHolder(false);

        if( !WorksheetFunctions.parseBoolean(s,b) ) 
        {
          result = false;
        }
        if( s != null ) 
        {
          s.release();
        }
        break;
      }
      case _ct_error_value:
      {
        result = false;
        break;
      }
      default:
      {
        result = false;
        break;
      }
    }
    return result;
  }

  public Expression resolveFor(EvalContext context, NodeList preserve, ErrorState errorOut) 
  {
    return this;
  }

  // Names the callers use for the value getters above.
  public boolean getLogical(EvalContext context, NodeList preserve, ErrorState errorOut) 
  {
    return getLogicalValue(context, preserve, errorOut);
  }

  public double getNumber(EvalContext context, NodeList preserve, ErrorState errorOut) 
  {
    return getNumberValue(context, preserve, errorOut);
  }

  // The value as a number, text converted as getNumericValue does.
  public double evaluateNumber(EvalContext context, NodeList preserve, ErrorState errorOut) 
  {
    return getNumericValue(context, preserve, errorOut);
  }

  public MutableString evaluateText(EvalContext ctx, TriState format, NodeList preserve, ErrorState err) 
  {
    return evaluate(ctx, format, preserve, err);
  }

  // The formula text of this expression, in parentheses when it was written in them.
  public MutableString toFormula(boolean format) 
  {
    return wrapParentheses(format);
  }

  // The expression a reference stands for; anything else stands for itself. Overridden by
  // references.
  public Expression dereference(EvalContext context, NodeList preserve) 
  {
    return this;
  }

  public void applyBounds(CellBounds bounds) 
  {
    // Delegates to visit, which does nothing in the base class.
    visit(bounds);
  }

  @Override
  public void dispose() 
  {
    // Only the two held strings are released; the scalar caches are left for clearCache.
    if( this.result != null ) 
    {
      this.result.release();
      this.result = null;
    }
    if( this.textValue != null ) 
    {
      this.textValue.release();
      this.textValue = null;
    }
  }

  // Release values computed during cell evaluation.
  public void clearCache() 
  {
    // Resetting the type makes detectType run again. Clearing evaluated, logicalState and cached
    // makes every value getter recompute on its next call.
    this.type = CellType._ct_invalid;
    if( this.result != null ) 
    {
      this.result.release();
      this.result = null;
    }
    this.evaluated = false;
    this.numericValue = 0.000000;
    this.logicalState = TriState._invalid_bool;
    this.cached = false;
    if( this.textValue != null ) 
    {
      this.textValue.release();
      this.textValue = null;
    }
    this.numberValue = 0.000000;
    this.logicalValue = false;
    this.errorCode = WseResult._wse_no_error;
  }
}
