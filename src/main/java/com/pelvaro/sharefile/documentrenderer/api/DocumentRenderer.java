package com.pelvaro.sharefile.documentrenderer.api;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pelvaro.sharefile.documentrenderer.fox.PDFActivity;
import com.valroro.o2.api.O2FileType;

/**
 * Local service that opens one document at a time for a host activity. PDF files go to
 * PDFActivity; the O2 file types go to the O2 editor through a RendererO2File (found by name, as an
 * EditorBackend), which hands the data, save path and results to the host's DocumentRendererCallback.
 * Flags are the O2File.FLAG_* bits and are passed to the editor when it is started.
 */
public class DocumentRenderer extends Service {

    private static final String TAG = "DocumentRenderer";

    /** The O2File.ACTION_ values. */
    public static final int ACTION_CREATE = 0, ACTION_VIEW = 1, ACTION_EDIT = 2;

    /** O2Activity.FINISH_DISCARD. */
    public static final int FINISH_DISCARD = -1;

    private static final String O2_BACKEND = "com.pelvaro.sharefile.documentrenderer.o2.RendererO2File";

    public class LocalBinder extends Binder {
        public DocumentRenderer getService() {
            return DocumentRenderer.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    private Activity hostActivity;

    /**
     * The editor activity showing the document (PDFActivity or the O2 activity), once it has
     * registered itself.
     */
    private Activity currentActivity;

    private DocumentRendererCallback callback;

    private String path;

    private String title;

    private int flags;

    /**
     * Null for a PDF file.
     */
    private EditorBackend o2File;

    public static boolean canRenderExtension(String ext) {
        return "pdf".equalsIgnoreCase(ext) || O2FileType.fromFileExtension(ext) != null && hasO2Editor();
    }

    public static boolean isSupported(String mime) {
        return "application/pdf".equalsIgnoreCase(mime) || O2FileType.fromMimeType(mime) != null && hasO2Editor();
    }

    private static boolean hasO2Editor() {
        try {
            Class.forName(O2_BACKEND);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static EditorBackend createO2Editor(String path, DocumentRendererCallback callback) {
        try {
            return (EditorBackend) Class.forName(O2_BACKEND)
                    .getConstructor(String.class, DocumentRendererCallback.class).newInstance(path, callback);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "no O2 editor", e);
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void open(Activity activity, DocumentRendererCallback callback, String path, int flags) {
        openWithTitle(activity, callback, path, flags, null);
    }

    public void openWithTitle(Activity activity, DocumentRendererCallback callback, String path, int flags, String title) {
        Log.d(TAG, "open " + path + " flags=" + flags);
        this.hostActivity = activity;
        this.callback = callback;
        this.path = path;
        this.flags = flags;
        this.title = title;
        currentActivity = null;
        if (path != null && path.toLowerCase().endsWith(".pdf")) {
            o2File = null;
        } else {
            o2File = createO2Editor(path, callback);
        }
    }

    public void setFlag(int flag) {
        flags |= flag;
    }

    public void clearFlag(int flag) {
        flags &= ~flag;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    public void view() {
        start(ACTION_VIEW);
    }

    public void edit() {
        start(ACTION_EDIT);
    }

    public void create() {
        start(ACTION_CREATE);
    }

    private void start(int action) {
        if (o2File == null) {
            Intent intent = new Intent(hostActivity, PDFActivity.class);
            intent.putExtra("extra_filename", path);
            // mode 1 views, mode 2 edits (annotations)
            intent.putExtra("extra_mode", action == ACTION_VIEW ? 1 : 2);
            intent.putExtra("extra_flags", flags);
            hostActivity.startActivity(intent);
        } else {
            o2File.start(hostActivity, action, flags);
        }
    }

    /**
     * Saves to the callback's save path; the result goes to callback.onFileSaved.
     */
    public void save() {
        if (o2File != null && o2File.save(currentActivity)) {
            return;
        } else if (o2File == null && currentActivity instanceof PDFActivity) {
            boolean saved = ((PDFActivity) currentActivity).saveDocumentAs(callback.getSavePath(false));
            callback.onFileSaved(saved);
        } else {
            Log.e(TAG, "save: no editor activity");
            callback.onFileSaved(false);
        }
    }

    public void saveAs() {
        callback.onSaveAs(getActivity());
    }

    /**
     * @param mode -1 discards the changes; other values are passed to O2Activity.onFinishEditing
     */
    public void onFinishEditing(int mode) {
        Activity editor = currentActivity;
        if (o2File != null && o2File.finishEditing(editor, mode)) {
            return;
        } else if (editor != null) {
            editor.finish();
            if (mode == FINISH_DISCARD) {
                callback.onFileDiscarded();
            }
        }
    }

    /**
     * The editor activity while one is registered, else the host activity.
     */
    public Activity getActivity() {
        return currentActivity != null ? currentActivity : hostActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public DocumentRendererCallback getCallback() {
        return callback;
    }

    public String getTitle() {
        return title;
    }
}
