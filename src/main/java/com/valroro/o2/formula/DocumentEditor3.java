package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.SheetObject;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * The root node of a document's content: its children are the sections (SectionPage). It holds
 * the document's styles, its default character format (the frame) and its page spacing, and
 * answers getDocument for every node below it.
 */
public class DocumentEditor3 extends Document2 implements TextEditor {
    public DocumentEditor2 document = null;
    public CharacterProps frame = null;
    public DoubleBoundsAtom spacing = null;
    public NodeList styles = null;
    public StyleEntry2 defaultStyle = null;
    public boolean evenAndOddHeaders = false;
    /** Set when the body is a placeholder shape's text (see ShapeBuilder). */
    public boolean placeholder = false;
    /** The document's highlights (bookmarks and marked ranges), in the order they were added. */
    public NodeList highlights = null;
    /** The document's comments (Comment2), in the order they were added. */
    public NodeList comments = null;

    public DocumentEditor3(DocumentEditor2 document) {
        this.document = document;
    }

    @Override
    public LayoutNode2 newInstance() {
        return new DocumentEditor3(document);
    }

    @Override
    public DocumentEditor2 getDocument() {
        return document;
    }

    public NodeList getSections() {
        return ensureChildren();
    }

    public int getSectionCount() {
        return getChildCount();
    }

    /**
     * A body always has a first section, as a section always has a first paragraph (Document2):
     * new content is read and filled from section 0 (ShapeConverter.fromModel, DiagramShape2).
     */
    @Override
    public void ensureNonEmpty() {
        if (autoInsert && ArchiveCodec.countItems((ArrayValue) children) == 0)
            newContainer(0);
    }

    @Override
    public LayoutNode2 getChild(int index) {
        ensureNonEmpty();
        return super.getChild(index);
    }

    /** Where the body's text starts. */
    public int getTargetStart() {
        return getStart();
    }

    /** The length of the body's text; start plus length is its end position. */
    public int getTargetLength() {
        return getLength();
    }

    /** After an edit: the positions and lengths kept in the nodes are recomputed on next use. */
    public void updateContent() {
        resetCacheRecursive();
    }

    /** After an edit: the document's layout is laid out anew. */
    public void updateLayout() {
        invalidateLayout();
    }

    public void refresh() {
        document.refresh();
    }

    public void setPlaceholderFlag(boolean value) {
        placeholder = value;
    }

    /** Walks the whole body, handing each node to the collector. */
    public void collect(TextCollector collector) {
        traverse(0, 0, 1, collector);
    }

    public LayoutNode2 getSection(int index) {
        return getChild(index);
    }

    /** The body's items are its sections (see getElement). */
    public int getItemCount() {
        return getChildCount();
    }

    /** The length of the item (section) at index; 0 past the last one. */
    public int getCharCountAt(int index) {
        LayoutNode2 item = getChild(index);
        return item != null ? item.getLength() : 0;
    }

    public LayoutNode2 getElement(int index) {
        return getChild(index);
    }

    public LayoutNode2 childAt(int index) {
        return getChild(index);
    }

    /** The paragraph at position. */
    public DataCell getCellAt(int position) {
        return findLeafAt(position);
    }

    /**
     * Copies the content from start to end into nodes (for undo); the copies keep this body as
     * their parent, as clones keep theirs, but are not inserted.
     */
    public void copyRange(TextCursor start, TextCursor end, NodeList nodes, FlagSet flags) {
        copyRange(start, end, this, nodes, flags);
    }

    /**
     * A delete done again (DeleteContentAction.undo): the content from start to end goes, into
     * nodes (see removeRange).
     */
    public void copyRangeInto(TextCursor start, TextCursor end, NodeList nodes) {
        removeRange(start, end, nodes);
    }

    /**
     * Inserts nodes saved by copyRange (for undo) back at cursor and returns the position where
     * the inserted content ends.
     */
    public int pasteContent(TextCursor cursor, NodeList nodes) {
        int from = cursor.getPosition();
        int end = insertAt(cursor, nodes);
        moveAnnotations(from, end - from);
        if (document.textBridge != null) {
            document.textBridge.textInserted(from, end - from);
        }
        return end;
    }

    /** Adds a new section at index (past the end appends it) and returns it. */
    public Document2 newContainer(int index) {
        SectionPage section = new SectionPage();
        insertChild(section, index);
        section.release();
        return section;
    }

    /** The document's default character format; made on first use. */
    public CharacterProps getFrame() {
        if (frame == null) {
            frame = new CharacterProps(this);
        }
        return frame;
    }

    public CharacterProps getDefaultCharStyle() {
        return getFrame();
    }

    public CharacterProps getDefaultCharacterStyle() {
        return getFrame();
    }

    public void setCharStyle(CharacterProps style) {
        if (style != frame) {
            if (frame != null) {
                frame.release();
            }
            frame = style != null ? (CharacterProps) style.retain() : null;
        }
    }

    /** The page spacing of the document; made on first use. */
    public DoubleBoundsAtom getSpacing() {
        if (spacing == null) {
            spacing = new DoubleBoundsAtom(this);
        }
        return spacing;
    }

