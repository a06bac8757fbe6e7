/*
 * Captures one log event, including the time and the thread and process ids, at construction. It
 * renders the event as a single text line through any MessageSink, and toString uses an in-memory
 * sink.
 */
package com.bradarex.core.log;

import com.bradarex.core.DocumentSettings;
import com.bradarex.core.ThrowableFormatter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogRecord {
	public final LogLevel level;
	public final String tag;
	public final String message;
	public final Throwable throwable;
	public final Object[] args;
	public final long timestamp;
	public final long processId;
	public final long threadId;
	
	public LogRecord(LogLevel level, String tag, String message, Object ... args) {
		this.level		= level;
		// Every tag gets the SF_ prefix, so a null tag yields just SF_; a null message becomes
		// empty.
		this.tag		= "SF_" + (tag == null ? "" : tag);
		this.message	= message != null ? message : "";
		this.timestamp  = System.currentTimeMillis();
		this.threadId   = DocumentSettings.getThreadId();
		this.processId	= DocumentSettings.getProcessId();
		
		// Only the first extra argument is inspected: a Throwable passed first is kept as
		// throwable, and all arguments, including it, stay in args.
		if ((args.length > 0) && (args[0] instanceof Throwable)) {
			this.throwable = (Throwable) args[0];
		} else {
			this.throwable = null;
		}
		
		this.args	= args;
	}
	
	private static String formatMessage(String message, Throwable e) {
		if (e != null) {
			message += message.length() > 0 ? "\n" : e.getLocalizedMessage() + "\n" + ThrowableFormatter.getStackTrace(e);
			return message;
		}
		
		return message;
	}

	private static String formatTime(long ts) {
		// The pattern gives the date, a T, the time and a numeric zone offset. A new formatter per
		// call avoids sharing a SimpleDateFormat across threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		String s = format.format(new Date(ts));
		return s;
	}
	
	protected void writeTo(MessageSink writer) {
		final String m = formatMessage(this.message, this.throwable);
		// Writes the pieces in order to form time|level|[SF_tag] message, followed by a newline.
		writer.accept(formatTime(this.timestamp));
		writer.accept("|");
		writer.accept(level.toString());
		writer.accept("|[");
		writer.accept(tag);
		writer.accept("] ");
		writer.accept(m);
		writer.accept("\n");
	}
	
	@Override
	public String toString() {
		StringLogWriter writer = new StringLogWriter();
		writeTo(writer);
		return writer.toString();
	}
	
	private static class StringLogWriter implements MessageSink {
		private final StringBuilder buffer = new StringBuilder();

		public StringLogWriter() {
		}

		@Override
		public void accept(String msg) {
			buffer.append(msg);
		}
		
		@Override
		public String toString() {
			return buffer.toString();
		}
	}	
}
