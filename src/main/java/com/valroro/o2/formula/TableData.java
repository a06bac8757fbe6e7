package com.valroro.o2.formula;

/** The stored table of a table node (its style), as the content model marks it (see LayoutNode2, DocumentEditor.setTableFlag). */
public interface TableData
{
}
