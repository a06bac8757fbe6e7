package com.bradarex.mobile.editing.docrenderer;

import com.bradarex.core.log.Log2;

import java.io.File;

class AutoSaver {
    private String fileName;
    private File folder;

    private String savedPath;

    AutoSaver(File folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    private String generateFileName() {
        return System.currentTimeMillis() + ".auto." + fileName;
    }

    /**
     * The path is in the folder: millis, ".auto." and the file name, so folder "/d" and "a.docx"
     * give "/d/123.auto.a.docx". The previous autosave is deleted, so at most one remains.
     */
    public String nextAutoSavePath() {
        String path = new File(folder, generateFileName()).getPath();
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
