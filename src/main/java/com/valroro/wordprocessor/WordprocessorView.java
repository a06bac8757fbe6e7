/*
 * Hosts a paged word-processing document. bindViews wires a CoreTextScrollView to the document
 * model, and editing commands arriving on the event bus are then routed to that scroll view, to
 * the editors of text shapes being edited, or to the selected shape frames. onStart subscribes to
 * the event classes and actions that onEvent dispatches, and onStop removes those subscriptions.
 * Most changes sit between two checkpointUndo calls, and the resulting state is posted back as
 * CHANGED events; the last* fields remember what was posted, so later posts carry only the fields
 * that differ. The class also builds the options menu and the view, page, search, track-changes
 * and note dialogs, and keeps the ruler, zoom and wrap-to-width in step.
 */
package com.valroro.wordprocessor;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.print.PrintManager;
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.delivery.Deliverer;
import com.valroro.layout.FontManager;
import com.valroro.infopopover.ConnectorObjectInfoPopover;
import com.valroro.infopopover.PictureObjectInfoPopover;
import com.valroro.infopopover.ShapeObjectInfoPopover;
import com.valroro.infopopover.TableCellObjectInfoPopover;
import com.valroro.infopopover.TableRowObjectInfoPopover;
import com.valroro.infopopover.InfoPopoverDialog;
import com.valroro.infopopover.TextObjectInfoPopover;
import com.valroro.infopopover.TextSelectionInfoPopover;
import com.valroro.iphone.EngineUtil;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.FullScrollView;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.IdleTimer;
import com.valroro.iphone.ScrollAwareListener;
import com.valroro.notes.ArrowView;
import com.valroro.notes.TextShapeView;
import com.valroro.notes.ImageShape;
import com.valroro.notes.ShapeFrameView;
import com.valroro.notes.NoteTextView;
import com.valroro.notes.ShapePickerDialog;
import com.valroro.o2.api.IDataFragment;
import com.valroro.o2.api.O2FileType;
import com.valroro.o2.api.O2Log;
import com.valroro.o2.api.O2Settings;
import com.valroro.o2.api.R;
import com.valroro.o2.document.DocumentRulerAware;
import com.valroro.o2.document.DocumentView;
import com.valroro.o2.events.ArrowHeadEvent;
import com.valroro.o2.events.ClipboardEvent;
import com.valroro.o2.events.ColourEvent;
import com.valroro.o2.events.ImageEvent;
import com.valroro.o2.events.ElementStyleEvent;
import com.valroro.o2.events.EventAction;
import com.valroro.o2.events.FontEvent;
import com.valroro.o2.events.FormatEvent;
import com.valroro.o2.events.IndentEvent;
import com.valroro.o2.events.InfoEvent;
import com.valroro.o2.events.InsertEvent;
import com.valroro.o2.events.ParagraphFormatEvent;
import com.valroro.o2.events.SearchEvent;
import com.valroro.o2.events.SelectionEvent;
import com.valroro.o2.events.ShapeEvent;
import com.valroro.o2.events.TableEvent;
import com.valroro.o2.events.UndoRedoEvent;
import com.valroro.o2.events.commands.NoteEvent;
import com.valroro.o2.events.commands.TrackChangesEvent;
import com.valroro.o2.events.commands.ViewOptionEvent;
import com.valroro.o2.formula.AnchoredObject;
import com.valroro.o2.formula.CharacterProps;
import com.valroro.o2.formula.DataCell;
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.o2.formula.DocumentStatistics;
import com.valroro.o2.formula.DoubleBoundsAtom;
import com.valroro.o2.formula.DrawingElement;
import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.DrawingProps;
import com.valroro.o2.formula.DualStack;
import com.valroro.o2.formula.NumberedField;
import com.valroro.o2.formula.HyperlinkBase;
import com.valroro.o2.formula.LayoutGroup;
import com.valroro.o2.formula.LayoutEnums;
import com.valroro.o2.formula.ParaSpacing;
import com.valroro.o2.formula.ListEnums;
import com.valroro.o2.formula.NumberingEnums;
import com.valroro.o2.formula.NumericSeries2;
import com.valroro.o2.formula.Paragraph3;
import com.valroro.o2.formula.ParagraphEnums;
import com.valroro.o2.formula.ParagraphSpacing;
import com.valroro.o2.formula.Schedule;
import com.valroro.o2.formula.SeriesPoint;
import com.valroro.o2.formula.ShapeRoot;
import com.valroro.o2.formula.TableRow2;
import com.valroro.o2.formula.TextCursor;
import com.valroro.o2.formula.TextEnums;
import com.valroro.o2.formula.TextRange;
import com.valroro.o2.formula.TextRangeFactory;
import com.valroro.o2.formula.TextRangeNode;
import com.valroro.o2.formula.UndoCookie;
import com.valroro.o2.formula.attributes.DrawingEnums;
import com.valroro.o2.print.DocumentPrintAdapter;
import com.valroro.o2.toolbar.Toolbar;
import com.valroro.o2.toolbar.WrapStyleAdapter;
import com.valroro.text.BoolHolder;
import com.valroro.text.IntHolder;
import com.valroro.text.MutableString;
import com.valroro.text.MutableDouble;
import com.valroro.text.ValueRef;
import com.valroro.utils.ViewUtils;
import com.valroro.utils.MenuUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements the scroll view's callback interfaces itself. bindViews assigns this object as the
 * scroll view's documentHost, scrollListener, editorListener and viewCallbacks, so host queries
 * such as getDocumentWrapToScreenWidth and callbacks such as onScrolled or onInsertNote come back
 * into this class.
 */
