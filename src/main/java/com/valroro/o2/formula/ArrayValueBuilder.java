/*
 * Turns a parsed array literal into an ArrayOperand that holds a list of rows, each row being a
 * list of Expression values. createMatcher passes child 1 of the parse node to fillRows. fillRows
 * walks the row nodes and collects the values of each plain row into a fresh list through
 * fillValues. Both walkers treat a child whose rule is ARRAY_ROWS_X or ARRAY_VALUES_X as a
 * continuation and recurse into that child's item at index 1, so a chain of such nodes ends up as
 * one flat level.
 */
package com.valroro.o2.formula;

class ArrayValueBuilder extends com.valroro.datetime.ActionFactory
{                        
        
  public ArrayValueBuilder() {
  }
  
  /**
   * Appends one list per row to values; a continuation node adds its rows to the same values list
   * rather than nesting a new one.
   */
  public void fillRows(com.valroro.datetime.ParseNode node, com.valroro.text.NodeList values, com.valroro.text.MutableString dv,
    com.valroro.datetime.DateFormatBase theme) {
    int count = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue)node.children);
    for (int index = 0; index < count; index ++) {
      com.valroro.datetime.ParseNode child = (com.valroro.datetime.ParseNode)com.valroro.datetime.ArchiveCodec.itemAt2(node.children, index);
      if (com.valroro.datetime.ArchiveCodec.equalsText(child.rule.name, "ARRAY_ROWS_X"))
        fillRows((com.valroro.datetime.ParseNode)com.valroro.datetime.ArchiveCodec.itemAt2(child.children, 1), values, dv, theme);
      else {
        // Each row gets its own list, filled from every child of the row node, so a row node with
        // no children still adds an empty list.
        com.valroro.text.NodeList rowValues = com.valroro.datetime.ArchiveCodec.getDefaultState();
        int count2 = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue)child.children);
        for (int index2 = 0; index2 < count2; index2 ++) { 
          com.valroro.datetime.ParseNode next = (com.valroro.datetime.ParseNode)com.valroro.datetime.ArchiveCodec.itemAt2(child.children, index2);
          fillValues(rowValues, next, dv, theme);
        }
        com.valroro.datetime.ArchiveCodec.appendItem(values, (com.valroro.text.BaseValue)rowValues, false);
      }
    }
  }

  /**
   * Adds values in child order, and the same dv and theme are passed down so that every toMatcher
   * call receives them.
   */
  public void fillValues(com.valroro.text.NodeList values, com.valroro.datetime.ParseNode node, com.valroro.text.MutableString dv,
    com.valroro.datetime.DateFormatBase theme) {
    int count = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue)node.children);
    for (int index = 0; index < count; index ++) {
      com.valroro.datetime.ParseNode child = (com.valroro.datetime.ParseNode)com.valroro.datetime.ArchiveCodec.itemAt2(node.children, index);
      if (com.valroro.datetime.ArchiveCodec.equalsText(child.rule.name, "ARRAY_VALUES_X"))
        fillValues(values, (com.valroro.datetime.ParseNode)com.valroro.datetime.ArchiveCodec.itemAt2(child.children, 1), dv, theme);
      else 
        // records each value.
        com.valroro.datetime.ArchiveCodec.appendItem(values, (Expression)child.toMatcher(dv, theme), false);
    }
  }

  @Override
  public com.valroro.text.BaseValue createMatcher(com.valroro.text.MutableString literal, com.valroro.datetime.ParseNode parent, 
      com.valroro.datetime.DateFormatBase theme) {
    com.valroro.text.NodeList valueSet = com.valroro.datetime.ArchiveCodec.getDefaultState();
    // The rows live under child 1 of the parent node; the list starts from getDefaultState and is
    // filled in place before it is wrapped.
    fillRows((com.valroro.datetime.ParseNode)com.valroro.datetime.ArchiveCodec.itemAt2(parent.children, 1), valueSet, literal, theme);
    return new ArrayOperand(null, valueSet, true);
  }
                                 
}
