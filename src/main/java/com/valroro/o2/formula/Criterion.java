package com.valroro.o2.formula;

import com.valroro.o2.formula.CalcEnums.CriterionOperator;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.o2.formula.util.Flags;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * The Class Criterion.
 * 
 *  A class representing a single criterion: an operator together with
 *  a text pattern or a concrete value to compare against.
 */
public class Criterion extends BaseValue
{

  /**
   * A text criterion keeps its operand in pattern; a concrete one keeps it in number or errorCode.
   * valueType decides which of these evaluate reads.
   */
  public CriterionOperator operator = CriterionOperator._cct_invalid;
  public MutableString pattern = null;

  // Following members are added to make an object representing a 
  // concrete value.
  public CellType valueType = CellType._ct_error_value;
  public WseResult errorCode = WseResult._wse_no_error;
  public double number = 0;
  /**
   * Built lazily by compilePattern and kept until dispose; null means the pattern has not been
   * compiled yet.
   */
  public NodeList compiledPattern = null;


  /**
   * The criterion releases pattern in dispose, so it owns whatever copyOrDefault returns here.
   */
  public Criterion( CriterionOperator operator, MutableString pattern)
  {
    // Constructor creating a text pattern object;
    this.operator = operator;
    this.pattern = ArchiveCodec.copyOrDefault( pattern, false, Flags.BoolState._invalid_bool);
    this.valueType = CellType._ct_text;
    this.number = 0.0;
    this.errorCode = WseResult._wse_no_error;
    this.compiledPattern = null;
  }


  /**
   * number is the right-hand side of numeric comparisons; for logical criteria any non-zero value
   * stands for TRUE.
   */
  public Criterion( CriterionOperator operator, CellType valueType, double number)
  {
    // Constructor creating concrete object;
    this.operator = operator;
    this.pattern = null;
    this.valueType = valueType;
    this.number = number;
    this.errorCode = WseResult._wse_no_error;
    this.compiledPattern = null;
  }


  /**
   * dummy is never read. This form sets errorCode and leaves number at 0.
   */
  public Criterion( CriterionOperator operator, CellType valueType, WseResult valueError,
      boolean dummy)
  {
    // Constructor creating concrete object;
    this.operator = operator;
    this.pattern = null;
    this.valueType = valueType;
    this.number = 0.0;
    this.errorCode = valueError;
    this.compiledPattern = null;
  }


  @Override
  public void dispose()
  {
    if( pattern != null)
    {
      pattern.release();
      pattern = null;
    }
    // The items are released first, then the list that held them.
    ArchiveCodec.releaseChildren( compiledPattern);
    if( compiledPattern != null)
    {
      compiledPattern.release();
      compiledPattern = null;
    }
  }


  /**
   *  Splits the upper-cased pattern into literal strings and wildcards.
   *  '*' is stored as a null item, '?' as an empty string, and '~'
   *  escapes the following character.
   */
  public void compilePattern()
  {
    // Compiles only once. compiledPattern is assigned before the length check, so an empty pattern
    // leaves an empty list and is not compiled again.
    if( compiledPattern == null)
    {
      compiledPattern = ArchiveCodec.getDefaultState();;
      int len = ArchiveCodec.lengthOf2( pattern);
      // Upper-casing here and in matchesPattern makes wildcard matching case-insensitive.
      MutableString upcasePattern = pattern.uppercased();
      if( len > 0)
      {
        boolean escape = false;
        TextBuilder s = null;
        // Example: "a*b?~*" compiles to ["A", null, "B", "", "*"]. A literal run is never empty,
        // so an empty item always means '?'. A '~' as the last character is dropped, because the
        // loop ends with escape still set.
        for( int i = 0; i < len; i++)
        {
          boolean append = true;
          char ch = ArchiveCodec.charAt2( upcasePattern, i);
          if( escape)
          {
            // This character is following escape character;
            append = true;
            escape = false;
          }
          else if( ch == '~')
          {
            append = false;
            escape = true;
          }
          else if( ch == '*')
          {
            // append current string to compiled pattern;
            if( s != null)
            {
              ArchiveCodec.appendItem( compiledPattern, s, false);
              // clear s
              s = null;
            }
            // Add new wildcard;
            ArchiveCodec.appendItem( compiledPattern, (BaseValue)null, false);
            append = false;
          }
          else if( ch == '?')
          {
            // append current string to compiled pattern;
            if( s != null)
            {
              ArchiveCodec.appendItem( compiledPattern, s, false);
              // clear s
              s = null;
            }
            // Add new wildcard;
            ArchiveCodec.appendItem( compiledPattern, new MutableString(), false);
            append = false;
          }
          if( append)
          {
            // Append this character to current string;
            if( s == null)
            {
              s = ArchiveCodec.newStringBuilder();
            }
            ArchiveCodec.appendChar( s, ch);
          }
        }
        // Append the last string to compiledPattern;
        if( s != null)
        {
          ArchiveCodec.appendItem( compiledPattern, s, false);
        }
      }
    }
  }


