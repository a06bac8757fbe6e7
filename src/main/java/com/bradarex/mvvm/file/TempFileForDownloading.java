package com.bradarex.mvvm.file;

import com.bradarex.mvvm.ay.AccountModel;

import java.io.File;

/**
 * Simple subclass of TempFile that can handle renaming the downloaded file to the original one, once
 * the download has been completed.
 */
public class TempFileForDownloading extends TempFile {
    public TempFileForDownloading(final AccountModel accountModel, final String localPath) {
        super(accountModel, localPath);

        // Writes go to a side path first, e.g. "/a/b.pdf" becomes
        // "/a/b.pdf.download1700000000000", so a partial download never sits at the final name.
        this.localPath = String.format("%s%s%d", localPath, ".download", System.currentTimeMillis());
        this.finalPath = localPath;
    }

    public boolean finishDownload() {
        final File sourceFile = new File(this.localPath);
        final File targetFile = new File(this.finalPath);

        final boolean result = sourceFile.renameTo(targetFile);
        // On failure, localPath still names the side file, so deleteLocalFile removes it.
        if (result) {
            localPath = finalPath;
        }
        return result;
    }

    private final String finalPath;

}
