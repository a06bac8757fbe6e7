/*
 * Shows one non-cancelable alert whose title and message come from the launching intent's
 * AlertTitle and AlertMessage extras, and finishes the activity when OK is pressed.
 */
package com.bradarex.mobile.tablet.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bradarex.mobile.activities.SFAppRecreationCheckActivity;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;

public class FolderWidgetAlertActivity extends SFAppRecreationCheckActivity {

	/**
	 * Both are null when the intent or the matching extra is absent, and are passed to the dialog
	 * unchanged.
	 */
	private String title, message;
	/**
	 * Set on the first resume, so later resumes do not stack another dialog on the one already
	 * open.
	 */
	private boolean alertShown;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		super.doCreate(savedInstanceState);

		Intent intent = getIntent();
		if( intent != null )
		{
			title = intent.getStringExtra("AlertTitle");
			message = intent.getStringExtra("AlertMessage");
		}
	}

	@Override
	protected void doResume()
	{
		super.doResume();

        // Shown on the first resume only; the open alert persists across pause and resume.
        if( !alertShown )
        {
            alertShown = true;
            showAlert();
        }
	}

	private void showAlert()
	{
		UiUtils.showNonCancelableDialog( this,
				title,
				message,
				getString( R.string.strOK ),
				dismissListener,
				null, null);
	}

    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // The dialog is dismissed before the activity finishes.
            dialog.dismiss();
            finish();
        }
    };
}
