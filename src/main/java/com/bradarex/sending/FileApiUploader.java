/*
 * Uploads one file through a share upload HTTP API in three steps. First a request returns JSON
 * holding a chunk URL and a finish URL, then the whole stream is POSTed to the chunk URL, and
 * finally a POST to the finish URL names the upload. Subclasses supply the file's size, name and
 * stream. execute runs this flow at minimum thread priority and turns failures into an ErrorCode
 * instead of throwing. HttpFileApi does the HTTP work, publishing byte progress while posting and
 * checking for cancellation between blocks.
 */
package com.bradarex.sending;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.bradarex.core.ErrorCode;
import com.bradarex.core.ServiceException;
import com.bradarex.core.log.Log2;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * An asynchronous task that uploads a file through a share upload API.
 */
public abstract class FileApiUploader extends Sender
{

    private static final String tag = FileApiUploader.class.getSimpleName();
    /**
     * Selects the test share id for uploaders built while it is set.
     */
    private static boolean testMode;
    /**
     * Read only in the constructor, like testMode. A host that holds a scheme ("http://host:port")
     * is used as the server address as it is; a bare host is reached over https.
     */
    private static String uploadHost = "upload-service.example";

    /**
     * Size in bytes of each block read from the input stream and written while posting.
     */
    int bufferSize = 1024;

    /**
     * Always the inner HttpFileApi; every network call of the upload flow goes through it.
     */
    private FileApi fileApi;
    private String host = uploadHost;
    private String shareId = "YOUR_SHARE_ID";
    /**
     * JSON keys read from the upload-URL response; both must be present, or the upload fails with
     * BAD_SERVER_RESPONSE.
     */
    private String chunkUriKey = "ChunkUri";
    private String finishUriKey = "FinishUri";

    /**
     * Used for the fileSize query parameter and again as the Content-Length of the chunk POST, so
     * it must match the bytes openStream yields.
     */
    public abstract long getFileSize() throws ServiceException;
    /**
     * Joined after the session id to form the upload name.
     */
    public abstract String getFileName() throws ServiceException;
    /**
     * Opened once per upload and closed by uploadChunks after the POST, even on failure.
     */
    public abstract InputStream openStream() throws ServiceException;

    public static void setTestMode(boolean value)
    {
        testMode = value;
    }

    /**
     * Affects only uploaders constructed afterwards, because host copies this field at
     * construction.
     */
    public static void setHost(String value)
    {
        uploadHost = value;
    }

    // <editor-fold desc="Constructor">

    public FileApiUploader(SenderListener listener)
    {
        super(listener);
        this.fileApi = new HttpFileApi();
        // The share id is chosen once here; toggling test mode later leaves this instance
        // unchanged.
        if (testMode)
        {
            shareId = "YOUR_TEST_SHARE_ID";
        }
    }

    // </editor-fold desc="Constructor">

    @Override
    public ErrorCode doInBackground(Object[] params)
    {
        return execute(params);
    }

    // <editor-fold desc="Upload Flow">

    /**
     * Starts the upload sequence using the API
     *
     * @return the ErrorCode Result (OK or otherwise)
     */
    private ErrorCode startUpload()
    {
        // An empty details string means no details parameter is added to the finish URL.
        return upload("");
    }

