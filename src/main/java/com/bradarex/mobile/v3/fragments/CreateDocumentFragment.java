/*
 * Shows a dialog with three buttons that each close it and hand a new file name, a localized base
 * name plus an Office extension, to the create-menu handler from ViewModels.getFileCache(). The
 * handler is fixed when the fragment is constructed, so every button in one dialog instance
 * reports to the same object.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.createmenu.CreateMenuContract;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Simple dialog that lets the user choose to create a document, presentation
 * or spreadsheet, and passes the new file name to the creator.
 */

public class CreateDocumentFragment extends BladeDialogFragment {


    Button documentButton;
    Button presentationButton;
    Button spreadsheetButton;

    /**
     * Set once in the constructor; each button click forwards its file name here.
     */
    private final CreateMenuContract creator;

    public CreateDocumentFragment() {
        super();

        creator = ViewModels.getFileCache();
    }

    @Override
    public View onCreateView3(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pickdoctype_fragment, container);
        TextView titleText = (TextView) view.findViewById(R.id.dialog_titlebar_text);
        titleText.setText(getActivity().getString(R.string.strCreateFile));

        // The title-bar close button only dismisses; no file is created.
        view.findViewById(R.id.dialog_titlebar_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        documentButton = (Button) view.findViewById(R.id.btnDocument);
        documentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before creating, so the dialog is gone whatever createFile does next.
                // The name is the localized strDocument text plus ".docx"; if that text is
                // "Document", createFile receives "Document.docx".
                dismiss();
                String docTitleWithExt = ServiceLocator2.getInstance().getString(R.string.strDocument) + ".docx";
                creator.createFile(docTitleWithExt);
            }
        });

        presentationButton = (Button) view.findViewById(R.id.btnPresentation);
        presentationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Same pattern as the document button, with strPresentation and ".pptx".
                String docTitleWithExt = ServiceLocator2.getInstance().getString(R.string.strPresentation) + ".pptx";
                creator.createFile(docTitleWithExt);
            }
        });

        spreadsheetButton = (Button) view.findViewById(R.id.btnSpreadsheet);
        spreadsheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Same pattern again with strSpreadsheet and ".xlsx"; the three handlers differ
                // only in string resource and extension.
                String docTitleWithExt = ServiceLocator2.getInstance().getString(R.string.strSpreadsheet) + ".xlsx";
                creator.createFile(docTitleWithExt);
            }
        });

        return view;
    }
}
