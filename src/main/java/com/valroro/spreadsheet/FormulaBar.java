/*
 * Shows the selected cell's address and formula in an edit field, and trades formula events with
 * the rest of the UI over the shared event bus. After register, an incoming FormulaEvent CHANGED
 * shows a cell. A CHANGE either splices a picked cell range into the formula being typed or is
 * re-posted as CHANGED. The text watcher keeps formulaText, the edited flag and the FormulaEntry
 * parser in step with the field, while commit posts the field text as a FormulaSetEvent CHANGE and
 * drops the parser. setFormula overrides what the watcher sets, so text shown that way starts
 * unedited.
 */
package com.valroro.spreadsheet;

import static com.valroro.o2.events.EventAction.CHANGE;
import static com.valroro.o2.events.EventAction.CHANGED;
import static com.valroro.o2.events.EventAction.REQUEST;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.o2.api.R;
import com.valroro.o2.cellevent.CellPositionEvent;
import com.valroro.o2.cellevent.FormulaEvent;
import com.valroro.o2.events.cellevent.FormulaSetEvent;
import com.valroro.o2.toolbar.SelectionListener;
import com.valroro.o2.toolbar.StickySpinner;
import com.valroro.spreadsheet.formula.FormulaEntry;
import com.valroro.spreadsheet.formula.FormulaSyntax;

/**
 * Formula bar that ties together the coordinate label, the formula field, the
 * clear/accept buttons and the function spinner, and exchanges formula events
 * with other UI elements over the event bus. Edits are committed when the
 * field loses focus, on Enter or via the accept button.
 */
public class FormulaBar extends ViewGroup implements View.OnKeyListener, BusListener {
  /**
   * Whether the clear button should be showing; updateClearButton animates only when the text
   * crosses between empty and non-empty, and the animation-end check reads it.
   */
  private enum FieldState { ACTIVE, INACTIVE };
  
  /**
   * All bars share the one bus instance; register and unregister control which events reach this
   * one.
   */
  private static final EventBus eventBus = EventBus.getInstance();
  
  private FieldState state = FieldState.INACTIVE;
  protected SpreadsheetView viewController = null;
  private EditText formulaField;
  protected TextView coordsView;
  protected ImageButton clearButton, acceptButton;
  protected StickySpinner functionSpinner;
  private Paint paint = new Paint();
  /**
   * Last text seen by the watcher; null until the first change, and read by updateClearButton and
   * getCurrentFormula.
   */
  protected String formulaText;
  /**
   * True once the text changes after setFormula; isInsertingReference requires it, so a formula
   * that is merely displayed is never treated as being edited.
   */
  private boolean edited;
  
  /**
   * Parser over the current text; null when the field is empty, after a commit, or when setFormula
   * gets text that FormulaEntry.isFormula rejects. Reference insertion depends on it being
   * non-null.
   */
  private FormulaEntry formulaParser = null;

