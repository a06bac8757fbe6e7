/*
 * Evaluates a name used in a formula by handing each request to the expression the name resolves
 * to. The first call to resolveTarget runs resolveReference once. resolveReference searches the
 * rules of the sheet's printer for an ObjectRange that matches the stored name and the sheet
 * index, caches it in definedName, and keeps its resolved expression in target, or a #NAME error
 * cell when nothing matches. The compute methods forward to that target, and evaluateBase,
 * computeNumber, computeLogical and computeError report a #NAME error when there is none. A target
 * that is itself a NameReference is followed recursively, and the stack guards that chain.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * This class extends the Expression class, and represents an unresolved
 * defined name reference in a calculation. 
 */
public class NameReference extends Expression
{

  public MutableString leftOperand = null;
  public MutableString rightOperand = null;
  public Expression target = null;
  public ObjectRange definedName = null;
  public boolean resolved = false;
  public BaseValue errorResult = null;


  /**
   * Construction from a name.
   * 
   * Arg:
   *  parent - A BaseValue object
   *  argRef - the name to look up
   *  argTarget - not in use
   */
  public NameReference( BaseValue parent, MutableString argRef, BaseValue argTarget)
  {
    super( parent);
    // Only a copy of the name text is kept, argTarget is ignored, and resolution waits until first
    // use.
    this.leftOperand = (( argRef == null) ? null : argRef.copy());
    this.rightOperand = null;
    this.target = null;
    this.definedName = null;
    this.resolved = false;
    this.errorResult = null;
  }


  public NameReference( BaseValue parent, NameReference from)
  {
    super( parent);
    this.leftOperand = null;
    this.rightOperand = null;
    this.target = null;
    this.definedName = null;
    this.resolved = false;
    this.errorResult = null;

    if( from != null)
    {
      // The name strings are copied, but target and definedName are shared with the source.
      // resolved carries over, so a copy of a resolved source never searches again. errorResult is
      // not taken over, so only the source's dispose releases it.
      this.leftOperand = (from.leftOperand == null ? null : from.leftOperand.copy());
      this.rightOperand = (from.rightOperand == null ? null : from.rightOperand.copy());
      this.target = from.target;
      this.definedName = from.definedName;
      this.resolved = from.resolved;
    }
  }


  @Override
  public MutableString evaluateBase( EvalContext context, NodeList stack, ErrorState error)
  {
    MutableString value = null;
    Expression target = resolveTarget( context, stack);
    if( target != null)
    {
      value = target.evaluateBase( context, stack, error);
    }
    else
    {
      error.setName();
    }
    return value;
  }


  @Override
  public MutableString computeValue( boolean argDisplay)
  {
    // Returns a copy of the name text, whatever argDisplay is and whether or not the name
    // resolves.
    return (leftOperand == null ? null : leftOperand.copy());
  }


  @Override
  public CellType getType( EvalContext context, NodeList stack)
  {
    // The type stays _ct_empty when the name has no target.
    CellType type = CellType._ct_empty;
    Expression target = resolveTarget( context, stack);
    if( target != null)
    {
      Expression rawTarget = target;
      type = rawTarget.getType( context, stack);
    }
    return type;
  }


  @Override
  public Expression newInstance()
  {
    return new NameReference( null, this);
  }


  @Override
  public void collect( NodeList dependencies, EvalContext context, NodeList stack, ErrorState error)
  {
    // Nothing to collect;
  }


  @Override
  public double computeNumber( EvalContext context, NodeList stack, ErrorState error)
  {
    double result = 0.0;
    Expression target = resolveTarget( context, stack);
    if( target != null)
    {
      Expression rawTarget = target;
      result = rawTarget.computeNumber( context, stack, error);
    }
    else
    {
      error.setName();
    }
    return result;
  }


