package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * Formula tree node for a function call: a function of the catalog (FunctionBase) and its argument
 * expressions, in order. The call is evaluated once, by the catalog function, into the value that
 * FunctionBase.evaluate leaves in its result; type, text, number, logical and error are read from
 * that value until clearCache. The formula text is NAME(arg1,arg2,...).
 */
public class FunctionExpression
  extends Expression
{
  public FunctionId function = null;
  public NodeList arguments = null;
  public Expression value = null;

  /**
   * Takes over the argument list (a null list gives a call without arguments); each argument is
   * parented to this node.
   */
  public FunctionExpression(BaseValue owner, FunctionId function, NodeList arguments)
  {
    super(owner);
    this.function = function;
    this.arguments = (arguments != null ? arguments : ArchiveCodec.getDefaultState());
    for (int i = 0, n = ArchiveCodec.countItems((ArrayValue)this.arguments); i < n; i++) {
      ((Expression)ArchiveCodec.itemAt2(this.arguments, i)).setParent(this);
    }
  }

  /**
   * Each argument goes through withParent(this), so it is parented to the new node. A null source
   * leaves a call of no function without arguments.
   */
  public FunctionExpression(BaseValue owner, FunctionExpression source)
  {
    super(owner, source);
    this.arguments = ArchiveCodec.getDefaultState();
    if (source != null)
    {
      this.function = source.function;
      for (int i = 0, n = ArchiveCodec.countItems((ArrayValue)source.arguments); i < n; i++) {
        ArchiveCodec.appendItem(this.arguments, ((Expression)ArchiveCodec.itemAt2(source.arguments, i)).withParent(this), false);
      }
    }
  }

  /**
   * The value of the call, evaluated on first use by the catalog function (a copy of it where the
   * function makes one). A function the catalog lacks gives #NAME?.
   */
  public Expression getValue(EvalContext context, NodeList nodes)
  {
    if (this.value == null)
    {
      FunctionBase definition = FunctionBase.forId(this.function);
      if (definition == null)
      {
        this.value = new ErrorValueCell(this, WseResult._wse_name);
      }
      else
      {
        FunctionBase call = definition.copy();
        if (call == null) {
          call = definition;
        }
        call.evaluate(context, this.arguments, nodes);
        this.value = call.result;
        call.result = null;
        if (call != definition) {
          call.release();
        }
        if (this.value == null) {
          this.value = new ErrorValueCell(this, WseResult._wse_invalid_value);
        }
        this.value.setParent(this);
      }
    }
    return this.value;
  }

  @Override
  public CellType detectType(EvalContext context, NodeList nodes)
  {
    return getValue(context, nodes).getType(context, nodes);
  }

  @Override
  public MutableString evaluateBase(EvalContext context, NodeList nodes, ErrorState errorState)
  {
    return getValue(context, nodes).getTextValue(context, nodes, errorState);
  }

  @Override
  public double computeNumber(EvalContext context, NodeList nodes, ErrorState errorState)
  {
    return getValue(context, nodes).getNumberValue(context, nodes, errorState);
  }

  @Override
  public boolean computeLogical(EvalContext context, NodeList nodes, ErrorState errorState)
  {
    return getValue(context, nodes).getLogicalValue(context, nodes, errorState);
  }

  @Override
  public WseResult computeError(EvalContext context, NodeList nodes)
  {
    return getValue(context, nodes).getError(context, nodes);
  }

  @Override
  public CopyableValue computeRefs(EvalContext context, NodeList nodes, FunctionContext scope)
  {
    return getValue(context, nodes).resolveRefs(context, nodes, scope);
  }

  @Override
  public boolean isVolatile()
  {
    FunctionBase definition = FunctionBase.forId(this.function);
    return (definition != null) ? definition.isVolatile() : false;
  }

  /**
   * Writes the formula source: the function's name, then the arguments, each through
   * wrapParentheses with flag, separated by ',' and in parentheses.
   */
  @Override
  public MutableString computeValue(boolean flag)
  {
    MutableString name = WorksheetFunctions.formatFunctionResult(this.function, false);
    TextBuilder builder = ArchiveCodec.makeKeyOrNull(name, false);
    if (builder == null) {
      builder = new TextBuilder();
    }
    ArchiveCodec.appendChar(builder, '(');
    for (int i = 0, n = ArchiveCodec.countItems((ArrayValue)this.arguments); i < n; i++)
    {
      if (i > 0) {
        ArchiveCodec.appendChar(builder, ',');
      }
      MutableString argText = ((Expression)ArchiveCodec.itemAt2(this.arguments, i)).wrapParentheses(flag);
      ArchiveCodec.appendIfNotNull(builder, argText);
      if (argText != null) {
        argText.release();
      }
    }
    ArchiveCodec.appendChar(builder, ')');
    if (name != null) {
      name.release();
    }
    return builder;
  }

  @Override
  public Expression newInstance()
  {
    return new FunctionExpression(null, this);
  }

  @Override
  public void collect(NodeList result, EvalContext context, NodeList nodes, ErrorState errorState)
  {
    // Stops after the first argument that sets an error; a null errorState never stops it.
    for (int i = 0, n = ArchiveCodec.countItems((ArrayValue)this.arguments); i < n && ((errorState == null) || (!errorState.hasError())); i++) {
      ((Expression)ArchiveCodec.itemAt2(this.arguments, i)).collect(result, context, nodes, errorState);
    }
  }

  @Override
  public void visit(CellBounds bounds)
  {
    for (int i = 0, n = ArchiveCodec.countItems((ArrayValue)this.arguments); i < n; i++) {
      ((Expression)ArchiveCodec.itemAt2(this.arguments, i)).visit(bounds);
    }
  }

  @Override
  public void attachSheet(SheetModel sheet)
  {
    for (int i = 0, n = ArchiveCodec.countItems((ArrayValue)this.arguments); i < n; i++) {
      ((Expression)ArchiveCodec.itemAt2(this.arguments, i)).attachSheet(sheet);
    }
  }

  @Override
  public void clearCache()
  {
    super.clearCache();
    if (this.value != null)
    {
      this.value.release();
      this.value = null;
    }
    for (int i = 0, n = ArchiveCodec.countItems((ArrayValue)this.arguments); i < n; i++) {
      ((Expression)ArchiveCodec.itemAt2(this.arguments, i)).clearCache();
    }
  }

  /**
   * Fields are set to null after release, so calling dispose again does nothing.
   */
  @Override
  public void dispose()
  {
    super.dispose();
    if (this.value != null)
    {
      this.value.release();
      this.value = null;
    }
    if (this.arguments != null)
    {
      ArchiveCodec.releaseChildren(this.arguments);
      this.arguments.release();
      this.arguments = null;
    }
  }
}
