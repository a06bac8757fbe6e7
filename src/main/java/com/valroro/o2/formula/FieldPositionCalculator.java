/*
 * Walks a document's line starts with a SelectionFilter and keeps a running character offset. Text
 * runs advance it by their text length and plain nodes by their span. Each ComplexField writes
 * three consecutive entries into the editor's connector table, with offsets for its begin,
 * separator and end marks, and then advances past the whole field. onRunEnd adds one more
 * character where a break is allowed. The table's cellOffsets must have room for three entries per
 * field visited.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;

class FieldPositionCalculator extends SelectionFilter {
    public DocumentEditor2 document;
    public int offset;
    public int index;

    public FieldPositionCalculator(DocumentEditor2 document) {
        this.document = null;
        this.offset = 0;
        this.index = 0;

        this.document = document;
        this.offset = 0;
        this.index = 0;
    }

    @Override
    public void onLineStart(ShapeContainer2 node, int level) {
        int codeSpan = 1;
        int advance = 0;
        if (node instanceof TextRunBase) {
            int length = ArchiveCodec.lengthOf2(((TextRunBase) node).getText());
            if (length > 0) {
                advance = 0 + length;
            }
        } else if (node instanceof ComplexField) {
            ComplexField field = (ComplexField) node;
            int fieldCode;
            // Maps the field's type to the code stored in its begin mark; any type not listed gets
            // 1.
            switch (field.fieldType) {
                case _ft_hyperlink:
                    fieldCode = 88;
                    break;
                case _ft_toc:
                    fieldCode = 13;
                    break;
                case _ft_index:
                    fieldCode = 8;
                    break;
                case _ft_page_number:
                    fieldCode = 33;
                    break;
                case _ft_page_ref:
                    fieldCode = 37;
                    break;
                case _ft_ref:
                    fieldCode = 3;
                    break;
                default:
                    fieldCode = 1;
                    break;
            }

            // three entries per field: begin, separator and end marks
            int slot = this.index * 3;
            this.document.connectorTable.cellOffsets[slot] = this.offset;
            VariableHeaderPage table = this.document.connectorTable;
            BytePairRecord beginMark = new BytePairRecord((byte) 19, (byte) fieldCode);
            int separatorSlot = slot + 1;
            table.appendCell(beginMark, slot);

            if (field.codeRun != null) {
                // Without a code run, codeSpan stays 1, so the separator sits right after the
                // begin mark.
                codeSpan = field.codeRun.getSpan() + 1;
            }

            this.document.connectorTable.cellOffsets[separatorSlot] = this.offset + codeSpan;
            VariableHeaderPage separatorTable = this.document.connectorTable;
            BytePairRecord separatorMark = new BytePairRecord((byte) 20, (byte) -1);
            int endSlot = separatorSlot + 1;
            separatorTable.appendCell(separatorMark, separatorSlot);

            advance = codeSpan + 1;
            if (field.resultRun != null) {
                advance += field.resultRun.getSpan();
            }

            this.document.connectorTable.cellOffsets[endSlot] = this.offset + advance;
            this.document.connectorTable.appendCell(new BytePairRecord((byte) 21, (byte) -116), endSlot);
            // One extra step covers the end mark itself, and index moves on to the next group of
            // three slots.
            advance++;
            this.index++;
        } else {
            advance = node.getSpan();
        }

        this.offset = advance + this.offset;
    }

    @Override
    public void onRunEnd(LayoutNode2 node, int level, int start, int end) {
        // Counts one position for each break the filter allows between runs.
        if (this.isBreakAllowed(node, start, end)) {
            this.offset++;
        }
    }
}
