package com.valroro.notes;

/**
 * A scroll view whose content can be cleared, as the document view does before it drops a
 * document.
 */
public interface ClearableScrollView {
    void clear();
}
