/*
 * Transfers a table row description onto a Schedule. Cumulative column edges in twips become
 * category widths in inches. Each schedule row then gets header, body, alternate or footer
 * shading, and its cells get fill, character formatting and gap widths. applyChart runs the width
 * pass before the row pass, and the RtfTableRow is only read.
 */
package com.valroro.o2.document.chart;

import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.formula.CellBorders;
import com.valroro.o2.formula.CellRange;
import com.valroro.o2.formula.CellRecord3;
import com.valroro.o2.formula.CharacterProps;
import com.valroro.o2.formula.Schedule;
import com.valroro.o2.formula.TableRow2;
import com.valroro.o2.formula.TextCursor;
import com.valroro.datetime.Constants;
import com.valroro.text.MutableString;
import com.valroro.utils.FillPatternUtils;
import com.valroro.wordprocessor.ViewState;

public class ChartStyler {
    public static void applyChart(Schedule schedule, RtfTableRow row) {
        applyCategoryValues(schedule, row);
        applySeriesFormats(schedule, row);
    }

    private static void applyPointFormat(CellRecord3 cell, ViewState viewState) {
        // A zero flag word means there is nothing to apply, so no range style is touched.
        // Otherwise each bit copies one field onto the CharacterProps, and fields whose bit is clear
        // are never set.
        if (viewState.state.flags != 0) {
            CharacterProps charStyle = new CharacterProps(null);
            // Example: flags 17 sets bits 1 and 16, so only spacing and the font name are copied;
            // italic, underline and the rest stay unset.
            if ((viewState.state.flags & 1) != 0) charStyle.setSpacingValue(viewState.state.spacing);
            if ((viewState.state.flags & 2) != 0) charStyle.setItalic(viewState.state.italic);
            if ((viewState.state.flags & 4) != 0) charStyle.setUnderlineType(viewState.state.underline);
            if ((viewState.state.flags & 8) != 0) charStyle.setHighlight(viewState.state.highlight);
            if ((viewState.state.flags & 16) != 0) charStyle.setFont(new MutableString(viewState.state.fontName));
            if ((viewState.state.flags & 32) != 0) charStyle.setFillColor(viewState.state.fill);
            if ((viewState.state.flags & 64) != 0) charStyle.setStrike(viewState.state.strike);
            // The range runs from a new cursor on the cell to a copy of it moved to the cell's
            // start offset, and applyHeader gives the collected properties to that range.
            TextCursor start = cell.createCursor();
            TextCursor end = start.copyWithFlag(cell.getStartOffset(), Constants.TriState._invalid_bool);
            cell.getDocument().applyHeader(start, end, charStyle);
        }
    }

    private static void applySeriesPoints(TableRow2 row, RtfTableRow rowStyle, boolean isHeader, boolean isFooter) {
        if (rowStyle.rowHeight != null) row.setPreferredWidth(GraphicsUtils.twipsToInches(rowStyle.rowHeight.intValue()), true);
        int cellCount = row.getCellCount();
        for (int i = 0; i < cellCount; i++) {
            CellRecord3 cell = row.getCellAt(i);
            if (!isHeader && !isFooter) {
                // i <= leadingPoints - 1 is the same as i < leadingPoints. With leadingPoints 2
                // only cells 0 and 1 get the fill, and 0 or a negative count fills none.
                if (i <= rowStyle.leadingPoints - 1) FillPatternUtils.applyFill(cell, rowStyle.pointFill);
                applyPointFormat(cell, rowStyle.bodyPointFormat);
                // Both fractions on the cell's range record receive the same gapWidth value in
                // inches, e.g. 720 twips gives 0.5.
                CellRecord3 cellRange = cell.getCellRange();
                double width = GraphicsUtils.twipsToInches(rowStyle.gapWidth);
                cellRange.setWidthFraction(width);
                cellRange.setDayFraction(width);
            }
            // Header and footer cells get only their own point format, with no fill or gap width;
            // the caller never passes both flags true.
            if (isHeader) {
                applyPointFormat(cell, rowStyle.headerPointFormat);
            } else if (isFooter) {
                applyPointFormat(cell, rowStyle.footerPointFormat);
            }
        }
    }

    /**
     * Turns cumulative edges into widths: edges 1440, 3600, 4320 give 1.0, 1.5 and 0.5 inches.
     * columnEdges needs at least categoryCount entries; a count of zero sets nothing.
     */
    private static void applyCategoryValues(Schedule schedule, RtfTableRow row) {
        int categoryCount = schedule.getCategoryCount();
        int i = 0;
        int previous = 0;
        // column edges are cumulative; each value is the distance to the previous edge
        while (i < categoryCount) {
            int intValue = row.columnEdges.get(i).intValue();
            schedule.setCategoryValue(i, GraphicsUtils.twipsToInches(intValue - previous));
            ++i;
            previous = intValue;
        }
    }

    private static void applySeriesFormats(Schedule schedule, RtfTableRow row) {
        schedule.applyRowStyle(row);
        int seriesCount = schedule.getRowCount();
        for (int i = 0; i < seriesCount; i++) {
            boolean isHeader;
            boolean isFooter;
            TableRow2 tableRow = schedule.getRowAt(i);
            // i > headerRowCount - 1 is i >= headerRowCount. With 6 rows, 1 header row and 1
            // footer row, row 0 is header, rows 1 to 4 are body and row 5 is footer. Header is
            // tested first, so a row counted in both bands stays a header.
            if (i > row.headerRowCount - 1) {
                isHeader = false;
                if (i >= seriesCount - row.footerRowCount) {
                    isFooter = true;
                    tableRow.setBackgroundShading(row.footerStyle);
                } else {
                    isFooter = false;
                    CellBorders style = row.bodyStyle;
                    // Alternation counts from the first body row: with one header row, rows 2 and
                    // 4 take alternateStyle and rows 1 and 3 keep bodyStyle.
                    if (row.alternateRows && (i - row.headerRowCount) % 2 == 1) {
                        style = row.alternateStyle;
                    }
                    tableRow.setBackgroundShading(style);
                }
            } else {
                isHeader = true;
                isFooter = false;
                tableRow.setBackgroundShading(row.headerStyle);
            }
            applySeriesPoints(tableRow, row, isHeader, isFooter);
        }
    }
}
