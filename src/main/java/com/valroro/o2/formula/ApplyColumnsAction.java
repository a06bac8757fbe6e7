/*
 * Undoes and redoes a column layout held in a ColumnSpec; redo only calls reapply. Undo walks
 * every block of the spec. When the spec is enabled, it inserts the block's text at columnIndex,
 * deletes that same span again, and swaps the block for the replacing text run that the delete
 * reports. Otherwise it reattaches the spec's level state as the block's bottomBorder and relays
 * the run out.
 */
package com.valroro.o2.formula;

class ApplyColumnsAction extends ColumnBlockAction
{
  
  public ApplyColumnsAction(DocumentEditor2 owner, ColumnSpec action)
  {
    super(owner, action);
  }
  
  @Override
  public void dispose() {}
  
  @Override
  public boolean undo(UndoCookie shift)
  {
    int count = com.valroro.datetime.ArchiveCodec.countItems2(this.columns.blocks);
    for (int i1 = 0; i1 < count; i1++)
    {
      ShapeContainer2 value =
        (ShapeContainer2) com.valroro.datetime.ArchiveCodec.itemAt2(
          this.columns.blocks, i1);
      
      if (this.columns.enabled)
      {
        boolean has = (value.bottomBorder != null);
        // A block without bottomBorder uses position 0; otherwise it uses the border's endIndex,
        // so endIndex 12 gives start 12.
        int start = (has) ? value.bottomBorder.endIndex : 0;
        EditState state = this.getEditState();
        
        // The flag and position are saved here and restored after the delete, so the edit state is
        // unchanged once the block is done.
        boolean flags = state.isEnabled();
        int begin = state.getPosition();
        state.setEnabled(has);
        state.setPosition(start);
        {
          // Insert the block text at the column position
          TextCursor cursor = new TextCursor(
            this.editor, this.columnIndex);
            
          com.valroro.text.MutableString text =
            ((HeaderFooterHolder) value).getText();

          this.editor.document.insertText(cursor, text, true);
          cursor.release();
          cursor = null;
        
          // Remove the inserted range again and collect the affected nodes
          state.setEnabled(true);
          // The delete runs enabled and positioned at the spec's levelState endIndex, not at the
          // block's start.
          state.setPosition(this.columns.levelState.endIndex);
          
          cursor = new TextCursor(this.editor, this.columnIndex);
          // end lies the text's length past columnIndex, so the delete covers exactly what was
          // just inserted: columnIndex 10 and 5 characters remove positions 10 to 15.
          TextCursor end = new TextCursor(
            this.editor, this.columnIndex + com.valroro.datetime.ArchiveCodec.lengthOf(text));
          com.valroro.text.NodeList matchList = com.valroro.datetime.ArchiveCodec.getDefaultState();

          this.editor.document.deleteRange(cursor, end, matchList);
          int count2 = com.valroro.datetime.ArchiveCodec.countItems(matchList);
          for (int i2 = 0; i2 < count2; i2++)
          {
            LayoutNode2 value_2 =
              (LayoutNode2) com.valroro.datetime.ArchiveCodec.itemAt2(
                matchList, i2);
            LayoutNode2 replaced = value_2.getReplacedNode();

            // Only the first text run that has a replacement is used; break stops later matches
            // from overwriting the block.
            if (value_2 instanceof TextRun2 && replaced != null)
            {
              // Put the replacing node in place of the original block
              propagateReplaced(
                value.getNodeId(), replaced.getNodeId(),
                replaced, true);
                
              // Retained before being stored, because the list's children are released below.
              com.valroro.datetime.ArchiveCodec.setItem(
                this.columns.blocks, i1, replaced.retain());
                
              break;
            }
          }

          state.setEnabled(flags);
          state.setPosition(begin);
          
          com.valroro.datetime.ArchiveCodec.releaseChildren(matchList);
          if (matchList != null) matchList.release();
          if (cursor != null) cursor.release();
          if (end != null) end.release();
        }
      }
      else
      {
        int start = value.getStart();
        int length = value.getLength();
        
        // A null levelState leaves the block with no border.
        value.bottomBorder = (ListLevelState) 
          ((this.columns.levelState == null) ? null : this.columns.levelState.retain());
        this.editor.document.relayoutRun((TextRun2) value, start, length);
      }
    }
    return true;
  }
  
  @Override
  public boolean redo(UndoCookie writer)
  {
    this.columns.reapply();
    return true;
  }
}