    /** The paragraph spacing sections start from when they have no footer spacing of their own; made on first use. */
    public ParagraphSpacing paragraphFormat = null;

    public ParagraphSpacing getParagraphFormat() {
        if (paragraphFormat == null) {
            paragraphFormat = new ParagraphSpacing(this);
        }
        return paragraphFormat;
    }

    public void setLayout(DoubleBoundsAtom layout) {
        if (layout != spacing) {
            if (spacing != null) {
                spacing.release();
            }
            spacing = layout != null ? (DoubleBoundsAtom) layout.retain() : null;
        }
    }

    public MutableString getText(boolean withFields) {
        return snapshot(withFields);
    }

    public NodeList getStyleList() {
        if (styles == null) {
            styles = ArchiveCodec.getDefaultState();
        }
        return styles;
    }

    public NodeList getAllStyles() {
        return getStyleList();
    }

    /** The style is retained; the caller keeps its own reference. */
    public void addStyle(StyleEntry2 style) {
        ArchiveCodec.appendItem(getStyleList(), style, true);
    }

    public void removeStyle(StyleEntry2 style) {
        if (style == defaultStyle) {
            setDefaultParagraphStyle(null);
        }
        ArchiveCodec.removeItem(getStyleList(), style, true);
    }

    /** Drops every style, the default paragraph style with them. */
    public void resetStyles() {
        setDefaultParagraphStyle(null);
        ArchiveCodec.releaseChildren(styles);
        if (styles != null) {
            styles.release();
            styles = null;
        }
    }

    /** A new style of the given type and name for this document; the caller adds it where needed. */
    public StyleEntry2 createStyle(AnimationTypes.StyleType type, MutableString name) {
        StyleEntry2 style = new StyleEntry2(document);
        style.setName(name);
        style.setType(type);
        return style;
    }

    public void setDefaultParagraphStyle(StyleEntry2 style) {
        if (style != defaultStyle) {
            if (defaultStyle != null) {
                defaultStyle.release();
            }
            defaultStyle = style != null ? (StyleEntry2) style.retain() : null;
        }
    }

    /** The default paragraph style. */
    public StyleEntry2 getDefaultParagraphStyle() {
        return defaultStyle;
    }

    /** The paragraph format of the default paragraph style; its left entry is that style. */
    public Paragraph3 getDefaultParagraph() {
        return defaultStyle != null ? defaultStyle.getParaProps() : null;
    }

    public void setEvenAndOddHeaders(boolean value) {
        evenAndOddHeaders = value;
    }

    /** Takes the table out of the body; the text after it moves up by its length. */
    public void deleteTable(Schedule schedule) {
        schedule.detachSelf(true);
    }

    /** The highlight is retained; the caller keeps its own reference. */
    public void addHighlight(Highlight highlight) {
        if (highlights == null) {
            highlights = ArchiveCodec.getDefaultState();
        }
        ArchiveCodec.appendItem(highlights, highlight, true);
    }

    public int countHighlights() {
        return ArchiveCodec.countItems(highlights);
    }

    public Highlight getHighlight(int index) {
        return (Highlight) ArchiveCodec.itemAt(highlights, index);
    }

    /** The highlight whose value is id as text (a bookmark start's value, which its end matches). */
    public Highlight findHighlight(int id) {
        for (int i = 0; i < countHighlights(); i++) {
            Highlight highlight = getHighlight(i);
            if (ArchiveCodec.textEquals(highlight.value, String.valueOf(id))) {
                return highlight;
            }
        }
        return null;
    }

    /** The highlight named key, or null. */
    public Highlight findHighlight(MutableString key) {
        for (int i = 0; i < countHighlights(); i++) {
            Highlight highlight = getHighlight(i);
            if (ArchiveCodec.textEquals(highlight.name, key)) {
                return highlight;
            }
        }
        return null;
    }

    /** The comment is retained; the caller keeps its own reference. */
    public void addComment(Comment2 comment) {
        if (comments == null) {
            comments = ArchiveCodec.getDefaultState();
        }
        ArchiveCodec.appendItem(comments, comment, true);
    }

    public int getCommentCount() {
        return ArchiveCodec.countItems(comments);
    }

    public Comment2 getComment(int index) {
        return (Comment2) ArchiveCodec.itemAt(comments, index);
    }

    /**
     * Takes the comment over range with the given text out of the list and returns it; the caller
     * then owns it (undo hands it to reinsertComment). Null when no comment matches.
     */
    public Comment2 removeComment(TextRange range, MutableString text) {
        for (int i = 0; i < getCommentCount(); i++) {
            Comment2 comment = getComment(i);
            TextRange own = comment.getRange();
            boolean same = own.getStart().getPosition() == range.getStart().getPosition()
                    && own.getEnd().getPosition() == range.getEnd().getPosition();
            own.dispose();
            if (same) {
                MutableString ownText = comment.getText(Integer.MAX_VALUE);
                same = ArchiveCodec.textEquals(ownText, text);
                if (ownText != null) {
                    ownText.release();
                }
            }
            if (same) {
                return (Comment2) ArchiveCodec.removeAt(comments, i, false);
            }
        }
        return null;
    }

