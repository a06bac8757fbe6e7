package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.CellEnums.Options;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.Point2;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;

public  class ExactFunction extends FunctionBase
{
        /** 
         *  Initialize the EXACT worksheet function.
         */
        public ExactFunction()
        {
            super(FunctionGroup._fng_string, FunctionId._fn_exact, new MutableString("EXACT"), CellType._ct_logical, DataType._dt_general,
                            2, 2, new MutableString("The EXACT() function returns TRUE if the two text arguments are identical (case-sensitive)."));
            acceptsArrays = true;
        }

        /** 
         *  Create a new instance of this function.
         *
         *  @return		A new EXACT function
         */
        @Override
        public FunctionBase copy()  { return  new ExactFunction();  }

         /** 
         *  Create the evaluation state which is associated with the current
         *  function object.
         */
        @Override
        public ArgList createState(EvalContext context , ArrayValue values , int rowIndex )
        {
            return  new ExactEvalState( this ,values );
        }

        /**
        *  Determine the resulting type of the function: an error value if
        *  an argument is a range of more than one cell or has an error type.
        *
        *  @param	context				Evaluation context (sheet pos., etc.)
        *  @param	argArray			List of nodes as arguments
        *  @param	nodes				The formula node list
        *  @param	argFlags			Argument flags
        *  @param	errors				Formula errors
        *  @return	CellType indicating the resulting type of the function 
        */
        @Override
        public CellType evaluate(EvalContext context, ArrayValue argArray, NodeList nodes,
                                                Options argFlags, ErrorState errors)
        {
              // Starts from the declared logical result and switches to an error on the first bad
              // argument; break skips the rest.
              CellType cellType = resultType;
              Expression node;
              int x, count = ArchiveCodec.countItems(argArray);
              for ( x = 0; x < count; x++ )
              {
                  node = (Expression)ArchiveCodec.itemAt(argArray, x);
                  // A range is judged only by its cell count. A one-cell range passes even if that
                  // cell holds an error; the type check below applies only to non-range arguments.
                  if ( node instanceof RangeReference )
                  {
                     // A one-cell range such as A1:A1 (count 1) is accepted; A1:B2 (count 4) gives
                     // an error value.
                     if ( node.getCellCount( context ) > 1 )
                     {
                        cellType = CellType._ct_error_value;
                        break;
                     }
                  }
                  else
                  {
                        if ( WorksheetFunctions.typeOfValue(node,context,nodes)
                                                         == CellType._ct_error_value )
                        {
                        cellType = CellType._ct_error_value;
                        break;
                     }                  
                  }
              }
                  return  cellType;        
        }

        /**
        *  Calculate					- Store the text of the input args and compare them
        *
        *  @param	context				Evaluation context (sheet pos., etc.)
        *  @param	node				Input argument evaluate
        *  @param	destNode			Destination to hold the result (if not NULL)
        *  @param	argIndex			Argument index for the input node
        *  @param	argCount			Total number of arguments
        *  @param	argState			Arg State pointer for additional info
        *  @param	nodes				The formula node list
        *  @param	errors				Formula errors
        */
        @Override
        public void calculate(EvalContext context, Expression node, BoolHolder destNode,
                                        int argIndex, int argCount, ArgList argState,
                                        NodeList nodes, ErrorState errors)
        {
              ExactEvalState state = (ExactEvalState)argState;
              Expression tmpNode = null;
              FormulaCell3 rangeCell;
              // A range contributes only its top-left cell (0,0). If that cell has no entry,
              // tmpNode stays null and null is written as the value.
              if ( node instanceof RangeReference )
              {
                     rangeCell = ((RangeReference)node).getCellEntry(0,0,context,errors);
                     if ( rangeCell != null )
                        tmpNode =  rangeCell.getNode( nodes );
              }
              else if ( node instanceof ArrayOperand )
                     tmpNode =  ((ArrayOperand)node).resolve(context,errors);
              else
                     tmpNode =  node;

              // Argument 0 must be calculated before argument 1, because the comparison reads
              // firstArg. Any argIndex of 2 or more is ignored.
              if ( argIndex == 0 )
                 WorksheetFunctions.writeFormulaValue(context,state.firstArg,tmpNode,null,nodes,errors);
              else if ( argIndex == 1 )
              {
                 WorksheetFunctions.writeFormulaValue(context,state.secondArg,tmpNode,null,nodes,errors);
                  // The casts require the buffers from newStringBuilder to also be MutableString;
                  // otherwise this throws ClassCastException.
                  boolean flag =  ArchiveCodec.isEqualValue((MutableString)state.firstArg,(MutableString)state.secondArg);
                 // The comparison runs even without a destination; the result is just not stored.
                 if ( destNode != null )
                     destNode.set(flag);
              }                  
        }

        /**
        *  CheckErrors	- perform basic error checking for the derived function
        *
        *  @param	context				Evaluation context (sheet pos., etc.)
        *  @param	node				Input argument evaluate
        *  @param	errToReport			Reports the error code (if not NULL)
        *  @param	argIndex			Argument index for the input node
        *  @param	argCount			Total number of arguments
        *  @param	rowState			Arg State pointer for additional info
        *  @param	nodes				The formula node list
        *  @param	errors				Formula errors
        */
        @Override
        public void checkErrors(EvalContext context, Expression node, Point2 errToReport,
                                        int argIndex, int argCount, ArgList rowState,
                                        NodeList nodes, ErrorState errors)
        {
              // Mirrors the rules in evaluate. A multi-cell range reports an invalid value; a
              // one-cell range reports nothing.
              if ( node instanceof RangeReference )
              {
                  if ( node.getCellCount( context ) > 1 )
                  {
                     if ( errToReport != null )
                        errToReport.report( WseResult._wse_invalid_value );
                  }
              }
              else
              {
                  if ( node.getType( context , nodes ) == CellType._ct_error_value )
                  {
                     // The argument's own error code is passed on rather than a generic one.
                     WseResult errNumber = node.getError( context , nodes );
                     if ( errToReport != null )
                        errToReport.report( errNumber );
                  }
              }
        }
}
