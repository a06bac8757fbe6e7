package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Told of the text edits (runs, paragraphs and their formats) so that a second copy of the
 * document can follow them; the editor holds it as textBridge, lineBuilder and rangeOps.
 */
public interface TextMirror {
    /** Text of length positions was typed in at position (DocumentEditor3.insertText). */
    void textInserted(int position, int length);

    /** The positions from position on, length of them, were taken out (DocumentEditor3.removeRange). */
    void textRemoved(int position, int length);

    void removeSpan(BaseValue item, int offset, int span);

    void applyRange(int offset, int span, CharacterProps style, boolean extend);

    /** The value that stands for the paragraph in the copy, made from its text at the cursor. */
    BaseValue createValue(DataCell paragraph, TextCursor cursor, boolean numbered);

    BaseValue createValueAt(TextCursor cursor);

    void insertValue(DataCell paragraph, BaseValue value, TextCursor end, int index, boolean replace);

    void applyParagraphRange(TextCursor start, TextCursor end, Paragraph3 props, LayoutEnums.Stepper stepper);

    BaseValue applyTo(TextRun2 run, TextCursor cursor, BaseValue text);

    void applyStyle(CharacterProps style, TextCursor start, TextCursor end, boolean extend, boolean notify);

    void refresh(TextRun2 run, int start, int length);
    /** A page break is put in at cursor in the copy (the editor's owner role, see ListItemHandler.appendTo). */
    void attach(TextCursor cursor);
    /** A column break is put in at cursor in the copy (the cursorTracker role, see ChildRecordContainer.appendTo). */
    void track(TextCursor cursor);
}
