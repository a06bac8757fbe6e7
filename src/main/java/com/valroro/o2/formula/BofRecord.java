package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * Body of the beginning-of-stream record (0x809) that opens the workbook globals and each sheet:
 * version, stream type, build and year as 2-byte chars, then two 4-byte words of history flags
 * and lowest version, 16 bytes in all. WorkbookBuilder writes one of type _ss_globals, Worksheet2
 * one of type _ss_worksheet.
 */
class BofRecord extends Node {
	public char version;
	public CellStyles.SheetStreamType streamType;
	public char build;
	public char year;
	public int historyFlags;
	public int lowestVersion;

	/**
	 * A new record is a BIFF8 (0x0600) globals stream of year 0x07CC whose lowest version is 6.
	 */
	public BofRecord() {
		super();
		this.version = 0x0600;
		this.streamType = CellStyles.SheetStreamType._ss_globals;
		this.build = 0;
		this.year = 0x07CC;
		this.historyFlags = 0;
		this.lowestVersion = 6;
	}

	public void setStreamType(CellStyles.SheetStreamType streamType) {
		this.streamType = streamType;
	}

	@Override
	public int measure(CharValue anchor) {
		return 16;
	}

	@Override
	public void onAttached(Node model) {
		super.onAttached(model);
		BofRecord bof = (BofRecord) model;
		this.version = bof.version;
		this.streamType = bof.streamType;
		this.build = bof.build;
		this.year = bof.year;
		this.historyFlags = bof.historyFlags;
		this.lowestVersion = bof.lowestVersion;
	}

	/**
	 * Read order: version, type, build, year, history flags, lowest version; matchText writes the
	 * same order. Older streams have shorter bodies, so the two words are read only when the size
	 * leaves room for them and keep their defaults otherwise.
	 */
	@Override
	public boolean readAndMatch(CharValue owner, RecordReader data, int size) {
		this.version = ArchiveCodec.charOf(data);
		this.streamType = CellStyles.SheetStreamType.fromValue(ArchiveCodec.charOf(data));
		if (size >= 8) {
			this.build = ArchiveCodec.charOf(data);
			this.year = ArchiveCodec.charOf(data);
		}
		if (size >= 16) {
			this.historyFlags = ArchiveCodec.getHeaderCount(data);
			this.lowestVersion = ArchiveCodec.getHeaderCount(data);
		}
		return true;
	}

	@Override
	public boolean matchText(CharValue owner, BiffWriter data) {
		// Stops at the first failed write.
		return ArchiveCodec.writeCharPair(data, this.version)
			&& ArchiveCodec.writeCharPair(data, (char) this.streamType.getValue())
			&& ArchiveCodec.writeCharPair(data, this.build)
			&& ArchiveCodec.writeCharPair(data, this.year)
			&& ArchiveCodec.matchesAt(data, this.historyFlags)
			&& ArchiveCodec.matchesAt(data, this.lowestVersion);
	}

	@Override
	public Node newInstance() {
		return new BofRecord();
	}
}
