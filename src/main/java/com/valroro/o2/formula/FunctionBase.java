package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.ArgMatch;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.Point2;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.TextBuilder;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Base of the worksheet functions: name, group, result type and argument count, the catalog of
 * all functions, and the argument loop. A function either overrides evaluate(ctx, args, nodes)
 * and sets result itself, or supplies createArgs for its argument state and evaluateArg, which
 * is called once per argument with the running number r.
 */
public class FunctionBase extends BaseValue
{
	private static NodeList all = null;

	public FunctionGroup group;
	public FunctionId id;
	public MutableString name;
	public CellType returnType;
	public DataType returnDataType;
	public int minArgs;
	public int maxArgs;
	public MutableString description;
	public Expression result = null;
	public boolean isVolatile = false;
	public boolean specialHandling = false;
	public boolean arrayEnabled = false;
	public boolean flag = false;
	/** The function's id, the same as id. */
	public FunctionId functionId;
	/** The type of the last result; starts as the declared returnType. */
	public CellType resultType;
	/** How arguments are matched against references. */
	public ArgMatch argMatch = ArgMatch._faes_lookup_strict;
	public boolean rangeAware = false;
	public boolean acceptsArrays = false;
	/** The arguments are evaluated by the function itself, not before the call. */
	public boolean lazyArgs = false;
	/** The result changes at every recalculation. */
	public boolean volatileFlag = false;
	public boolean needsContext = false;
	/** The number format the result is shown in, set by functions such as the payment ones. */
	public FormatSpec format = null;
	/*
	 * Descriptor flags the functions set in their constructors; all start false.
	 */
	/** Empty cells in a range count as arguments (MAX, MIN). */
	public boolean allowEmpty = false;
	/** The result is text (UPPER). */
	public boolean textResult = false;
	/** Set by the text search functions (FIND). */
	public boolean lookupEnabled = false;
	/** An error argument is handled by the function instead of being returned (IFERROR). */
	public boolean errorSafe = false;
	/** Takes a variable number of arguments. */
	public boolean isVariadic = false;
	/** Blank cells are skipped while searching (MATCH). */
	public boolean skipsBlanks = false;
	/** Logical values are accepted as arguments (NOT). */
	public boolean acceptsLogical = false;
	/** The result may be cached between recalculations. */
	public boolean cacheable = false;
	/** The result may be an array. */
	public boolean returnsArray = false;
	/** Only single values are accepted, not ranges. */
	public boolean scalarOnly = false;
	/** The result is a reference (ADDRESS). */
	public boolean returnsReference = false;
	/** Some arguments may be left out. */
	public boolean hasOptionalArgs = false;
	/** The arguments are evaluated before the call. */
	public boolean evaluateArguments = false;
	/** Error arguments reach the function as values (ISERROR). */
	public boolean propagatesErrors = false;
	/** Array arguments are accepted. */
	public boolean allowsArrays = false;

	/**
	 * The number format for the result of a call with these arguments: a copy of format, or null
	 * when the function has none. The caller owns the result.
	 */
	public FormatSpec formatFor(ArrayValue args, EvalContext ctx)
	{
		return (format != null) ? new FormatSpec(format) : null;
	}

	public FunctionBase(FunctionGroup group, FunctionId id, MutableString name, CellType returnType, DataType returnDataType, int minArgs, int maxArgs, MutableString description)
	{
		super();
		this.group = group;
		this.id = id;
		this.name = name;
		this.returnType = returnType;
		this.returnDataType = returnDataType;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
		this.description = description;
		this.functionId = id;
		this.resultType = returnType;
	}

