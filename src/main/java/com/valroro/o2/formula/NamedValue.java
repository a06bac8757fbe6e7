/*
 * Bundles three strings taken as given, without copying; the getters hand back those same objects.
 * release frees each non-null string and nulls its field, so calling release twice does nothing
 * the second time.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class NamedValue extends BaseValue {

	public MutableString first;
	public MutableString second;
	public MutableString third;
	
	public NamedValue(MutableString first, MutableString second, MutableString third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
	
	public MutableString getFirst() {
		return this.first;
	}
	
	public MutableString getSecond() {
		return this.second;
	}
	
	public MutableString getThird() {
		return this.third;
	}

	@Override
	public void release() {
		if (first != null) {
			first.release();
			first = null;
		}
		if (second != null) {
			second.release();
			second = null;
		}
		if (third != null) {
			third.release();
			third = null;
		}
	}
	
}
