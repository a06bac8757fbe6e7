package com.bradarex.zipviewer.model;

import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.util.Zip4jUtil;

import java.text.DateFormat;
import java.util.Date;

/**
 * One file or directory of an archive, placed in a {@link ZipTree}. Directories that have no entry
 * of their own in the archive have no header. Ids grow in the order nodes are added, so a parent
 * always has a smaller id than its children.
 */
public class ZipNode {

	/**
	 * Looks a node up in its tree: the parent's id and the node's own id. The top directory has
	 * key (-1, -1).
	 */
	public static class Key {
		private final int parentId;
		private final int id;

		public Key(int parentId, int id) {
			this.parentId = parentId;
			this.id = id;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Key)) {
				return false;
			}
			Key other = (Key) o;
			return parentId == other.parentId && id == other.id;
		}

		@Override
		public int hashCode() {
			return 31 * parentId + id;
		}
	}

	private final int id;
	private final Key key;
	private final String name;
	private final boolean directory;
	private FileHeader fileHeader;

	ZipNode(int id, Key key, String name, boolean directory) {
		this.id = id;
		this.key = key;
		this.name = name;
		this.directory = directory;
	}

	void setFileHeader(FileHeader fileHeader) {
		this.fileHeader = fileHeader;
	}

	public FileHeader getFileHeader() {
		return fileHeader;
	}

	public int getId() {
		return id;
	}

	public Key getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public boolean isDirectory() {
		return directory;
	}

	public boolean isEncrypted() {
		return fileHeader != null && fileHeader.isEncrypted();
	}

	/**
	 * The password set on the entry's header, or null while none is set.
	 */
	public char[] getPassword() {
		return fileHeader == null ? null : fileHeader.getPassword();
	}

	/**
	 * The uncompressed size in bytes, as a decimal string.
	 */
	public String getSize() {
		return String.valueOf(fileHeader == null ? 0 : fileHeader.getUncompressedSize());
	}

	/**
	 * The entry's last modification time, formatted in the default locale.
	 */
	public String getDate() {
		if (fileHeader == null) {
			return "";
		}
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
				.format(new Date(Zip4jUtil.dosToJavaTme(fileHeader.getLastModFileTime())));
	}
}