  /**
   * Matches s from offset against the items left in list, taking them off the front.
   * mustMatchAtOffset is true at the start and after a literal, and false after a '*', which lets
   * the next literal be found further on.
   */
  public boolean matchWildcard( NodeList list, MutableString s, int offset, boolean mustMatchAtOffset)
  {
    boolean result = false;
    // Take the next item of the compiled pattern;
    MutableString item = (MutableString)ArchiveCodec.pop( list, false);
    if( item == null)
    {
      if( ArchiveCodec.isEmptyElements( list))
      {
        // End of compiledPattern;
        result = true;
      }
      else
      {
        // '*' wildcard: the next item may match anywhere after offset;
        result = matchWildcard( list, s, offset, false);
      }
    }
    else
    {
      int wildCardLen = ArchiveCodec.lengthOf2( item);
      int count = ArchiveCodec.lengthOf2( s);
      // An item of length 0 is a '?' wildcard and needs one character at offset. As the last item,
      // that character must also be the last of the text, unless a '*' came before it.
      if( wildCardLen == 0)
      {
        if( offset < count)
        {
          // '?' wildcard matches a single character;
          if( ! ArchiveCodec.isEmptyElements( list))
          {
            result = matchWildcard( list, s, offset+1, mustMatchAtOffset);
          }
          else if( offset+1 == count || !mustMatchAtOffset)
          {
            // Last item: the match must end at the end of the text.
            result = true;
          }
        }
      }
      else
      {
        int pos;
        // After a '*', retries with offset moved one character on, until the rest of the pattern
        // matches or the literal no longer occurs.
        do
        {
          pos = ArchiveCodec.findTextPosition( s, item, offset);
          if( pos != -1)
          {
            if( mustMatchAtOffset && pos != offset)
            {
              // The item must match exactly at offset;
              break;
            }
            if( !ArchiveCodec.isEmptyElements( list))
            {
              // The rest is matched on a copy, so that a later position can be tried with it;
              NodeList rest = ArchiveCodec.getDefaultState();
              ArchiveCodec.appendAll( rest, list, false);
              result = matchWildcard( rest, s, pos + wildCardLen, true);
              rest.release();
            }
            else if( pos + wildCardLen == count)
            {
              // Last item: the match must end at the end of the text.
              result = true;
            }
            // Search from next position;
            offset++;
          }
        } while( !result && pos != -1 && !mustMatchAtOffset);
      }
    }
    
    return result;
  }
  

  /**
   * A pattern with no characters compiles to an empty list, so the else branch compares pattern
   * with string directly.
   */
  public boolean matchesPattern( MutableString string)
  {
    boolean result = true;
    compilePattern();
    if ( !ArchiveCodec.isEmptyElements( compiledPattern))
    {
      MutableString s = string.uppercased();
      // Matching consumes the list, so work on a copy;
      NodeList compiledPatternCopy = ArchiveCodec.getDefaultState();
      ArchiveCodec.appendAll( compiledPatternCopy, compiledPattern, false);
      result = matchWildcard( compiledPatternCopy, s, 0, true);
      if( compiledPatternCopy != null)
      {
        compiledPatternCopy.release();
      }
    }
    else
    {
      // Compare two strings that has no wildcards;
      result = (ArchiveCodec.compareValues( pattern, string) == 0);
    }
    return result;
  }


