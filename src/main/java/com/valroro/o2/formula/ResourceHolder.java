/*
 * Value holder that creates a RangeMatcher on construction. release frees it and clears the field,
 * so a second release does nothing.
 */
package com.valroro.o2.formula;

class ResourceHolder extends ValueHolder {
    public RangeMatcher cache = null;

    public ResourceHolder() {
        this.cache = new RangeMatcher();
    }

    @Override
    public void release() {
        if (cache != null) {
            cache.release();
            cache = null;
        }
    }
}