    /** Puts a comment taken out by removeComment back; the list takes over the caller's reference. */
    public void reinsertComment(Comment2 comment) {
        if (comments == null) {
            comments = ArchiveCodec.getDefaultState();
        }
        ArchiveCodec.appendItem(comments, comment, false);
    }

    /**
     * Before an edit that starts (isStart) or ends at cursor: a text run the cursor falls inside is
     * split there, so the edit meets a run boundary, and the cursor takes the run on the edited
     * side (forward at a start, backward at an end). An affinity other than _invalid_bool is given
     * to the cursor. extend is the caller's (whether a format reaches past the range) and doesn't
     * change the split.
     */
    public void prepareInsert(TextCursor cursor, Constants.TriState affinity, boolean extend, boolean isStart) {
        DataCell cell = cursor.getParagraph();
        if (cell != null) {
            splitForInsert(cell, cursor.getPosition());
        }
        cursor.setForward(isStart);
        if (affinity != Constants.TriState._invalid_bool) {
            cursor.setAffinity(affinity);
        }
    }

    /** Before the range from a cursor is copied for undo: the same split as prepareInsert. */
    public void applyTriState(TextCursor cursor, Constants.TriState affinity, boolean extend, boolean isStart) {
        prepareInsert(cursor, affinity, extend, isStart);
    }

    /** Sets the number of text columns (1 to 12) of every section from start to end. */
    public void setColumnCount(TextCursor start, TextCursor end, int count) {
        int from = start.getPosition();
        int to = end.getPosition();
        int sections = getChildCount();
        for (int i = 0; i < sections; i++) {
            SectionPage section = (SectionPage) getChild(i);
            int sectionStart = section.getStart();
            if (sectionStart > to || (sectionStart == to && from < to)) {
                break;
            }
            if (sectionStart + section.getLength() > from || sectionStart == from) {
                section.setRowCount(count);
            }
        }
        updateLayout();
    }

    /** The loaders' form of setColumnCount (no undo entry is made above it). */
    public void setColumnCountWithoutUndo(TextCursor start, TextCursor end, int count) {
        setColumnCount(start, end, count);
    }

    /**
     * Copies of the content of container from start to end (for the clipboard); with toEnd the
     * copy runs on to the container's end, its closing mark included. The positions are clipped
     * to the container.
     */
    public NodeList copyContent(Paragraph2 container, int start, int end, boolean toEnd) {
        NodeList nodes = ArchiveCodec.getDefaultState();
        int containerStart = container.getStart();
        int containerEnd = containerStart + container.getLength();
        int from = Math.max(start, containerStart);
        int to = toEnd ? containerEnd : Math.min(end, containerEnd);
        if (from < to) {
            TextCursor first = getCursorAt(from);
            TextCursor last = getCursorAt(to);
            copyRange(first, last, nodes, null);
            first.release();
            last.release();
        }
        return nodes;
    }

    /**
     * Puts the copied content in at cursor and returns the position where it ends. The copies
     * carry their own formats, so rich content keeps them; rich only says where they came from.
     */
    public int paste(TextCursor cursor, ArrayValue content, Constants.TriState rich) {
        int from = cursor.getPosition();
        int end = insertAt(cursor, content);
        moveAnnotations(from, end - from);
        if (document.textBridge != null) {
            document.textBridge.textInserted(from, end - from);
        }
        updateContent();
        return end;
    }

    /**
     * A delete done again (DeleteContentAction.undo): a run it took out (nodes) that left a
     * placeholder behind (tracked, see DataCell.removeChildAt) has the placeholder attached to the
     * action's saved copy of it, so the action's redo puts the copy back in the placeholder's place.
     */
    public void restoreContent(DeleteContentAction action, NodeList nodes) {
        int count = ArchiveCodec.countItems(nodes);
        for (int i = 0; i < count; i++) {
            LayoutNode2 node = (LayoutNode2) ArchiveCodec.itemAt2(nodes, i);
            if (node.getReplacedNode() != null) {
                action.attachSaved(node.getReplacedNode());
            }
        }
    }

    /** While edits are tracked, a removed run leaves a placeholder behind (see DataCell.removeChildAt). */
    public boolean isTrackChangesOn() {
        return document.isTrackChangesOn();
    }

    /** A paragraph's own character format changed: a mirroring copy (textBridge) follows it. */
    public void applyOwnStyle(DataCell cell, CharacterProps style, boolean extend) {
        if (document.textBridge != null) {
            document.textBridge.applyRange(cell.getStart(), cell.getLength(), style, extend);
        }
    }

    /** A paragraph's format changed as a whole (see applyOwnStyle). */
    public void notifyStyleChange(DataCell cell, CharacterProps style) {
        applyOwnStyle(cell, style, false);
    }

    /** The numbered fields (drawings) changed their order: the position index and layout are rebuilt. */
    public void clearDrawingsNonEmpty() {
        if (document.registry != null) {
            document.registry.reset();
        }
        invalidateLayout();
    }

    /** A drawing left the text: the position index is rebuilt, and with relayout the layout too. */
    public void removeDrawing(NumberedField field, boolean relayout) {
        if (document.registry != null) {
            document.registry.reset();
        }
        if (relayout) {
            invalidateLayout();
        }
    }

