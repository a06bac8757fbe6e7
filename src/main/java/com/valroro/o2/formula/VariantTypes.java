/*
 * Lists the variant kinds with their numeric codes, read through getCode. The constants are not in
 * code order, so ordinal and code differ.
 */
package com.valroro.o2.formula;

/**
 * Enum container.
 */
public interface VariantTypes {
	enum VariantKind {
		_vt_cf(71),
		_vt_empty(0),
		_vt_filetime(64),
		_vt_i2(2),
		_vt_i4(3),
		_vt_lpstr(30),
		/**
		 * Array kinds add 8192 to the element kind's code: _vt_i4 is 3, so _vt_array_vt_i4 is
		 * 8195.
		 */
		_vt_array_vt_bool(8203),
		_vt_array_vt_bstr(8200),
		_vt_array_vt_cy(8198),
		_vt_array_vt_date(8199),
		_vt_array_vt_decimal(8206),
		_vt_array_vt_error(8202),
		_vt_array_vt_i1(8208),
		_vt_array_vt_i2(8194),
		_vt_array_vt_i4(8195),
		_vt_array_vt_int(8214),
		_vt_array_vt_r4(8196),
		_vt_array_vt_r8(8197),
		_vt_array_vt_ui1(8209),
		_vt_array_vt_ui2(8210),
		_vt_array_vt_ui4(8211),
		_vt_array_vt_uint(8215),
		_vt_array_vt_variant(8204),
		_vt_blob(65),
		_vt_blob_object(70),
		_vt_bool(11),
		_vt_bstr(8),
		_vt_clsid(72),
		_vt_cy(6),
		_vt_date(7),
		_vt_decimal(14),
		_vt_error(10),
		_vt_i1(16),
		_vt_i8(20),
		_vt_int(22),
		_vt_lpwstr(31),
		_vt_null(1),
		_vt_r4(4),
		_vt_r8(5),
		_vt_storage(67),
		_vt_stored_object(69),
		_vt_stream(66),
		_vt_streamed_object(68),
		_vt_ui1(17),
		_vt_ui2(18),
		_vt_ui4(19),
		_vt_ui8(21),
		_vt_uint(23),
		/**
		 * Vector kinds add 4096 instead: _vt_bool is 11, so _vt_vector_vt_bool is 4107.
		 */
		_vt_vector_vt_bool(4107),
		_vt_vector_vt_bstr(4104),
		_vt_vector_vt_cf(4167),
		_vt_vector_vt_clsid(4168),
		_vt_vector_vt_cy(4102),
		_vt_vector_vt_date(4103),
		_vt_vector_vt_error(4106),
		_vt_vector_vt_filetime(4160),
		_vt_vector_vt_i1(4112),
		_vt_vector_vt_i2(4098),
		_vt_vector_vt_i4(4099),
		_vt_vector_vt_i8(4116),
		_vt_vector_vt_lpstr(4126),
		_vt_vector_vt_lpwstr(4127),
		_vt_vector_vt_r4(4100),
		_vt_vector_vt_r8(4101),
		_vt_vector_vt_ui1(4113),
		_vt_vector_vt_ui2(4114),
		_vt_vector_vt_ui4(4115),
		_vt_vector_vt_ui8(4117),
		_vt_vector_vt_variant(4108),
		_vt_versioned_stream(73);

		/**
		 * Fixed per constant; this enum defines no lookup from a code back to a kind.
		 */
		private final int code;

		VariantKind(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
