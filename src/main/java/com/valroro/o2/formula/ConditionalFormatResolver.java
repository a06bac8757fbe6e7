/*
 * Resolves what conditional formatting gives one cell of a SheetModel, such as a style attribute,
 * a border edge, a gradient fill, a data bar or an icon set. Each lookup asks the sheet's
 * changeListener for rule indices that apply to the row and column. Each rule it finds is read
 * once into a rule object and cached in the rules list by its rule index. When findNextRule
 * reports settingsDirty as nonzero, the cached rule's data values are read again, and applyRule
 * runs again only when the value is 2. refresh increments refreshCount and then stamps this
 * resolver on every covered cell's format through applyRules. release disposes the cache.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class ConditionalFormatResolver extends BaseValue
{
    /**
     * Every lookup reaches rule data through sheet.changeListener. The readers that call
     * changeListener.colorIndex without a null check only get that far after findRule or getStyle
     * returned a rule, and those return null when the listener is null.
     */
    protected SheetModel sheet;
    /**
     * Incremented only by refresh. It is handed to setCellRecord for every cell that applyRules
     * visits.
     */
    public int refreshCount;
    /**
     * Cache of rule objects built from changeListener.readRule, searched linearly by rule index.
     * findRule, getDataBar and applyIconSet append to it, removeRulesInRange removes from it, and
     * release disposes it.
     */
    protected NodeList rules;

    /**
     * Returns the formula bundle of the rule that findRule picks for this part. It returns null
     * when there is no rule, or when the rule found is not a BaseRule.
     */
    public FormulaBundle getStyle(int row, int col, ValueTypes.ConditionPart part)
    {
        FormulaBundle style = null;

        CfRuleBase rule = findRule(row, col, part);
        if (rule != null)
        {
            if (rule instanceof BaseRule)
            {
                BaseRule baseRule = (BaseRule) rule;
                style = baseRule.getFormulaBundle();
            }
        }

        return style;
    }

    /**
     * Outcome ends as _invalid_bool when no rule, bundle or formula exists, _false when the
     * formula has no gradient, and _true only when a fill is returned.
     */
    public GradientFill getGradientFill(int row, int col, Constants.Outcome outcome)
    {
        // Set first so that each early return below leaves the invalid state, unless a later
        // branch overwrites it.
        if (outcome != null)
            outcome.set(Constants.TriState._invalid_bool);

        FormulaBundle style = null;

        CfRuleBase rule = findRule(row, col, ValueTypes.ConditionPart._cffpt_gradient);
        if (rule != null)
        {
            if (rule instanceof BaseRule)
            {
                BaseRule baseRule = (BaseRule) rule;
                style = baseRule.getFormulaBundle();
            }
        }

        // A non-null style can only come from the BaseRule branch above, so the BaseRule test
        // further down always holds once this check passes.
        if (style == null || style.getFormula() == null)
        {
            return null;
        }

        NumericValue value = style.getFormula().getGradient();
        if (value == null)
        {
            if (outcome != null)
                outcome.set(Constants.TriState._false);
            return null;
        }

        GradientFill fill = null;

        if (rule instanceof BaseRule)
        {
            BaseRule baseRule = (BaseRule) rule;
            // The gradient is converted once per rule and stored with setLabel. Later calls for
            // any cell of the same rule reuse the stored fill without converting again.
            if (baseRule.getLabel() == null)
            {
                fill = WorksheetFunctions.toGradientFill(value, getSheet());
                baseRule.setLabel(fill);
            }
            else
                fill = baseRule.getLabel();
        }

        if (outcome != null)
            outcome.set(Constants.TriState._true);
        return fill;
    }

    /**
     * Finds the first data-bar rule for the cell, builds or refreshes its cached DataBarRule3, and
     * lets its renderer produce the bar. The rule buffer also returns the found rule index to the
     * caller, and scale is passed through for renderBar to fill.
     */
    public DataBar getDataBar(int row, int col, MutableDouble scale, ByteBuf rule)
    {
        if (getSheet().changeListener == null)
            return null;

        // A caller that passes null still gets a local buffer, because findNextRule and the reads
        // below need somewhere to store the index.
        if (rule != null)
            rule.set(0);
        else
            rule = new ByteBuf(0);

        boolean isNew = false;

        ByteBuf settingsDirty = new ByteBuf(0);
        // Like findRule, this search starts at index 0, but it uses only the first data-bar rule
        // found for the cell. The found index is written into rule and read back below.
        boolean success = getSheet().changeListener.findNextRule(row, col, ValueTypes.RuleFormatType._cfrt_databar.getFlag(), ValueTypes.ConditionPart._cffpt_not_used, 0, rule, settingsDirty);
        if (!success)
            return null;

        // Cache lookup matches both the index and the DataBarRule3 class.
        DataBarRule3 dataBar = findDataBarRule(rule.get());
        // Not cached yet, so the rule is read from the listener. If readRule fails, dataBar stays
        // null and success is false, and the method returns null.
        if (dataBar == null)
        {
            isNew = true;

            CellHolder valueHolder = new CellHolder();
            ValueTypes.RuleValue type = new ValueTypes.RuleValue(ValueTypes.RuleFormatType._cfrt_none);
            CellHolder settingsHolder = new CellHolder();
            BoolHolder reverseOrder = new BoolHolder(false);

            success = getSheet().changeListener.readRule(rule.get(), valueHolder, type, settingsHolder, reverseOrder);
            if (success)
            {
                dataBar = new DataBarRule3();
                dataBar.setRuleIndex(rule.get());
                dataBar.setDataValues((NodeList) valueHolder.takeCell());
                dataBar.setRenderType(ValueTypes.RuleFormatType._cfrt_databar);
                dataBar.setSettings((CriterionSettings) settingsHolder.takeCell());
                dataBar.setReverseOrder(reverseOrder.get());
            }
        }
        else
        {
            // Cached rule whose settings the listener flags as changed. The data values are
            // replaced with a fresh read, the old list is released and disposed, and the
            // listener's layout for this index is dropped.
            if (settingsDirty.get() != 0)
            {
                CellHolder valueHolder = new CellHolder();
                ValueTypes.RuleValue type = new ValueTypes.RuleValue(ValueTypes.RuleFormatType._cfrt_none);
                CellHolder settingsHolder = new CellHolder();
                BoolHolder reverseOrder = new BoolHolder(false);

                success = getSheet().changeListener.readRule(rule.get(), valueHolder, type, settingsHolder, reverseOrder);
                // If readRule fails here, success becomes false and the method returns null after
                // the swap.
                NodeList list = (NodeList) valueHolder.takeCell();

                NodeList values = dataBar.getDataValues();
                ArchiveCodec.releaseChildren(values);
                if (values != null)
                    values.dispose();

                dataBar.setDataValues(list);

                // The settings read again here are disposed rather than stored, so the cached rule
                // keeps the settings object it was built with.
                CriterionSettings settings = (CriterionSettings) settingsHolder.takeCell();
                if (settings != null)
                    settings.dispose();

                getSheet().changeListener.removeLayout(rule.get());
            }
        }

        if (success)
        {
            // applyRule runs for a new rule or when settingsDirty is 2. For example, 1 only
            // reloads values and drops the layout, while 2 also reapplies with isNew false.
            if ((isNew || settingsDirty.get() == 2) && dataBar != null)
                dataBar.applyRule(getSheet(), row, col, isNew);

            // Caching the new rule lets the next call find it with findDataBarRule and skip
            // readRule.
            if (isNew)
                ArchiveCodec.appendItem(getRules(), dataBar, false);

            // The cast relies on the evaluator of a DataBarRule3 being a DataBarRenderer.
            DataBarRenderer renderer = (DataBarRenderer) dataBar.getEvaluator();
            return renderer.renderBar(getSheet(), row, col, scale);
        }

        return null;
    }

    public SheetModel getSheet()
    {
        return sheet;
    }

    /**
     * Linear scan that returns the first cached ColorScaleRule3 with this rule index. Entries with
     * the same index but another class are skipped. An empty cache gives null.
     */
    public ColorScaleRule3 findIconSetRule(int ruleIndex)
    {
        ColorScaleRule3 result = null;
        int p, pp = ArchiveCodec.countItems(getRules());
        for (p = 0; p < pp; ++p)
        {
            CfRuleBase rule = (CfRuleBase) ArchiveCodec.itemAt2(getRules(), p);
            if (rule.getRuleIndex() == ruleIndex && rule instanceof ColorScaleRule3)
            {
                result = (ColorScaleRule3) rule;
                break;
            }
        }

        return result;
    }

    /**
     * Succeeds only when the rule's flags have bit 0x01 of getLevel set. The bold value itself
     * comes from isDirty. For example, level 0x05 has bits 0x01 and 0x04 set, so readBold and
     * readStrikethrough succeed and readItalic (0x02) fails. On failure isBold is left untouched.
     */
    public boolean readBold(int row, int col, BoolHolder isBold)
    {
        boolean success = false;

        FormulaBundle style = getStyle(row, col, ValueTypes.ConditionPart._cffpt_bold);
        if (style != null)
        {
            CellFlags flags = style.getFlags();
            if (flags != null && (flags.getLevel() & 0x01) != 0)
            {
                if (isBold != null)
                    isBold.set(flags.isDirty());
                success = true;
            }
        }

        return success;
    }

    /**
     * Uses the background color stop of a BaseRule's formula. Here true is passed as the second
     * argument to colorIndex, where the foreground, text-color and border readers pass false.
     */
    public boolean readBackgroundColor(int row, int col, ByteBuf bgIndex)
    {
        CfRuleBase rule = findRule(row, col, ValueTypes.ConditionPart._cffpt_background_color);
        if (rule == null)
            return false;

        if (!(rule instanceof BaseRule))
            return false;

        FormulaBundle style = ((BaseRule) rule).getFormulaBundle();
        if (style == null || style.getFormula() == null)
            return false;

        StyleColor colorRef = style.getFormula().getBgColorStop();
        if (colorRef != null)
        {
            if (bgIndex != null)
                bgIndex.set(getSheet().changeListener.colorIndex(colorRef, true));
            return true;
        }

        return false;
    }

    /**
     * Removes every cached rule whose bounding box, taken over all its RangeRef data values, lies
     * inside the given column and row bounds. A bound pair of -1 and -1 disables that dimension.
     * For example, ranges in columns 2-4 and 6-8 give a box of 2..8. Bounds of left 1 and right 10
     * remove the rule, while left 3 keeps it because 2 < 3. Bounds of left -1 and right 5 still
     * apply the check, so in effect only the right edge limits.
     */
    public void removeRulesInRange(int left, int right, int top, int bottom)
    {
        boolean inited;
        int ruleLeft, ruleRight, ruleTop, ruleBottom;
        // These are not reset for each rule. A rule with no data values skips the inner loop and
        // is tested against the box left by the previous rule, or against zeros if it comes first.
        ruleLeft = ruleRight = ruleTop = ruleBottom = 0;

        // Matches are collected first and removed in a second pass, so the rules list is not
        // changed while p indexes it.
        NodeList removables = ArchiveCodec.getDefaultState();

        int p, pp = ArchiveCodec.countItems(getRules());
        for (p = 0; p < pp; ++p)
        {
            CfRuleBase cfRuleBase = (CfRuleBase) ArchiveCodec.itemAt2(getRules(), p);

            inited = true;

            int q, qq = ArchiveCodec.countItems(cfRuleBase.getDataValues());
            for (q = 0; q < qq; ++q)
            {
                RangeRef rangeRef = (RangeRef) ArchiveCodec.itemAt2(cfRuleBase.getDataValues(), q);
                // The first range sets the box and each later range only widens it, so the order
                // of the ranges does not change the result.
                if (inited)
                {
                    ruleLeft = rangeRef.getLeft();
                    ruleRight = rangeRef.getRight();
                    ruleTop = rangeRef.getTop();
                    ruleBottom = rangeRef.getBottom();
                    inited = false;
                }
                else
                {
                    if (ruleLeft > rangeRef.getLeft())
                        ruleLeft = rangeRef.getLeft();
                    if (ruleRight < rangeRef.getRight())
                        ruleRight = rangeRef.getRight();
                    if (ruleTop > rangeRef.getTop())
                        ruleTop = rangeRef.getTop();
                    if (ruleBottom < rangeRef.getBottom())
                        ruleBottom = rangeRef.getBottom();
                }
            }

            if ((left != -1 || right != -1) && (ruleLeft < left || ruleRight > right))
                continue;

            if ((top != -1 || bottom != -1) && (ruleTop < top || ruleBottom > bottom))
                continue;

            ArchiveCodec.appendItem(removables, cfRuleBase, true);
        }

        pp = ArchiveCodec.countItems(removables);
        for (p = 0; p < pp; ++p)
        {
            CfRuleBase cfRuleBase = (CfRuleBase) ArchiveCodec.itemAt2(removables, p);
            ArchiveCodec.removeChild(getRules(), cfRuleBase, true);
        }


        // Only the temporary list is released here. The removed rules were already handed to
        // removeChild.
        ArchiveCodec.releaseChildren(removables);
        if (removables != null)
            removables.dispose();
    }

    /**
     * Builds a CellSignature from the second border slot of the matched style (the slot order is:
     * first top, second bottom, third left, fourth right). When the edge has no color, the index
     * stays 0xFF and the auto flag stays false.
     */
    public CellSignature getBottomBorder(int row, int col)
    {
        CellSignature result = null;
        FormulaBundle style;

        style = getStyle(row, col, ValueTypes.ConditionPart._cffpt_bottom_border);
        if (style == null || style.getSlots() == null)
            return null;

        ExpressionPart edge = style.getSlots().getSecond();
        if (edge == null)
            return null;

        StyleColor colorRef;
        int index = 0xFF;

        boolean flag = false;
        colorRef = edge.getColor();
        if (colorRef != null)
        {
            flag = colorRef.isAuto();
            // The listener is non-null here because getStyle returned a style, which needs
            // findRule to have found a rule.
            index = getSheet().changeListener.colorIndex(colorRef, false);
        }

        result = new CellSignature(edge.getStyle(), flag, index);

        return result;
    }

    /**
     * Same pattern as readBold, with bit 0x02 gating and isLocked carrying the italic value.
     */
    public boolean readItalic(int row, int col, BoolHolder isItalic)
    {
        boolean success = false;

        FormulaBundle style = getStyle(row, col, ValueTypes.ConditionPart._cffpt_italic);
        if (style != null)
        {
            CellFlags flags = style.getFlags();
            if (flags != null && (flags.getLevel() & 0x02) != 0)
            {
                if (isItalic != null)
                    isItalic.set(flags.isLocked());
                success = true;
            }
        }

        return success;
    }

    /**
     * Color-scale rules come back from findRule without a match test, so their renderer decides
     * the color for this cell and its result is returned as is. Other BaseRules use the formula's
     * foreground color stop.
     */
    public boolean readForegroundColor(int row, int col, ByteBuf bgIndex)
    {
        CfRuleBase rule = findRule(row, col, ValueTypes.ConditionPart._cffpt_foreground_color);
        if (rule == null)
            return false;

        if (rule instanceof ColorScaleRule2)
        {
            ColorScaleRenderer renderer = (ColorScaleRenderer) rule.getEvaluator();
            return renderer.renderCell(getSheet(), row, col, bgIndex);
        }

        if (!(rule instanceof BaseRule))
            return false;

        FormulaBundle style = ((BaseRule) rule).getFormulaBundle();
        if (style == null || style.getFormula() == null)
            return false;

        FormulaData formula = style.getFormula();
        if (formula.getFgColorStop() != null)
        {
            if (bgIndex != null)
                bgIndex.set(getSheet().changeListener.colorIndex(formula.getFgColorStop(), false));
            return true;
        }

        return false;
    }

    /**
     * Returns the first cached rule with this index, whatever its class. findRule uses it to
     * decide whether a rule must be read from the listener.
     */
    public CfRuleBase findRuleByPriority(int rule)
    {
        CfRuleBase result = null;
        int p, pp = ArchiveCodec.countItems(getRules());
        for (p = 0; p < pp; ++p)
        {
            CfRuleBase rulebase = (CfRuleBase) ArchiveCodec.itemAt2(getRules(), p);
            if (rulebase.getRuleIndex() == rule)
            {
                result = rulebase;
                break;
            }
        }

        return result;
    }

    public CellSignature getLeftBorder(int row, int col)
    {
        CellSignature result = null;
        FormulaBundle style;

        style = getStyle(row, col, ValueTypes.ConditionPart._cffpt_left_border);
        if (style == null || style.getSlots() == null)
            return null;

        ExpressionPart edge = style.getSlots().getThird();
        if (edge == null)
            return null;

        StyleColor colorRef;
        int index = 0xFF;

        boolean flag = false;
        colorRef = edge.getColor();
        if (colorRef != null)
        {
            flag = colorRef.isAuto();
            index = getSheet().changeListener.colorIndex(colorRef, false);
        }

        result = new CellSignature(edge.getStyle(), flag, index);

        return result;
    }

    public ConditionalFormatResolver(SheetModel sheet)
    {
        this.sheet = sheet;
        // The cache starts from ArchiveCodec.getDefaultState(), and refreshCount starts at 0.
        rules = ArchiveCodec.getDefaultState();
        refreshCount = 0;
    }

    /**
     * Bit 0x04 of getLevel gates the strikethrough attribute, and its value comes from isHidden.
     */
    public boolean readStrikethrough(int row, int col, BoolHolder isStrike)
    {
        boolean success = false;

        FormulaBundle style = getStyle(row, col, ValueTypes.ConditionPart._cffpt_strikethrough);
        if (style != null)
        {
            CellFlags flags = style.getFlags();
            if (flags != null && (flags.getLevel() & 0x04) != 0)
            {
                if (isStrike != null)
                    isStrike.set(flags.isHidden());
                success = true;
            }
        }

        return success;
    }

    /**
     * Bit 0x10 gates the text color. An automatic color writes 0xFF, the same value the border
     * readers use when an edge has no color, and any other color is mapped through colorIndex. The
     * color from getValue is dereferenced without a null check whenever the bit is set.
     */
    public boolean readTextColor(int row, int col, ByteBuf tcIndex)
    {
        boolean success = false;

        FormulaBundle style = getStyle(row, col, ValueTypes.ConditionPart._cffpt_text_color);
        if (style != null)
        {
            CellFlags flags = style.getFlags();
            if (flags != null && (flags.getLevel() & 0x10) != 0)
            {
                StyleColor colorRef = flags.getValue();
                if (colorRef.isAuto())
                {
                    if (tcIndex != null)
                        tcIndex.set(0xFF);
                }
                else
                {
                    if (tcIndex != null)
                        tcIndex.set(getSheet().changeListener.colorIndex(colorRef, false));
                }

                success = true;
            }
        }

        return success;
    }

    /**
     * Same as getBottomBorder, but it reads the fourth slot.
     */
    public CellSignature getRightBorder(int row, int col)
    {
        CellSignature result = null;
        FormulaBundle style;

        style = getStyle(row, col, ValueTypes.ConditionPart._cffpt_right_border);
        if (style == null || style.getSlots() == null)
            return null;

        ExpressionPart edge = style.getSlots().getFourth();
        if (edge == null)
            return null;

        StyleColor colorRef;
        int index = 0xFF;

        boolean flag = false;
        colorRef = edge.getColor();
        if (colorRef != null)
        {
            flag = colorRef.isAuto();
            index = getSheet().changeListener.colorIndex(colorRef, false);
        }

        result = new CellSignature(edge.getStyle(), flag, index);

        return result;
    }

    /**
     * Same as getBottomBorder, but it reads the first slot.
     */
    public CellSignature getTopBorder(int row, int col)
    {
        CellSignature result = null;
        FormulaBundle style;

        style = getStyle(row, col, ValueTypes.ConditionPart._cffpt_top_border);
        if (style == null || style.getSlots() == null)
            return null;

        ExpressionPart edge = style.getSlots().getFirst();
        if (edge == null)
            return null;

        StyleColor colorRef;
        int index = 0xFF;

        boolean flag = false;
        colorRef = edge.getColor();
        if (colorRef != null)
        {
            flag = colorRef.isAuto();
            index = getSheet().changeListener.colorIndex(colorRef, false);
        }

        result = new CellSignature(edge.getStyle(), flag, index);

        return result;
    }

    /**
     * Walks every range the listener reports and stamps this resolver and refreshCount on each
     * cell's format. The bounds are inclusive and clamped to existing data. For example, rows
     * 3..100 with a used row count of 40 visit rows 3..40 only, and the columns are clamped the
     * same way to the loaded row's cell count.
     */
    public void applyRules()
    {
        if (getSheet().changeListener == null)
            return;

        NodeList ranges = getSheet().changeListener.getRanges();

        int p, pp, r, pr, c, pc;
        pp = ArchiveCodec.countItems(ranges);
        for (p = 0; p < pp; ++p)
        {
            RangeRef rangeRef = (RangeRef) ArchiveCodec.itemAt2(ranges, p);

            pr = MathUtil.min(rangeRef.getBottom(), getSheet().getUsedRowCount());
            for (r = rangeRef.getTop(); r <= pr; ++r)
            {
                // A row that cannot be loaded is skipped entirely. The accessor is disposed after
                // each row.
                CellAccessor accessor = getSheet().loadRow(r);

                if (accessor != null)
                {
                    pc = MathUtil.min(rangeRef.getRight(), accessor.getCellCount());

                    for (c = rangeRef.getLeft(); c <= pc; ++c)
                    {
                        // getCellPair and getCell2 take the column first, unlike the row-first
                        // order of this class's public methods.
                        FormatBase pair = getSheet().getCellPair(c, r);

                        // A ready ResolvedCellFormat is stamped directly. Otherwise the cell is
                        // loaded, its format is stamped, and the loaded cell is disposed.
                        if (pair != null && pair instanceof ResolvedCellFormat)
                            ((ResolvedCellFormat) pair).setCellRecord(this, refreshCount, c, r);
                        else
                        {
                            FormulaCell3 cell = getSheet().getCell2(c, r);
                            if (cell != null)
                            {
                                ResolvedCellFormat format = cell.getFormat();
                                format.setCellRecord(this, refreshCount, c, r);
                            }

                            if (cell != null)
                            {
                                cell.dispose();
                            }
                        }
                    }
                }

                if (accessor != null)
                {
                    accessor.dispose();
                }
            }
        }

        // The ranges list from getRanges is released and disposed here after the walk.
        ArchiveCodec.releaseChildren(ranges);
        if (ranges != null)
            ranges.dispose();
    }

    /**
     * Bit 0x08 gates the underline attribute, and getType supplies the underline kind.
     */
    public boolean readUnderline(int row, int col, SheetTypes.UnderlineHolder type)
    {
        boolean success = false;

        FormulaBundle style = getStyle(row, col, ValueTypes.ConditionPart._cffpt_underline);
        if (style != null)
        {
            CellFlags flags = style.getFlags();
            if (flags != null && (flags.getLevel() & 0x08) != 0)
            {
                if (type != null)
                    type.set(flags.getType());
                success = true;
            }
        }

        return success;
    }

    /**
     * Follows the same find, build or refresh, apply and cache steps as getDataBar, but for the
     * first icon-set rule, cached as a ColorScaleRule3 with RuleRange settings. It returns the
     * evaluator's result, which fills params, setId and inbetween. ruleIndex also returns the
     * found index to the caller.
     */
    public boolean applyIconSet(int row, int col, ValueTypes.IconSetHolder params, ByteBuf setId, BoolHolder inbetween, ByteBuf ruleIndex)
    {
        boolean success = false;
        if (getSheet().changeListener == null)
            return success;

        if (ruleIndex != null)
            ruleIndex.set(0);
        else
            ruleIndex = new ByteBuf(0);

        boolean isNew = false;

        ByteBuf settingsDirty = new ByteBuf(0);
        success = getSheet().changeListener.findNextRule(row, col, ValueTypes.RuleFormatType._cfrt_iconset.getFlag(), ValueTypes.ConditionPart._cffpt_not_used, 0, ruleIndex, settingsDirty);
        if (!success)
            return success;

        // Cache lookup matches both the index and the ColorScaleRule3 class.
        ColorScaleRule3 colorScale = findIconSetRule(ruleIndex.get());
        if (colorScale == null)
        {
            isNew = true;
            CellHolder valueHolder = new CellHolder();
            ValueTypes.RuleValue type = new ValueTypes.RuleValue(ValueTypes.RuleFormatType._cfrt_none);
            CellHolder settingsHolder = new CellHolder();
            BoolHolder reverseOrder = new BoolHolder(false);

            success = getSheet().changeListener.readRule(ruleIndex.get(), valueHolder, type, settingsHolder, reverseOrder);
            if (success)
            {
                colorScale = new ColorScaleRule3();
                colorScale.setRuleIndex(ruleIndex.get());
                colorScale.setDataValues((NodeList) valueHolder.takeCell());
                colorScale.setRenderType(ValueTypes.RuleFormatType._cfrt_iconset);
                colorScale.setRuleRange((RuleRange) settingsHolder.takeCell());
                colorScale.setReverseOrder(reverseOrder.get());
            }
        }
        else
        {
            if (settingsDirty.get() != 0)
            {
                CellHolder valueHolder = new CellHolder();
                ValueTypes.RuleValue type = new ValueTypes.RuleValue(ValueTypes.RuleFormatType._cfrt_none);
                CellHolder settingsHolder = new CellHolder();
                BoolHolder reverseOrder = new BoolHolder(false);

                success = getSheet().changeListener.readRule(ruleIndex.get(), valueHolder, type, settingsHolder, reverseOrder);
                NodeList list = (NodeList) valueHolder.takeCell();

                NodeList values = colorScale.getDataValues();
                ArchiveCodec.releaseChildren(values);
                if (values != null)
                    values.dispose();

                colorScale.setDataValues(list);

                // As in getDataBar, the settings read again are disposed and the rule keeps its
                // original RuleRange.
                RuleRange settings = (RuleRange) settingsHolder.takeCell();
                if (settings != null)
                    settings.dispose();

                getSheet().changeListener.removeLayout(ruleIndex.get());
            }
        }

        if (success)
        {
            // applyRule runs for a new rule or when settingsDirty is 2. A value of 1 only reloads
            // data values and drops the layout.
            if ((isNew || settingsDirty.get() == 2) && colorScale != null)
                colorScale.applyRule(getSheet(), row, col, isNew);

            if (isNew)
                ArchiveCodec.appendItem(getRules(), colorScale, false);

            // The cast relies on the evaluator of a ColorScaleRule3 being a ColorScaleEvaluator.
            ColorScaleEvaluator evaluator = (ColorScaleEvaluator) colorScale.getEvaluator();
            success = evaluator.evaluate(getSheet(), row, col, params, setId, inbetween);
        }

        return success;
    }

    /**
     * Returns the first rule, in the listener's index order, that applies to this part of the
     * cell. A ColorScaleRule2 is returned as soon as it is reached. A BaseRule is returned only if
     * its evaluator matches the cell. Reaching any other class stops the search with null.
     */
    public CfRuleBase findRule(int row, int col, ValueTypes.ConditionPart part)
    {
        if (getSheet().changeListener == null)
            return null;

        CfRuleBase result = null;

        // Starts at -1 so that the first search, at ruleIndex + 1, begins at index 0.
        ByteBuf ruleIndex = new ByteBuf(-1);
        ByteBuf settingsDirty = new ByteBuf(0);
        // every rule type except data bars and icon sets
        int filter = ValueTypes.RuleFormatType._cfrt_all.getFlag() & ~(ValueTypes.RuleFormatType._cfrt_databar.getFlag() | ValueTypes.RuleFormatType._cfrt_iconset.getFlag());

        boolean success;

        while (true)
        {
            // Each search starts one past the last index found, so the first call starts at 0.
            // When readRule fails, or a rule type is not handled, success is false and the loop
            // moves on to the next index instead of stopping.
            success = getSheet().changeListener.findNextRule(row, col, filter, part, ruleIndex.get() + 1, ruleIndex, settingsDirty);
            if (!success)
                break;

            boolean isNew = false;

            // The cache is checked by index alone. A rule read once is reused for every later cell
            // and is not read again unless settingsDirty says so.
            CfRuleBase rule = findRuleByPriority(ruleIndex.get());
            if (rule == null)
            {
                isNew = true;

                CellHolder valueHolder = new CellHolder();
                ValueTypes.RuleValue type = new ValueTypes.RuleValue(ValueTypes.RuleFormatType._cfrt_none);
                CellHolder settingsHolder = new CellHolder();
                BoolHolder reverseOrder = new BoolHolder(false);

                success = getSheet().changeListener.readRule(ruleIndex.get(), valueHolder, type, settingsHolder, reverseOrder);
                if (success)
                {
                    NodeList nodeList = (NodeList) valueHolder.takeCell();

                    // The type reported by readRule picks the rule class and the cast applied to
                    // the settings object. Expression and time-period rules both become
                    // IconSetRule2 with RangeSet settings, and cellis and the four text tests all
                    // become TextRule.
                    if (type.getType() == ValueTypes.RuleFormatType._cfrt_colorscale)
                    {
                        ColorScaleRule2 cfRule = new ColorScaleRule2();
                        cfRule.setRuleIndex(ruleIndex.get());
                        cfRule.setDataValues(nodeList);
                        cfRule.setRenderType(ValueTypes.RuleFormatType._cfrt_colorscale);
                        cfRule.setScale((OperandPair) settingsHolder.takeCell());
                        cfRule.setReverseOrder(reverseOrder.get());

                        rule = cfRule;
                    }
                    else if (type.getType() == ValueTypes.RuleFormatType._cfrt_top10)
                    {
                        TopBottomRule cfRule = new TopBottomRule();
                        cfRule.setRuleIndex(ruleIndex.get());
                        cfRule.setDataValues(nodeList);
                        cfRule.setRenderType(ValueTypes.RuleFormatType._cfrt_top10);
                        cfRule.setRank((CountFlags) settingsHolder.takeCell());
                        cfRule.setReverseOrder(reverseOrder.get());

                        rule = cfRule;
                    }
                    else if (type.getType() == ValueTypes.RuleFormatType._cfrt_aboveaverage)
                    {
                        AverageRule cfRule = new AverageRule();
                        cfRule.setRuleIndex(ruleIndex.get());
                        cfRule.setDataValues(nodeList);
                        cfRule.setRenderType(ValueTypes.RuleFormatType._cfrt_aboveaverage);
                        cfRule.setFormula((ToggleState) settingsHolder.takeCell());
                        cfRule.setReverseOrder(reverseOrder.get());

                        rule = cfRule;
                    }
                    else if (type.getType() == ValueTypes.RuleFormatType._cfrt_cellis || type.getType() == ValueTypes.RuleFormatType._cfrt_beginswith || type.getType() == ValueTypes.RuleFormatType._cfrt_endswith || type.getType() == ValueTypes.RuleFormatType._cfrt_containstext || type.getType() == ValueTypes.RuleFormatType._cfrt_notcontainstext)
                    {
                        TextRule cfRule = new TextRule();
                        cfRule.setRuleIndex(ruleIndex.get());
                        cfRule.setDataValues(nodeList);
                        cfRule.setRenderType(type.getType());
                        cfRule.setTextFormula((TextFormula) settingsHolder.takeCell());
                        cfRule.setReverseOrder(reverseOrder.get());

                        rule = cfRule;
                    }
                    else if (type.getType() == ValueTypes.RuleFormatType._cfrt_duplicatevalues || type.getType() == ValueTypes.RuleFormatType._cfrt_uniquevalues)
                    {
                        // The constructor flag is true only for unique-values rules, so
                        // duplicate-values rules get false.
                        ValueListRule cfRule = new ValueListRule(type.getType() == ValueTypes.RuleFormatType._cfrt_uniquevalues);
                        cfRule.setRuleIndex(ruleIndex.get());
                        cfRule.setDataValues(nodeList);
                        cfRule.setRenderType(type.getType());
                        cfRule.setRank((CountBase) settingsHolder.takeCell());
                        cfRule.setReverseOrder(reverseOrder.get());

                        rule = cfRule;
                    }
                    else if (type.getType() == ValueTypes.RuleFormatType._cfrt_containsblanks || type.getType() == ValueTypes.RuleFormatType._cfrt_containserrors || type.getType() == ValueTypes.RuleFormatType._cfrt_notcontainsblanks || type.getType() == ValueTypes.RuleFormatType._cfrt_notcontainserrors)
                    {
                        BlankErrorRule cfRule = new BlankErrorRule();
                        cfRule.setRuleIndex(ruleIndex.get());
                        cfRule.setDataValues(nodeList);
                        cfRule.setRenderType(type.getType());
                        cfRule.setBlankErrorFormula((RangeSet) settingsHolder.takeCell());
                        cfRule.setReverseOrder(reverseOrder.get());

                        rule = cfRule;
                    }
                    else if (type.getType() == ValueTypes.RuleFormatType._cfrt_expression)
                    {
                        IconSetRule2 cfRule = new IconSetRule2();
                        cfRule.setRuleIndex(ruleIndex.get());
                        cfRule.setDataValues(nodeList);
                        cfRule.setRenderType(type.getType());
                        cfRule.setSettings((RangeSet) settingsHolder.takeCell());
                        cfRule.setReverseOrder(reverseOrder.get());

                        rule = cfRule;
                    }
                    else if (type.getType() == ValueTypes.RuleFormatType._cfrt_timeperiod)
                    {
                        IconSetRule2 cfRule = new IconSetRule2();
                        cfRule.setRuleIndex(ruleIndex.get());
                        cfRule.setDataValues(nodeList);
                        cfRule.setRenderType(type.getType());
                        cfRule.setSettings((RangeSet) settingsHolder.takeCell());
                        cfRule.setReverseOrder(reverseOrder.get());

                        rule = cfRule;
                    }

                    // A type not listed above leaves rule null. The search then moves on to the
                    // next index, and nothing is cached for this one.
                    if (rule == null)
                    {
                        success = false;
                        continue;
                    }
                }
            }
            else
            {
                // Cached rule with changed settings. As in getDataBar, the values are reloaded,
                // the settings read again are disposed, and the layout is dropped. A failed
                // readRule here sets success to false, so this rule is skipped and the search goes
                // on.
                if (settingsDirty.get() != 0)
                {
                    CellHolder valueHolder = new CellHolder();
                    ValueTypes.RuleValue type = new ValueTypes.RuleValue(ValueTypes.RuleFormatType._cfrt_none);
                    CellHolder settingsHolder = new CellHolder();
                    BoolHolder reverseOrder = new BoolHolder(false);

                    success = getSheet().changeListener.readRule(ruleIndex.get(), valueHolder, type, settingsHolder, reverseOrder);
                    NodeList list = (NodeList) valueHolder.takeCell();

                    NodeList values = rule.getDataValues();
                    ArchiveCodec.releaseChildren(values);
                    if (values != null)
                        values.dispose();

                    rule.setDataValues(list);

                    BaseValue settings = settingsHolder.takeCell();
                    if (settings != null)
                        settings.dispose();

                    getSheet().changeListener.removeLayout(ruleIndex.get());
                }
            }

            if (success && rule != null)
            {
                // Same rule as the other lookups: applyRule runs only for a new rule or when
                // settingsDirty is 2.
                if (isNew || settingsDirty.get() == 2)
                    rule.applyRule(getSheet(), row, col, isNew);

                if (isNew)
                    ArchiveCodec.appendItem(getRules(), rule, false);

                if (rule instanceof ColorScaleRule2)
                {
                    result = rule;
                    break;
                }

                // A cached rule of another class (for example one built by getDataBar or
                // applyIconSet under the same index) ends the search here with result still null.
                if (!(rule instanceof BaseRule))
                    break;

                RuleEvaluator evaluator = (RuleEvaluator) rule.getEvaluator();
                // A rule that does not match lets the loop continue with later indices. Lower
                // indices therefore take precedence, and the first match wins.
                success = evaluator.matches(getSheet(), row, col);
                if (!success)
                    continue;

                result = rule;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the number format text of the matched style. It is null when there is no rule, or
     * when the style has no text record.
     */
    public MutableString getNumberFormat(int row, int col)
    {
        MutableString number = null;
        FormulaBundle style;

        style = getStyle(row, col, ValueTypes.ConditionPart._cffpt_number_format_code);
        if (style != null)
        {
            TextRecord text = style.getText();

            if (text != null)
                number = text.getText();
        }

        return number;
    }

    public void refresh()
    {
        // The count goes up before applyRules, so every cell is stamped with the new value.
        refreshCount++;
        applyRules();
    }

    public int getRefreshCount()
    {
        return refreshCount;
    }

    public NodeList getRules()
    {
        return rules;
    }

    /**
     * Linear scan that returns the first cached DataBarRule3 with this rule index, or null.
     */
    public DataBarRule3 findDataBarRule(int ruleIndex)
    {
        DataBarRule3 result = null;
        int p, pp = ArchiveCodec.countItems(getRules());
        for (p = 0; p < pp; ++p)
        {
            CfRuleBase rule = (CfRuleBase) ArchiveCodec.itemAt2(getRules(), p);
            if (rule.getRuleIndex() == ruleIndex && rule instanceof DataBarRule3)
            {
                result = (DataBarRule3) rule;
                break;
            }
        }

        return result;
    }

    @Override
    public void release()
    {
        // Each cached rule is released before the list is disposed. The field is then set to null,
        // so a repeated call does not dispose the list again.
        ArchiveCodec.releaseChildren(rules);
        if (rules != null)
        {
            rules.dispose();
            rules = null;
        }
    }
}