    /** A note (a Comment node) left the text (see removeDrawing). */
    public void removeComment(Comment note, boolean relayout) {
        if (document.registry != null) {
            document.registry.reset();
        }
        if (relayout) {
            invalidateLayout();
        }
    }

    /** A stub left the text (see removeDrawing). */
    public void setMark(StubContainer stub, boolean relayout) {
        if (document.registry != null) {
            document.registry.reset();
        }
        if (relayout) {
            invalidateLayout();
        }
    }

    /** Takes highlight out of the document's highlights (undo of adding it); the caller keeps it. */
    public void updateHighlight(Highlight highlight) {
        if (highlights != null) {
            ArchiveCodec.removeItem(highlights, highlight, false);
        }
    }

    /** Puts highlight (back) among the document's highlights; with retain the list takes its own reference. */
    public void restoreHighlight(Highlight highlight, boolean retain) {
        if (highlights == null) {
            highlights = ArchiveCodec.getDefaultState();
        }
        ArchiveCodec.appendItem(highlights, highlight, retain);
    }

    /**
     * Puts highlight in place of the one with its name and returns that one (the caller then owns
     * it); when none has the name, highlight is added and null returned.
     */
    public Highlight replaceHighlight(Highlight highlight) {
        for (int i = 0; i < countHighlights(); i++) {
            Highlight old = getHighlight(i);
            if (ArchiveCodec.textEquals(old.name, highlight.name)) {
                ArchiveCodec.removeAt(highlights, i, false);
                ArchiveCodec.insertItem(highlights, highlight, i, true);
                return old;
            }
        }
        restoreHighlight(highlight, true);
        return null;
    }

    /**
     * A new comment with text on range, by the document's author, dated now; the comments list
     * holds it (the caller takes no reference of its own).
     */
    public Comment2 insertComment(TextRange range, MutableString text) {
        Comment2 comment = new Comment2(document, range.getStart());
        comment.endCursor = range.getEnd().copy();
        comment.author = document.registerAuthor(document.getAuthorName());
        comment.date = DateTimeValue.now();
        ProxyRecord body = new ProxyRecord();
        body.setEditor(this);
        DataCell cell = body.insertChild(0, true);
        TextCursor cursor = cell.createCursor();
        cell.getOrCreateLine(cursor, text, true);
        cursor.release();
        comment.body = body;
        addComment(comment);
        comment.release();
        updateLayout();
        return comment;
    }

    /** Takes the comment out of the document's comments (undo of insertComment). */
    public void detachComment(Comment2 comment) {
        if (comments != null) {
            ArchiveCodec.removeItem(comments, comment, true);
        }
        updateLayout();
    }

    /** The range of the paragraph or table read from source (see Paragraph2.bindSource); null when none was. */
    public TextRange getCursorFor(NodeAdapter source) {
        Paragraph2 node = findFirstMatch(source);
        if (node == null) {
            return null;
        }
        int start = node.getStart() - getStart();
        return new TextRange(this, start, start + node.getLength());
    }

    /** The document's tracked revisions (TextRevision), in document order as they were read. */
    public NodeList revisions = null;

    /** The revision is retained; the caller keeps its own reference. */
    public void addRevision(TextRevision revision) {
        if (revisions == null) {
            revisions = ArchiveCodec.getDefaultState();
        }
        ArchiveCodec.appendItem(revisions, revision, true);
    }

    /**
     * Text put in from start to end while edits are tracked: an insertion by the current author,
     * dated now; text put in at or into one of their insertions makes that one longer.
     */
    public void trackInsertion(int start, int end) {
        MutableString author = document.registerAuthor(document.getAuthorName());
        for (int i = 0; i < getRevisionCount(); i++) {
            TextRevision own = getRevision(i);
            int ownEnd = own.endCursor.getPosition();
            if (!own.deleted && own.author == author && own.cursor.getPosition() <= start && start <= ownEnd) {
                own.endCursor.release();
                own.endCursor = getCursorAt(Math.max(ownEnd, end));
                return;
            }
        }
        TextCursor at = getCursorAt(start);
        TextRevision revision = new TextRevision(document, at);
        at.release();
        revision.endCursor = getCursorAt(end);
        revision.author = author;
        revision.date = DateTimeValue.now();
        addRevision(revision);
        revision.release();
    }

    /**
     * Takes back trackInsertion(start, end) before the text goes: the author's insertion that was all of it goes;
     * one holding more is made shorter as the text is removed (moveAnnotations).
     */
    public void untrackInsertion(int start, int end) {
        MutableString author = document.registerAuthor(document.getAuthorName());
        for (int i = 0; i < getRevisionCount(); i++) {
            TextRevision own = getRevision(i);
            if (!own.deleted && own.author == author && own.cursor.getPosition() == start && end == own.endCursor.getPosition()) {
                removeRevision(own);
                return;
            }
        }
    }

