package com.bradarex.core;

import java.io.File;
import java.io.IOException;

/**
 * A {@link CrashTimer} kept in a file, so the time of the last crash is known to the next run of
 * the process too: the file's modification time is the time stamp.
 */
public class LockFile implements CrashTimer {

    private final File file;

    public LockFile(File file) {
        this.file = file;
    }

    @Override
    public void start() throws ServiceException {
        try {
            if (!file.exists() && !file.createNewFile()) {
                throw new ServiceException(ErrorCode.ERROR_INTERNAL, "Cannot create " + file.getAbsolutePath());
            }
        } catch (IOException e) {
            throw new ServiceException(ErrorCode.ERROR_INTERNAL, e.getMessage());
        }
        if (!file.setLastModified(System.currentTimeMillis())) {
            throw new ServiceException(ErrorCode.ERROR_INTERNAL, "Cannot stamp " + file.getAbsolutePath());
        }
    }

    @Override
    public long getLastTime() {
        return file.exists() ? file.lastModified() : -1;
    }
}