  /**
   *  Evaluates the criterion for a specific expression.
   * 
   * @param context
   * @param e
   * @param stack
   * 
   * @return true if the criterion is satisfied by the expression, false otherwise.
   */
  public boolean evaluate( EvalContext context, Expression e, NodeList stack)
  {
    boolean result = false;
    // Dispatch is by the criterion's own value type. _ct_empty is handled as text, and any other
    // type never matches.
    switch( valueType)
    {
      case _ct_text:
      case _ct_empty:
      {
        result = evaluateText( context, e, stack);
        break;
      }
      case _ct_number:
      {
        result = evaluateNumber( context, e, stack);
        break;
      }
      case _ct_logical:
      {
        result = evaluateLogical( context, e, stack);
        break;
      }
      case _ct_error_value:
      {
        result = evaluateError( context, e, stack);
        break;
      }
      default:
      {
        break;
      }
    }
    return result;
  }


  /**
   * 
   * Incomming operators:  _cct_text_match, _cct_no_text_match,
   * _cct_less_than, _cct_greater_than, _cct_less_or_equal,
   * _cct_greater_or_equal, _cct_equal, _cct_not_equal;
   * Set boolean result flag
   * 
   * @param context
   * @param expression
   * @param stack
   * 
   * @return true if text evaluates success, false otherwise. 
   */
  public boolean evaluateText( EvalContext context, Expression e, NodeList stack)
  {
    boolean result = false;
    ErrorState error = new ErrorState();
    // Only the two match operators use the pattern as text. Every other operator is handled below,
    // and only when the expression yields a number.
    if( (operator == CriterionOperator._cct_text_match) || (operator == CriterionOperator._cct_no_text_match))
    {
      // Evaluate through pattern matching algorithm;
      MutableString value = WorksheetFunctions.textValueOf( e, context, com.valroro.datetime.Constants.TriState._invalid_bool, stack, error);
      if( (operator != CriterionOperator._cct_text_match) && (operator != CriterionOperator._cct_no_text_match))
      {
        int cmp = ArchiveCodec.compareValues( pattern, value);
        switch( operator)
        {
          case _cct_less_than:
          {
            result = (cmp < 0);
            break;
          }
          case _cct_greater_than:
          {
            result = (cmp > 0);
            break;
          }
          case _cct_less_or_equal:
          {
            result = (cmp <= 0);
            break;
          }
          case _cct_greater_or_equal:
          {
            result = (cmp >= 0);
            break;
          }
          case _cct_equal:
          {
            result = (cmp == 0);
            break;
          }
          case _cct_not_equal:
          {
            result = (cmp != 0);
            break;
          }
          default:
          {
            break;
          }
        }
      }
      else if( ! ArchiveCodec.isEmptyString( value))
      {
        boolean match = matchesPattern( value);
        result = (operator == CriterionOperator._cct_no_text_match) ?! match : match;
      }
      else if ( ArchiveCodec.isEmptyString( pattern))
      {
        // Empty string match empty string;
        result = (operator == CriterionOperator._cct_text_match);
      }
      // An empty value with a non-empty pattern reaches here with result still false, for both
      // match operators.
      if( value != null)
      {
        value.release();
      }
    }
    else if( WorksheetFunctions.typeOfValue( e, context, stack) == CellType._ct_number)
    {
      // Overwrites number with the pattern's numeric value, which evaluateNumber then uses as its
      // right-hand side. Non-numeric expressions leave the result false.
      number = pattern.toDouble();
      result = evaluateNumber( context, e, stack);
    }
    if( error != null)
    {
      error.release();
    }
    return result;
  }


