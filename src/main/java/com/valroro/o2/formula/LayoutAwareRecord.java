package com.valroro.o2.formula;

import com.valroro.o2.formula.PlaceholderTypes.SlideLayoutType;
import com.valroro.text.MutableString;

public class LayoutAwareRecord extends SlideShape {
	public SlideLayoutType layoutMode;
	/** The master this layout belongs to; SlideContainer.addLayout sets it. */
	public SlideContainer container;

	public LayoutAwareRecord(SlideMaster2 parent) {
		super(parent);
		layoutMode = SlideLayoutType.SL_LayoutNone;
		layoutMode = SlideLayoutType.SL_LayoutNone;
		container = null;
	}

	public SlideLayoutType getLayoutMode() {
		return layoutMode;
	}

	public void setLayoutMode(SlideLayoutType value) {
		layoutMode = value;
	}

	@Override
	public MutableString getName() {
		return getRoot().getName();
	}

	/** The layout's name, as the layout lists show it. */
	public MutableString getText() {
		return getName();
	}

	@Override
	public MutableString getTitle() {
		return getRoot().getTitle();
	}

	@Override
	public void release() {
	}

}
