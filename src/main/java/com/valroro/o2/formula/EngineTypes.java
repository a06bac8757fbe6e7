package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with ShapeTypes are
 * inherited from there, so each family stays one type.
 */
public interface EngineTypes extends ShapeTypes {
	enum FormatMode {
		_pfmt_none,
		_pfmt_norm,
		_pfmt_darken,
		_pfmt_darken_less,
		_pfmt_lighten,
		_pfmt_lighten_less
	}

	enum GradientOrigin {
		_gdt_upper_left,
		_gdt_centered,
		_gdt_lower_left,
		_gdt_lower_right,
		_gdt_upper_right
	}

	enum GradientShape {
		_gs_linear,
		_gs_path,
		_gs_radial,
		_gs_rectanguar
	}

	enum PathPointType {
		_ppt_path_point_invalid,
		_ppt_cubic_bez_to,
		_ppt_line_to,
		_ppt_move_to,
		_ppt_close,
		_ppt_arc_to,
		_ppt_end,
		_ppt_quad_bez_to
	}

	/** Out-parameter holding one ConnectorType. */
	class ConnectorSink {
		public ConnectorType value;

		public ConnectorSink(ConnectorType value) {
			this.value = value;
		}

		public ConnectorType get() {
			return value;
		}

		public void set(ConnectorType value) {
			this.value = value;
		}
	}
}
