/*
 * A ruler listener that can also be given the document ruler to use.
 */
package com.valroro.o2.document;

import com.valroro.wordprocessor.DocumentRuler;
import com.valroro.wordprocessor.RulerListener;

public interface DocumentRulerAware extends RulerListener {
	void setDocumentRuler(DocumentRuler documentRuler);
}
