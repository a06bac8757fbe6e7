package com.valroro.infopopover;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Button indices are fixed: 0 bullets, 1 numbers, 2 indent-left, 3 indent-right. Getters and
 * setters must agree on them.
 */
public class BulletStylePicker extends RadioButtonPicker {

	public BulletStylePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Turned off so several buttons can be selected together.
		singleSelect = false;
	}

	/**
	 * @return whether the bullets button is selected
	 */
	public boolean isBullets() {
		return isSelectedAt(0);
	}

	/**
	 * @return whether the numbers button is selected
	 */
	public boolean addItemViews() {
		// Reads index 1, the button setNumbers sets.
		return isSelectedAt(1);
	}

	/**
	 * @return whether the indent-left button is selected
	 */
	public boolean isIndentLeft() {
		return isSelectedAt(2);
	}

	/**
	 * @return whether the indent-right button is selected
	 */
	public boolean isIndentRight() {
		return isSelectedAt(3);
	}

	/**
	 * Sets the state of the bullets button.
	 */
	public void setBullets(boolean bullets) {
		selectIndex(0, bullets);
	}

	/**
	 * Sets the state of the indent-left button.
	 */
	public void setIndentLeft(boolean indentLeft) {
		selectIndex(2, indentLeft);
	}

	/**
	 * Sets the state of the indent-right button.
	 */
	public void setIndentRight(boolean indentRight) {
		selectIndex(3, indentRight);
	}

	/**
	 * Sets the state of the numbers button.
	 */
	public void setNumbers(boolean numbers) {
		selectIndex(1, numbers);
	}
}
