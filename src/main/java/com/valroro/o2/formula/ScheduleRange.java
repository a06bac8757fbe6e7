package com.valroro.o2.formula;

/**
 * A selection of whole columns of a table (see DeleteColumnAction): from the start of the first
 * column's cell in the first row to the end of the last column's cell in the last row. Where a row
 * has no cell at that column, the range falls back to the table's own start or end.
 */
class ScheduleRange extends TextRange {
	public Schedule schedule;
	public int firstColumn;
	public int lastColumn;

	public ScheduleRange(Schedule schedule, int firstColumn, int lastColumn) {
		super(schedule, 0, schedule.getLength());
		this.schedule = schedule;
		this.firstColumn = firstColumn;
		this.lastColumn = lastColumn;
		int rows = schedule.getRowCount();
		CellRecord3 first = rows > 0 ? schedule.findCell(0, firstColumn) : null;
		CellRecord3 last = rows > 0 ? schedule.findCell(rows - 1, lastColumn) : null;
		if (first != null) {
			start.release();
			start = new TextCursor(first, 0);
		}
		if (last != null) {
			end.release();
			end = new TextCursor(last, last.getLength());
		}
	}

}
