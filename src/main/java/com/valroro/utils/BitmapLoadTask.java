/*
 * Decodes one image Uri into a ByteBuilder on a background thread while a cancelable progress
 * dialog is offered to the user. onPreExecute schedules the dialog to appear only after 500 ms, so
 * a quick load never shows it, and each finishing path removes that pending show and dismisses the
 * dialog. A decode error stores a message and cancels the task, which makes AsyncTask call
 * onCancelled, and there the message becomes a toast. A non-null result on normal completion goes
 * to the subclass's onBitmapLoaded, and the dialog then stays up until it has been visible for at
 * least 500 ms.
 */
package com.valroro.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.valroro.o2.api.R;
import com.valroro.text.ByteBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class BitmapLoadTask extends AsyncTask<Uri, Integer, ByteBuilder> {

    private final Context context;
    private ProgressDialog dialog;
    private Handler handler;
    private String errorMessage = null;
    private long showTime = 0;

    public BitmapLoadTask(Context context) {

        this.context = context;
        this.dialog = createProgressDialog(this.context);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Records when the dialog actually appears so dismissDialog can tell how long it
                // has been on screen.
                showTime = System.currentTimeMillis();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog also cancels the task, and dismissDialog(0) closes the
                // dialog at once.
                BitmapLoadTask.this.cancel(true);
                dismissDialog(0);
            }
        });

        this.handler = new Handler();
    }

    private static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.o2__loading_image));
        dialog.setIndeterminate(true);
        dialog.setProgressNumberFormat(null);
        dialog.setProgressPercentFormat(null);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(true);
        return dialog;
    }

    private final Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            dialog.show();
        }
    };

    private void dismissDialog(long minShowTime) {
        // Removing the pending show first means a load that ends before the 500 ms delay never
        // displays the dialog at all.
        handler.removeCallbacks(showDialogRunnable);
        if (dialog.isShowing()) {

            long elapsedTime = System.currentTimeMillis() - showTime;
            // Example: minShowTime 500 with the dialog shown 200 ms ago gives remainingTime 300,
            // so dismissal is posted 300 ms later; zero or negative dismisses immediately.
            long remainingTime = minShowTime - elapsedTime;

            if (remainingTime > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, remainingTime);
            } else {
                dialog.dismiss();
            }

        }

    }

    protected ByteBuilder loadBitmap(Uri[] params) {

        ByteBuilder builder = null;

        try {

            // Only the first Uri is read, so params must hold at least one element.
            final Uri uri = params[0];
            builder = BitmapUtils.decode(context, uri, 4194304);

        } catch (FileNotFoundException e) {
            errorMessage = context.getString(R.string.o2__loading_image_unexpected_error);
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so
            // errorMessage reaches the toast and the null builder is never delivered.
            cancel(true);
        } catch (IOException e) {
            errorMessage = context.getString(R.string.o2__loading_image_unexpected_error);
            cancel(true);
        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding is caught as well and reported with its own
            // message instead of crashing the task.
            errorMessage = context.getString(R.string.o2__loading_image_out_of_memory_error);
            cancel(true);
        }

        return builder;
    }

    public abstract void onBitmapLoaded(ByteBuilder bitmap);

    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
    }

    protected void onLoadFinished(ByteBuilder bitmap) {
        super.onPostExecute(bitmap);

        // A null result is not passed on, but the dialog is still dismissed.
        if (bitmap != null) {
            onBitmapLoaded(bitmap);
        }
        // 500 ms is the minimum on-screen time, which keeps a dialog that has just appeared from
        // vanishing the moment it shows.
        dismissDialog(500);
    }

    @Override
    protected ByteBuilder doInBackground(Uri... uris) {
        return loadBitmap(uris);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // A cancel that comes from the dialog leaves errorMessage null, so no toast is shown.
        if (errorMessage != null) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }

        dismissDialog(0);
    }

    @Override
    protected void onPostExecute(ByteBuilder result) {
        onLoadFinished(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        handler.postDelayed(showDialogRunnable, 500);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