	/** Fills the catalog once; later calls do nothing. */
	public static void initialize()
	{
		if (all != null)
			return;
		all = ArchiveCodec.getDefaultState();
		register(new AccrintmFunction());
		register(new AddressFunction());
		register(new AndFunction());
		register(new AverageAFunction());
		register(new AverageFunction());
		register(new CharFunction());
		register(new ChooseFunction());
		register(new CleanFunction());
		register(new CodeFunction());
		register(new CombinFunction());
		register(new ConcatenateFunction());
		register(new CorrelFunction());
		register(new CountBlankFunction());
		register(new CountFunction());
		register(new CountIfFunction());
		register(new CountIfsFunction());
		register(new CountaFunction());
		register(new DateDifFunction());
		register(new DateFunction());
		register(new DateValueFunction());
		register(new DayFunction());
		register(new DegreesFunction());
		register(new EdateFunction());
		register(new EomonthFunction());
		register(new ErrorTypeFunction());
		register(new ExactFunction());
		register(new FalseFunction());
		register(new FindFunction());
		register(new FvFunction());
		register(new HourFunction());
		register(new IfErrorFunction());
		register(new IfFunction());
		register(new IndexFunction());
		register(new IntFunction());
		register(new IpmtFunction());
		register(new IsBlankFunction());
		register(new IsErrFunction());
		register(new IsErrorFunction());
		register(new LargeFunction());
		register(new LeftFunction());
		register(new LenFunction());
		register(new LowerFunction());
		register(new MatchFunction());
		register(new MatrixInverseFunction());
		register(new MatrixMultiplyFunction());
		register(new MaxAFunction());
		register(new MaxFunction());
		register(new MedianFunction());
		register(new MidFunction());
		register(new MinFunction());
		register(new MinaFunction());
		register(new MinuteFunction());
		register(new ModFunction());
		register(new ModeFunction());
		register(new MonthFunction());
		register(new MultipleRoundFunction());
		register(new NFunction());
		register(new NaFunction());
		register(new NormDistFunction());
		register(new NotFunction());
		register(new NowFunction());
		register(new NperFunction());
		register(new OffsetFunction());
		register(new OrFunction());
		register(new PermutFunction());
		register(new PiFunction());
		register(new PowerFunction());
		register(new PpmtFunction());
		register(new ProductFunction());
		register(new ProperFunction());
		register(new PvFunction());
		register(new RadiansFunction());
		register(new RandFunction());
		register(new RateFunction());
		register(new RightFunction());
		register(new RoundDownFunction());
		register(new RoundUpFunction());
		register(new SearchFunction());
		register(new SecondFunction());
		register(new SignFunction());
		register(new SmallFunction());
		register(new SumFunction());
		register(new SumIfFunction());
		register(new SumIfsFunction());
		register(new SumProductFunction());
		register(new TextFunction2());
		register(new TextFunction3());
		register(new TimeFunction());
		register(new TrimFunction());
		register(new TrueFunction2());
		register(new TruncFunction());
		register(new TypeFunction());
		register(new UpperFunction());
		register(new WeekNumFunction());
		register(new WeekdayFunction());
		register(new YearFunction());
		register(new BesselFunction(FunctionId._fn_besseli));
		register(new BesselFunction(FunctionId._fn_besselj));
		register(new BesselFunction(FunctionId._fn_besselk));
		register(new BesselFunction(FunctionId._fn_bessely));
		register(new CouponFunction(FunctionId._fn_coupdaybs));
		register(new CouponFunction(FunctionId._fn_coupdays));
		register(new CouponFunction(FunctionId._fn_coupdaysnc));
		register(new CouponFunction(FunctionId._fn_coupncd));
		register(new CouponFunction(FunctionId._fn_coupnum));
		register(new CouponFunction(FunctionId._fn_couppcd));
		register(new LookupFunction(FunctionId._fn_hlookup));
		register(new LookupFunction(FunctionId._fn_vlookup));
		register(new NetPresentValueFunction(FunctionId._fn_npv));
		register(new NetPresentValueFunction(FunctionId._fn_xnpv));
		register(new RankFunction(FunctionId._fn_rank));
		register(new RankFunction(FunctionId._fn_rankeq));
		register(new RankFunction(FunctionId._fn_rankavg));
		register(new RateOfReturnFunction(FunctionId._fn_irr));
		register(new RateOfReturnFunction(FunctionId._fn_xirr));
		register(new RoundingFunction(FunctionId._fn_ceiling));
		register(new RoundingFunction(FunctionId._fn_floor));
		register(new RoundingFunction(FunctionId._fn_round));
		register(new RowsOrColumnsFunction(FunctionId._fn_rows));
		register(new RowsOrColumnsFunction(FunctionId._fn_columns));
		register(new SingleArgMathFunction(FunctionId._fn_sqrt));
		register(new SingleArgMathFunction(FunctionId._fn_abs));
		register(new SingleArgMathFunction(FunctionId._fn_even));
		register(new SingleArgMathFunction(FunctionId._fn_odd));
		register(new SingleArgMathFunction(FunctionId._fn_factorial));
		register(new SingleArgMathFunction(FunctionId._fn_log_10));
		register(new SingleArgMathFunction(FunctionId._fn_natural_log));
		register(new SingleArgMathFunction(FunctionId._fn_exp));
		register(new StdevFunction(FunctionId._fn_stdev));
		register(new StdevFunction(FunctionId._fn_stdevp));
		register(new StdevFunction(FunctionId._fn_stdeva));
		register(new StdevFunction(FunctionId._fn_stdevpa));
		register(new TrigFunction(FunctionId._fn_sin));
		register(new TrigFunction(FunctionId._fn_cos));
		register(new TrigFunction(FunctionId._fn_tan));
		register(new TrigFunction(FunctionId._fn_asin));
		register(new TrigFunction(FunctionId._fn_acos));
		register(new TrigFunction(FunctionId._fn_atan));
		register(new TrigFunction(FunctionId._fn_sinh));
		register(new TrigFunction(FunctionId._fn_cosh));
		register(new TrigFunction(FunctionId._fn_tanh));
		register(new TrigFunction(FunctionId._fn_asinh));
		register(new TrigFunction(FunctionId._fn_acosh));
		register(new TrigFunction(FunctionId._fn_atanh));
		register(new VarianceFunction(FunctionId._fn_var));
		register(new VarianceFunction(FunctionId._fn_varp));
		register(new VarianceFunction(FunctionId._fn_vara));
		register(new VarianceFunction(FunctionId._fn_varpa));
		register(new YearFracDays360Function(FunctionId._fn_yearfrac));
		register(new YearFracDays360Function(FunctionId._fn_days360));
		register(new BaseConversionFunction(FunctionId._fn_bin2dec, new MutableString("BIN2DEC")));
		register(new BaseConversionFunction(FunctionId._fn_bin2hex, new MutableString("BIN2HEX")));
		register(new BaseConversionFunction(FunctionId._fn_bin2oct, new MutableString("BIN2OCT")));
		register(new BaseConversionFunction(FunctionId._fn_dec2bin, new MutableString("DEC2BIN")));
		register(new BaseConversionFunction(FunctionId._fn_dec2hex, new MutableString("DEC2HEX")));
		register(new BaseConversionFunction(FunctionId._fn_dec2oct, new MutableString("DEC2OCT")));
		register(new BaseConversionFunction(FunctionId._fn_hex2bin, new MutableString("HEX2BIN")));
		register(new BaseConversionFunction(FunctionId._fn_hex2dec, new MutableString("HEX2DEC")));
		register(new BaseConversionFunction(FunctionId._fn_hex2oct, new MutableString("HEX2OCT")));
		register(new BaseConversionFunction(FunctionId._fn_oct2bin, new MutableString("OCT2BIN")));
		register(new BaseConversionFunction(FunctionId._fn_oct2dec, new MutableString("OCT2DEC")));
		register(new BaseConversionFunction(FunctionId._fn_oct2hex, new MutableString("OCT2HEX")));
	}

