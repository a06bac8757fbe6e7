/*
 * Watches activity creation across the whole application to confirm that the editor activity for a
 * document really appears after the renderer is asked to view it, and asks again if it does not.
 * The host first calls monitorEditorActivityForFile to pick the activity class to expect, then
 * registers the monitor with the application's lifecycle callbacks and starts the retry thread.
 * onActivityCreated sets the shared editorStarted flag and unregisters the monitor once a matching
 * activity is created. The retry thread reads that flag every two seconds and calls
 * renderer.view() again, up to six times. register and unregister are static and synchronized, and
 * they track registration in each instance's registered flag.
 */
package com.bradarex.mobile.editing.docrenderer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.valroro.o2.api.O2Activity;
import com.pelvaro.sharefile.documentrenderer.api.DocumentRenderer;
import com.pelvaro.sharefile.documentrenderer.fox.PDFActivity;
import com.bradarex.common.FileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mvvm.app.AppViewModel;

import java.util.concurrent.atomic.AtomicBoolean;

// Activity Monitor for debugging.
public class DocRenderActivityMonitor implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "DocRenderActivityMonitor";

    private final Activity activity;

    private final DocumentRenderer renderer;

    /**
     * Written on the main thread by onActivityCreated and read by the retry thread, so it is
     * shared across threads.
     */
    private final AtomicBoolean editorStarted = new AtomicBoolean(false);

    /**
     * Stays null until monitorEditorActivityForFile runs; while it is null, onActivityCreated and
     * retryOpenEditor do nothing.
     */
    private Class editorClass = null;

    private boolean registered = false;

    /**
     * Constructor
     * @param renderer Renderer instance
     * @param host Activity which is hosting the editor Activity
     */
    public DocRenderActivityMonitor(DocumentRenderer renderer, Activity host) {
        // The host is kept only so the retry thread can check whether it can still show a dialog.
        this.activity = host;
        this.renderer = renderer;
        // A null renderer is logged but accepted; retryOpenEditor then skips its view() call.
        if (this.renderer == null) {
            Log2.errorWithThrowable(TAG, new Exception("NULL Doc renderer!!!"));
        }
    }

    public static synchronized void register(DocRenderActivityMonitor monitor) {

        if (monitor == null) {
            Log2.errorWithThrowable(TAG, new Exception("Trying to register NULL DocRenderActivityMonitor"));
            return;
        }
        // A second register on the same instance only logs an error, so the callbacks are never
        // added twice.
        if (monitor.registered) {
            Log2.errorWithThrowable(TAG, new Exception("Trying to register the " +
                    "DocRenderActivityMonitor"));
        } else {
            Log2.debug(TAG, "Registering");
            AppViewModel.getInstance().getApplication().registerActivityLifecycleCallbacks(monitor);
            monitor.registered = true;
        }
    }

    public static synchronized void unregister(DocRenderActivityMonitor monitor) {

        if (monitor == null) {
            Log2.errorWithThrowable(TAG, new Exception("Trying to UN-register NULL DocRenderActivityMonitor"));
            return;
        }

        // An unregistered monitor is expected here after the editor started, because
        // onActivityCreated has already unregistered it; the error is logged only when the editor
        // never started.
        if  (!monitor.registered) {

            if (!monitor.editorStarted.get()) {
                Log2.errorWithThrowable(TAG, new Exception("Trying to UN-register invalid "
                        +
                        "DocRenderActivityMonitor"));
            }
        } else {
            Log2.debug(TAG, "UN-Registering");
            AppViewModel.getInstance().getApplication().unregisterActivityLifecycleCallbacks(monitor);
            monitor.registered = false;
        }
    }

    public void monitorEditorActivityForFile(String fileName) {

        Log2.debug(TAG, "monitorEditorActivityForFile: " + fileName);
        // "Report.PDF" or "a.pdf" expects PDFActivity, since the extension is compared ignoring
        // case; any other extension expects O2Activity.
        if (FileUtils.getExtension(fileName).equalsIgnoreCase("pdf")) {
            editorClass = PDFActivity.class;
            Log2.debug(TAG, "monitor PDFActivity");
        } else {
            editorClass = O2Activity.class;
            Log2.debug(TAG, "monitor O2Activity");
        }
    }

    private void retryOpenEditor() {
        // Retries only when an expected class is set, the editor has not been seen yet, and a
        // renderer exists.
        if (editorClass != null && !editorStarted.get() && renderer != null) {
            Log2.debug(TAG, "Editor Activity not started. Retry..");
            renderer.view();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        // Check if it is the right Activity.
        if (editorClass != null && !editorStarted.get()) {
            Log2.debug(TAG, "Check if " + activity.getClass().getCanonicalName() + " is instance of " +
                    editorClass.getCanonicalName());
            // isAssignableFrom also accepts subclasses of the expected activity class.
            if (editorClass.isAssignableFrom(activity.getClass())) {
                Log2.debug(TAG, "Editor Activity Started!! " + activity.getClass().getCanonicalName());
                // Setting the flag stops further checks and ends the retry loop, and the monitor
                // then removes itself from the application callbacks.
                editorStarted.getAndSet(true);
                unregister(this);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Thread started after the document is handed to the renderer.
     * Checks if the expected Editor Activity gets created.
     * If not, calls renderer.view() again.
     */
    private Thread retryThread = new Thread() {
        @Override
        public void run() {
            // The loop sleeps before each check, so retries fall at about 2, 4, … 12 s after
            // start; an interrupt is only logged and the loop goes on.
            Log2.debug(TAG, "Retry thread stated.");
            int retryCount = 0;
            int maxRetries = 6;
            while(retryCount < maxRetries) {
                try {
                    Log2.debug(TAG, "Retry thread sleep. Retry count " + retryCount);
                    sleep(2000);
                } catch (InterruptedException e) {
                    Log2.errorWithThrowable(TAG, e);
                }

                // Stops as soon as AppUtils.canShowDialog reports that the host can no longer show
                // a dialog.
                if (!AppUtils.canShowDialog(activity)) {
                    Log2.debug(TAG, "Exit retry thread since Activity context not safe.");
                    return;
                }

                if (editorStarted.get()) {
                    Log2.debug(TAG, "Editor Activity started. Exit Retry thread");
                    return;
                }

                Log2.debug(TAG, "Retry thread exit sleep...");

                retryOpenEditor();
                retryCount++;
            }

            // Reached only after all six retries ran and no editor activity was seen.
            if (!editorStarted.get()) {
                Log2.errorWithThrowable(TAG, new Exception(" Editor Activity not launched after " +
                        "max retries. SecureBrowse problem?!!!"));
            }
        }
    };

    public void startRetry() {
        // A Thread object can be started only once, so a second startRetry on the same monitor
        // throws IllegalThreadStateException.
        retryThread.start();
    }
}
