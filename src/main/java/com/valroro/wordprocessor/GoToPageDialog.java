package com.valroro.wordprocessor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valroro.o2.api.R;

/**
 * Dialog that asks the user for a page number to go to. While the document is
 * still being laid out, a {@link PagePoller} posted to the dialog's view keeps
 * the helper text up to date; pressing a button before that is finished shows
 * the progress bar and waits for the poller to stop.
 */
abstract class GoToPageDialog {

  private final Context context;
  private final DocumentLayoutManager document;
  private final String loadingHint;
  private final String helpText;
  private final String errorText;

  private AlertDialog.Builder dialogBuilder;
  private TextView helperText;
  private ProgressBar progressBar;
  private AlertDialog dialog;
  private Button positiveButton;
  private Button negativeButton;
  private EditText pageNumberEdit;
  private boolean submitted;

  /**
   * Constructs a new dialog to use for navigating to a page in the text
   * content. Uses the given context to display the dialog.
   */
  GoToPageDialog(Context context, DocumentLayoutManager document) {
    this.context = context;
    this.document = document;
    this.loadingHint = context.getString(R.string.o2__enter_page_number_helper_text_loading);
    this.helpText = context.getString(R.string.o2__enter_page_number_helper_text);
    this.errorText = context.getString(R.string.o2__enter_page_number_error);

    dialogBuilder = new AlertDialog.Builder(context);
    dialogBuilder.setTitle(R.string.o2__title_go_to_page);
    // Buttons get null listeners here. The real listeners are set in onShow, so a click does not
    // close the dialog by itself and OK can wait for the poller.
    dialogBuilder.setPositiveButton(context.getString(R.string.o2__okButton), null);
    dialogBuilder.setNegativeButton(context.getString(R.string.o2__cancelButton), null);
  }

  /** Invoked with the entered page when it is already laid out. */
  abstract void goToPage(PageLayout page);

  /** Invoked when the page to go to is not currently loaded. */
  abstract void goToPageIndex(int index);

  /** Invoked when the user cancels the action. */
  abstract void onCancelled();

  /** Invoked when the dialog is dismissed for any reason. */
  abstract void onDismissed();

  /** Displays the dialog. */
  void show() {
    LayoutInflater inflater = LayoutInflater.from(context);
    final View view = inflater.inflate(R.layout.o2__go_to_page_dialog, null);
    pageNumberEdit = (EditText) view.findViewById(R.id.o2__page_number_edit_text);
    helperText = (TextView) view.findViewById(R.id.o2__enter_page_helper);
    progressBar = (ProgressBar) view.findViewById(R.id.o2__progressBar);
    dialog = dialogBuilder.create();
    // An outside touch must not close the dialog. Leaving goes through the buttons or the back key,
    // so either onCancelled runs or the entered page is opened.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setView(view);

    final PagePoller poller = new PagePoller() {
      /** Checks on progress and updates the dialog appropriately. */
      @Override
      void poll() {
        // stopped is set only by a button pressed while layout was still running. This poll is
        // where that press takes effect.
        if (stopped) {
          dialog.dismiss();
          if (submitted) {
            goToEnteredPage();
          } else {
            onCancelled();
          }
        } else {
          // Reposting runs run() again, which checks the current page before polling. With no
          // current page the cycle ends.
          view.postDelayed(this, 50);

          // Keep polling and show the page count known so far.
          helperText.setText(String.format(loadingHint, document.getPageCount()));
        }
      }

      /**
       * Polls while the document returns a current page; otherwise marks the
       * poller as finished and shows the regular helper text.
       */
      @Override
      public void run() {
        // A null current page counts as layout finished. timedOut is set and nothing is reposted,
        // so polling stops and buttons act at once.
        if (document.currentPage != null || stopped) {
          poll();
        } else {
          timedOut = true;
          helperText.setText(String.format(helpText, document.getPageCount()));
        }
      }
    };

    // Start polling on the UI thread.
    view.post(poller);

    // The back key cancels like the cancel button: at once when layout is done, else at the next poll.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (poller.timedOut) {
          onCancelled();
        } else {
          poller.stop();
        }
      }
    });
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        onDismissed();
      }
    });
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        positiveButton = GoToPageDialog.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        negativeButton = GoToPageDialog.this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Set before branching, so a later poll() knows to open the page rather than cancel.
            submitted = true;
            // If layout is still running, the press is only recorded. Inputs are locked and the
            // next poll dismisses the dialog and acts.
            if (poller.timedOut) {
              GoToPageDialog.this.dialog.dismiss();
              goToEnteredPage();
            } else {
              poller.stop();
              progressBar.setVisibility(View.VISIBLE);
              pageNumberEdit.setEnabled(false);
              positiveButton.setEnabled(false);
              negativeButton.setEnabled(false);
            }
          }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (poller.timedOut) {
              GoToPageDialog.this.dialog.dismiss();
              onCancelled();
            } else {
              poller.stop();
              progressBar.setVisibility(View.VISIBLE);
              pageNumberEdit.setEnabled(false);
              positiveButton.setEnabled(false);
              negativeButton.setEnabled(false);
            }
          }
        });
        // OK stays disabled until the text is a valid page number.
        positiveButton.setEnabled(false);

        pageNumberEdit.addTextChangedListener(new TextWatcher() {
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void afterTextChanged(Editable s) {
            boolean empty = s.length() == 0;
            int pageCount = document.getPageCount();
            // The page count is read on every edit, because it can grow while layout runs. For
            // example, with 12 pages "0" and "13" are rejected and "5" is accepted.
            boolean pageValid;
            try {
              pageValid = !empty && Integer.valueOf(s.toString()) > 0 && Integer.valueOf((s.toString())) <= pageCount;
            } catch (NumberFormatException e) {
              pageValid = false;
            }
            // Empty text clears the error instead of showing it.
            pageNumberEdit.setError(!pageValid && !empty ? String.format(errorText, pageCount) : null);
            positiveButton.setEnabled(pageValid);
          }
        });
      }
    });

    dialog.show();
  }

  /**
   * Goes to the entered page, or to its index if that page is not laid out
   * yet.
   */
  final void goToEnteredPage() {
    // The entered number is 1-based and pages are 0-based, so "5" looks up index 4. The same index
    // goes to goToPageIndex when that page is not laid out.
    PageLayout p = document.getPage(Integer.valueOf(pageNumberEdit.getText().toString()) - 1);
    if (p != null) {
      goToPage(p);
    } else {
      goToPageIndex(Integer.valueOf(pageNumberEdit.getText().toString()) - 1);
    }
  }

  /**
   * Both flags are read and written only from posted runs and view listeners on the UI thread.
   * timedOut means layout is done; stopped means a button was pressed during layout.
   */
  private abstract class PagePoller implements Runnable {
    boolean timedOut;
    boolean stopped;

    abstract void poll();

    void stop() {
      stopped = true;
    }
  }
}
