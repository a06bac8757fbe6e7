/*
 * View model for a local zip file whose primary open option extracts the archive into a new
 * sibling folder on a background thread. getOpenOptions takes the cached options from
 * FileViewModel2 and replaces the primary action. extractZipArchive then shows a progress state,
 * creates the folder, writes each entry through copyStream, and posts either a folder-change event
 * or an error. getCanOpenInApp returns falseFlag, so the superclass never adds a secondary action.
 */
package com.bradarex.mvvm.file;

import android.os.AsyncTask;
import android.util.Log;

import com.pelvaro.binding.observable.Observable;
import com.bradarex.common.FileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.account.NamedToggleEvent;
import com.bradarex.mvvm.account.SettingsMessage;
import com.bradarex.mvvm.account2.ProgressState;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.util.ZipStreamReader;
import com.bradarex.resources.Resources2;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;

/**
 * View model for local zip files.
 * Replaces the primary open option with extracting the archive next to it.
 */
public class ZipFileViewModel  extends FileViewModel2 {

    public ZipFileViewModel(AccountModel owner, File file) {
        super(owner,file);
    }

    @Override
	public FileOpenOptions getOpenOptions() {
		// The cast holds because FileViewModel2.getOpenOptions only creates FileOpenOptionsImpl.
		// Each call installs a fresh extract action on the same cached object.
		FileOpenOptions res = super.getOpenOptions();
        ((FileOpenOptionsImpl)res).setPrimaryAction(new BaseFileAction(this,
                ServiceLocator2.getStringResources().getString(Resources2.Strings.worxedit_extract_zip_here),
                ServiceLocator2.getStringResources().getSectionIcon(AppResources.NavigationSection.QUICKEDIT)){
            @Override
            public void execute() {
                // Extraction does file I/O, so it runs on the AsyncTask thread pool; the path it
                // returns is discarded.
                AsyncTask<Object, Object, Object> t = new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        extractZipArchive();
                        return null;
                    }
                };
                t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        return res;
	}

	@Override
	public Observable<Boolean> getCanOpenInApp() {
		return falseFlag;
	}


	private String extractZipArchive() {
        String outDir = null;
        // The progress state is shown before any work. It is hidden on the folder-creation failure
        // path, and again after the try block whether extraction succeeded or hit an IOException.
        ProgressState ds = new ProgressState(false, ServiceLocator2.getStringResources().getString(
                Resources2.Strings.worxedit_extracting_zip));
        ds.cancelable.set(true);
        postEvent(new SettingsMessage(ds));
        File outFile = null;
        FileInputStream fis = null;
        ZipStreamReader zis = null;
        BufferedOutputStream out = null;

        String fileName = file.getPath();
        String outDirName = file.getParent();

        byte[] buffer = new byte[8192];
        // The target folder is the archive's parent plus the archive's name without its extension.
        // If that path already exists, uniqueName supplies a numbered variant.
        outDir = outDirName + "/"
                + FileUtils.getFileNameWithoutExtension(fileName);

        File outdir = new File(outDir);
        if (outdir.exists()) {
            outDir = outDirName
                    + "/"
                    + uniqueName(outDirName, FileUtils.getFileNameWithoutExtension(fileName));
            outdir = new File(outDir);
        }
        outdir.mkdirs();

        // mkdirs can fail without throwing, so the result is checked with isDirectory. On failure
        // an error is posted and the intended path is still returned.
        if (!outdir.isDirectory()) {
            Log2.errorWithThrowable("LocalItem", new IOException("Cannot create folders"));
            postEvent(new ErrorInfo(ServiceLocator2.getStringResources().getString(
                    Resources2.Strings.strUnknownErrorWithPeriod)));
            ds.visible.set(false);
            return outDir;
        }

        try {
            fis = new FileInputStream(fileName);
            zis = new ZipStreamReader(fis);
            // Entries must resolve inside the target folder
            String outDirPath = outdir.getCanonicalPath() + File.separator;

            ZipEntry e;
            while ((e = zis.getNextEntry()) != null) {
                Log.d("Decompress", "Unzipping " + e.getName());

                if (e.isDirectory()) {
                    File dir = new File(outDir, e.getName());
                    // Directory entries that resolve outside the folder, such as '../x/', are
                    // skipped without creating anything.
                    if (dir.getCanonicalPath().startsWith(outDirPath)) {
                        dir.mkdirs();
                    }
                    continue;
                }

                outFile = new File(outDir, e.getName());
                // File entries outside the folder are skipped, and outFile is reset so the finally
                // block does not delete that outside path.
                if (!outFile.getCanonicalPath().startsWith(outDirPath)) {
                    outFile = null;
                    continue;
                }
                // Create parent directories
                outFile.getParentFile().mkdirs(); // Ensure directory is created

                // Copy stream to destination file
                out = new BufferedOutputStream(new FileOutputStream(outFile));
                // The same 8192-byte buffer is reused for every entry.
                copyStream(zis, out, buffer);

                // Close file
                zis.closeEntry();
                out.close();
                // Clearing out and outFile after a complete write marks the entry as finished, so
                // the finally block neither deletes the file nor closes the stream twice.
                out = null;
                outFile = null;
            }
            // Close input stream
            zis.close();
            zis = null;
			// Signals a change to the parent folder, identified by its URI string, once all
			// entries are written.
			postEvent(new NamedToggleEvent(FileViewModel2.uriFromPath(file.getParent()).toString()));

        } catch (IOException e) {
            // Any I/O failure stops the whole extraction. The entry being written at that moment
            // is deleted in the finally block, because outFile still points to it.
            Log2.errorWithThrowable("LocalItem", e);

            postEvent(new ErrorInfo(ServiceLocator2.getStringResources().getString(
                    Resources2.Strings.strUnknownErrorWithPeriod)));

        } finally {
            // Delete partially unzipped destination file
            deleteFile(outFile);
            // Close whatever is still open
            closeQuietly(out);
            // closeQuietly skips nulls, so only streams still open after an error are closed here.
            closeQuietly(zis);
            // Close file stream
            closeQuietly(fis);
        }
        // Indicate completion
        ds.visible.set(false);

        return outDir;
    }

    private void closeQuietly(Closeable is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            Log2.errorWithThrowable("LocalItem", e);
        }
    }

    private void deleteFile(File outFile) {
        if (outFile != null) {
            outFile.delete();
        }
    }

    private String uniqueName(String outDirName, String fileName) {
        // Splits at the last '.', so 'archive.v2' becomes 'archive[1].v2', then counts up until an
        // unused name is found. A name that does not exist yet is returned unchanged.
        String name = fileName;
        String extension = "";
        File f = new File(outDirName, fileName);
        if (f.exists()) {
            int n = 1;
            int index = name.lastIndexOf('.');
            if (index >= 0) {
                extension = name.substring(index);
                name = name.substring(0, index);
            }
            for (;;) {
                f = new File(outDirName, name + "[" + n + "]" + extension);
                if (!f.exists()) {
                    break;
                }
                n++;
            }
            name = f.getName();
        }
        return name;
    }

    private void copyStream(InputStream input, OutputStream output, byte[] buffer)
            throws IOException{
        int count;
        // Copies until read returns -1, writing only the count actually read so that a short final
        // read adds no leftover buffer bytes.
        while ((count = input.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, count);
        }
    }
}