    /**
     * Text put in at position (delta positions) or taken out from it (delta below 0) moves the revisions and
     * comments after it with their own text: a start at position moves, unless its range is empty; an end there stays.
     */
    void moveAnnotations(int position, int delta) {
        for (int i = 0; i < getRevisionCount() + getCommentCount(); i++) {
            Annotation note = i < getRevisionCount() ? getRevision(i) : getComment(i - getRevisionCount());
            boolean empty = note.endCursor != null && note.cursor.getPosition() == note.endCursor.getPosition();
            note.cursor = moveCursor(note.cursor, position, delta, !empty);
            note.endCursor = moveCursor(note.endCursor, position, delta, false);
        }
    }

    private TextCursor moveCursor(TextCursor cursor, int position, int delta, boolean start) {
        if (cursor == null || cursor.getPosition() < position || (cursor.getPosition() == position && !start)) {
            return cursor;
        }
        int at = Math.max(position, cursor.getPosition() + delta);
        if (at == cursor.getPosition()) {
            return cursor;
        }
        cursor.release();
        return getCursorAt(at);
    }

    public int getRevisionCount() {
        return ArchiveCodec.countItems(revisions);
    }

    public TextRevision getRevision(int index) {
        return (TextRevision) ArchiveCodec.itemAt(revisions, index);
    }

    /**
     * A format whose own numbering numbers nothing (no bullet flag) loses it, so that it compares
     * as the unnumbered format it shows as (see DataCell.matchesParagraph).
     */
    public void clearNumbering(Paragraph3 props) {
        if (props != null && props.numbering != null && !props.hasNumbering()) {
            props.clearNumbering();
        }
    }

    /** Drops one revision (after it is accepted or rejected). */
    public void removeRevision(TextRevision revision) {
        if (revisions != null) {
            ArchiveCodec.removeItem(revisions, revision, true);
        }
    }

    /** Drops every revision (after they are accepted or rejected). */
    public void clearRevisions() {
        ArchiveCodec.releaseChildren(revisions);
    }

    @Override
    public void dispose() {
        super.dispose();
        clearRevisions();
        resetStyles();
        setCharStyle(null);
        setLayout(null);
        if (paragraphFormat != null) {
            paragraphFormat.release();
            paragraphFormat = null;
        }
        ArchiveCodec.releaseChildren(highlights);
        ArchiveCodec.releaseChildren(comments);
    }

    /**
     * Takes the content from start to end out of the body, section by section; the removed
     * pieces go to removed (for undo), or are dropped when it is null. Returns how many positions
     * went.
     */
    public int removeRange(TextCursor start, TextCursor end, NodeList removed) {
        int from = start.getPosition();
        int length = end.getPosition() - from;
        NodeList nodes = removed != null ? removed : ArchiveCodec.getDefaultState();
        int modified = 0;
        // A paragraph mark holds no child (DataCell), so no run removal takes it: each mark in the
        // range first joins its paragraph to the next (deleteParagraphBreak), counted as removed.
        TextCursor at = getCursorAt(from);
        for (DataCell cell = at.getParagraph(); cell != null && cell.getContentEnd() < from + length - modified; cell = at.getParagraph()) {
            deleteParagraphBreak(at);
            at.release();
            if (at.getParagraph() == cell) {
                break;
            }
            modified++;
        }
        at.dispose();
        int count = getChildCount();
        for (int i = 0; i < count && modified < length; i++) {
            LayoutNode2 section = getChild(i);
            int sectionStart = section.getStart();
            if (sectionStart + section.getLength() > from) {
                if (sectionStart >= from + length - modified) {
                    break;
                }
                modified += section.applyChildRange(from, length - modified, nodes);
            }
        }
        if (removed == null) {
            ArchiveCodec.releaseChildren(nodes);
            nodes.release();
        }
        moveAnnotations(from, -modified);
        if (document.textBridge != null && modified > 0) {
            document.textBridge.textRemoved(from, modified);
        }
        updateContent();
        return modified;
    }

    /**
     * Deletes the content from start to end (see removeRange). While the document records, the
     * delete goes into its undo history first, with what it takes saved: the saved copy of the
     * content carries the paragraph marks inside the range only (see LayoutNode2.copyRange and
     * insertChildren), so a mark the range ends with gets an entry of its own, ahead of the
     * content's.
     */
    public void deleteRange(TextCursor start, TextCursor end) {
        if (document.isRecording() && end.getPosition() > start.getPosition()) {
            TextCursor last = getCursorAt(end.getPosition() - 1);
            DataCell cell = last.getParagraph();
            boolean mark = cell != null && cell.getContentEnd() == last.getPosition();
            if (mark) {
                DeleteParagraphBreakAction action = new DeleteParagraphBreakAction(document, last);
                action.prepare();
                document.addAction((CursorState2) action.autorelease());
            }
            if (!mark || last.getPosition() > start.getPosition()) {
                DeleteContentAction action = new DeleteContentAction(document, start, mark ? last : end);
                action.prepare();
                document.addAction((CursorState2) action.autorelease());
            }
            last.dispose();
        }
        removeRange(start, end, null);
    }

    /** Undo of an insert: the content from start to end goes, into removed when given. */
    public void copyBetween(TextCursor start, TextCursor end, NodeList removed) {
        removeRange(start, end, removed);
    }

    public void insertRange(TextCursor start, TextCursor end, NodeList removed) {
        removeRange(start, end, removed);
    }

