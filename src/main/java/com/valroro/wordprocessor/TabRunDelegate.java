package com.valroro.wordprocessor;

import com.valroro.layout.RunDelegate;

/**
 * Marks a tab run that goes to a stop of its own (a right-aligned tab) rather than the
 * paragraph's next stop. It takes no room until ParagraphLayout applies the stop and clears it.
 */
public class TabRunDelegate extends RunDelegate {
	private final TabStop tabStop;

	public TabRunDelegate(TabStop tabStop) {
		this.tabStop = tabStop;
	}

	public TabStop getTabStop() {
		return tabStop;
	}

	@Override
	public float getAscent() {
		return 0.0F;
	}

	@Override
	public float getDescent() {
		return 0.0F;
	}

	@Override
	public float getWidth() {
		return 0.0F;
	}
}