    /**
     * Returns OK only after both POSTs succeed; a ServiceException at any step returns its own
     * code, and an interrupt returns CANCELLED.
     */
    private ErrorCode upload(String details)
    {
        JsonObject s = null;
        try
        {
            s = requestUploadUrls(); // one API call
        }
        catch (ServiceException e)
        {
            // Only codes whose value is below OK's are logged as warnings; the code is returned
            // either way.
            if (e.errorCode.getValue() < ErrorCode.OK.getValue())
            {
                Log2.warn(tag, e.getMessage());
            }
            return e.errorCode;
        }
        // Stays BAD_REQUEST only if the response object is null.
        ErrorCode result = ErrorCode.BAD_REQUEST;
        if (s != null)
        {
            try
            {
                String uploadUrl = null;

                if (s.has(chunkUriKey))
                {
                    JsonElement uploadUri = s.get(chunkUriKey);
                    uploadUrl = uploadUri.getAsString();
                }

                String finishUrl = null;

                if (s.has(finishUriKey))
                {
                    JsonElement finishUri = s.get(finishUriKey);
                    finishUrl = finishUri.getAsString();

                    // Example: details "disk full" encodes to "disk+full", and the finish URL
                    // gains "&details=disk+full". Details are appended only when the finish key
                    // exists.
                    if (!details.isEmpty())
                    {
                        try
                        {
                            details = URLEncoder.encode(details, "UTF-8");
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }

                        finishUrl += "&details=" + details;
                    }
                }

                // Both URLs are checked before any data is sent, so an incomplete response fails
                // without posting anything.
                if ((uploadUrl == null) || (finishUrl == null))
                {
                    throw new ServiceException(ErrorCode.BAD_SERVER_RESPONSE,
                            "Either uploadUrl or finishUrl is empty from server's response.");
                }

                Log2.debug(tag, chunkUriKey + " : " + uploadUrl);
                uploadChunks(uploadUrl);
                Log2.debug(tag, finishUriKey + " : " + finishUrl);
                finishUpload(finishUrl);
                // Marks the sender stopped only when both POSTs returned without an exception.
                stopped = true;
                result = ErrorCode.OK;
            }
            catch (ServiceException e)
            {
                if (e.errorCode.getValue() < ErrorCode.OK.getValue())
                {
                    Log2.warn(tag, e.getMessage());
                }
                return e.errorCode;
            }
            catch (InterruptedException e)
            {
                return ErrorCode.CANCELLED;
            }
        }

        return result;

    }