  public FormulaBar(final Context context, View formulaBar,
      final SpreadsheetView viewController) {
    super(context);
    
    this.viewController = viewController;
    coordsView = (TextView) formulaBar.findViewById(R.id.o2__formula_coords);
    coordsView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View btn) {
        // Tapping the address posts a SHOW position event with zeroed coordinates.
        eventBus.post(new CellPositionEvent(CellPositionEvent.PositionAction.SHOW, 0, 0));
      }
    });

    final InputMethodManager inputMethodManager = (InputMethodManager) context
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    formulaField = (EditText) formulaBar
        .findViewById(R.id.o2__formula_field);
    clearButton = (ImageButton) formulaBar
        .findViewById(R.id.o2__formula_clear);
    acceptButton = (ImageButton) formulaBar
        .findViewById(R.id.o2__formula_accept);
    functionSpinner = (StickySpinner) formulaBar
        .findViewById(R.id.o2__formula_function);

    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View btn) {
        // setFormula clears edited, so it is set afterwards to mark the emptied field as a pending
        // change.
        setFormula("");
        edited = true;
      }
    });

    acceptButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View btn) {
        commit(true, true);
      }
    });

    formulaField.setInputType(InputType.TYPE_CLASS_TEXT
        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    formulaField.setOnKeyListener(this);
    formulaField.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before,
          int count) {
        // Runs synchronously on every setText as well, so setFormula and the reference splicing in
        // handleChange also pass through here; an existing parser is given the new text rather
        // than rebuilt.
        edited = true;
        formulaText = text.toString();
        if (TextUtils.isEmpty(formulaText)) {
          formulaParser = null;
        } else {
          if (formulaParser == null) {
            formulaParser = new FormulaEntry(formulaText);
          } else {
            formulaParser.setText(formulaText);
          }
        }
        updateClearButton();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
        // nothing
      }

      @Override
      public void afterTextChanged(Editable s) {
        // nothing
      }
    });
    formulaField
        .setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            // Leaving the field commits without hiding the keyboard, so tapping elsewhere keeps
            // the edit.
            if ( isEditable() ) {
              if ( !hasFocus ) {
                commit(true, false);
              }
              inputMethodManager.showSoftInput(formulaField, hasFocus ? InputMethodManager.SHOW_IMPLICIT : 0);
            }
          }
        });
    formulaText = null;
    edited = false;

    if (functionSpinner != null) {
      functionSpinner.setSelectionListener(new SelectionListener() {
        @Override
        public void onFunctionSelected(String functionName) {
          // Picking SUM, for example, posts "=SUM()" as a CHANGE event rather than writing the
          // field directly.
          String formula = String.format("=%s()", functionName);
          eventBus.post(new FormulaSetEvent(CHANGE, formula, true, false, false));
        }
      });
    }
  }

  /**
   * Update the address label to show the new selection and take changes into
   * account.
   * @param col horizontal position
   * @param row vertical position
   */
  private void showCell(int col, int row, String formula) {
    // Column 2, row 9 shows as "C10", since rows are numbered from 1.
    coordsView.setText(String.format("%s%s", CellAddress.columnName(col),
        CellAddress.rowName(row)));
    setFormula(formula);
  }

  private void handleChange(FormulaEvent event) {
    switch (event.getAction()) {
    case CHANGE:
      // A picked cell changes the text only while the user is typing a reference; otherwise the
      // change is relayed as CHANGED for listeners such as the sheet view.
      if (isInsertingReference()) {
        if (event.region != null) {
          StringBuilder builder = new StringBuilder();
          builder.append(CellAddress.columnName(event.region.col)).append(
              CellAddress.rowName(event.region.row));
          // A region 3 wide and 2 high at column 0, row 0 gives "A1:C2"; a single cell stays "A1".
          if ( event.region.colExtent > 1 || event.region.rowExtent > 1 ) {
            builder.append(":")
                .append(CellAddress.columnName(event.region.col + event.region.colExtent - 1));
            builder.append(CellAddress.rowName(event.region.row + event.region.rowExtent - 1));
          }
          String curText = formulaParser.getText();
          // Right after an opened call such as "=SUM(", the reference and a closing parenthesis
          // are appended to the field, whose text watcher passes the text on to the parser.
          if (curText.charAt(curText.length() - 1) == '(') {
            builder.append(')');
            formulaField.append(builder);
          } else {
            // Replaces the reference under the cursor. setText runs the watcher, which hands the
            // new text to the parser before the reference's bounds are read for the selection.
            int pos = formulaParser.referenceAt(formulaField.getSelectionStart());
            formulaField.setText(formulaParser.replaceReference(pos, builder.toString()));
            formulaField.setSelection(formulaParser.referenceStart(pos),
                formulaParser.referenceEnd(pos));
          }
        }
      } else {
        // notify interested parties (like SpreadsheetView)
        eventBus.post(new FormulaEvent(CHANGED, event.region, event.formula, event.offset,
            event.length, event.absolute));
      }
      break;

    case CHANGED: // update controls, show input/selection from SpreadsheetView
      // The cell and its formula are shown, which also resets edited.
      showCell(event.region.col, event.region.row, event.formula);
      // An offset and length select from offset to offset+length, so offset 1 and length 3 select
      // "SUM" in "=SUM(A1)". The absolute flag also moves focus to the field.
      if (event.offset != null && event.length != null) {
        formulaField.setSelection(event.offset, event.offset + event.length);
        if (event.absolute) {
          formulaField.requestFocus();
        }
      }
      break;

    default:
      break;
    }
  }

  private void handleFormulaSet(FormulaSetEvent event) {
    if (event.getAction() == CHANGED) {
      setFormula(event.formula);
      // setFormula clears edited, so a set that does not commit marks the field as still pending.
      if (!event.commit) {
        edited = true;
      }
      // The parser is non-null only if the new text is a formula; in that case the field takes
      // focus with reference 0 selected, and the keyboard is forced open.
      if (formulaParser != null && event.startEditing) {
        formulaField.requestFocus();
        formulaField.setSelection(formulaParser.referenceStart(0),
            formulaParser.referenceEnd(0));
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(formulaField,
            InputMethodManager.SHOW_FORCED);
      }
    }
  }

  /**
   * Post the current field text as a formula change.
   */
  private void commit(boolean focused, boolean hideKeyboard) {
    // The field text is posted only when editing is allowed, but the parser is dropped either way,
    // so isInsertingReference reports false until the text changes again; edited keeps its value.
    if (isEditable()) {
      eventBus.post(new FormulaSetEvent(CHANGE, formulaField.getText()
          .toString(), false, focused, hideKeyboard));
    }
    formulaParser = null;
  }

  private boolean isEditable() {
    // With no controller attached, the bar counts as editable.
    return viewController == null || viewController.canEdit();
  }

  private void updateClearButton() {
    if (isEditable()) {
      // Empty text while ACTIVE switches to INACTIVE and slides the button out, hiding it only
      // when the animation ends.
      if ((formulaText == null || formulaText.length() == 0) && state == FieldState.ACTIVE) {
        clearButton.clearAnimation();
        state = FieldState.INACTIVE;
        if (clearButton.getVisibility() == View.VISIBLE) {
          Animation anim = AnimationUtils.loadAnimation(getContext(),
              R.anim.o2__outtoright);
          anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
              /*
               * hide only if the state is _still_ inactive (this guarantees
               * that if the user starts typing again during the animation, the
               * button stays).
               */
              if (state == FieldState.INACTIVE) {
                clearButton.setVisibility(View.INVISIBLE);
              }
            }
          });
          clearButton.startAnimation(anim);
        }
      }
      // Non-empty text while INACTIVE switches to ACTIVE, cancels any slide-out, and slides the
      // button back in if it was hidden.
      if (formulaText != null && formulaText.length() > 0
          && state == FieldState.INACTIVE) {
        state = FieldState.ACTIVE;
        // possible outstanding animation action must not interfere
        clearButton.clearAnimation();
        if (clearButton.getVisibility() == View.INVISIBLE) {
          // fade in
          clearButton.setVisibility(View.VISIBLE);
          Animation anim = AnimationUtils.loadAnimation(getContext(),
              R.anim.o2__infromright);
          clearButton.startAnimation(anim);
        }
      }
    }
  }

  /**
   * Update UI elements according to editable state.
   */
  protected void refreshControls() {
    boolean editable = isEditable();

    // set visibility of all controls related to editing
    acceptButton.setVisibility(editable ? View.VISIBLE : View.GONE);
    clearButton.setVisibility(editable ? View.VISIBLE : View.GONE);
    if (functionSpinner != null) {
      functionSpinner.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    // set editability and re-layout the field
    formulaField.setEnabled(editable);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) formulaField
        .getLayoutParams();
    // When editable, the field sits between the function spinner and the accept separator. When
    // read-only, it follows the address label, and the left-of anchor is set to 0 so no view
    // bounds its right side.
    if (editable) {
      params.addRule(RelativeLayout.RIGHT_OF, R.id.o2__formula_function);
      params.addRule(RelativeLayout.LEFT_OF,
          R.id.o2__formula_accept_separator);
      formulaField.setHint(R.string.o2__formula_hint);
    } else {
      params.addRule(RelativeLayout.RIGHT_OF, R.id.o2__formula_coords);
      params.addRule(RelativeLayout.LEFT_OF, 0);
      formulaField.setHint("");
    }
    formulaField.setLayoutParams(params);
    formulaField.invalidate();
  }

  /**
   * Dispatch bus events to the matching handler.
   * 
   * @param event
   *          The event to be processed
   */
  @Override
  public void onEvent(Event<?> event) {
    // Only these two event types are handled; any other event is ignored.
    if (event instanceof FormulaEvent) {
      handleChange((FormulaEvent) event);
    } else if (event instanceof FormulaSetEvent) {
      handleFormulaSet((FormulaSetEvent) event);
    }
  }

  public void register() {
    eventBus.register(this, FormulaEvent.class, new Enum<?>[] {
        CHANGE, CHANGED });
    eventBus.register(this, FormulaSetEvent.class, CHANGED);
    // Posted after both registrations so that a CHANGED reply reaches this bar.
    eventBus.post(new FormulaEvent(REQUEST, null, null));
  }

  public void unregister() {
    eventBus.unregister(this);
  }

  /**
   * Request focus on the formula field.
   */
  void focusField() {
    // Does nothing in read-only mode; otherwise it focuses the field and asks for the keyboard
    // implicitly.
    if (isEditable()) {
      formulaField.requestFocus();
      InputMethodManager inputMethodManager = (InputMethodManager) getContext()
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.showSoftInput(formulaField,
          InputMethodManager.SHOW_IMPLICIT);
    }
  }

  public boolean isEdited() {
    return edited;
  }

  /**
   * Check if the bar is being edited and the selection lies within a reference, or a function
   * call has just been opened.
   * 
   * @return true if a reference is being inserted, false otherwise.
   */
  boolean isInsertingReference() {
    // Only while the user edits the bar: a cell's formula it merely shows picks no reference.
    if (formulaParser != null && edited) {
      // True when both selection ends lie inside a reference, or when the current token is a
      // function and the text ends in '(', as in "=SUM(".
      String curText = formulaParser.getText();
      return (formulaParser.isInsideReference(formulaField.getSelectionStart()) &&
          formulaParser.isInsideReference(formulaField.getSelectionEnd()))
          || (FormulaSyntax.isFunctionToken(formulaParser.getCurrentToken()) && curText.charAt(curText.length() - 1) == '(');
    } else {
      return false;
    }
  }

  String getCoord() {
    // Holds the label built by showCell, such as "C10".
    return (String) coordsView.getText();
  }

  String getCurrentFormula() {
    return formulaText;
  }

  public EditText getFormulaField() {
    return formulaField;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // White background with a black vertical line at x=50 px, inside the address label, which is
    // laid out from 5 to 55.
    canvas.drawColor(Color.WHITE);
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawLine(50, 0, 50, getHeight(), paint);
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Acting only on ACTION_UP handles each Enter once; returning true consumes it, while other
    // keys and read-only mode fall through as unhandled.
    if (event.getAction() == KeyEvent.ACTION_UP && isEditable()) {
      switch (keyCode) {
      case KeyEvent.KEYCODE_ENTER: // commit when user presses Enter
        commit(true, true);
        return true;

      default:
        break;
      }
    }
    return false;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Fixed pixel layout: the label runs from x 5 to 55 with its top at a quarter of the height.
    // Its bottom is height/4*4 in integer math, so a height of 30 gives 7*4 = 28. The field spans
    // x 57 to width-5 at full height.
    coordsView.layout(5, getHeight() / 4, 55, getHeight() / 4 * 4);
    formulaField.layout(57, 0, getWidth() - 5, getHeight() + 0);
  }

  public void setFormula(String formula) {
    // setText runs the watcher, which marks the text edited and may build a parser; the lines
    // below discard both effects.
    formulaField.setText(formula);
    formulaParser = null;
    if (!TextUtils.isEmpty(formula)) {
      // The cursor goes to the end of the text. A parser is kept only for text
      // FormulaEntry.isFormula accepts, so plain values never count as reference insertion.
      formulaField.setSelection(formula.length());
      if (FormulaEntry.isFormula(formula)) {
        formulaParser = new FormulaEntry(formula);
      }
    }
    edited = false;
  }

  void setViewController(SpreadsheetView viewController) {
    this.viewController = viewController;
  }
}
