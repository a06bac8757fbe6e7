/*
 * A reference-counted pair of character and paragraph properties for one list level: both are
 * retained on construction, the paragraph half can be swapped, and release drops both.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class StylePair extends BaseValue {
	protected CharacterProps charProps;
	protected CheckboxControl paraProps;

	public StylePair(CharacterProps nspr, CheckboxControl paraProps) {
		this.charProps = null;
		this.paraProps = null;

		this.charProps = (CharacterProps) ((nspr == null) ? null : nspr.retain());
		this.paraProps = (CheckboxControl) ((paraProps == null) ? null : paraProps.retain());
	}

	public CharacterProps getCharProps() {
		return charProps;
	}

	public void setParaProps(CheckboxControl paraProps) {
		// The same-object check keeps the current value from being released just before it would
		// be retained again.
		if (paraProps != this.paraProps) {
			if (this.paraProps != null) {
				this.paraProps.unref();
				this.paraProps = null;
			}
			this.paraProps = (CheckboxControl) ((paraProps != null) ? paraProps.retain() : null);
		}
	}

	public CheckboxControl getParaProps() {
		return paraProps;
	}

	@Override
	public void release() {
		if (charProps != null) {
			charProps.unref();
			charProps = null;
		}
		if (paraProps != null) {
			paraProps.unref();
			paraProps = null;
		}
	}
}
