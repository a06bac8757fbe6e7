/*
 * Three enums of canvas stroke and fill options (line join, line cap and pattern draw mode), each
 * constant holding an integer code that counts up from zero in declaration order.
 */
package com.valroro.o2.formula;

public class LineStyles {

	public static enum LineJoin {
		_o2canvas_lj_miter(0x0000),
		_o2canvas_lj_round(0x0001),
		_o2canvas_lj_bevel(0x0002);
		private final int value;
		LineJoin(int value) {
			this.value = value;
		}
	}

	public static enum LineCap {
		_o2canvas_lc_butt(0x0000),
		_o2canvas_lc_round(0x0001),
		_o2canvas_lc_square(0x0002);
		private final int value;
		LineCap(int value) {
			this.value = value;
		}
	}


	/**
	 * Codes 3 and 4 combine each of the two fill modes with stroke.
	 */
	public static enum PatternDrawMode {
		_o2canvas_pdm_fill(0x0000),
		_o2canvas_pdm_eo_fill(0x0001),
		_o2canvas_pdm_stroke(0x0002),
		_o2canvas_pdm_fill_stroke(0x0003),
		_o2canvas_pdm_eo_fill_stroke(0x0004);
		private final int value;
		PatternDrawMode(int value) {
			this.value = value;
		}
	}

}
