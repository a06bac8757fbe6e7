package com.valroro.o2.formula;

/**
 * The body of a document's text (DocumentEditor3, see DocumentEditor2.textEditor): a text kept
 * apart from the body, such as a comment's (ProxyRecord), belongs to the body's document through it.
 */
public interface TextEditor
{
    DocumentEditor2 getDocument();
}
