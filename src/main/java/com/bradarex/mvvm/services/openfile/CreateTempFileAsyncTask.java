/*
 * Builds a TempFileForEditing off the main thread from a file item, a name and an int flag, and
 * leaves the result null with the failure kept in exception when creation throws.
 */
package com.bradarex.mvvm.services.openfile;

import android.os.AsyncTask;

import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.TempFileForEditing;

public class CreateTempFileAsyncTask extends AsyncTask<Void, Void, TempFileForEditing> {

    protected Exception exception = null;

    private final FileViewContract fileItem;
    private final String fileName;
    private final boolean forEditing;

    public CreateTempFileAsyncTask(FileViewContract file, String name, int editing) {
        fileItem = file;
        fileName = name;
        // Only the value 1 selects editing; 0, 2 or any other int gives false.
        forEditing = editing == 1;
    }

    @Override
    protected TempFileForEditing doInBackground(Void... voids) {

        TempFileForEditing tempFileForEditing = null;
        try {
            tempFileForEditing = TempFileForEditing.create(fileItem, fileName, forEditing);
        } catch (TempFileForEditing.EditException ex) {
            Log2.errorWithThrowable("CreateTempFileAsyncTask", ex);
            // Callers see a null result with exception set here, while exception stays null on
            // success.
            exception = ex;
        }
        return tempFileForEditing;
    }
}
