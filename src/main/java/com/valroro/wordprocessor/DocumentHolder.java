/*
 * Wraps a single ChildRecordContainer in a public field that callers read and replace.
 */
package com.valroro.wordprocessor;

import com.valroro.o2.formula.ChildRecordContainer;

public class DocumentHolder {

    public ChildRecordContainer document;

}
