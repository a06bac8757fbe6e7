/*
 * Shows the device log. A background task runs logcat -d, displays its output and writes the same
 * bytes to the private file logcat.txt. The menu can reload the log, clear the log buffer and
 * reload it, or share logcat.txt through a chooser using a URI from the file share service. The
 * shared file holds whatever the most recent load wrote.
 */
package com.bradarex.mobile.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFActivity;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LogCatActivity extends SFActivity {

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);

        Crashlytics.start(this);

        setContentView(R.layout.logcat_activity);

        loadLog();
    }

    /**
     * Each call starts a new task on the thread-pool executor and passes the output file name as
     * its only parameter. The loading text is shown before the work starts.
     */
    private void loadLog() {
        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                ((TextView) findViewById(R.id.textView)).setText(R.string.strLoading);

                super.onPreExecute();
            }

            // Reads the command output in 8192-byte chunks and writes each chunk to both the
            // string and the file. On an IOException, the error is logged and the text read so far
            // is returned.
            protected String readLog(String... params) {
                StringBuilder processLog = new StringBuilder();

                try {
                    // the output file name is the first parameter
                    String filename = params[0];
                    // MODE_PRIVATE replaces any earlier file, so logcat.txt holds only the latest
                    // dump.
                    FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);

                    // With -d, logcat dumps the current buffer and exits, which is what lets the
                    // read loop reach the end of the stream.
                    Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});

                    InputStream logOutputStream = process.getInputStream();
                    int read;
                    byte[] buffer = new byte[8192];
                    while (true) {
                        read = logOutputStream.read(buffer);
                        if (-1 == read) {
                            break;
                        } else {
                            processLog.append(new String(buffer, 0, read));
                            out.write(buffer, 0, read);
                        }
                    }

                    logOutputStream.close();

                    out.close();
                } catch (IOException ex) {
                    Log2.errorWithThrowable("LogCatActivity", ex);
                }

                return processLog.toString();
            }

            // Runs on the UI thread from onPostExecute, and makes the text view scrollable for
            // long logs.
            protected void showLog(String content) {
                TextView textView = (TextView) findViewById(R.id.textView);
                textView.setText(content);
                textView.setMovementMethod(new ScrollingMovementMethod());
            }

            @Override
            protected String doInBackground(String... params) {
                return readLog(params);
            }

            @Override
            protected void onPostExecute(String s) {
                showLog(s);

                super.onPostExecute(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "logcat.txt");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logcat_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handled items return true. Unknown items go to the superclass.
        switch (id) {
            case R.id.action_reloadLog:
                loadLog();
                break;
            case R.id.action_clearLog:
                clearLog();
                break;
            case R.id.action_shareLog:
                shareLog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * The file is taken from getFilesDir, which is where openFileOutput wrote it during the last
     * load.
     */
    private void shareLog() {
        File logFile = new File(getFilesDir(), "logcat.txt");

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, ServiceLocator2.getFileShareService().createShareUri(logFile, "logcat"));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getPackageName() + " - Log");

        startActivity(Intent.createChooser(emailIntent, "Share Log..."));
    }

    private void clearLog() {
        try {
            // waitFor blocks until logcat -c has cleared the buffer, so the reload that follows
            // does not show the old entries.
            Runtime.getRuntime().exec(new String[]{"logcat", "-c"}).waitFor();
        } catch (IOException ex) {
            Log2.errorWithThrowable("LogCatActivity", ex);
        } catch (InterruptedException ex) {
            // The interrupt flag is restored, and the log is still reloaded.
            Thread.currentThread().interrupt();
        }

        loadLog();
    }

}