  @Override
  public WseResult computeError( EvalContext context, NodeList stack)
  {
    WseResult result = WseResult._wse_no_error;
    Expression target = resolveTarget( context, stack);
    if( target != null)
    {
      Expression rawTarget = target;
      result = rawTarget.computeError( context, stack);
    }
    else
    {
      // No ErrorState is passed to this method, so a missing target is reported only through the
      // return value.
      result = WseResult._wse_name;
    }
    return result;
  }


  @Override
  public void dispose()
  {
    if( leftOperand != null)
    {
      leftOperand.release();
      leftOperand = null;
    }
    if( rightOperand != null)
    {
      rightOperand.release();
      rightOperand = null;
    }
    if( this.errorResult != null)
    {
      errorResult.release();
      errorResult = null;
    }
  }


  @Override
  public CopyableValue computeRefs( EvalContext context, NodeList stack, FunctionContext phase)
  {
    CopyableValue result = null;
    Expression target = resolveTarget( context, stack);
    if( target != null)
    {
      Expression rawTarget = target;
      result = rawTarget.resolveRefs( context, stack, phase);
    }
    return result;
  }


  @Override
  public boolean computeLogical( EvalContext context, NodeList stack, ErrorState error)
  {
    boolean result = false;
    Expression target = resolveTarget( context, stack);
    if( target != null)
    {
      Expression rawTarget = target;
      result = rawTarget.computeLogical( context, stack, error);
    }
    else
    {
      error.setName();
    }
    return result;
  }


  /**
   * If the named reference has not been resolved, it is resolved
   *  into either the defined name's expression or a #NAME error.
   *  
   *  Set resolved flag and target.
   */
  public void resolveReference( EvalContext context)
  {
    if( ! resolved)
    {
      // resolved is set before the lookup, so resolution runs once per instance, a failed lookup
      // is never retried, and later calls reuse the stored target.
      resolved = true;
      ObjectRange object = findDefinedName( context);
      if( object != null)
      {
        target = object.resolve( context);
      }
      else
      {
        target = new ErrorValueCell( null, WseResult._wse_name);
        // The error cell is also kept in errorResult so that dispose releases it.
        errorResult = target;
      }
    }
  }


  /**
   *  Find the matching defined name for the context's sheet.
   */
  public ObjectRange findDefinedName( EvalContext context)
  {
    // The search runs only while definedName is null, and once found the name is reused for every
    // later context.
    if( this.definedName == null)
    {
      SheetModel sheet = context.sheet;
      if( sheet != null)
      {
        SheetHandle printer = sheet.printer;
        if( printer != null)
        {
          // The sheet's position in its printer is passed to matches along with the name, and the
          // first rule that matches is taken.
          int sheetId = printer.indexOf( sheet);
          int count = ArchiveCodec.countItems( printer.rules);
          for( int i = 0; i < count; i++)
          {
            ObjectRange node = (ObjectRange) ArchiveCodec.itemAt2( printer.rules, i);
            if( node.matches( leftOperand, sheetId))
            {
              definedName = node;
              break;
            }
          }
        }
      }
    }
    return definedName;
  }


  public Expression resolveTarget( EvalContext context, NodeList stack)
  {
    Expression result = null;
    this.resolveReference( context);
    if( target != null)
    {
      if( target instanceof NameReference)
      {
        // Guard against circular name references;
        if( WorksheetFunctions.initIfMissing( stack, definedName))
        {
          // This line runs only when initIfMissing returned true for definedName, and it follows
          // the chain of names to its first non-name target.
          NameReference named = (NameReference) target;
          result = named.resolveTarget( context, stack);
          // Removes the entry that initIfMissing added, after the nested lookup returns.
          WorksheetFunctions.discardAssigned( stack, definedName);
        }
        else
        {
          // When initIfMissing returns false, a #NAME cell owned by this instance is created once
          // and returned for this call and for any later such call.
          if( errorResult == null)
          {
            errorResult = new ErrorValueCell( this, WseResult._wse_name);
          }
          result = (Expression) errorResult;
        }
      }
      else
      {
        // A target that is not a name, including the #NAME cell made by resolveReference, is
        // returned as it is.
        result = target;
      }
    }
    return result;
  }
}