  /**
   *  Evaluates a number supplied by the Expression.
   *  Incomming operators: _cct_less_than, _cct_greater_than,
   *   _cct_less_or_equal, _cct_greater_or_equal, _cct_equal,
   *   _cct_not_equal.
   *  Set boolean result. Any other operator gives false.
   * 
   * @param context
   * @param e
   * @param stack
   * 
   * @return true if the number satisfies the criterion, false otherwise.
   */
  public boolean evaluateNumber( EvalContext context, Expression e, NodeList stack)
  {
    // Starts true, so an empty cell satisfies only _cct_not_equal.
    boolean result = true;
    ErrorState error = new ErrorState();
    CellType cellValueType = WorksheetFunctions.typeOfValue( e, context, stack);
    if( cellValueType == CellType._ct_empty)
    {
      if( operator != CriterionOperator._cct_not_equal)
      {
        result = false;
      }
    }
    else if( cellValueType == CellType._ct_number
        || (cellValueType == CellType._ct_text && operator == CriterionOperator._cct_equal && WorksheetFunctions.evaluateBoolean( e, context, true, stack, error)))
    {
      // The cell value is the left operand, so _cct_less_than means cell < criterion. Text gets
      // here only for _cct_equal, and only when evaluateBoolean accepts it.
      double lhs = WorksheetFunctions.doubleValueOf( e, context, stack, error);
      // A conversion error makes every operator fail, _cct_not_equal included.
      if( error == null || ! error.hasError())
      {
        double rhs = number;
        int ret = ArchiveCodec.compareNumbers( lhs, rhs);
        switch( operator)
        {
          case _cct_less_than:
          {
            result = (ret < 0);
            break;
          }
          case _cct_greater_than:
          {
            result = (ret > 0);
            break;
          }
          case _cct_less_or_equal:
          {
            result = (ret <= 0);
            break;
          }
          case _cct_greater_or_equal:
          {
            result = (ret >= 0);
            break;
          }
          // With a number as the criterion, the match operators fall back to plain equality.
          case _cct_equal:
          case _cct_text_match:
          {
            result = (ret == 0);
            break;
          }
          case _cct_not_equal:
          case _cct_no_text_match:
          {
            result = (ret != 0);
            break;
          }
          default:
          {
            result = false;
            break;
          }
        }
      }
      else
      {
        result = false;
      }
    }
    else
    {
      result = false;
    }

    if( error != null)
    {
      error.release();
    }
    return result;
  }


  /**
   *  Evaluates logical value supplied by the Expression.
   *  Incomming operators: _cct_equal, _cct_not_equal.
   * 
   * @param context
   * @param e
   * @param stack
   */
  public boolean evaluateLogical( EvalContext context, Expression e, NodeList stack)
  {
    boolean result = false;
    ErrorState error = new ErrorState();
    CellType cellValueType = WorksheetFunctions.typeOfValue( e, context, stack);
    // An empty cell matches only _cct_not_equal. Every type other than empty or logical gives
    // false.
    if( cellValueType == CellType._ct_empty && operator == CriterionOperator._cct_not_equal)
    {
      result = true;
    }
    if( cellValueType == CellType._ct_logical)
    {
      boolean lhs = (WorksheetFunctions.doubleValueOf( e, context, stack, error) != 0.0);
      // Any non-zero number counts as TRUE; for example, 1.0 and -2.0 both do.
      boolean rhs = ! ( number == 0.0);
      switch( operator)
      {
        case _cct_equal:
        {
          result = lhs == rhs;
          break;
        }
        case _cct_not_equal:
        {
          result = lhs != rhs;
          break;
        }
        default:
        {
          break;
        }
      }
    }

    if( error != null)
    {
      error.release();
    }
    return result;
  }


  /**
   *  Evaluates an error value supplied by the Expression.
   *  Incomming operators: _cct_equal, _cct_not_equal.
   * 
   * @param context
   * @param e
   * @param stack
   */
  public boolean evaluateError( EvalContext context, Expression e, NodeList stack)
  {
    boolean result = false;
    ErrorState error = new ErrorState();

    CellType cellValueType = WorksheetFunctions.typeOfValue( e, context, stack);
    // Empty cells are compared too, so they can satisfy _cct_not_equal when their error code
    // differs from errorCode.
    if( cellValueType == CellType._ct_error_value || cellValueType == CellType._ct_empty)
    {
      WseResult errorCode;
      if( e != null)
      {
        errorCode = e.getError( context, stack);
      }
      else
      {
        // Without an expression, the value counts as having no error.
        errorCode = WseResult._wse_no_error;
      }
      boolean equal = errorCode == this.errorCode;
      switch( operator)
      {
        case _cct_equal:
        {
          result = equal;
          break;
        }
        case _cct_not_equal:
        {
          result = ! equal;
          break;
        }
        default:
        {
          break;
        }
      }
    }

    if( error != null)
    {
      error.release();
    }
    return result;
  }
}
