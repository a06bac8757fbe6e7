package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with LayerPlacement, LayoutEnums are
 * inherited from there, so each family stays one type.
 */
public interface DrawingLayout extends com.valroro.o2.document.LayerPlacement, LayoutEnums {
	enum HorizontalRelTo {
		_dhrt_invalid
	}

	enum VerticalRelTo {
		_dvrt_invalid
	}

	enum WidthType {
		_dwt_absolute
	}

	enum WrapTextType {
		_dwtt_none
	}

	/** Out-parameter holding one VerticalRelTo. */
	class HeightSetter {
		public VerticalRelTo value;

		public HeightSetter() {
		}

		public HeightSetter(VerticalRelTo value) {
			this.value = value;
		}

		public VerticalRelTo get() {
			return value;
		}

		public void set(VerticalRelTo value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one HorizontalRelTo. */
	class WidthSetter {
		public HorizontalRelTo value;

		public WidthSetter() {
		}

		public WidthSetter(HorizontalRelTo value) {
			this.value = value;
		}

		public HorizontalRelTo get() {
			return value;
		}

		public void set(HorizontalRelTo value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one WidthType. */
	class PointXSetter {
		public WidthType value;

		public PointXSetter() {
		}

		public PointXSetter(WidthType value) {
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
	class PointYSetter {
		public com.valroro.o2.document.LayerPlacement.HeightType value;

		public PointYSetter() {
		}

		public PointYSetter(com.valroro.o2.document.LayerPlacement.HeightType value) {
			this.value = value;
		}

		public com.valroro.o2.document.LayerPlacement.HeightType get() {
			return value;
		}

		public void set(com.valroro.o2.document.LayerPlacement.HeightType value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one WrapTextType. */
	class WrapTextSetter {
		public WrapTextType value;

		public WrapTextSetter() {
		}

		public WrapTextSetter(WrapTextType value) {
			this.value = value;
		}

		public WrapTextType get() {
			return value;
		}

		public void set(WrapTextType value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one HorizontalAlign. */
	class XCoordSetter {
		public LayoutEnums.HorizontalAlign value;

		public XCoordSetter() {
		}

		public XCoordSetter(LayoutEnums.HorizontalAlign value) {
			this.value = value;
		}

		public LayoutEnums.HorizontalAlign get() {
			return value;
		}

		public void set(LayoutEnums.HorizontalAlign value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one VerticalAlign. */
	class YCoordSetter {
		public LayoutEnums.VerticalAlign value;

		public YCoordSetter() {
		}

		public YCoordSetter(LayoutEnums.VerticalAlign value) {
			this.value = value;
		}

		public LayoutEnums.VerticalAlign get() {
			return value;
		}

		public void set(LayoutEnums.VerticalAlign value) {
			this.value = value;
		}
	}
}
