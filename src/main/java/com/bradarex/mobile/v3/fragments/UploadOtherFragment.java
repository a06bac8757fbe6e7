/*
 * Shows an upload dialog with buttons for picking documents, taking a photo, recording video and
 * recording audio. Each button dismisses the dialog and then forwards to the CreateMenuContract
 * from ViewModels.getFileCache. Buttons are hidden by policy: the document picker when the
 * wrapping check in ShareFileUtils is true, photo and video when the MDX policy blocks the camera,
 * and video and audio when it blocks the microphone. Camera actions need both camera and audio
 * permission and audio recording needs audio permission; when one is missing, a permission request
 * is issued and the action does not run.
 */
package com.bradarex.mobile.v3.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.createmenu.CreateMenuContract;
import com.bradarex.mvvm.services.ServiceLocator2;

public class UploadOtherFragment extends BladeDialogFragment {

    private final String tag = "UploadOtherFragment";

    /**
     * Read from the ViewModels file cache when the fragment is constructed.
     */
    private final CreateMenuContract viewModel = ViewModels.getFileCache();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.uploadother_fragment, container);

        TextView title = (TextView) rv.findViewById(R.id.dialog_titlebar_text);

        title.setText(getActivity().getString(R.string.strUploadFiles));

        View closeButton = rv.findViewById(R.id.dialog_titlebar_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button btnSAF = (Button) rv.findViewById(R.id.btnUploadSAF);
        // When the wrapping check is true the document-picker button is hidden; otherwise it opens
        // the picker.
        if (ShareFileUtils.isMobileIronWrapped() == true) {
            btnSAF.setVisibility(View.GONE);
        } else {
            btnSAF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                    viewModel.openDocumentPicker();
                }
            });
        }

        Button btnPhoto = (Button) rv.findViewById(R.id.btnPhoto);
        Button btnVideo = (Button) rv.findViewById(R.id.btnVideo);
        // A camera block hides both photo and video, whatever the microphone policy says.
        if (ServiceLocator2.getMdxPolicy().isCameraBlocked()) {
            //MDX camera policy overrides all
            btnPhoto.setVisibility(View.GONE);
            btnVideo.setVisibility(View.GONE);
        } else {
            // A microphone block without a camera block hides only video; photo stays available.
            if(ServiceLocator2.getMdxPolicy().isMicrophoneBlocked()) {
                Log2.debug("UploadOtherFragment", "Disabling Video due to MDX microphone policy");
                btnVideo.setVisibility(View.GONE);
            } else {
                btnVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The dialog is dismissed before the permission check, so when permission
                        // is missing the click ends after the request is issued.
                        dismiss();
                        if(ensureCameraPermission(true)) {
                            viewModel.recordVideo();
                        }
                    }
                });
            }

            btnPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                    if(ensureCameraPermission(false)) {
                        viewModel.takePhoto();
                    }
                }
            });
        }

        Button btnRecordAudio = (Button) rv.findViewById(R.id.btnRecordAudio);
        // Audio recording is hidden whenever the microphone is blocked, independent of the camera
        // policy.
        if(ServiceLocator2.getMdxPolicy().isMicrophoneBlocked()) {
            btnRecordAudio.setVisibility(View.GONE);
        } else {
            btnRecordAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                    recordAudio();
                }
            });
        }

        return rv;
    }

    /**
     * Returns true only when both CAMERA and RECORD_AUDIO are already granted, even for a photo.
     * Otherwise it requests both together and returns false, so the caller skips the action.
     */
    private boolean ensureCameraPermission(boolean isVideo) {
        boolean isCameraPermissionAlreadyGranted = true;
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            isCameraPermissionAlreadyGranted = false;
        }
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            isCameraPermissionAlreadyGranted = false;
        }
        if ((!isCameraPermissionAlreadyGranted)) {
            // Request code 7 for video, 5 for photo
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    isVideo ? 7 : 5);
            return false;
        }
        return true;
    }

    /**
     * Records only when RECORD_AUDIO is granted; otherwise it requests that one permission with
     * code 6 and records nothing.
     */
    private void recordAudio() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    6);
        } else {
            viewModel.recordAudio();
        }
    }
}