	private static void register(FunctionBase function)
	{
		ArchiveCodec.appendItem(all, function, false);
	}

	/** Every function of the catalog; initialize() must have run. */
	public static NodeList getAll()
	{
		return all;
	}

	/** The catalog's function with this id, or null. */
	public static FunctionBase forId(FunctionId id)
	{
		initialize();
		for (int i = 0, n = ArchiveCodec.countItems((ArrayValue) all); i < n; ++i)
		{
			FunctionBase f = (FunctionBase) ArchiveCodec.itemAt2(all, i);
			if (f.id == id)
				return f;
		}
		return null;
	}

	/** The catalog's function with this name (any case), or null. */
	public static FunctionBase forName(MutableString name)
	{
		initialize();
		for (int i = 0, n = ArchiveCodec.countItems((ArrayValue) all); i < n; ++i)
		{
			FunctionBase f = (FunctionBase) ArchiveCodec.itemAt2(all, i);
			if (f.name != null && name != null && f.name.toString().equalsIgnoreCase(name.toString()))
				return f;
		}
		return null;
	}

	public MutableString getName()
	{
		return name;
	}

	public void setName(MutableString name)
	{
		this.name = name;
	}

	public MutableString getDescription()
	{
		return description;
	}

	public void setDescription(MutableString description)
	{
		this.description = description;
	}

