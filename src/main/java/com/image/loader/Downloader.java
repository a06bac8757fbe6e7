package com.image.loader;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Fetches the bytes of an image address, from the disk cache or the network. */
interface Downloader {
    Response2 load(Uri uri, int networkPolicy) throws IOException;

    /** A bitmap or a stream, whether it came from the disk cache, and its length (-1 when unknown). */
    class Response2 {
        final InputStream stream;
        final Bitmap bitmap;
        final boolean cached;
        final long contentLength;

        public Response2(Bitmap bitmap, boolean cached, long contentLength) {
            this.stream = null;
            this.bitmap = bitmap;
            this.cached = cached;
            this.contentLength = contentLength;
        }

        public Response2(InputStream stream, boolean cached, long contentLength) {
            this.stream = stream;
            this.bitmap = null;
            this.cached = cached;
            this.contentLength = contentLength;
        }

        public InputStream getInputStream() {
            return this.stream;
        }

        public Bitmap getBitmap() {
            return this.bitmap;
        }

        public long getContentLength() {
            return this.contentLength;
        }
    }
}
