/*
 * Lets the user pick a content type during upload, using a MultiChoiceViewModel over the
 * UploadViewModel's metadata source, optionally built with a required category field list. The
 * list is loaded once, on the first resume: existing values in the selection model come first,
 * then content types cached in the metadata source, and only if both are empty is a fetch made.
 * When exactly one type is offered it is selected automatically. Closing, cancelling or dismissing
 * the load-error dialog all set the upload stage to Finished.
 */
package com.bradarex.mobile.v3.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.f.b_2;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.adapters.ContentTypeAdapter;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.account.UploadViewModel;
import com.bradarex.mvvm.browse.FolderMetadataSource;
import com.bradarex.mvvm.fields.MultiChoiceContract;
import com.bradarex.mvvm.fields.MultiChoiceViewModel;
import com.bradarex.mvvm.ViewModels;

import java.util.ArrayList;
import java.util.List;

public class ContentTypeFragment extends BaseLifecycleFragment {
    /**
     * Bundle key for the required category list, so create can rebuild the selection model when
     * the fragment is recreated without the fields newInstance sets.
     */
    private static final String ARG_REQUIRED_CATEGORY_FIELD = "requiredCategoryField";
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ImageButton closeButton;
    private ContentTypeAdapter adapter;

    private UploadViewModel navigator;
    private MultiChoiceContract selectionModel;
    private View rootView;
    private boolean dataRequested = false;

    /**
     * Sets navigator and selectionModel directly and also stores a copy of the list in arguments
     * for recreation; a null list is stored as null under the key.
     */
    public static ContentTypeFragment newInstance(List<String> requiredCategoryField) {
        ContentTypeFragment fragment = new ContentTypeFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_REQUIRED_CATEGORY_FIELD,
                requiredCategoryField == null ? null : new ArrayList<String>(requiredCategoryField));
        fragment.setArguments(args);
        fragment.navigator = (UploadViewModel) ViewModels.get(UploadViewModel.class);
        fragment.selectionModel = new MultiChoiceViewModel(fragment.navigator.getMetadataSource(), requiredCategoryField);
        return fragment;
    }

    /**
     * Stores no arguments, so a recreated instance falls back to the selection model without a
     * required list.
     */
    public static ContentTypeFragment newInstance() {
        ContentTypeFragment fragment = new ContentTypeFragment();
        fragment.navigator = (UploadViewModel) ViewModels.get(UploadViewModel.class);
        fragment.selectionModel = new MultiChoiceViewModel(fragment.navigator.getMetadataSource());
        return fragment;
    }

    @Override
    public void create(Bundle savedInstanceState) {
        super.create(savedInstanceState);
        // A null model means this instance did not come through newInstance, e.g. after the system
        // recreated it, so both fields are rebuilt here.
        if (selectionModel == null) {
            navigator = (UploadViewModel) ViewModels.get(UploadViewModel.class);
            Bundle args = getArguments();
            // containsKey is true even when a null list was stored, so the one-list constructor
            // then receives null.
            if (args != null && args.containsKey(ARG_REQUIRED_CATEGORY_FIELD)) {
                selectionModel = new MultiChoiceViewModel(navigator.getMetadataSource(),
                        args.getStringArrayList(ARG_REQUIRED_CATEGORY_FIELD));
            } else {
                selectionModel = new MultiChoiceViewModel(navigator.getMetadataSource());
            }
        }
        setStyle(STYLE_NORMAL, R.style.uploadFragTheme);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log2.debug("ContentTypeFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.content_type_fragment, container, false);
        ((TextView)rootView.findViewById(R.id.dialog_titlebar_text)).setText(getString(R.string.strDocumentType));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.contentTypeRecyclerView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        closeButton = (ImageButton) rootView.findViewById(R.id.dialog_titlebar_close_button);

        // The adapter shares selectionModel, so choices made in the list and the automatic
        // single-type choice go to the same model.
        adapter = new ContentTypeAdapter(selectionModel);
        // Set the adapter
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button ends the upload flow rather than just dismissing.
                navigator.setStage(UploadViewModel.UploadStage.Finished);
            }
        });
        return rootView;
    }

    @Override
    public void resume() {
        super.resume();
        // dataRequested keeps later resumes of this instance from loading again.
        if (!dataRequested) {
            dataRequested = true;
            loadContentTypes();
        }
    }

    private void loadContentTypes() {
        List<String> existingData;
        // Non-null, non-empty values already in the selection model are shown without touching the
        // metadata source.
        if (!selectionModel.values().isNull() && !selectionModel.values().get().isEmpty())  {
            existingData = selectionModel.values().get();
            showContentTypes(existingData);
        } else {
            // The source is read as a FolderMetadataSource to get its cached content types.
            FolderMetadataSource metadataSource = (FolderMetadataSource) selectionModel.getSource();
            existingData = metadataSource.getContentTypes();
            if (existingData == null || existingData.isEmpty()) {
                fetchContentTypes(metadataSource);
            } else {
                showContentTypes(existingData);
            }
        }
    }

    private void showContentTypes(final List<String> categoryFieldData) {
        adapter.setContentTypes(categoryFieldData);
        // Exactly one type is chosen for the user, e.g. a single "Invoice" entry gets selected;
        // null, empty or longer lists leave the selection as it was.
        if (categoryFieldData != null && categoryFieldData.size() == 1) {
            selectionModel.setValue(categoryFieldData.get(0));
        }
    }

    private void fetchContentTypes(FolderMetadataSource metadataSource) {
        // The progress bar shows only during a fetch and is hidden on both success and error.
        progressBar.setVisibility(View.VISIBLE);
        metadataSource.loadContentTypes(new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> dataFieldValues) {
                progressBar.setVisibility(View.GONE);
                showContentTypes(dataFieldValues);
            }

            @Override
            public void onError(int errorCode, String s, Exception e) {
                progressBar.setVisibility(View.GONE);
                Log2.error("ContentTypeFragment", s, e);
                // The error dialog appears only while the fragment is attached; otherwise the
                // error is only logged and the stage is left unchanged.
                if (getActivity() != null && isAdded()) {
                    // The message comes from b_2.a given the exception and the default
                    // content-type error string.
                    String error = b_2.a(e, getString(R.string.strMetadataErrorLoadingContentType));
                    Dialog alertDialog = UiUtils.showDialog(getActivity(), getString(R.string.strSharefile),
                            error, getString(R.string.strOK), null, null, null);
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissing the error dialog ends the upload flow.
                            navigator.setStage(UploadViewModel.UploadStage.Finished);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        navigator.setStage(UploadViewModel.UploadStage.Finished);
    }


}
