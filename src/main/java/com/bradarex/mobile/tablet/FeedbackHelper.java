/*
 * Opens a chooser for an email app, with a mailto intent addressed to the feedback address from
 * resources and a subject line already filled in.
 */
package com.bradarex.mobile.tablet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FeedbackHelper {
	
	public static void sendFeedbackEmail(Context c) {
		Intent feedbackEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + c.getString(R.string.feedbackEmailAddress)));
		feedbackEmailIntent.putExtra(Intent.EXTRA_SUBJECT, c.getString(R.string.feedbackEmailSubject));
		c.startActivity(Intent.createChooser(feedbackEmailIntent, c.getString(R.string.sendFeedback)));
	}
}