	public void setVolatile(boolean isVolatile)
	{
		this.isVolatile = isVolatile;
	}

	public boolean isVolatile()
	{
		return isVolatile || volatileFlag;
	}

	public void setSpecialHandling(boolean specialHandling)
	{
		this.specialHandling = specialHandling;
	}

	public void setArrayEnabled(boolean arrayEnabled)
	{
		this.arrayEnabled = arrayEnabled;
	}

	public void setFlag(boolean flag)
	{
		this.flag = flag;
	}

	// A new instance of the same function. Subclasses override one of copy, newInstance,
	// createInstance and duplicate; copy is the one to call.
	@Override
	public FunctionBase copy()
	{
		return newInstance();
	}

	public FunctionBase newInstance()
	{
		return createInstance();
	}

	public FunctionBase createInstance()
	{
		return duplicate();
	}

	// Method to be overriden by subclasses
	@Override
	public FunctionBase duplicate()
	{
		return null;
	}

	// The per-call argument state. Subclasses override one of these names; createArgs is the one
	// to call.
	public ArgList createArgs(EvalContext ctx, ArrayValue args, int flags)
	{
		return createArgList(ctx, args, flags);
	}

	public ArgList createArgList(EvalContext ctx, ArrayValue args, int flags)
	{
		return createEvaluator(ctx, args, flags);
	}

	public ArgList createEvaluator(EvalContext ctx, ArrayValue args, int flags)
	{
		return createNode(ctx, args, flags);
	}

	public ArgList createNode(EvalContext ctx, ArrayValue args, int flags)
	{
		return createState(ctx, args, flags);
	}

	public ArgList createState(EvalContext ctx, ArrayValue args, int flags)
	{
		return createArgState(ctx, args, flags);
	}

	public ArgList createArgState(EvalContext ctx, ArrayValue args, int flags)
	{
		return createIterator(ctx, args, flags);
	}

	public ArgList createIterator(EvalContext ctx, ArrayValue args, int flags)
	{
		return new ArgList(this, args);
	}

	// Called for each argument in turn. Subclasses override one of these names; evaluateArg is
	// the one to call.
	public void evaluateArg(EvalContext ctx, Expression arg, MutableDouble r, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		accumulate(ctx, arg, r, index, count, state, nodes, err);
	}

	public void accumulate(EvalContext ctx, Expression arg, MutableDouble r, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		evaluateValue(ctx, arg, r, index, count, state, nodes, err);
	}

	public void evaluateValue(EvalContext ctx, Expression arg, MutableDouble r, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		accumulateValue(ctx, arg, r, index, count, state, nodes, err);
	}

	public void accumulateValue(EvalContext ctx, Expression arg, MutableDouble r, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		applyArgument(ctx, arg, r, index, count, state, nodes, err);
	}

	public void applyArgument(EvalContext ctx, Expression arg, MutableDouble r, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		applyNumber(ctx, arg, r, index, count, state, nodes, err);
	}

	public void applyNumber(EvalContext ctx, Expression arg, MutableDouble r, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		computeNumber(ctx, arg, r, index, count, state, nodes, err);
	}

	public void computeNumber(EvalContext ctx, Expression arg, MutableDouble r, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		computeSign(ctx, arg, r, index, count, state, nodes, err);
	}

	public void computeSign(EvalContext ctx, Expression arg, MutableDouble r, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		evaluateDay(ctx, arg, r, index, count, state, nodes, err);
	}

	public void evaluateDay(EvalContext ctx, Expression arg, MutableDouble r, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		evaluateNumber(ctx, arg, r, index, count, state, nodes, err);
	}

