/*
 * Keeps a list of SeriesPoint objects in ascending value order, and compares, combines, copies and
 * serializes such lists. insertSorted keeps that order and replaces any point with an equal value,
 * while readFrom and mergeFrom place points directly, and mergeFrom expects both lists to be
 * sorted already. ensurePoints and mergeFrom set bit 0x20 in flagBits whenever they create the
 * list, and countActive, findByIndex and copyTo look at the list only while that bit is set.
 * Points flagged removed stay in the list: findByIndex skips them, but indexOfValue and removeAt
 * count them.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Sorted collection of value-keyed points with merge and lookup support.
 */
public class NumericSeries2 extends FlaggedExpression {
	/**
	 * Points in ascending value order; stays null until ensurePoints, mergeFrom, or readFrom with
	 * a nonzero count creates it.
	 */
	public com.valroro.text.NodeList points = null;

	public NumericSeries2(BaseValue owner) {
		super(owner);
		this.points = null;
	}
	/**
	 * Builds a new series under anchor that holds what separates a from b; a must not be null, b
	 * may be. If b is empty the result holds copies of a's points; if a is empty it holds b's live
	 * points themselves, retained rather than copied; otherwise each side is checked against the
	 * other by value. Example: a = {1 live, 2 live} and b = {2 live and identical, 3 live} give {1
	 * live, 3 removed}: 1 has no match in b, 2 matches exactly and is dropped, and 3 exists only
	 * in b, so addValue(3) records it as a removed point.
	 */
	public static NumericSeries2 merge(NumericSeries2 a, NumericSeries2 b,
			BaseValue anchor) {
		NumericSeries2 result = new NumericSeries2(anchor);
		int n = com.valroro.datetime.ArchiveCodec.countItems(
				(com.valroro.text.ArrayValue) a.points);
		int m = b != null ?
				com.valroro.datetime.ArchiveCodec.countItems(
						(com.valroro.text.ArrayValue) b.points) : 0;
		if (m == 0) {
			if (n > 0) {
				result.addAll(a);
			}
		} else if (n == 0) {
				m = com.valroro.datetime.ArchiveCodec.countItems(
						(com.valroro.text.ArrayValue) b.points);
				for (int i = 0; i < m; i++) {
					SeriesPoint point = (SeriesPoint)
							com.valroro.datetime.ArchiveCodec.itemAt2(
									b.points, i);
					if (!point.removed) {
						if (point != null) {
							point.retain();
						}
						result.insertSorted(point);
					}
				}
		} else {
			m = com.valroro.datetime.ArchiveCodec.countItems(
					(com.valroro.text.ArrayValue) a.points);
			for (int i = 0; i < m; i++) {
				SeriesPoint point = (SeriesPoint)
						com.valroro.datetime.ArchiveCodec.itemAt2(
								a.points, i);
				SeriesPoint match = b.findByValue(point.getValue());
				// A removed point in a is kept only when b still holds a live point with the same
				// value; otherwise the removal is dropped.
				if (point.removed) {
					if ((match != null) && !match.removed) {
						if (point != null) {
							point.retain();
						}
						result.insertSorted(point);
					}
				} else if ((match == null) || !point.sameAs(match)) {
					// A live point in a is kept when b has no point with its value, or when any of
					// the four compared fields differ.
					if (point != null) {
						point.retain();
					}
					result.insertSorted(point);
				}
			}
			// b's live values that have no point in a, live or removed, become new points from
			// addValue(double), which flags them removed.
			n = com.valroro.datetime.ArchiveCodec.countItems(
					(com.valroro.text.ArrayValue) b.points);
			for (int i = 0; i < n; i++) {
				SeriesPoint point = (SeriesPoint)
						com.valroro.datetime.ArchiveCodec.itemAt2(
								b.points, i);
				if (!point.removed) {
					if (a.findByValue(point.getValue()) == null) {
						result.addValue(point.getValue());
					}
				}
			}
		}
		return result;
	}
	/**
	 * Counts points whose removed flag is clear; returns 0 when bit 0x20 is clear, even if the
	 * list holds points.
	 */
	public int countActive() {
		int count = 0;
		if ((this.flagBits & 0x20) != 0) {
			int n = com.valroro.datetime.ArchiveCodec.countItems(
					(com.valroro.text.ArrayValue) this.points);
			for (int i = 0; i < n; i++) {
				SeriesPoint point =
						(SeriesPoint) com.valroro.datetime.ArchiveCodec.itemAt2(
								this.points, i);
				if (!point.removed) {
					count++;
				}
			}
		}
		return count;
	}
	/**
	 * Serialized size is the superclass part, plus a 2-byte point count, plus 13 bytes for each
	 * point; for example, three points add 2 + 39 = 41 bytes.
	 */
	@Override
	public int getLength(OwnedDirtyFlag flags) {
		int size = super.getLength(flags);
		size += 2;
		int n = com.valroro.datetime.ArchiveCodec.countItems(
				(com.valroro.text.ArrayValue) this.points);
		for (int i = 0; i < n; i++) {
			SeriesPoint point =
					(SeriesPoint) com.valroro.datetime.ArchiveCodec.itemAt2(
							this.points, i);
			size += point.getSize(flags);
		}
		return size;
	}
	/**
	 * Creates a point flagged removed, with the default alignment and label position; merge uses
	 * this to mark values found only in the second series.
	 */
	public SeriesPoint addValue(double v) {
		SeriesPoint point = new SeriesPoint(true);
		point.setValue(v);
		this.insertSorted(point);
		return point;
	}
	/**
	 * Creates a live point with the given alignment and label position and inserts it in value
	 * order, replacing any point that has the same value.
	 */
	public SeriesPoint addValue(double v, TextEnums.TabStopType ha,
			TextEnums.TabLeaderType lp) {
		SeriesPoint point = new SeriesPoint(false);
		point.setValue(v);
		point.setHorizontalAlign(ha);
		point.setLabelPosition(lp);
		this.insertSorted(point);
		return point;
	}
	/**
	 * idx counts live points only: in [1 live, 2 removed, 3 live], findByIndex(1) returns the
	 * point with value 3. Returns null when idx is negative or past the last live point, or when
	 * bit 0x20 is clear.
	 */
	public SeriesPoint findByIndex(int idx) {
		if ((this.flagBits & 0x20) != 0) {
			int n = com.valroro.datetime.ArchiveCodec.countItems(
					(com.valroro.text.ArrayValue) this.points);
			int count = 0;
			for (int i = 0; i < n; i++) {
				SeriesPoint point =
						(SeriesPoint) com.valroro.datetime.ArchiveCodec.itemAt2(
								this.points, i);
				if (!point.removed) {
					if (count == idx) {
						return point;
					}
					count++;
				}
			}
		}
		return null;
	}
	/**
	 * idx is a live-point index, as in findByIndex, and must name an existing point. The point is
	 * detached before its value changes and then reinserted, so it moves to the place its new
	 * value needs.
	 */
	public void updatePoint(int idx, double v, TextEnums.TabStopType ha,
			TextEnums.TabLeaderType lp) {
		SeriesPoint point = this.findByIndex(idx);
		// detach from collection
		com.valroro.datetime.ArchiveCodec.removeChild(this.points, point,
				false);
		point.setValue(v);
		point.setHorizontalAlign(ha);
		point.setLabelPosition(lp);
		this.insertSorted(point);
	}
	/**
	 * Beyond the superclass state, copies points only when this series has bit 0x20 set. In that
	 * case dst's list is created if needed, emptied, and filled with copies of every point,
	 * removed ones included. The copies are appended because the source is already in order.
	 */
	@Override
	public void copyTo(FlaggedExpression dst) {
		super.copyTo(dst);
		if ((this.flagBits & 0x20) != 0) {
			NumericSeries2 dstObj = (NumericSeries2) dst;
			com.valroro.text.NodeList pts = dstObj.ensurePoints();
			com.valroro.datetime.ArchiveCodec.releaseChildren(pts);
			int n = com.valroro.datetime.ArchiveCodec.countItems(
					(com.valroro.text.ArrayValue) this.points);
			for (int i = 0; i < n; i++) {
				SeriesPoint point =
						(SeriesPoint) com.valroro.datetime.ArchiveCodec.itemAt2(
								this.points, i);
				com.valroro.datetime.ArchiveCodec.appendItem(pts,
						point.copy(), false);
			}
		}
	}
	/**
	 * Inserts a copy of each point of src, removed ones included, so a value already present here
	 * is replaced by src's version.
	 */
	public void addAll(NumericSeries2 src) {
		int n = com.valroro.datetime.ArchiveCodec.countItems(
				(com.valroro.text.ArrayValue) src.points);
		for (int i = 0; i < n; i++) {
			SeriesPoint point =
					(SeriesPoint) com.valroro.datetime.ArchiveCodec.itemAt2(
							src.points, i);
			this.insertSorted(point.copy());
		}
	}
	/**
	 * idx counts the points with a smaller value and stops at the first larger one; a point with
	 * an equal value is removed, and the new point takes its index. Example: with values [1, 3,
	 * 5], inserting 4 ends with idx 2 and gives [1, 3, 4, 5], while inserting 3 removes the old 3
	 * at idx 1 and places the new one there.
	 */
	public void insertSorted(SeriesPoint point) {
		com.valroro.text.NodeList pts = this.ensurePoints();
		int idx = 0;
		int n = com.valroro.datetime.ArchiveCodec.countItems(
				(com.valroro.text.ArrayValue) pts);
		for (int i = 0; i < n; i++) {
			SeriesPoint existing =
					(SeriesPoint)
					com.valroro.datetime.ArchiveCodec.itemAt2(
							pts, i);
			// an existing point with the same value is replaced
			if (existing.value == point.value) {
				com.valroro.datetime.ArchiveCodec.removeAt(pts, idx, true);
				break;
			}
			if (existing.value > point.value) {
				break;
			}
			idx++;
		}
		com.valroro.datetime.ArchiveCodec.setOrInsertAt(pts, point, idx, false);
	}
	/**
	 * After the superclass fields, reads a 2-byte little-endian point count, then that many
	 * 13-byte points, appended in stream order without re-sorting. A zero count leaves points
	 * unchanged.
	 */
	@Override
	public void readFrom(byte[] buf, com.valroro.text.ByteBuf state, OwnedDirtyFlag flags) {
		super.readFrom(buf, state, flags);
		char count = (char) ((buf[state.getPosition()] & 0xFF)
				+ ((buf[state.getPosition() + 1] & 0xFF) << 8));
		if (state != null) {
			state.setPosition(state.getPosition() + 2);
		}
		if (count > 0) {
			if (this.points == null) {
				this.points = new com.valroro.text.NodeList();
			}
			for (char i = 0; i < count; i++) {
				SeriesPoint point = new SeriesPoint(false);
				point.read(buf, state, flags);
				com.valroro.datetime.ArchiveCodec.appendItem(this.points, point,
						false);
			}
		}
	}
	/**
	 * Returns a new series with the same inner owner, filled with this series' state through
	 * copyTo.
	 */
	@Override
	public FlaggedExpression getParentNode() {
		NumericSeries2 copy = new NumericSeries2(this.inner);
		this.copyTo(copy);
		return copy;
	}
	public com.valroro.text.NodeList getPoints() {
		return this.points;
	}
	/**
	 * Removes the first point whose value equals v exactly, removed points included; with no match
	 * the list is unchanged.
	 */
	public void removeValue(double v) {
		int idx = this.indexOfValue(v);
		if (idx != -1) {
			this.removeAt(idx);
		}
	}
	/**
	 * idx is a raw list index that counts removed points, unlike in findByIndex; if the list is
	 * absent, ensurePoints creates it and sets bit 0x20.
	 */
	public void removeAt(int idx) {
		com.valroro.text.NodeList pts = this.ensurePoints();
		com.valroro.datetime.ArchiveCodec.removeAt(pts, idx, true);
	}
	/**
	 * Releases the current points, then inserts copies of src's; a null src leaves the series
	 * empty.
	 */
	public void replaceWith(NumericSeries2 src) {
		com.valroro.datetime.ArchiveCodec.releaseChildren(this.points);
		if (src != null) {
			this.addAll(src);
		}
	}
	/**
	 * Mirror of readFrom: writes a 2-byte little-endian count, low byte first, then each point in
	 * list order. The char cast cuts the count to 16 bits.
	 */
	@Override
	public void writeTo(byte[] buf, com.valroro.text.ByteBuf state, OwnedDirtyFlag flags) {
		super.writeTo(buf, state, flags);
		char count = (char)
				com.valroro.datetime.ArchiveCodec.countItems(
						(com.valroro.text.ArrayValue) this.points);
		buf[state.getPosition()] = (byte)(((short)(count)) & 0xFF);
		buf[state.getPosition() + 1] = (byte)((((short)(count)) & 0xFF00) >>>
				8);
		if (state != null) {
			state.setPosition(state.getPosition() + 2);
		}
		int n = com.valroro.datetime.ArchiveCodec.countItems(
				(com.valroro.text.ArrayValue) this.points);
		for (int i = 0; i < n; i++) {
			SeriesPoint point =
					(SeriesPoint) com.valroro.datetime.ArchiveCodec.itemAt2(
							this.points, i);
			point.write(buf, state, flags);
		}
	}
	/**
	 * Returns the raw list index of the first exact value match, counting removed points, or -1
	 * when nothing matches or the list is null.
	 */
	public int indexOfValue(double v) {
		if (this.points != null) {
			int n = com.valroro.datetime.ArchiveCodec.countItems(
					(com.valroro.text.ArrayValue) this.points);
			for (int i = 0; i < n; i++) {
				SeriesPoint point =
						(SeriesPoint) com.valroro.datetime.ArchiveCodec.itemAt2(
								this.points, i);
				if (point.value == v) {
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * Two null lists are equal, and a null list never equals a non-null one. Otherwise the item
	 * counts must agree, and then live points are compared in pairs, in order, through findByIndex
	 * and SeriesPoint.sameAs, stopping at the first difference.
	 */
	public boolean sameAs(NumericSeries2 other) {
		boolean eq = true;
		boolean thisNull = this.points == null;
		boolean otherNull = other.points == null;
		if (thisNull == otherNull) {
			eq = true;
		} else {
			eq = false;
		}
		if (eq && (this.points != null)) {
			int n = com.valroro.datetime.ArchiveCodec.countItems2(
					(com.valroro.text.ArrayValue) this.points);
			int m = com.valroro.datetime.ArchiveCodec.countItems2(
					(com.valroro.text.ArrayValue) other.points);
			if (n != m) {
				eq = false;
			}
			if (eq) {
				for (int i = 0; eq && (i < n); i++) {
					SeriesPoint a = this.findByIndex(i);
					SeriesPoint b = other.findByIndex(i);
					eq = a.sameAs(b);
				}
			}
		}
		return eq;
	}
	/**
	 * Creates the list and sets bit 0x20 in the same step, so any list made here is also seen by
	 * countActive, findByIndex and copyTo.
	 */
	public com.valroro.text.NodeList ensurePoints() {
		if (this.points == null) {
			// active-point gate mask
			this.flagBits |= 0x20;
			this.points =
					com.valroro.datetime.ArchiveCodec.getDefaultState();
		}
		return this.points;
	}
	/**
	 * Scans for the first point whose value equals v exactly, removed points included; returns
	 * null if there is none or the list is null.
	 */
	public SeriesPoint findByValue(double v) {
		if (this.points != null) {
			int n = com.valroro.datetime.ArchiveCodec.countItems(
					(com.valroro.text.ArrayValue) this.points);
			for (int i = 0; i < n; i++) {
				SeriesPoint point =
						(SeriesPoint)
						com.valroro.datetime.ArchiveCodec.itemAt2(
								this.points, i);
				if (point.value == v) {
					return point;
				}
			}
		}
		return null;
	}
	/**
	 * Merges other's points into this list with two indexes; both lists must be sorted ascending.
	 * Points are shared, not copied, and where values match, this list's point is kept. Example:
	 * this [1, 4] and other [2, 4, 6]. 1 < 2 advances i; 4 > 2 inserts 2 at i = 1; 4 == 4 advances
	 * both; this list is then used up, so 6 is appended, giving [1, 2, 4, 6].
	 */
	public void mergeFrom(NumericSeries2 other) {
		int count = 0;
		count =
				com.valroro.datetime.ArchiveCodec.countItems(
						(com.valroro.text.ArrayValue) this.points);
		int count1 =
				com.valroro.datetime.ArchiveCodec.countItems(
						(com.valroro.text.ArrayValue) other.points);
		if (count1 > 0) {
			if (this.points == null) {
				// active-point gate mask
				this.flagBits |= 0x20;
				this.points =
						com.valroro.datetime.ArchiveCodec.getDefaultState();
			}
			int i = 0;
			int j = 0;
			boolean iOk = false;
			boolean jOk = false;
			SeriesPoint current = null;
			SeriesPoint incoming = null;
			if (count > 0) {
				current =
						(SeriesPoint)
						com.valroro.datetime.ArchiveCodec.itemAt2(
								this.points, i);
			}
			if (count1 > 0) {
				incoming =
						(SeriesPoint)
						com.valroro.datetime.ArchiveCodec.itemAt2(
								other.points, j);
			}
			// walk both sorted lists, inserting points missing from this one
			while (incoming != null) {
				iOk = false;
				jOk = false;
				if (current == null) {
					com.valroro.datetime.ArchiveCodec.appendItem(
							this.points, incoming, true);
					jOk = true;
				} else if (incoming == null) {
					com.valroro.datetime.ArchiveCodec.appendItem(
							this.points, current, true);
					iOk = true;
				} else {
					double currentValue =
							current.getValue();
					double incomingValue = incoming.getValue();
					if (currentValue == incomingValue) {
						iOk = true;
						jOk = true;
					} else if (currentValue < incomingValue) {
						iOk = true;
					} else {
						// The incoming value is smaller, so it goes before current; i and count
						// both grow, so current still names the same element.
						com.valroro.datetime.ArchiveCodec.setOrInsertAt(this.points,
								incoming, i, true);
						i++;
						count++;
						jOk = true;
					}
				}
				// Once i reaches count this list is used up, current becomes null, and the
				// remaining incoming points are appended on later passes.
				if (iOk) {
					i++;
					if (i < count) {
						current =
								(SeriesPoint)
								com.valroro.datetime.ArchiveCodec.itemAt2(
										this.points, i);
					} else {
						current = null;
					}
				}
				if (jOk) {
					j++;
					if (j < count1) {
						incoming =
								(SeriesPoint)
								com.valroro.datetime.ArchiveCodec.itemAt2(
										other.points, j);
					} else {
						incoming = null;
					}
				}
			}
		}
	}
	/**
	 * Removes index 0 again and again until the list is empty; the list object and bit 0x20 stay
	 * as they were.
	 */
	public void removeAll() {
		while (com.valroro.datetime.ArchiveCodec.countItems(
				(com.valroro.text.ArrayValue) this.points) > 0) {
			this.removeAt(0);
		}
	}
	/**
	 * Releases every point, then disposes the list and sets it to null, so a later ensurePoints
	 * starts a new list.
	 */
	@Override
	public void release() {
		com.valroro.datetime.ArchiveCodec.releaseChildren(this.points);
		if (this.points != null) {
			this.points.dispose();
			this.points = null;
		}
	}
}