    /** Text can go in at cursor when there is text and the document allows editing there. */
    public boolean canInsertText(TextCursor cursor, MutableString text) {
        return !ArchiveCodec.isEmpty(text) && document.canEditAt(cursor);
    }

    /** There is something to copy when end lies after start. */
    public boolean canCopy(TextCursor start, TextCursor end) {
        return start.getPosition() < end.getPosition();
    }

    /**
     * Puts text in at cursor, into the paragraph there (see DataCell.getOrCreateLine); the runs
     * that received it go to handles (for undo) and the last is returned (the run before the text
     * when the text was merged into it). A '\r' is a paragraph mark, as the text reads back: the
     * paragraph is split there (insertParagraphBreak) and the rest goes into the new paragraph.
     * With updateCursor the cursor moves past the new text.
     */
    public TextRun2 insertText(TextCursor cursor, MutableString text, boolean updateCursor, HandleHolder handles) {
        TextCursor at = updateCursor ? cursor : cursor.copy();
        int position = at.getPosition();
        String chars = text.toString();
        TextRun2 run = null;
        int from = 0;
        while (at.getParagraph() != null) {
            int mark = chars.indexOf('\r', from);
            int end = mark < 0 ? chars.length() : mark;
            if (end > from) {
                run = at.getParagraph().getOrCreateLine(at, new MutableString(chars.substring(from, end)), true);
                if (handles != null && run != null) {
                    ArchiveCodec.appendItem(handles.handle, run, true);
                }
                at.advance(end - from);
            }
            if (mark < 0) {
                break;
            }
            insertParagraphBreak(at, true);
            from = mark + 1;
        }
        moveAnnotations(position, at.getPosition() - position);
        if (document.textBridge != null) {
            document.textBridge.textInserted(position, at.getPosition() - position);
        }
        if (at != cursor) {
            at.release();
        }
        return run;
    }

    /** Redo of an insert (see insertText). */
    public void insertTextWithHandles(TextCursor cursor, MutableString text, boolean updateCursor, HandleHolder handles) {
        insertText(cursor, text, updateCursor, handles);
    }

    /**
     * The index among cell's children at which a node put in at position goes. A text run that
     * position falls inside is split there first, so the node lands between its halves.
     */
    public int splitForInsert(DataCell cell, int position) {
        int count = cell.getChildCount();
        for (int i = 0; i < count; i++) {
            ShapeContainer2 child = (ShapeContainer2) cell.getChild(i);
            int start = child.getStart();
            if (start >= position) {
                return i;
            }
            if (position < start + child.getLength()) {
                if (child instanceof TextRun2) {
                    cell.insertChild(((TextRun2) child).split(position - start, true).asNode(), i + 1);
                }
                return i + 1;
            }
        }
        return count;
    }

    /** A page break (one character, a ListItemHandler) at cursor, in the paragraph there. */
    public ListItemHandler insertPageBreak(TextCursor cursor) {
        DataCell cell = cursor.getParagraph();
        if (cell == null) {
            return null;
        }
        int position = cursor.getPosition();
        ListItemHandler item = cell.newListItemAt(splitForInsert(cell, position));
        item.relayout(position, 1, false, false);
        return item;
    }

    /** Redo of a page break removed by undo (see insertPageBreak). */
    public void reinsertPageBreak(TextCursor cursor) {
        insertPageBreak(cursor);
    }

    /** A column break (one character, a ChildRecordContainer) at cursor, in the paragraph there. */
    public ChildRecordContainer insertColumnBreak(TextCursor cursor) {
        DataCell cell = cursor.getParagraph();
        if (cell == null) {
            return null;
        }
        int position = cursor.getPosition();
        ChildRecordContainer container = cell.newRecordContainerAt(splitForInsert(cell, position));
        container.relayout(position, 1, false, false);
        return container;
    }

    /**
     * A note at cursor: one character (a Comment) in the paragraph there, whose own first paragraph
     * gets text. Endnotes are the notes numbered in roman numerals (see Comment.numeric).
     */
    public Comment addNote(TextCursor cursor, MutableString text, boolean endnote) {
        DataCell cell = cursor.getParagraph();
        if (cell == null) {
            return null;
        }
        int position = cursor.getPosition();
        Comment note = new Comment();
        note.setNumeric(endnote);
        cell.insertChild(note.asNode(), splitForInsert(cell, position));
        DataCell body = note.getBody(true);
        TextCursor bodyCursor = body.createCursor();
        body.getOrCreateLine(bodyCursor, text, true);
        bodyCursor.release();
        note.relayout(position, 1, false, false);
        return note;
    }

    public Comment addFootnote(TextCursor cursor, MutableString text) {
        return addNote(cursor, text, false);
    }

    public Comment addEndnote(TextCursor cursor, MutableString text) {
        return addNote(cursor, text, true);
    }

    /** A field at cursor, in the paragraph there; it takes up as many characters as its result has. */
    public ComplexField insertField(TextCursor cursor, ComplexField field) {
        DataCell cell = cursor.getParagraph();
        if (cell == null) {
            return null;
        }
        int position = cursor.getPosition();
        cell.insertChild(field.asNode(), splitForInsert(cell, position));
        field.relayout(position, field.getLength(), false, false);
        return field;
    }

