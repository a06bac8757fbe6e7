package com.image.loader;

import android.graphics.Bitmap;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the image of an action from one kind of source. A handler that gives no retry count and
 * does not take the network is tried once.
 */
abstract class RequestHandler {
    public abstract boolean canHandle(Action action);

    public abstract Result load(Action action, int networkPolicy) throws IOException;

    boolean supportsNetwork(boolean airplaneMode, NetworkInfo networkInfo) {
        return false;
    }

    boolean shouldRetry() {
        return false;
    }

    int getRetryCount() {
        return 0;
    }

    /** A decoded bitmap or a stream still to be decoded, and where it came from. */
    static final class Result {
        private final Bitmap bitmap;
        private final InputStream stream;
        private final Request2.LoadedFrom loadedFrom;

        public Result(Bitmap bitmap, Request2.LoadedFrom loadedFrom) {
            this.bitmap = bitmap;
            this.stream = null;
            this.loadedFrom = loadedFrom;
        }

        public Result(InputStream stream, Request2.LoadedFrom loadedFrom) {
            this.bitmap = null;
            this.stream = stream;
            this.loadedFrom = loadedFrom;
        }

        public Bitmap getBitmap() {
            return this.bitmap;
        }

        public InputStream getStream() {
            return this.stream;
        }

        public Request2.LoadedFrom getLoadedFrom() {
            return this.loadedFrom;
        }
    }
}