	public void evaluateNumber(EvalContext ctx, Expression arg, MutableDouble r, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		extractMinute(ctx, arg, r, index, count, state, nodes, err);
	}

	public void extractMinute(EvalContext ctx, Expression arg, MutableDouble r, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		applyResult(ctx, arg, r, index, count, state, nodes, err);
	}

	public void applyResult(EvalContext ctx, Expression arg, MutableDouble r, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		evaluateRange(ctx, arg, r, index, count, state, nodes, err);
	}

	public void evaluateRange(EvalContext ctx, Expression arg, MutableDouble r, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		evaluate(ctx, arg, r, index, count, state, nodes, err);
	}

	// Method to be overriden by subclasses
	public void evaluate(EvalContext ctx, Expression arg, MutableDouble r, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
	}

	// Checks one argument before it is taken: an error put into status stops the call with that
	// error. Subclasses override one of these names; evaluateResult is the one to call.
	public void evaluateResult(EvalContext ctx, Expression arg, Point2 status, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		checkArg(ctx, arg, status, index, count, state, nodes, err);
	}

	public void checkArg(EvalContext ctx, Expression arg, Point2 status, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		accumulate(ctx, arg, status, index, count, state, nodes, err);
	}

	public void accumulate(EvalContext ctx, Expression arg, Point2 status, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		checkError(ctx, arg, status, index, count, state, nodes, err);
	}

	public void checkError(EvalContext ctx, Expression arg, Point2 status, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		validateArgs(ctx, arg, status, index, count, state, nodes, err);
	}

	public void validateArgs(EvalContext ctx, Expression arg, Point2 status, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		checkErrors(ctx, arg, status, index, count, state, nodes, err);
	}

	public void checkErrors(EvalContext ctx, Expression arg, Point2 status, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		evaluate(ctx, arg, status, index, count, state, nodes, err);
	}

	public void evaluate(EvalContext ctx, Expression arg, Point2 status, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		visitError(ctx, arg, status, index, count, state, nodes, err);
	}

	public void visitError(EvalContext ctx, Expression arg, Point2 status, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		writeInvalidResult(ctx, arg, status, index, count, state, nodes, err);
	}

	public void writeInvalidResult(EvalContext ctx, Expression arg, Point2 status, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		applyError(ctx, arg, status, index, count, state, nodes, err);
	}

	public void applyError(EvalContext ctx, Expression arg, Point2 status, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		computeResult(ctx, arg, status, index, count, state, nodes, err);
	}

	public void computeResult(EvalContext ctx, Expression arg, Point2 status, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		evaluateStatus(ctx, arg, status, index, count, state, nodes, err);
	}

	public void evaluateStatus(EvalContext ctx, Expression arg, Point2 status, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		reportError(ctx, arg, status, index, count, state, nodes, err);
	}

	public void reportError(EvalContext ctx, Expression arg, Point2 status, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		evaluateError(ctx, arg, status, index, count, state, nodes, err);
	}

	public void evaluateError(EvalContext ctx, Expression arg, Point2 status, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
	}

	// The type a call with these arguments gives. Subclasses override one of these names;
	// resultType is the one to call.
	public CellType resultType(EvalContext ctx, ArrayValue args, NodeList nodes, CellEnums.Options hint, ErrorState err)
	{
		return evaluate(ctx, args, nodes, hint, err);
	}

	public CellType evaluate(EvalContext ctx, ArrayValue args, NodeList nodes, CellEnums.Options hint, ErrorState err)
	{
		return evaluateType(ctx, args, nodes, hint, err);
	}

	public CellType evaluateType(EvalContext ctx, ArrayValue args, NodeList nodes, CellEnums.Options hint, ErrorState err)
	{
		return checkArguments(ctx, args, nodes, hint, err);
	}

	public CellType checkArguments(EvalContext ctx, ArrayValue args, NodeList nodes, CellEnums.Options hint, ErrorState err)
	{
		return checkArgs(ctx, args, nodes, hint, err);
	}

	public CellType checkArgs(EvalContext ctx, ArrayValue args, NodeList nodes, CellEnums.Options hint, ErrorState err)
	{
		return resolveType(ctx, args, nodes, hint, err);
	}

