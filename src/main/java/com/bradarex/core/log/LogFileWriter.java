/*
 * Adapts a FileWriter to MessageSink so records write straight into a file; write failures are
 * printed, not thrown.
 */
package com.bradarex.core.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogFileWriter extends FileWriter implements MessageSink {
	public LogFileWriter(File file, boolean append) throws IOException {
		super(file, append);
	}

	@Override
	public void accept(String buf) {
		try {
			write(buf);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
