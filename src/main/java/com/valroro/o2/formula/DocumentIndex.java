package com.valroro.o2.formula;

import java.util.ArrayList;
import java.util.List;

/**
 * The document's registry (DocumentEditor2.registry): the comments and stubs with their start
 * offsets and the numbered fields, in the order they came. reset empties it when the layout is
 * invalidated.
 */
public class DocumentIndex implements DocumentRegistry {
    private final List<Comment> comments = new ArrayList<>();
    private final List<Integer> commentStarts = new ArrayList<>();
    private final List<StubContainer> stubs = new ArrayList<>();
    private final List<Integer> stubStarts = new ArrayList<>();
    private final List<NumberedField> fields = new ArrayList<>();

    public void reset() {
        comments.clear();
        commentStarts.clear();
        stubs.clear();
        stubStarts.clear();
        fields.clear();
    }

    public void addComment(Comment comment, int start) {
        comments.add(comment);
        commentStarts.add(start);
    }

    public void addStub(StubContainer stub, int start) {
        stubs.add(stub);
        stubStarts.add(start);
    }

    public void addNumberedField(NumberedField field) {
        fields.add(field);
    }
}