    /**
     * Uploads the file to the chunk URL
     *
     * @param uploadUrl
     *            The base URL for uploading chunks.
     * @throws ServiceException
     * @throws InterruptedException
     */
    private void uploadChunks(String uploadUrl) throws ServiceException, InterruptedException
    {
        // The whole file is posted as one chunk at index 0, byte offset 0.
        String uploadApi = uploadUrl + "&index=0&byteOffset=0";
        InputStream stream = null;
        try
        {
            stream = openStream();
            // getFileSize becomes the Content-Length header of this POST.
            fileApi.post(uploadApi, stream, getFileSize());
        }
        finally
        {
            // Closing in finally releases the subclass stream whether the POST succeeds, fails or
            // is cancelled.
            if (stream != null)
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Call finish URL to indicate upload is done
     *
     * @param finishUrl
     * @throws ServiceException
     */
    private void finishUpload(String finishUrl) throws ServiceException
    {
        // Example: upload name "id_log.zip" gives the body "title=id_log.zip&details=Log".
        final String requestFormat = "title=%s&details=Log";

        final String requestBody = String.format(requestFormat, buildUploadName());
        // Uses the platform default charset; the byte count, not the string length, is sent as the
        // size.
        byte[] bytes = requestBody.getBytes();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        fileApi.post(finishUrl, inputStream, bytes.length);
    }

    /**
     * Opens connection for POST.
     *
     * @param urlString
     *            The HTTP URL string.
     * @return The opened HttpURLConnection
     * @throws MalformedURLException
     * @throws IOException
     */
    private HttpURLConnection openPostConnection(String urlString, long fileSize) throws MalformedURLException, IOException
    {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setRequestMethod("POST");
        // Connect timeout of 30 seconds; the read timeout is left at its default.
        conn.setConnectTimeout(30 * 1000);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        // This is a process-wide system property, unlike the per-connection Connection: close
        // header set next.
        System.setProperty("http.keepAlive", "false");
        conn.setRequestProperty("Connection", "close");
        conn.setRequestProperty("User-Agent", System.getProperty("http.agent"));
        // Content-Length comes from the caller's size argument, not from the bytes actually
        // written.
        conn.setRequestProperty("Content-Length", "" + fileSize);
        conn.setRequestProperty("Accept-Language", "en-US");
        conn.setDoOutput(true);
        conn.setDoInput(true);

        return conn;
    }

    // </editor-fold desc="Upload Flow">

    // <editor-fold desc="API">

    /**
     * Performs the API request to obtain uploadUrl and finishUrl
     *
     * @return The parsed server response
     * @throws ServiceException
     */
    private JsonObject requestUploadUrls() throws ServiceException
    {
        String urlString = buildFileApiUrl();
        Log2.debug(tag, "FileAPI URL: " + urlString);
        String jsonString = fileApi.fetch(urlString);
        if (jsonString == null) {
            throw new ServiceException(ErrorCode.BAD_SERVER_RESPONSE, "Server response is null.");
        }
        Log2.debug(tag, "FileAPI response: " + jsonString);
        JsonParser parser = new JsonParser();

        // The top-level JSON must be an object; otherwise BAD_SERVER_RESPONSE is thrown.
        JsonObject object;
        try
        {
            object = (JsonObject)parser.parse(jsonString);
        }
        catch (JsonParseException e)
        {
            throw new ServiceException(ErrorCode.BAD_SERVER_RESPONSE, "Server response is not valid JSON.");
        }
        catch (ClassCastException e)
        {
            throw new ServiceException(ErrorCode.BAD_SERVER_RESPONSE, "Server response is not a JSON object.");
        }

        Log2.logDebugCaller("server response -> " + object);
        return object;
    }

    /**
     * Throws an exception if the task is cancelled.
     * @throws ServiceException of Cancelled
     */
    private void checkCancelled() throws ServiceException
    {
        // Used by readResponse after its read loop, so a cancelled read ends as a CANCELLED
        // ServiceException.
        if (isCancelled())
        {
            throw new ServiceException(ErrorCode.CANCELLED, "Upload is cancelled.");
        }
    }

    /**
     * Builds the actual API URL
     *
     * @return The API HTTP URL string
     * @throws ServiceException
     */
    private String buildFileApiUrl() throws ServiceException
    {
        // Format arguments, in order: server address, share id, upload name, file size, batch id.
        final String urlString = "%s/sf/v3/Shares(%s)/Upload?"
                + "method=Threaded&raw=True"
                + "&fileName=%s&fileSize=%d&batchId=%s"
                + "&batchLast=False"
                + "&canResume=False"
                + "&startOver=False"
                + "&unzip=False"
                + "&tool=sendlog"
                + "&overwrite=False"
                + "&title=&details="
                + "&isSend=False&sendGuid=&opid="
                + "&threadCount=1&responseFormat=json"
                + "&notify=False"
                + "&clinetCreatedDateUTC=&clientModifiedDateUTC="
                + "&expirationDays="
                ;

        String uploadName = buildUploadName();
        final long fileSize = getFileSize();
        // batchId is always empty, so the batchId parameter is sent with no value.
        final String batchId = "";

        String server = host.contains("://") ? host : "https://" + host;
        // Locale.US keeps the %d file size in ASCII digits whatever the default locale. Example:
        // share id "abc", name "id_log.zip" and size 2048 give
        // ".../sf/v3/Shares(abc)/Upload?...&fileName=id_log.zip&fileSize=2048&batchId=&...".
        return String.format(Locale.US, urlString, server, shareId, uploadName, fileSize, batchId);
    }

    private String buildUploadName() throws ServiceException
    {
        // sessionId comes from Sender and is random for each instance; the same name goes into the
        // request URL and the finish title.
        return sessionId.toString() + "_" + getFileName();
    }

    // </editor-fold desc="API">

    public ErrorCode execute(Object... params)
    {
        // Missing params leave details null, which runs startUpload; otherwise params[0] must be a
        // String and becomes the finish-URL details.
        String details = null;
        if ((params != null) && (params.length > 0))
        {
            details = (String)params[0];
        }
        int currentPriority = Thread.currentThread().getPriority();
        // Lowers the worker thread's priority for the upload and restores the saved value
        // afterwards.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        ErrorCode result = details == null
                ? startUpload()
                : upload(details);
        Thread.currentThread().setPriority(currentPriority);
        return result;
    }

    private class HttpFileApi implements FileApi
    {
        @Override
        public String fetch(String urlString) throws ServiceException
        {
            String result = null;
            HttpURLConnection conn = null;
            try
            {
                // fetch sends no body: it connects, reads the whole response as text and
                // disconnects in finally.
                URL url = new URL(urlString);
                Log2.logDebugCaller("inside file api method -> " + url.toString());
                conn = (HttpURLConnection)url.openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Accept-Language", "en-US");
                conn.connect();
                result = readResponse(conn);
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                throw new ServiceException(ErrorCode.BAD_REQUEST, "URL: " + urlString);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw new ServiceException(ErrorCode.BAD_REQUEST, e.getMessage());
            }
            finally
            {
                if (conn != null)
                {
                    conn.disconnect();
                }
            }

            return result;
        }

        @Override
        public String post(String urlString, InputStream inputStream, long size) throws ServiceException {
            HttpURLConnection conn = null;
            try {
                conn = openPostConnection(urlString, size);
                conn.connect();
                // Each pass reads up to bufferSize bytes, writes and flushes them, then publishes
                // the bytes sent so far against the total.
                byte[] buffer = new byte[bufferSize];
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                long timeStarted = System.currentTimeMillis();
                long totalLen = 0;
                // The loop stops at end of stream, on a read of zero bytes, or once the task is
                // cancelled; a block read just before cancellation is not written.
                for (int len = 0; ((len = inputStream.read(buffer, 0, bufferSize)) > 0) && !isCancelled(); )
                {
                    dos.write(buffer, 0, len);
                    totalLen += len;
                    dos.flush();
                    // Example: a 2500-byte file whose reads fill the buffer publishes (1024,
                    // 2500), (2048, 2500) and (2500, 2500).
                    publishProgress(totalLen, size);
                }
                dos.flush();
                dos.close();

                long dt = System.currentTimeMillis() - timeStarted;
                Log2.debug(tag, "POST takes " + dt + "ms");
                // Cancellation is checked before the response is read, so a cancelled POST never
                // returns a server response.
                if (isCancelled())
                {
                    throw new ServiceException(ErrorCode.CANCELLED, "POST task is cancelled.");
                }

                // The response text is returned, though the upload flow ignores it.
                String serverResponse = readResponse(conn);
                Log2.verbose(tag, "Server Response: " + serverResponse);
                return serverResponse;
            }
            catch (ProtocolException e)
            {
                e.printStackTrace();
                throw new ServiceException(ErrorCode.BAD_REQUEST, e.getMessage());
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                throw new ServiceException(ErrorCode.BAD_REQUEST, "Bad Url: " + urlString + "\n" + e.getMessage());
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw new ServiceException(ErrorCode.BAD_REQUEST, e.getMessage());
            }
            finally
            {
                if (conn != null)
                {
                    conn.disconnect();
                }
            }
        }

        /**
         * Reads the content of a connection.
         * 
         * @param conn
         *            The HTTP(S) connection.
         * @return The content as a string.
         * @throws IOException
         *             for stream errors
         * @throws ServiceException
         *             if the task is cancelled
         */
        private String readResponse(HttpURLConnection conn) throws IOException, ServiceException
        {
            String result = null;
            InputStream responseStream = null;
            try
            {
                responseStream = conn.getInputStream();
                // Decodes with the platform default charset.
                InputStreamReader isr = new InputStreamReader(responseStream);
                int blockSize = 128;
                int npos = 0;
                // The content length only sizes the StringBuilder; -1 (unknown) falls back to 512
                // chars, and the builder still grows as needed.
                int length = conn.getContentLength();
                if (length == -1)
                {
                    length = 512;
                }
                StringBuilder response = new StringBuilder(length);
                char[] block = new char[blockSize];

                // Reads 128-char blocks until end of stream (-1) or cancellation, yielding the
                // thread between reads.
                do
                {
                    npos = isr.read(block, 0, block.length);
                    if (isCancelled())
                        break;
                    if (npos > 0)
                    {
                        response.append(block, 0, npos);
                    }
                    Thread.yield();
                }
                while (npos >= 0 && !isCancelled());

                // Turns a cancelled read into a CANCELLED ServiceException rather than returning
                // partial text.
                checkCancelled();

                result = response.toString();
            }
            finally
            {
                if (responseStream != null)
                {
                    try
                    {
                        responseStream.close();
                    }
                    catch (IOException e)
                    {
                        // best effort close
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    }

    /**
     * The two network operations the upload flow needs: fetch returns a response body, and post
     * sends size bytes from the stream and returns the response body.
     */
    public interface FileApi
    {
        String fetch(final String url) throws ServiceException;
        String post(final String url, InputStream inputStream, long size) throws ServiceException;
    }
}
