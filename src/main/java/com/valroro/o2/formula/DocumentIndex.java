package com.valroro.o2.formula;

import java.util.ArrayList;
import java.util.List;

/**
 * The document's registry (DocumentEditor2.registry): the comments and stubs with their start
 * offsets, the numbered fields and the cursor positions registered while children are inserted,
 * in the order they came. reset empties it when the layout is invalidated.
 */
public class DocumentIndex implements DocumentRegistry {
    private final List<Comment> comments = new ArrayList<>();
    private final List<Integer> commentStarts = new ArrayList<>();
    private final List<StubContainer> stubs = new ArrayList<>();
    private final List<Integer> stubStarts = new ArrayList<>();
    private final List<NumberedField> fields = new ArrayList<>();
    private final List<Integer> positions = new ArrayList<>();
    private final List<Boolean> positionsAfter = new ArrayList<>();

    public void reset() {
        comments.clear();
        commentStarts.clear();
        stubs.clear();
        stubStarts.clear();
        fields.clear();
        positions.clear();
        positionsAfter.clear();
    }

    public void registerPosition(TextCursor position, boolean after) {
        positions.add(position.getPosition());
        positionsAfter.add(after);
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
