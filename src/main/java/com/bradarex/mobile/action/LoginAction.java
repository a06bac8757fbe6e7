/*
 * Base for actions that drive the login activity. The constructor loads the saved hostname
 * preferences, and execute starts the subclass's login intent with request code 4660.
 * handleActivityResult sends only that request code to handleLoginResult. There, RESULT_OK is
 * passed to the subclass's handleResultExtras and every other outcome ends with finishLogin.
 * Subclasses supply the intent, the handling of the extras, and what finishing means.
 */
package com.bradarex.mobile.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.hostconfig.HostnamePrefs;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.VersionActivity;
import com.bradarex.mobile.view.UiUtils;

/*
 * Launches the login activity and handles its result
 */
public abstract class LoginAction extends EnforcePinPassAction implements ActivityResultAction {
    protected LoginAction(final Activity activity) {
        super(activity);

        HostnamePrefs.loadHostname(activity);
    }


	/* Handle action execution */
    @Override
	public ActionResult execute() {
        Intent intent = createLoginIntent();
        // A subclass that cannot build an intent gets FAILED, and no activity is started.
        if (intent == null) {
            return FAILED;
        }
        // 4660 is the login request code
        activity.startActivityForResult(intent, 4660);
        return PENDING;
    }

    @Override
    public ActionResult handleActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for any other request code yield null.
        ActionResult result = null;
        if (requestCode == 4660) {
            Log2.debug("LoginAction", "Received result: " + String.valueOf(resultCode));
            result = handleLoginResult(resultCode, data);
        }
        return result;
    }

    protected abstract ActionResult handleResultExtras(Bundle extras);

    protected abstract Intent createLoginIntent();

    protected void openVersionScreen() {
        final Intent i = new Intent(activity, VersionActivity.class);
        activity.startActivity(i);
    }

    // Handle the result set by the login activity
    private ActionResult handleLoginResult(final int result, final Intent data) {
        ActionResult actionResult = null;
        // A missing result intent is treated as a cancel whatever the result code is. The flow is
        // ended and null is returned.
        if (data == null) {
            final Exception error = new Exception("Somehow the login activity is being canceled without setting the result.");
            Log2.errorWithThrowable("LoginAction", error);
            finishLogin();
        } else {
            final Bundle bundle = data.getExtras();
            switch (result) {
                case Activity.RESULT_OK:
                    // bundle is null when the result intent has no extras, and that null is passed
                    // to the subclass unchanged.
                    actionResult = handleResultExtras(bundle);
                    break;
                case 1: // the login activity asks for the version screen
                    // The login is ended before the version screen opens, and null is returned.
                    finishLogin();
                    openVersionScreen();
                    break;
                default:
                    finishLogin();
                    break;
            }
        }

        return actionResult;
    }

	protected void showError(final int requestCode, String error, final Exception ex) {
		// A null or empty message falls back to the exception's localized message, or to the
		// generic error string when ex is null.
		if ((error == null) || (error.isEmpty())) {
			error = (ex != null) ? ex.getLocalizedMessage() : activity.getString(R.string.strError);
		}
		UiUtils.showDialog(activity, activity.getString(R.string.strSharefile), error, null, null, null, null);
		// The dialog is shown and then the login is ended, so any error shown here also closes the
		// flow.
		finishLogin();
	}

    abstract void finishLogin();
}
