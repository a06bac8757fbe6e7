package com.image.loader;

/** Counts the downloads and the bytes they brought. */
class Stats {
    long totalDownloadSize;
    int downloadCount;

    synchronized void downloadFinished(long size) {
        this.downloadCount++;
        this.totalDownloadSize += size;
    }
}