    /** An inline picture of object at cursor, at the object's own size (twips). */
    public PictureShape insertSymbol(TextCursor cursor, SheetObject object) {
        DataCell cell = cursor.getParagraph();
        if (cell == null) {
            return null;
        }
        int position = cursor.getPosition();
        PictureShape picture = cell.newPictureAt(splitForInsert(cell, position));
        PictureShape2 shape = new PictureShape2(picture, new MutableString("rect"));
        shape.setImageData(object);
        shape.setSize(object.getWidth() / 1440.0, object.getHeight() / 1440.0);
        picture.setShape(shape);
        shape.release();
        picture.relayout(position, 1, false, false);
        return picture;
    }

    /** An inline shape of kind (preset name) at cursor, width by height inches. */
    public PictureShape insertImage(TextCursor cursor, ShapeTypes.ShapeKind kind, MutableString name, double width, double height) {
        DataCell cell = cursor.getParagraph();
        if (cell == null) {
            return null;
        }
        int position = cursor.getPosition();
        PictureShape picture = cell.applyStyle(kind, name, splitForInsert(cell, position));
        EngineObject shape = picture.getShape();
        if (shape != null) {
            shape.setSize(width, height);
        }
        picture.relayout(position, 1, false, false);
        return picture;
    }

    /** Undo of a table's removal is its redo: the table goes (see deleteTable). */
    public void attachSchedule(Schedule schedule) {
        deleteTable(schedule);
    }

    /**
     * Gives the text from start to end the character format style, paragraph by paragraph (see
     * DataCell.applyFormat, which takes anchor and copy as they are).
     */
    public void applyCharStyle(TextCursor start, TextCursor end, CharacterProps style, boolean anchor, boolean copy) {
        int from = start.getPosition();
        int to = end.getPosition();
        DataCell first = start.getCurrentCell();
        for (DataCell cell = first; cell != null; cell = cell.getNext()) {
            int cellStart = cell.getStart();
            if (cell != first && cellStart >= to) {
                break;
            }
            int min = Math.max(from, cellStart);
            int max = Math.min(to, cellStart + cell.getLength());
            cell.applyFormat(min, Math.max(max - min, 0), style, anchor, copy);
        }
        updateLayout();
    }

    public void applyFrame(TextCursor start, TextCursor end, CharacterProps style, boolean anchor, boolean copy) {
        applyCharStyle(start, end, style, anchor, copy);
    }

    /**
     * Merges the properties style sets into each paragraph from start to end (see
     * DataCell.applyParaProps); set is the only mode.
     */
    public void applyParagraphStyle(TextCursor start, TextCursor end, Paragraph3 style, LayoutEnums.Stepper mode) {
        int to = end.getPosition();
        DataCell first = start.getCurrentCell();
        for (DataCell cell = first; cell != null; cell = cell.getNext()) {
            if (cell != first && cell.getStart() >= to) {
                break;
            }
            cell.applyParaProps(style, false);
        }
        updateLayout();
    }

    /** Redo of an inline picture: the picture of object at cursor (see insertSymbol). */
    public PictureShape insertPicture(TextCursor cursor, SheetObject object) {
        return insertSymbol(cursor, object);
    }

    /** Redo of an inline shape: kind at cursor, width by height inches (see insertImage). */
    public PictureShape insertPicture(TextCursor cursor, ShapeTypes.ShapeKind kind, MutableString name, double width, double height) {
        return insertImage(cursor, kind, name, width, height);
    }

    /**
     * A floating drawing (a NumberedField, one character) anchored at cursor: shape placed at x, y,
     * width by height inches. With props the drawing starts as a copy of them. The drawing takes its
     * own reference to shape.
     */
    public NumberedField insertShape(EngineObject shape, DrawingProps props, TextCursor cursor, double x, double y, double width, double height) {
        DataCell cell = cursor.getParagraph();
        if (cell == null) {
            return null;
        }
        int position = cursor.getPosition();
        NumberedField field = new NumberedField();
        cell.insertChild(field.asNode(), splitForInsert(cell, position));
        DrawingProps drawing = props != null ? props.copy() : new DrawingProps(field);
        drawing.setOwner(field);
        if (shape != null) {
            shape.owner = drawing;
        }
        drawing.setShape(shape);
        drawing.setLeft(x);
        drawing.setTop(y);
        drawing.setWidth(width);
        drawing.setHeight(height);
        field.drawing = drawing;
        field.relayout(position, 1, false, false);
        // the document's mirror is told, as a paste tells it, so the drawing is saved
        field.appendTo(cursor, null);
        return field;
    }

    /** A floating picture of object anchored at cursor, placed at x, y, width by height inches. */
    public NumberedField insertFloatingImage(TextCursor cursor, double x, double y, double width, double height, SheetObject object) {
        PictureShape2 shape = new PictureShape2(null, new MutableString("rect"));
        shape.setImageData(object);
        shape.setSize(width, height);
        NumberedField field = insertShape(shape, null, cursor, x, y, width, height);
        shape.release();
        return field;
    }

