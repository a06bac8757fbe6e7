package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Undoable character format applied from start to end (see DocumentEditor2.applyHeaderOptions).
 * The command keeps a copy of the content of the range as it was; undo puts that copy back in
 * place of the formatted text and redo applies the format again.
 */
class ApplyHeaderCommand extends EditCommand {
    public TextCursor start = null;
    public TextCursor end = null;
    public CharacterProps style = null;
    public boolean extend = false;
    /** The content of the range before the format was applied (see DocumentEditor3.copyRange). */
    public NodeList savedContent = null;

    public ApplyHeaderCommand(DocumentEditor2 document, TextCursor start, TextCursor end, CharacterProps style, boolean extend) {
        super(document, ByteArrays.ofText(new MutableString("Character Format"), null));
        this.start = start.copyAtLineStart();
        this.end = end.copyAtLineStart();
        this.style = style != null ? (CharacterProps) style.copy() : null;
        this.extend = extend;
        savedContent = ArchiveCodec.getDefaultState();
        editor.copyRange(this.start, this.end, savedContent, null);
    }

    @Override
    public boolean undo(UndoCookie cookie) {
        editor.removeRange(start, end, null);
        NodeList content = ArchiveCodec.getDefaultState();
        int count = ArchiveCodec.countItems(savedContent);
        for (int i = 0; i < count; i++) {
            LayoutNode2 node = (LayoutNode2) ArchiveCodec.itemAt(savedContent, i);
            ArchiveCodec.appendItem(content, node != null ? node.cloneWith(null) : null, false);
        }
        editor.pasteContent(start, content);
        ArchiveCodec.releaseChildren(content);
        content.release();
        if (cookie != null) {
            cookie.addRange(new TextRange(start, end));
        }
        return true;
    }

    @Override
    public boolean redo(UndoCookie cookie) {
        editor.applyCharStyle(start, end, style, false, extend);
        if (cookie != null) {
            cookie.addRange(new TextRange(start, end));
        }
        return true;
    }

    @Override
    public void dispose() {
        if (start != null) {
            start.release();
            start = null;
        }
        if (end != null) {
            end.release();
            end = null;
        }
        if (style != null) {
            style.release();
            style = null;
        }
        ArchiveCodec.releaseChildren(savedContent);
        if (savedContent != null) {
            savedContent.release();
            savedContent = null;
        }
    }
}
