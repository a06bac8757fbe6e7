/*
 * A dialog shows an editable metadata form for an upload as a RecyclerView of FieldViewModels and
 * saves it through a FormContract. newInstance must supply the form and the shared
 * UploadViewModel. loadMetadata takes fields from the form, then from the folder's cache, and only
 * then loads them from the folder with a progress bar. validateAndSave logs each field, shows any
 * validation errors in an alert and otherwise calls saveMetadata. The form's enabled observable
 * both blocks repeat submits and drives the adapter's save control. Closing, cancelling or saving
 * successfully sets the upload stage to Finished.
 */
package com.bradarex.mobile.v3.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.factory.FieldFactory;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.adapters.SaveFooterAdapter;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.account.UploadViewModel;
import com.bradarex.mvvm.browse.FolderMetadataSource;
import com.bradarex.mvvm.fields.FieldViewModel;
import com.bradarex.mvvm.fields.FormContract;
import com.bradarex.mvvm.fields.model.Field2;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.List;

public class MetadataEditFragment extends BaseLifecycleFragment {

    /**
     * Passed to the submit callback in saveMetadata as its guard object.
     */
    protected final FragmentActiveGuard presenter = new FragmentActiveGuard(this);
    private FormContract metadataViewModel;
    private UploadViewModel flowController;

    private LinearLayout progressLayout;
    protected RecyclerView recyclerView;
    protected SaveFooterAdapter adapter;


    /**
     * Both models are set on the instance directly rather than through an arguments Bundle, so
     * instances have to come from this method.
     */
    public static MetadataEditFragment newInstance(FormContract metadataViewModel) {
        MetadataEditFragment f = new MetadataEditFragment();
        f.metadataViewModel = metadataViewModel;
        f.flowController = ViewModels.getViewModel(UploadViewModel.class);
        return f;
    }

    @Override
    public void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        setStyle(0, R.style.uploadFragTheme);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {

        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.metadata_edit_fragment, parent, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.mdRecyclerView);
        progressLayout = (LinearLayout) v.findViewById(R.id.progressBarLayout);
        // The adapter starts with whatever fields the form holds now; loadMetadata may replace
        // them at once.
        adapter = new SaveFooterAdapter(this, metadataViewModel.getFields().reset());
        recyclerView.setAdapter(adapter);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        ((TextView) v.findViewById(R.id.dialog_titlebar_text)).setText(getString(R.string.strProperties));
        v.findViewById(R.id.dialog_titlebar_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button ends the upload flow through the view model's stage instead of
                // dismissing this fragment itself.
                flowController.setStage(UploadViewModel.UploadStage.Finished);
            }
        });

        // The save control follows enabled, which saveMetadata turns off during a submit and turns
        // back on when the submit ends.
        this.metadataViewModel.enabled.bindTo(lifecycleHelper, new ValueListener<Boolean>() {
            @Override
            public void onChanged(Boolean value, Boolean overhangValue) {
                adapter.setSaveEnabled(value);
            }
        });

        loadMetadata();
        return v;
    }

    private void loadMetadata() {
        // Fields already held by the form are reused only when the list is non-empty and
        // getOverhang() is false; otherwise they come from the cache or from a load.
        if (!metadataViewModel.getFields().getOverhang() && !metadataViewModel.getFields().reset().isEmpty()) {
            adapter.setItems(metadataViewModel.getFields().reset());
        } else {


            // The form's model must be a FolderMetadataSource; any other type makes this cast
            // throw ClassCastException.
            FolderMetadataSource drm = (FolderMetadataSource) metadataViewModel.getModel();
            List<Field2> cached = drm.getCachedFields(metadataViewModel.getFormName());
            if (cached != null && !cached.isEmpty()) {
                // Cached Field2 objects are wrapped as view models tied to the form's model and
                // stored back in the form, so the next call takes the first branch.
                List<FieldViewModel> fields = FieldFactory.createViewModels(cached, metadataViewModel.getModel());
                metadataViewModel.getFields().set(fields);
                adapter.setItems(metadataViewModel.getFields().reset());
            } else {

                progressLayout.setVisibility(View.VISIBLE);

                drm.loadFields(metadataViewModel.getFormName(), new ResultCallback<List<Field2>>() {
                    @Override
                    public void onSuccess(List<Field2> field2s) {

                        progressLayout.setVisibility(View.GONE);
                        List<FieldViewModel> fields = FieldFactory.createViewModels(field2s, metadataViewModel.getModel());
                        metadataViewModel.getFields().set(fields);
                        adapter.setItems(metadataViewModel.getFields().reset());
                    }

                    @Override
                    public void onFailure(int i, String s, Exception e) {
                        // On failure the list keeps whatever items it had, and the error is both
                        // logged and posted for display.
                        progressLayout.setVisibility(View.GONE);
                        Log2.error("MetadataEditFragment", s, e);
                        ServiceLocator2.getEventBus().post(new ErrorInfo(s, e));
                    }
                });
            }
        }
    }

    private void saveMetadata() {

        // enabled doubles as an in-flight flag: while a submit runs it is false, so another save
        // request is logged and dropped.
        if (!metadataViewModel.enabled.reset()) {
            Log2.debug("MetadataEditFragment", "Request to save ignored (currently disabled)");
            return;
        }
        metadataViewModel.enabled.set(false);
        progressLayout.setVisibility(View.VISIBLE);
        metadataViewModel.submit(new BindingCallback(presenter) {
            @Override
            public void handleResult(Object o) {
                progressLayout.setVisibility(View.GONE);
                metadataViewModel.enabled.set(true);
                Toast.makeText(getActivity(), ServiceLocator2.getStrings().getString(R.string.strMetadataSuccessfullyUploaded), Toast.LENGTH_LONG).show();
                flowController.setCancelable(true);
                flowController.setStage(UploadViewModel.UploadStage.Finished);
                dismiss();
            }

            @Override
            public void handleFailure(int stringResourceId, String message, Exception exception) {
                progressLayout.setVisibility(View.GONE);
                metadataViewModel.enabled.set(true);
                // The user sees a fixed upload-error string rather than the server message; the
                // exception is attached to the ErrorInfo.
                ServiceLocator2.getEventBus().post(new ErrorInfo(ServiceLocator2.getStrings().getString(R.string.strMetadataUploadError), exception));
            }
        });
    }

    public void validateAndSave() {
        UiUtils.hideKeyboard(getActivity(), getView());

        // Every field logs its value before validation runs.
        for (FieldViewModel field : metadataViewModel.getFields().reset()) {
            field.logValue();
        }

        // Each string from getMetadataStrings is treated as one validation error; an empty list
        // means the form may be saved.
        List<String> errors = metadataViewModel.getMetadataStrings();
        if (errors.isEmpty()) {
            saveMetadata();
        } else {
            // The errors are joined one per line into a scrollable alert with only an OK button;
            // setCancelable(false) means back or an outside tap cannot close it.
            String joinedMessage = TextUtils.join("\n", errors);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ScrollView lLayout = (ScrollView) inflater.inflate(R.layout.dialog_alert_scrollable, null);
            TextView message = (TextView) lLayout.findViewById(R.id.dialogAlertMessage);
            message.setText(joinedMessage);
            new AlertDialog.Builder(getActivity())
                    .setView(lLayout)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setTitle(getString(R.string.strValidationErrorTitle))
                    .create()
                    .show();
            // enabled is set to true after a failed validation, so the save control is usable once
            // the alert is closed.
            metadataViewModel.enabled.set(true);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the dialog ends the upload flow just as the close button does.
        flowController.setStage(UploadViewModel.UploadStage.Finished);
    }
}