    /**
     * A new table of rows by columns empty cells at cursor. The table goes between paragraphs: a
     * paragraph the cursor is inside of is split there first, and the table comes before the part
     * after the cursor.
     */
    public Schedule insertTable(TextCursor cursor, int rows, int columns) {
        DataCell cell = cursor.getParagraph();
        if (cell == null || !(cell.getParent() instanceof Document2)) {
            return null;
        }
        Document2 container = (Document2) cell.getParent();
        int position = cursor.getPosition();
        int index = cell.getIndexInParent();
        if (position > cell.getStart()) {
            cell.splitAt(position, null);
            index++;
        }
        Schedule table = container.buildParagraph(index);
        for (int row = 0; row < rows; row++) {
            table.createRowWithCells(row, columns);
        }
        table.relayout(position, table.getLength(), false, false);
        return table;
    }

    /** Redo of a table removed by undo (see insertTable). */
    public Schedule createTable(TextCursor cursor, int rows, int columns) {
        return insertTable(cursor, rows, columns);
    }

    /**
     * Starts a new section at cursor, of the given break type, and returns it. The new section
     * takes over the page setup of the cursor's section and every paragraph from the cursor on (a
     * paragraph the cursor is inside of is split there); the old section ends with the break.
     * Null when the cursor is not in a paragraph of a section (in a table, for example).
     */
    public SectionPage insertSectionBreak(TextCursor cursor, TextEnums.BreakType type) {
        SectionPage section = cursor.getContainer();
        DataCell cell = cursor.getParagraph();
        if (section == null || cell == null || cell.getParent() != section) {
            return null;
        }
        int position = cursor.getPosition();
        if (position > cell.getStart()) {
            cell = cell.splitAt(position, null);
        }
        int index = section.getChildIndex(cell);
        SectionPage next = new SectionPage();
        FlagSet flags = new FlagSet(false, false, false, true);
        section.copyStateTo(next, flags);
        flags.release();
        next.setPageType(type);
        insertChild(next, section.getIndexInParent() + 1);
        next.release();
        int count = ArchiveCodec.countItems((ArrayValue) section.children);
        for (int j = count - 1; j >= index; j--) {
            section.moveChildTo(section.getChild(j), j, next, 0);
        }
        updateContent();
        return next;
    }

    public SectionPage createSection(TextCursor cursor, TextEnums.BreakType type) {
        return insertSectionBreak(cursor, type);
    }

    public SectionPage insertBreak(TextCursor cursor, TextEnums.BreakType type) {
        return insertSectionBreak(cursor, type);
    }

    /**
     * Removes the break that ends the cursor's section: the paragraphs of the next section join
     * this one, which keeps its own page setup.
     */
    public void deleteSectionBreak(TextCursor cursor) {
        SectionPage section = cursor.getContainer();
        SectionPage next = section != null ? section.getNextSection() : null;
        if (next == null) {
            return;
        }
        int count = ArchiveCodec.countItems((ArrayValue) next.children);
        for (int j = 0; j < count; j++) {
            next.moveChildTo(next.getChild(0), 0, section, ArchiveCodec.countItems((ArrayValue) section.children));
        }
        next.detachSelf(false);
        updateContent();
    }

    /** Undo of a section break (see deleteSectionBreak). */
    public void insertSectionBreak(TextCursor cursor) {
        deleteSectionBreak(cursor);
    }

    /**
     * Splits the paragraph at cursor (see DataCell.splitAt) and returns the paragraph that the new
     * break ends, the part before the cursor. With after the cursor moves past the new mark (as
     * LayoutNode2.insertChildren counts it).
     */
    public DataCell insertParagraphBreak(TextCursor cursor, boolean after) {
        DataCell cell = cursor.getParagraph();
        if (cell == null) {
            return null;
        }
        cell.splitAt(cursor.getPosition(), null);
        updateContent();
        if (after) {
            cursor.advance(1);
        }
        return cell;
    }

    /**
     * Removes the break that ends the paragraph at cursor: its content joins the next paragraph in
     * the same container, whose format the joined paragraph keeps.
     */
    public void deleteParagraphBreak(TextCursor cursor) {
        DataCell cell = cursor.getParagraph();
        DataCell next = cell != null ? cell.getNext() : null;
        if (next == null || next.getParent() != cell.getParent()) {
            return;
        }
        int count = ArchiveCodec.countItems((ArrayValue) cell.children);
        for (int j = count - 1; j >= 0; j--) {
            cell.moveChildTo(cell.getChild(j), j, next, 0);
        }
        cell.detachSelf(false);
        updateContent();
    }

    /** The byte size of the text as writeTo stores it (see computeByteSize). */
    public int measure(OwnedDirtyFlag flag) {
        return computeByteSize(flag);
    }

    /** Reads the text that store wrote (see readFrom). */
    public void load(byte[] data, ByteBuf buf, OwnedDirtyFlag flag) {
        readFrom(data, buf, flag);
    }

    /** Writes the text, measure bytes of it (see writeTo). */
    public void store(byte[] data, ByteBuf buf, OwnedDirtyFlag flag) {
        writeTo(data, buf, flag);
    }
}
