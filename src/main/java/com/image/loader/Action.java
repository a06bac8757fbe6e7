package com.image.loader;

import android.net.Uri;

/** One image load: the address to fetch and the network policy flags it is fetched with. */
class Action {
    final Uri uri;
    final int networkPolicy;

    Action(Uri uri, int networkPolicy) {
        this.uri = uri;
        this.networkPolicy = networkPolicy;
    }
}
