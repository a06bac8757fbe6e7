/*
 * Implements PERMUT(a, b), the number of ordered selections of b items from a, which is a!/(a-b)!.
 * evaluateType predicts the result type by checking both arguments together. evaluateValue is
 * called per argument: wrapState 0 stores a in the CombinState made by createArgList, and
 * wrapState 1 computes the product. The call for the first argument must therefore come before the
 * call for the second on the same state. evaluateResult classifies each argument's error. In all
 * three methods, a range operand is reduced to its top-left cell and an array operand goes through
 * resolve before its value is read.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * 它主要用于计算组合数学中的排列数（即从n种元素中取出k个元素进行排列的数目，且顺序不同即视为不同的排列）
 */
public class PermutFunction extends FunctionBase {
    public PermutFunction() {
        super(FunctionEnums.FunctionGroup._fng_trignometry,
                FunctionEnums.FunctionId._fn_permut,
                new MutableString("PERMUT"),
                ValueTypes.CellType._ct_number,
                ValueTypes.DataType._dt_general,
                2, 2,
                new MutableString("The PERMUT() function " +
                        "returns the number of permutation of " +
                        "choosing the second argument from a " +
                        "population the size of the first argument."));

        // Array arguments are accepted; each evaluation path reduces them through
        // ArrayOperand.resolve.
        acceptsArrays = true;

        argMatch = FunctionEnums.ArgMatch._faes_use;
    }

    @Override
    public FunctionBase copy() {
        // The function itself holds no per-call state, since a is kept in CombinState, so a fresh
        // instance is a complete copy.
        return new PermutFunction();
    }

    @Override
    public ArgList createArgList(EvalContext formulaCtx, ArrayValue args, int idx) {
        // A new CombinState per evaluation carries the first argument from the wrapState 0 call to
        // the wrapState 1 call.
        return new CombinState(this, args);
    }

    /**
     * PERMUT(a, b) 函数计算的是从 a 个不同元素中取出 b 个元素的排列数量，即 A(a,b)
     *
     * @param formulaCtx 公式上下文
     * @param args       公式参数列表
     */
    @Override
    public ValueTypes.CellType evaluateType(EvalContext formulaCtx, ArrayValue args, NodeList nodeList, ValueTypes.Options typeCtx, ErrorState errorState) {
        ValueTypes.CellType result = ValueTypes.CellType._ct_empty;
        ValueTypes.CellType paramA = null;
        ValueTypes.CellType paramB = null;

        // resultType comes from FunctionBase and is the type returned when both arguments pass
        // every check.
        ValueTypes.CellType type = resultType;
        // Expression
        Expression paramNodeA = (Expression) ArchiveCodec.itemAt2(args, 0);
        Expression paramNodeB = (Expression) ArchiveCodec.itemAt2(args, 1);
        // 获取范围单元的第一个单元数据
        if (paramNodeA instanceof RangeReference) {
            FormulaCell3 cell = ((RangeReference) paramNodeA).getCellEntry(0, 0, formulaCtx, errorState);
            paramNodeA = (null != cell) ? cell.getNode(nodeList) : null;
        } else if (paramNodeA instanceof ArrayOperand) {
            paramNodeA = ((ArrayOperand) paramNodeA).resolve(formulaCtx, errorState);
        }
        if (paramNodeB instanceof RangeReference) {
            FormulaCell3 cell = ((RangeReference) paramNodeB).getCellEntry(0, 0, formulaCtx, errorState);
            paramNodeB = (null != cell) ? cell.getNode(nodeList) : null;
        } else if (paramNodeB instanceof ArrayOperand) {
            paramNodeB = ((ArrayOperand) paramNodeB).resolve(formulaCtx, errorState);
        }
        // 第0,1个参数类型
        paramA = (null != paramNodeA) ? paramNodeA.getType(formulaCtx, nodeList) : ValueTypes.CellType._ct_empty;
        paramB = (null != paramNodeB) ? paramNodeB.getType(formulaCtx, nodeList) : ValueTypes.CellType._ct_empty;

        // 公式结果
        if ((ValueTypes.CellType._ct_error_value == paramA)
                || (ValueTypes.CellType._ct_error_value == paramB)
        ) {
            // 出现了错误值
            result = ValueTypes.CellType._ct_error_value;
        } else {
            // 验证数据
            if (WorksheetFunctions.evaluateBoolean(paramNodeA, formulaCtx, true, nodeList, errorState)
                    && WorksheetFunctions.evaluateBoolean(paramNodeB, formulaCtx, true, nodeList, errorState)
            ) {
                // 计算参数
                int a = (int) WorksheetFunctions.doubleValueOf(paramNodeA, formulaCtx, nodeList, errorState);
                int b = (int) WorksheetFunctions.doubleValueOf(paramNodeB, formulaCtx, nodeList, errorState);
                // Requiring a >= b keeps a-b non-negative; PERMUT(3, 5) is an error, while
                // PERMUT(5, 0) is valid.
                if ((a < 0) || (b < 0) || (a < b)) {
                    // 至少有一个参数无效数字
                    result = ValueTypes.CellType._ct_error_value;
                } else {
                    // 期望的公式类型
                    result = type;
                }
            } else {
                // 出现了非法值
                result = ValueTypes.CellType._ct_error_value;
            }
        }

        return (result);
    }

