package com.bradarex.mobile.editing.docrenderer;

import com.bradarex.core.log.Log2;

import java.io.File;

class AutoSaver {
    private String extension;
    private File sourceFile;

    private String savedPath;

    private String generateFileName() {
        return System.currentTimeMillis() + ".auto." + extension;
    }

    /**
     * The path is the source path, then millis, ".auto." and the extension, with no separator:
     * "/d/a.docx" gives "/d/a.docx123.auto.docx". The previous autosave is deleted, so at most one
     * remains.
     */
    public String nextAutoSavePath() {
        String path = sourceFile.getPath() + generateFileName();
        Log2.debug("autosave", "new file: " + path);
        deletePrevious();
        savedPath = path;
        return path;
    }

    public void deletePrevious() {
        if (savedPath!=null) {
            new File(savedPath).delete();
            savedPath=null;
        }
    }
}