	public CellType resolveType(EvalContext ctx, ArrayValue args, NodeList nodes, CellEnums.Options hint, ErrorState err)
	{
		return validate(ctx, args, nodes, hint, err);
	}

	public CellType validate(EvalContext ctx, ArrayValue args, NodeList nodes, CellEnums.Options hint, ErrorState err)
	{
		return detectType(ctx, args, nodes, hint, err);
	}

	public CellType detectType(EvalContext ctx, ArrayValue args, NodeList nodes, CellEnums.Options hint, ErrorState err)
	{
		return validateArgs(ctx, args, nodes, hint, err);
	}

	public CellType validateArgs(EvalContext ctx, ArrayValue args, NodeList nodes, CellEnums.Options hint, ErrorState err)
	{
		return resultTypeOf(ctx, args, nodes, hint, err);
	}

	public CellType resultTypeOf(EvalContext ctx, ArrayValue args, NodeList nodes, CellEnums.Options hint, ErrorState err)
	{
		return computeResultType(ctx, args, nodes, hint, err);
	}

	public CellType computeResultType(EvalContext ctx, ArrayValue args, NodeList nodes, CellEnums.Options hint, ErrorState err)
	{
		return evaluateArgs(ctx, args, nodes, hint, err);
	}

	/** The declared type, or an error type when the argument count is outside minArgs..maxArgs. */
	public CellType evaluateArgs(EvalContext ctx, ArrayValue args, NodeList nodes, CellEnums.Options hint, ErrorState err)
	{
		int count = ArchiveCodec.countItems(args);
		return (count < minArgs || count > maxArgs) ? CellType._ct_error_value : resultType;
	}

	/**
	 * Evaluates the call and sets result. Functions with their own evaluation override this or
	 * one of the names it passes on to.
	 */
	public void evaluate(EvalContext ctx, ArrayValue args, NodeList nodes)
	{
		calculate(ctx, args, nodes);
	}

	// The whole call. Subclasses override one of these names; evaluate is the one to call.
	public void calculate(EvalContext ctx, ArrayValue args, NodeList nodes)
	{
		checkArguments(ctx, args, nodes);
	}

	public void checkArguments(EvalContext ctx, ArrayValue args, NodeList nodes)
	{
		validateArgs(ctx, args, nodes);
	}

	public void validateArgs(EvalContext ctx, ArrayValue args, NodeList nodes)
	{
		evaluateArgs(ctx, args, nodes);
	}

	/**
	 * Runs the per-argument callbacks over the arguments (once, with no argument, for a function
	 * called without any) and sets result: a logical function collects into a BoolHolder, a text
	 * function into a TextBuilder, any other into a number. An error set on the way becomes the
	 * result instead.
	 */
	public void evaluateArgs(EvalContext ctx, ArrayValue args, NodeList nodes)
	{
		ErrorState err = new ErrorState();
		MutableDouble r = new MutableDouble(0.0);
		BoolHolder b = new BoolHolder(false);
		TextBuilder text = new TextBuilder();
		int count = ArchiveCodec.countItems(args);
		if (count < minArgs || count > maxArgs)
			err.setInvalidValue();
		// The per-argument error callbacks say which error a call gets once its type check
		// (resultType) has failed; a call that passes the check is evaluated.
		boolean failed = !err.hasError() && resultType(ctx, args, nodes, null, err) == CellType._ct_error_value;
		ArgList state = createArgs(ctx, args, 0);
		Point2 status = new Point2();
		int values = 0;
		for (int i = 0; i < Math.max(count, 1) && !err.hasError(); i++)
		{
			Expression arg = i < count ? (Expression)ArchiveCodec.itemAt2(args, i) : null;
			if (failed) {
				evaluateResult(ctx, arg, status, i, count, state, nodes, err);
				if (status.getResult() != WseResult._wse_no_error)
					err.setError(status.getResult());
			}
			else if (returnType == CellType._ct_logical)
				evaluateBoolean(ctx, arg, b, i, count, state, nodes, err);
			else if (returnType == CellType._ct_text)
				evaluateText(ctx, arg, null, text, i, count, state, nodes, err);
			// A function of any number of arguments (COUNT, COUNTA, PRODUCT) takes a range's
			// cells as values of their own, empty ones left out; the index runs over the values.
			else if (arg instanceof RangeReference && maxArgs == Integer.MAX_VALUE)
				for (int c = 0, n = arg.getCellCount(ctx); c < n && !err.hasError(); c++) {
					Expression cell = arg.getCellByIndex(c, ctx, err);
					if (cell != null)
						evaluateArg(ctx, cell, r, values++, count, state, nodes, err);
				}
			else
				evaluateArg(ctx, arg, r, values++, count, state, nodes, err);
		}
		if (state != null)
			state.release();
		if (failed && !err.hasError())
			err.setInvalidValue();
		if (err.hasError())
			result = new ErrorValueCell(null, err.getError());
		else if (returnType == CellType._ct_logical)
			result = new BooleanFormat(null, b.get(), false);
		else if (returnType == CellType._ct_text)
			result = new TextConstant(null, text, false);
		else
			result = new NumericFormat(null, r.get(), false);
		err.release();
	}

