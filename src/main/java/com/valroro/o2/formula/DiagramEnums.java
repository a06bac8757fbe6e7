package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with ShapeTypes are
 * inherited from there, so each family stays one type.
 */
public interface DiagramEnums extends ShapeTypes {
	enum StyleType {
		_st_other
	}
}
