package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.DateTimeValue;

class ListLevelState extends BaseValue {
	
	public int startIndex = 0;
	public int endIndex = 0;
	
	public DateTimeValue listData = null;
	
	public void initFrom(ListModel p_listModel) {
		startIndex = p_listModel.getStartIndex();
		endIndex = p_listModel.getEndIndex();
		listData = new DateTimeValue();
	}
	
	public void setLevel(ListModel p_listModel, int level) {
		// The level goes into startIndex. The model grows to level + 1 levels when needed, so
		// level 3 on a two-level model makes it four.
		startIndex = level;
		
		if(level >= p_listModel.getLevelCount())
			p_listModel.setLevelCount(level + 1);
	}
	
	@Override
	public void dispose() {
		if(listData != null) {
			listData.release();
			listData = null;
		}
	}
	
	public ListLevelState() {
		startIndex = 0;
		endIndex = -1;
		listData = null;
	}
}
