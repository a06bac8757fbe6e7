/*
 * Shows upload progress for one document and moves the upload flow to its next stage when the
 * upload is done. Upload state lives in an UploadStatus registered globally under the ToggleField
 * key, and the flow stage lives in the registered UploadViewModel. A completion broadcast whose
 * stream id matches the status label sets the status enabled. The bound listener then hides the
 * progress bar and moves the stage to ContentType. checkUploadComplete moves it directly if the
 * status is already valid. Skip and cancel move to Finished instead. The receiver and the
 * registration are set up on view creation and resume, and removed in onStop.
 */
package com.bradarex.mobile.tablet.upload;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvaro.binding.observable.DispatchingListener;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.shared.IntentLauncher;
import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFEntryPointActivity;
import com.bradarex.mobile.v3.fragments.BaseLifecycleFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.UploadViewModel;
import com.bradarex.mvvm.fields.ToggleField;
import com.bradarex.mvvm.fields.UploadStatus;

public class UploadProgressFragment extends BaseLifecycleFragment implements View.OnClickListener, IntentLauncher {

    protected Button skipButton;
    protected ProgressBar progressBar;
    protected TextView titleText;
    /**
     * A broadcast receiver registered with the activity. Null means it is not registered, and both
     * onResume and onStop test for that.
     */
    SFEntryPointActivity.SFUploadProgressListener uploadListener;

    /**
     * The shared upload status. onResume may swap it for whichever one is registered at that time.
     */
    private ToggleField uploadViewModel;
    private UploadViewModel navigator;

    /**
     * If a status is already registered, it is reused and info is ignored. Otherwise a new one is
     * built from the navigator's upload result and registered. So an UploadViewModel must already
     * be registered.
     */
    public static UploadProgressFragment newInstance(UploadInfo info) {

        final UploadProgressFragment f = new UploadProgressFragment();

        f.navigator = (UploadViewModel) ViewModels.getViewModel(UploadViewModel.class);

        UploadStatus viewModel = (UploadStatus) ViewModels.getViewModel(ToggleField.class);
        if (viewModel == null) {
            viewModel = new UploadStatus(f.navigator.getUploadResult(), info);
            ViewModels.registerViewModel(ToggleField.class, viewModel);
        }

        f.uploadViewModel = viewModel;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.uploadFragTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
                        savedInstanceState) {

        Log2.debug("UploadProcessingFragment", "onCreateView");

        View v = inflater.inflate(R.layout.upload_progress_fragment, container, false);

        skipButton = (Button) v.findViewById(R.id.UploadProgressDialog_SkipButton);
        progressBar = (ProgressBar) v.findViewById(R.id.UploadProgressDialog_ProgressBar);
        titleText = (TextView) v.findViewById(R.id.UploadProgressDialog_Title);

        skipButton.setOnClickListener(this);

        // The status hint is the title placed into the "uploading document" format string.
        setUploadingText(uploadViewModel.getHint());
        // The progress bar shows while the status is not valid.
        setProgressVisible(!uploadViewModel.isValid());

        // The listener is tied to lifecycleHelper. On each change it hides the progress bar when
        // the new value is true and shows it when false, and a true value also moves the flow
        // forward.
        uploadViewModel.getEnabled().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean newItem, Boolean oldItem) {
                handleChange(newItem, oldItem);
            }

            public void handleChange(Boolean now, Boolean old) {

                setProgressVisible(!now);

                if (now) {
                    onUploadComplete();
                }
            }
        });

        // The receiver is registered here, so the onResume that follows view creation sees a
        // non-null field and does not register a second one.
        uploadListener = new SFEntryPointActivity.SFUploadProgressListener(getActivity(), this);
        getActivity().registerReceiver(uploadListener, SFEntryPointActivity.SFUploadProgressListener.uploadCompleteFilter);

        // This check comes after the binding, so an upload that finished before the view existed
        // still moves the flow forward.
        checkUploadComplete();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onStop removes the registration. So on resume, a status held here is registered again
        // when none is present, and otherwise the registered one is adopted. If both are null the
        // field stays null, and checkUploadComplete then does nothing.
        ToggleField registered = (ToggleField) ViewModels.getViewModel(ToggleField.class);
        if (registered == null && uploadViewModel != null) {
            ViewModels.registerViewModel(ToggleField.class, uploadViewModel);
        } else {
            uploadViewModel = registered;
        }

        navigator = (UploadViewModel) ViewModels.getViewModel(UploadViewModel.class);

        if (uploadListener == null) {
            uploadListener = new SFEntryPointActivity.SFUploadProgressListener(getActivity(), this);
            getActivity().registerReceiver(uploadListener, SFEntryPointActivity.SFUploadProgressListener.uploadCompleteFilter);
        }

        checkUploadComplete();
    }

    @Override
    public void onStop() {
        super.onStop();

        ViewModels.unregisterViewModel(ToggleField.class);

        //unregister upload progress listener
        try {
            if (uploadListener != null) {
                getActivity().unregisterReceiver(uploadListener);
                uploadListener = null;
            }
        } catch (Exception e) {
            Log2.warnWithError("UploadProcessingFragment", "Failed to unregister upload listener", e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == skipButton) {
            finishUpload();
        }
    }

    private void setUploadingText(String title) {
        String str = String.format(getString(R.string.strUploadingDocument), title);
        titleText.setText(str);
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the bar's space in the layout, so the views around
            // it do not shift.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void finishUpload() {
        // Skip and cancel both end the flow at Finished, while a completed upload goes on to
        // ContentType.
        navigator.setStage(UploadViewModel.UploadStage.Finished);
    }

    private void onUploadComplete() {
        Log2.debug("UploadProcessingFragment", "Upload completed");
        navigator.setStage(UploadViewModel.UploadStage.ContentType);
    }

    private void checkUploadComplete() {
        if (uploadViewModel != null && uploadViewModel.isValid()) {
            onUploadComplete();
        }
    }

    /**
     * The receiver is built with this fragment as its IntentLauncher. Only the upload-complete
     * action is acted on, and any other action is just logged.
     */
    @Override
    public void launch(Context context, Intent intent) {

        String action = intent.getAction();

        Log2.debug("UploadProcessingFragment", "upload progress action: " + action);

        if ("com.bradarex.mobile.sfsync.uploadcomplete".equals(action)) {
            handleUploadIntent(intent);
        }
    }

    private void handleUploadIntent(Intent intent) {
        Bundle data = intent.getExtras();
        // The queue item is read from the queueItem extra, and if it is missing the intent is
        // ignored.
        QueueItem item = data.getParcelable("queueItem");

        if (item != null) {
            String streamId = item.getStreamId();

            Log2.debug("UploadProcessingFragment", "queue item streamId: " + streamId + " upload info uuid: " + uploadViewModel.getLabel() + " itemId: " + item.getSfId());

            // The broadcast counts only for this upload. For example, stream id "abc" with status
            // label "abc" sets the status enabled, which fires the bound listener. An empty stream
            // id never matches.
            if ((!TextUtils.isEmpty(streamId)) && streamId.equals(uploadViewModel.getLabel())) {
                uploadViewModel.setEnabled(true);

                // The navigator's title is set to the uploaded item's sf id.
                navigator.setTitle(item.getSfId());
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the dialog is treated the same as pressing skip.
        finishUpload();
    }
}
