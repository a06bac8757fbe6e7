/*
 * Shows a dialog-style screen that gathers optional user comments and passes them, with any crash
 * message from the launching intent, to a DiagnosticsPresenter that sends the log.
 * onCreateActivity reads the intent extras, which can set the log file prefix on the current
 * LogSource before anything is sent. Tapping send hides the send button and shows the progress bar
 * until the presenter says whether a send started. The ResultListener callbacks then show a toast;
 * on failure the detail text is also copied to the clipboard and the screen closes.
 */
package com.bradarex.mobile.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradarex.core.DocumentSettings;
import com.bradarex.core.ErrorCode;
import com.bradarex.util.listener.ResultListener;
import com.bradarex.core.log.LogFileFactory;
import com.bradarex.core.log.Log2;
import com.bradarex.core.log.LogSource;
import com.bradarex.mobile.SFActivity;
import com.bradarex.mobile.sendlog.DiagnosticsPresenter;
import com.bradarex.mobile.settings.AppSettings;
import com.bradarex.mobile.shared.h.LocalInfoStore;
import com.bradarex.mobile.tablet.R;

public class SendlogActivity extends SFActivity implements ResultListener {

	
	private DiagnosticsPresenter sendlogManager;
	
	// UI elements
	private Button sendButton;
	private ImageButton closeButton;
	private ProgressBar progressBar;
	private EditText commentsEdit;
	private TextView promptText;

	//variables for putting in the file prefix
	private String userName = null;
	private boolean crash = false;
	private String crashMessage = null;

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);
		
		setContentView(R.layout.activity_sendlog);
		
		Log2.debug("SendlogActivity", "Sendlog created from " + DocumentSettings.getOrigin());
		
		// The activity is passed as both context and ResultListener, so the send outcome comes
		// back to onSuccess and onFailure below.
		sendlogManager = DiagnosticsPresenter.getInstance(this, this, LocalInfoStore.getInstance(this));

		// reference UI elements
		sendButton = (Button)findViewById(R.id.btnSendlog);
		sendButton.setOnClickListener(new SendClickListener());
		closeButton = (ImageButton)findViewById(R.id.dialog_titlebar_close_button);
		closeButton.setOnClickListener(new CloseClickListener());
		progressBar = (ProgressBar)findViewById(R.id.pbrCrashReportSendingLog);
		commentsEdit = (EditText)findViewById(R.id.edtCrashReportComments);
		promptText = (TextView)findViewById(R.id.txtSendlogPrompt);
		
		//set the title explicitly
		TextView title = (TextView)findViewById(R.id.dialog_titlebar_text);
		title.setText(R.string.send_log);

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// A missing crash extra reads as false.
			crash = extras.getBoolean("com.bradarex.mobile.activities.SendlogActivity.crash");
			String prompt = extras.getString("com.bradarex.mobile.activities.SendlogActivity.prompt");
			if(prompt != null) {
				promptText.setText(prompt);
			}
			String user = extras.getString("com.bradarex.mobile.activities.SendlogActivity.user");
			if(user != null) {
				userName = user;
				LogSource source = Log2.getSource();
				// The prefix is set only when the active log source is a LogFileFactory. For user
				// name u1 it is crash_u1 when crash is true, otherwise just u1.
				if(source instanceof LogFileFactory) {
					((LogFileFactory)source).setPrefix(((crash) ? "crash_" : "") + userName);
				}
			}
			crashMessage = extras.getString("CRASH_ERROR_MESSAGE");
			Log2.debug("SendlogActivity", "Crash error message in sendlog activity -> "+crashMessage);
		}
		// A crash with no user name still gets the plain prefix crash.
		if(userName == null && crash){
			LogSource source = Log2.getSource();
			if(source instanceof LogFileFactory) {
				((LogFileFactory)source).setPrefix("crash");
			}
		}
		// The screen starts idle: send button shown, close enabled, progress hidden.
		setControlsVisible(true);
	}
	
	/**
	 * Toggles between idle (true) and sending (false). The progress bar is shown exactly when the
	 * send button is hidden.
	 */
	private void setControlsVisible(final boolean visible) {
		sendButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		closeButton.setEnabled(visible);
		progressBar.setVisibility(visible ? View.GONE : View.VISIBLE);
	}
	
	private void closeActivity() {
		finish();
	}
	
	/**
	 * Implement ResultListener methods
	 */

	@Override
	public void onFailure(ErrorCode errorCode, String detail) {
		
		String tokenCopiedToClipboardMessage = "";
		// The toast shows only the first seven characters of detail, while the full detail goes to
		// the clipboard.
		tokenCopiedToClipboardMessage  = String.format(getString(R.string.sendlog_receipt), detail.substring(0,7));
		tokenCopiedToClipboardMessage += getString(R.string.sendlog_receipt_clipboard);

		// Clipboard or toast errors are only logged. The finally block restores the controls and
		// closes the screen in every case.
		try {
			//copy the Sendlog server receipt and show it as a toast message
			copyToClipboard(detail);
			onSuccess(errorCode, tokenCopiedToClipboardMessage);
		} catch (Exception e) {
			Log2.errorWithThrowable("SendlogActivity", e);
		} finally {
			setControlsVisible(true);
			closeActivity();
		}
	}

	@Override
	public void onSuccess(ErrorCode errorCode, String detail) {
		StringBuilder infoBuffer = new StringBuilder("");
		// Any code other than OK gets an Error: prefix, so the toast reads NAME (code), then the
		// detail on the next line.
		if (errorCode != ErrorCode.OK) {
			infoBuffer.append("Error: ");
		}
		infoBuffer.append(errorCode.name()).append(" (").append(errorCode.getCode()).append(")").append("\n").append(detail);
		Toast.makeText(this, infoBuffer.toString(), Toast.LENGTH_LONG).show();
	}
	
	private void copyToClipboard(String token) {
		ClipboardManager manager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("label", token);
		manager.setPrimaryClip(clip);
	}
	
	/**
	 * Inner class: when Send Log button is clicked
	 */
	private class SendClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			setControlsVisible(false);

			// The body holds the user text under a heading, then a blank line, then the crash
			// reason under its own heading. A section is left out when its text is empty or null,
			// so the body can be empty.
			StringBuffer comments= new StringBuffer();
			
			String userComment = commentsEdit.getText().toString();	
			if(!userComment.isEmpty()){
				comments.append("User Comments" + "\n" + "----------------------" + "\n" + userComment);
				}		
			
			if(crashMessage != null){
				if(comments.length() != 0){
					comments.append("\n\n");
				}
				comments.append("Reason for Application Crash" + "\n" + "---------------------------------------" + "\n" + crashMessage);
			}
			
			// The presenter reports whether a send started. If not, the controls are shown again
			// at once.
			boolean sending = sendlogManager.addUserComment(comments.toString(),crash);
			Log2.verbose("SendlogActivity", comments.toString());
			// controls stay hidden while the log is being sent
			setControlsVisible(!sending);
		}
	}
	
	/**
	 * Inner class: when 'x' (close) button is clicked
	 */
	private class CloseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			closeActivity();
		}
	}	
}
