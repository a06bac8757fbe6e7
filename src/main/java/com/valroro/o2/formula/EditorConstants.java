package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with DrawingEnums are
 * inherited from there, so each family stays one type.
 */
public interface EditorConstants extends DrawingEnums {
	enum ParentKind {
		_ed_parent_document,
		_ed_parent_non_document
	}
}
