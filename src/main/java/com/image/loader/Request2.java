package com.image.loader;

/** Where a loaded image came from. */
final class Request2 {
    private Request2() {
    }

    enum LoadedFrom {
        DISK,
        NETWORK
    }
}
