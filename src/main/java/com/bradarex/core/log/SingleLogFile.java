/*
 * A log file under a caller-given name prefix that starts truncated and never rotates, because a
 * negative max size disables the size check. publish writes only the record's message text,
 * without level filtering or formatting.
 */
package com.bradarex.core.log;

import java.io.File;
import java.io.IOException;

public class SingleLogFile extends RotatingLogFile {
	public SingleLogFile(LogFileFactory factory, String name) throws IllegalArgumentException, IOException {
		this(factory.getBaseDir(), name, false);
	}
		
	protected SingleLogFile(File dir, String name, boolean append) throws IllegalArgumentException, IOException {
		super(dir, name, append);
		super.setMaxSize(-1);
	}
	
	@Override
	public boolean publish(LogRecord r) {
		return this.publishText(r.message);
	}
	
	@Override
	public boolean publishText(String text) {
		boolean retval = false;
		try {
			writer.write(text);
			retval = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return retval;
	}
	
	@Override
	public boolean isClosed() {
		super.currentFile.delete();

		return true;
	}
}
