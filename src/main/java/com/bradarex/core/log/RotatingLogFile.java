package com.bradarex.core.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A rotating log file implementation.
 */
public class RotatingLogFile implements LogTarget {
	private static final String tag = RotatingLogFile.class.getSimpleName();
	private String filePrefix = "ShareFileAndroid";
	private String fileSuffix = ".log";
	/**
	 * 1 << 20 = 1,048,576 bytes per file before rotating.
	 */
	private long maxSize = (1 << 20);
	private int rotateIndex = 0;
	LogLevel level = LogLevel.V;
	/**
	 * With 2 files the names are prefix0.log and prefix1.log.
	 */
	private int maxFiles = 2;

	private final File dir;
	File currentFile;
	LogFileWriter writer;

	/**
	 * Constructor.
	 * 
	 * @param dir
	 *            log directory
	 * @param strFile
	 *            log file name prefix
	 * @param append
	 * @throws FileNotFoundException
	 */
	protected RotatingLogFile(File dir, String strFile, boolean append) throws IllegalArgumentException, IOException {
		if (dir == null) {
			throw new IllegalArgumentException("strDir cannot be null.");
		}

		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new FileNotFoundException(dir.getAbsolutePath() + "cannot be found.");
			}
		}

		if ((strFile != null) && (strFile.length() > 0)) {
			this.filePrefix = strFile;
		}

		this.dir = dir;
		currentFile = findLatestFile();
		writer = new LogFileWriter(currentFile, append);

		pruneOldFiles();
		rotateIfNeeded();
	}
	
	public RotatingLogFile(LogFileFactory factory) throws IllegalArgumentException, IOException {
		this(factory.getBaseDir());
	}
	
	protected RotatingLogFile(File dir) throws IllegalArgumentException, IOException {
		this(dir, null, true);
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Deletes files whose index is maxFiles or more, unless it is the current index. For example,
	 * "ShareFileAndroid7.log" goes when maxFiles is 2. Names that parse to 0 are always kept.
	 */
	private synchronized void pruneOldFiles() {
		File[] files = listLogFiles();
		for (File file : files) {
			int no = this.parseIndex(file.getName());
			if ((no < this.maxFiles) || (this.rotateIndex == no)) {
				continue;
			}

			file.delete();
		}
	}

	/**
	 * Find the current log file.
	 * 
	 * @return the current log file.
	 */
	protected synchronized File findLatestFile() {
		// The newest file by modification time wins, and on a tie the first one listed is kept.
		// With no files the result is prefix0.log, which is created only when the writer opens it.
		long date = 0;
		File latest = null;

		// choose the latest file
		FilenameFilter filter = new LogFileFilter();
		File[] files = dir.listFiles(filter);
		for (File file : files) {
			if ((latest == null) || (file.lastModified() > date)) {
				latest = file;
				date = file.lastModified();
			}
		}

		// if no log file found, create a new one
		if (latest == null) {
			latest = new File(dir, fileName(0));
			this.rotateIndex = 0;
		} else {
			this.rotateIndex = parseIndex(latest.getName());
		}

		return latest;
	}

	/**
	 * Return the complete log file list in given directory and sort by
	 * modification date in desc order
	 * 
	 * @return an array of Files sorted by modification date in desc order
	 */
	protected File[] listLogFiles() {
		FilenameFilter filter = new LogFileFilter();
		ArrayList<File> fileList = new ArrayList<File>();

		File[] files = dir.listFiles(filter);
		for (File file : files) {
			fileList.add(file);
		}		

		File[] result = new File[fileList.size()];
		fileList.toArray(result);

		Arrays.sort(result, new Comparator() {

			@Override
			public int compare(Object object1, Object object2) {
				return compareFiles((File) object1, (File) object2);
			}

			// Files are sorted newest first; files with equal times go in ascending index order.
			public int compareFiles(File file1, File file2) {
				if (file2.lastModified() == file1.lastModified()) {
					return (parseIndex(file1.getName()) - parseIndex(file2.getName()));
				}
				return Long.compare(file2.lastModified(), file1.lastModified());
			}

		});

		return result;
	}

	private class LogFileFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String filename) {
			// A name such as "ShareFileAndroidX.log" passes this filter but parses to index 0.
			return filename.startsWith(filePrefix) && filename.endsWith(fileSuffix);
		}
	}

	/**
	 * Generate filename combined with a number and prefix & suffix.
	 * 
	 * @param i
	 *            the number
	 * @return file name
	 */
	private String fileName(int i) {
		return this.filePrefix + i + this.fileSuffix;
	}

	/**
	 * Parse a file name and return the sequence number.
	 * 
	 * @param filename
	 *            the file name
	 * @return the sequence number which follows the prefix directly
	 */
	private int parseIndex(String filename) {
		Log2.debug(tag, "extractRotatingNum/filename: " + filename);

		int result = 0;

		try {
			// replace removes every occurrence, not only a leading one. "ShareFileAndroid1.log"
			// becomes "1", giving 1; anything non-numeric gives 0.
			filename = filename.replace(this.filePrefix, "");
			filename = filename.replace(this.fileSuffix, "");
			result = Integer.parseInt(filename);
		} catch (NumberFormatException e) {
		}

		return result;
	}

	@Override
	public boolean publish(LogRecord record) {
		boolean filtered = false;
	
		if (level.isHigherThan(record.level)) {
			filtered	= true;
		} else {
			record.writeTo(writer);
			this.rotateIfNeeded();
		}
		
		return !filtered;
	}
	
	@Override
	public boolean publishText(String text) {
		try {
			writer.write(text);
			this.rotateIfNeeded();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	@Override
	public boolean flush() {
		boolean retval = false;
		try {
			writer.flush();
			retval = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retval;
	}

	private boolean rotateIfNeeded() {
		boolean rotated = false;

		try {
			// Flushing first lets length() count the text just written. A maxSize of 0 or less
			// turns rotation off.
			writer.flush();
			if ((this.maxSize > 0) && (this.currentFile.length() >= this.maxSize)) {
				this.rotate();
				rotated = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rotated;
	}

	private synchronized void rotate() {
		try {
			// The index wraps: with maxFiles 2 it goes 0, 1, 0, and so on.
			this.rotateIndex = (++this.rotateIndex) % this.maxFiles;
			File nextfile = new File(dir, fileName(this.rotateIndex));

			// The old file at that index is deleted so the append-mode writer starts empty. The
			// new writer is opened before the old one closes, so if opening fails the old writer
			// stays in use.
			nextfile.delete();
			LogFileWriter new_fos = new LogFileWriter(nextfile, true);
			writer.close();

			currentFile = nextfile;
			writer = new_fos;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean release() {
		try {
			writer.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean isClosed() {
		// With maxFiles 2, two rotations empty both files and end on the starting index, for
		// example 0 to 1 to 0.
		this.rotate();
		this.rotate();
		
		return true;
	}
}
