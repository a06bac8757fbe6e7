/*
 * Hosts the spreadsheet editor: it links a RangeEditor controller, a GridView, a FormulaBar and a
 * ScrollingTabView of worksheets, and keeps them in step through the shared event bus. Toolbar and
 * menu requests arrive as events in onEvent, which picks a handler by event class. That handler
 * either applies a change to the selected region through the controller or answers a REQUEST by
 * posting the current state back as CHANGED. Selection changes flow through onRegionSelected and
 * setSelectedRegion, after which updateSelectionInfo republishes the cell text and all formatting
 * state. initialize must run once a document and the layout exist, because it creates the
 * controller and looks up the child views that most other methods use.
 */
package com.valroro.spreadsheet;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.infopopover.InfoPopover;
import com.valroro.infopopover.InfoPopoverDialog;
import com.valroro.iphone.FullScrollView;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.ScrollAwareListener;
import com.valroro.iphone.ScrollEndListener;
import com.valroro.layout.FontManager;
import com.valroro.o2.api.IDataFragment;
import com.valroro.o2.api.O2Log;
import com.valroro.o2.api.O2Settings;
import com.valroro.o2.api.R;
import com.valroro.o2.document.DocumentView;
import com.valroro.o2.events.ColourEvent;
import com.valroro.o2.events.EventAction;
import com.valroro.o2.events.FontEvent;
import com.valroro.o2.events.InfoEvent;
import com.valroro.o2.events.SearchEvent;
import com.valroro.o2.events.ElementStyleEvent;
import com.valroro.o2.cellevent.AlignEvent;
import com.valroro.o2.cellevent.BorderEvent;
import com.valroro.o2.cellevent.FormulaEvent;
import com.valroro.o2.events.cellevent.FormulaSetEvent;
import com.valroro.o2.events.cell.FreezeEvent;
import com.valroro.o2.events.cell.GoToCellEvent;
import com.valroro.o2.cellevent.InsertDeleteEvent;
import com.valroro.o2.cellevent.MergeEvent;
import com.valroro.o2.cellevent.NumberFormatEvent;
import com.valroro.o2.cellevent.SortEvent;
import com.valroro.o2.events.cell.SumEvent;
import com.valroro.o2.cellevent.ReorderEvent;
import com.valroro.o2.cellevent.WrapEvent;
import com.valroro.o2.formula.FunctionEnums;
import com.valroro.o2.formula.RangeRef;
import com.valroro.o2.formula.SelectionRange;
import com.valroro.o2.formula.SelectionSet;
import com.valroro.o2.formula.Hyperlink;
import com.valroro.o2.formula.CellArea;
import com.valroro.o2.formula.SearchMatches;
import com.valroro.o2.formula.ValueTypes;
import com.valroro.o2.model.SheetTypes;
import com.valroro.o2.formula.SeriesPoint;
import com.valroro.o2.formula.SheetHandle;
import com.valroro.o2.formula.SheetModel;
import com.valroro.o2.model.format.FormatTypes;
import com.valroro.o2.toolbar.StickySpinner;
import com.valroro.o2.toolbar.functions.FunctionsPopup;
import com.valroro.spreadsheet.functions.FunctionCatalog;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.IntHolder;
import com.valroro.text.MutableString;
import com.valroro.wordprocessor.DocumentLayoutPolicy;
import com.valroro.wordprocessor.DocumentRuler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpreadsheetView extends DocumentView implements ActionBar.OnMenuVisibilityListener,
        BusListener, ScrollAwareListener {
    /**
     * Static, so shared by every SpreadsheetView: the region a sort works on. A SortEvent SHOW
     * stores it, the sort dialog builds its key lists from it, and the SORT handler reads its
     * whole-row and whole-column flags and refreshes it afterwards.
     */
    public static Selection sortRegion;
    /**
     * Position picked in the dialog's key spinner, counted from the region's first column or row,
     * and posted as the SortEvent selection.
     */
    public static int sortKeyIndex;
    /**
     * Orientation spinner position: 0 means sort by a column (SortAxis.COLUMN) with column keys
     * listed; any other value means sort by a row.
     */
    public static int sortOrientation;
    /**
     * Kept across dialogs so the ascending and descending buttons reopen on the last direction
     * chosen.
     */
    public static boolean sortAscending = true;
    /**
     * Created by initialize and shared with the grid through setController; setIsEditing sets it
     * to null so that initialize builds a fresh one.
     */
    RangeEditor controller;
    /**
     * Set up in initialize with this view as its scroll listener and zoom callback, so its offsets
     * reach the grid through onHorizontalScroll and onVerticalScroll.
     */
    FullScrollView scrollView;
    private GridView grid;
    private FormulaBar formulaBar;
    private ScrollingTabView worksheetTabs;
    /**
     * Latest search results, replaced as a whole in onSearchResultsReady; findNext, findPrevious
     * and selectMatch index into its items, each cast to CellArea.
     */
    private SearchMatches searchResults;
    /**
     * The search currently running, read and replaced inside this object's monitor because SEARCH
     * events are delivered on a background thread.
     */
    private SearchTask searchTask;
    /**
     * Non-null while a search is active. setCurrentWorksheet re-posts it so that switching sheets
     * searches the new one, and a DISMISS event clears it.
     */
    private volatile String searchQuery;
    private StickySpinner functionSpinner;
    private FunctionsPopup functionAdapter;
    /**
     * Height of the worksheet tab strip, read in initialize and taken off the height handed to the
     * grid in onSizeChanged and onKeyboardVisibilityChanged.
     */
    private int tabHeight = 0;
    /**
     * Measured lazily by getFormulaBarHeight; zero means not measured yet.
     */
    private int formulaBarHeight = 0;
    /**
     * Number of the last suggested new-sheet name that the user accepted unchanged; the next
     * suggestion starts one above it.
     */
    private int lastSheetNumber = 0;

    public SpreadsheetView(Context context) {
        // Both short constructors pass defStyle -1 on to the three-argument one.
        this(context, null, -1);
    }

    public SpreadsheetView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Fonts and graphics pooling are set up before initialize. initialize does nothing until a
     * document and the spreadsheet layout are both present, so attachDataFragment and setIsEditing
     * call it again later.
     */
    public SpreadsheetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontManager.init(context, false);
        GraphicsUtils.setPoolingEnabled(true);
        initialize();
    }

    /**
     * Answers a BorderEvent REQUEST with one CHANGED event per side, each with a solid line style.
     * Four controller reads fill the same buffer in turn, and their values answer the left, right,
     * top and bottom sides in that order; each value becomes line width 0 when it is zero and 1
     * otherwise.
     */
    private void syncBorders() {
        ByteBuf border = new ByteBuf(0);
        Selection selectedRegion = grid.getSelectedRegion();
        controller.readBackgroundColor(selectedRegion, border);
        eventBus.post(new BorderEvent(EventAction.CHANGED, ElementStyleEvent.ElementKind.NORMAL,
                FormatTypes.LineStyle._ls_solid, Integer.valueOf(border.get() == 0 ? 0 : 1),
                BorderEvent.BorderSide._border_left));
        controller.readBorderColor(selectedRegion, border);
        eventBus.post(new BorderEvent(EventAction.CHANGED, ElementStyleEvent.ElementKind.NORMAL,
                FormatTypes.LineStyle._ls_solid, Integer.valueOf(border.get() == 0 ? 0 : 1),
                BorderEvent.BorderSide._border_right));
        controller.readBorderWidth(selectedRegion, border);
        eventBus.post(new BorderEvent(EventAction.CHANGED, ElementStyleEvent.ElementKind.NORMAL,
                FormatTypes.LineStyle._ls_solid, Integer.valueOf(border.get() == 0 ? 0 : 1),
                BorderEvent.BorderSide._border_top));
        controller.readCellValues(selectedRegion, border);
        eventBus.post(new BorderEvent(EventAction.CHANGED, ElementStyleEvent.ElementKind.NORMAL,
                FormatTypes.LineStyle._ls_solid, Integer.valueOf(border.get() == 0 ? 0 : 1),
                BorderEvent.BorderSide._border_bottom));
    }

    /**
     * Posts the merge state of the selected region: a state of 0 reports unmerged, 1 reports
     * merged, and any other value posts no event.
     */
    private void syncMerge() {
        ByteBuf mergeState = new ByteBuf();
        controller.updateSpanState(grid.getSelectedRegion(), mergeState);
        switch (mergeState.get()) {
            case 0:
                eventBus.post(new MergeEvent(EventAction.CHANGED, false));
                break;
            case 1:
                eventBus.post(new MergeEvent(EventAction.CHANGED, true));
                break;
            default:
                break;
        }
    }

    /**
     * Reads a single flag for the selected region into a BoolHolder and posts it as the wrap
     * state.
     */
    private void syncWrap() {
        BoolHolder wrap = new BoolHolder();
        controller.clearBorderFlag(grid.getSelectedRegion(), wrap);
        eventBus.post(new WrapEvent(EventAction.CHANGED, wrap.get()));
    }

    /**
     * Answers a NumberFormatEvent REQUEST. It reads the region's data type, maps it to a display
     * category and fills only the fields that category uses; every other field is sent as null.
     */
    private void syncNumberFormat() {
        FormatTypes.DefaultTimePattern dateTimeTimeFormat = null;
        ValueTypes.DataTypeHolder categoryHolder = new ValueTypes.DataTypeHolder();
        Selection selectedRegion = grid.getSelectedRegion();
        controller.updateDataType(selectedRegion, categoryHolder);
        NumberFormatEvent.DataFormat category = NumberFormatEvent.fromDataType(categoryHolder.get());
        // Decimal places are read only for currency, number and percentage; a text or date cell
        // gets null here.
        Integer decimalPlaces = category != NumberFormatEvent.DataFormat._dct_currency
                && category != NumberFormatEvent.DataFormat._dct_number
                && category != NumberFormatEvent.DataFormat._dct_percentage ? null
                : Integer.valueOf(controller.getDecimalPlaces(selectedRegion));
        // Negative-number style is read only for currency and number.
        ValueTypes.NegativeStyle negativeFormat = category != NumberFormatEvent.DataFormat._dct_currency
                && category != NumberFormatEvent.DataFormat._dct_number ? null
                : controller.getNegativeFormat(selectedRegion);
        // The thousands separator, read through isUniform, is sent only for the number category,
        // and the currency format only for currency.
        Boolean thousandsSeparator = category == NumberFormatEvent.DataFormat._dct_number
                ? Boolean.valueOf(controller.isUniform(selectedRegion)) : null;
        FormatTypes.CurrencyType currencyFormat = category == NumberFormatEvent.DataFormat._dct_currency
                ? controller.getCurrencyFormat(selectedRegion) : null;
        FormatTypes.DefaultDatePattern dateFormat;
        // A date cell first tries its date-only pattern. If that is invalid while both the
        // combined date pattern and combined time pattern are valid, the category is raised to
        // _dct_date_time and the time pattern is kept for the event; otherwise the date-only
        // result, invalid marker included, is sent.
        if (category == NumberFormatEvent.DataFormat._dct_date) {
            FormatTypes.DefaultDatePattern dateOnlyFormat = controller.getDateFormat(selectedRegion, false);
            if (dateOnlyFormat == FormatTypes.DefaultDatePattern._dft_invalid_) {
                // a date without its own format may be a combined date and time
                dateFormat = controller.getDateFormat(selectedRegion, true);
                FormatTypes.DefaultTimePattern timeFormat = controller.getTimeFormat(selectedRegion, true);
                if (dateFormat != FormatTypes.DefaultDatePattern._dft_invalid_
                        && timeFormat != FormatTypes.DefaultTimePattern._tft_invalid_) {
                    category = NumberFormatEvent.DataFormat._dct_date_time;
                    dateTimeTimeFormat = timeFormat;
                } else {
                    dateFormat = dateOnlyFormat;
                }
            } else {
                dateFormat = dateOnlyFormat;
            }
        } else {
            dateFormat = null;
        }
        // A pure time cell reads its time-only pattern; any other category reuses the time part
        // found above, which stays null unless the category became _dct_date_time.
        FormatTypes.DefaultTimePattern timeFormat = category == NumberFormatEvent.DataFormat._dct_time
                ? controller.getTimeFormat(selectedRegion, false) : dateTimeTimeFormat;
        eventBus.post(new NumberFormatEvent(EventAction.CHANGED, category, decimalPlaces, negativeFormat,
                currencyFormat, thousandsSeparator, dateFormat, timeFormat));
    }

    /**
     * Whole-row and whole-column selections are left where they are; only cell and range
     * selections make the grid scroll to them.
     */
    private void revealSelection() {
        if (!grid.getSelectedRegion().rowSelected && !grid.getSelectedRegion().colSelected) {
            grid.scrollToSelection();
        }
    }

    /**
     * Returns the index to wrap around to, or -1 for an empty list. The first item sets both
     * running minimums to its own top and left, so the test at the end of the loop passes at once
     * and any non-empty list gives 0.
     */
    private int findFirstMatch(SearchMatches results) {
        int minColumn = Integer.MAX_VALUE;
        int minRow = Integer.MAX_VALUE;
        for (int index = 0; index < results.items.size(); index++) {
            CellArea match = (CellArea) results.items.get(index);
            if (match.top < minRow) {
                minRow = match.top;
            }
            if (match.left < minColumn) {
                minColumn = match.left;
            }
            if (minRow == match.top && minColumn == match.left) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the first match in list order that lies at or after the given cell in row-major
     * order, or -1 when none does. The first qualifying item sets both minimums to itself, so it
     * is the one returned. Example: from row 3, column 2 with matches at (3,1), (3,4) and (5,0),
     * item 0 is skipped and index 1 is returned.
     */
    private int findNextMatch(SearchMatches results, Selection from) {
        int minColumn = Integer.MAX_VALUE;
        int minRow = Integer.MAX_VALUE;
        for (int index = 0; index < results.items.size(); index++) {
            CellArea match = (CellArea) results.items.get(index);
            // A match counts when it is on the same row at or right of the column, or on any later
            // row; && binds tighter than ||.
            if (match.top == from.row && match.left >= from.col || match.top > from.row) {
                if (match.top < minRow) {
                    minRow = match.top;
                }
                if (match.left < minColumn) {
                    minColumn = match.left;
                }
                if (minRow == match.top && minColumn == match.left) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Moves the selection to the match at index, committing any pending formula edit first so that
     * it lands in the cell being left. Without results, or with an index at or past the end, it
     * posts a no-match SearchEvent (-1 of 0) and selects the top-left cell instead.
     */
    private void selectMatch(int index, boolean unused) {
        if (searchResults != null && index < searchResults.items.size()) {
            CellArea match = (CellArea) searchResults.items.get(index);
            if (match != null) {
                commitFormula(false);
                grid.selectCell(match.top, match.left);
                revealSelection();
                updateSelectionInfo();
                grid.invalidate();
                // Posts the chosen index together with the total number of matches.
                eventBus.post(SearchEvent.selectMatch(index, searchResults.items.size()));
            }
        } else {
            eventBus.post(SearchEvent.selectMatch(-1, 0));
            commitFormula(false);
            grid.selectCell(0, 0);
            revealSelection();
            updateSelectionInfo();
            grid.invalidate();
        }
    }

    /**
     * REQUEST asks postFormatState for 384, the horizontal (0x80) and vertical (0x100) alignment
     * bits together. CHANGE applies each given alignment and collects the bits of those that
     * really changed.
     */
    private void handleAlignEvent(AlignEvent event) {
        switch (event.getAction()) {
            case REQUEST:
                postFormatState(384);
                break;
            case CHANGE:
                {
                    int changed = 0;
                    Selection selectedRegion = grid.getSelectedRegion();
                    if (event.horizontal != null) {
                        FunctionEnums.HorizAlignKind horizontal = event.horizontal.toKind();
                        // The region is written only when it does not already share this
                        // alignment, so repeating the current setting leaves changed at 0 and
                        // posts nothing.
                        if (!grid.controller.hasUniformHorizontalAlign(selectedRegion, horizontal)) {
                            grid.controller.setHorizontalAlign(selectedRegion, horizontal);
                            // changed starts at 0, so assigning 128 (0x80) here is the same as
                            // ORing it in; the vertical bit is ORed in below.
                            changed = 128;
                        }
                    }
                    if (event.vertical != null) {
                        FunctionEnums.VertAlignKind vertical = event.vertical.toKind();
                        if (!grid.controller.hasUniformVerticalAlign(selectedRegion, vertical)) {
                            grid.controller.setVerticalAlign(selectedRegion, vertical);
                            changed |= 0x100;
                        }
                    }
                    // Posts back only the alignment that changed; for example a horizontal-only
                    // change passes 0x80 and the reply carries a null vertical.
                    if (changed > 0) {
                        postFormatState(changed);
                        grid.invalidate();
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * REQUEST reports all four sides through syncBorders. CHANGE sends the event's line width to a
     * controller setter chosen by the side named in the event; _border_none clears through
     * setAllBorders with width 0.
     */
    private void handleBorderEvent(BorderEvent event) {
        Selection selectedRegion = grid.getSelectedRegion();
        switch (event.getAction()) {
            case REQUEST:
                syncBorders();
                break;
            case CHANGE:
                {
                    boolean changed;
                    if (event.borders != null) {
                        if (event.borders == BorderEvent.BorderSide._border_bottom) {
                            controller.setIndent(selectedRegion, event.getLineWidth());
                        } else if (event.borders == BorderEvent.BorderSide._border_left) {
                            controller.setLeftBorder(selectedRegion, event.getLineWidth());
                        } else if (event.borders == BorderEvent.BorderSide._border_right) {
                            controller.setWrapFlag(selectedRegion, event.getLineWidth());
                        } else if (event.borders == BorderEvent.BorderSide._border_top) {
                            controller.setRightBorder(selectedRegion, event.getLineWidth());
                        } else if (event.borders == BorderEvent.BorderSide._border_all) {
                            controller.setAllBorders(selectedRegion, event.getLineWidth());
                        } else if (event.borders == BorderEvent.BorderSide._border_outer) {
                            controller.setOuterBorders(selectedRegion, event.getLineWidth());
                        } else if (event.borders == BorderEvent.BorderSide._border_inner) {
                            controller.setInnerBorders(selectedRegion, event.getLineWidth());
                        } else if (event.borders == BorderEvent.BorderSide._border_none) {
                            controller.setAllBorders(selectedRegion, 0);
                        }
                        // Any non-null side counts as a change, even one that matched none of the
                        // branches above, so the state is re-read and the grid redrawn.
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        syncBorders();
                        grid.invalidate();
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Replies to a REQUEST with the text of the region's top-left cell, looked up by column then
     * row.
     */
    private void handleCellValueEvent(FormulaEvent event) {
        if (event.getAction() == EventAction.REQUEST) {
            Selection selectedRegion = grid.getSelectedRegion();
            String content = controller.getText(selectedRegion.col, selectedRegion.row);
            eventBus.post(new FormulaEvent(EventAction.CHANGED, selectedRegion, content));
        }
    }

    /**
     * Only CHANGE events reach here. With commit set, an edited formula bar writes event.formula
     * into the selected cell when the sheet allows editing that cell, and shows the sheet's error
     * otherwise.
     */
    private void handleFormulaEvent(FormulaSetEvent event) {
        if (event.getAction() == EventAction.CHANGE) {
            if (event.commit) {
                boolean advanced = false;
                if (formulaBar.isEdited()) {
                    Log.d("SpreadsheetView", "Cell formula changed");
                    Selection selectedRegion = grid.getSelectedRegion();
                    ValueTypes.ActionResult result = controller.getSheet().checkCanEditCell(selectedRegion.col,
                            selectedRegion.row);
                    if (result == ValueTypes.ActionResult._spreadsheet_action_allowed) {
                        controller.setText(selectedRegion.col, selectedRegion.row, event.formula);
                        // commitAndAdvance hides the reference range, refreshes the cell and moves
                        // down; advanced records that, so the move below is not repeated.
                        if (event.moveNext) {
                            commitAndAdvance();
                            advanced = true;
                        }
                    } else {
                        grid.showEditError(result);
                    }
                }
                clearReferenceRange();
                // moveNext still moves the selection when nothing was written, for example when
                // the bar was not edited or the edit was refused.
                if (event.moveNext && !advanced) {
                    advanceSelection();
                }
            }
            // The event is echoed back as CHANGED with the same fields, for commits and
            // non-commits alike.
            eventBus.post(new FormulaSetEvent(EventAction.CHANGED, event.formula, event.startEditing, event.commit,
                    event.moveNext));
        }
    }

    /**
     * REQUEST reports through syncNumberFormat. CHANGE applies each non-null field of the event to
     * the selected region, then refreshes the region, re-reports the format and redraws.
     */
    private void handleNumberFormatEvent(NumberFormatEvent event) {
        Selection selectedRegion = grid.getSelectedRegion();
        switch (event.getAction()) {
            case REQUEST:
                syncNumberFormat();
                break;
            case CHANGE:
                {
                    boolean changed = true;
                    boolean formatChanged = false;
                    if (event.dataType != null) {
                        controller.setDataType(selectedRegion, NumberFormatEvent.toDataType(event.dataType));
                        formatChanged = true;
                    }
                    if (event.places != null) {
                        // event.places goes to setTextRotation as an int.
                        controller.setTextRotation(selectedRegion, event.places.intValue());
                        formatChanged = true;
                    }
                    if (event.thousandsSeparator != null) {
                        controller.setOption(selectedRegion, event.thousandsSeparator.booleanValue());
                        formatChanged = true;
                    }
                    if (event.currency != null) {
                        controller.setCurrencyFormat(selectedRegion, event.currency);
                        formatChanged = true;
                    }
                    if (event.negative != null) {
                        controller.setNegativeFormat(selectedRegion, event.negative);
                        formatChanged = true;
                    }
                    // A date and a time together set the combined date-time format; either alone
                    // sets just that part. Any of these three counts as a change, so changed stays
                    // true; with neither, a change happened only if an earlier field was applied.
                    if (event.dateFormat != null && event.timeFormat != null) {
                        controller.setDateTimeFormat(selectedRegion, event.dateFormat, event.timeFormat);
                    } else if (event.dateFormat != null) {
                        controller.setDateFormat(selectedRegion, event.dateFormat);
                    } else if (event.timeFormat != null) {
                        controller.setTimeFormat(selectedRegion, event.timeFormat);
                    } else {
                        changed = formatChanged;
                    }
                    if (changed) {
                        refreshSelection();
                        syncNumberFormat();
                        grid.invalidate();
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * REQUEST posts flag 512 (0x200), the frozen-panes bit. CHANGE calls toggleFreezePanes, which
     * decides from the sheet's current freeze and split state whether to freeze or unfreeze.
     */
    private void handleFreezeEvent(FreezeEvent event) {
        switch (event.getAction()) {
            case REQUEST:
                postFormatState(512);
                break;
            case CHANGE:
                toggleFreezePanes();
                break;
            default:
                break;
        }
    }

    /**
     * GOTO selects the given cell and scrolls it into view; SHOW opens the go-to dialog, whose OK
     * button posts a GOTO back.
     */
    private void handleGoToCellEvent(GoToCellEvent event) {
        if (event.getAction() == GoToCellEvent.Type.GOTO) {
            grid.selectCell(event.row, event.column);
            revealSelection();
            grid.invalidate();
        } else if (event.getAction() == GoToCellEvent.Type.SHOW) {
            showGoToCellDialog();
        }
    }

    /**
     * REQUEST reports through syncMerge. CHANGE applies or removes merging through setUnderline on
     * the selected region.
     */
    private void handleMergeEvent(MergeEvent event) {
        switch (event.getAction()) {
            case REQUEST:
                syncMerge();
                break;
            case CHANGE:
                // When hasNonEmptyOtherCell reports content in the region, a merge waits for
                // showMergeWarning, whose OK button applies it; unmerging never asks.
                if (event.merge && grid.controller.hasNonEmptyOtherCell(grid.getSelectedRegion())) {
                    showMergeWarning();
                    break;
                }
                grid.controller.setUnderline(grid.getSelectedRegion(), event.merge);
                grid.invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * Inserting and deleting happen only when canEdit holds; insertCells and deleteCells take no
     * arguments, so they work from the grid's own state. The selection info is republished either
     * way.
     */
    private void handleInsertDeleteEvent(InsertDeleteEvent event) {
        if (event.getAction() == InsertDeleteEvent.InsertDeleteAction.DELETE && canEdit()) {
            grid.deleteCells();
        } else if (event.getAction() == InsertDeleteEvent.InsertDeleteAction.INSERT && canEdit()) {
            grid.insertCells();
        }
        updateSelectionInfo();
    }

    /**
     * SHOW stores the region for the dialog and opens it. SORT, posted by the dialog, sorts the
     * region's cells by the chosen key and direction, then refreshes the stored region and
     * republishes the selection info.
     */
    private void handleSortEvent(SortEvent event) {
        if (event.getAction() == SortEvent.SortAction.SORT) {
            if (event.axis == SortEvent.SortAxis.COLUMN) {
                // For whole-column regions the bottom edge is the sheet's last row, and for
                // whole-row regions the right edge is its last column. Otherwise an edge is start
                // plus count minus one, e.g. row 4 with rowExtent 3 ends at row 6. The whole-row
                // and whole-column flags are read from sortRegion, the region the sort dialog
                // posts.
                int lastRow = sortRegion.colSelected ? controller.sheet.getLastRow()
                        : event.region.row + event.region.rowExtent - 1;
                // The corners are passed as first column, first row, last column and last row,
                // followed by the key position and an ascending flag.
                controller.sheet.sortByColumn(event.region.col, event.region.row,
                        event.region.col + event.region.colExtent - 1, lastRow, event.selection,
                        event.direction == SortEvent.SortDirection.ASCENDING);
            } else {
                // For a row sort, whole-row regions run to the sheet's last column; otherwise, for
                // example, column 2 with colExtent 4 ends at column 5.
                int lastColumn = sortRegion.rowSelected ? controller.sheet.getLastColumn()
                        : event.region.col + event.region.colExtent - 1;
                controller.sheet.sortByRow(event.region.col, event.region.row, lastColumn,
                        event.region.row + event.region.rowExtent - 1, event.selection,
                        event.direction == SortEvent.SortDirection.ASCENDING);
            }
            grid.refreshRegion(sortRegion);
            grid.invalidate();
            updateSelectionInfo();
        } else if (event.getAction() == SortEvent.SortAction.SHOW) {
            sortRegion = event.region;
            showSortDialog();
        }
    }

    /**
     * Builds "=SUM()" with an automatically chosen range and posts it as a FormulaSetEvent CHANGE
     * with startEditing set and commit and moveNext cleared.
     */
    private void handleSumEvent(SumEvent event) {
        if (event.getAction() == SumEvent.Type.SHOW) {
            String formula = insertAutoRange("=SUM()");
            eventBus.post(new FormulaSetEvent(EventAction.CHANGE, formula, true, false, false));
        }
    }

    /**
     * SELECTED switches sheets whenever it arrives; DELETE, REORDER, CREATE and RENAME act only
     * while the view is in editing mode, and other actions are ignored.
     */
    private void handleWorksheetEvent(ReorderEvent event) {
        if (event.getAction() == ReorderEvent.ReorderAction.SELECTED) {
            // The pending edit is committed while the old sheet is still current, because
            // commitFormula writes through controller.getSheet(). Switching first would put
            // the formula into the new sheet.
            commitFormula(false);
            clearFormula();
            setCurrentWorksheet(event.getSheet().getSheet());
            // The new sheet's stored active selection is restored before the grid reloads.
            grid.selectRegion(getActiveSelection());
            grid.reload();
            grid.invalidate();
            ((Activity) getContext()).invalidateOptionsMenu();
            worksheetTabs.invalidate();
        } else if (event.getAction() == ReorderEvent.ReorderAction.DELETE && isEditing()) {
            showDeleteSheetDialog(event);
        } else if (event.getAction() == ReorderEvent.ReorderAction.REORDER && isEditing()) {
            // Tab positions count visible sheets only, so both ends are converted to workbook
            // indexes before the move.
            int fromIndex = controller.toSheetIndex(event.getFromIndex(), SheetTypes.SheetVisibility._svs_visible);
            int toIndex = controller.toSheetIndex(event.getToIndex(), SheetTypes.SheetVisibility._svs_visible);
            controller.workbook.moveSheet(fromIndex, toIndex);
            // When isAll is set, a SELECTED event for the tab at toIndex is posted, which the
            // SELECTED branch above handles while this view is subscribed.
            if (event.isAll()) {
                eventBus.post(new ReorderEvent(ReorderEvent.ReorderAction.SELECTED,
                        (SearchResult) worksheetTabs.getItem(toIndex)));
            }
        } else if (event.getAction() == ReorderEvent.ReorderAction.CREATE && isEditing()) {
            // CREATE suggests a name from the o2__initial_sheet_name_x template, replacing {0}
            // with a number one above lastSheetNumber and counting up until sheetNameExists finds
            // no clash. Example: with lastSheetNumber 0 and sheets already using numbers 1 and 2,
            // the suggestion uses 3.
            final EditText nameField = new EditText(getContext());
            int sheetNumber = lastSheetNumber + 1;
            MutableString name = new MutableString(getResources().getString(R.string.o2__initial_sheet_name_x)
                    .replace("{0}", Integer.toString(sheetNumber)));
            while (sheetNameExists(name.toString())) {
                name = new MutableString(getResources().getString(R.string.o2__initial_sheet_name_x)
                        .replace("{0}", Integer.toString(++sheetNumber)));
            }
            final String suggestedName = name.toString();
            nameField.setText(suggestedName);
            nameField.setSelection(suggestedName.length());
            final int suggestedNumber = sheetNumber;
            AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string.o2__new_worksheet)
                    .setMessage(R.string.o2__enter_worksheet_name).setView(nameField)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Editable text = nameField.getText();
                    // lastSheetNumber moves forward only when the suggested name is kept
                    // unchanged; a typed name leaves it, so the same number can be suggested
                    // again.
                    if (text.toString().contentEquals(suggestedName)) {
                        lastSheetNumber = suggestedNumber;
                    }
                    // createWorksheet shows an error dialog instead of creating when the typed
                    // name is invalid or already taken.
                    createWorksheet(new MutableString(text.toString()));
                }
            }).setNegativeButton(android.R.string.cancel, null).create();
            dialog.getWindow().setSoftInputMode(4);
            dialog.show();
        } else if (event.getAction() == ReorderEvent.ReorderAction.RENAME && isEditing()) {
            showRenameSheetDialog(event);
        }
    }

    /**
     * REQUEST reports through syncWrap; CHANGE writes the wrap flag through setBooleanValue,
     * refreshes the region and redraws.
     */
    private void handleWrapEvent(WrapEvent event) {
        switch (event.getAction()) {
            case REQUEST:
                syncWrap();
                break;
            case CHANGE:
                grid.controller.setBooleanValue(grid.getSelectedRegion(), event.wrap);
                refreshSelection();
                grid.invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * REQUEST posts 65535, whose low sixteen bits cover every flag postFormatState knows. CHANGE
     * writes each given font attribute that differs from the region's uniform value and collects
     * its flag bit.
     */
    private void handleFontEvent(FontEvent event) {
        switch (event.getAction()) {
            case REQUEST:
                postFormatState(65535);
                break;
            case CHANGE:
                {
                    int changed = 0;
                    Selection selectedRegion = grid.getSelectedRegion();
                    if (event.faceName != null && !grid.controller.hasUniformFontName(selectedRegion, event.faceName)) {
                        grid.controller.setTextValue(selectedRegion, event.faceName);
                        changed = 2;
                    }
                    if (event.size != null
                            && !grid.controller.hasUniformFontSize(selectedRegion, event.size.intValue())) {
                        grid.controller.setFontSize(selectedRegion, event.size.intValue());
                        changed |= 1;
                    }
                    if (event.bold != null && !grid.controller.hasUniformBooleanFlag(selectedRegion, event.bold.booleanValue())) {
                        grid.controller.setBold(selectedRegion, event.bold.booleanValue());
                        changed |= 4;
                    }
                    if (event.italic != null
                            && !grid.controller.hasUniformBoolean(selectedRegion, event.italic.booleanValue())) {
                        grid.controller.setItalic(selectedRegion, event.italic.booleanValue());
                        changed |= 8;
                    }
                    if (event.underline != null
                            && !grid.controller.hasUniformUnderline(selectedRegion, event.underline.booleanValue())) {
                        grid.controller.setUnderline(selectedRegion, event.underline.booleanValue());
                        changed |= 0x10;
                    }
                    // Only changed attributes are posted back; for example changing bold and
                    // italic gives 4 | 8 = 12, and the reply carries just those two with the other
                    // fields null.
                    if (changed > 0) {
                        postFormatState(changed);
                        refreshSelection();
                        grid.invalidate();
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * TEXT writes the colour through setTopBorder and sets bit 32 (0x20); FILL writes through
     * setIntValue and sets 0x40. A colour already uniform across the region is neither written nor
     * reported.
     */
    private void handleColourEvent(ColourEvent event) {
        switch (event.getAction()) {
            case REQUEST:
                postFormatState(65535);
                break;
            case CHANGE:
                {
                    int changed = 0;
                    Selection selectedRegion = grid.getSelectedRegion();
                    if (event.target == ColourEvent.ColourTarget.TEXT
                            && !grid.controller.hasUniformIntColor(selectedRegion, event.colour)) {
                        grid.controller.setTopBorder(selectedRegion, event.colour);
                        changed = 32;
                    }
                    if (event.target == ColourEvent.ColourTarget.FILL
                            && !grid.controller.hasUniformColor(selectedRegion, event.colour)) {
                        grid.controller.setIntValue(selectedRegion, event.colour);
                        changed |= 0x40;
                    }
                    if (changed > 0) {
                        postFormatState(changed);
                        grid.invalidate();
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Hides the soft keyboard from the formula field before showing the popover, under the tag
     * "InfoPopover" that dismissPopups looks up.
     */
    private void handleInfoEvent(InfoEvent event) {
        if (event.getAction() == InfoEvent.Action.SHOW) {
            Context context = getContext();
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            InfoPopoverDialog popover = new InfoPopover();
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(formulaBar.getFormulaField().getWindowToken(), 0);
            popover.show(fragmentManager, "InfoPopover");
        }
    }

    /** Closes the cell popover if it is up. */
    private void dismissPopups() {
        FragmentManager fragmentManager = ((Activity) getContext()).getFragmentManager();
        InfoPopoverDialog popover = (InfoPopoverDialog) fragmentManager.findFragmentByTag("InfoPopover");
        if (popover != null)
            popover.dismiss();
    }

    /**
     * SEARCH is subscribed with background delivery; the other search actions are subscribed
     * without a delivery mode.
     */
    private void handleSearchEvent(SearchEvent event) {
        switch (event.getAction()) {
            case SEARCH:
                {
                    // Inside this lock the query is recorded, any earlier task is cancelled and a
                    // new SearchTask starts on the current sheet, so searchTask holds only the
                    // newest task.
                    synchronized (this) {
                        searchQuery = event.searchText;
                        if (searchTask != null) {
                            searchTask.cancel(true);
                        }
                        searchTask = new SearchTask(this, controller.sheet);
                        searchTask.execute(new String[]{event.searchText});
                    }
                    break;
                }
            case NEXT:
                // selectedIndex is the match the caller treats as current; findNext and
                // findPrevious step from it or re-search from the selection.
                findNext(event.selectedIndex.intValue());
                break;
            case PREVIOUS:
                findPrevious(event.selectedIndex.intValue());
                break;
            case OPTIONS:
                showSearchOptions(event.searchText);
                break;
            case DISMISS:
                // Clearing the query stops setCurrentWorksheet from re-running the search after a
                // sheet switch; the existing results stay in searchResults.
                synchronized (this) {
                    searchQuery = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mirror of findFirstMatch scanning from the end: the last item sets both maximums to itself,
     * so any non-empty list gives its last index and an empty one -1.
     */
    private int findLastMatch(SearchMatches results) {
        int maxColumn = Integer.MIN_VALUE;
        int maxRow = Integer.MIN_VALUE;
        for (int index = results.items.size() - 1; index >= 0; index--) {
            CellArea match = (CellArea) results.items.get(index);
            if (match.top > maxRow) {
                maxRow = match.top;
            }
            if (match.left > maxColumn) {
                maxColumn = match.left;
            }
            if (maxRow == match.top && maxColumn == match.left) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the last match in list order at or before the given cell in row-major order, or -1.
     * Example: from row 3, column 2 with matches at (1,5), (3,1) and (3,4), the scan from the end
     * skips (3,4) and returns index 1.
     */
    private int findPreviousMatch(SearchMatches results, Selection from) {
        int maxColumn = Integer.MIN_VALUE;
        int maxRow = Integer.MIN_VALUE;
        for (int index = results.items.size() - 1; index >= 0; index--) {
            CellArea match = (CellArea) results.items.get(index);
            if (match.top == from.row && match.left <= from.col || match.top < from.row) {
                if (match.top > maxRow) {
                    maxRow = match.top;
                }
                if (match.left > maxColumn) {
                    maxColumn = match.left;
                }
                if (maxRow == match.top && maxColumn == match.left) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Deleting is refused with an error dialog when only one visible sheet is left. After a
     * confirmed delete the nearest visible sheet at or before the removed position, or else after
     * it, becomes current, the tabs are rebuilt and the grid reloads.
     */
    private void showDeleteSheetDialog(final ReorderEvent event) {
        final SheetHandle workbook = controller.workbook;
        if (controller.countSheets(SheetTypes.SheetVisibility._svs_visible) > 1) {
            new AlertDialog.Builder(getContext()).setTitle(R.string.o2__delete_worksheet)
                    .setMessage(R.string.o2__delete_confirmation)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    SheetModel worksheet = event.getSheet().getSheet();
                    // The index is looked up when OK is pressed, not when the dialog opens.
                    int index = workbook.indexOf(worksheet);
                    workbook.removeStyle(index);
                    // Searching starts at the sheet just before the removed one; removing the
                    // first sheet passes -1, which makes findVisibleSheet look forward from index
                    // 0.
                    int visibleIndex = findVisibleSheet(index - 1);
                    setCurrentWorksheet(workbook.getStyleAt(visibleIndex));
                    setSelectedRegion(getActiveSelection());
                    setupWorksheetTabs(worksheetTabs);
                    eventBus.post(new ReorderEvent(ReorderEvent.ReorderAction.SELECT,
                            (SearchResult) worksheetTabs.getSelectedItem()));
                    grid.reload();
                    grid.invalidate();
                    worksheetTabs.invalidate();
                }
            }).setNegativeButton(android.R.string.cancel, null).show();
        } else {
            new AlertDialog.Builder(getContext()).setTitle(R.string.o2__error_deleting_worksheet)
                    .setMessage(R.string.o2__error_last_worksheet).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * A name is valid when it is non-empty and contains none of ! : \ / ? * [ ] or _. The loop
     * walks from the end and returns false at the first forbidden character.
     */
    private boolean isValidSheetName(MutableString name) {
        String text = name.toString();
        boolean notEmpty = text.length() > 0;
        for (int index = text.length() - 1; index >= 0; index--) {
            char character = text.charAt(index);
            // map full-width forms onto their ASCII counterparts
            if (character >= '\uff01' && character <= '\uff5e') {
                // Example: the full-width question mark U+FF1F (65311) minus 65248 is 63, the
                // ASCII '?', so it is rejected like its ASCII form.
                character -= 65248;
            }
            if ("!:\\/?*[]_".indexOf(character) >= 0) {
                return false;
            }
        }
        return notEmpty;
    }

    /**
     * Case and spaces are ignored, so "Sheet 2" clashes with an existing "sheet2".
     */
    private boolean sheetNameExists(String name) {
        boolean exists = false;
        String compactName = name.replace(" ", "");
        SheetHandle workbook = grid.controller.workbook;
        int sheetCount = workbook.getStyleCount();
        for (int index = 0; index < sheetCount; index++) {
            if (compactName.equalsIgnoreCase(workbook.getStyleName(index).toString().replace(" ", ""))) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Returns the nearest visible sheet at or below start, then the nearest above it, and 0 when
     * no sheet is visible. Example: with sheets 0 and 1 hidden and start 1, the downward scan
     * finds nothing and the upward scan begins at 2.
     */
    private int findVisibleSheet(int start) {
        SheetHandle workbook = controller.workbook;
        int index;
        for (index = start; index >= 0; index--) {
            if (workbook.getStyleAt(index).getSheetVisibility() == SheetTypes.SheetVisibility._svs_visible) {
                return index;
            }
        }
        for (index = start + 1; index < workbook.getStyleCount(); index++) {
            if (workbook.getStyleAt(index).getSheetVisibility() == SheetTypes.SheetVisibility._svs_visible) {
                return index;
            }
        }
        return 0;
    }

    /**
     * For a formula whose function FunctionCatalog marks as a range function, fills the
     * parentheses with an automatically found range and shows that range on the grid. Other
     * formulas, and range functions when no numeric run is found, come back unchanged.
     */
    private String insertAutoRange(String formula) {
        int openIndex = formula.indexOf('(');
        int closeIndex = formula.lastIndexOf(')');
        String functionName;
        if (openIndex >= 0) {
            functionName = formula.substring(0, openIndex);
        } else {
            functionName = null;
        }
        // Leading '=' signs are stripped so "=SUM" is looked up as "SUM"; text without '(' gives a
        // null name and skips the lookup.
        while (!TextUtils.isEmpty(functionName) && functionName.startsWith("=")) {
            functionName = functionName.substring(1);
        }
        if (!TextUtils.isEmpty(functionName) && FunctionCatalog.isRangeFunction(functionName)) {
            boolean found = autoSelectSumRange();
            Selection range = found ? grid.referenceRange : null;
            if (range != null) {
                StringBuilder builder = new StringBuilder();
                builder.append(CellAddress.columnName(range.col)).append(CellAddress.rowName(range.row));
                // A single cell is written as one address; anything larger as first:last, with the
                // last cell at start plus extent minus one on each axis.
                if (range.colExtent > 1 || range.rowExtent > 1) {
                    builder.append(":").append(CellAddress.columnName(range.col + range.colExtent - 1));
                    builder.append(CellAddress.rowName(range.row + range.rowExtent - 1));
                }
                // Example: for "=SUM()" openIndex becomes 5 and closeIndex is 5, so the result is
                // "=SUM(" + reference + ")".
                openIndex++;
                formula = String.format("%s%s%s", formula.subSequence(0, openIndex), builder.toString(),
                        formula.substring(closeIndex));
                grid.referenceRange = range;
                grid.referenceRangeVisible = true;
                grid.invalidate();
            }
        }
        return formula;
    }

    /**
     * Renames the sheet when findByName does not find the typed name and the name passes
     * isValidSheetName; the tabs are rebuilt and the grid reloaded afterwards.
     */
    private void showRenameSheetDialog(ReorderEvent event) {
        final SheetModel worksheet = event.getSheet().getSheet();
        final String currentName = worksheet.getName().toString();
        final EditText nameField = new EditText(getContext());
        nameField.setSingleLine();
        nameField.setHint(getContext().getText(R.string.o2__worksheet_name_hint));
        nameField.setText(currentName);
        nameField.setSelection(currentName.length());
        new AlertDialog.Builder(getContext()).setTitle(R.string.o2__rename_worksheet)
                .setMessage(R.string.o2__enter_worksheet_name).setView(nameField)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MutableString name = new MutableString(nameField.getText().toString());
                if (controller.workbook.findByName(name) == null) {
                    if (isValidSheetName(name)) {
                        worksheet.setCachedValue(name);
                        setupWorksheetTabs(worksheetTabs);
                        grid.reload();
                        grid.invalidate();
                        worksheetTabs.invalidate();
                        O2Log.analyticsEvent("Action", "Renamed sheet", null, null);
                    } else {
                        new AlertDialog.Builder(getContext()).setTitle(R.string.o2__error_title)
                                .setMessage(R.string.o2__error_worksheet_invalid_name)
                                .setPositiveButton(android.R.string.ok, null).show();
                    }
                } else {
                    dialogInterface.dismiss();
                    // A name that findByName does find gives no error when it equals the current
                    // name ignoring case, so confirming the unchanged name just closes the dialog.
                    if (!currentName.equalsIgnoreCase(name.toString())) {
                        new AlertDialog.Builder(getContext()).setTitle(R.string.o2__error_title)
                                .setMessage(R.string.o2__error_worksheet_exists)
                                .setPositiveButton(android.R.string.ok, null).show();
                    }
                }
            }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * If the current match is the selected cell and another follows it in the list, steps to the
     * next index. Otherwise, for example after the selection moved, it searches forward from the
     * selection and wraps to the first match when nothing lies after it.
     */
    private void findNext(int current) {
        CellArea match = (CellArea) searchResults.items.get(current);
        int next;
        if (current + 1 < searchResults.items.size() && match.top == grid.getSelectedRegion().row
                && match.left == grid.getSelectedRegion().col) {
            next = current + 1;
        } else {
            next = findNextMatch(searchResults, grid.getSelectedRegion());
            if (next < 0) {
                next = findFirstMatch(searchResults);
            }
        }
        selectMatch(next, false);
    }

    /**
     * Backward counterpart of findNext: steps to the previous index when the current match is
     * selected, else searches back from the selection and wraps to the last match.
     */
    private void findPrevious(int current) {
        CellArea match = (CellArea) searchResults.items.get(current);
        int previous;
        if (current - 1 >= 0 && match.top == grid.getSelectedRegion().row
                && match.left == grid.getSelectedRegion().col) {
            previous = current - 1;
        } else {
            previous = findPreviousMatch(searchResults, grid.getSelectedRegion());
            if (previous < 0) {
                previous = findLastMatch(searchResults);
            }
        }
        selectMatch(previous, false);
    }

    /**
     * Posts the formatting state of the selection. Flag bits: 1 font size, 2 font name, 4 bold,
     * 8 italic, 0x10 underline, 0x20 text colour, 0x40 fill colour, 0x80 horizontal alignment,
     * 0x100 vertical alignment, 0x200 frozen panes.
     */
    private void postFormatState(int flags) {
        AlignEvent.VerticalAlign vertical = null;
        // Nothing is posted until initialize has set up the grid and its controller.
        if (grid != null && grid.controller != null) {
            Selection selectedRegion = grid.getSelectedRegion();
            String fontName;
            if ((flags & 2) != 0) {
                fontName = grid.controller.getUniformFontName(selectedRegion, null);
            } else {
                fontName = null;
            }
            Integer fontSize;
            if ((flags & 1) != 0) {
                fontSize = grid.controller.getFontSizeValue(selectedRegion, null);
            } else {
                fontSize = null;
            }
            Boolean bold;
            if ((flags & 4) != 0) {
                bold = grid.controller.hasUniformFlag(selectedRegion, (BoolHolder) null);
            } else {
                bold = null;
            }
            Boolean italic;
            if ((flags & 8) != 0) {
                italic = grid.controller.applyBooleanTo(selectedRegion, (BoolHolder) null);
            } else {
                italic = null;
            }
            Boolean underline;
            if ((flags & 0x10) != 0) {
                underline = grid.controller.hasUniformStyle(selectedRegion, (BoolHolder) null);
            } else {
                underline = null;
            }
            // One FontEvent carries every requested font attribute; it is skipped when all five
            // are null.
            if (fontName != null || fontSize != null || bold != null || italic != null || underline != null) {
                eventBus.post(new FontEvent(EventAction.CHANGED, fontName, fontSize, bold, italic, underline, null));
            }
            if ((flags & 0x20) != 0) {
                int textColor = grid.controller.getFontColor(selectedRegion, (BoolHolder) null);
                eventBus.post(new ColourEvent(EventAction.CHANGED, ColourEvent.ColourTarget.TEXT, textColor, null));
            }
            if ((flags & 0x40) != 0) {
                int fillColor = grid.controller.getUniformColor(selectedRegion, (BoolHolder) null);
                eventBus.post(new ColourEvent(EventAction.CHANGED, ColourEvent.ColourTarget.FILL, fillColor, null));
            }
            AlignEvent.HorizontalAlign horizontal;
            if ((flags & 0x80) != 0) {
                horizontal = AlignEvent.HorizontalAlign.fromKind(
                        grid.controller.getUniformHAlign(selectedRegion, null));
            } else {
                horizontal = null;
            }
            if ((flags & 0x100) != 0) {
                vertical = AlignEvent.VerticalAlign.fromKind(grid.controller.getUniformVAlign(selectedRegion, null));
            }
            // Likewise one AlignEvent covers both axes and is skipped when neither is set.
            if (horizontal != null || vertical != null) {
                eventBus.post(new AlignEvent(EventAction.CHANGED, horizontal, vertical));
            }
            if ((flags & 0x200) != 0) {
                // Frozen means at least one frozen row or column in the grid.
                boolean frozen = grid.getFrozenRowCount() > 0 || grid.getFrozenColumnCount() > 0;
                eventBus.post(new FreezeEvent(EventAction.CHANGED, Boolean.valueOf(frozen)));
            }
        }
    }

    /**
     * Rebuilds the selection stored with the current sheet. It reads the sheet's active cell and
     * returns the first stored range that fits it, falling back to the active cell alone.
     */
    private Selection getActiveSelection() {
        IntHolder activeColumn = new IntHolder();
        IntHolder activeRow = new IntHolder();
        SheetModel worksheet = controller.getSheet();
        activeColumn.set(worksheet.activeCol);
        activeRow.set(worksheet.activeRow);
        int column = activeColumn.get();
        int row = activeRow.get();
        Selection selection = null;
        SelectionSet selections = worksheet.getColumnLayout();
        int selectionCount = selections.size();
        // The loop stops at the first range that yields a selection; later ranges are not
        // examined.
        for (int index = 0; selection == null && index < selectionCount; index++) {
            SelectionRange range = selections.getRange(index);
            int firstColumn = range.getLeft();
            int firstRow = range.getTop();
            int lastColumn = range.getRight();
            int lastRow = range.getBottom();
            int columnCount = lastColumn + 1 - firstColumn;
            int rowCount = lastRow + 1 - firstRow;
            switch (range.getType()) {
                case _cst_all:
                    // A whole-sheet range counts only when the active cell is at column 0, row 0.
                    if (column == 0 && row == 0) {
                        selection = Selection.of(firstRow, firstColumn, rowCount, columnCount, true, true);
                    }
                    break;
                case _cst_column:
                    // A whole-column range fits when the active cell is in row 0 of its first or
                    // last column; the result has a row extent of 0 and the column flag set. Whole
                    // rows below work the same way with column 0.
                    if (row == 0 && (firstColumn == column || lastColumn == column)) {
                        selection = Selection.of(0, firstColumn, 0, columnCount, false, true);
                    }
                    break;
                case _cst_row:
                    if (column == 0 && (firstRow == row || lastRow == row)) {
                        selection = Selection.of(firstRow, 0, rowCount, 0, true, false);
                    }
                    break;
                case _cst_range:
                case _cst_single_cell:
                    // the active cell must sit in one of the range's corners
                    if (column == firstColumn && row == firstRow || column == lastColumn && row == firstRow
                            || column == lastColumn && row == lastRow || column == firstColumn && row == lastRow) {
                        // Example: a range over columns 1 to 3 and rows 1 to 3 with the active
                        // cell at column 3, row 3 matches a corner, giving a selection at row 1,
                        // column 1 of 3 rows by 3 columns.
                        selection = Selection.of(firstRow, firstColumn, rowCount, columnCount, false, false);
                    }
                    break;
                default:
                    break;
            }
        }
        // No fitting range, or an empty set, leaves a 1 by 1 selection on the active cell.
        return selection == null ? Selection.of(row, column, 1, 1, false, false) : selection;
    }

    /**
     * The workbook's selected index picks the sheet shown first.
     */
    private SheetModel getActiveWorksheet() {
        int activeIndex = ((SheetHandle) document.model).getSelected();
        return ((SheetHandle) document.model).getStyleAt(activeIndex);
    }

    /**
     * Points the controller at the sheet, refreshes the formula bar controls and invalidates the
     * options menu; an active search is re-posted so its results follow the new sheet.
     */
    private void setCurrentWorksheet(SheetModel worksheet) {
        controller.setSheet(worksheet);
        formulaBar.refreshControls();
        ((Activity) getContext()).invalidateOptionsMenu();
        if (searchQuery != null) {
            eventBus.post(SearchEvent.searchFor(searchQuery));
        }
    }

    void refreshFormulaBar() {
        formulaBar.refreshControls();
    }

    /**
     * Posts the reference range and the text of its top-left cell as a CHANGE FormulaEvent, used
     * while a reference is being inserted into a formula.
     */
    void postReferenceRange() {
        String content = controller.getText(grid.referenceRange.col, grid.referenceRange.row);
        eventBus.post(new FormulaEvent(EventAction.CHANGE, grid.referenceRange, content));
    }

    /**
     * Empty overrides: the spreadsheet takes no zoom level, page margins or scroll position
     * through these DocumentView entry points.
     */
    @Override
    public void setZoomLevel(double zoom) {}

    @Override
    public void setPageMargins(int left, int top, int right, int bottom) {}

    @Override
    public void setScrollPosition(Point point) {}

    /**
     * Sets menu items from the current selection and edit rights. The four row and column insert
     * and delete items start hidden and reappear in pairs: row items for a whole-row selection,
     * column items for a whole-column one, both only when canEdit holds.
     */
    @Override
    public void prepareMenu(Menu menu) {
        boolean frozen = grid.getFrozenRowCount() > 0 || grid.getFrozenColumnCount() > 0;
        MenuItem freezeItem = menu.findItem(R.id.o2__menu_freeze_panes);
        if (freezeItem != null) {
            freezeItem.setChecked(frozen);
        }
        MenuItem deleteRowItem = menu.findItem(R.id.o2__menu_delete_row);
        if (deleteRowItem != null) {
            deleteRowItem.setVisible(false);
        }
        MenuItem insertRowItem = menu.findItem(R.id.o2__menu_insert_row);
        if (insertRowItem != null) {
            insertRowItem.setVisible(false);
        }
        MenuItem deleteColumnItem = menu.findItem(R.id.o2__menu_delete_column);
        if (deleteColumnItem != null) {
            deleteColumnItem.setVisible(false);
        }
        MenuItem insertColumnItem = menu.findItem(R.id.o2__menu_insert_column);
        if (insertColumnItem != null) {
            insertColumnItem.setVisible(false);
        }
        if (grid.getSelectedRegion().rowSelected && canEdit()) {
            MenuItem deleteItem = menu.findItem(R.id.o2__menu_delete_row);
            if (deleteItem != null) {
                deleteItem.setVisible(true);
            }
            MenuItem insertItem = menu.findItem(R.id.o2__menu_insert_row);
            if (insertItem != null) {
                insertItem.setVisible(true);
            }
        }
        if (grid.getSelectedRegion().colSelected && canEdit()) {
            MenuItem deleteItem = menu.findItem(R.id.o2__menu_delete_column);
            if (deleteItem != null) {
                deleteItem.setVisible(true);
            }
            MenuItem insertItem = menu.findItem(R.id.o2__menu_insert_column);
            if (insertItem != null) {
                insertItem.setVisible(true);
            }
        }
        // Info, freeze panes, sum, sort and both autofit items are shown exactly when canEdit
        // holds.
        MenuItem infoItem = menu.findItem(R.id.o2__menu_info);
        if (infoItem != null) {
            infoItem.setVisible(canEdit());
        }
        MenuItem freezePanesItem = menu.findItem(R.id.o2__menu_freeze_panes);
        if (freezePanesItem != null) {
            freezePanesItem.setVisible(canEdit());
        }
        MenuItem sumItem = menu.findItem(R.id.o2__menu_sum);
        if (sumItem != null) {
            sumItem.setVisible(canEdit());
        }
        MenuItem sortItem = menu.findItem(R.id.o2__menu_sort);
        if (sortItem != null) {
            sortItem.setVisible(canEdit());
        }
        MenuItem autofitRowItem = menu.findItem(R.id.o2__menu_autofit_row);
        if (autofitRowItem != null) {
            autofitRowItem.setVisible(canEdit());
        }
        MenuItem autofitColumnItem = menu.findItem(R.id.o2__menu_autofit_column);
        if (autofitColumnItem != null) {
            autofitColumnItem.setVisible(canEdit());
        }
        // The superclass hook runs after the items above are set.
        super.prepareMenu(menu);
    }

    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        // Superclass items are inflated first and the spreadsheet menu is added to them.
        super.inflateMenu(menu, inflater);
        inflater.inflate(R.menu.o2__spreadsheet_menu, menu);
    }

    /**
     * Creates a sheet with the given name when it is valid and not already present, otherwise
     * shows an error. The new sheet gets a tab in the default colour and a SELECT event is posted
     * for it; this view's worksheet handler has no SELECT branch.
     */
    void createWorksheet(MutableString name) {
        if (isValidSheetName(name)) {
            if (grid.controller.workbook.findByName(name) == null) {
                SheetModel worksheet = grid.controller.workbook.insertStyle(name);
                grid.reload();
                // The tab view is found through the layout here rather than through the
                // worksheetTabs field.
                ScrollingTabView tabs = (ScrollingTabView) findViewById(R.id.o2__spreadsheet_layout)
                        .findViewById(R.id.o2__worksheet_tab);
                SearchResult tab = new SearchResult(worksheet, tabs.getDefaultTabColor());
                tabs.addItem(tab);
                eventBus.post(new ReorderEvent(ReorderEvent.ReorderAction.SELECT, tab));
                tabs.invalidate();
            } else {
                new AlertDialog.Builder(getContext()).setTitle(R.string.o2__error_title)
                        .setMessage(R.string.o2__error_worksheet_exists).setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        } else {
            new AlertDialog.Builder(getContext()).setTitle(R.string.o2__error_title)
                    .setMessage(R.string.o2__error_worksheet_invalid_name).setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Dispatches by event class to one handler; classes not listed are ignored. The first matching
     * instanceof wins, so a subclass of a listed class would go to the earliest matching branch.
     */
    @Override
    public void onEvent(Event<?> event) {
        if (event instanceof FontEvent) {
            handleFontEvent((FontEvent) event);
        } else if (event instanceof ColourEvent) {
            handleColourEvent((ColourEvent) event);
        } else if (event instanceof AlignEvent) {
            handleAlignEvent((AlignEvent) event);
        } else if (event instanceof NumberFormatEvent) {
            handleNumberFormatEvent((NumberFormatEvent) event);
        } else if (event instanceof BorderEvent) {
            handleBorderEvent((BorderEvent) event);
        } else if (event instanceof MergeEvent) {
            handleMergeEvent((MergeEvent) event);
        } else if (event instanceof WrapEvent) {
            handleWrapEvent((WrapEvent) event);
        } else if (event instanceof FreezeEvent) {
            handleFreezeEvent((FreezeEvent) event);
        } else if (event instanceof FormulaEvent) {
            handleCellValueEvent((FormulaEvent) event);
        } else if (event instanceof FormulaSetEvent) {
            handleFormulaEvent((FormulaSetEvent) event);
        } else if (event instanceof SortEvent) {
            handleSortEvent((SortEvent) event);
        } else if (event instanceof InfoEvent) {
            handleInfoEvent((InfoEvent) event);
        } else if (event instanceof SearchEvent) {
            handleSearchEvent((SearchEvent) event);
        } else if (event instanceof ReorderEvent) {
            handleWorksheetEvent((ReorderEvent) event);
        } else if (event instanceof SumEvent) {
            handleSumEvent((SumEvent) event);
        } else if (event instanceof InsertDeleteEvent) {
            handleInsertDeleteEvent((InsertDeleteEvent) event);
        } else if (event instanceof GoToCellEvent) {
            handleGoToCellEvent((GoToCellEvent) event);
        }
    }

    @Override
    public void onScrollStarted(FullScrollView view) {}

    /**
     * Horizontal and vertical scroll offsets are forwarded to the grid, with the flag telling it
     * which axis moved.
     */
    @Override
    public void onHorizontalScroll(FullScrollView view, float offset) {
        grid.setScrollOffset(offset, false);
    }

    /**
     * initialize runs again here because the document may have arrived only now; it does nothing
     * if a controller already exists.
     */
    @Override
    public void attachDataFragment(IDataFragment fragment, String name) {
        super.attachDataFragment(fragment, name);
        initialize();
    }

    /**
     * Called when a SearchTask finishes. The task field is cleared only if it still holds this
     * task, so a finished older task cannot clear a newer one. The first match at or after the
     * selection is chosen, wrapping to the first match; with no matches, index 0 makes selectMatch
     * report none.
     */
    public void onSearchResultsReady(SearchMatches results, SearchTask task) {
        this.searchResults = results;
        synchronized (this) {
            if (task == searchTask) {
                searchTask = null;
            }
        }
        int matchIndex;
        if (this.searchResults != null && this.searchResults.items != null
                && this.searchResults.items.size() > 0 && grid != null) {
            matchIndex = findNextMatch(results, grid.getSelectedRegion());
            if (matchIndex < 0) {
                matchIndex = findFirstMatch(results);
            }
        } else {
            matchIndex = 0;
        }
        selectMatch(matchIndex, false);
    }

    /**
     * While the formula bar is inserting a reference, a new region becomes the visible reference
     * range and is posted through postReferenceRange, leaving the selection alone. Otherwise a
     * different region first commits the pending edit into the old cell, then becomes the
     * selection with negative coordinates clamped to 0.
     */
    void onRegionSelected(Selection region) {
        if (!formulaBar.isInsertingReference()) {
            if (region.differsFrom(grid.getSelectedRegion())) {
                commitFormula(false);
                if (region.col < 0) {
                    region.col = 0;
                }
                if (region.row < 0) {
                    region.row = 0;
                }
                grid.setSelectedRegion(region);
                updateSelectionInfo();
            }
        } else {
            grid.referenceRange = region;
            grid.referenceRangeVisible = true;
            postReferenceRange();
        }
    }

    /**
     * Ruler callbacks are ignored by this view.
     */
    @Override
    public void onRulerChanged(DocumentRuler ruler) {}

    @Override
    public void onRulerTabChanged(DocumentRuler ruler, SeriesPoint tabStop, double position, int index) {}

    /**
     * Shows case, type and location options, each saved to O2Settings as soon as it changes rather
     * than on OK. The dialog has only an OK button, which re-posts a search for the query.
     */
    public void showSearchOptions(final String query) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.o2__search_options, null);
        RadioGroup caseGroup = (RadioGroup) view.findViewById(R.id.o2__case_sensitivity);
        caseGroup.check(O2Settings.getSearchOptionsStringcase(getContext(), true) ? R.id.o2__case_sensitive
                : R.id.o2__case_insensitive);
        caseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                O2Settings.setSearchOptionsStringcase(getContext(), checkedId == R.id.o2__case_sensitive);
            }
        });
        RadioGroup typeGroup = (RadioGroup) view.findViewById(R.id.o2__search_type);
        // Type and location are stored as the child index of the chosen radio button, defaulting
        // to 1, and restored the same way.
        RadioButton typeButton = (RadioButton) typeGroup.getChildAt(O2Settings.getSearchOptionsType(getContext(), 1));
        if (typeButton != null) {
            typeGroup.check(typeButton.getId());
        }
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = (RadioButton) group.findViewById(checkedId);
                if (button != null) {
                    int indexOfChild = group.indexOfChild(button);
                    O2Settings.setSearchOptionsType(getContext(), indexOfChild);
                }
            }
        });
        RadioGroup locationGroup = (RadioGroup) view.findViewById(R.id.o2__search_location);
        RadioButton locationButton = (RadioButton) locationGroup
                .getChildAt(O2Settings.getSearchOptionsLocation(getContext(), 1));
        if (locationButton != null) {
            locationGroup.check(locationButton.getId());
        }
        locationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = (RadioButton) group.findViewById(checkedId);
                if (button != null) {
                    int indexOfChild = group.indexOfChild(button);
                    O2Settings.setSearchOptionsLocation(getContext(), indexOfChild);
                }
            }
        });
        builder.setPositiveButton(R.string.o2__okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                eventBus.post(SearchEvent.searchFor(query));
            }
        });
        builder.setTitle(R.string.o2__search_options);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        TypedValue value = new TypedValue();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // place the dialog just below the action bar
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            attributes.y = TypedValue.complexToDimensionPixelSize(value.data, displayMetrics);
        }
        attributes.flags |= 2;
        attributes.gravity = 51;
        attributes.x = 100;
        dialog.getWindow().setAttributes(attributes);
        dialog.show();
    }

    /**
     * Writes the formula bar's text into the selected cell when the bar holds an edit and the
     * sheet allows editing that cell, else shows the sheet's error. While a reference is being
     * inserted nothing is written unless force is set.
     */
    void commitFormula(boolean force) {
        if (force || !formulaBar.isInsertingReference()) {
            int row = grid.getSelectedRegion().row;
            int column = grid.getSelectedRegion().col;
            if (formulaBar != null && formulaBar.isEdited()) {
                Log.d("SpreadsheetView", "Formula value changed due to cell selection changing");
                ValueTypes.ActionResult result = controller.getSheet().checkCanEditCell(column, row);
                if (result == ValueTypes.ActionResult._spreadsheet_action_allowed) {
                    controller.setText(column, row, formulaBar.formulaText);
                    refreshSelection();
                } else {
                    grid.showEditError(result);
                }
            }
        }
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible, int height) {
        grid.onKeyboardVisibilityChanged(visible, height - tabHeight);
    }

    /**
     * Looks upwards from the given cell for a run of numeric cells. Returns true and fills in the
     * run's last and first rows when one is found before any text cell.
     */
    boolean findNumbersAbove(int column, int row, IntHolder lastRow, IntHolder firstRow) {
        // failed becomes true when a text cell is met before the first number or when the top of
        // the sheet is reached without one; a number found after a text cell still fails.
        boolean failed = false;
        int next = row;
        boolean found;
        int current;
        while (true) {
            current = next - 1;
            if (next <= 0) {
                found = false;
                break;
            }
            String text = controller.getDisplayText(column, current);
            Selection.of(column, current, 1, 1, false, false);
            SheetTypes.CellTypeHolder cellType = new SheetTypes.CellTypeHolder();
            controller.sheet.getCellType(column, current, column, current, cellType, true);
            // Empty cells are skipped and the first non-empty cell decides: a non-text cell ends
            // this scan, while a text cell marks failure and the scan keeps going.
            if (text.length() > 0) {
                if (cellType.get() != SheetTypes.CellType._ct_text) {
                    found = true;
                    // lastRow is the row just above the start, not the first number found, so
                    // empty cells between them stay in the range. Example: starting at row 5 with
                    // row 4 empty and rows 2 and 3 numeric, lastRow is 4 and firstRow ends as 2.
                    lastRow.set(row - 1);
                    break;
                }
                failed = true;
            }
            next = current;
        }
        if (!found) {
            failed = true;
        }
        if (!failed) {
            // The second scan extends upwards while cells are non-empty and not text; at row 0,
            // above is -1 and firstRow becomes 0.
            while (true) {
                int above = current - 1;
                if (current > 0) {
                    String text = controller.getDisplayText(column, above);
                    Selection.of(column, above, 1, 1, false, false);
                    SheetTypes.CellTypeHolder cellType = new SheetTypes.CellTypeHolder();
                    controller.sheet.getCellType(column, above, column, above, cellType, true);
                    if (text.length() != 0 && cellType.get() != SheetTypes.CellType._ct_text) {
                        current = above;
                        continue;
                    }
                }
                firstRow.set(above + 1);
                break;
            }
        }
        return !failed;
    }

    /**
     * Closes the info popover first, then turns most items into events. Both delete items post
     * DELETE and both insert items post INSERT, with no row or column distinction in the event.
     * Anything unrecognised goes to the superclass.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean handled = true;
        dismissPopups();
        int itemId = item.getItemId();
        if (itemId == R.id.o2__menu_info) {
            eventBus.post(InfoEvent.SHOW_INFO);
        } else if (itemId == R.id.o2__menu_freeze_panes) {
            // The check mark is flipped before posting, so the event carries the new state.
            item.setChecked(!item.isChecked());
            eventBus.post(new FreezeEvent(EventAction.CHANGE, Boolean.valueOf(item.isChecked())));
        } else if (itemId == R.id.o2__menu_sum) {
            eventBus.post(new SumEvent(SumEvent.Type.SHOW));
        } else if (itemId == R.id.o2__menu_sort) {
            // The sort event carries the current selection as its region; handleSortEvent stores
            // it in sortRegion for the dialog.
            eventBus.post(new SortEvent(SortEvent.SortAction.SHOW, null, false, grid.getSelectedRegion(), 0));
        } else if (itemId != R.id.o2__menu_delete_row && itemId != R.id.o2__menu_delete_column) {
            if (itemId != R.id.o2__menu_insert_row && itemId != R.id.o2__menu_insert_column) {
                if (itemId == R.id.o2__menu_autofit_row) {
                    grid.autofitRows();
                } else if (itemId == R.id.o2__menu_autofit_column) {
                    grid.autofitColumns();
                } else {
                    handled = super.onMenuItemSelected(item);
                }
            } else {
                eventBus.post(new InsertDeleteEvent(InsertDeleteEvent.InsertDeleteAction.INSERT));
            }
        } else {
            eventBus.post(new InsertDeleteEvent(InsertDeleteEvent.InsertDeleteAction.DELETE));
        }
        return handled;
    }

    /**
     * Links to a cell are claimed by this view and links to a defined name are not; other kinds
     * are left to the superclass.
     */
    @Override
    public boolean handlesHyperlink(Hyperlink link) {
        boolean handled;
        switch (link.getLinkType()) {
            case _hyperlink_cell:
                handled = true;
                break;
            case _hyperlink_defined_name:
                handled = false;
                break;
            default:
                handled = super.handlesHyperlink(link);
                break;
        }
        return handled;
    }

    @Override
    public void setTopInset(int inset) {
        super.setTopInset(inset);
        grid.requestLayout();
    }

    @Override
    public void onVerticalScroll(FullScrollView view, float offset) {
        grid.setScrollOffset(offset, true);
    }

    /**
     * A cell link switches to its target sheet when that sheet differs from the current one and
     * has a tab, then selects the target range and centres it. A sheet with no tab stops the jump.
     * A sheet name that findByName cannot find leaves reachable true, so the range is selected on
     * the current sheet. Defined-name links do nothing here.
     */
    @Override
    public void openHyperlink(Hyperlink link) {
        boolean reachable = true;
        switch (link.getLinkType()) {
            case _hyperlink_cell:
                {
                    RangeRef target = link.getParagraph();
                    if (target != null) {
                        SheetModel worksheet = controller.workbook.findByName(target.getSheetName());
                        if (worksheet != null && worksheet != controller.getSheet()) {
                            // Linear search of the tabs for the sheet; -1 marks not found.
                            int itemCount = worksheetTabs.getItemCount();
                            int tabIndex = 0;
                            while (true) {
                                if (tabIndex >= itemCount) {
                                    tabIndex = -1;
                                    break;
                                }
                                if (((SearchResult) worksheetTabs.getItem(tabIndex)).getSheet() == worksheet) {
                                    break;
                                }
                                tabIndex++;
                            }
                            if (tabIndex < 0 || tabIndex >= worksheetTabs.getItemCount()) {
                                reachable = false;
                            }
                            if (reachable) {
                                commitFormula(false);
                                clearFormula();
                                setCurrentWorksheet(worksheet);
                                grid.reload();
                                grid.invalidate();
                                ((Activity) getContext()).invalidateOptionsMenu();
                                worksheetTabs.setSelectedItemIndex(tabIndex);
                                worksheetTabs.invalidate();
                            }
                        }
                        if (reachable) {
                            // rowSelected follows coversAllColumns and colSelected follows
                            // coversAllRows, because a range spanning every column is a set of
                            // whole rows.
                            Selection region = Selection.of(target.getFirstRow(), target.getFirstColumn(),
                                    target.getLastRow() - target.getFirstRow() + 1,
                                    target.getLastColumn() - target.getFirstColumn() + 1, target.coversAllColumns(),
                                    target.coversAllRows());
                            grid.selectRegion(region);
                            centerOnSelection();
                        }
                    }
                    break;
                }
            case _hyperlink_defined_name:
                break;
            default:
                super.openHyperlink(link);
                break;
        }
    }

    @Override
    public void onRulerDragStart(DocumentRuler ruler) {}

    /**
     * Looks leftwards from the given cell for a run of numeric cells. Returns true and fills in the
     * run's last and first columns when one is found before any text cell.
     */
    boolean findNumbersLeft(int column, int row, IntHolder lastColumn, IntHolder firstColumn) {
        // Same scan as findNumbersAbove along the row: empties are skipped, the first non-empty
        // cell must be non-text, lastColumn is the column just left of the start, and the run
        // extends left over non-empty, non-text cells.
        boolean failed = false;
        int next = column;
        boolean found;
        int current;
        while (true) {
            current = next - 1;
            if (next <= 0) {
                found = false;
                break;
            }
            String text = controller.getDisplayText(current, row);
            Selection.of(current, row, 1, 1, false, false);
            SheetTypes.CellTypeHolder cellType = new SheetTypes.CellTypeHolder();
            controller.sheet.getCellType(current, row, current, row, cellType, true);
            if (text.length() > 0) {
                if (cellType.get() != SheetTypes.CellType._ct_text) {
                    found = true;
                    lastColumn.set(column - 1);
                    break;
                }
                failed = true;
            }
            next = current;
        }
        if (!found) {
            failed = true;
        }
        if (!failed) {
            int left;
            while (true) {
                left = current - 1;
                if (current <= 0) {
                    break;
                }
                String text = controller.getDisplayText(left, row);
                Selection.of(left, row, 1, 1, false, false);
                SheetTypes.CellTypeHolder cellType = new SheetTypes.CellTypeHolder();
                controller.sheet.getCellType(left, row, left, row, cellType, true);
                if (text.length() == 0 || cellType.get() == SheetTypes.CellType._ct_text) {
                    break;
                }
                current = left;
            }
            // Each exit leaves left one column before the run, so adding one gives its first
            // column; at column 0, left is -1 and firstColumn becomes 0.
            left++;
            firstColumn.set(left);
        }
        return !failed;
    }

    /**
     * Handlers reply with CHANGED, and this view subscribes only to CHANGE and REQUEST
     * (FormulaEvent only to REQUEST, FormulaSetEvent only to CHANGE), so its own replies are not
     * delivered back to it.
     */
    @Override
    public void registerEvents() {
        super.registerEvents();
        eventBus.subscribe(this, FontEvent.class, new Enum[]{EventAction.CHANGE, EventAction.REQUEST});
        eventBus.subscribe(this, ColourEvent.class, new Enum[]{EventAction.CHANGE, EventAction.REQUEST});
        eventBus.subscribe(this, AlignEvent.class, new Enum[]{EventAction.CHANGE, EventAction.REQUEST});
        eventBus.subscribe(this, FreezeEvent.class, new Enum[]{EventAction.CHANGE, EventAction.REQUEST});
        eventBus.subscribe(this, FormulaEvent.class, EventAction.REQUEST);
        eventBus.subscribe(this, NumberFormatEvent.class, new Enum[]{EventAction.CHANGE, EventAction.REQUEST});
        eventBus.subscribe(this, BorderEvent.class, new Enum[]{EventAction.CHANGE, EventAction.REQUEST});
        eventBus.subscribe(this, FormulaSetEvent.class, EventAction.CHANGE);
        eventBus.subscribe(this, SortEvent.class, new Enum[]{SortEvent.SortAction.SORT, SortEvent.SortAction.SHOW});
        eventBus.subscribe(this, GoToCellEvent.class, new Enum[]{GoToCellEvent.Type.GOTO, GoToCellEvent.Type.SHOW});
        eventBus.subscribe(this, InfoEvent.class, InfoEvent.Action.SHOW);
        eventBus.subscribe(this, SumEvent.class, SumEvent.Type.SHOW);
        // SEARCH is delivered on a background thread, which is why handleSearchEvent guards
        // searchQuery and searchTask with this object's lock.
        eventBus.subscribe(this, SearchEvent.class, SearchEvent.SearchAction.SEARCH, EventBus.Delivery.BACKGROUND);
        eventBus.subscribe(this, SearchEvent.class, new Enum[]{SearchEvent.SearchAction.OPTIONS, SearchEvent.SearchAction.NEXT,
                SearchEvent.SearchAction.PREVIOUS, SearchEvent.SearchAction.DISMISS});
        eventBus.subscribe(this, ReorderEvent.class, new Enum[]{ReorderEvent.ReorderAction.SELECTED,
                ReorderEvent.ReorderAction.REORDER, ReorderEvent.ReorderAction.CREATE, ReorderEvent.ReorderAction.DELETE,
                ReorderEvent.ReorderAction.RENAME});
        eventBus.subscribe(this, InsertDeleteEvent.class,
                new Enum[]{InsertDeleteEvent.InsertDeleteAction.DELETE, InsertDeleteEvent.InsertDeleteAction.INSERT});
        formulaBar.register();
        worksheetTabs.beginDrag();
        eventBus.subscribe(this, MergeEvent.class, new Enum[]{EventAction.CHANGE, EventAction.REQUEST});
        eventBus.subscribe(this, WrapEvent.class, new Enum[]{EventAction.CHANGE, EventAction.REQUEST});
    }

    @Override
    public void onRulerDragEnd(DocumentRuler ruler) {}

    /**
     * Undoes registerEvents: the formula bar and tabs drop their own subscriptions and every
     * subscription of this view is removed.
     */
    @Override
    public void unregisterEvents() {
        super.unregisterEvents();
        formulaBar.unregister();
        worksheetTabs.unsubscribe();
        eventBus.unsubscribe(this);
    }

    @Override
    public DocumentLayoutPolicy getDocumentLayoutPolicy() {
        return DocumentLayoutPolicy.FIXED;
    }

    /**
     * Always reports 0; setDocumentScrollY is empty.
     */
    @Override
    public int getDocumentScrollY() {
        return 0;
    }

    /**
     * The height is cached only once it is non-zero, so a call before layout measures again next
     * time.
     */
    public int getFormulaBarHeight() {
        if (formulaBarHeight == 0) {
            formulaBarHeight = ((RelativeLayout) findViewById(R.id.o2__spreadsheet_layout)
                    .findViewById(R.id.o2__formula)).getHeight();
        }
        return formulaBarHeight;
    }

    public int getPosition() {
        return 0;
    }

    /**
     * The zoom scale is the grid's pixels per logical unit.
     */
    @Override
    public float getScaleFactorForZooming() {
        return grid.getPixelsPerLogicalUnit_();
    }

    /**
     * Builds the editor once a document and the spreadsheet layout exist and no controller does.
     * The controller gets the workbook, its selected sheet becomes current, and the scroll view,
     * grid and tab strip are looked up and linked to the controller and this view. It ends by
     * restoring the sheet's stored selection, focusing the formula field and scheduling the grid's
     * layout-ready step.
     */
    public void initialize() {
        View layout = findViewById(R.id.o2__spreadsheet_layout);
        if (controller == null && document != null && layout != null) {
            controller = new RangeEditor();
            controller.setWorkbook((SheetHandle) document.model);
            SheetModel activeWorksheet = getActiveWorksheet();
            // The formula bar must exist before setCurrentWorksheet, which notifies it of the
            // sheet change.
            // One bar for the view's life: a second one on the same field would keep the first
            // one's listeners, and their text watchers mark each other's shown text as edited.
            if (formulaBar == null)
                formulaBar = new FormulaBar(getContext(), layout, this);
            setCurrentWorksheet(activeWorksheet);
            scrollView = (FullScrollView) layout.findViewById(R.id.o2__worksheet_scrollview);
            scrollView.scrollListener = this;
            scrollView.zoomCallback = this;
            // Zoom is limited to between half and three times the base scale that the grid is also
            // given.
            float pixelsPerUnit = getResources().getDisplayMetrics().density * 86.4F;
            scrollView.maxZoomScale = 3.0F * pixelsPerUnit;
            scrollView.minZoomScale = 0.5F * pixelsPerUnit;
            grid = (GridView) layout.findViewById(R.id.o2__gridview);
            grid.setPixelsPerLogicalUnit_(pixelsPerUnit);
            grid.setupMetrics();
            grid.spreadsheetView = this;
            grid.setController(controller);
            grid.setWorksheetViewController(this);
            worksheetTabs = (ScrollingTabView) layout.findViewById(R.id.o2__worksheet_tab);
            worksheetTabs.setWillNotDraw(false);
            // Tabs are editable only in editing mode.
            worksheetTabs.setEditable(isEditing());
            worksheetTabs.invalidate();
            // setupWorksheetTabs also posts SELECTED for the active tab; while this view is
            // subscribed, its worksheet handler switches to that sheet.
            setupWorksheetTabs(worksheetTabs);
            // tabHeight is read after the tabs are filled.
            tabHeight = worksheetTabs.getTabHeight();
            // setSelectedRegion needs the grid, so it runs after the grid is set up.
            setSelectedRegion(getActiveSelection());
            formulaBar.getFormulaField().requestFocus();
            // After a scroll ends the grid is redrawn, updated and its offsets synced with the
            // scroll view.
            scrollView.addScrollListener(new ScrollEndListener() {
                @Override
                public void onScrollEnd() {
                    grid.invalidate();
                    grid.updateAfterScroll();
                    grid.syncScroll(scrollView);
                }

                @Override
                public void onScroll() {}
            });
            // grid.onLayoutReady runs half a second later on the UI thread.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    grid.onLayoutReady();
                }
            }, 500L);
            O2Log.analyticsScreenName("Spreadsheet editor");
        }
    }

    /**
     * Edits need both editing mode and a controller that is not read-only; initialize must have
     * created the controller before this is called.
     */
    public boolean canEdit() {
        return isEditing() && !controller.isReadOnly();
    }

    /**
     * Splits the typed reference at its first digit into column letters and row number and posts a
     * GOTO for them.
     */
    public void showGoToCellDialog() {
        final EditText cellField = new EditText(getContext());
        cellField.setHint(R.string.o2__gotocell_hint);
        cellField.setSingleLine();
        cellField.setSelection(0);
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string.o2__gotocell_title)
                .setMessage(R.string.o2__gotocell_desc).setView(cellField)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String reference = cellField.getText().toString();
                // Example: "AB12" splits into "AB" and "12". With no digit, start stays 0, so the
                // column part is empty and the whole text is passed as the row.
                if (reference != null && !reference.isEmpty()) {
                    // the column letters end where the first digit begins
                    Matcher matcher = Pattern.compile("\\d").matcher(reference);
                    int start;
                    if (matcher.find()) {
                        start = matcher.start();
                    } else {
                        start = 0;
                    }
                    eventBus.post(new GoToCellEvent(GoToCellEvent.Type.GOTO,
                            CellAddress.columnIndex(reference.substring(0, start)),
                            CellAddress.rowIndex(reference.substring(start))));
                }
            }
        }).setNegativeButton(android.R.string.cancel, null).create();
        dialog.getWindow().setSoftInputMode(4);
        dialog.show();
    }

    /**
     * Opens the sort dialog for sortRegion. The key spinner lists the columns or rows that can
     * serve as the sort key and is rebuilt whenever the orientation changes; Sort posts a SORT
     * event with the chosen orientation, direction, region and key position.
     */
    public void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.o2__menu_sort));
        View view = LayoutInflater.from(getContext()).inflate(R.layout.o2__sort_dialog, null);
        Spinner orientationSpinner = (Spinner) view.findViewById(R.id.o2__spinner_orientation);
        final Spinner keySpinner = (Spinner) view.findViewById(R.id.o2__spinner_sort_row_or_column);
        final RadioButton ascendingButton = (RadioButton) view.findViewById(R.id.o2__radio_sort_ascending);
        RadioButton descendingButton = (RadioButton) view.findViewById(R.id.o2__radio_sort_descending);
        final TextView keyLabel = (TextView) view.findViewById(R.id.o2__sort_row_or_column_label);
        builder.setView(view);
        orientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Builds a key label from the region's first column or row plus offset; for example
            // offset 2 from a region starting at column 1 names column 3.
            String describeKey(int orientation, int offset) {
                String columnLabel = getResources().getString(R.string.o2__column);
                String rowLabel = getResources().getString(R.string.o2__row);
                return orientation == 0 ? columnLabel + " " + CellAddress.columnName(sortRegion.col + offset)
                        : rowLabel + " " + CellAddress.rowName(sortRegion.row + offset);
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // A fresh adapter replaces the key list on every orientation change, so the key
                // spinner's choice starts over.
                ArrayAdapter<String> keyAdapter = new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_spinner_dropdown_item);
                keyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                keySpinner.setAdapter(keyAdapter);
                sortOrientation = position;
                if (sortOrientation == 0) {
                    // A whole-row region lists columns from its first column up to, but not
                    // including, MAX_COLUMNS; other regions list only their own columns. Rows work
                    // the same way with MAX_ROWS for whole-column regions.
                    int end = sortRegion.rowSelected ? RangeEditor.MAX_COLUMNS
                            : sortRegion.col + sortRegion.colExtent;
                    for (int column = sortRegion.col; column < end; column++) {
                        keyAdapter.add(describeKey(position, column - sortRegion.col));
                    }
                } else {
                    int end = sortRegion.colSelected ? RangeEditor.MAX_ROWS : sortRegion.row + sortRegion.rowExtent;
                    for (int row = sortRegion.row; row < end; row++) {
                        keyAdapter.add(describeKey(position, row - sortRegion.row));
                    }
                }
                if (sortOrientation == 0) {
                    keyLabel.setText(getResources().getString(R.string.o2__sort_column) + ":");
                } else {
                    keyLabel.setText(getResources().getString(R.string.o2__sort_row) + ":");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                sortKeyIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        ArrayAdapter<String> orientationAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item);
        orientationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orientationSpinner.setAdapter(orientationAdapter);
        orientationAdapter.add(getResources().getString(R.string.o2__sort_vertical));
        orientationAdapter.add(getResources().getString(R.string.o2__sort_horizontal));
        ascendingButton.setChecked(sortAscending);
        descendingButton.setChecked(!sortAscending);
        // The initial key list uses columns when the region is at most one column wide and rows
        // otherwise.
        int listOrientation = sortRegion.colExtent <= 1 ? 0 : 1;
        ArrayAdapter<String> keyAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item);
        keyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        keySpinner.setAdapter(keyAdapter);
        if (listOrientation == 0) {
            int end = sortRegion.rowSelected ? RangeEditor.MAX_COLUMNS : sortRegion.col + sortRegion.colExtent;
            for (int column = sortRegion.col; column < end; column++) {
                keyAdapter.add(getResources().getString(R.string.o2__column) + " "
                        + CellAddress.columnName(sortRegion.col + (column - sortRegion.col)));
            }
        } else {
            int end = sortRegion.colSelected ? RangeEditor.MAX_ROWS : sortRegion.row + sortRegion.rowExtent;
            for (int row = sortRegion.row; row < end; row++) {
                String label = getResources().getString(R.string.o2__row) + " "
                        + CellAddress.rowName(sortRegion.row + (row - sortRegion.row));
                keyAdapter.add(label);
            }
        }
        builder.setPositiveButton(getResources().getString(R.string.o2__sort_button),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The chosen direction is saved in the static field so the next dialog starts from
                // it.
                sortAscending = ascendingButton.isChecked();
                SortEvent.SortAxis orientation = sortOrientation == 0 ? SortEvent.SortAxis.COLUMN
                        : SortEvent.SortAxis.ROW;
                eventBus.post(new SortEvent(SortEvent.SortAction.SORT, orientation, sortAscending, sortRegion,
                        sortKeyIndex));
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.o2__cancelButton), null);
        builder.create().show();
    }

    @Override
    public void showRuler() {}

    @Override
    public void hideRuler() {}

    /**
     * The function spinner is optional in the layout; when present it gets a FunctionsPopup with
     * its title.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        functionSpinner = (StickySpinner) findViewById(R.id.o2__formula_function);
        if (functionSpinner != null) {
            functionAdapter = new FunctionsPopup();
            functionSpinner.attachPopup(functionAdapter, getContext().getString(R.string.o2__function_popup_title));
        }
    }

    @Override
    public void onMenuVisibilityChanged(boolean isVisible) {}

    /**
     * The grid gets the full width but loses the tab strip's height, unless the view is no taller
     * than the strip.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int gridHeight = h > tabHeight ? h - tabHeight : h;
        grid.setViewportSize(w, gridHeight);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Confirms a merge held back by handleMergeEvent. OK merges through setUnderline; Cancel posts
     * merge=false as CHANGED.
     */
    public void showMergeWarning() {
        new AlertDialog.Builder(getContext()).setTitle(R.string.o2__merge_cells_warning_title)
                .setMessage(R.string.o2__merge_cells_warning)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                grid.controller.setUnderline(grid.getSelectedRegion(), true);
                grid.invalidate();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                eventBus.post(new MergeEvent(EventAction.CHANGED, false));
            }
        }).create().show();
    }

    /**
     * Scrolls so the selected cell's top-left corner sits at the viewport centre, clamped at 0.
     * Example: with a viewport 800 wide and the column starting at x 300, the horizontal scroll is
     * max(0, 300 - 400) = 0. Whole-row and whole-column selections are only redrawn.
     */
    void centerOnSelection() {
        Selection selectedRegion = grid.getSelectedRegion();
        if (!selectedRegion.colSelected && !selectedRegion.rowSelected) {
            int columnX = grid.getColumnX(selectedRegion.col);
            int rowY = grid.getRowY(selectedRegion.row);
            Rect viewportRect = grid.getViewportRect();
            scrollView.scrollTo(Math.max(0, columnX - viewportRect.width() / 2),
                    Math.max(0, rowY - viewportRect.height() / 2));
        }
        grid.invalidate();
    }

    /**
     * With no frozen rows or columns and no split, calls setFreezePanes with the selected row and
     * column followed by the first visible row and column. Otherwise it clears freezing by passing
     * all zeros.
     */
    public void toggleFreezePanes() {
        if (controller.sheet.getFrozenRows() == 0 && controller.sheet.getFrozenColumns() == 0
                && controller.sheet.getSplitRow() == 0 && controller.sheet.getSplitColumn() == 0) {
            // The top of the visible cells is the scroll position plus the header row height; the
            // left edge adds the header column width only when column headers are visible.
            int top = grid.getFullScrollY() + grid.getHeaderRowHeight();
            int topRow = grid.getRowAt((float) top);
            int nextRowY = grid.getRowY(topRow + 1);
            int rowHeight = (int) controller.sheet.getRowHeight(topRow);
            int left;
            if (!controller.sheet.isColumnHeadersVisible()) {
                left = grid.getFullScrollX();
            } else {
                left = grid.getFullScrollX() + grid.getHeaderColumnWidth();
            }
            int leftColumn = grid.getColumnAt((float) left);
            int nextColumnX = grid.getColumnX(leftColumn + 1);
            // Example: with top at 130 and topRow spanning 100 to 140 with height 40, 130 + 20 =
            // 150 is at least 140, so topRow + 1 is used.
            int columnWidth = (int) controller.sheet.getColumnWidth(leftColumn);
            // a row or column that is more than half scrolled out starts at the next one
            controller.sheet.setFreezePanes(grid.getSelectedRegion().row, grid.getSelectedRegion().col,
                    top + rowHeight / 2 >= nextRowY ? topRow + 1 : topRow,
                    left + columnWidth / 2 < nextColumnX ? leftColumn : leftColumn + 1);
            revealSelection();
        } else {
            controller.sheet.setFreezePanes(0, 0, 0, 0);
            revealSelection();
        }
        grid.invalidate();
    }

    /**
     * Does nothing when the grid has no selection.
     */
    void refreshSelection() {
        if (grid.getSelectedRegion() != null) {
            grid.refreshRegion(grid.getSelectedRegion());
        }
    }

    @Override
    public void setDocumentRuler(DocumentRuler ruler) {}

    @Override
    public void setDocumentScrollY(int scrollY) {}

    /**
     * Changing the editing mode drops the controller so initialize rebuilds the editor for the new
     * mode.
     */
    @Override
    public void setIsEditing(boolean editing) {
        super.setIsEditing(editing);
        controller = null;
        initialize();
    }

    /**
     * Negative coordinates are clamped to 0 before the grid takes the region; the selection info
     * is then republished.
     */
    protected void setSelectedRegion(Selection region) {
        if (region.col < 0) {
            region.col = 0;
        }
        if (region.row < 0) {
            region.row = 0;
        }
        grid.setSelectedRegion(region);
        updateSelectionInfo();
    }

    /**
     * Rebuilds the tab strip from the workbook in sheet order, marks the workbook's selected
     * sheet, and posts SELECTED for it. If no index matches the selected one, activeTab stays null
     * and null is posted.
     */
    void setupWorksheetTabs(ScrollingTabView tabs) {
        tabs.clear();
        int defaultTabColor = tabs.getDefaultTabColor();
        int sheetCount = controller.workbook.getStyleCount();
        int activeIndex = controller.workbook.getSelected();
        SearchResult activeTab = null;
        for (int index = 0; index < sheetCount; index++) {
            SheetModel worksheet = controller.workbook.getStyleAt(index);
            int color;
            if (worksheet != null) {
                int tabColor = worksheet.getFormat().getRgb();
                // white (0xFFFFFF) falls back to the default tab colour
                color = tabColor == 16777215 ? defaultTabColor : tabColor;
            } else {
                color = defaultTabColor;
            }
            SearchResult tab = new SearchResult(worksheet, color);
            if (activeIndex == index) {
                activeTab = tab;
            }
            tabs.addItem(tab);
        }
        tabs.setSelectedItem(activeTab);
        eventBus.post(new ReorderEvent(ReorderEvent.ReorderAction.SELECTED, activeTab));
    }

    /**
     * Picks the range for an automatic sum. A numeric run above the selected cell wins; only if
     * none is found is a run to its left tried, with the rows reset to the selected row. On
     * success the range is stored as the grid's visible reference range.
     */
    boolean autoSelectSumRange() {
        int row = grid.getSelectedRegion().row;
        int column = grid.getSelectedRegion().col;
        IntHolder lastRow = new IntHolder(row);
        IntHolder firstRow = new IntHolder(row);
        IntHolder lastColumn = new IntHolder(column);
        IntHolder firstColumn = new IntHolder(column);
        boolean found;
        if (!findNumbersAbove(column, row, lastRow, firstRow)) {
            lastRow.set(row);
            firstRow.set(row);
            found = findNumbersLeft(column, row, lastColumn, firstColumn);
        } else {
            found = true;
        }
        if (found) {
            // Example: a run in rows 2 to 4 above a cell in column 1 gives row 2, column 1, 3 rows
            // by 1 column, because the column holders still hold the selected column.
            grid.referenceRange = Selection.of(firstRow.get(), firstColumn.get(),
                    lastRow.get() - firstRow.get() + 1, lastColumn.get() - firstColumn.get() + 1, false, false);
            grid.referenceRangeVisible = true;
        }
        return found;
    }

    /**
     * Used after a committed edit: hides the reference range, refreshes the edited region and
     * moves on.
     */
    void commitAndAdvance() {
        clearReferenceRange();
        refreshSelection();
        advanceSelection();
    }

    /**
     * Moves down one row only for a single-cell selection; larger selections stay put. Either way
     * the formula bar is cleared and the selection scrolled into view.
     */
    void advanceSelection() {
        Selection selectedRegion = grid.getSelectedRegion();
        if (selectedRegion != null && selectedRegion.rowExtent == 1 && selectedRegion.colExtent == 1) {
            setSelectedRegion(Selection.of(selectedRegion.row + 1, selectedRegion.col,
                    selectedRegion.rowExtent, selectedRegion.colExtent, selectedRegion.rowSelected,
                    selectedRegion.colSelected));
        }
        updateSelectionInfo();
        clearFormula();
        revealSelection();
    }

    void clearFormula() {
        formulaBar.setFormula("");
    }

    /**
     * The range keeps its value; only its visibility is turned off.
     */
    void clearReferenceRange() {
        grid.referenceRangeVisible = false;
        grid.invalidate();
    }

    /**
     * Republishes the selection's state: the top-left cell's text as a CHANGE FormulaEvent, then
     * every formatting state through 65535, with the reference range hidden in between.
     */
    void updateSelectionInfo() {
        Selection selectedRegion = grid.getSelectedRegion();
        if (selectedRegion != null) {
            String content = controller.getText(selectedRegion.col, selectedRegion.row);
            eventBus.post(new FormulaEvent(EventAction.CHANGE, selectedRegion, content));
        }
        clearReferenceRange();
        postFormatState(65535);
    }

    void focusFormulaField() {
        formulaBar.getFormulaField().requestFocus();
    }
}
