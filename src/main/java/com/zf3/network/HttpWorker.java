/*
 * Runs one HttpRequest over HttpURLConnection and streams the response body to native code in
 * chunks. The calls go in order. performRequest opens the connection, sends headers and body, and
 * waits for the status line. Then responseCode and HeaderIterator read the response, and readBody
 * pushes the body through onChunk with the caller's handle and disconnects. cancel may be called
 * from another thread and stops readBody at its next check. A worker holds one connection field,
 * so it serves one request at a time.
 */
package com.zf3.network;

import com.zf3.core.ZLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * This functions only as a wrapper for the HttpURLConnection and provides a number of utility methods.
 */
public class HttpWorker {
    //--------------------------------------------------
    // Inner classes
    //--------------------------------------------------

    public class HeaderIterator {
        //--------------------------------------------------
        // Members
        //--------------------------------------------------

        private Entry<String, List<String>> m_currentKey;
        private String m_currentValue;
        /**
         * This is the walk state: an outer iterator over header names and an inner one over the
         * current name's values. Both start null and are created by next().
         */
        private Iterator<Entry<String, List<String>>> m_keyIterator;
        private Iterator<String> m_valueIterator;

        //--------------------------------------------------
        // Public methods
        //--------------------------------------------------

        public String key() {
            // This is valid only after next() has returned true; before that m_currentKey is null
            // and the call throws.
            return m_currentKey.getKey();
        }

        /**
         * Steps through every (name, value) pair, flattening multi-valued headers. A Set-Cookie
         * header with values a and b yields two steps with the same key. The first call must come
         * after performRequest has set the connection.
         */
        public boolean next() {
            boolean hasNext = false;

            // Create the key iterator, if necessary.
            if (m_keyIterator == null) {
                // HttpURLConnection's header map normally includes a null key for the status line,
                // so key() can return null on one of the steps.
                Map<String, List<String>> headerFields = m_connection.getHeaderFields();
                if (headerFields == null) {
                    return false;
                }

                // The entry set is captured on the first call, so one iterator walks a single
                // snapshot of the fields for its whole life.
                m_keyIterator = headerFields.entrySet().iterator();
            }

            // Try to retrieve the next value.
            if (m_valueIterator != null && m_valueIterator.hasNext()) {
                m_currentValue = m_valueIterator.next();
                hasNext = true;
            }
            else {
                // There are no more values - try to retrieve the next key.
                if (m_keyIterator.hasNext()) {
                    m_currentKey = m_keyIterator.next();

                    // Create the value iterator.
                    m_valueIterator = m_currentKey.getValue().iterator();
                    // A name with an empty value list still produces one step, with value null.
                    m_currentValue = m_valueIterator.hasNext() ? m_valueIterator.next() : null;
                    hasNext = true;
                }
            }

            return hasNext;
        }

        public String value() {
            return m_currentValue;
        }
    }

    //--------------------------------------------------
    // Static
    //--------------------------------------------------

    private static final int BufferSize = 2048;

    //--------------------------------------------------
    // Members
    //--------------------------------------------------

    /**
     * The connection initiated against the request's configured HTTP URL.
     */
    private HttpURLConnection m_connection;

    /**
     * Buffer used while transferring body information.
     */
    private byte[] m_readBuffer;

    /**
     * If true, the HTTP job has been flagged for cancellation.
     */
    private volatile boolean m_cancel = false;

    //--------------------------------------------------
    // Private methods
    //--------------------------------------------------

    private static native void onChunk(long handle, byte[] chunk, int length);

    //--------------------------------------------------
    // Public methods
    //--------------------------------------------------

    public void cancel() {
        // This only sets the volatile flag. readBody checks it before each read and again right
        // after one, so no chunk is delivered once the flag is seen. The flag is never cleared, so
        // later readBody calls on this worker stop at once.
        m_cancel = true;
    }

    /**
     * Returns a reference to the connection.
     *
     * @return A reference to the connection.
     */
    public HttpURLConnection connection() {
        return m_connection;
    }