    /**
     * 文档类型引擎具体单元 (operand)
     *
     * @param formulaCtx   上下文
     * @param operand      参数操作数节点
     * @param dst          输出结果值
     * @param wrapState    参数索引
     * @param matrixIndex  index从矩阵计算索引 / The index starts with matrix calculation index.
     * @param argList      参数列表
     * @param nodeList     节点列表
     * @param errorState   引擎运行状态
     */
    @Override
    public void evaluateValue(EvalContext formulaCtx, Expression operand, MutableDouble dst, int wrapState, int matrixIndex, ArgList argList, NodeList nodeList, ErrorState errorState) {
        // CombinState
        CombinState state = (CombinState) argList;
        // Expression Assign Temp
        Expression tempOperand = operand;
        // 获取范围单元的第一个单元数据
        if (operand instanceof RangeReference) {
            // The same top-left-cell reduction as evaluateType, applied to the single operand of
            // this call.
            FormulaCell3 cell = ((RangeReference) operand).getCellEntry(0, 0, formulaCtx, errorState);
            tempOperand = (null != cell) ? cell.getNode(nodeList) : null;
        } else if (operand instanceof ArrayOperand) {
            tempOperand = ((ArrayOperand) operand).resolve(formulaCtx, errorState);
        }

        // The wrapState 1 branch reads state.value, so it relies on the wrapState 0 call having
        // run on the same CombinState.
        if (0 == wrapState) {
            // A(a,b) 第一个参数 a
            state.value = (int) WorksheetFunctions.doubleValueOf(tempOperand, formulaCtx, nodeList, errorState);
        } else if (1 == wrapState) {
            // A(a,b) 第二个参数 b
            int b = (int) WorksheetFunctions.doubleValueOf(tempOperand, formulaCtx, nodeList, errorState);
            // The bounds are rechecked on the truncated values, and any violation is reported as
            // an invalid number instead of producing a result.
            if ((state.value < 0) || (b < 0) || (b > state.value)) {
                errorState.setInvalidNumber();
            } else {
                // This multiplies a-b+1 through a, which equals a!/(a-b)!. For a=5 and b=2, i runs
                // from 4 to 5, giving 20. For b=0 the loop does not run and the result is 1.
                double res = 1;
                for (int i = state.value - b + 1; i <= state.value; i++) {
                    // The product is a double, so large results do not wrap as an int would,
                    // although they lose exactness beyond 2^53.
                    res *= i;
                }
                // With a null dst, the product is computed but not stored.
                if (null != dst) {
                    dst.setValue(res);
                }
            }
        } else {
            // Any index other than 0 or 1 is reported as bad arguments, since the function takes
            // exactly two.
            errorState.setInvalidArgs();
        }
    }

    @Override
    public void evaluateResult(EvalContext formulaCtx, Expression operand, FunctionEnums.Point2 dst, int wrapState, int matrixIndex, ArgList argList, NodeList nodeList, ErrorState errorState) {
        // This only runs while dst still shows no error, so the first error recorded for the call
        // is kept.
        if (dst.getResult() == FunctionEnums.WseResult._wse_no_error) {
            // Expression Assign Temp
            Expression tempOperand = operand;
            // 获取范围单元的第一个单元数据
            if (operand instanceof RangeReference) {
                FormulaCell3 cell = ((RangeReference) operand).getCellEntry(0, 0, formulaCtx, errorState);
                tempOperand = (null != cell) ? cell.getNode(nodeList) : null;
            } else if (operand instanceof ArrayOperand) {
                tempOperand = ((ArrayOperand) operand).resolve(formulaCtx, errorState);
            }

            FunctionEnums.WseResult result = FunctionEnums.WseResult._wse_no_error;
            ValueTypes.CellType typeVal = ValueTypes.CellType._ct_empty;
            // A null operand, from an empty top-left cell, is typed _ct_empty and then goes
            // through the evaluateBoolean check.
            typeVal = tempOperand != null ? tempOperand.getType(formulaCtx, nodeList) : ValueTypes.CellType._ct_empty;
            // 计算错误
            if (ValueTypes.CellType._ct_error_value == typeVal) {
                // 分析错误
                result = tempOperand.getError(formulaCtx, nodeList);
            } else if (!WorksheetFunctions.evaluateBoolean(tempOperand, formulaCtx, true, nodeList, errorState)) {
                // 无效值
                result = FunctionEnums.WseResult._wse_invalid_value;
            } else if (1 == wrapState) {
                // 第一个参数a不用验证有效性
                result = FunctionEnums.WseResult._wse_invalid_number;
            }

            if (null != dst) {
                dst.setResult(result);
            }
        }
    }
}
