/*
 * Holds one conditional table cell format: its fixed type plus optional references to the property
 * groups attached to it. Cell walkers read these references through the getters to find children,
 * contents, next writers and elements.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class ElementCursor2 extends BaseValue {
    /**
     * Set only in the constructor; no setter changes it.
     */
    protected ParagraphStyles.TableCellFormat type;
    protected CharacterProps child;
    protected CharacterProperties content;
    protected TableWriter next;
    protected BorderProps span;
    protected ElementBundle element;

    /**
     * Every part starts null until a setter or addProperties fills it.
     */
    public ElementCursor2(ParagraphStyles.TableCellFormat val) {
        type = val;
        child = null;
        content = null;
        next = null;
        span = null;
        element = null;
    }

    public ParagraphStyles.TableCellFormat getType() {
        return type;
    }

    /*
     * The reader hands each group of the conditional format over as it reads it (w:rPr, w:pPr,
     * w:tblPr); the format keeps the reference it is given (see setChild, setContent, setNext).
     */
    public void addProperties(CharacterProps value) {
        setChild(value);
    }

    /**
     * The overload that runs is chosen at compile time from the declared type of the argument.
     */
    public void addProperties(CharacterProperties value) {
        setContent(value);
    }

    public void addProperties(TableWriter value) {
        setNext(value);
    }

    public void setContent(CharacterProperties value) {
        content = value;
    }

    public void setElement(ElementBundle value) {
        element = value;
    }

    public void setNext(TableWriter value) {
        next = value;
    }

    public void setSpan(BorderProps value) {
        span = value;
    }

    public void setChild(CharacterProps value) {
        child = value;
    }

    public CharacterProps getChild() {
        return child;
    }

    public void clearChild() {
        child = null;
    }

    public CharacterProperties getContent() {
        return content;
    }

    public void clearContent() {
        content = null;
    }

    public TableWriter getNext() {
        return next;
    }

    public void clearNext() {
        next = null;
    }

    public void clearSpan() {
        span = null;
    }

    public ElementBundle getElement() {
        return element;
    }

    public void clearElement() {
        element = null;
    }

    @Override
    public void dispose() {
        clearChild();
        clearContent();
        clearNext();
        clearSpan();
        clearElement();
    }
}
