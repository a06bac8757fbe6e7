package com.valroro.o2.formula;

/**
 * The document's index of the nodes that are looked up by position: comments, stubs and numbered
 * fields. Reset whenever the layout is invalidated.
 */
public interface DocumentRegistry {
    void reset();

    void addComment(Comment comment, int start);

    void addStub(StubContainer stub, int start);

    void addNumberedField(NumberedField field);
}
