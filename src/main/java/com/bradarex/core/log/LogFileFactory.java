/*
 * Opens log file targets in a base directory and packages that directory into zip archives for
 * upload. open creates a rotating or a single-name target and keeps a weak reference to it.
 * getCurrent returns a content source whose preparation flushes every still-reachable target, then
 * zips all files under the base directory into a timestamped archive in the zip directory.
 * getByName wraps an existing archive instead, and in both cases the preparer's release deletes
 * the archive. Both directories are created if missing and must be readable when the factory is
 * built.
 */
package com.bradarex.core.log;

import com.bradarex.core.ErrorCode;
import com.bradarex.core.ServiceException;
import com.bradarex.mobile.shared.FileIoUtils;
import com.bradarex.sending.FileApiUploader;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** 
 * A log content source builder which build a zip file
 * 
 */
public class LogFileFactory implements LogSource {
	private File baseDir;
	private File zipDir;
	private String prefix;
	/**
	 * Weak references let targets be garbage-collected without unregistering; flushAll skips
	 * cleared entries. The list is guarded by its own monitor.
	 */
	private List<WeakReference<LogTarget>> writers = new ArrayList<WeakReference<LogTarget>>();
	
	public LogFileFactory(File dir, File zDir, String prefix) throws FileNotFoundException, GeneralSecurityException {
		checkDirectory(dir);
		this.baseDir = dir;
		checkDirectory(zDir);
		this.zipDir = zDir;
		this.prefix = prefix;
	}
	
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	/**
	 * Creates the directory tree when absent without checking the mkdirs result, so a directory
	 * that could not be created fails the canRead test and raises GeneralSecurityException.
	 */
	private void checkDirectory(File dir) throws FileNotFoundException, GeneralSecurityException {
		if (dir == null) {
			throw new IllegalArgumentException("Argument \"dir\" cannot be null");
		}

		// check for the log directory
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		if (!dir.canRead()) {
			throw new GeneralSecurityException(FileApiUploader.class.getSimpleName() + " cannot read file \"" + dir.getAbsolutePath() + "\".");
		}
	}
	
	public File getBaseDir() {
		return baseDir;
	}
	
	@Override
	public ContentSource getCurrent() throws ServiceException {
		// The name has one-second resolution, so two calls within the same second map to the same
		// file.
		String zipName = buildArchiveName();
		File zipFile = new File(zipDir, zipName);
		// append false means preparation builds the archive; nothing is written to it until
		// prepare runs.
		return new FileContentSource(zipFile, new FileLogTarget(zipFile, false));
	}

	@Override
	public ContentSource getByName(String fileName) {
		// Expects a full path such as those from listNames; a relative name resolves against the
		// working directory, not zipDir.
		File zipFile = new File(fileName);
		if (!zipFile.exists()) return null;
		// append true means preparation only checks that the file still exists and reuses the
		// archive as it is.
		return new FileContentSource(zipFile, new FileLogTarget(zipFile, true));
	}

	/** 
	 * Lists the zip archives in the zip directory.
	 * 
	 * @return a list of absolute file paths
	 */
	@Override
	public List<String> listNames() {
    	// Only names ending in .zip pass the filter, and directories with such names are dropped
    	// in the loop below.
    	FilenameFilter zipFilter = new ZipFileFilter();
    	ArrayList<String> list = new ArrayList<String>();
    	
    	File[] files = zipDir.listFiles(zipFilter);
		for (File file : files) {
			if (file.isFile()) {
				list.add(file.getAbsolutePath()); 
			}
		}
		
		return list;
	}

