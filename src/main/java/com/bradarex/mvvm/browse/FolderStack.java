package com.bradarex.mvvm.browse;

import java.util.Stack;

/**
 * simple encapsulation of stack just to make it unique
 *
 */
public class FolderStack extends Stack<FolderItem> {

    /**
     * Equality is identity only: two stacks holding the same folders are not equal.
     */
    @Override
    public synchronized boolean equals(final Object o) {
        return (o instanceof FolderStack) && ((FolderStack) o == this);
    }

    @Override
    public synchronized int hashCode() {
        return super.hashCode();
    }
}