	// A logical function's callback for each argument. Subclasses override one of these names;
	// evaluateBoolean is the one to call.
	public void evaluateBoolean(EvalContext ctx, Expression arg, BoolHolder b, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		visitBoolean(ctx, arg, b, index, count, state, nodes, err);
	}

	public void visitBoolean(EvalContext ctx, Expression arg, BoolHolder b, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		evaluateLogical(ctx, arg, b, index, count, state, nodes, err);
	}

	public void evaluateLogical(EvalContext ctx, Expression arg, BoolHolder b, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		calculate(ctx, arg, b, index, count, state, nodes, err);
	}

	public void calculate(EvalContext ctx, Expression arg, BoolHolder b, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		evaluate(ctx, arg, b, index, count, state, nodes, err);
	}

	public void evaluate(EvalContext ctx, Expression arg, BoolHolder b, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
	}

	// A text function's callback for each argument; the text is built in text. Subclasses
	// override one of these names; evaluateText is the one to call.
	public void evaluateText(EvalContext ctx, Expression arg, FormatSpec format, TextBuilder text, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		apply(ctx, arg, format, text, index, count, state, nodes, err);
	}

	public void apply(EvalContext ctx, Expression arg, FormatSpec format, TextBuilder text, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		applyMid(ctx, arg, format, text, index, count, state, nodes, err);
	}

	public void applyMid(EvalContext ctx, Expression arg, FormatSpec format, TextBuilder text, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
		writeResult(ctx, arg, format, text, index, count, state, nodes, err);
	}

	public void writeResult(EvalContext ctx, Expression arg, FormatSpec format, TextBuilder text, int index, int count, ArgList state, NodeList nodes, ErrorState err)
	{
	}

	// The context a call's arguments are evaluated in. Subclasses override one of these names;
	// enterContext is the one to call. By default a child of ctx whose flag is unset, so it
	// follows ctx.
	public FunctionContext enterContext(FunctionContext ctx)
	{
		return enterContextOrDefault(ctx);
	}

	public FunctionContext enterContextOrDefault(FunctionContext ctx)
	{
		return defaultContext(ctx);
	}

	public FunctionContext defaultContext(FunctionContext ctx)
	{
		return new FunctionContext(ctx, com.valroro.datetime.Constants.TriState._invalid_bool);
	}

	// How an argument is taken: ranges as they are (_faes_use) or as one value. Subclasses
	// override argMatch or chooseLookupMode; argMatch is the one to call.
	public ArgMatch argMatch(Expression arg, int index)
	{
		return chooseLookupMode(arg, index);
	}

	public ArgMatch chooseLookupMode(Expression arg, int index)
	{
		return argumentMode(arg, index);
	}

	public ArgMatch argumentMode(Expression arg, int index)
	{
		return argMatchFor(arg, index);
	}

	public ArgMatch argMatchFor(Expression arg, int index)
	{
		return getParameterAccess(arg, index);
	}

	/** The same for every argument: the argMatch the function sets. */
	public ArgMatch getParameterAccess(Expression arg, int index)
	{
		return argMatch;
	}

	@Override
	public void release()
	{
		if (result != null) {
			result.release();
			result = null;
		}
		super.release();
	}
}
