package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/** A callout: a preset shape whose geometry name is one of the callout presets (DrawingXmlUtil.presetShape). */
public class CalloutShape extends FreeformShape {

	public CalloutShape(BaseValue segment, MutableString name) {
		super(segment, name);
	}

	@Override
	public EngineObject copy() {
		return new CalloutShape(this.owner, this.geometry);
	}
}
