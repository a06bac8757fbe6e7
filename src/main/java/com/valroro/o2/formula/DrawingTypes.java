package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with ShapeTypes, TextEnums are
 * inherited from there, so each family stays one type.
 */
public interface DrawingTypes extends ShapeTypes, TextEnums {
	enum BarShapeType {
		_bt_bar,
		_bt_cone,
		_bt_cylinder,
		_bt_pyramid
	}

	enum SizeType {
		_st_auto,
		_st_cust,
		_st_percent,
		_st_pos,
		_st_val
	}

	enum TextWrapSide {
		_dwtt_none,
		_dwtt_both_sides,
		_dwtt_largest,
		_dwtt_left,
		_dwtt_right
	}

	/** Out-parameter holding one arrow type (a line end read from a shape). */
	class ArrowSpec {
		public com.valroro.datetime.Constants.ArrowType value;

		public ArrowSpec(com.valroro.datetime.Constants.ArrowType value) {
			this.value = value;
		}

		public com.valroro.datetime.Constants.ArrowType get() {
			return value;
		}

		public void set(com.valroro.datetime.Constants.ArrowType value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one line style (a stroke's dash style read from a shape). */
	class StrokeStyle {
		public com.valroro.datetime.Constants.LineStyle value;

		public StrokeStyle(com.valroro.datetime.Constants.LineStyle value) {
			this.value = value;
		}

		public com.valroro.datetime.Constants.LineStyle get() {
			return value;
		}

		public void set(com.valroro.datetime.Constants.LineStyle value) {
			this.value = value;
		}
	}
}