	private class ZipFileFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String filename) {
			return	filename.endsWith(".zip");
		}
    }
	
	/**
	 * Generate unique archived name
	 * 
	 * @return a string which represents a archive name
	 */
	private String buildArchiveName() {
		// Yields the prefix, an underscore, a local-time stamp in yyyyMMdd_HHmmss form and .zip; a
		// null prefix becomes the text null.
		return prefix + "_" + formatTimestamp(System.currentTimeMillis()) + ".zip";
	}
	

	/**
	 * Archive a folder
	 * 
	 * @param srcDir  folder to be zipped
	 * @param zipFileName resulted zip file full path
	 * @throws FileNotFoundException
	 * @throws ServiceException
	 */
	private void zipFile(File srcDir, String zipFileName) throws FileNotFoundException, ServiceException {
		// The directory tree is flattened first, so files from subfolders are stored at the
		// archive root.
		zipFiles(collectFiles(srcDir), zipFileName);
	}
	
	private void zipFiles(List<File> files, String zipFileName) throws FileNotFoundException, ServiceException {	
	   String[] _files = new String[files.size()];
	   
	   int i = 0;
	   for (File file : files) {
		   _files[i] = file.getAbsolutePath();
		   i++;
	   }

	   compressFiles(_files, zipFileName);
	} 
	
	private void compressFiles(String[] _files, String zipName) throws FileNotFoundException, ServiceException {
	   // Create a buffer for reading the files
	   byte[] buf = new byte[1024];
	    
	   // Create the ZIP file
	   FileOutputStream fos = new FileOutputStream(zipName);
	   ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fos));
	   BufferedInputStream bis = null;
	   try {
		   // Compress the files
		    for (int i = 0; i < _files.length; i++) {
		        Log2.verbose("Compress", "Adding: " + _files[i]);
		        FileInputStream in = new FileInputStream(_files[i]);
		        bis = new BufferedInputStream(in, 1024);
		      
		        // Add ZIP entry to output stream.
		        out.putNextEntry(new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1)));
		      
		        // Transfer bytes from the file to the ZIP file
		        int len;
		        // Copies in 1024-byte chunks; read returns -1 at end of file, and a short final
		        // read writes only len bytes.
		        while ((len = bis.read(buf, 0, 1024)) != -1) {
		        	out.write(buf, 0, len);
		        }
		      
		        // Complete the entry
		        bis.close();
		    }

		    // Complete the ZIP file
		    out.close();

	   } catch (IOException e1) {
		   // On an I/O failure the open streams are closed and the partial archive is deleted
		   // before the error is rethrown as ERROR_PROCESSING_ZIP.
		   FileIoUtils.closeQuietly(bis);
		   FileIoUtils.closeQuietly(out);
		   new File(zipName).delete();
		   throw new ServiceException(ErrorCode.ERROR_PROCESSING_ZIP, e1.getMessage());
	   }
	}
	
    /**
     * Collect all files under a folder
     * 
     * @param folder the folder to scan recursively
     * @return a list of the regular files found
     */
    private List<File> collectFiles(File folder) {
    	List<File> files = new ArrayList<File>();
    	// Recurses depth-first and collects only non-directories, so empty subfolders add nothing.
    	for (final File file : folder.listFiles()) {
    		if (file.isDirectory()) {
    			files.addAll(collectFiles(file));
    		} else {
    			files.add(file);
    		}
    	}
    	return files;
    }

    /**
     * Format data-time string based on the time stamp
     * 
     * @param ts
     * @return a string which represents the formated time.
     */
	private String formatTimestamp(long ts) {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe; Locale.US
		// keeps the digits ASCII whatever the default locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
		String s = format.format(new Date(ts));
		return s;
	}
	

	/**
	 * Called from open for each target it creates, so that flushAll can reach the target before
	 * zipping.
	 */
	private boolean registerWriter(LogTarget w) {
		boolean retval = false;
		synchronized(writers){
			retval = this.writers.add(new WeakReference<LogTarget>(w));
		}
		return retval;
	}

	
	
	@Override
	public LogTarget open(int type, String strFile, boolean append) throws ServiceException {
		RotatingLogFile logFile = null;
		// Type 1 selects a rotating target in the base directory and ignores strFile. Any other
		// type makes a single file whose name prefix is strFile. append is passed to neither.
		if (type == 1) {
			try {
				logFile = new RotatingLogFile(this);
			} catch (IllegalArgumentException e) {
				// Constructor failures are mapped to service errors: bad arguments become
				// BAD_REQUEST and I/O errors become ERROR_INTERNAL.
				e.printStackTrace();
				throw new ServiceException(ErrorCode.BAD_REQUEST, "Constructor of " + RotatingLogFile.class.getSimpleName() + " should have valid argument passed in.");
			} catch (IOException e) {
				e.printStackTrace();
				throw new ServiceException(ErrorCode.ERROR_INTERNAL, e.getMessage());
			}
		} else {
			try {
				logFile = new SingleLogFile(this, strFile);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new ServiceException(ErrorCode.BAD_REQUEST, "Constructor of " + SingleLogFile.class.getSimpleName() + " should have valid argument passed in.");
			} catch (IOException e) {
				e.printStackTrace();
				throw new ServiceException(ErrorCode.ERROR_INTERNAL, e.getMessage());
			}
		}
		
		registerWriter(logFile);
		
		return logFile;
	}
   
	/**
	 * Flushes each registered target that is still alive, holding the writers lock so open cannot
	 * add an entry during iteration; always returns true.
	 */
	public boolean flushAll(){
		Log2.debug("SLogFileFactory", "# of writters: " + this.writers.size());
		synchronized (writers) {
			for (WeakReference<LogTarget> r: writers) {
				LogTarget t = r.get();
				if (t != null) {
					t.flush();
				}
			}
		}
		return true;
	}
	
	/**
	 * Prepares and releases the archive file behind a content source, using the enclosing
	 * factory's directories and writers.
	 */
	public class FileLogTarget implements StreamPreparer {
		private boolean appendMode;
		private File file;
	
		public FileLogTarget(File file, boolean appendMode) {
			this.file = file;
			this.appendMode = appendMode;
		}
		
		@Override
		public boolean prepare()  throws ServiceException {
			if (appendMode) {
				if (!file.exists()) {
					throw new ServiceException(ErrorCode.FILE_NOT_FOUND, "File: " + file.getAbsolutePath() + " does not exists.");
				}
			} else {
				// flush all the writers
				flushAll();
				// zip log files
				try {
					zipFile(baseDir, file.getAbsolutePath());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Only FileNotFoundException is mapped here; a ServiceException from zipping
					// passes through unchanged.
					throw new ServiceException(ErrorCode.FILE_NOT_FOUND, e.getMessage());
				} 
			}
			return true;
		}

		@Override
		public boolean release() {
			// Deletes the archive and returns false if the deletion fails.
			return file.delete();
		}
	}
}
