/*
 * Declares the WidthType enum and seven mutable holder classes, each wrapping one public field of
 * a layout enum so that a method can pass a value back through its argument. Classes nested in an
 * interface are implicitly public and static, so they are created without an instance of any
 * implementor.
 */
package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with LayerPlacement, LayoutEnums are
 * inherited from there, so each family stays one type.
 */
public interface ChartStockSeries extends com.valroro.o2.document.LayerPlacement, LayoutEnums {
	/**
	 * Reordering these two constants changes their ordinal() values, so any code that stores or
	 * compares ordinals would read them differently.
	 */
	enum WidthType {
		_dwt_absolute,
		_dwt_percentage
	}

	/** Out-parameter holding one HorizontalAlign. */
	class HorizontalAlignSetter {
		/**
		 * The field is public, so callers may read or write it directly. get and set reach the
		 * same field and add no checks, and null is accepted.
		 */
		public HorizontalAlign value;

		/**
		 * Leaves value null until a callee sets it, so a caller must check for null when the
		 * callee may return without setting it.
		 */
		public HorizontalAlignSetter() {
		}

		public HorizontalAlignSetter(HorizontalAlign value) {
			this.value = value;
		}

		public HorizontalAlign get() {
			return value;
		}

		public void set(HorizontalAlign value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one VerticalAlign. */
	class VerticalAlignSetter {
		public VerticalAlign value;

		public VerticalAlignSetter() {
		}

		public VerticalAlignSetter(VerticalAlign value) {
			this.value = value;
		}

		public VerticalAlign get() {
			return value;
		}

		public void set(VerticalAlign value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one HorizontalRelativeFrom. */
	class HorizontalRelativeSetter {
		public HorizontalRelativeFrom value;

		public HorizontalRelativeSetter() {
		}

		public HorizontalRelativeSetter(HorizontalRelativeFrom value) {
			this.value = value;
		}

		public HorizontalRelativeFrom get() {
			return value;
		}

		public void set(HorizontalRelativeFrom value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one VerticalRelativeFrom. */
	class VerticalRelativeSetter {
		public VerticalRelativeFrom value;

		public VerticalRelativeSetter() {
		}

		public VerticalRelativeSetter(VerticalRelativeFrom value) {
			this.value = value;
		}

		public VerticalRelativeFrom get() {
			return value;
		}

		public void set(VerticalRelativeFrom value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one WidthType. */
	class WidthTypeSetter {
		public WidthType value;

		public WidthTypeSetter() {
		}

		public WidthTypeSetter(WidthType value) {
			this.value = value;
		}

		public WidthType get() {
			return value;
		}

		public void set(WidthType value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one HeightType. */
	class HeightTypeSetter {
		public HeightType value;

		public HeightTypeSetter() {
		}

		public HeightTypeSetter(HeightType value) {
			this.value = value;
		}

		public HeightType get() {
			return value;
		}

		public void set(HeightType value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one TextWrapSide. */
	class WrapTextSetter {
		public TextWrapSide value;

		public WrapTextSetter() {
		}

		public WrapTextSetter(TextWrapSide value) {
			this.value = value;
		}

		public TextWrapSide get() {
			return value;
		}

		public void set(TextWrapSide value) {
			this.value = value;
		}

		/**
		 * Writes the same field as set, so setSide and set are interchangeable.
		 */
		public void setSide(TextWrapSide value) {
			this.value = value;
		}
	}
}