public class WordprocessorView extends DocumentView implements ActionBar.OnMenuVisibilityListener,
	BusListener, ScrollAwareListener, DocumentRulerAware, EditorListener, RulerListener, ScrollableDocument,
	ViewCallbacks, Toolbar.CloseListener
{
	private static final String TAG = "WordprocessorView";

	/**
	 * This order is the index space shared by paperSizeIndex, paperSizeName and the page settings
	 * spinner, so the resource array of paper size labels must list the same sizes in the same
	 * order. Index 0, A4, is the fallback for unknown names and out-of-range indexes.
	 */
	private static String[] PAPER_SIZE_NAMES = {"A4", "US Letter", "US Legal", "A5"};

	private boolean layoutPending;
	/**
	 * Changed only through setDocumentWrapToScreenWidth, which applyWrapSetting reaches via
	 * scrollView.documentHost. It decides ruler visibility, and it is the value the WRAP_TO_SCREEN
	 * view option flips.
	 */
	boolean wrapToScreenWidth;
	/**
	 * Screen pixels per unit of page width, measured on the first page in bindViews.
	 * applyZoomLimits and applyFittedZoomLimits express the scroll view's zoom range as multiples
	 * of it.
	 */
	private float baseScale;
	private String trackChangesAuthorName;
	private CoreTextScrollView scrollView = null;
	/**
	 * Non-null only while a coalesced refresh is waiting. The timer's onFinish sets it back to
	 * null, so the next schedulePendingUpdate starts a new timer.
	 */
	protected IdleTimer pendingUpdateTimer = null;
	/**
	 * Becomes true once applyEditingState has reset the zoom for markup display. The disabling
	 * branch uses it to decide whether to restore the normal zoom limits and zoom, and clears it
	 * there.
	 */
	boolean zoomAdjusted = false;
	private DocumentRuler ruler = null;
	private TextView wordCountView = null;
	/**
	 * While true, updateSelectionState skips toolbar, ruler and formatting syncing. The scroll
	 * view sets it through setIgnoreSelectionChanges, and bindViews clears it when a model is
	 * bound.
	 */
	private boolean ignoreSelectionChanges = false;
	/**
	 * The last* fields hold the state most recently posted by sendParagraphState,
	 * sendTextStyleState, syncColoursForView, pushShapeProperties and sendShapeArrowState. They
	 * start at -1, false or null and are compared with ==. An unforced post leaves out a field
	 * only when it equals the recorded value, and the records change only when a post is made.
	 */
	private TextEnums.ParagraphAlignmentType lastAlignment = null;
	private boolean lastBulleted = false;
	private boolean lastNumbered = false;
	private float lastLineSpacing = -1.0F;
	private boolean lastLineSpacingIsMultiplier = false;
	private float lastSpaceBefore = -1.0F;
	private float lastSpaceAfter = -1.0F;
	private String lastFontName = null;
	private int lastFontSize = -1;
	private boolean lastBold = false;
	private boolean lastItalic = false;
	private boolean lastUnderline = false;
	private int lastColumnCount = -1;
	private int lastHighlightColour = -1;
	private int lastTextColour = -1;
	private boolean lastRightToLeft = false;
	private float lastOpacity = -1.0F;
	private float lastBorderWidth = -1.0F;
	private DrawingEnums.LineStyle lastBorderLineStyle = null;
	private Integer lastParentFrameCount = null;
	private TextEnums.WrapType lastWrapType = null;
	private DrawingEnums.TextAnchor lastAnchorType = null;
	private DrawingEnums.ArrowType lastStartBorder = null;
	private DrawingEnums.ArrowType lastEndBorder = null;
	/**
	 * The search now running. It is cancelled when a new SEARCH arrives, and setSearchResults
	 * clears it when that same task reports back.
	 */
	private SearchTask searchTask = null;
	/**
	 * Results of the last finished search. NEXT and PREVIOUS index into its children, so they rely
	 * on a search having finished first.
	 */
	private TextRangeFactory searchResults = null;
	/**
	 * Cached from STATE UndoRedoEvents rather than read from the undo stack. prepareMenu enables
	 * the undo and redo items from these, and updateUndoRedoState posts a new STATE only when the
	 * stack disagrees with them.
	 */
	private boolean canUndo = false;
	private boolean canRedo = false;
	/**
	 * Kept equal to the model's editing-enabled flag by setEditingEnabled. applyEditingState turns
	 * on markup display only while it is true.
	 */
	boolean editingEnabled;
	/**
	 * Both start from stored settings in the constructor. The RULER view option writes showRuler
	 * back to settings, and setDrawParagraphMarkers persists the paragraph-mark setting.
	 */
	boolean drawParagraphMarks;
	boolean showRuler;

	public WordprocessorView(Context context) {
		// The one- and two-argument constructors pass -1 as the default style, so every
		// construction path runs the same set-up.
		this(context, null, -1);
	}

	public WordprocessorView(Context context, AttributeSet attrs)
	{
		this(context, attrs, -1);
	}

	public WordprocessorView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Fonts and graphics pooling are set up before bindViews. bindViews wires the document
		// only once a document, a context and the scroll view child all exist, so at construction
		// it may do no more than look up child views.
		FontManager.init(context, true);
		GraphicsUtils.setPoolingEnabled(true);
		bindViews();
		editingEnabled = true;
		drawParagraphMarks = O2Settings.getShowParagraphMarks(context);
		showRuler = O2Settings.getShowRuler(context);
	}

	private static boolean canPrint() {
		// PrintManager exists from API level 19. prepareMenu shows the print item, and
		// onMenuItemSelected prints, only on that level or higher.
		return Build.VERSION.SDK_INT >= 19;
	}

	@TargetApi(19)
	private void printDocument() {
		// The string is the system print service name. The adapter lays out the document from
		// scrollView, and passing null attributes leaves the print dialog's own defaults in place.
		PrintManager printer = (PrintManager) getContext().getSystemService("print");
		String jobName = getContext().getString(R.string.o2__print_job_name);
		String fileName = getContext().getString(R.string.o2__print_file_name);
		printer.print(jobName, new DocumentPrintAdapter(scrollView, fileName), null);
	}

	private void dismissNoteInfo()
	{
		// Shared by the info and search DISMISS actions. An active shape frame is deselected; when
		// there is no frame, or no active page view, the scroll view's menu state is reset
		// instead.
		CoreTextPageView pageView = scrollView.getActivePageView();
		ShapeFrameView popoverShape;
		if (pageView != null) {
			popoverShape = pageView.getActiveFrame();
		} else {
			popoverShape = null;
		}
		if (popoverShape == null) {
			scrollView.resetMenuState();
		} else {
			ViewUtils.deselectNote(popoverShape, true);
		}
	}

	private void bindViews()
	{
		// Called from the constructor, attachDataFragment, setDocumentRuler and setIsEditing, so
		// it runs several times. Each run with a model repeats the full binding below, including
		// moving back to the first page.
		layoutPending = false;
		// Child views are looked up only while their fields are null, so the click listener on the
		// word count is attached once.
		if (wordCountView == null) {
			wordCountView = (TextView) findViewById(R.id.o2__document_word_count);
			if (wordCountView != null) {
				wordCountView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						WordprocessorView.this.showDocumentStatistics();
					}
				});
			}
		}
		if (scrollView == null) {
			scrollView = (CoreTextScrollView) findViewById(R.id.o2__document_textview);
		}
		// The document comes from the DocumentView base class. Until it, the context and the
		// scroll view all exist, only the lookups above take effect.
		if (document != null && getContext() != null && scrollView != null) {
			// These assignments point the scroll view's host and listener callbacks at this view.
			// The spell-check flag, the author name and the wrap setting are later read and
			// written through scrollView.documentHost.
			scrollView.setScrollContainer(this);
			scrollView.documentHost = this;
			scrollView.scrollListener = this;
			scrollView.editorListener = this;
			scrollView.viewCallbacks = this;
			scrollView.visibleArea = getAppRect();
			DocumentEditor2 model = (DocumentEditor2) document.model;
			if (model != null) {
				scrollView.setDocument(model);
				ignoreSelectionChanges = false;
				PageLayout firstPage = scrollView.documentModel.getPage(0);
				// Example: a 1080-pixel-wide display and a first page 540 units wide give
				// baseScale 2.0. applyZoomLimits turns that into a zoom range of 1.5 to 4.0 on a
				// phone, or 1.5 to 6.0 on a tablet.
				baseScale = scrollView.visibleArea.width() / firstPage.getWidth();
				applyZoomLimits(scrollView);
				// A tracked document gets markup display and fitted zoom through
				// applyEditingState, except in wrap-to-screen-width mode.
				if (isDocumentTracked()) {
					if (!scrollView.isMarkupVisible()) {}
					if (!scrollView.documentModel.isWrapToScreenWidth()) {
						applyEditingState(true);
					}
				}
				if (model.hasTrackedChanges()) {
					O2Log.analyticsScreenName("Loaded document with tracked changes");
				}
				// Editing is flagged on when the model tracks changes, holds tracked changes or
				// has comments. applyEditingState and refreshTrackingState both act on this flag.
				setEditingEnabled(model.isTrackChangesOn() || model.hasTrackedChanges() || model.hasComments());
				// The author comes from the host, this view, which falls back to the stored author
				// or a default name.
				String authorName = getAuthorNameForEdit();
				model.setAuthorName(new MutableString(authorName));
				updateRulerLayout();
				scrollView.setFirstVisiblePage(0);
				scrollView.setPage(0);
				TextCursor firstCursor = firstPage.getStartPosition(scrollView.documentModel);
				// When the first page begins a section, the first visible page moves to the second
				// page.
				if (PageUtils.isSectionStart(scrollView.documentModel, firstCursor)) {
					scrollView.setFirstVisiblePage(1);
				}
				updateToolbarMode(SelectionEvent.SelectionMode.HIDE);
				// Ends the undo stack's current batch after the set-up steps above.
				model.getUndoStack().endBatch();
				// The host returns false from getDocumentSpellCheckEnabled, so each bind switches
				// spell checking off in the model.
				boolean spellCheckEnabled = scrollView.documentHost.getDocumentSpellCheckEnabled();
				scrollView.documentModel.setSpellCheckEnabled(spellCheckEnabled);
				// In wrap mode pages have no shadow, fit the width and scroll back to the origin;
				// otherwise the shadow is drawn.
				if (scrollView.documentModel.isWrapToScreenWidth()) {
					scrollView.setPageShadow(false);
					scrollView.fitToWidth();
					scrollView.scrollToX(0);
					scrollView.scrollToY(0);
				} else {
					scrollView.setPageShadow(true);
				}
				if (ruler != null) {
					// The ruler shows only when enabled in settings, not wrapping to screen width,
					// and the scroll view is editable. setIsEditing and the RULER view option
					// apply the same rule.
					ruler.setVisibility(showRuler && !wrapToScreenWidth && scrollView.isEditable() ? View.VISIBLE : View.GONE);
				}
				// justOpened is cleared at once, so the focus and initial-selection steps run only
				// on the first bind after opening.
				if (document.justOpened) {
					document.justOpened = false;
					// Edit focus is requested only when a hardware keyboard is attached.
					if (GraphicsUtils.hasHardwareKeyboard(getContext())) {
						scrollView.requestEditFocus();
						scrollView.updateAfterEdit();
					}
					scrollView.initSelection();
					scrollView.scrollToSelection(scrollView.documentModel.getSelectionRange(), true, false);
					updateSelectionState();
				}
				updateUndoRedoState();
			}
		}
	}

	// syncs the ruler with the paragraph at the selection
	private void syncRulerWithSelection() {
		if (ruler != null) {
			// Reads from the main scroll view, not activeScrollView, so the ruler follows the body
			// paragraph even while a shape's editor is active.
			Paragraph3 matchingPara = scrollView.getSelectedParagraphStyle();
			boolean rightToLeft = scrollView.isRightToLeftText();
			ExtRectF selectionBounds = scrollView.getSelectionBounds();
			ruler.attachDocument(matchingPara, rightToLeft);
			ruler.setBounds(selectionBounds);
		}
	}

	private void updateRulerLayout()
	{
		RectF appRect = getAppRect();
		float pageWidth = scrollView.documentModel.getPage(0).getWidth();
		// The scale is display width over page width, and a page width of 0 gives 1.0 instead of a
		// division by zero. Example: 1080 over 540 is 2.0; in wrap mode the zoom scale then
		// becomes 1080 / 2.0 = 540.
		float newScale = (float) (pageWidth != 0.0F ? appRect.width() / pageWidth : 1.0);
		scrollView.setPixelsPerLogicalUnit_(newScale);
		if (scrollView.documentModel.isWrapToScreenWidth()) {
			scrollView.documentModel.setZoomScale(appRect.width() / scrollView.getPixelsPerLogicalUnit_());
		}
		if (ruler != null) {
			ruler.setScale_(newScale);
		}
	}

	private void showPageSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		final View view = LayoutInflater.from(getContext()).inflate(R.layout.o2__page_settings_dialog, null);
		builder.setTitle(getResources().getString(R.string.o2__menu_page_settings));
		// The spinner labels come from this resource array, but the chosen position is turned into
		// a size name through PAPER_SIZE_NAMES, so both must list the sizes in the same order.
		String[] paperSizes = getResources().getStringArray(R.array.o2__paper_sizes_values);
		ArrayList<String> paperSizesList = new ArrayList<String>(Arrays.asList(paperSizes));
		Spinner spinner = (Spinner) view.findViewById(R.id.o2__paper_sizes_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, paperSizesList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The spinner starts at the stored or locale default size. A name not found in
		// PAPER_SIZE_NAMES selects position 0.
		spinner.setSelection(paperSizeIndex(localePaperSize(getContext())));
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Any exception while applying the size is logged and reported, not thrown out of
				// the click handler.
				try {
					// The spinner is found again from the view captured as final, and its position
					// is mapped to a name before setDefaultPaperSize stores and applies it.
					String size = WordprocessorView.paperSizeName(((Spinner) view.findViewById(R.id.o2__paper_sizes_spinner))
						.getSelectedItemPosition());
					WordprocessorView.this.setDefaultPaperSize(size);
					WordprocessorView.this.scrollView.resetMenuState();
				} catch (Exception e) {
					Log.e(TAG, "Failed to update page settings", e);
					O2Log.caughtException(e);
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons end by resetting the scroll view's menu state.
				dialog.cancel();
				WordprocessorView.this.scrollView.resetMenuState();
			}
		});
		builder.create().show();
	}

	private void showViewOptionsDialog() {
		// The flags are added in the order wrap to screen, ruler, paragraph marks, word count. The
		// dialog pairs them by position with the option labels and with the ViewOptionEvent.Option
		// values.
		List<Boolean> selected = new ArrayList<Boolean>(4);
		selected.add(Boolean.valueOf(wrapToScreenWidth));
		selected.add(Boolean.valueOf(showRuler));
		selected.add(Boolean.valueOf(getDrawParagraphMarkers()));
		selected.add(Boolean.valueOf(wordCountView != null && wordCountView.getVisibility() == View.VISIBLE));
		ArrayList<String> options = new ArrayList<String>(
			Arrays.asList(getResources().getStringArray(R.array.o2__view_options))
		);
		// Option types are taken by position from ViewOptionEvent.Option.values(), so the label
		// array and the enum must be in the same order.
		final ArrayList<ViewOptionEvent.Option> optionTypes = new ArrayList<ViewOptionEvent.Option>(options.size());
		for (int i = 0; i < options.size(); i++) {
			optionTypes.add(ViewOptionEvent.Option.values()[i]);
		}
		// When the document is not editable, the ruler option is removed from all three lists at
		// the RULER ordinal, which keeps labels, types and ticks aligned. After the removal, that
		// position belongs to whichever option followed RULER.
		if (!scrollView.isEditable()) {
			int rulerOptionIndex = ViewOptionEvent.Option.RULER.ordinal();
			options.remove(rulerOptionIndex);
			optionTypes.remove(rulerOptionIndex);
			selected.remove(rulerOptionIndex);
		}
		// setMultiChoiceItems takes a primitive boolean array, so the list is copied into one.
		boolean[] defaults = new boolean[selected.size()];
		for (int i = 0; i < selected.size(); i++) {
			defaults[i] = selected.get(i);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getResources().getString(R.string.o2__title_view_options));
		builder.setMultiChoiceItems((CharSequence[]) options.toArray(new String[options.size()]), defaults,
			new DialogInterface.OnMultiChoiceClickListener() {
				// Each tick or untick posts a ViewOptionEvent at once. The OK button has no
				// listener and only closes the dialog.
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					ViewOptionEvent.Option optionType = optionTypes.get(which);
					if (optionType != null) {
						WordprocessorView.this.eventBus.post(new ViewOptionEvent(optionType, isChecked));
					}
				}
			}
		);
		builder.setPositiveButton(android.R.string.ok, null);
		AlertDialog dialog = builder.create();
		// However the dialog closes, the dismiss listener resets the menu state.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				WordprocessorView.this.scrollView.resetMenuState();
			}
		});
		dialog.show();
	}

	private void showGoToPageDialog() {
		// The dialog reports back through the overridden callbacks. goToPageIndex handles a page
		// number it could not resolve, goToPage a page it found, and onDismissed the closing of
		// the dialog.
		new GoToPageDialog(getContext(), scrollView.documentModel) {
			@Override
			void onCancelled() {
			}

			@Override
			void goToPageIndex(int index)
			{
				// The message shows index + 1, so index 0 appears to the user as page 1.
				Context context = WordprocessorView.this.getContext();
				Toast.makeText(context,
					String.format(context.getString(R.string.o2__page_not_found), Integer.valueOf(index + 1)), Toast.LENGTH_SHORT)
					.show();
			}

			@Override
			void goToPage(PageLayout page)
			{
				int pageNumber = page.index;
				// The page count and page container are refreshed before setPage and the scroll,
				// so getPageTop reads positions from the current layout.
				WordprocessorView.this.scrollView.pageCount = WordprocessorView.this.scrollView.documentModel.getPageCount();
				WordprocessorView.this.scrollView.layoutPageContainer();
				WordprocessorView.this.scrollView.setPage(pageNumber);
				WordprocessorView.this.scrollView.scrollTo(WordprocessorView.this.scrollView.getScrollX(),
					(int) WordprocessorView.this.scrollView.getPageTop(pageNumber));
			}

			@Override
			void onDismissed() {
				// Clears the menu-shown flag that onMenuItemSelected set before opening this
				// dialog.
				WordprocessorView.this.scrollView.setMenuShown(false);
			}
		}.show();
	}

	private void wrapToScreenWidthIfNeeded()
	{
		// Does nothing unless wrap to screen width is on. When it is, the zoom scale becomes the
		// view width converted back from pixels, the pages are laid out again and the shadow is
		// turned off.
		boolean wrapToScreen = getDocumentWrapToScreenWidth();
		if (wrapToScreen) {
			float maxZoomScale = (float) scrollView.unscaleFromPixels((double) scrollView.getWidth());
			scrollView.documentModel.setZoomScale(maxZoomScale);
			scrollView.relayoutPages();
			scrollView.refreshDisplay();
			scrollView.setPageShadow(!wrapToScreen);
		}
	}

	private void finishLayoutPass()
	{
		// A TableEvent REQUEST is answered only by telling the scroll view that the table changed.
		scrollView.notifyTableChanged();
	}

	private int indexOfFirstResult(TextRangeFactory rangeFactory)
	{
		// Scans the results in list order and returns the index of the node it keeps as first. An
		// empty result list gives -1, which callers treat as no result.
		TextRangeNode firstRange = null;
		for (int i = 0; i < rangeFactory.children.size(); i++) {
			TextRangeNode rangeNode = (TextRangeNode) rangeFactory.children.get(i);
			if (firstRange == null || firstRange.getTextRange().getStart().distanceTo(rangeNode.getTextRange().getStart()) < 0) {
				firstRange = rangeNode;
			}
			if (firstRange == rangeNode) {
				return i;
			}
		}
		return -1;
	}

	private int indexOfResultNear(TextRangeFactory rangeFactory, TextRange selectionRange)
	{
		// Returns the first child, in list order, whose start has a distanceTo from the selection
		// start of zero or more. Example: distances -5, -2, 3, 8 return index 2; if every distance
		// is negative, it returns -1.
		int smallestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < rangeFactory.children.size(); i++) {
			TextRangeNode node = (TextRangeNode) rangeFactory.children.get(i);
			int distance = selectionRange.getStart().distanceTo(node.getTextRange().getStart());
			if (distance >= 0 && distance < smallestDistance) {
				smallestDistance = distance;
			}
			if (smallestDistance == distance) {
				return i;
			}
		}
		return -1;
	}

	public static String localePaperSize(Context context) {
		// Country codes US and CA default to US Letter and all others to A4. That default is
		// handed to O2Settings.getDefaultPaperSize with the context.
		String country = Locale.getDefault().getCountry();
		return O2Settings.getDefaultPaperSize(context,
			country.equalsIgnoreCase("US") || country.equalsIgnoreCase("CA") ? "US Letter" : "A4");
	}

	private void onArrowHeadEvent(ArrowHeadEvent event)
	{
		EventAction action = event.getAction();
		// REQUEST answers with a forced post of the arrow ends. CHANGE applies the new ends, then
		// posts only the ends that differ from the last post.
		if (action == EventAction.REQUEST) {
			sendShapeArrowState(true);
		} else if (action == EventAction.CHANGE) {
			Log.d(TAG, "consume ArrowHeadEvent Action Change" + event);
			// The change sits between two undo checkpoints, like the other editing handlers here.
			checkpointUndo();
			// A null start or end arrow leaves that end alone. A present one goes to every
			// ArrowView among the active frames, after which the page view redraws its children.
			if (event.startArrow != null) {
				for (ShapeFrameView note : scrollView.getActivePageView().getActiveFrames()) {
					if (note instanceof ArrowView) {
						((ArrowView) note).setStartArrow(event.startArrow);
					}
				}
				scrollView.getActivePageView().invalidateChildren();
			}
			if (event.endArrow != null) {
				for (ShapeFrameView note : scrollView.getActivePageView().getActiveFrames()) {
					if (note instanceof ArrowView) {
						((ArrowView) note).setEndArrow(event.endArrow);
					}
				}
				scrollView.getActivePageView().invalidateChildren();
			}
			sendShapeArrowState(false);
			checkpointUndo();
		}
	}

	private void onElementStyleEvent(ElementStyleEvent event)
	{
		// Only CHANGE actions of the NORMAL kind do anything here.
		if (event.getAction() == EventAction.CHANGE) {
			checkpointUndo();
			if (event.kind == ElementStyleEvent.ElementKind.NORMAL) {
				for (ShapeFrameView note : scrollView.getActivePageView().getActiveFrames()) {
					if (note instanceof TextShapeView) {
						((TextShapeView) note).setBorderLineStyle(event.lineStyle);
						// A border of width 0 is given width 1 when a line style is applied.
						if (((TextShapeView) note).getBorderWidth() == 0.0F) {
							((TextShapeView) note).setBorderWidth(1.0F);
						}
						// A CHANGED event is posted for each text shape updated, carrying the same
						// kind and line style.
						eventBus.post(new ElementStyleEvent(EventAction.CHANGED, event.kind, event.lineStyle));
					}
				}
				// Calls the scroll view's selection-changed callback once the shapes are updated.
				scrollView.onSelectionChangedCallback();
			}
			checkpointUndo();
		}
	}

	private void onNoteEvent(NoteEvent event)
	{
		switch (event.getAction()) {
			case NEWNOTE:
				// Only NEWNOTE is handled, and the scroll view carries out the insertion.
				scrollView.insertNewNote();
				break;
			default:
				break;
		}
	}

	private void onTrackChangesEvent(TrackChangesEvent changeEvent)
	{
		switch (changeEvent.getAction()) {
			// TRACKCHANGES opens the dialog for mode, tracking flag and author. The two bulk
			// actions go straight to acceptOrRejectAll.
			case TRACKCHANGES:
				showTrackChangesDialog();
				break;
			case ACCEPT_ALL:
				acceptOrRejectAll(true);
				break;
			case REJECT_ALL:
				acceptOrRejectAll(false);
				break;
			default:
				break;
		}
	}

	private void onViewOptionEvent(ViewOptionEvent event)
	{
		switch (event.getAction()) {
			case WRAP_TO_SCREEN:
				// WRAP_TO_SCREEN flips the current wrapToScreenWidth value, while the other
				// options take event.enabled.
				applyWrapSetting(!wrapToScreenWidth, false);
				break;
			case RULER:
				showRuler = event.enabled;
				// The ruler choice is saved, then visibility follows the rule used in bindViews:
				// hidden when turned off, when wrapping to screen width, or when the view is not
				// editable.
				O2Settings.setShowRuler(getContext(), showRuler);
				if (ruler != null) {
					ruler.setVisibility(!showRuler || wrapToScreenWidth || !scrollView.isEditable() ? View.GONE : View.VISIBLE);
				}
				break;
			case PARAGRAPH_MARKERS:
				applyParagraphMarkers(event.enabled);
				break;
			case WORD_COUNT:
				// A word count that has just been shown is filled in at once.
				wordCountView.setVisibility(!event.enabled ? View.GONE : View.VISIBLE);
				if (event.enabled) {
					refreshWordCount();
				}
				break;
			default:
				break;
		}
	}

	private void onInsertEvent(InsertEvent event)
	{
		switch (event.getAction()) {
			case TAB:
				// Tab characters go through the scroll view, while TAB_STOP adds a ruler tab stop
				// through addNextFreeTabStop.
				scrollView.insertTab();
				break;
			case TAB_STOP:
				addNextFreeTabStop();
				break;
			case COLUMN:
				scrollView.insertColumnBreak();
				break;
			case PAGE:
				scrollView.insertPageBreak();
				break;
			case SECTION_CONTINUOUS:
				scrollView.insertContinuousSectionBreak();
				break;
			case SECTION_NEXT_PAGE:
				scrollView.insertNextPageSectionBreak();
				break;
			default:
				break;
		}
	}

	private void onFormatEvent(FormatEvent event)
	{
		switch (event.getAction()) {
			case CHANGE:
				{
					// The opening checkpoint is taken once, and each view that changes adds
					// another checkpoint after its changes.
					checkpointUndo();
					// focusState and formattingChanged are declared outside the loop. Once one
					// view reports a change, the post-change steps also run for every later view.
					boolean focusState = false;
					boolean formattingChanged = false;
					for (CoreTextScrollView view : getScrollViews()) {
						// For shape text, the cursor's active state is noted before formatting and
						// restored afterwards.
						if (event.shapeText != null) {
							focusState = view.isCursorActive();
						}
						// Each non-null field is applied; a null field leaves that attribute
						// alone.
						if (event.bold != null) {
							view.setBold(event.bold.booleanValue(), event.shapeText);
							formattingChanged = true;
						}
						if (event.italic != null) {
							view.setItalic(event.italic.booleanValue(), event.shapeText);
							formattingChanged = true;
						}
						if (event.underline != null) {
							view.setUnderline(event.underline.booleanValue(), event.shapeText);
							formattingChanged = true;
						}
						if (event.fontName != null) {
							view.setFontFace(event.fontName, event.shapeText);
							formattingChanged = true;
						}
						if (event.fontSize != null) {
							// The integer size is widened to float for setFontSize.
							view.setFontSize((float) event.fontSize.intValue(), event.shapeText);
							formattingChanged = true;
						}
						if (event.shapeText != null) {
							view.setCursorVisible(focusState);
						}
						// After a change, the undo state and font state are refreshed, and a
						// non-collapsed main selection is kept visible on screen.
						if (formattingChanged) {
							checkpointUndo();
							updateUndoRedoState();
							sendTextStyleState(false, view);
							if (scrollView != null && scrollView.documentModel != null) {
								TextRange selectionRange = scrollView.documentModel.getSelectionRange();
								if (selectionRange != null && !selectionRange.isCollapsed()) {
									scrollView.ensureRangeVisible(selectionRange, false);
								}
							}
						}
					}
					// The font state of edited text shapes is posted after the loop; see
					// sendFontState.
					sendFontState(scrollView.getActivePageView().getActiveFrames());
					break;
				}
			case REQUEST:
				// REQUEST posts the full font state of the active view, forced so that no field is
				// left out.
				sendTextStyleState(true, activeScrollView());
				break;
			default:
				break;
		}
	}

	private void onClipboardEvent(ClipboardEvent event)
	{
		// Each clipboard action is handed to the main scroll view's own handler.
		if (event.getAction().equals(ClipboardEvent.Action.COPY)) {
			scrollView.onCopy();
		} else if (event.getAction().equals(ClipboardEvent.Action.CUT)) {
			scrollView.onCut();
		} else if (event.getAction().equals(ClipboardEvent.Action.PASTE)) {
			scrollView.onPaste();
		}
	}

	/**
	 * posts the font state of the selected text shapes' text once the format change is applied; with
	 * several shapes each posts in turn and the last one wins, as in sendShapeColourState
	 */
	private void sendFontState(ArrayList<ShapeFrameView> frames)
	{
		for (ShapeFrameView note : frames) {
			if (note instanceof TextShapeView && ((TextShapeView) note).getEditor() != null) {
				sendTextStyleState(false, ((TextShapeView) note).getEditor());
			}
		}
	}

	private void sendShapeColourState(ColourEvent.ColourTarget colourType)
	{
		for (ShapeFrameView note : scrollView.getActivePageView().getActiveFrames()) {
			if (note instanceof TextShapeView) {
				TextShapeView shape = (TextShapeView) note;
				if (colourType == ColourEvent.ColourTarget.BORDER) {
					int colour = shape.getBorderColour();
					ColourEvent.broadcast(ColourEvent.ColourTarget.BORDER, colour);
				}
				if (colourType == ColourEvent.ColourTarget.FILL) {
					// The fill colour is derived from the shape's fill style by
					// GraphicsUtils.colorOf.
					int colour = GraphicsUtils.colorOf(shape.getFillStyle());
					ColourEvent.broadcast(ColourEvent.ColourTarget.FILL, colour);
				}
			}
		}
	}

	private void syncColoursForView(ColourEvent.ColourTarget syncType, CoreTextScrollView view)
	{
		if (view != null && view.documentModel != null) {
			// The character style falls back step by step: the selection style, replaced by the
			// table formatting while a table overlay shows, then the style at the cursor, then the
			// style sheet's default character style.
			CharacterProps characterStyle = view.documentModel.getSelectionCharStyle();
			if (view.hasTableOverlay()) {
				characterStyle = view.getTableFormatting();
			}
			if (characterStyle == null) {
				characterStyle = view.documentModel.getCharStyleAt(view.documentModel.getCursor());
			}
			if (characterStyle == null) {
				characterStyle = view.documentModel.getDocument().getStyleSheet().getDefaultCharacterStyle();
			}
			int highlightColour = characterStyle.getHighlightColor();
			// A HIGHLIGHT or HIGHLIGHT_SHAPE request broadcasts in every case. With a null target,
			// the colour is broadcast only when it differs from lastHighlightColour.
			if (syncType == ColourEvent.ColourTarget.HIGHLIGHT_SHAPE || syncType == ColourEvent.ColourTarget.HIGHLIGHT
				|| syncType == null && highlightColour != lastHighlightColour) {
				// A NoteTextView that is not in edit mode reports under the shape target; any
				// other view reports under the plain target.
				ColourEvent.broadcast(view instanceof NoteTextView && !view.isInEditMode()
					? ColourEvent.ColourTarget.HIGHLIGHT_SHAPE : ColourEvent.ColourTarget.HIGHLIGHT, highlightColour);
				lastHighlightColour = highlightColour;
			}
			int textColour = characterStyle.getTextColor();
			// Text colour follows the same rule as highlight, using TEXT, TEXT_SHAPE and
			// lastTextColour.
			if (syncType == ColourEvent.ColourTarget.TEXT_SHAPE || syncType == ColourEvent.ColourTarget.TEXT
				|| syncType == null && textColour != lastTextColour) {
				ColourEvent.broadcast(view instanceof NoteTextView && !view.isInEditMode()
					? ColourEvent.ColourTarget.TEXT_SHAPE : ColourEvent.ColourTarget.TEXT, textColour);
				lastTextColour = textColour;
			}
		}
	}

	private void onColourEvent(ColourEvent colour)
	{
		boolean shapeUpdated = false;
		// REQUEST reports the shape colours for the requested target and the text colours of the
		// active view.
		if (colour.getAction().equals(EventAction.REQUEST)) {
			sendShapeColourState(colour.target);
			syncColoursForView(colour.target, activeScrollView());
		} else if (colour.getAction().equals(EventAction.CHANGE)) {
			// Text and highlight changes go to every view from getScrollViews and then resync each
			// view's colours. Fill and border changes go to the active shape frames.
			checkpointUndo();
			if (colour.target == ColourEvent.ColourTarget.TEXT) {
				for (CoreTextScrollView view : getScrollViews()) {
					view.setTextColour(colour.colour, null);
					syncColoursForView(null, view);
				}
				ColourEvent.broadcast(ColourEvent.ColourTarget.TEXT, colour.colour);
			} else if (colour.target == ColourEvent.ColourTarget.TEXT_SHAPE) {
				for (CoreTextScrollView view : getScrollViews()) {
					// The _SHAPE targets pass Boolean false as the second argument and restore the
					// cursor's visibility afterwards; the plain targets pass null.
					boolean focusState = view.isCursorActive();
					view.setTextColour(colour.colour, Boolean.valueOf(false));
					syncColoursForView(null, view);
					view.setCursorVisible(focusState);
				}
				ColourEvent.broadcast(ColourEvent.ColourTarget.TEXT_SHAPE, colour.colour);
			} else if (colour.target == ColourEvent.ColourTarget.HIGHLIGHT) {
				for (CoreTextScrollView view : getScrollViews()) {
					view.setHighlightColour(colour.colour, null);
					syncColoursForView(null, view);
				}
				ColourEvent.broadcast(ColourEvent.ColourTarget.HIGHLIGHT, colour.colour);
			} else if (colour.target == ColourEvent.ColourTarget.HIGHLIGHT_SHAPE) {
				for (CoreTextScrollView view : getScrollViews()) {
					boolean focusState = view.isCursorActive();
					view.setHighlightColour(colour.colour, Boolean.valueOf(false));
					syncColoursForView(null, view);
					view.setCursorVisible(focusState);
				}
				ColourEvent.broadcast(ColourEvent.ColourTarget.HIGHLIGHT_SHAPE, colour.colour);
			} else if (colour.target == ColourEvent.ColourTarget.FILL) {
				for (ShapeFrameView note : scrollView.getActivePageView().getActiveFrames()) {
					if (note instanceof TextShapeView) {
						((TextShapeView) note).setFillColour(colour.colour);
						shapeUpdated = true;
					}
					// Image shapes also accept a fill colour, and they are invalidated explicitly
					// afterwards.
					if (note instanceof ImageShape) {
						((ImageShape) note).setFillColour(colour.colour);
						note.invalidate();
						shapeUpdated = true;
					}
				}
				// The new colour is broadcast only if at least one frame took it.
				if (shapeUpdated) {
					ColourEvent.broadcast(ColourEvent.ColourTarget.FILL, colour.colour);
				}
			} else if (colour.target == ColourEvent.ColourTarget.BORDER) {
				for (ShapeFrameView note : scrollView.getActivePageView().getActiveFrames()) {
					if (note instanceof TextShapeView) {
						((TextShapeView) note).setBorderColour(colour.colour);
						shapeUpdated = true;
					}
				}
				if (shapeUpdated) {
					ColourEvent.broadcast(ColourEvent.ColourTarget.BORDER, colour.colour);
				}
			}
			// Runs after every CHANGE target, before the closing undo checkpoint.
			scrollView.onSelectionChangedCallback();
			checkpointUndo();
		}
	}

	private void onIndentEvent(IndentEvent event)
	{
		checkpointUndo();
		// Any action other than INCREMENT decreases the indent by the event's amount.
		if (event.getAction().equals(IndentEvent.Action.INCREMENT)) {
			scrollView.increaseIndent(event.amount);
		} else {
			scrollView.decreaseIndent(event.amount);
		}
		checkpointUndo();
	}

	private void onInfoEvent(InfoEvent event)
	{
		InfoEvent.Action action = event.getAction();
		// The context must be an Activity to supply the FragmentManager used for the popover.
		FragmentManager fragmentManager = ((Activity) getContext()).getFragmentManager();
		// DISMISS goes to dismissNoteInfo. SHOW and REFRESH pick a popover from what is selected.
		if (action != InfoEvent.Action.SHOW && action != InfoEvent.Action.REFRESH) {
			if (action == InfoEvent.Action.DISMISS) {
				dismissNoteInfo();
			}
		} else {
			// An active frame takes priority. Images, connectors, text boxes and other text shapes
			// each get their own popover, and any other frame type gets none.
			ShapeFrameView shape = scrollView.getActivePageView().getActiveFrame();
			InfoPopoverDialog infoPopover;
			if (shape != null) {
				if (shape instanceof ImageShape) {
					infoPopover = new PictureObjectInfoPopover();
				} else if (shape instanceof ArrowView) {
					infoPopover = new ConnectorObjectInfoPopover();
				} else if (shape instanceof TextShapeView) {
					if (((TextShapeView) shape).isTextBox()) {
						infoPopover = new TextObjectInfoPopover();
					} else {
						infoPopover = new ShapeObjectInfoPopover();
					}
				} else {
					infoPopover = null;
				}
			} else if (scrollView.isSelectionTracked()) {
				EngineObject element = scrollView.getSelectedTrack().node.getShape();
				if (!(element instanceof ShapeRoot) && !(element instanceof LayoutGroup)) {
					infoPopover = new TableRowObjectInfoPopover();
				} else {
					infoPopover = null;
				}
			} else if (!scrollView.isTableSelectionActive() && !scrollView.hasTableOverlay()) {
				if (scrollView.hasTextSelection()) {
					infoPopover = new TextSelectionInfoPopover();
				} else {
					Toast.makeText(getContext().getApplicationContext(), R.string.o2__nothing_selected, Toast.LENGTH_SHORT).show();
					infoPopover = null;
				}
			} else {
				infoPopover = new TableCellObjectInfoPopover();
			}
			if (infoPopover != null) {
				// REFRESH first dismisses the popover already shown under the InfoPopover tag, so
				// the new one replaces it.
				if (action == InfoEvent.Action.REFRESH) {
					InfoPopoverDialog existingPopover = (InfoPopoverDialog) fragmentManager.findFragmentByTag("InfoPopover");
					fragmentManager.beginTransaction().remove(existingPopover);
					existingPopover.dismiss();
				}
				// The scroll view's keep-keyboard setting is turned off before the popover shows.
				scrollView.setKeepKeyboard(false);
				infoPopover.show(fragmentManager, "InfoPopover");
			}
		}
	}

	private void onParagraphFormatEvent(ParagraphFormatEvent event)
	{
		// Works on activeScrollView, so paragraph changes reach the first shape editor being
		// edited, or the main view otherwise. The current paragraph style is read before any
		// change.
		CoreTextScrollView view = activeScrollView();
		Paragraph3 paragraph = view.getSelectedParagraphStyle();
		if (event.getAction() == EventAction.CHANGE) {
			checkpointUndo();
			if (event.rtl != null) {
				// A direction change resyncs the ruler, which reads direction from the main view.
				view.setRightToLeft(event.rtl.booleanValue(), event.shapeText);
				syncRulerWithSelection();
			}
			if (event.alignment != null) {
				// An alignment equal to the paragraph's current one is skipped, so only a real
				// change reaches the view.
				switch (event.alignment) {
					case _ta_left:
						if (paragraph.alignment != TextEnums.ParagraphAlignmentType._ta_left) {
							view.alignLeft(event.shapeText);
						}
						break;
					case _ta_right:
						if (paragraph.alignment != TextEnums.ParagraphAlignmentType._ta_right) {
							view.alignRight(event.shapeText);
						}
						break;
					case _ta_center:
						if (paragraph.alignment != TextEnums.ParagraphAlignmentType._ta_center) {
							view.alignCenter(event.shapeText);
						}
						break;
					case _ta_justified:
						if (paragraph.alignment != TextEnums.ParagraphAlignmentType._ta_justified) {
							view.alignJustified(event.shapeText);
						}
						break;
					default:
						break;
				}
			}
			if (event.bullets != null) {
				// true sets bullets and false clears them. Numbering false also goes through
				// clearBullets.
				if (event.bullets) {
					view.setBulleted(false, event.shapeText);
				} else {
					view.clearBullets(event.shapeText);
				}
			}
			if (event.numbers != null) {
				if (event.numbers) {
					view.setNumbered(false, event.shapeText);
				} else {
					view.clearBullets(event.shapeText);
				}
			}
			boolean rightToLeft = view.isRightToLeftText();
			// Indent direction follows the text. In right-to-left text, an increase applies the
			// right indent and a decrease the left one.
			if (event.indentIncrease != null) {
				if (rightToLeft) {
					view.applyIndentRight(event.shapeText);
				} else {
					view.applyIndentLeft(event.shapeText);
				}
			}
			if (event.indentDecrease != null) {
				if (rightToLeft) {
					view.applyIndentLeft(event.shapeText);
				} else {
					view.applyIndentRight(event.shapeText);
				}
			}
			if (event.lineSpacing != null) {
				// lineSpacingIsMultiplier must be non-null and true for a multiple; otherwise the
				// value is applied as a fixed line spacing.
				if (event.lineSpacingIsMultiplier != null && event.lineSpacingIsMultiplier) {
					view.setLineSpacingMultiple(event.lineSpacing.floatValue(), event.shapeText);
				} else {
					view.setLineSpacing(event.lineSpacing.floatValue(), event.shapeText);
				}
			}
			if (event.spaceBefore != null) {
				view.setSpaceBefore(event.spaceBefore.floatValue(), event.shapeText);
			}
			if (event.spaceAfter != null) {
				view.setSpaceAfter(event.spaceAfter.floatValue(), event.shapeText);
			}
			// The column count goes to the main scroll view even when a shape editor is active.
			if (event.columnCount != null) {
				scrollView.setColumnCountAtInsertionPoint(event.columnCount);
			}
			checkpointUndo();
		}
		// REQUEST posts the full paragraph state, forced.
		if (event.getAction() == EventAction.REQUEST) {
			sendParagraphState(true, view);
		}
	}

	private void onSearchEvent(SearchEvent event)
	{
		switch (event.getAction()) {
			case SEARCH:
				{
					DocumentEditor2 model = (DocumentEditor2) document.model;
					// A running search is cancelled before a new SearchTask starts with this view,
					// the model and the search text.
					if (searchTask != null) {
						searchTask.cancel(true);
					}
					searchTask = new SearchTask(getContext(), this, model);
					searchTask.execute(new String[]{event.searchText});
					break;
				}
			case NEXT:
				// NEXT and PREVIOUS carry the index of the result shown now.
				showNextSearchResult(event.selectedIndex.intValue());
				break;
			case PREVIOUS:
				showPreviousSearchResult(event.selectedIndex.intValue());
				break;
			case DISMISS:
				dismissNoteInfo();
				break;
			case OPTIONS:
				// OPTIONS opens the search options dialog for the same text; its OK button posts a
				// fresh SEARCH.
				showSearchOptions(event.searchText);
				break;
			default:
				{
					Log.e(TAG, "Unsupported search action: " + String.valueOf(event.getAction()));
					break;
				}
		}
	}

	private void onShapeEvent(ShapeEvent event)
	{
		EventAction action = event.getAction();
		// REQUEST answers with a forced shape-state post, and CREATED only records analytics.
		// CREATE closes any table overlay and opens the shape picker on the active page.
		if (action == EventAction.REQUEST) {
			pushShapeProperties(true);
		} else if (action == EventAction.CREATED) {
			O2Log.analyticsEvent("Action", "Shape added to document", null, null);
		} else if (action == EventAction.CREATE) {
			scrollView.dismissTableOverlay();
			FragmentManager fragmentManager = ((Activity) getContext()).getFragmentManager();
			new ShapePickerDialog(scrollView.getActivePageView()).show(fragmentManager, "ShapePicker");
		} else if (action == EventAction.CHANGE) {
			// Each non-null field is applied to the text shapes among the active frames; other
			// frame types are left unchanged.
			checkpointUndo();
			List<ShapeFrameView> shapes = scrollView.getActivePageView().getActiveFrames();
			if (event.borderWidth != null) {
				for (ShapeFrameView note : shapes) {
					if (note instanceof TextShapeView) {
						((TextShapeView) note).setBorderWidth(event.borderWidth);
					}
				}
			}
			if (event.opacity != null) {
				for (ShapeFrameView note : shapes) {
					if (note instanceof TextShapeView) {
						// applyShapeOpacity walks all active frames itself, so the value reaches
						// every text shape.
						applyShapeOpacity(event.opacity.floatValue(), (TextShapeView) note);
					}
				}
			}
			if (event.lineStyle != null) {
				for (ShapeFrameView note : shapes) {
					if (note instanceof TextShapeView) {
						((TextShapeView) note).setBorderLineStyle(event.lineStyle);
					}
				}
			}
			if (event.textAnchor != null) {
				for (ShapeFrameView note : shapes) {
					if (note instanceof TextShapeView) {
						((TextShapeView) note).setAlignment(event.textAnchor);
					}
				}
			}
			if (event.zOrder != null) {
				// Z-order moves apply only to the first active frame. The backward and forward
				// moves pass false; the to-back and to-front moves pass true.
				ShapeFrameView shape = shapes.get(0);
				if (shape != null) {
					if (event.zOrder == ShapeEvent.ZOrderMove._z_order_move_backward) {
						shape.moveBackward(false);
					} else if (event.zOrder == ShapeEvent.ZOrderMove._z_order_move_forward) {
						shape.moveForward(false);
					} else if (event.zOrder == ShapeEvent.ZOrderMove._z_order_move_to_back) {
						shape.moveBackward(true);
					} else if (event.zOrder == ShapeEvent.ZOrderMove._z_order_move_to_front) {
						shape.moveForward(true);
					}
				}
			}
			if (event.wrapType != null) {
				if (shapes.size() > 0) {
					for (ShapeFrameView note : shapes) {
						// wrap codes and WrapStyle values share one number space. INLINE's
						// value means turn the shape into an inline object, and any other code
						// sets the wrap type on its floating frame
						if (event.wrapType.intValue() == WrapStyleAdapter.WrapStyle.INLINE.getValue()) {
							applyShapeWrap(false, note, TextEnums.WrapType.fromCode(event.wrapType.intValue()));
							continue;
						}
						applyWrapTypeToShape(TextEnums.WrapType.fromCode(event.wrapType.intValue()), note);
					}
				} else if (scrollView.isSelectionTracked()) {
					applyShapeWrap(true, null, TextEnums.WrapType.fromCode(event.wrapType.intValue()));
				}
			}
			// After the closing checkpoint, the shape state is posted unforced, so only changed
			// fields are sent.
			checkpointUndo();
			pushShapeProperties(false);
			scrollView.onSelectionChangedCallback();
		}
	}

	private void onTableEvent(TableEvent event)
	{
		TableStyle tableStyle = event.style;
		// REQUEST only runs finishLayoutPass. CREATE and CHANGED build or apply a style.
		if (event.getAction() != EventAction.CREATE && event.getAction() != EventAction.CHANGED) {
			if (event.getAction() == EventAction.REQUEST) {
				finishLayoutPass();
			}
		} else {
			// A CREATE or CHANGED event without a style uses a one-row, one-column table with one
			// header row, border style 2, border width 2 and a fixed border colour.
			if (tableStyle == null) {
				// defaults for a newly inserted table
				tableStyle = new TableStyle();
				tableStyle.rowCount = 1;
				tableStyle.borderStyle = 2;
				tableStyle.headerRowCount = 1;
				tableStyle.columnCount = 1;
				tableStyle.borderWidth = 2;
				tableStyle.borderColour = -16777216;
			}
			if (event.getAction() == EventAction.CREATE) {
				// CREATE inserts a new table on the active page; CHANGED restyles the table found
				// from the cursor.
				insertTable(tableStyle);
			} else if (event.getAction() == EventAction.CHANGED) {
				applyTableStyle(tableStyle);
			}
		}
	}

	private void onUndoRedoEvent(UndoRedoEvent undo)
	{
		switch (undo.getAction()) {
			// UNDO and REDO act on the stack. STATE records the posted flags, and REQUEST reposts
			// them only if the stack changed.
			case UNDO:
				performUndo();
				break;
			case REDO:
				performRedo();
				break;
			case STATE:
				// Null flags count as false. invalidateOptionsMenu makes prepareMenu run again
				// with the new values.
				canUndo = undo.canUndo != null && undo.canUndo;
				canRedo = undo.canRedo != null && undo.canRedo.booleanValue();
				((Activity) getContext()).invalidateOptionsMenu();
				break;
			case REQUEST:
				updateUndoRedoState();
				break;
			default:
				break;
		}
	}

	private void insertTable(TableStyle tableStyle)
	{
		// When insertFrameAt returns null, only the opening checkpoint is taken.
		checkpointUndo();
		CoreTextPageView pageView = scrollView.getActivePageView();
		Schedule table = pageView.insertFrameAt(tableStyle);
		if (table != null) {
			TextCursor expectedPosition = table.getCursorAnchor();
			// The cursor is placed in the page group containing the table's anchor, then set again
			// from the caret position computed for that anchor.
			Row pagePosition = pageView.pageInfo.findGroupAtPosition(expectedPosition, true);
			if (pagePosition != null) {
				scrollView.setCursorInPage(pagePosition, expectedPosition);
				scrollView.setCursorInPage(scrollView.getDocumentModel().getCaretPosition(expectedPosition, true), pageView.pageInfo);
			}
			checkpointUndo();
			O2Log.analyticsEvent("Action", "Table added to document", null, null);
		}
	}

	private void applyTrackChangesMode(DocumentLayoutManager layoutManager, int mode)
	{
		// Uses the same 0–3 code as trackChangesMode. Bit 1 sets the layout manager's editable
		// flag and bit 0 sets editing enabled, and markup visibility follows editing enabled.
		// Example: mode 2 gives an editable layout with editing disabled and markup hidden. Other
		// values change nothing.
		switch (mode) {
			case 0:
				setEditingEnabled(false);
				layoutManager.setEditable(false);
				scrollView.setMarkupVisible(false);
				break;
			case 1:
				setEditingEnabled(true);
				layoutManager.setEditable(false);
				scrollView.setMarkupVisible(true);
				break;
			case 2:
				setEditingEnabled(false);
				layoutManager.setEditable(true);
				scrollView.setMarkupVisible(false);
				break;
			case 3:
				setEditingEnabled(true);
				layoutManager.setEditable(true);
				scrollView.setMarkupVisible(true);
				break;
			default:
				break;
		}
	}

	private int indexOfLastResult(TextRangeFactory rangeFactory)
	{
		// Scans from the end of the list; an empty list gives -1.
		TextRangeNode lastRange = null;
		for (int i = rangeFactory.children.size() - 1; i >= 0; i--) {
			TextRangeNode rangeNode = (TextRangeNode) rangeFactory.children.get(i);
			if (lastRange == null || lastRange.getTextRange().getStart().distanceTo(rangeNode.getTextRange().getStart()) > 0) {
				lastRange = rangeNode;
			}
			if (lastRange == rangeNode) {
				return i;
			}
		}
		return -1;
	}

	private int indexOfResultBefore(TextRangeFactory rangeFactory, TextRange selectionRange)
	{
		// Scanning from the end, returns the first child whose start has a distanceTo from the
		// selection start of zero or less. Example: distances -8, -3, 0, 4 in list order return
		// index 2; if every distance is positive, it returns -1.
		int smallestDistance = Integer.MIN_VALUE;
		for (int i = rangeFactory.children.size() - 1; i >= 0; i--) {
			TextRangeNode node = (TextRangeNode) rangeFactory.children.get(i);
			int distance = selectionRange.getStart().distanceTo(node.getTextRange().getStart());
			if (distance <= 0 && distance > smallestDistance) {
				smallestDistance = distance;
			}
			if (smallestDistance == distance) {
				return i;
			}
		}
		return -1;
	}

	// 0: view only, 1: view only with markup, 2: editing, 3: editing with markup
	private int trackChangesMode(DocumentLayoutManager layoutManager)
	{
		return layoutManager.editable ? layoutManager.isEditingEnabled() ? 3 : 2 : layoutManager.isEditingEnabled() ? 1 : 0;
	}

	private void applyTableStyle(TableStyle tableStyle)
	{
		// The style is applied only when a table is found from the cursor; otherwise only the
		// opening checkpoint is taken.
		checkpointUndo();
		Schedule table = scrollView.documentModel.getCursor().getCdnAt(Integer.MAX_VALUE);
		if (table != null) {
			scrollView.documentModel.applyPageStyle(table, tableStyle);
			scrollView.refreshDisplay();
			checkpointUndo();
		}
	}

	private void sendParagraphState(boolean force, CoreTextScrollView view)
	{
		if (view != null && view.documentModel != null) {
			// When the view has no selected paragraph style, the toolbar gets defaults: left
			// alignment, 1.15 as a multiplier, 0 before, 10 after, one column and no list.
			Paragraph3 paragraph = view.getSelectedParagraphStyle();
			TextEnums.ParagraphAlignmentType alignment = TextEnums.ParagraphAlignmentType._ta_left;
			float lineSpacing = 1.15F;
			boolean lineSpacingIsMultiplier = true;
			int columnCount;
			float spaceAfter;
			float spaceBefore;
			boolean numbered;
			boolean bulleted;
			if (paragraph != null) {
				alignment = paragraph.alignment;
				// Bulleted and numbered both come from the one list type, so at most one of them
				// is true.
				NumberingEnums.ListType listStyle = paragraph.getListType();
				bulleted = listStyle == NumberingEnums.ListType._pls_bulleted;
				numbered = listStyle == NumberingEnums.ListType._pls_numbered;
				ParaSpacing spacing = paragraph.getLineSpacing();
				if (spacing != null) {
					// A multiplier mode marks the value as a multiple; any other spacing unit is
					// sent as a fixed value.
					if (spacing.getMode() == LayoutEnums.SpacingUnit._line_spacing_multiplier) {
						lineSpacingIsMultiplier = true;
					} else {
						lineSpacingIsMultiplier = false;
					}
					lineSpacing = (float) spacing.getValue();
				}
				// The second arguments, 0 and 10, are the same values used as defaults in the
				// no-paragraph branch.
				spaceBefore = view.getSpaceBefore(paragraph, 0.0F);
				spaceAfter = view.getSpaceAfter(paragraph, 10.0F);
				columnCount = view.getColumnCountAtInsertionPoint();
			} else {
				columnCount = 1;
				spaceAfter = 10.0F;
				spaceBefore = 0.0F;
				lineSpacingIsMultiplier = true;
				lineSpacing = 1.15F;
				numbered = false;
				bulleted = false;
			}
			boolean lineSpacingChanged;
			// Spacing counts as changed when either the value or its multiplier flag differs, and
			// the two are then sent together.
			if (lastLineSpacing == lineSpacing && lastLineSpacingIsMultiplier == lineSpacingIsMultiplier) {
				lineSpacingChanged = false;
			} else {
				lineSpacingChanged = true;
			}
			boolean rightToLeft = view.isRightToLeftText();
			// Nothing is posted unless the call is forced or at least one value differs from the
			// last post.
			if (force || lastAlignment != alignment || lastBulleted != bulleted || lastNumbered != numbered || lineSpacingChanged
				|| lastSpaceBefore != spaceBefore || lastSpaceAfter != spaceAfter
				|| lastColumnCount != columnCount || lastRightToLeft != rightToLeft) {
				// Each field is null when the post is unforced and the value is unchanged.
				// Example: if only space after moves from 10 to 12, the event carries spaceAfter
				// 12 and every other field null. The event is marked as not user-initiated and
				// tagged with the source view.
				eventBus.post(new ParagraphFormatEvent(EventAction.CHANGED, !force && lastAlignment == alignment ? null : alignment,
					!force && lastBulleted == bulleted ? null : Boolean.valueOf(bulleted),
					!force && lastNumbered == numbered ? null : Boolean.valueOf(numbered), null,
					null, !force && !lineSpacingChanged ? null : Float.valueOf(lineSpacing),
					!force && !lineSpacingChanged ? null : Boolean.valueOf(lineSpacingIsMultiplier),
					!force && lastSpaceBefore == spaceBefore ? null : Float.valueOf(spaceBefore),
					!force && lastSpaceAfter == spaceAfter ? null : Float.valueOf(spaceAfter),
					!force && lastColumnCount == columnCount ? null : Integer.valueOf(columnCount),
					!force && lastRightToLeft == rightToLeft ? null : Boolean.valueOf(rightToLeft), null)
					.setUserInitiated(false).setSourceView(view));
				// The cached values are updated only when an event was posted.
				lastAlignment = alignment;
				lastBulleted = bulleted;
				lastNumbered = numbered;
				lastLineSpacing = lineSpacing;
				lastLineSpacingIsMultiplier = lineSpacingIsMultiplier;
				lastSpaceBefore = spaceBefore;
				lastSpaceAfter = spaceAfter;
				lastColumnCount = columnCount;
				lastRightToLeft = rightToLeft;
			}
		}
	}

	public static DoubleBoundsAtom paperSizeFor(String paperSize)
	{
		// The values are standard sheet sizes in inches, width first. A4 is used for "A4" and for
		// any name not matched above.
		DoubleBoundsAtom pageSize = new DoubleBoundsAtom(null);
		if (paperSize.equalsIgnoreCase("US Letter")) {
			pageSize.first = 8.5;
			pageSize.second = 11.0;
		} else if (paperSize.equalsIgnoreCase("US Legal")) {
			pageSize.first = 8.5;
			pageSize.second = 14.0;
		} else if (paperSize.equalsIgnoreCase("A5")) {
			pageSize.first = 5.83;
			pageSize.second = 8.27;
		} else {
			pageSize.first = 8.27;
			pageSize.second = 11.69;
		}
		return pageSize;
	}

	public static int paperSizeIndex(String size) {
		// Matches case-insensitively; an unknown name gives 0, which is A4.
		for (int i = 0; i < PAPER_SIZE_NAMES.length; i++) {
			if (PAPER_SIZE_NAMES[i].equalsIgnoreCase(size)) {
				return i;
			}
		}
		return 0;
	}

	public static String paperSizeName(int index) {
		// Out-of-range indexes are logged and mapped to A4.
		if (index < 0 || index >= PAPER_SIZE_NAMES.length) {
			Log.d(TAG, "Invalid paper size index specified: " + index);
			index = 0;
		}
		return PAPER_SIZE_NAMES[index];
	}

	private void showNextSearchResult(int resultIndex)
	{
		TextRangeNode node = (TextRangeNode) searchResults.children.get(resultIndex);
		int nextResultIndex;
		// When the selection already starts at the result shown, the next index wraps around.
		// Example: with 5 results, index 4 goes to (4 + 1) % 5 = 0. Otherwise the search continues
		// from the selection, or from the first result if no result has a non-negative distance.
		if (scrollView.documentModel.getSelectionRange().getStart().distanceTo(node.getTextRange().getStart()) == 0) {
			nextResultIndex = (resultIndex + 1) % searchResults.children.size();
		} else {
			nextResultIndex = indexOfResultNear(searchResults, scrollView.documentModel.getSelectionRange());
			if (nextResultIndex < 0) {
				nextResultIndex = indexOfFirstResult(searchResults);
			}
		}
		selectSearchResult(nextResultIndex);
	}

	private void applyParagraphMarkers(boolean show)
	{
		// After the flag is set, the display is refreshed and the pages redrawn.
		scrollView.setDrawParagraphMarks(show);
		scrollView.refreshDisplay();
		scrollView.redrawPages();
	}

	private void showPreviousSearchResult(int resultIndex)
	{
		TextRangeNode node = (TextRangeNode) searchResults.children.get(resultIndex);
		int previousResultIndex;
		// Mirrors the next-result case in reverse. With 5 results, index 0 goes to (0 - 1 + 5) % 5
		// = 4; otherwise the last result at or before the selection is chosen, or the last result
		// if there is none.
		if (scrollView.documentModel.getSelectionRange().getStart().distanceTo(node.getTextRange().getStart()) == 0) {
			previousResultIndex = (resultIndex - 1 + searchResults.children.size()) % searchResults.children.size();
		} else {
			previousResultIndex = indexOfResultBefore(searchResults, scrollView.documentModel.getSelectionRange());
			if (previousResultIndex < 0) {
				previousResultIndex = indexOfLastResult(searchResults);
			}
		}
		selectSearchResult(previousResultIndex);
	}

	private void sendShapeArrowState(boolean force)
	{
		for (ShapeFrameView note : scrollView.getActivePageView().getActiveFrames()) {
			if (note instanceof ArrowView) {
				DrawingEnums.ArrowType startBorder = ((ArrowView) note).getStartArrow();
				DrawingEnums.ArrowType endBorder = ((ArrowView) note).getEndArrow();
				// When unforced, an arrow whose ends both match the cache posts nothing; changed
				// ends are posted and unchanged ones sent as null. With several arrows, the cache
				// ends up holding the last arrow's ends.
				if (!force && startBorder == lastStartBorder && endBorder == lastEndBorder) {
					continue;
				}
				eventBus.post(new ArrowHeadEvent(EventAction.CHANGED, !force && startBorder == lastStartBorder ? null : startBorder,
					!force && endBorder == lastEndBorder ? null : endBorder));
				lastStartBorder = startBorder;
				lastEndBorder = endBorder;
			}
		}
	}

	private void selectSearchResult(int resultIndex)
	{
		// A missing result list, or an index past the end, reports -1 of 0 and returns the view to
		// the current selection.
		if (searchResults != null && resultIndex < searchResults.children.size()) {
			TextRangeNode node = (TextRangeNode) searchResults.children.get(resultIndex);
			if (node != null) {
				TextCursor start = node.textRange.getStart();
				node.textRange.getEnd();
				// A result that starts in a table row gets a cursor placed in the page; any other
				// result becomes the document selection.
				if (start.getNode() instanceof TableRow2) {
					scrollView.setCursorInPage(start, scrollView.getActivePageView().pageInfo);
				} else {
					scrollView.documentModel.setSelection(node.getTextRange());
				}
				// Both scroll calls run after the selection is set, so they bring the found result
				// into view.
				scrollView.scrollToSelection(node.textRange, true, true);
				scrollView.scrollToSelection(false, true, true, true, 20.0F);
			}
			// The toolbar receives the selected index and the total count.
			eventBus.post(SearchEvent.result(resultIndex, searchResults.children.size()));
		} else {
			eventBus.post(SearchEvent.result(-1, 0));
			// The cursor is synced back to the selection, which is then scrolled into view.
			scrollView.documentModel.syncCursorToSelection();
			scrollView.scrollToSelection(scrollView.documentModel.getSelectionRange(), true, true);
			scrollView.scrollToSelection(true, true, true, 20.0F);
		}
	}

	private void pushShapeProperties(boolean force)
	{
		// Posts one ShapeEvent per text shape among the active frames. When unforced, a shape
		// whose values all match the cache is skipped.
		List<ShapeFrameView> shapes = scrollView.getActivePageView().getActiveFrames();
		if (shapes.size() > 0) {
			for (ShapeFrameView handle : shapes) {
				if (handle instanceof TextShapeView) {
					TextShapeView note = (TextShapeView) handle;
					float opacity = note.getFillOpacity();
					float borderWidth = note.getBorderWidth();
					DrawingEnums.LineStyle borderLineStyle = note.getBorderLineStyle();
					int parentFrameCount = note.getParentFrameCount();
					TextEnums.WrapType wrapType = getWrapType(handle);
					DrawingEnums.TextAnchor anchorType = note.getTextAnchor();
					boolean borderChanged;
					// Border width and line style count as one border change and are sent
					// together.
					if (borderWidth == lastBorderWidth && borderLineStyle == lastBorderLineStyle) {
						borderChanged = false;
					} else {
						borderChanged = true;
					}
					if (!force && opacity == lastOpacity && !borderChanged && parentFrameCount == lastParentFrameCount.intValue()
						&& wrapType == lastWrapType && anchorType == lastAnchorType) {
						continue;
					}
					// Opacity and border fields are null when unforced and unchanged. Parent frame
					// count, wrap code and text anchor are sent each time a shape posts, with the
					// wrap type as its integer code.
					eventBus.post(new ShapeEvent(EventAction.CHANGED,
						!force && opacity == lastOpacity ? null : Float.valueOf(opacity), null,
						!force && !borderChanged ? null : Float.valueOf(borderWidth),
						!force && !borderChanged ? null : borderLineStyle, null, Integer.valueOf(parentFrameCount),
						wrapType == null ? null : Integer.valueOf(wrapType.getCode()), anchorType));
					lastOpacity = opacity;
					lastBorderWidth = borderWidth;
					lastBorderLineStyle = borderLineStyle;
					lastParentFrameCount = parentFrameCount;
					lastWrapType = wrapType;
					lastAnchorType = anchorType;
				}
			}
		}
		// An inline object selection reports a parent frame count of 0 and the inline wrap style
		// value, whether or not any shapes posted above.
		if (scrollView.isSelectionTracked()) {
			eventBus.post(new ShapeEvent(EventAction.CHANGED, null, null, null, null, null,
				Integer.valueOf(0), Integer.valueOf(WrapStyleAdapter.WrapStyle.INLINE.getValue()), null));
		}
	}

	@Override
	public void onDismissMenu()
	{
		// The word count is recounted each time a menu closes.
		refreshWordCount();
	}

	@Override
	public void onClose()
	{
	}

	public void refreshTrackingState()
	{
		// With editing enabled, a tracked document gets markup display unless it wraps to screen
		// width, and an untracked one has markup turned off. With editing disabled, the model's
		// flag is set to false again.
		if (editingEnabled) {
			if (isDocumentTracked()) {
				if (!scrollView.isMarkupVisible()) {}
				if (!scrollView.documentModel.isWrapToScreenWidth()) {
					applyEditingState(true);
				}
			} else {
				applyEditingState(false);
			}
		} else {
			setEditingEnabled(false);
		}
	}

	@Override
	public void onScrolled()
	{
		// The page under the vertical middle of the viewport becomes current. Example: scrollY
		// 2000 and height 1000 look up the page at y 2500. A result of -1 means no page there and
		// leaves the current page unchanged.
		double pageScrollPosition = scrollView.getScrollY() + scrollView.getHeight() / 2;
		int pageIndex = scrollView.getPageIndexAtY(pageScrollPosition);
		if (pageIndex != -1) {
			scrollView.setPage(pageIndex);
		}
		if (ruler != null) {
			// The ruler follows both scroll offsets.
			ruler.setViewportOffset(scrollView.getScrollX(), scrollView.getScrollY());
		}
	}

	public void showTrackChangesDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// The dialog starts from the current state: the spinner shows the code from
		// trackChangesMode, and the checkbox shows the document's tracking flag.
		final View view = LayoutInflater.from(getContext()).inflate(R.layout.o2__track_changes_dialog, null);
		DocumentLayoutManager layoutManager = scrollView.documentModel;
		boolean enabled = scrollView.isEditable();
		builder.setTitle(getResources().getString(R.string.o2__menu_track_changes));
		String[] trackOptions = getResources().getStringArray(R.array.o2__track_changes_selector);
		ArrayList<String> trackOptionsList = new ArrayList<String>(Arrays.asList(trackOptions));
		final Spinner spinner = (Spinner) view.findViewById(R.id.o2__track_changes_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, trackOptionsList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(trackChangesMode(layoutManager));
		CheckBox associatedCheckBox = (CheckBox) view.findViewById(R.id.o2__track_changes);
		associatedCheckBox.setChecked(layoutManager.getDocument().isTrackChangesOn());
		// The checkbox and author field accept input only when the scroll view is editable.
		associatedCheckBox.setClickable(enabled);
		associatedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Checking the box moves the spinner to 3, editing with markup. Unchecking it
					// leaves the spinner alone.
					spinner.setSelection(3);
				}
			}
		});
		String authorName = getAuthorNameForEdit();
		EditText authorText = (EditText) view.findViewById(R.id.o2__author_text);
		authorText.setText(authorName);
		authorText.setEnabled(enabled);
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				try {
					// Values are read again when OK is pressed rather than reused from when the
					// dialog was built.
					DocumentLayoutManager layoutManager = WordprocessorView.this.scrollView.documentModel;
					boolean enabled = WordprocessorView.this.scrollView.isEditable();
					int mode = ((Spinner) view.findViewById(R.id.o2__track_changes_spinner))
						.getSelectedItemPosition();
					// The mode is applied even when the view is not editable; the author and
					// tracking flag are applied only when it is.
					WordprocessorView.this.applyTrackChangesMode(layoutManager, mode);
					if (enabled) {
						String authorName = ((EditText) view.findViewById(R.id.o2__author_text)).getText().toString();
						// applyAuthorName stores the name through the host, and
						// getAuthorNameForEdit reads it back through the same host before it is
						// set on the document.
						WordprocessorView.this.applyAuthorName(authorName);
						CheckBox associatedCheckBox = (CheckBox) view.findViewById(R.id.o2__track_changes);
						layoutManager.getDocument().setTrackChanges(associatedCheckBox.isChecked());
						if (associatedCheckBox.isChecked()) {
							O2Log.analyticsEvent("Action", "Track changes turned on", null, null);
						} else {
							O2Log.analyticsEvent("Action", "Track changes turned off", null, null);
						}
						String newAuthorName = WordprocessorView.this.getAuthorNameForEdit();
						layoutManager.getDocument().setAuthorName(new MutableString(newAuthorName));
					}
					// The layout is marked dirty and the tracking state refreshed. The menu is
					// then invalidated because prepareMenu's track-changes items read the revision
					// state.
					WordprocessorView.this.scrollView.setLayoutDirty(true);
					WordprocessorView.this.refreshTrackingState();
					WordprocessorView.this.scrollView.refreshDisplay();
					((Activity) WordprocessorView.this.getContext()).invalidateOptionsMenu();
					WordprocessorView.this.scrollView.resetMenuState();
				} catch (Exception e) {
					Log.e(TAG, "Failed to update track changes", e);
					O2Log.caughtException(e);
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				WordprocessorView.this.scrollView.resetMenuState();
			}
		});
		builder.create().show();
	}

	@Override
	public void onEndEditing()
	{
		// Once the range is cleared, the toolbar mode depends on whether the model's selection is
		// collapsed.
		scrollView.clearSelectionRange();
		if ((scrollView.getDocumentModel() != null ? scrollView.getDocumentModel().getSelectionRange() : null).isCollapsed()) {
			updateToolbarMode(SelectionEvent.SelectionMode.TEXT_INSERT);
		} else {
			updateToolbarMode(SelectionEvent.SelectionMode.TEXT_SELECTION);
		}
	}

	@Override
	public void onCaretMoved()
	{
		// Any caret move hides the selection toolbar.
		updateToolbarMode(SelectionEvent.SelectionMode.HIDE);
	}

	// adds a tab stop at the first free position, stepping through the page width
	void addNextFreeTabStop()
	{
		// Example: with stops at 0.25 and 0.75, both candidates are taken and 1.25 is used. With
		// no stops, 0.25 is used directly.
		float position = 0.25F;
		Paragraph3 paragraph = ruler.getDocument();
		// Does nothing when the ruler holds no paragraph.
		if (GraphicsUtils.isNotNull(paragraph)) {
			NumericSeries2 tabStops = paragraph.getTabStops();
			float pageWidth = scrollView.getActivePageView().pageInfo.getPageWidth();
			int tabStopCount = tabStops.countActive();
			if (tabStopCount != 0) {
				boolean free = false;
				float start = 0.25F;
				while (!free) {
					boolean found = false;
					for (int i = 0; i < tabStopCount; i++) {
						// Positions are compared with exact float equality.
						if (tabStops.findByIndex(i).getValue() == position) {
							found = true;
							break;
						}
					}
					free = !found;
					if (!free) {
						position += 0.5F;
						// When stepping reaches the page width, the scan restarts 0.2 further
						// along than the last restart, at 0.45, then 0.65.
						if (position >= pageWidth) {
							start += 0.2F;
							position = start;
						}
					}
				}
			}
			// The chosen position takes the same path as a tab stop added on the ruler.
			onTabStopAdded(position);
		}
	}

	@Override
	public void onTransientMenu()
	{
	}

	@Override
	public void schedulePendingUpdate()
	{
		// Requests made while a timer is pending are absorbed into it, so a burst of ruler changes
		// leads to one refresh.
		if (pendingUpdateTimer == null) {
			pendingUpdateTimer = new IdleTimer(100L, 100L) {
				@Override
				public void onFinish() {
					// The refresh and the selection update run when the timer finishes. Clearing
					// the field lets the next request start a new timer.
					WordprocessorView.this.scrollView.refreshDisplay();
					WordprocessorView.this.scrollView.refreshSelectionState();
					WordprocessorView.this.pendingUpdateTimer.cancel();
					WordprocessorView.this.pendingUpdateTimer = null;
				}
			};
			pendingUpdateTimer.start();
		}
	}

	void performUndo()
	{
		DocumentEditor2 model = (DocumentEditor2) document.model;
		if (model != null) {
			// The cursor is released and the selection cleared before undoing. Nothing else
			// happens when the primary stack is empty.
			syncCursorState();
			DualStack undoStack = model.getUndoStack();
			if (undoStack.hasPrimary()) {
				// Change marks and the table frame are cleared before the stack is processed.
				scrollView.getActivePageView().clearChangeMarks();
				scrollView.hideTableFrame();
				// Pending edits are finished, the primary stack is processed into the cookie, and
				// the batch is closed. The cookie then carries the selection and shape to restore.
				undoStack.finishPending((MutableString) null);
				UndoCookie cookie = new UndoCookie();
				undoStack.processPrimary(cookie);
				undoStack.endBatch();
				// The layout is marked dirty and refreshed before the cookie's selection and shape
				// are restored.
				scrollView.setLayoutDirty(true);
				scrollView.refreshDisplay();
				if (cookie.selectionRange != null) {
					setSelectionFromUndoRedoCookieSelectionRange(cookie.selectionRange);
				}
				if (cookie.shapeRef != null) {
					// The shape found for the cookie's model is cast to TextShapeView and selected
					// if it exists.
					TextShapeView shape = (TextShapeView) scrollView.findShape(cookie.shapeRef.getModel());
					if (shape != null) {
						shape.select();
					}
				}
				// Ruler tabs, handles, selection state and undo/redo flags are refreshed last.
				refreshRuler();
				scrollView.updateCursorHandles();
				scrollView.refreshSelectionHandles();
				updateSelectionState();
				scrollView.refreshDisplay();
				updateUndoRedoState();
			}
		}
	}

	void performRedo()
	{
		DocumentEditor2 model = (DocumentEditor2) document.model;
		if (model != null) {
			// Mirrors performUndo using the secondary stack. It clears no change marks, does not
			// update cursor handles, and hides the table frame after processing instead of before.
			syncCursorState();
			DualStack undoStack = model.getUndoStack();
			if (undoStack.hasSecondary()) {
				undoStack.finishPending((MutableString) null);
				UndoCookie cookie = new UndoCookie();
				undoStack.processSecondary(cookie);
				undoStack.endBatch();
				scrollView.hideTableFrame();
				scrollView.setLayoutDirty(true);
				scrollView.refreshDisplay();
				if (cookie.selectionRange != null) {
					setSelectionFromUndoRedoCookieSelectionRange(cookie.selectionRange);
				}
				if (cookie.shapeRef != null) {
					TextShapeView shape = (TextShapeView) scrollView.findShape(cookie.shapeRef.getModel());
					if (shape != null) {
						shape.select();
					}
				}
				refreshRuler();
				scrollView.refreshSelectionHandles();
				updateSelectionState();
				scrollView.refreshDisplay();
				updateUndoRedoState();
			}
		}
	}

	public void refreshRuler()
	{
		if (ruler != null) {
			// Only clears the ruler's tab information.
			ruler.clearTabInfo();
		}
	}

	public void updateUndoRedoState()
	{
		if (document != null) {
			DocumentEditor2 model = (DocumentEditor2) document.model;
			if (model != null) {
				// Compares the stack with the cached flags and posts STATE only when they differ.
				// The cache itself changes when that STATE event comes back through
				// onUndoRedoEvent.
				DualStack undoStack = model.getUndoStack();
				if (undoStack != null) {
					boolean canUndo = undoStack.hasPrimary();
					boolean canRedo = undoStack.hasSecondary();
					if (canUndo != this.canUndo || canRedo != this.canRedo) {
						eventBus.post(new UndoRedoEvent(UndoRedoEvent.UndoAction.STATE, Boolean.valueOf(canUndo),
							Boolean.valueOf(canRedo)));
					}
				}
			}
		}
	}

	void syncCursorState()
	{
		TextCursor cursor = scrollView.getDocumentModel().getCursor();
		TextRange selection = scrollView.getDocumentModel().getSelectionRange();
		// Called at the start of performUndo and performRedo.
		cursor.release();
		selection.clear();
	}

	@Override
	public void onTabStopAdded(double position) {
		// Adds a left tab with no leader to the ruler's writable tab list. It then applies the tab
		// with stopActions 1, which in onRulerTabChanged adds the stop without removing any old
		// value.
		NumericSeries2 tabStops = ruler.getTabInfoForWriting();
		tabStops.addValue(position, TextEnums.TabStopType._tst_left, TextEnums.TabLeaderType._tslt_none);
		SeriesPoint tabStop = tabStops.findByValue(position);
		if (tabStop != null) {
			onRulerTabChanged(ruler, tabStop, 0.0, 1);
		}
		// The display, selection, ruler and undo checkpoint are refreshed afterwards.
		scrollView.refreshDisplay();
		scrollView.refreshSelectionState();
		syncRulerWithSelection();
		checkpointUndo();
	}

	void applyShapeOpacity(float opacity, TextShapeView note) {
		// Every text shape among the active frames gets the opacity on both its view and its
		// floating item's frame model, and the display is refreshed after each frame.
		CoreTextPageView pageView = scrollView.getActivePageView();
		for (ShapeFrameView item : pageView.getActiveFrames()) {
			if (item instanceof TextShapeView) {
				TextShapeView shape = (TextShapeView) item;
				shape.setOpacity(opacity);
				pageView.getFloatingItem(shape.getModel()).frameModel.setOpacity(opacity);
			}
			scrollView.refreshDisplay();
		}
	}

	@Override
	public void onContentScrolled(int left, int top, int oldLeft, int oldTop) {
	}

	@Override
	public void moveCursorToPoint(Point point) {
		// The point's coordinates are passed to the scroll view as floats.
		scrollView.moveCursorTo((float) point.x, (float) point.y);
	}

	@Override
	public void prepareMenu(Menu menu) {
		// Undo and redo are first enabled from the cached flags; the phone checks below may
		// override them.
		super.prepareMenu(menu);
		MenuItem undoItem = menu.findItem(R.id.o2__menu_undo);
		if (undoItem != null) {
			undoItem.setEnabled(canUndo);
		}
		MenuItem redoItem = menu.findItem(R.id.o2__menu_redo);
		if (redoItem != null) {
			redoItem.setEnabled(canRedo);
		}
		if (scrollView != null && scrollView.documentModel != null) {
			boolean isPhone = isPhoneLayout();
			boolean editable = scrollView.documentModel.editable;
			boolean toggle;
			// On phones the menu hosts the New, undo, redo and info items. On tablets, New, undo
			// and redo are hidden.
			if (isPhone && editable) {
				toggle = true;
			} else {
				toggle = false;
			}
			MenuItem item = menu.findItem(R.id.o2__menu_new);
			if (item != null) {
				item.setVisible(toggle);
				if (toggle) {
					// The insert submenu is filled only when the New item is shown.
					updateInsertMenu(menu, toggle);
				}
			}
			item = menu.findItem(R.id.o2__menu_undo);
			if (item != null) {
				if (isPhone) {
					// Undo and redo are enabled only when the stack allows it and the document is
					// editable.
					MenuUtils.setMenuItemEnabled(item, canUndo && editable);
				} else {
					item.setVisible(false);
				}
			}
			item = menu.findItem(R.id.o2__menu_redo);
			if (item != null) {
				if (isPhone) {
					MenuUtils.setMenuItemEnabled(item, canRedo && editable);
				} else {
					item.setVisible(false);
				}
			}
			item = menu.findItem(R.id.o2__menu_info);
			if (item != null) {
				item.setVisible(isPhone && editable);
			}
			DocumentLayoutManager layoutManager = scrollView.documentModel;
			item = menu.findItem(R.id.o2__menu_track_changes);
			if (item != null) {
				// Track changes shows on phones, and on tablets only for documents with tracked
				// changes. Accept all and reject all need a phone and existing revisions.
				item.setVisible(isPhone || layoutManager.hasTrackedChanges());
			}
			item = menu.findItem(R.id.o2__menu_track_changes_accept_all);
			if (item != null) {
				item.setVisible(isPhone && layoutManager.hasRevisions());
			}
			item = menu.findItem(R.id.o2__menu_track_changes_reject_all);
			if (item != null) {
				item.setVisible(isPhone && layoutManager.hasRevisions());
			}
			item = menu.findItem(R.id.o2__menu_page_settings);
			if (item != null) {
				item.setVisible(isPhone);
			}
			item = menu.findItem(R.id.o2__menu_print);
			if (item != null) {
				// Print visibility depends only on the API level.
				item.setVisible(canPrint());
			}
		}
	}

	@Override
	public void inflateMenu(Menu menu, MenuInflater inflater)
	{
		super.inflateMenu(menu, inflater);
		// The base class's items are cleared, so only the word processor menu remains.
		menu.clear();
		inflater.inflate(R.menu.o2__wordprocessor_menu, menu);
	}

	public void updateInsertMenu(Menu menu, boolean editingEnabled)
	{
		// Picture insertion needs an image picker on the device.
		boolean canInsertImage = GraphicsUtils.hasImagePicker(getContext());
		CoreTextPageView pageView = scrollView.getActivePageView();
		ShapeFrameView selectedShape;
		if (pageView != null) {
			selectedShape = pageView.getActiveFrame();
		} else {
			selectedShape = null;
		}
		// A cursor with a nesting level above 0 hides the page, column and section break items.
		boolean isNested = scrollView.documentModel != null && scrollView.documentModel.cursor != null
			&& scrollView.documentModel.cursor.getNestingLevel() > 0;
		boolean noShapeSelected = selectedShape == null;
		// text can also be inserted into a selected text box
		boolean canInsert = (selectedShape instanceof TextShapeView && ((TextShapeView) selectedShape).isTextBox()) || noShapeSelected;
		MenuItem item = menu.findItem(R.id.o2__menu_new_table);
		if (item != null) {
			// Tables need no shape selected. Tab, tab stop and note are also allowed when a text
			// box is selected.
			item.setVisible(editingEnabled && noShapeSelected);
		}
		item = menu.findItem(R.id.o2__menu_insert_tab);
		if (item != null) {
			item.setVisible(editingEnabled && canInsert);
		}
		item = menu.findItem(R.id.o2__menu_new_tab_stop);
		if (item != null) {
			item.setVisible(editingEnabled && canInsert);
		}
		item = menu.findItem(R.id.o2__menu_new_page_break);
		if (item != null) {
			item.setVisible(editingEnabled && noShapeSelected && !isNested);
		}
		item = menu.findItem(R.id.o2__menu_new_column_break);
		if (item != null) {
			item.setVisible(editingEnabled && noShapeSelected && !isNested);
		}
		item = menu.findItem(R.id.o2__menu_new_section_break_continuous);
		if (item != null) {
			item.setVisible(editingEnabled && noShapeSelected && !isNested);
		}
		item = menu.findItem(R.id.o2__menu_new_section_break_next_page);
		if (item != null) {
			item.setVisible(editingEnabled && noShapeSelected && !isNested);
		}
		item = menu.findItem(R.id.o2__menu_new_shape);
		if (item != null) {
			item.setVisible(editingEnabled);
		}
		item = menu.findItem(R.id.o2__menu_new_picture);
		if (item != null) {
			item.setVisible(editingEnabled && canInsertImage);
		}
		item = menu.findItem(R.id.o2__menu_new_note);
		if (item != null) {
			item.setVisible(editingEnabled && canInsert);
		}
	}

	@Override
	public void onEvent(Event<?> event) {
		// Dispatch runs by event class in a fixed order. An event of an unlisted class is only
		// logged.
		Log.d(TAG, "consume event: " + event);
		if (event instanceof FormatEvent) {
			onFormatEvent((FormatEvent) event);
		} else if (event instanceof FontEvent) {
			// the info popover's font page posts its changes and requests as font events
			FontEvent font = (FontEvent) event;
			onFormatEvent(new FormatEvent(font.getAction(), font.faceName, font.size, font.bold, font.italic, font.underline, font.selectionOnly));
		} else if (event instanceof UndoRedoEvent) {
			onUndoRedoEvent((UndoRedoEvent) event);
		} else if (event instanceof ImageEvent) {
			// Image events go through handleDocumentEvent, so the base class sees them first.
			handleDocumentEvent((ImageEvent) event);
		} else if (event instanceof TableEvent) {
			onTableEvent((TableEvent) event);
		} else if (event instanceof InsertEvent) {
			onInsertEvent((InsertEvent) event);
		} else if (event instanceof ParagraphFormatEvent) {
			onParagraphFormatEvent((ParagraphFormatEvent) event);
		} else if (event instanceof IndentEvent) {
			onIndentEvent((IndentEvent) event);
		} else if (event instanceof ClipboardEvent) {
			onClipboardEvent((ClipboardEvent) event);
		} else if (event instanceof ColourEvent) {
			onColourEvent((ColourEvent) event);
		} else if (event instanceof ShapeEvent) {
			onShapeEvent((ShapeEvent) event);
		} else if (event instanceof ElementStyleEvent) {
			onElementStyleEvent((ElementStyleEvent) event);
		} else if (event instanceof ArrowHeadEvent) {
			onArrowHeadEvent((ArrowHeadEvent) event);
		} else if (event instanceof InfoEvent) {
			onInfoEvent((InfoEvent) event);
		} else if (event instanceof SearchEvent) {
			onSearchEvent((SearchEvent) event);
		} else if (event instanceof NoteEvent) {
			onNoteEvent((NoteEvent) event);
		} else if (event instanceof ViewOptionEvent) {
			onViewOptionEvent((ViewOptionEvent) event);
		} else if (event instanceof TrackChangesEvent) {
			onTrackChangesEvent((TrackChangesEvent) event);
		}
	}

	@Override
	public void onScrollStarted(FullScrollView scroller) {
	}

	@Override
	public void onScaleChanged(FullScrollView scroller, float scale) {
		// Keeps the content point at the viewport centre fixed while the scale changes. Example:
		// scrollX 100, centre x 200, scale 1 to 2. The input offset is (100 + 200) / 1 + 200 = 500
		// and the new scroll is (500 - 200) * 2 - 200 = 400. 400 + 200 = 600 is logical 300 at
		// scale 2.
		PointF center = new PointF(scrollView.getWidth() / 2.0F, scrollView.getHeight() / 2);
		float currentScale = scrollView.getPixelsPerLogicalUnit_();
		double inputXOffset = (scrollView.getScrollX() + center.x) / currentScale + center.x;
		double inputYOffset = (scrollView.getScrollY() + center.y) / currentScale + center.y;
		scrollView.setPixelsPerLogicalUnit_(scale);
		scrollView.recalculatePageViews();
		double xOffset = (inputXOffset - center.x) * scale - center.x;
		double yOffset = (inputYOffset - center.y) * scale - center.y;
		scrollView.scrollTo((int) xOffset, (int) yOffset);
		scrollView.invalidate();
		if (ruler != null) {
			// The ruler takes the new scale and its origin is recomputed.
			ruler.setScale_(scale);
			updateRulerOrigin();
		}
		scrollView.endZoom();
	}

	@Override
	public void showNote(ShapeFrameView shape) {
		// Image and text shapes switch the toolbar to their own modes; other frame types leave it
		// unchanged.
		if (shape instanceof ImageShape) {
			updateToolbarMode(SelectionEvent.SelectionMode.IMAGE);
		} else if (shape instanceof TextShapeView) {
			updateToolbarMode(SelectionEvent.SelectionMode.SHAPE);
		}
	}

	protected void updateToolbarMode(SelectionEvent.SelectionMode mode) {
		// The ruler is repositioned, rescaled and given its movers on every mode change.
		eventBus.post(new SelectionEvent(mode));
		if (ruler != null) {
			updateRulerBounds();
			updateRulerOrigin();
			ruler.setScale_(scrollView.getPixelsPerLogicalUnit_());
			ruler.showMovers();
		}
	}

	@Override
	public void attachDataFragment(IDataFragment dataFragment, String tag) {
		super.attachDataFragment(dataFragment, tag);
		// Runs bindViews after the base class attaches the fragment, then records the screen name.
		bindViews();
		if (scrollView != null && scrollView.documentModel != null && scrollView.documentModel.cursor != null) {}
		O2Log.analyticsScreenName("Document editor");
	}

	public void setSearchResults(TextRangeFactory rangeFactory, SearchTask task)
	{
		// Stores the results for NEXT and PREVIOUS. searchTask is cleared only when the reporting
		// task is the current one, so a newer running search stays referenced.
		searchResults = rangeFactory;
		if (task == searchTask) {
			searchTask = null;
		}
		// With results, the selection starts at the first result at or after the selection, or
		// else at the first result. With none, index 0 makes selectSearchResult report -1 of 0.
		int index = 0;
		if (searchResults != null && searchResults.children != null && searchResults.children.size() > 0
			&& scrollView.documentModel != null) {
			index = indexOfResultNear(rangeFactory, scrollView.documentModel.getSelectionRange());
			if (index < 0) {
				index = indexOfFirstResult(rangeFactory);
			}
		}
		selectSearchResult(index);
	}

	void applyWrapTypeToShape(TextEnums.WrapType wrapType, ShapeFrameView shape)
	{
		// A shape without a floating item is left unchanged. Otherwise the wrap type is set on its
		// frame model between two undo checkpoints.
		FramePosition framePosition = scrollView.getActivePageView().getFloatingItem(shape.getModel());
		DrawingProps frameModel;
		if (framePosition != null) {
			frameModel = framePosition.frameModel;
		} else {
			frameModel = null;
		}
		if (frameModel != null) {
			checkpointUndo();
			frameModel.setWrapType(wrapType);
			checkpointUndo();
			scrollView.refreshDisplay();
		}
	}

	@Override
	public void onScrollAnchor(CoreTextScrollView source, View anchor, float scaleFactor)
	{
		// Does nothing without a document. In wrap mode the zoom is refit to the view width;
		// otherwise the anchor view's rectangle, scaled by the factor, becomes the view bounds.
		// Example: an anchor at 10, 20 sized 100 by 50 with factor 2 becomes 20, 40 sized 200 by
		// 100.
		if (GraphicsUtils.isNotNull(scrollView.documentModel.getDocument())) {
			scrollView.setPixelsPerLogicalUnit_(scaleFactor);
			scrollView.layoutPageContainer();
			if (scrollView.documentModel.isWrapToScreenWidth()) {
				float maxZoomScale = (float) scrollView.unscaleFromPixels((double) scrollView.getWidth());
				scrollView.documentModel.setZoomScale(maxZoomScale);
				scrollView.recalculatePageViews();
				scrollView.relayoutPages();
				scrollView.refreshDisplay();
				scrollView.onZoomEnd();
			} else {
				ExtRectF rect = ExtRectF.createRect(anchor.getLeft(), anchor.getTop(),
					anchor.getWidth(), anchor.getHeight());
				scrollView.setViewBounds(ExtRectF.createRect(rect.left * scaleFactor, rect.top * scaleFactor,
					rect.width() * scaleFactor, rect.height() * scaleFactor));
				scrollView.recalculatePageViews();
				scrollView.onZoomEnd();
				updateRulerOrigin();
				ruler.setScale_(scaleFactor);
			}
		}
		layoutPending = false;
	}

	@Override
	public void onRulerChanged(DocumentRuler ruler) {
		// A fresh paragraph style receives only the ruler paragraph's margin and is applied over
		// the selection. The refresh is deferred through schedulePendingUpdate.
		Paragraph3 paragraph = scrollView.documentModel.getDocument().createParagraphStyle();
		Paragraph3 rulerParagraph = ruler.getDocument();
		MutableDouble indent = new MutableDouble();
		rulerParagraph.fetchMargin(indent);
		paragraph.setMargin(indent.get());
		scrollView.documentModel.getDocument().applyRangeStyle(scrollView.documentModel.getSelectionRange(), paragraph);
		schedulePendingUpdate();
	}

	@Override
	public void onRulerTabChanged(DocumentRuler ruler, SeriesPoint seriesPoint, double oldValue, int stopActions) {
		// Paragraphs are visited from the one holding the selection start to the one holding the
		// end, and each gets its own fresh style.
		TextCursor startCursor = scrollView.documentModel.getSelectionRange().getStart();
		TextCursor endCursor = scrollView.documentModel.getSelectionRange().getEnd();
		DataCell startCell = startCursor.getParagraph();
		DataCell endCell = endCursor.getParagraph();
		// apply the tab change to every paragraph in the selection
		while (true) {
			Paragraph3 paragraph = scrollView.documentModel.getDocument().createParagraphStyle();
			NumericSeries2 tabStops = paragraph.getTabStops();
			MutableDouble listTab = new MutableDouble(0.0);
			// The paragraph's list tab position is removed from the new tab list.
			startCell.getParaProps().getListTab(listTab, false, new BoolHolder(false));
			tabStops.removeValue(listTab.get());
			// stopActions is a bit set: 0x10 removes the stop at oldValue, and 1 adds the ruler's
			// stop. Example: 0x11 moves a stop, 1 alone adds one, and 0x10 alone removes one.
			if ((stopActions & 0x10) != 0) {
				tabStops.removeValue(oldValue);
			}
			if ((stopActions & 1) != 0) {
				tabStops.addValue(seriesPoint.getValue(), seriesPoint.getHorizontalAlign(), seriesPoint.getLabelPosition());
			}
			scrollView.documentModel.getDocument().applyStyleToRange(startCell.getCursor(), startCell.getCursor(), paragraph);
			// The loop ends on the paragraph holding the selection end, after that paragraph has
			// been styled.
			if (startCell == endCell) {
				schedulePendingUpdate();
				return;
			}
			startCell = startCell.getNextParagraph();
		}
	}

	@Override
	public void onInsertNote(final DocumentLayoutManager layoutManager) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		final View view = LayoutInflater.from(getContext()).inflate(R.layout.o2__enter_note_dialog, null);
		builder.setTitle(getResources().getString(R.string.o2__insert_note));
		String[] noteTypes = getResources().getStringArray(R.array.o2__note_types);
		ArrayList<String> noteTypesList = new ArrayList<String>(Arrays.asList(noteTypes));
		Spinner spinner = (Spinner) view.findViewById(R.id.o2__note_type_chooser);
		// Without a range, the note falls back to the range around the cursor, tried first with
		// false and then with true.
		TextRange selection = layoutManager.getSelectionRange();
		TextCursor cursor = layoutManager.getCursor();
		if (selection == null || selection.isCollapsed()) {
			selection = cursor.getSurroundingRange(false, false);
		}
		if (selection == null || selection.isCollapsed()) {
			selection = cursor.getSurroundingRange(true, false);
		}
		if (selection != null && !selection.isCollapsed()) {
			// When the selection end differs from the cursor, footnotes and endnotes are anchored
			// at the selection end.
			if (layoutManager.getSelectionRange().getEnd().getIndex() != cursor.getIndex()) {
				cursor = layoutManager.getSelectionRange().getEnd();
			}
		} else {
			// comments need a range to attach to
			noteTypesList.remove(2);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, noteTypesList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		builder.setView(view);
		// Final copies for use in the click handler.
		final TextCursor noteCursor = cursor;
		final TextRange noteRange = selection;
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				try {
					EditText text = (EditText) view.findViewById(R.id.o2__note_text);
					int noteType = ((Spinner) view.findViewById(R.id.o2__note_type_chooser))
						.getSelectedItemPosition();
					DocumentEditor2 model = WordprocessorView.this.scrollView.documentModel.getDocument();
					MutableString noteText = new MutableString(text.getText().toString());
					// Positions 0, 1 and 2 are footnote, endnote and comment, matching the note
					// type array. Position 2 exists only when a range is available.
					switch (noteType) {
						case 0:
							{
								model.addFootnote(noteCursor, noteText);
								layoutManager.refreshNotes();
								break;
							}
						case 1:
							{
								model.addEndnote(noteCursor, noteText);
								layoutManager.refreshNotes();
								break;
							}
						case 2:
							{
								model.addComment(noteRange, noteText);
								// Adding a comment sets editing enabled; footnotes and endnotes
								// refresh the notes instead.
								WordprocessorView.this.setEditingEnabled(true);
								break;
							}
						default:
							break;
					}
					// Afterwards the selection is scrolled into view, the direction set forward
					// and the tracking state refreshed.
					WordprocessorView.this.scrollView.ensureRangeVisible(layoutManager.getSelectionRange(), false);
					layoutManager.setForward(true);
					WordprocessorView.this.scrollView.refreshSelectionHandles();
					WordprocessorView.this.refreshTrackingState();
					WordprocessorView.this.scrollView.refreshDisplay();
					WordprocessorView.this.scrollView.resetMenuState();
				} catch (Exception e) {
					Log.e(TAG, "Failed to add a note", e);
					O2Log.caughtException(e);
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				WordprocessorView.this.scrollView.resetMenuState();
			}
		});
		builder.show();
	}

	@Override
	public void insertBreak(InsertBreakType breakType) {
		// Every break type sits between two undo checkpoints. Only page, column and section breaks
		// lead to updateAfterEdit.
		TextCursor cursor = scrollView.getDocumentModel().getCursor();
		boolean refreshLayout = false;
		checkpointUndo();
		switch (breakType) {
			case _bt_tab:
				scrollView.insertText("\t");
				break;
			case _bt_tab_stop:
				addNextFreeTabStop();
				break;
			case _bt_page_break:
				// A page break is inserted in the engine and followed by a carriage return.
				scrollView.getDocumentModel().getDocument().insertPageBreak(cursor);
				scrollView.insertText("\r");
				refreshLayout = true;
				break;
			case _bt_column_break:
				scrollView.getDocumentModel().getDocument().insertColumnBreak(cursor);
				// if the break is at the end of the paragraph, insert a carriage return
				if (cursor.isAtNodeEnd()) {
					scrollView.insertText("\r");
				}
				refreshLayout = true;
				break;
			case _bt_section_break_continuous:
			case _bt_section_break_next_page:
				{
					DocumentEditor2 sectionEngine = scrollView.getDocumentModel().getDocument();
					TextEnums.BreakType sectionBreakType;
					if (breakType == InsertBreakType._bt_section_break_continuous) {
						sectionBreakType = TextEnums.BreakType._sbt_continuous;
					} else {
						sectionBreakType = TextEnums.BreakType._sbt_new_page;
					}
					try {
						sectionEngine.insertBreak(cursor, sectionBreakType);
						// The break type is also stored on the cursor's container. Engine failures
						// are logged, and the remaining steps still run.
						cursor.getContainer().setBreakType(sectionBreakType);
					} catch (Exception e) {
						Log.e(TAG, "Engine exception inserting section break", e);
						O2Log.caughtException(e);
					}
					// At a node end, a next-page break inserts a carriage return and then deletes
					// it.
					if (breakType == InsertBreakType._bt_section_break_next_page && cursor.isAtNodeEnd()) {
						scrollView.insertText("\r");
						scrollView.deleteBackward();
					}
					if (breakType == InsertBreakType._bt_section_break_continuous) {
						// A continuous break collapses the selection to the cursor.
						scrollView.getDocumentModel().collapseSelectionToCursor();
					}
					refreshLayout = true;
					break;
				}
			default:
				break;
		}
		checkpointUndo();
		if (refreshLayout) {
			scrollView.updateAfterEdit();
		}
	}

	@Override
	public void onFlagChanged(Boolean flag) {
		// A toggled flag resends the main view's formatting state, unforced.
		sendFormattingState(false);
	}

	public void showSearchOptions(final String query)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		View view = LayoutInflater.from(getContext()).inflate(R.layout.o2__search_options, null);
		RadioGroup caseGroup = (RadioGroup) view.findViewById(R.id.o2__case_sensitivity);
		// Case sensitivity defaults to true. The setting is saved as soon as a radio button
		// changes, not when OK is pressed.
		caseGroup.check(O2Settings.getSearchOptionsStringcase(getContext(), true) ? R.id.o2__case_sensitive
			: R.id.o2__case_insensitive);
		caseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				O2Settings.setSearchOptionsStringcase(WordprocessorView.this.getContext(),
					checkedId == R.id.o2__case_sensitive);
			}
		});
		RadioGroup typeGroup = (RadioGroup) view.findViewById(R.id.o2__search_type);
		// The stored search type is a child index in the radio group, defaulting to 1. A change
		// stores the index of the checked button.
		RadioButton selectedType = (RadioButton) typeGroup.getChildAt(O2Settings.getSearchOptionsType(getContext(), 1));
		if (selectedType != null) {
			typeGroup.check(selectedType.getId());
		}
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton button = (RadioButton) group.findViewById(checkedId);
				if (button != null) {
					int indexOfChild = group.indexOfChild(button);
					O2Settings.setSearchOptionsType(WordprocessorView.this.getContext(), indexOfChild);
				}
			}
		});
		((RadioGroup) view.findViewById(R.id.o2__search_location)).setVisibility(View.GONE);
		builder.setPositiveButton(getResources().getString(R.string.o2__okButton),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK posts a new SEARCH with the same text, so the saved options take effect.
					WordprocessorView.this.eventBus.post(SearchEvent.search(query));
				}
			});
		builder.setTitle(getContext().getText(R.string.o2__search_options));
		builder.setView(view);
		AlertDialog dialog = builder.create();
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		TypedValue value = new TypedValue();
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// place the dialog below the action bar
		if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			attributes.y = TypedValue.complexToDimensionPixelSize(value.data, displayMetrics);
		}
		attributes.flags |= 2;
		attributes.gravity = 51;
		attributes.x = 100;
		dialog.getWindow().setAttributes(attributes);
		dialog.show();
	}

	public void sendFormattingState(boolean force)
	{
		// Sends the font, colour and paragraph state of the main scroll view; force applies to the
		// font and paragraph parts only.
		sendTextStyleState(force, scrollView);
		syncColoursForView(null, scrollView);
		sendParagraphState(force, scrollView);
	}

	@Override
	public void onSelectionModeChanged(boolean enabled, int mode) {
		if (scrollView != null) {
			scrollView.setSelectionMode(enabled, mode);
		}
	}

	void applyShapeWrap(boolean makeFloating, ShapeFrameView shape, TextEnums.WrapType wrapType)
	{
		CoreTextPageView pageView = scrollView.getActivePageView();
		checkpointUndo();
		// Converting to inline needs a frame; converting to floating needs none and uses the
		// tracked selection instead.
		if (!makeFloating && isFrameSet(shape)) {
			// The floating item's frame model becomes an inline object, which the scroll view
			// takes and selects again.
			AnchoredObject inlineObject = pageView.getFloatingItem(shape.getModel()).frameModel.toInlineObject();
			scrollView.refreshDisplay();
			scrollView.setInlineObject(inlineObject);
			SectionMarker unit = scrollView.getSelectedTrack();
			scrollView.selectTrack(unit);
		} else if (makeFloating && !isFrameSet(shape)) {
			// The tracked node is converted at 0, 0, given the wrap type, and its frame is
			// activated on the page.
			NumberedField floatingObject = scrollView.getSelectedTrack().node.convertToFloating(0.0F, 0.0F);
			if (floatingObject != null) {
				floatingObject.getDrawing().setWrapType(wrapType);
				scrollView.setInlineObject((AnchoredObject) null);
				scrollView.refreshDisplay();
				pageView.activateFrameFor(floatingObject);
			}
		}
		checkpointUndo();
	}

	public void sendTextStyleState(boolean force, CoreTextScrollView view)
	{
		if (view != null && view.documentModel != null) {
			// Font name and size come from the current character style, or an empty name and 0
			// without one.
			CharacterProps characterStyle = view.getCurrentCharacterStyle();
			String fontName;
			int fontSize;
			if (characterStyle != null) {
				MutableString name = characterStyle.getFontName();
				fontName = name == null ? "" : name.toString();
				fontSize = (int) characterStyle.getFontSize();
			} else {
				fontName = "";
				fontSize = 0;
			}
			boolean bold;
			// Only a _true tri-state counts as on; any other state is sent as false.
			if (view.getBoldState() == DrawingEnums.TriState._true) {
				bold = true;
			} else {
				bold = false;
			}
			boolean italic;
			if (view.getItalicState() == DrawingEnums.TriState._true) {
				italic = true;
			} else {
				italic = false;
			}
			boolean underline;
			if (view.getUnderlineState() == DrawingEnums.TriState._true) {
				underline = true;
			} else {
				underline = false;
			}
			// Posts the way sendParagraphState does: unforced fields equal to the last post are
			// null. Example: lastFontName starts null, so the first unforced post carries the font
			// name.
			if (force || !fontName.equals(lastFontName) || lastFontSize != fontSize || lastBold != bold
				|| lastItalic != italic || lastUnderline != underline) {
				eventBus.post(new FontEvent(EventAction.CHANGED, !force && fontName.equals(lastFontName) ? null : fontName,
					!force && lastFontSize == fontSize ? null : Integer.valueOf(fontSize),
					!force && lastBold == bold ? null : Boolean.valueOf(bold),
					!force && lastItalic == italic ? null : Boolean.valueOf(italic),
					!force && lastUnderline == underline ? null : Boolean.valueOf(underline), null));
				lastFontName = fontName;
				lastFontSize = fontSize;
				lastBold = bold;
				lastItalic = italic;
				lastUnderline = underline;
			}
		}
	}

	@Override
	public void applyWrapSetting(boolean wrapToScreen, boolean animate)
	{
		// Through the host this sets wrapToScreenWidth. The ruler is then hidden in wrap mode or
		// when turned off.
		scrollView.documentHost.setDocumentWrapToScreenWidth(wrapToScreen);
		if (ruler != null) {
			ruler.setVisibility(showRuler && !wrapToScreen ? View.VISIBLE : View.GONE);
		}
		if (wrapToScreen) {
			// Wrapping zooms to the maximum scale and fits the width; unwrapping resets the zoom.
			float maxZoomScale = scrollView.maxZoomScale;
			scrollView.zoomScale = maxZoomScale;
			scrollView.setPixelsPerLogicalUnit_(maxZoomScale);
			scrollView.fitToWidth();
		} else {
			scrollView.resetZoom();
		}
		// Markup display is turned off in wrap mode.
		applyEditingState(!wrapToScreen);
		scrollView.relayoutPages();
		scrollView.refreshDisplay();
		scrollView.setPageShadow(!wrapToScreen);
		updateRulerBounds();
		int scrollY = scrollView.getScrollY();
		// The page at the top of the viewport becomes current.
		int pageIndex = scrollView.getPageIndexAtY((double) scrollY);
		if (pageIndex != -1) {
			scrollView.setPage(pageIndex);
		}
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		boolean handled = true;
		// Most items post an event that onEvent handles. Items that open a dialog, picker or
		// popover first mark the menu as shown.
		hideContextMenu();
		int itemId = item.getItemId();
		if (itemId == R.id.o2__menu_undo) {
			eventBus.post(new UndoRedoEvent(UndoRedoEvent.UndoAction.UNDO));
		} else if (itemId == R.id.o2__menu_redo) {
			eventBus.post(new UndoRedoEvent(UndoRedoEvent.UndoAction.REDO));
		} else if (itemId == R.id.o2__menu_new_picture) {
			scrollView.setMenuShown(true);
			eventBus.post(new ImageEvent(ImageEvent.ImageAction.SELECT_IMAGE));
		} else if (itemId == R.id.o2__menu_new_table) {
			eventBus.post(new TableEvent(EventAction.CREATE));
		} else if (itemId == R.id.o2__menu_insert_tab) {
			eventBus.post(new InsertEvent(InsertEvent.Action.TAB));
		} else if (itemId == R.id.o2__menu_new_tab_stop) {
			eventBus.post(new InsertEvent(InsertEvent.Action.TAB_STOP));
		} else if (itemId == R.id.o2__menu_new_page_break) {
			eventBus.post(new InsertEvent(InsertEvent.Action.PAGE));
		} else if (itemId == R.id.o2__menu_new_column_break) {
			eventBus.post(new InsertEvent(InsertEvent.Action.COLUMN));
		} else if (itemId == R.id.o2__menu_new_section_break_continuous) {
			eventBus.post(new InsertEvent(InsertEvent.Action.SECTION_CONTINUOUS));
		} else if (itemId == R.id.o2__menu_new_section_break_next_page) {
			eventBus.post(new InsertEvent(InsertEvent.Action.SECTION_NEXT_PAGE));
		} else if (itemId == R.id.o2__menu_new_shape) {
			scrollView.setMenuShown(true);
			eventBus.post(new ShapeEvent(EventAction.CREATE));
		} else if (itemId == R.id.o2__menu_info) {
			scrollView.setMenuShown(true);
			eventBus.post(InfoEvent.DEFAULT);
		} else if (itemId == R.id.o2__menu_new_note) {
			scrollView.setMenuShown(true);
			eventBus.post(new NoteEvent(NoteEvent.Action.NEWNOTE));
		} else if (itemId == R.id.o2__menu_goto) {
			scrollView.setMenuShown(true);
			showGoToPageDialog();
		} else if (itemId == R.id.o2__menu_view) {
			scrollView.setMenuShown(true);
			showViewOptionsDialog();
		} else if (itemId == R.id.o2__menu_track_changes) {
			scrollView.setMenuShown(true);
			eventBus.post(new TrackChangesEvent(TrackChangesEvent.Action.TRACKCHANGES));
		} else if (itemId == R.id.o2__menu_track_changes_accept_all) {
			eventBus.post(new TrackChangesEvent(TrackChangesEvent.Action.ACCEPT_ALL));
		} else if (itemId == R.id.o2__menu_track_changes_reject_all) {
			eventBus.post(new TrackChangesEvent(TrackChangesEvent.Action.REJECT_ALL));
		} else if (itemId == R.id.o2__menu_page_settings) {
			scrollView.setMenuShown(true);
			showPageSettingsDialog();
		} else if (itemId == R.id.o2__menu_new) {
			// Selecting New fills its submenu using the model's editable flag.
			boolean editable = scrollView.documentModel.editable;
			updateInsertMenu(item.getSubMenu(), editable);
		} else if (itemId == R.id.o2__menu_print && canPrint()) {
			printDocument();
		} else {
			// Unmatched items, and print below API 19, go to the base class.
			handled = super.onMenuItemSelected(item);
		}
		return handled;
	}

	@Override
	protected boolean handleDocumentEvent(ImageEvent docEvent)
	{
		// The base class gets the event first. Loaded image data is inserted on the active page
		// only when the base class declines it.
		if (!super.handleDocumentEvent(docEvent) && docEvent.getAction() == ImageEvent.ImageAction.DATA_LOADED) {
			CoreTextPageView pageView = scrollView.getActivePageView();
			checkpointUndo();
			pageView.insertImage(docEvent.imageData);
			checkpointUndo();
			updateSelectionState();
			updateUndoRedoState();
			O2Log.analyticsEvent("Action", "Image added to document", null, null);
		}
		// The result is false in every case.
		return false;
	}

	@Override
	public boolean canHandle(HyperlinkBase link)
	{
		boolean canHandle = true;
		// A null link cannot be handled. Top links can, bookmarks only if the bookmark is found,
		// and others as the base class decides.
		if (link != null) {
			DocumentEditor2 model = scrollView.documentModel.getDocument();
			switch (link.getLinkType()) {
				case _hyperlink_top:
					break;
				case _hyperlink_bookmark:
					canHandle = model.findBookmark(link.getHandle()) != null;
					break;
				default:
					canHandle = super.canHandle(link);
					break;
			}
		} else {
			canHandle = false;
		}
		return canHandle;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		super.onOrientationChanged(orientation);
		// The scale, visible area, input selection and ruler are recomputed for the new display
		// size.
		updateRulerLayout();
		scrollView.refreshAllPages();
		scrollView.visibleArea = getAppRect();
		scrollView.updateInputMethodSelection();
		updateRulerBounds();
		if (ruler != null) {
			ruler.setScale_(scrollView.getPixelsPerLogicalUnit_());
		}
		scrollView.refreshSelectionState();
		scrollView.refreshAfterLayout();
	}

	@Override
	public void onScaleEnded(FullScrollView scroller, float scale) {
		// Applies the final scale, then refits if wrapping to screen width.
		onScaleChanged(scroller, scale);
		wrapToScreenWidthIfNeeded();
	}

	@Override
	public void handleEvent(HyperlinkBase link)
	{
		DocumentEditor2 model = scrollView.documentModel.getDocument();
		// Top links move the cursor to the document start. Bookmarks move it forward to the
		// bookmark when it is found, and other links go to the base class.
		switch (link.getLinkType()) {
			case _hyperlink_top:
				scrollView.setCursorAndScrollToPosition(model.getStartCursor());
				break;
			case _hyperlink_bookmark:
				{
					TextCursor bookmark = model.findBookmark(link.getHandle());
					if (bookmark != null) {
						scrollView.documentModel.setForward(true);
						scrollView.setCursorAndScrollToPosition(bookmark);
					}
					break;
				}
			default:
				super.handleEvent(link);
				break;
		}
	}

	void applyZoomLimits(CoreTextScrollView view)
	{
		// Example: baseScale 2.0 allows 1.5 to 4.0 on a phone and 1.5 to 6.0 on a tablet.
		view.maxZoomScale = (GraphicsUtils.isTablet() ? 3.0F : 2.0F) * baseScale;
		view.minZoomScale = 0.75F * baseScale;
	}

	@Override
	public void onRulerDragStart(DocumentRuler rulerControl) {
		// Sets the selection's left indent from the ruler paragraph's effective indentation, or 0
		// without one, and defers the refresh.
		Paragraph3 paragraph = scrollView.documentModel.getDocument().createParagraphStyle();
		ParagraphSpacing indentation = rulerControl.getDocument().getEffectiveIndentation();
		double spacing = indentation != null ? indentation.resolveSpaceBeforePoints() : 0.0;
		paragraph.ensureIndentation().setLeftIndent(spacing);
		scrollView.documentModel.getDocument().applyRangeStyle(scrollView.documentModel.getSelectionRange(), paragraph);
		schedulePendingUpdate();
	}

	void applyAuthorName(String authorName)
	{
		// Once bound, the host is this view, so setTrackChangesAuthorName caches the name and
		// saves it in settings.
		scrollView.documentHost.setTrackChangesAuthorName(authorName);
	}

	void applyEditingState(boolean enabled)
	{
		// Turning markup on needs editingEnabled and a tracked document. Markup then shows with
		// fitted zoom limits, and the zoom is reset once until markup is turned off again.
		if (enabled && editingEnabled) {
			if (isDocumentTracked()) {
				scrollView.setMarkupVisible(enabled);
				applyFittedZoomLimits(scrollView);
				scrollView.applyMinimumZoom();
				if (!zoomAdjusted) {
					scrollView.resetZoom();
					zoomAdjusted = true;
				}
				scrollView.refreshSelectionHandles();
			}
		} else if (!enabled && scrollView.isMarkupVisible()) {
			scrollView.setMarkupVisible(enabled);
			if (zoomAdjusted) {
				applyZoomLimits(scrollView);
				scrollView.restoreZoom();
			}
			zoomAdjusted = false;
			scrollView.refreshSelectionHandles();
		}
		// The tracking view is applied whenever enabled and editingEnabled are both true, whether
		// or not the document is tracked.
		if (enabled && editingEnabled) {
			scrollView.applyTrackingView();
		}
	}

	boolean isFrameSet(ShapeFrameView shape)
	{
		// A shape counts as having a frame when it is not null.
		return GraphicsUtils.isNotNull((Object) shape);
	}

	public TextEnums.WrapType getWrapType(ShapeFrameView shape) {
		FramePosition framePosition = scrollView.getActivePageView().getFloatingItem(shape.getModel());
		DrawingProps frameModel;
		if (framePosition != null) {
			frameModel = framePosition.frameModel;
		} else {
			frameModel = null;
		}
		// Shapes without a floating item report _wt_none.
		return frameModel != null ? frameModel.getWrapType() : TextEnums.WrapType._wt_none;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each event class is subscribed with the actions onEvent handles. The scroll view also
		// subscribes to TEXT_SELECTION events, and onStop removes both subscriptions.
		eventBus.subscribe(this, FormatEvent.class, EventAction.CHANGE);
		eventBus.subscribe(this, FormatEvent.class, EventAction.REQUEST);
		eventBus.subscribe(this, FontEvent.class, new Enum[]{EventAction.CHANGE, EventAction.REQUEST});
		eventBus.subscribe(this, UndoRedoEvent.class, UndoRedoEvent.UndoAction.UNDO);
		eventBus.subscribe(this, UndoRedoEvent.class, UndoRedoEvent.UndoAction.REDO);
		// UndoRedo REQUEST and SearchEvent SEARCH are registered with Deliverer.DEFAULT, unlike
		// the other subscriptions.
		eventBus.subscribe(this, UndoRedoEvent.class, UndoRedoEvent.UndoAction.REQUEST, Deliverer.DEFAULT);
		eventBus.subscribe(this, UndoRedoEvent.class, UndoRedoEvent.UndoAction.STATE);
		eventBus.subscribe(this, ImageEvent.class, ImageEvent.ImageAction.SELECTED_IMAGE);
		eventBus.subscribe(this, ImageEvent.class, ImageEvent.ImageAction.DATA_LOADED);
		eventBus.subscribe(this, TableEvent.class,
			new Enum[]{EventAction.CREATE, EventAction.CHANGED, EventAction.REQUEST});
		eventBus.subscribe(this, InsertEvent.class,
			new Enum[]{InsertEvent.Action.TAB, InsertEvent.Action.TAB_STOP,
			InsertEvent.Action.COLUMN, InsertEvent.Action.PAGE,
			InsertEvent.Action.SECTION_CONTINUOUS, InsertEvent.Action.SECTION_NEXT_PAGE});
		eventBus.subscribe(this, ParagraphFormatEvent.class, EventAction.CHANGE);
		eventBus.subscribe(this, ParagraphFormatEvent.class, EventAction.REQUEST);
		eventBus.subscribe(this, IndentEvent.class,
			new Enum[]{IndentEvent.Action.INCREMENT, IndentEvent.Action.DECREMENT});
		eventBus.subscribe(this, ClipboardEvent.class,
			new Enum[]{ClipboardEvent.Action.COPY, ClipboardEvent.Action.CUT, ClipboardEvent.Action.PASTE});
		eventBus.subscribe(this, ColourEvent.class,
			new Enum[]{EventAction.REQUEST, EventAction.CHANGE});
		eventBus.subscribe(this, ShapeEvent.class,
			new Enum[]{EventAction.CREATE, EventAction.CREATED,
			EventAction.REQUEST, EventAction.CHANGE, EventAction.DISMISS});
		eventBus.subscribe(this, ElementStyleEvent.class, EventAction.CHANGE);
		eventBus.subscribe(this, ArrowHeadEvent.class, EventAction.REQUEST);
		eventBus.subscribe(this, ArrowHeadEvent.class, EventAction.CHANGE);
		eventBus.subscribe(this, InfoEvent.class,
			new Enum[]{InfoEvent.Action.SHOW, InfoEvent.Action.DISMISS, InfoEvent.Action.REFRESH});
		eventBus.subscribe(this, SearchEvent.class, SearchEvent.SearchAction.SEARCH, Deliverer.DEFAULT);
		eventBus.subscribe(this, SearchEvent.class,
			new Enum[]{SearchEvent.SearchAction.NEXT, SearchEvent.SearchAction.PREVIOUS,
			SearchEvent.SearchAction.DISMISS, SearchEvent.SearchAction.OPTIONS});
		eventBus.subscribe(this, NoteEvent.class, NoteEvent.Action.NEWNOTE);
		eventBus.subscribe(this, ViewOptionEvent.class,
			new Enum[]{ViewOptionEvent.Option.WRAP_TO_SCREEN, ViewOptionEvent.Option.RULER,
			ViewOptionEvent.Option.PARAGRAPH_MARKERS, ViewOptionEvent.Option.WORD_COUNT});
		eventBus.subscribe(this, TrackChangesEvent.class,
			new Enum[]{TrackChangesEvent.Action.TRACKCHANGES, TrackChangesEvent.Action.ACCEPT_ALL,
			TrackChangesEvent.Action.REJECT_ALL});
		eventBus.subscribe(scrollView, SelectionEvent.class, SelectionEvent.SelectionMode.TEXT_SELECTION);
	}

	/**
	 * phones have no toolbar for undo, redo and insert, so the menu shows them there
	 */
	private boolean isPhoneLayout()
	{
		return !GraphicsUtils.isTablet();
	}

	public void updateWordCount(int wordCount)
	{
		// Text is written only while the view is visible, so a hidden count is not updated.
		if (wordCountView != null && wordCountView.getVisibility() == View.VISIBLE) {
			wordCountView.setText(getResources().getString(R.string.o2__word_count, Integer.valueOf(wordCount)));
		}
	}

	void applyFittedZoomLimits(CoreTextScrollView view)
	{
		view.maxZoomScale = (GraphicsUtils.isTablet() ? 3.0F : 2.0F) * baseScale;
		// The minimum zoom is the fitting scale times baseScale, instead of the fixed 0.75 used by
		// applyZoomLimits.
		view.minZoomScale = view.getFitScale() * baseScale;
	}

	@Override
	public void onRulerDragEnd(DocumentRuler rulerControl) {
		// The right indent comes from EngineUtil.getObjectHeight of the ruler paragraph and is
		// applied over the selection.
		Paragraph3 paragraph = scrollView.documentModel.getDocument().createParagraphStyle();
		float rightIndent = (float) EngineUtil.getObjectHeight(rulerControl.getDocument());
		paragraph.ensureIndentation().setRightIndent(rightIndent);
		scrollView.documentModel.getDocument().applyRangeStyle(scrollView.documentModel.getSelectionRange(), paragraph);
		schedulePendingUpdate();
	}

	void setEditingEnabled(boolean editingEnabled)
	{
		// This flag and the model's flag are set together.
		this.editingEnabled = editingEnabled;
		scrollView.getDocumentModel().setEditingEnabled(editingEnabled);
	}

	public void onPageSelected(int position) {
	}

	public void acceptOrRejectAll(boolean accept)
	{
		// Accepts or rejects every tracked change in the document. It then relays out, refreshes
		// tracking and change marks, and invalidates the menu.
		DocumentEditor2 model = scrollView.documentModel.getDocument();
		if (model != null) {
			if (accept) {
				model.acceptAllChanges();
			} else {
				model.rejectAllChanges();
			}
			scrollView.setLayoutDirty(true);
			refreshTrackingState();
			scrollView.refreshChanges();
			scrollView.refreshDisplay();
			((Activity) getContext()).invalidateOptionsMenu();
		}
	}

	public void setMenuShown(boolean shown)
	{
		if (scrollView != null) {
			scrollView.setMenuShown(shown);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removes onStart's subscriptions, then stops the cursor blink and pending updates and
		// releases the pages.
		eventBus.unsubscribe(this);
		eventBus.unsubscribe(scrollView);
		scrollView.stopCursorBlink();
		scrollView.cancelPendingUpdates();
		scrollView.releasePages();
	}

	protected ExtRectF getAppRect() {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		double height = metrics.heightPixels;
		double width = metrics.widthPixels;
		return new ExtRectF(0.0F, 0.0F, (float) width, (float) height);
	}

	@Override
	public int getContentOffsetX() {
		return scrollView.getScrollX();
	}

	@Override
	public int getContentOffsetY() {
		return scrollView.getScrollY();
	}

	public String getDefaultPaperSize() {
		return localePaperSize(getContext());
	}

	@Override
	public Context getDocumentContext() {
		return getContext();
	}

	@Override
	public DocumentLayoutPolicy getDocumentLayoutPolicy() {
		DocumentLayoutPolicy policy = DocumentLayoutPolicy.STANDARD;
		O2FileType fileType = getFileType();
		// DOC and RTF files use the word-compatible layout policy; every other type uses the
		// standard one.
		return fileType == O2FileType.DOC || fileType == O2FileType.RTF ? DocumentLayoutPolicy.WORD_COMPATIBLE : policy;
	}

	@Override
	public int getDocumentScrollY() {
		return scrollView.getScrollY();
	}

	@Override
	public boolean getDocumentSpellCheckEnabled() {
		// Returns false, which bindViews passes on to the model.
		return false;
	}

	@Override
	public boolean getDocumentWrapToScreenWidth() {
		return wrapToScreenWidth;
	}

	@Override
	public boolean getDrawParagraphMarkers()
	{
		return drawParagraphMarks;
	}

	@Override
	public InputMethodManager getInputMethodManager() {
		return (InputMethodManager) getContext().getSystemService("input_method");
	}

	public int getPosition() {
		// Returns -1 when there is no scroll view, model or cursor.
		return scrollView != null && scrollView.documentModel != null && scrollView.documentModel.cursor != null
			? scrollView.documentModel.cursor.getPosition() : -1;
	}

	@Override
	public float getScaleFactorForZooming() {
		return scrollView.getPixelsPerLogicalUnit_();
	}

	public View getScrollableView() {
		return scrollView;
	}

	@Override
	public String getTrackChangesAuthorName() {
		// A null or empty name is reloaded from settings, with the default author string as
		// fallback, and then cached.
		if (trackChangesAuthorName == null || trackChangesAuthorName.isEmpty()) {
			String defaultName = getResources().getString(R.string.o2__default_author_name);
			trackChangesAuthorName = O2Settings.getAuthor(getContext(), defaultName);
		}
		return trackChangesAuthorName;
	}

	@Override
	protected ArrayList<CoreTextScrollView> getScrollViews() {
		// Collects the editors of text shapes being edited. When there are none, the main scroll
		// view is the only entry, so the list is never empty.
		ArrayList<CoreTextScrollView> views = new ArrayList<CoreTextScrollView>();
		CoreTextPageView pageView = scrollView.getActivePageView();
		if (pageView != null) {
			for (ShapeFrameView note : pageView.getActiveFrames()) {
				if (note instanceof TextShapeView) {
					TextShapeView shape = (TextShapeView) note;
					if (shape.isEditing()) {
						views.add(shape.getEditor());
					}
				}
			}
		}
		if (views.size() == 0) {
			views.add(scrollView);
		}
		return views;
	}

	public void refreshWordCount()
	{
		IntHolder wordCount = new IntHolder();
		// Only the word total is requested; the other counters are passed as null.
		DocumentStatistics.count(scrollView.documentModel.getDocument(), wordCount, null, null, null, null);
		updateWordCount(wordCount.get());
	}

	public void showDocumentStatistics()
	{
		IntHolder wordCount = new IntHolder();
		IntHolder charsNoSpaces = new IntHolder();
		IntHolder spaces = new IntHolder();
		IntHolder paragraphs = new IntHolder();
		// Characters with spaces are shown as spaces plus characters without spaces.
		DocumentStatistics.count(scrollView.documentModel.getDocument(), wordCount, charsNoSpaces, spaces, paragraphs, null);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.o2__document_statistics, null);
		((TextView) view.findViewById(R.id.wordCountText)).setText(Integer.toString(wordCount.get()));
		((TextView) view.findViewById(R.id.charNSText)).setText(Integer.toString(charsNoSpaces.get()));
		((TextView) view.findViewById(R.id.charWSText)).setText(Integer.toString(spaces.get() + charsNoSpaces.get()));
		((TextView) view.findViewById(R.id.paragraphText)).setText(Integer.toString(paragraphs.get()));
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getContext().getText(R.string.o2__statistics_title));
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, null);
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				WordprocessorView.this.scrollView.resetMenuState();
			}
		});
		dialog.show();
	}

	CoreTextScrollView activeScrollView() {
		// The first entry of getScrollViews: the first shape editor being edited, or the main
		// scroll view.
		return getScrollViews().get(0);
	}

	@Override
	public void updateSelectionState() {
		CoreTextPageView pageView = scrollView.getActivePageView();
		// Only editable documents with a page view are synced, and ignoreSelectionChanges also
		// blocks the sync.
		if (pageView != null && scrollView.isEditable()) {
			List<ShapeFrameView> shapes = pageView.getActiveFrames();
			if (!ignoreSelectionChanges) {
				for (ShapeFrameView shape : shapes) {
					showNote(shape);
				}
				syncRulerWithSelection();
				sendFormattingState(false);
				updateUndoRedoState();
			}
		}
	}

	@Override
	public void onRedo() {
	}

	@Override
	public void onUndo() {
	}

	@Override
	public void onMenuVisibilityChanged(boolean isVisible) {
		if (scrollView != null) {
			scrollView.setMenuShown(isVisible);
		}
	}

	protected void updateRulerOrigin() {
		if (ruler != null && scrollView.documentModel != null) {
			CoreTextPageView pageView = scrollView.getActivePageView();
			if (pageView != null) {
				// The origin is the page view's 0, 0 converted into ruler coordinates.
				PointF origin = GraphicsUtils.convertPoint(pageView, ruler, new PointF(0.0F, 0.0F));
				ruler.setOrigin(origin.x, origin.y);
			}
		}
	}

	protected void updateRulerBounds() {
		Rect rect = new Rect();
		if (ruler != null && scrollView.documentModel != null) {
			CoreTextPageView pageView = scrollView.getActivePageView();
			if (GraphicsUtils.isNotNull((Object) pageView)) {
				// The page view's hit rectangle becomes the ruler's page bounds.
				pageView.getHitRect(rect);
				RectF pageBounds = new RectF(rect.left, rect.top, rect.right, rect.bottom);
				ruler.setPageBounds(pageBounds);
			}
		}
	}

	public void checkpointUndo() {
		// Every undo checkpoint in this class goes to the main scroll view, including those taken
		// for shape edits.
		scrollView.checkpointUndo();
	}

	/** Shows or hides the cursor in the text (the search mode shows it). */
	public void setCursorEnabled(boolean enabled) {
		scrollView.setCursorVisible(enabled);
	}

	boolean isDocumentTracked() {
		return scrollView.documentModel.getDocument().isTracked();
	}

	public void setContentOffsetX(int contentOffsetX)
	{
		scrollView.scrollToX(contentOffsetX);
	}

	public void setContentOffsetY(int contentOffsetY)
	{
		scrollView.scrollToY(contentOffsetY);
	}

	public void setDefaultPaperSize(String paperSize)
	{
		// The size name is saved, then converted to inches for the document's page size.
		O2Settings.setDefaultPaperSize(getContext(), paperSize);
		DoubleBoundsAtom pageSize = paperSizeFor(paperSize);
		scrollView.documentModel.getDocument().setPageSize(pageSize);
	}

	@Override
	public void setDocumentRuler(DocumentRuler ruler)
	{
		this.ruler = ruler;
		// The ruler reports its changes to this view, and bindViews then sets the ruler's
		// visibility.
		this.ruler.listener = this;
		bindViews();
	}

	@Override
	public void setDocumentScrollY(int scrollY) {
		scrollView.scrollToY(scrollY);
	}

	@Override
	public void setDocumentWrapToScreenWidth(boolean wrapToScreen)
	{
		// Set through the host interface; applyWrapSetting reaches it via scrollView.documentHost.
		wrapToScreenWidth = wrapToScreen;
	}

	@Override
	public void setDrawParagraphMarkers(boolean drawParagraphMarkers) {
		// Persists the setting. The scroll view's drawing flag is changed separately, in
		// applyParagraphMarkers.
		drawParagraphMarks = drawParagraphMarkers;
		O2Settings.setShowParagraphMarks(getContext(), drawParagraphMarkers);
	}

	@Override
	public void setIgnoreSelectionChanges(boolean ignoreChanges)
	{
		ignoreSelectionChanges = ignoreChanges;
	}

	@Override
	public void setIsEditing(boolean editing)
	{
		// Rebinds, refreshes the cursor handles and reapplies the ruler visibility rule. The ruler
		// is used without a null check, so setDocumentRuler must have run first.
		super.setIsEditing(editing);
		bindViews();
		scrollView.updateCursorHandles();
		ruler.setVisibility(showRuler && !wrapToScreenWidth && scrollView.isEditable() ? View.VISIBLE : View.GONE);
	}

	void setSelectionFromUndoRedoCookieSelectionRange(TextRange selectionRange)
	{
		// A start in a table row places a cursor in the page, a range longer than one index
		// becomes the selection, and otherwise a caret moves to the end. Example: indexes 10 to 11
		// give a caret at 11; 10 to 15 give a selection.
		TextCursor startCursor = selectionRange.getStart();
		TextCursor endCursor = selectionRange.getEnd();
		if (startCursor.getNode() instanceof TableRow2) {
			scrollView.setCursorInPage(startCursor, scrollView.getActivePageView().pageInfo);
		} else if (endCursor.getIndex() - startCursor.getIndex() > 1) {
			scrollView.documentModel.setSelection(selectionRange);
		} else {
			scrollView.documentModel.moveCursorTo(endCursor);
		}
		scrollView.scrollToSelection(true, true, true, 20.0F);
	}

	@Override
	public void setTrackChangesAuthorName(String name)
	{
		// The name is cached and saved in settings.
		trackChangesAuthorName = name;
		O2Settings.setAuthor(getContext(), name);
	}

	String getAuthorNameForEdit()
	{
		// Read through the scroll view's host, which is this view after bindViews.
		return scrollView.documentHost.getTrackChangesAuthorName();
	}

	@Override
	public void onSelectAll()
	{
	}

	@Override
	public void onTextPasted()
	{
		// A paste recounts the words.
		refreshWordCount();
	}

	@Override
	public void onTextCut()
	{
		// A cut recounts the words and adds an undo checkpoint.
		refreshWordCount();
		checkpointUndo();
	}

	@Override
	public void onTrackChangesToggled()
	{
		// Toggling tracking refreshes markup display and the undo state.
		refreshTrackingState();
		updateUndoRedoState();
	}

	@Override
	public void onDocumentChanged()
	{
		// Document and layout changes both refresh the tracking state and the word count.
		refreshTrackingState();
		refreshWordCount();
	}

	@Override
	public void onLayoutChanged()
	{
		refreshTrackingState();
		refreshWordCount();
	}
}
