/*
 * Holds one typed variant value, with type choosing which of the value fields matters, and writes
 * it to a BiffWriter. validate writes a two-char header, the type code and then a zero char, then
 * hands off to validateType. validateType writes or delegates the payload for that kind and
 * reports success as a boolean. Vector kinds recurse into the element list, and doRelease frees
 * the owned sub-objects.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.VariantTypes.VariantKind;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class Variant2 extends BaseValue {
	public VariantKind           type;
	public short                shortValue;
	public int                   intValue;
	public float                floatValue;
	public double             doubleValue;
	public ByteStringRecord        stringValue;
	public char               charValue;
	public IntRangeFilter  fileTimeValue;
	public PaddedStringRecord     clipValue;
	public IndexedValueRecord      safeArray;
	public NodeList   arrayElements;

	/**
	 * Starts as the empty kind with all numbers zero and all references null, so validate writes
	 * only the header.
	 */
	public Variant2(  ) {
		this.type     = VariantKind._vt_empty;
		this.shortValue = 0;
		this.intValue   = 0;
		this.floatValue = 0;
		this.doubleValue  = 0;
		this.stringValue  = null;
		this.fileTimeValue  = null;
		this.clipValue  = null;
		this.safeArray  = null;
		this.charValue = '\0';
		this.arrayElements = null;
	}

	public boolean validate(BiffWriter buffer, boolean strict) {
		boolean result = false;

		// The char cast keeps the low 16 bits of the code. If either header write fails,
		// validateType is never called and false is returned.
		if( ArchiveCodec.writeCharToStream( buffer, (char)type.getCode() )
				&& ArchiveCodec.writeCharToStream( buffer, '\0' ) ) {
			result = validateType( buffer, strict );
		}

		return( result );
	}
	public boolean validateType(BiffWriter buffer, boolean strict) {
		boolean        result = true;

		// Kinds in the first group write nothing and succeed; a kind not listed anywhere returns
		// false.
		switch( type ) {
		case _vt_empty:
		case _vt_null:
		case _vt_r4:
		case _vt_r8:
		case _vt_cy:
		case _vt_date:
		case _vt_error:
		case _vt_decimal:
		case _vt_i1:
		case _vt_ui1:
		case _vt_ui2:
		case _vt_ui4:
		case _vt_i8:
		case _vt_ui8:
		case _vt_int:
		case _vt_uint:
		case _vt_lpwstr:
		case _vt_blob:
		case _vt_stream:
		case _vt_storage:
		case _vt_streamed_object:
		case _vt_stored_object:
		case _vt_blob_object:
		case _vt_clsid:
		case _vt_versioned_stream:
			break;
		case _vt_i2:
			// An i2 is written as the short followed by a zero char; && stops at the first failed
			// write.
			result = ArchiveCodec.writeShort( buffer, shortValue )
			&& ArchiveCodec.writeCharToStream( buffer, '\0' );
			break;
		case _vt_i4:
			if( !ArchiveCodec.writeIntToStream( buffer, intValue ) ) {
				result = false;
			}
			break;
		case _vt_bool:
			result = ArchiveCodec.writeCharPair( buffer, charValue )
			&& ArchiveCodec.writeCharToStream( buffer, '\0' );
			break;
		case _vt_bstr:
		case _vt_lpstr:
			// String, file time and clipboard kinds delegate to their record, which must be
			// non-null for these kinds.
			if( !stringValue.readBytes(buffer, strict) ) {
				result = false;
			}
			break;
		case _vt_filetime:
			if( !fileTimeValue.matches(buffer) ) {
				result = false;
			}
			break;
		case _vt_cf:
			if( !clipValue.readFrom(buffer) ) {
				result = false;
			}
			break;
		case _vt_array_vt_i2:
		case _vt_array_vt_i4:
		case _vt_array_vt_r4:
		case _vt_array_vt_r8:
		case _vt_array_vt_cy:
		case _vt_array_vt_date:
		case _vt_array_vt_bstr:
		case _vt_array_vt_error:
		case _vt_array_vt_bool:
		case _vt_array_vt_variant:
		case _vt_array_vt_decimal:
		case _vt_array_vt_i1:
		case _vt_array_vt_ui1:
		case _vt_array_vt_ui2:
		case _vt_array_vt_ui4:
		case _vt_array_vt_int:
		case _vt_array_vt_uint:
			// Array kinds write nothing and leave result true.
			switch( type ) {
			default:
				break;
			}
			break;
		case _vt_vector_vt_i2:
		case _vt_vector_vt_i4:
		case _vt_vector_vt_r4:
		case _vt_vector_vt_r8:
		case _vt_vector_vt_cy:
		case _vt_vector_vt_date:
		case _vt_vector_vt_error:
		case _vt_vector_vt_bool:
		case _vt_vector_vt_i1:
		case _vt_vector_vt_ui1:
		case _vt_vector_vt_ui2:
		case _vt_vector_vt_ui4:
		case _vt_vector_vt_i8:
		case _vt_vector_vt_ui8:
		case _vt_vector_vt_bstr:
		case _vt_vector_vt_lpstr:
		case _vt_vector_vt_lpwstr:
		case _vt_vector_vt_filetime:
		case _vt_vector_vt_cf:
		case _vt_vector_vt_clsid:
		case _vt_vector_vt_variant:
			// The safeArray record is handled first and must be non-null; its outcome seeds
			// result.
			result = safeArray.matchesIndex(buffer);
			int count = ArchiveCodec.countItems((ArrayValue)this.arrayElements);
			// Because result && short-circuits, once a write fails the remaining elements are
			// still visited but not written.
			for (int ii = 0;ii < count;ii++) {
				Variant2 value = (Variant2)ArchiveCodec.itemAt2(this.arrayElements,ii);
				switch( type ) {
				case _vt_vector_vt_i2:
				case _vt_vector_vt_i4:
				case _vt_vector_vt_r4:
				case _vt_vector_vt_r8:
				case _vt_vector_vt_cy:
				case _vt_vector_vt_date:
				case _vt_vector_vt_error:
				case _vt_vector_vt_bool:
				case _vt_vector_vt_i1:
				case _vt_vector_vt_ui1:
				case _vt_vector_vt_ui2:
				case _vt_vector_vt_ui4:
				case _vt_vector_vt_i8:
				case _vt_vector_vt_ui8:
				case _vt_vector_vt_bstr:
				case _vt_vector_vt_lpstr:
				case _vt_vector_vt_lpwstr:
				case _vt_vector_vt_filetime:
				case _vt_vector_vt_cf:
				case _vt_vector_vt_clsid:
					// Typed vector elements get no header of their own, and strict is always
					// passed as false.
					result = result && value.validateType( buffer, false );
					break;
				case _vt_vector_vt_variant:
					// Variant vector elements go through validate, so each one carries its own
					// type header.
					result = result && value.validate( buffer, false );
				default:
					break;
				}
			}
			break;
		default:
			result = false;
			break;
		}
		return( result );
	}

	@Override
	public void doRelease() {


		if (stringValue != null) {
			stringValue.release();
			stringValue = null;
		}
		if (fileTimeValue != null) {
			fileTimeValue.release();
			fileTimeValue = null;
		}
		if (clipValue != null) {
			clipValue.release();
			clipValue = null;
		}
		if (safeArray != null) {
			safeArray.release();
			safeArray = null;
		}

		// Children are released before the list holding them; each field is nulled, so a second
		// doRelease skips it.
		ArchiveCodec.releaseChildren(arrayElements);
		if (arrayElements != null) {
			arrayElements.release();
			arrayElements = null;
		}
	}
}
