package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The span of list entries a ListLevelState starts from, and how many levels the list has.
 */
class ListModel extends BaseValue {

	public int startIndex = 0;
	public int endIndex = -1;
	public int levelCount = 0;

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public int getLevelCount() {
		return levelCount;
	}

	public void setLevelCount(int levelCount) {
		this.levelCount = levelCount;
	}
}
