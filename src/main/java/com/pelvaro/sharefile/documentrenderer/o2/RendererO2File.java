package com.pelvaro.sharefile.documentrenderer.o2;

import android.app.Activity;

import com.pelvaro.sharefile.documentrenderer.api.DocumentRendererCallback;
import com.pelvaro.sharefile.documentrenderer.api.EditorBackend;
import com.valroro.o2.api.O2Activity;
import com.valroro.o2.api.O2File;
import com.valroro.o2.api.O2FileType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The O2File of a document opened through DocumentRenderer: reads and writes through the host's
 * DocumentRendererCallback, passes the O2 results on to it and launches RendererO2Activity.
 */
public class RendererO2File extends O2File implements EditorBackend {

    private final String path;

    private final DocumentRendererCallback callback;

    public RendererO2File(String path, DocumentRendererCallback callback) {
        super(O2FileType.fromFileName(path));
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void start(Activity host, int action, int flags) {
        setFlags(flags);
        performOperation(host, action);
    }

    @Override
    public boolean save(Activity editor) {
        if (!(editor instanceof O2Activity)) {
            return false;
        }
        save((O2Activity) editor, null);
        return true;
    }

    @Override
    public boolean finishEditing(Activity editor, int mode) {
        if (!(editor instanceof O2Activity)) {
            return false;
        }
        ((O2Activity) editor).onFinishEditing(mode);
        return true;
    }

    @Override
    public InputStream onLoad() throws IOException {
        return callback.openStream();
    }

    @Override
    public OutputStream onSave(boolean isAutosave) throws IOException {
        return new FileOutputStream(callback.getSavePath(isAutosave));
    }

    @Override
    public void onFileSaved(boolean saved) {
        callback.onFileSaved(saved);
    }

    @Override
    public void onFileLoaded(boolean loaded) {
        callback.onFileLoaded(loaded);
    }

    @Override
    public void onFileDiscarded() {
        callback.onFileDiscarded();
    }

    @Override
    public void onActivityComplete(int resultCode) {
        callback.onActivityComplete(resultCode);
    }

    @Override
    public void onSaveAs(O2Activity act) {
        callback.onSaveAs(act);
    }

    @Override
    public Class<? extends O2Activity> getActivityToLaunch() {
        return RendererO2Activity.class;
    }

    @Override
    public String path() {
        return path;
    }
}
