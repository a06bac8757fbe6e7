/*
 * Shows the close-file prompt with discard, save and save-as buttons and a title-bar close button,
 * and passes each choice to the DocumentModifiedListener given at construction. The listener is
 * the only way a choice leaves the dialog. With no listener, as after the no-argument constructor,
 * the three choice buttons do nothing. Only the close button dismisses the dialog itself.
 */
package com.bradarex.mobile.editing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.tablet.R;

/**
 * Document modified dialog
 */
public class DocumentModifiedDialog extends AppDialogFragment {
  /**
   * Document modified dialog options listener
   */
  public interface DocumentModifiedListener {
    public void onSave();
    public void onSaveAs();
    public void onDiscard();
  }

  /**
   * Defaults to true, so with the no-argument constructor the save button shows unless the
   * arguments hide it.
   */
  private boolean       saveEnabled = true;
  private DocumentModifiedListener listener;

  /**
   * Document modified dialog default constructor
   */
  public DocumentModifiedDialog() {
    super();
    setStyle(STYLE_NORMAL, R.style.PDFDialog);
  }

  /**
   * Document modified dialog constructor
   *
   * @param   saveEnabled Whether simple save is allowed
   * @param   listener "Save option selected" listener
   */
  public DocumentModifiedDialog(boolean saveEnabled, DocumentModifiedListener listener) {
    super();
    this.saveEnabled = saveEnabled;
    this.listener = listener;
    setStyle(STYLE_NORMAL, R.style.PDFDialog);
  }

  @Override
  public View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.document_modified_dialog, container);

    v.findViewById(R.id.discardButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onDiscard();
        }
      }
    });

    View saveButton = v.findViewById(R.id.saveButton);
    // The save button is hidden when this flag is false or when the hide_save argument is true.
    // Its click listener is attached either way.
    if (!saveEnabled) {
      saveButton.setVisibility(View.GONE);
    }
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onSave();
        }
      }
    });
    // Arguments are optional. A null bundle leaves the save button as decided above.
    Bundle args = getArguments();
    if (args != null) {
      if( args.getBoolean("hide_save")) {
        saveButton.setVisibility(View.GONE);
      }
    }

    v.findViewById(R.id.saveAsButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onSaveAs();
        }
      }
    });

    ((ImageButton) v.findViewById(R.id.dialog_titlebar_close_button))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Closing from the title bar only dismisses the dialog and does not notify the
            // listener.
            dismiss();
          }
        });

    ((TextView) v.findViewById(R.id.dialog_titlebar_text))
        .setText(R.string.strCloseFile);

    return v;
  }
}