    public boolean performRequest(HttpRequest request) {
        // True means a status line was received, whatever the status, so a 404 or 500 still counts
        // as success. False means there is no usable response.
        boolean success = false;

        // A malformed URL was left null by the request.
        if (request.url() == null) {
            return false;
        }

        // Set up and open the connection.
        try {
            // openConnection does not contact the server. Every setting below has to be applied
            // before getOutputStream or connect, because HttpURLConnection rejects changes to a
            // connected request.
            m_connection = (HttpURLConnection) request.url().openConnection();
            m_connection.setDoInput(true);
            switch (request.method()) {
                case GET: {
                    m_connection.setRequestMethod("GET");
                    break;
                }
                case POST: {
                    m_connection.setRequestMethod("POST");
                    // doOutput must be enabled before getOutputStream can be used for the body
                    // written below.
                    m_connection.setDoOutput(true);
                    break;
                }
                default: {
                    ZLog.taggedError(ZLog.TagNetwork, "Unsupported HTTP method.");
                    m_connection.disconnect();
                    return false;
                }
            }

            // Server certificates are always checked, whatever the request's ignoreSslErrors says.

            // Set properties.
            m_connection.setInstanceFollowRedirects(request.followRedirects());

            // Add request headers.
            HashMap<String, List<String>> headers = request.headers();
            // Each value is added with addRequestProperty, not setRequestProperty, so a
            // multi-valued header is sent once per value instead of the last value replacing the
            // earlier ones.
            if (headers != null) {
                for (Entry<String, List<String>> entry : headers.entrySet()) {
                    for (String value : entry.getValue()) {
                        m_connection.addRequestProperty(entry.getKey(), value);
                    }
                }
            }

            // Add parameters to request body or attempt to include body data.
            boolean addRequestParameters = (request.parameters() != null) && (request.parameters().size() > 0);
            // Encoded parameters win over raw data. If both are present, only the parameters are
            // written.
            if (addRequestParameters || (request.data() != null)) {
                DataOutputStream outputStream = new DataOutputStream(m_connection.getOutputStream());
                if (addRequestParameters) {
                    // URL encode parameters and append to the request body.
                    StringBuilder builder = new StringBuilder();
                    // This flag puts "&" between pairs but not before the first one.
                    boolean firstParameter = true;

                    for (Entry<String, List<String>> entry : request.parameters().entrySet()) {
                        for (String value : entry.getValue()) {
                            if (!firstParameter) {
                                builder.append("&");
                            }
                            else {
                                firstParameter = false;
                            }

                            // Example: parameters q -> [a b] and tag -> [x, y] produce
                            // q=a+b&tag=x&tag=y, with keys in HashMap iteration order. URLEncoder
                            // turns spaces into + and percent-escapes reserved characters.
                            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                            builder.append("=");
                            builder.append(URLEncoder.encode(value, "UTF-8"));
                        }
                    }

                    // writeBytes keeps only the low byte of each char, which is enough here
                    // because URLEncoder output is plain ASCII.
                    outputStream.writeBytes(builder.toString());
                }
                else if (request.data() != null) {
                    // Write the unencoded body data to the request.
                    outputStream.write(request.data());
                }

                outputStream.flush();
                // The body stream is closed before connect so the whole request body is finished
                // before the response is awaited.
                outputStream.close();
            }

            // Send the HTTP request.
            m_connection.connect();

            // Get response headers; an error status is a response too, its body read by readBody.
            m_connection.getResponseCode();
            // Reaching this point means getResponseCode returned, so the status line and headers
            // are now available to responseCode and HeaderIterator.
            success = true;

        }
        catch (IOException exception) {
            // After a failure the connection is dropped, so readBody and HeaderIterator are not
            // meant to follow a false result.
            ZLog.taggedError(ZLog.TagNetwork, String.format("HTTP request to %s failed: ", request.url().toString()), exception);
            m_connection.disconnect();
        }

        return success;
    }

    public void readBody(long handle) {
        try {
            // Allocate a buffer to read data into. An error status's body comes from the error stream.
            InputStream inputStream = m_connection.getErrorStream();
            // getErrorStream returns null unless the server answered with an error status and sent
            // a body, so ordinary responses fall through to getInputStream.
            if (inputStream == null) {
                inputStream = m_connection.getInputStream();
            }
            byte[] readBuffer = new byte[BufferSize];

            // Read HTTP response body.
            while (true) {
                // Checking before the read means a cancel issued between chunks never starts
                // another blocking read.
                if (m_cancel) {
                    break;
                }

                // Read response body and transmit to worker thread.
                int bytesRead = inputStream.read(readBuffer);
                // -1 is the normal end of the body. It ends the loop without an error, and the
                // stream is closed below.
                if (bytesRead == -1) {
                    break;
                }
                else if (m_cancel) {
                    break;
                }
                else {
                    // The same buffer is reused on every pass and only its first bytesRead bytes
                    // are valid. The native side must consume or copy them before the next read
                    // overwrites the buffer.
                    onChunk(handle, readBuffer, bytesRead);
                }
            }

            // Close the response stream.
            inputStream.close();

        }
        catch (IOException exception) {
            ZLog.taggedError(ZLog.TagNetwork, "Read of HTTP response body has failed.", exception);
        }
        finally {
            // finally disconnects on every path, including cancellation and read errors, so a
            // worker's connection is finished after one readBody.
            m_connection.disconnect();
        }
    }

    public int responseCode() {
        int responseCode;
        try {
            // After a successful performRequest this returns the cached status without further
            // network work.
            responseCode = m_connection.getResponseCode();
        }
        catch (IOException exception) {
            ZLog.taggedError(ZLog.TagNetwork, "Read of HTTP response code has failed.", exception);
            // 0 lies outside the HTTP status range, so callers can tell a failed read from any
            // real status.
            responseCode = 0;
        }

        return responseCode;
    }
}
