package com.bradarex.mobile.shared;

import android.text.TextUtils;

import com.bradarex.core.log.Log2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileIoUtils {
	/**
	 * Util method for copying content between streams.
	 * The Streams will not be closed upon completion
	 * @return the number of bytes copied, or -1 if it does not fit into an int
	 * @throws IOException
	 */
	public static int copyStream(InputStream in, OutputStream out) throws IOException {
	    final long count = copyStreamLong(in, out);

	    return count > Integer.MAX_VALUE ? -1 : (int) count;
	}

	/**
	 * Util method for copying content between streams, counting the bytes as a long.
	 * The streams will not be closed upon completion
	 * @return the number of bytes copied
	 * @throws IOException
	 */
	public static long copyStreamLong(InputStream in, OutputStream out) throws IOException {
	    final byte[] buffer = new byte[4096];
	    long count = 0;
	    int n;

	    while (-1 != (n = in.read(buffer))) {
	      out.write(buffer, 0, n);
	      count += n;
	    }

	    return count;
	}

	/**
	 * Util method for closing input streams
	 */
	public static void closeQuietly(InputStream input) {
	    if (null == input) {
	        return;
	    }

	    try {
	        input.close();
	    } catch (IOException e) {
	        return;
	    }
	}

	/**
	 * Util method for closing output streams
	 */
	public static void closeQuietly(OutputStream output) {
	    if (null == output) {
	        return;
	    }

	    try {
	        output.close();
	    } catch (IOException e) {
	        return;
	    }
	}
	
	public static Boolean copyFile(final String fromPath, final String toPath){
		Boolean ret = false;
		
		/**
		 * Validate the paths
		 */
		if (!TextUtils.isEmpty(fromPath) && !TextUtils.isEmpty(toPath))
		{
			InputStream in = null;
			OutputStream out = null;
			File sourceFile = new File(fromPath);
			File destinationFile = new File(toPath);
			
			if (sourceFile.exists())
			{
				try {	
					/**
					 * Copy file
					 */
					
					in = new FileInputStream(sourceFile);
		
					out = new FileOutputStream(destinationFile);
					
					copyStream(in, out);
					
					out.flush();
					
					ret = true;
				} catch (IOException ioe) {
					Log2.errorWithThrowable("CtxIoUtils", ioe);
				}
				finally
				{					
					closeQuietly(out);
					closeQuietly(in);
				}
			}
			else
			{
				Log2.warn("CtxIoUtils", "Source file doesn't exist");
			}
		}
		else
		{
			Log2.warn("CtxIoUtils", "Invalid source file paths");
		}
		
		return ret;
	}
}
