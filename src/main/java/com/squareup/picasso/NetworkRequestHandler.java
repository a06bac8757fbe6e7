package com.squareup.picasso;

import android.graphics.Bitmap;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches http and https images through the Downloader, retries up to twice and counts downloaded
 * bytes in Stats.
 */
class NetworkRequestHandler extends RequestHandler {
    private final Downloader downloader;
    private final Stats stats;

    public NetworkRequestHandler(Downloader downloader, Stats stats) {
        this.downloader = downloader;
        this.stats = stats;
    }

    @Override
    public boolean canHandleRequest(Request request) {
        String scheme = request.uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
        Downloader.Response response = this.downloader.load(request.uri, request.networkPolicy);
        if (response == null) {
            return null;
        }
        // The cached flag from the downloader decides whether the result is reported as a disk or
        // network load.
        Picasso.LoadedFrom loadedFrom = response.cached ? Picasso.LoadedFrom.DISK : Picasso.LoadedFrom.NETWORK;
        Bitmap bitmap = response.getBitmap();
        if (bitmap != null) {
            return new RequestHandler.Result(bitmap, loadedFrom);
        }
        InputStream stream = response.getInputStream();
        if (stream == null) {
            return null;
        }
        // Only a disk-cache response with content length exactly 0 is rejected. A network response
        // of length 0 or unknown length is still passed on.
        if (loadedFrom != Picasso.LoadedFrom.DISK || response.getContentLength() != 0) {
            // Stats count only fresh network bytes with a known positive length.
            if (loadedFrom == Picasso.LoadedFrom.NETWORK && response.getContentLength() > 0) {
                this.stats.dispatchDownloadFinished(response.getContentLength());
            }
            return new RequestHandler.Result(stream, loadedFrom);
        }
        // The stream is closed here because the caller never receives it.
        Utils.closeQuietly(stream);
        throw new ContentLengthException("Received response with 0 content-length header.");
    }

    @Override
    boolean shouldRetry(boolean airplaneMode, NetworkInfo networkInfo) {
        return networkInfo == null || networkInfo.isConnected();
    }

    @Override
    boolean supportsReplay() {
        return true;
    }

    @Override
    int getRetryCount() {
        return 2;
    }

    static class ContentLengthException extends IOException {
        public ContentLengthException(String str) {
            super(str);
        }
    }
}
